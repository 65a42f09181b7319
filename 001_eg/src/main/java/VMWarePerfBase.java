/*
 * Collects VMware guest performance data from a VirtualCenter web service and publishes it in
 * shared static tables. getData throttles collection, connects and logs in, checks that the target
 * host is managed, picks the performance filter with the smallest interval in getStats, reads that
 * filter's samples in displayCurrentStatistics, and logs out. Each CPU, memory, network and disk
 * stat of each guest becomes a list of doubles, with -5 marking a value that is missing or
 * negative. Subclasses read copies through the get_VM_*_Data accessors. Because the tables, the
 * timestamp and the lock are static, one collection per period serves every instance.
 */
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;
import com.vmware.vma.CPUPerf;
import com.vmware.vma.Change;
import com.vmware.vma.Container;
import com.vmware.vma.DiskPerf;
import com.vmware.vma.GuestInfo;
import com.vmware.vma.Host;
import com.vmware.vma.Item;
import com.vmware.vma.NetworkPerf;
import com.vmware.vma.PerfCollection;
import com.vmware.vma.PerfFilter;
import com.vmware.vma.PerfSample;
import com.vmware.vma.PerfSource;
import com.vmware.vma.PerfStat;
import com.vmware.vma.PerfStatType;
import com.vmware.vma.Update;
import com.vmware.vma.VHandleList;
import com.vmware.vma.ViewContents;
import com.vmware.vma.VirtualMachine;
import com.vmware.vma.VirtualMachineMemoryPerf;
import com.vmware.vma.VirtualMachineState;
import com.vmware.vma.VmaBindingStub;
import com.vmware.vma.VmaPortType;
import com.vmware.vma.VmaService;
import com.vmware.vma.VmaServiceLocator;

import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;
import javax.xml.rpc.Stub;

public class VMWarePerfBase extends GenericTest{
    /**
     * -1 means no filter has been chosen yet; getStats lowers it to the chosen filter's interval,
     * and every rate below divides by it.
     */
    private long minInterval = -1; // the smallest interval among the performance filters
    /**
     * Set by init_Vmware_Client and cleared to null on login failure and on logout, so each
     * collection builds a new client.
     */
    private VmaService vmaservice;
    private VmaPortType serviceConnection; // the vmservice connection
    /**
     * Rebuilt by each getStats call and read by monitorVMPerformance in the same cycle.
     */
    private PerfFilterStat perfFilterStat; // the selected performance filter
    
    /**
     * Each device map is replaced by clear() at the start of every sample, so it holds only one
     * sample's devices.
     */
    private Hashtable cpu_device_map;   //device name and value
    private Hashtable disk_device_map;
    private Hashtable net_device_map;
    private Hashtable mem_device_map;

    /**
     * Static and replaced whole at the end of displayCurrentStatistics, so readers see either the
     * previous cycle or the new one.
     */
    private static Hashtable cpuHash = new Hashtable(); // guest -> (CPU device -> value) 
    private static Hashtable memHash = new Hashtable(); // guest -> (Memory device -> value)
    private static Hashtable netHash = new Hashtable(); // guest -> (NET device -> value)
    private static Hashtable diskHash = new Hashtable(); // guest -> (Disk device -> value)
    /**
     * Values are 100 for a powered-on guest that has data and 0 for a known guest that has gone
     * off the host.
     */
    private static Hashtable stateHash = new Hashtable(); // guest -> state

    
    //reset for each sample 
    private ArrayList cpu; 
    /**
     * Each list holds the converted values of one device stat, built by the matching show*Data
     * method.
     */
    private ArrayList mem;
    private ArrayList disk;
    private ArrayList net;
    
    /**
     * Fixed at 1, so CPU percentages are computed for a single processor.
     */
    private int numCpu = 1;
    
    /**
     * True means another run collected data within this period and the current call should skip.
     */
    private boolean isCollectDataStatus = false;  
    /**
     * A string literal is interned, so synchronizing on it serialises getData across every
     * instance of this class.
     */
    private static String vm = "VMWare";
    /**
     * Time of the last real collection, shared by all instances so that only one of them collects
     * per period.
     */
    private static long lastTime = 0;
    
