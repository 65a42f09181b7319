/*
 * Samples NFS v3 and v4 performance counters and the NFS service state on each pass, and adds an
 * 8-value measure for each counter instance. Each measure is keyed by the instance name, with
 * "nfs" renamed to "nfsv3". Rates are the change between this pass and the snapshot kept in
 * prevPerf. A pass with no usable snapshot adds rows where only the enabled and drained flags are
 * set and every other value is -5.0. getStatus supplies those two flags once per pass, shared by
 * all instances, and main repeats computeMeasures every ten seconds without end.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import netapp.manage.NaAPIFailedException;
import netapp.manage.NaElement;
import netapp.manage.NaServer;

/**
* This class collects the NFS v3 and v4 I/O statistics
*/

public class NAUSDNFSIOStatsTest extends NAUSDBase
{
    /**
     * Nine counters per version, in matching order. The index pairs divided in computeMeasures
     * depend on this order and on the list layout getPerfInstance returns.
     */
    private static String [] nfsv3counters = { "nfsv3_ops", "nfsv3_read_ops", "nfsv3_read_latency","nfsv3_write_ops",
          "nfsv3_write_latency","nfsv3_avg_op_latency", "nfsv3_avg_read_latency_base",
          "nfsv3_avg_write_latency_base", "nfsv3_avg_op_latency_base"};

    private static String [] nfsv4counters = { "nfsv4_ops", "nfsv4_read_ops", "nfsv4_read_latency","nfsv4_write_ops",
          "nfsv4_write_latency","nfsv4_avg_op_latency", "nfsv4_avg_read_latency_base",
          "nfsv4_avg_write_latency_base", "nfsv4_avg_op_latency_base"};
    /**
     * Cleared after the first error-13008 log, so that message appears only once per test object.
     */
    private boolean nfs = true;

    /**
     * Matches the eight values each row holds.
     */
    private final static int measureCount = 8;

    private ArrayList prevlist = new ArrayList();
    /**
     * Replaced on every pass by a copy of out. If a pass collects nothing, it becomes empty and
     * the next pass again adds placeholder rows.
     */
    public Hashtable prevPerf = new Hashtable();

    public NAUSDNFSIOStatsTest (String[] args)
    {
        super(args);
        this.setMeasureCount(measureCount);
        this.isDynamicInfoTest = true;

    }

    public void computeMeasures(Hashtable params)
    {
                
        NaServer server = getConnection();
        if (server== null)
            return;
        Hashtable out = new Hashtable();
        Hashtable nfsv3Out=getPerfInstance(server,nfsv3counters, "nfsv3", null);
        Hashtable nfsv4Out=getPerfInstance(server,nfsv4counters, "nfsv4", null);
        // Fetched before the connection closes; the two flags it returns are reused for every
        // instance below.
        ArrayList nfsDetailsList=getStatus(server);
        closeConnection(server);
        // Instances are used only when both versions returned some. If either is empty or null,
        // out stays empty and this pass adds nothing.
        if(nfsv3Out == null || nfsv3Out.size() <= 0 ||nfsv4Out == null || nfsv4Out.size() <= 0)					//To check whether any perf instance exists or not
        {
        }
        else
        {
            out.putAll(nfsv3Out);
            out.putAll(nfsv4Out);
        }
        if(out!=null)
        {
            for (Enumeration enu = out.keys(); enu.hasMoreElements();)
            {
                String portName=(String)enu.nextElement();
                	
                String isEnabled=(String)nfsDetailsList.get(0);
                
                String isDrained=(String)nfsDetailsList.get(1);
                
                if(prevPerf!=null && prevPerf.size()>0)
                {
                    // An instance missing from the previous snapshot adds no row this pass.
                    ArrayList currlist = (ArrayList)out.get(portName);
                    
                    ArrayList prevlist = (ArrayList)prevPerf.get(portName);
                    
                    if(prevlist != null && currlist != null)
                    {
                        // Holds the changes since the last pass; each value below is one changed
                        // counter divided by another. For example, readOps is index 2 over index
                        // 0, so 300 over 60 gives 5.0.
                        ArrayList sublist = getDiffList(currlist,prevlist);
                        ArrayList Measure = new ArrayList();

                        Double nfsOps=divide(sublist.get(1),sublist.get(0));
                        Double readOps=divide(sublist.get(2),sublist.get(0));
                        Double readLatency=divide(sublist.get(3),sublist.get(7));
                        Double writeOps=divide(sublist.get(4),sublist.get(0));
                        Double writeLatency=divide(sublist.get(5),sublist.get(8));

                        Double averageOpLatency= divide(sublist.get(6), sublist.get(9));
                        // The average op latency is divided by 1000, so 50000 at index 6 over 10
                        // at index 9 gives 5000, reported as 5.0.
                        Double convertToMillis=divide(averageOpLatency,new Double(1000));

                        // new Double parses the "1" or "0" flags, or "-5" when getStatus failed,
                        // so a failed status call shows up here as -5.0.
                        Measure.add(new Double(isEnabled)); // is-enabled
                        Measure.add(new Double(isDrained)); // is-drained
                        Measure.add(nfsOps); // nfsOps
                        Measure.add(readOps); // readops
                        Measure.add(readLatency); // readlatency
                        Measure.add(writeOps); // writeops
                        Measure.add(writeLatency); // writelatency
                        Measure.add(convertToMillis); // averageOpLatency
                        
                        // The rename happens after the prevPerf lookup, so the snapshot keeps the
                        // name as collected and the next pass still finds it.
                        if(portName.equalsIgnoreCase("nfs")){portName+="v3";}
                        System.out.println("From 2nd measure=======>"+portName+"   measure=======>"+Measure);
                    
                        addNewMeasure(portName,Measure);
				
                    }//end of inner if
                }//end of outer if
                else
                {
					
                    // In this first-pass row the status flags are real and every rate is -5.0.
                    ArrayList Measure = new ArrayList();
                    Measure.add(new Double(isEnabled)); // is-enabled
                    Measure.add(new Double(isDrained)); // is-drained
                    Measure.add(new Double(-5.0)); // nfsOps
                    Measure.add(new Double(-5.0)); // readops
                    Measure.add(new Double(-5.0)); // readlatency
                    Measure.add(new Double(-5.0)); // writeops
                    Measure.add(new Double(-5.0)); // writelatency
                    Measure.add(new Double(-5.0)); // averageOpLatency
                                       
					
                    if(portName.equalsIgnoreCase("nfs")){portName+="v3";}
                    System.out.println("From 1st measure=======>"+portName+"   measure=======>"+Measure);
                    addNewMeasure(portName,Measure);
					
                }
            }
				
            prevPerf=(Hashtable)out.clone();
        }//end of out

    }