    //vmware central user name and password
    protected static String vmwareAdmin;
    /**
     * Credentials and the URL are static, so the most recently constructed instance sets them for
     * all instances.
     */
    protected static String vmwareAdmPassword;

    protected static String webserviceURL;
    
    /**
     * Every guest name seen so far on the target host; it grows across cycles and is used to spot
     * guests that went offline.
     */
    private static ArrayList allGuests = new ArrayList();
    
    /**
     * The trust store path used for https is built from this directory.
     */
    private  String installDir = EgInstallInfo.getInstallDir();

    /**
     * Reads the three connection settings from the named parameters handled by GenericTest.
     */
    public VMWarePerfBase(String[] args) {
        super(args);
        vmwareAdmin = getValueForParam("Admin_user");
        vmwareAdmPassword = getValueForParam("Admin_password");
        webserviceURL = getValueForParam("Web_service_url");
    }
    
    /**
     * Runs at most one full collection per 0.9 of measurePeriod; calls inside that window return
     * true at once, and callers then read the existing static tables.
     */
    protected boolean getData() { 
        synchronized(vm) {
            long now = System.currentTimeMillis();
            // With measurePeriod 300000, a call 280000 after lastTime collects, and a call 200000
            // after it skips; lastTime is updated before the connection is tried, so a failed
            // attempt still starts the window.
            if( (now - lastTime) >= measurePeriod * 0.9) {
                isCollectDataStatus = false;
                lastTime = now;
               
            }else {
                isCollectDataStatus = true;
            }
            
            System.out.println(entity + " Can we collect VMWare Performance data now :" + (!isCollectDataStatus));
            try {
                if(isCollectDataStatus) { // collected recently, skip
                    return true;
                }
                // Login also creates the client, and on failure it leaves nothing open to log out.
                if (!(login_To_Vmware_Central())) {
                        return false;
                    }
                // Stops early if VirtualCenter does not list targetHost as a host name.
                if (!(getVMHosts().contains(targetHost))) {
                    System.out.println("This vmware server  " + targetHost + " is not managed in this VirtualCenter. Existing....");
                    logout_From_Vmware_Central();
                    return false;
                }
                // On this failure the session stays logged in; the next call builds a new client.
                if (!getStats()) {
                    return false;
                }
                monitorVMPerformance();
                logout_From_Vmware_Central();
                // Resets the sentinel so the next cycle chooses the filter again instead of
                // comparing against this cycle's interval.
                minInterval = -1;
            }catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even after an exception, so a failed collection still counts as done
            // for the throttle.
            return true;
        }
    }
    
    
    
    /**
     * Hashtable.clone is shallow: the guest keys map to the same device tables, which later cycles
     * replace but do not change.
     */
    protected Hashtable get_VM_CPU_Data() {
        return (Hashtable)cpuHash.clone();
    }
    
    protected Hashtable get_VM_Memory_Data() {
        return (Hashtable)memHash.clone();
    }
    
    protected Hashtable get_VM_Net_Data() {
        return (Hashtable)netHash.clone();
    }
    
    protected Hashtable get_VM_Disk_Data() {
        return (Hashtable)diskHash.clone();
    }
    
    protected Hashtable get_VM_State_Data() {
        return (Hashtable)stateHash.clone();
    }
    
    /**
     * Creates the SOAP stub for webserviceURL. For https it first installs an SSL socket factory
     * and a hostname verifier. Returns false if any step throws.
     */
    private boolean init_Vmware_Client() {
        if(webserviceURL.startsWith("https")) { // set up SSL when connecting over https
            try {
                Security.addProvider(new Provider());
                // The trust store path is set before the SSL context is created, so the default
                // trust managers load it.
                System.setProperty("javax.net.ssl.trustStore", installDir+"/bin/vmware.keystore" );
                System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
                SSLSocketFactory sf = (SSLSocketFactory) SSLSocketFactory.getDefault();
                KeyManager[] kms = null;
                TrustManager[] tms = null; // use the trust store configured above
                // Passing null key and trust managers to init makes the context use the JSSE
                // defaults, which read the trustStore property set above.
                SSLContext ctx = SSLContext.getInstance ("SSL");
                ctx.init (kms, tms, new SecureRandom ());
                // Both settings are process-wide defaults, so they apply to every HTTPS connection
                // made through HttpsURLConnection in the JVM.
                HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
                HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
            }catch(Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // A malformed URL ends the setup here, before any stub exists.
        URL url = null;
        try {
            url = new URL(webserviceURL);
        } catch (Exception e) {
             e.printStackTrace(); 
             return false;
        }
        try {
            vmaservice = new VmaServiceLocator(); 
            // Keeping the HTTP session means the login made on this stub applies to the calls that
            // follow it.
            serviceConnection = new VmaBindingStub(url, vmaservice);
            ((Stub)serviceConnection)._setProperty(Stub.SESSION_MAINTAIN_PROPERTY,
                                        Boolean.TRUE);
           
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
   
    /**
     * Must succeed before any resolvePath or getContents call, because those use
     * serviceConnection.
     */
    private boolean login_To_Vmware_Central() {
        if (!(init_Vmware_Client())) {
            System.out.println("the VMware client is not initialized. Exiting..");
            return false;
        }
        try {
            serviceConnection.login(vmwareAdmin, vmwareAdmPassword);
        }catch (Exception e) {
            e.printStackTrace();
            // Nulling both fields drops the stub whose login failed.
            vmaservice = null;
            serviceConnection = null;
            return false;
        }
        return true;
    }
    
    /**
     * Clears the client fields whether logout succeeds or throws, so the next getData starts from
     * a new client.
     */
    private void logout_From_Vmware_Central() {
        try {
            serviceConnection.logout();
            vmaservice = null;
            serviceConnection = null;
        }catch (Exception e) {
          vmaservice = null;
          serviceConnection = null;
        }
    }
    
    /**
     * Searches every collector under /perf for items of type PerfFilter and keeps the one with the
     * smallest interval.
     */
    private boolean getStats() {
        try {
            perfFilterStat = new PerfFilterStat();
            // Returns false on any remote or cast failure, and getData then stops the cycle.
            String path = serviceConnection.resolvePath("/perf");
            Container container = (Container) serviceConnection.getContents(path).getBody();
            Item[] items = container.getItem();
            for (int i = 0; i < items.length; i++) {
                String collectorPath = items[i].getKey();
                ViewContents collector = serviceConnection.getContents(collectorPath);
                Container filterContainer = (Container) collector.getBody();
                Item[] filterItems = filterContainer.getItem();
                for (int j = 0; j < filterItems.length; j++) {
                    Item filterItem = filterItems[j];
                    String elementType = filterItem.getType();
                    if (elementType.equals("PerfFilter")) {
                         String filterPath = filterItem.getKey();
                         ViewContents filter = serviceConnection.getContents(filterPath);
                         PerfFilter content = (PerfFilter) filter.getBody();
                         // Strict less-than keeps the first filter found when intervals tie; with
                         // intervals 300, 20 and 20 the first 20 wins and minInterval ends at 20.
                         if( (minInterval == -1) || (content.getInterval() < minInterval))  {
                            minInterval = content.getInterval();
                            // The collector path name and its contents are kept with the filter,
                            // because PerfFilterStat needs them to fetch the stats.
                            perfFilterStat.setFilter((PerfFilter) filter.getBody());
                            perfFilterStat.setName(items[i].getName());
                            perfFilterStat.setCollector(collector);
                         }
                    }
                }
            }  
        }catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }  
        return true;
    }
    
    /**
     * Exceptions are printed and swallowed, so the static tables keep their previous contents when
     * fetching stats fails.
     */
    private void monitorVMPerformance() {
        try {
            PerfCollection stats = perfFilterStat.getStats(serviceConnection);
            displayCurrentStatistics(stats, serviceConnection);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        
    }
    
    /**
     * Builds new per-guest tables from the sampled sources and the host's current guest list, then
     * publishes them. An empty or null result returns early and leaves the previous tables as they
     * were.
     */
    private void displayCurrentStatistics(PerfCollection stats, VmaPortType vmServiceConnection) {
        if(stats == null) {
            System.out.println("No stats to display");
            return;
        }
        PerfSource[] sources = stats.getSource();
        if(sources == null) {
            System.out.println("No source. Wait for next sample");
            return;
        }
       
        Hashtable cpuPerhost = new Hashtable();     // store cpu data per guest
        Hashtable memPerhost = new Hashtable();     // store mem data per guest
        Hashtable netPerhost = new Hashtable();     // store net data per guest
        Hashtable diskPerhost = new Hashtable();    // store disk data per guest
        Hashtable statePerhost = new Hashtable();
        
        // The guest list holds only powered-on VMs, so a guest that is powered off also counts as
        // offline here.
        ArrayList vmGuests = getVMGuests(targetHost);   
        ArrayList offGuests = new ArrayList();
        // When the host reports no guests, every guest seen before is marked offline.
        if(vmGuests == null || vmGuests.size() == 0) {
            offGuests = allGuests;
        }else {    
            // On the first call allGuests becomes the current list, and no guest is offline.
            if( allGuests == null || allGuests.size() == 0) { // first time
                allGuests = vmGuests;
            }else {
                // With allGuests [a, b] and vmGuests [b, c], a is marked offline and c is added,
                // so allGuests becomes [a, b, c].
                for(int i = 0 ; i < allGuests.size(); i++) {
                    String guest = (String) allGuests.get(i);
                    if(!(vmGuests.contains(guest))) { // offline guest
                        offGuests.add(guest);   // add to offline guests
                    }
                }
                for(int i = 0; i < vmGuests.size(); i++) {
                    String guest = (String) vmGuests.get(i);
                    if(!(allGuests.contains(guest))) { // a new guest
                        allGuests.add(guest);   // add to allguests
                    }
                }
                    
            }
        }
        // Offline guests get state 0 and no entries in the metric tables.
        for(int i = 0; i < offGuests.size(); i++) {
             statePerhost.put((String)offGuests.get(i), new Double(0)); // offline
       }
        
        try {
            for (int i = 0; i < sources.length; ++i) {
              // Only sources whose body is a VirtualMachine are processed; other bodies are
              // skipped.
              ViewContents src = vmServiceConnection.getContents(sources[i].getKey());
              String vmDetails = "";
              if (src.getBody() instanceof VirtualMachine) {
                VirtualMachine vm = (VirtualMachine) src.getBody();
                VirtualMachineState vmState = vm.getState();
                GuestInfo[] guestInfo = vm.getGuestInfo();
                
                String vmState1 = vmState.getStatus();   // power on /off/ pads
                
                if(guestInfo == null || guestInfo.length == 0)
                    continue; 
             
                // Only the first GuestInfo names the VM here, while getVMGuests adds a name for
                // every GuestInfo, so a VM matches only through its first name.
                String vmName = guestInfo[0].getHostname();  
                if(vmName == null || vmName.trim().length() == 0) { // fall back to the IP address
                    vmName =guestInfo[0].getIpAddress();
                }
                
                // Skips VMs that are sampled but not on targetHost, because one collector may
                // cover several hosts.
                if(!(vmGuests.contains(vmName))) {
                    System.out.println("The VirtualMachine "+vmName+"  does not belong to the host "+targetHost);
                    continue;
                }
                
                // A VM that is not powered on gets no state entry in this loop.
                if( ! vmState1.equalsIgnoreCase("poweredOn")) { // now not collect guest data when it is not in powered state  
                    continue;
                }
                statePerhost.put(vmName, new Double(100)); // online
                PerfSample[] statsArray = sources[i].getSample();
                for (int k = 0; k < statsArray.length; k++) {
                    // clear() runs once per sample, so each sample fills new device maps; for a VM
                    // with several samples, the last sample's map is the one left in the per-guest
                    // tables.
                    clear();
                    PerfStat[] perfStats = statsArray[k].getStat();
                    for (int j = 0; j < perfStats.length; j++) {
                        PerfStat p = perfStats[j];
                        PerfStatType type = p.getType();
                        
                        String device = p.getKey();
 
                        if(type == PerfStatType.cpu) {
                              // cpu
                                cpu = showCPUData(p);
                                // Keyed by the stat key, so two stats of one type with the same
                                // key in a sample keep only the later one.
                                cpu_device_map.put(device, cpu); //Hashtable: device_name -> ArrayList
                                cpuPerhost.put(vmName, cpu_device_map);
                        }else if(type == PerfStatType.vmmemory) {
                                 mem = showMemoryData(p);
                                 mem_device_map.put(device, mem);
                                 memPerhost.put(vmName, mem_device_map);
                        }else if(type == PerfStatType.vnet) { //net
                                net = showNetData(p);
                                net_device_map.put(device, net);
                                netPerhost.put(vmName, net_device_map); 
                        }else if(type == PerfStatType.disk) { //disk
                                disk = showDiskData(p);
                                disk_device_map.put(device, disk);
                                diskPerhost.put(vmName, disk_device_map);
                        }
                    
                    }
                }
              }
            }
        }catch(Exception e) {
             e.printStackTrace();
        }
        // Publishing happens after the catch, so an exception part way through still replaces the
        // tables with what was gathered before it.
        cpuHash = cpuPerhost;
        netHash = netPerhost;
        memHash = memPerhost;
        diskHash = diskPerhost;
        stateHash = statePerhost;
    }
    
    /**
     * Also creates the device maps that the put calls in displayCurrentStatistics need, so it must
     * run before the first stat of a sample.
     */
    private void clear() {
       //reset cpu, mem, disk and net and ArraryList for every sample
       disk_device_map = new Hashtable();
       disk = new ArrayList();
       net_device_map = new Hashtable();
       net = new ArrayList();
       cpu_device_map = new Hashtable();
       cpu = new ArrayList();
       mem_device_map = new Hashtable();
       mem = new ArrayList();
    }

    /**
     * Returns [used%, system%, wait%]. Each value is the raw figure times 100, divided by 1000
     * times minInterval times numCpu, and capped at 100; -5 means null or negative.
     */
    private ArrayList showCPUData(PerfStat p) {
        CPUPerf v = (CPUPerf) p.getData();
        Long used = v.getUsed();
        Long sys = v.getSystem();
        Long wait1 = v.getWait();
        double usedCpuPct = -5;
        double syscpuPct = -5;
        double wait5 = -5;
        
        ArrayList cpuArray = new ArrayList();
       
        if( used == null) {
            usedCpuPct = -5;
        }else{
                double cpuinms = convert_from_Long_To_double(used); 
                 if(cpuinms >= 0) {
                    // With used 10000, minInterval 20 and numCpu 1: 10000*100/(1000*20*1) = 50.
                    usedCpuPct = cpuinms * 100/(1000* minInterval * numCpu);
                    // The cap keeps a burst above the interval from reporting more than 100
                    // percent; for example, 30000 gives 150, which becomes 100.
                    if(usedCpuPct > 100) {
                     usedCpuPct = 100;
                  }
               }else {
                  usedCpuPct = -5;
               }
         }
        
        if(sys == null) {
            syscpuPct = -5;
        }else {
             double cpuinms = convert_from_Long_To_double(sys); 
               if(cpuinms >= 0){
                   syscpuPct = cpuinms * 100/(1000* minInterval * numCpu);
                   if(syscpuPct > 100) {
                      syscpuPct = 100;
                   }
               }else {
                  syscpuPct = -5;
               }
        }
        
        if( wait1 == null)  {
            wait5 = -5;
        }else {
              double cpuinms = convert_from_Long_To_double(wait1);
              if(cpuinms >= 0) {
                  wait5 = cpuinms * 100/(1000*minInterval*numCpu);
                  if(wait5 > 100) {
                      wait5 = 100;
                  }
               }else {
                 wait5 = -5;
               }
        }
        
        cpuArray.add(new Double(usedCpuPct));
        cpuArray.add(new Double(syscpuPct));
        cpuArray.add(new Double(wait5));
        
        return cpuArray;
    }
    
    /**
     * Returns [read, write]: bytes divided by 1024 times minInterval, giving KB per interval unit,
     * or -5 for null or negative counts.
     */
    private ArrayList showDiskData(PerfStat p) {
        DiskPerf v = (DiskPerf) p.getData();

        Long read = v.getBytesRd();   //read bytes
        Long write = v.getBytesWr();   //write bytes

        double readValue = -5;
        double writeValue = -5;
        
        ArrayList diskList = new ArrayList();
           
        if(read == null) {
            readValue = -5;
        }else {
               double readinKb = convert_from_Long_To_double(read);
               if(readinKb >= 0){
                  // With 2048000 bytes read and minInterval 20: 2048000/(1024*20) = 100.
                  readValue = readinKb/(1024*minInterval);  //in Kb per second
               }else {
                  readValue = -5;
               }
         }
        
        if(write == null) {
            writeValue = -5;
        }else {
              double writeinKb = convert_from_Long_To_double(write);
              
              if(writeinKb >= 0) {
                  writeValue = writeinKb/(1024*minInterval);
              }else{
                  writeValue = -5;
             }
        }
        
        diskList.add(new Double(readValue));
        diskList.add(new Double(writeValue));
        
        return diskList;  
    }
    
    
    /**
     * Returns -5 for null, zero or negative input. Otherwise the division by 1024 is done in int
     * arithmetic before widening, so the result is a whole number: 3072 gives 3.0.
     */
    private double convert_from_Integer_To_double(Integer number) {
        double result = -5;
        
        try{
            if(number == null) { //in case of double null pointer
                return result;
            }
            int value = number.intValue();
            if(value > 0) {
                result =value/1024;  //in Kb
            }else {
                result = -5;
            }
        }catch(Exception e) {
           result = -5;
        }
        return result;
    }
    
    /**
     * Widens the Long to a double unchanged; null or negative becomes -5, and 0 stays 0.
     */
    private double convert_from_Long_To_double(Long number) {
        double result = -5;
        
        try{
            if(number == null) { //in case of double null pointer
                return result;
            }
            result = number.longValue();
            if(result < 0) {
                result = -5;
            }
        }catch(Exception e) {
           result = -5;
        }
        return result;
    }
    
    /**
     * Returns a two-element list of KB values, each converted by convert_from_Integer_To_double,
     * so a zero or missing size appears as -5.
     */
    private ArrayList showMemoryData(PerfStat p) {  
       VirtualMachineMemoryPerf v = (VirtualMachineMemoryPerf) p.getData();

        Integer memTotal = v.getSize();
        Integer memFree = v.getSize();

        double memSizeInKb = 0;
        double memFreeInKb = 0;
        
        ArrayList memArray = new ArrayList();
        
        memSizeInKb = convert_from_Integer_To_double(memTotal);
        memFreeInKb = convert_from_Integer_To_double(memFree);
        
        memArray.add(new Double(memSizeInKb));
        memArray.add(new Double(memFreeInKb));
        return memArray;
    }
        
    /**
     * Returns [in, out] in KB per interval unit: bytes divided by 1024, then by minInterval; -5
     * when the count is negative or missing, or when no filter interval is set.
     */
    public ArrayList showNetData(PerfStat p) {
      
        NetworkPerf v = (NetworkPerf) p.getData();
        Long packetsIn = v.getBytesIn();   //in bytes
        Long packetsOut = v.getBytesOut();   //convert it to Kbytes

        double inKB = convert_from_Long_To_double(packetsIn);
         if(inKB >= 0) {
             inKB = inKB/1024;
         }else {
             inKB = -5;
         }
        double inKBsecond = 0;
        // The minInterval check covers a call made before getStats has set the interval. With
        // 1024000 bytes in and minInterval 20: 1024000/1024 = 1000, and 1000/20 = 50.
        if(minInterval < 0 || inKB < 0) {
            inKBsecond = -5;
        }else {
            inKBsecond = inKB/minInterval; //in Kb per second
        }

        double outKB = convert_from_Long_To_double(packetsOut);
        if(outKB >= 0) {
            outKB = outKB/1024;
        }else {
            outKB = -5;
        }
        double outKBsecond = 0;
        if(minInterval < 0 || outKB < 0) {
            outKBsecond = -5;
        }else{
             outKBsecond = outKB/minInterval; //in Kb per second
        }
        
     
        ArrayList netInfo = new ArrayList();
        netInfo.add(new Double(inKBsecond));
        netInfo.add(new Double(outKBsecond));
       
        return netInfo;
    }
    
    /**
     * Fetches the changes to the stats view since its stored vhandle, applies each one to the
     * cached stats content, then stores the vhandle returned with the update.
     */
    private void updateStats(PerfFilterStat perfFilterStat, VmaPortType serviceConnection) {
          try {
              String statsVhandle = perfFilterStat.getStatsContent().getVHandle();
              VHandleList vhandleList = new VHandleList();
               String[] vhandles = { statsVhandle };
               vhandleList.setVHandle(vhandles);

               // Only the first update is read, because exactly one vhandle was requested.
               Update update = serviceConnection.getUpdates(vhandleList, true).getUpdate()[0];

               Change[] changeList = update.getChange();
               // Changes are applied in the order returned.
               for (int i = 0; i < changeList.length; ++i) {
                   SampleUtil.applyChange(perfFilterStat.getStatsContent(), changeList[i]);
               }

               // Update the vhandle
               perfFilterStat.getStatsContent().setVHandle(update.getVHandle());
          }catch(Exception ex) {
              ex.printStackTrace();
          }
      }
    
    /**
     * Builds an instance from the command-line parameters and prints whether one collection cycle
     * returned true.
     */
    public static void main(String[] args) {
        System.out.println("Syntax : java VMWarePerfBase -Admin_user XXXXXX\t -Admin_password XXXX -Web_service_url XXXXXX");
        VMWarePerfBase vmwarePerfBase = new VMWarePerfBase(args);
        System.out.println(vmwarePerfBase.getData());
    }
      
      /**
       * Returns the names of the items under /host. The list is empty when there are none or when
       * a call throws, and getData then treats targetHost as unmanaged.
       */
      private ArrayList getVMHosts() {
          ArrayList al = new ArrayList();
          try {
               String path = serviceConnection.resolvePath("/host"); 
               Container container = (Container) serviceConnection.getContents(path).getBody();
               Item[] items = container.getItem();
               if (items == null || items.length == 0) {
                   return al;
               }
               for (int i = 0; i < items.length; ++i) {
                    String hostName = items[i].getName();
                    al.add(hostName);
               }
            } catch(Exception e) {
                e.printStackTrace();
            } 
          return al;
      }
      
      /**
       * Lists guest names for the powered-on VMs of hostName. The list is empty if the path is not
       * a Host or a remote call throws; a throw part way returns the names gathered so far.
       */
      private ArrayList getVMGuests(String hostName) {
          ArrayList al = new ArrayList();
          try {
              String path = serviceConnection.resolvePath("/host/"+hostName); 
             
              ViewContents host = serviceConnection.getContents(path);
              // A path that resolves to something other than a Host gives an empty list, which
              // displayCurrentStatistics treats as every known guest being offline.
              if ( ! (host.getBody() instanceof Host)) {
                  return al;
              }
              String[] virtualMachines = ((Host) host.getBody()).getVm();
                
              for (int i = 0; i < virtualMachines.length; ++i) {   
                    String vmPath = virtualMachines[i];
                      
                    ViewContents src = serviceConnection.getContents(vmPath);
                    if (src.getBody() instanceof VirtualMachine) {
                            VirtualMachine vm = (VirtualMachine) src.getBody();
                            VirtualMachineState vmState = vm.getState();   
                            
                            String vmState1 = vmState.getStatus();   // power on /off/ pads
                            
                            // VMs that are not powered on add no names, so they count as offline
                            // in displayCurrentStatistics.
                            if(vmState1.equalsIgnoreCase("poweredOn")) {
                                GuestInfo[] guestInfo = vm.getGuestInfo();
                                if(guestInfo == null || guestInfo.length == 0)
                                           continue;
                                      // Each GuestInfo adds one name, its hostname or else its IP
                                      // address, so one VM can add several entries.
                                      for(int j = 0; j < guestInfo.length; j++) {
                                          String guest = guestInfo[j].getHostname();
                                          if(guest == null || guest.trim().length() == 0) { // fall back to the IP address
                                                guest = guestInfo[j].getIpAddress();
                                          }
                                          al.add(guest);
                                      }
                            }
                    }
              }//for Virtual machine
              
          }catch(Exception e) {
              e.printStackTrace();
          }
          return al; 
      }
    

}