    /**
     * Calls nfs-status and returns [enabled, drained] as "1" or "0"; any value other than "true",
     * including a missing one, gives "0". If execONTAPIlog returns an exception, both entries are
     * "-5" and the failure is logged.
     */
    private ArrayList getStatus(NaServer server)
    {
        NaElement elem = new NaElement("nfs-status");
        ArrayList nfsDetailsList = new ArrayList();
        Object output = execONTAPIlog(server, elem);
        Object minusfive = null;
        Object val = null;
        if (output instanceof Exception)
        {
            nfsDetailsList.add("-5");
            nfsDetailsList.add("-5");
            if(output instanceof NaAPIFailedException)
            {
                NaAPIFailedException nafe = (NaAPIFailedException)output;
                // Error number 13008 is logged only while nfs is true, which means once; other API
                // failures are logged on every pass.
                if(13008 == nafe.getErrno())
                {
                    if(nfs){
                        logToErrorFile("INFO","NAUSDNFSIoStatsTest","NaAPIFailedException[nfs-status] This test cannot be monitored without FCP License");
                        nfs = false;
                    }
                }
                else
                    logToErrorFile("INFO","NAUSDNFSIoStatsTest","NaAPIFailedException API is not Executing"+nafe.toString());
            }
            else
                logToErrorFile("INFO","NAUSDNFSIoStatsTest","Exception"+(output).toString()) ;
        }
        else
        {
            NaElement output1 = (NaElement)output;
            String is_drained = output1.getChildContent("is-drained");
            String is_enabled = output1.getChildContent("is-enabled");

            String drained;
            String enabled;
            if ("true".equals(is_drained))
                drained = "1";
            else
                drained = "0";
            if ("true".equals(is_enabled))
                enabled = "1";
            else
                enabled = "0";
            nfsDetailsList.add(enabled);
            nfsDetailsList.add(drained);
        }
        return nfsDetailsList;
    }

    public static void main(String[] args)
    {

        NAUSDNFSIOStatsTest solTest = new NAUSDNFSIOStatsTest(args);

        // Exceptions from each pass are printed and do not end the loop.
        while(true)
        {
            try
            {
                Hashtable reg_info = new Hashtable();
                solTest.computeMeasures(reg_info);
            }
            catch(Exception e){ e.printStackTrace(); }
            try
            {
                Thread.sleep(10000);

            }
            catch(Exception e){}
        }
    }

}
