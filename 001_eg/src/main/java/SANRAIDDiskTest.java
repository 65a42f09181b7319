/*
 * Collects per-disk health, capacity and I/O performance measures from a storage system through a
 * CIM/WBEM client, and repeats this each time computeMeasures runs. Each run follows three
 * association steps: from the storage system to its disks, from each disk to its extents, and from
 * each extent to its first statistics instance. The first time an InstanceID is seen, the run
 * stores that element's raw counters in a table keyed by InstanceID. Later runs subtract the
 * stored counters from the current ones and divide by the elapsed statistic time to get rates,
 * percentages and averages. Each element gets a 16-entry measure list, handed to addNewMeasure,
 * and its disk capacity goes into a public table.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.client.CIMClient;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

/**
 * Keeps state across computeMeasures calls: the found storage system, the saved connection
 * settings, and the previous counters for each element.
 */
public class SANRAIDDiskTest extends SANRAIDBase {
  /**
   * Size of every measure list: 3 status values (health, operational, detailed) plus 13
   * performance values, in the order they are added in computeMeasures.
   */
  private static final int GENERIC_DISK_MEASURE_COUNT = 16;
  /**
   * Shared by all instances and filled once, by the first constructor to run; sync0 is the lock
   * object that guards that first fill.
   */
  private static String fieldSep = new String("");
  private static String sync0 = new String("x");
  
  /**
   * Each path list holds seven entries in a fixed order: an association class, a result class, two
   * role names, two Boolean flags and a null. It is passed to processPathNode along with an object
   * path.
   */
  private static ArrayList diskPathArrayList1 = new ArrayList();
  private static ArrayList diskPathArrayList2 = new ArrayList();
  private static ArrayList diskPathArrayList3 = new ArrayList();
  
  /**
   * Maps a trimmed InstanceID to 11 Doubles from the last run: the statistic time in milliseconds,
   * then the ten raw counters in perfKeyArrayList order.
   */
  private Hashtable prevHashtable=new Hashtable();
  /**
   * Maps a trimmed InstanceID to a one-element list holding the disk capacity in GB as a String;
   * entries build up across runs until freeTest replaces the table.
   */
  public Hashtable genericSMISDiskDDHashtable = new Hashtable();
  
  /**
   * Stays non-null once found, so later runs skip the search and reuse it.
   */
  private javax.wbem.cim.CIMInstance arrayInstance = null;
  /**
   * Cleared only after a storage system is found; until then every run rebuilds the namespace and
   * credentials and searches again.
   */
  private boolean isFirstTime = true;
  /**
   * A new client is made on every run and closed in computeMeasures' finally block.
   */
  private CIMClient client =null;
  private UserPrincipal principal=null;
  private PasswordCredential credential=null;
  private javax.wbem.cim.CIMNameSpace ns =null;
  /**
   * Counts calls to computeMeasures, including calls that return early.
   */
  private int computeCount=0;
  
  /**
   * Order matters: computeMeasures reads the results by position, with index 0 as block size, 1 as
   * block count and 2 as health state.
   */
  ArrayList statusKeyArrayList = new ArrayList();
  /**
   * Order matters: position i here is index i of the fetched performance values and index i+1 of
   * the stored previous list, whose index 0 is the time.
   */
  ArrayList perfKeyArrayList = new ArrayList();
  
  
  
  static{
    // First step: from the storage system's object path to its disk drives, the outer loop of
    // computeMeasures.
    diskPathArrayList1.add("CIM_SystemDevice");
    diskPathArrayList1.add("CIM_DiskDrive");
    diskPathArrayList1.add("GroupComponent");
    diskPathArrayList1.add("PartComponent");
    diskPathArrayList1.add(Boolean.FALSE);
    diskPathArrayList1.add(Boolean.FALSE);
    diskPathArrayList1.add(null);

     // Second step: from each disk to its storage extents, the middle loop.
     diskPathArrayList2.add("CIM_MediaPresent");
     diskPathArrayList2.add("CIM_StorageExtent");
     diskPathArrayList2.add("Antecedent");
     diskPathArrayList2.add("Dependent");
     diskPathArrayList2.add(Boolean.FALSE);
     diskPathArrayList2.add(Boolean.FALSE);
     diskPathArrayList2.add(null);

     
     // Third step: from each extent to its statistics instance, which carries the counters and
     // InstanceID.
     diskPathArrayList3.add("CIM_ElementStatisticalData");
     diskPathArrayList3.add("CIM_BlockStorageStatisticalData");
     diskPathArrayList3.add("ManagedElement");
     diskPathArrayList3.add("Stats");
     diskPathArrayList3.add(Boolean.FALSE);
     diskPathArrayList3.add(Boolean.FALSE);
     diskPathArrayList3.add(null);
  }
  
  /**
   * Passes args to the base class and sets the measure count to 16, then fills the instance key
   * lists in the order computeMeasures expects.
   */
  public SANRAIDDiskTest(final String[] args){
    super(args);
    setMeasureCount(GENERIC_DISK_MEASURE_COUNT);
    
    // The length is checked again inside the lock, so when two constructors race, only the first
    // one reads the separator.
    if(fieldSep.length() <=0){
      synchronized(sync0){
        if(fieldSep.length() <=0){
          final EgTesterInfo tInst = new EgTesterInfo("agent");
          fieldSep = tInst.getDDSeparator1();
        }
      }// End synchronized block
    }
    
    statusKeyArrayList.add("BlockSize");
    statusKeyArrayList.add("NumberOfBlocks");
    statusKeyArrayList.add("HealthState");
    
    perfKeyArrayList.add("KBytesTransferred");
    perfKeyArrayList.add("TotalIOs");
    perfKeyArrayList.add("ReadIOs");
    perfKeyArrayList.add("WriteIOs");
    perfKeyArrayList.add("ReadHitIOs");
    perfKeyArrayList.add("WriteHitIOs");
    perfKeyArrayList.add("KBytesRead");
    perfKeyArrayList.add("KBytesWritten");
    perfKeyArrayList.add("IdleTimeCounter");
    perfKeyArrayList.add("IOTimeCounter");
    
    
    // Logs that the test has started; no connection is made until computeMeasures runs.
    printOut("Inside constructor  ====> Test started ");
    
  }
  
  
  /**
   * Runs one polling pass. It connects, walks storage system, then disks, then extents, then
   * statistics, builds a measure list for each statistics InstanceID and passes every list to
   * addNewMeasure. The current counters become the previous ones for the next pass.
   * parametersHashtable is not read here.
   */
  public void computeMeasures(final Hashtable parametersHashtable){
    final long begin = System.currentTimeMillis();
    printOut("Inside computeMeasures  starts  ===> "+(new java.util.Date()));
    
    Hashtable currHashtable=new Hashtable();
    
    javax.wbem.cim.CIMInstance networkInstance = null;
    
    
    javax.wbem.cim.CIMInstance statistic1 =null;
    javax.wbem.cim.CIMInstance statistic2 =null;
    javax.wbem.cim.CIMInstance statistic3 =null;
    javax.wbem.cim.CIMInstance statistic1Next =null;
    
    ArrayList list=null;
    
    Enumeration enum1 =null;
    Enumeration enum2 =null;
    Enumeration enum3 =null;
    
    String InstanceID="";
    
    int extentStatus=0;
    int operationalStatus =0;
    double elementType =0.0;
    
    javax.wbem.cim.CIMValue val =null;
    
    double statisticTimeDouble=0.0;
    double statisticTimeDoublePrev=0.0;
    double diffStatisticTimeMills =0.0;
    
    double dataTransmitted=0.0 ;
    double iops=0.0;
    double reads=0.0;
    double writes=0.0;
    double dataReads=0.0;
    double dataWritten=0.0;
    double busy=0.0;
    double avgReadSize=0.0;
    double avgWriteSize=0.0;
    double readHits=0.0;
    double writeHits=0.0;
    double totalResponse=0.0;
    double queueDepth=0.0;
    
    String statisticTime="";
    
    double KBytesTransferred =0.0;
    double TotalIOs =0.0;
    double ReadIOs =0.0;
    double WriteIOs =0.0;
    double ReadHitIOs =0.0;
    double WriteHitIOs =0.0;
    double KBytesRead =0.0;
    double KBytesWritten =0.0;
    double IdleTimeCounter=0.0;
    double IOTimeCounter=0.0;
    
    double diffKBytesTransferred =0.0;
    double diffTotalIOs =0.0;
    double diffReadIOs =0.0;
    double diffWriteIOs =0.0;
    double diffReadHitIOs =0.0;
    double diffWriteHitIOs =0.0;
    double diffKBytesRead =0.0;
    double diffKBytesWritten =0.0;
    // Stay -5 unless this element has both a previous and a current sample.
    double diffIdleTimeCounterInMicro =DEFAULT_MINUS_FIVE;
    double diffIOTimeCounterInMillis =DEFAULT_MINUS_FIVE;
    
    
    Object BlockSize=null;
    Vector vector =null;
    double diskStatus=DEFAULT_MINUS_FIVE;
    
    int loop1=0;
    
    computeCount++;
    
    String instanceID=null;
    
    // Without a storage name nothing can be matched, so the run stops before any connection is
    // made.
    if(storageUniqueName ==null || storageUniqueName.trim().length() ==0){
      printOut("Storage name does not match,please re-enter ");
      return;
    }
    
    printOut("ComputeCount "+computeCount);
    // Runs build the namespace, credentials and client and look for the storage system until it
    // is found; later runs only open a new client with the saved namespace and credentials.
    if (isFirstTime) {
      // [Step-1]  Form the URL
      final String smisLocation = protocol+"://"+targetHost+":"+port+"/"+namespace;
      ns= new javax.wbem.cim.CIMNameSpace(smisLocation);
      printOut("Host - "+ns.getHost()+"  || Port - "+ns.getPort()+" || Scheme - "+ns.getScheme()+" || NameSpace - "+ns.getNameSpace());
      
      // [Step-2]  Create an instance of the UserPrincipal used to authenticate the client
      principal= new UserPrincipal(userName);
      
      // [Step-3]  Create an instance of the PasswordCredential, which holds the password
      credential = new PasswordCredential(password);
      
      try {
        // [Step-4] Create an instance of the CIMClient with the NameSpace, Principal and PasswordCredential
        client= new CIMClient(ns,principal,credential);
        
        
      } catch(javax.wbem.cim.CIMException cimex){  cimex.printStackTrace(); }
      catch(Exception ex){ ex.printStackTrace(); }
      
      // If no matching storage system is found, arrayInstance stays null and isFirstTime stays
      // set, so the next run looks for it again.
      arrayInstance = findStorageSystem(client,namespace, isEmbedded, storageUniqueName);
      
      
      printOut("arrayInstance  =========> "+arrayInstance);
      
      isFirstTime = (arrayInstance == null);
    }else{
      try {
        // Reuses the saved namespace and credentials; arrayInstance is not searched for again.
        client= new CIMClient(ns,principal,credential);
      } catch(javax.wbem.cim.CIMException cimex){  cimex.printStackTrace(); }
      catch(Exception ex){ ex.printStackTrace(); }
    }
    
    
    try{
      
      if(arrayInstance == null){
        printOut("ArrayInstance is null,So test returning ");
        return;
      }
      
      
      // Logs the storage system's Name property with its double quotes removed.
      printOut("Storage System Unique name  : "+replaceAll(arrayInstance.getProperty("Name").getValue().toString(),"\"",""));
      
      
      
      final javax.wbem.cim.CIMObjectPath objectPath = arrayInstance.getObjectPath();
      if (debug){
        printOut("CIM Objectpath :"+objectPath);
      }
      
      // Yields the storage system's disk drives; a null result skips the loop and leaves the
      // measure table empty.
      enum1=processPathNode(client,objectPath,diskPathArrayList1);
      // Collects this run's measure lists by InstanceID; it is rebuilt on every call, while
      // prevHashtable carries over between calls.
      Hashtable measureHashtable = new Hashtable();
      int enum1InstCount = 0;
      String mgrKey = "";
      printOut("enum1 Instance Count is zero now & its going to increment");
      while (enum1 !=null && enum1.hasMoreElements()) {
        printOut("enum1 Instance Count "+(++enum1InstCount));
        statistic1 =(javax.wbem.cim.CIMInstance) enum1.nextElement();
        
        if (deepDebug){
          printOut("statistic1  :"+statistic1);
        }
        loop1++;
        // statistic1 is the disk; its extents are fetched next.
        if(statistic1 != null){
          
          enum2 = processPathNode(client,statistic1.getObjectPath(),diskPathArrayList2);
          
          mgrKey = "";
          int loop2=0;
          list=new ArrayList();
          // Reset to -5 for each extent before the status is read, so a failed read leaves -5
          // rather than the previous extent's value.
          int operationalStatus1 =-5;
          int detailedStatus=-5;
          while (enum2 !=null && enum2.hasMoreElements()) {
            ArrayList resultList= new ArrayList();
            ArrayList diskDDValues= new ArrayList();
            loop2++;
            
            
            statistic2 =(javax.wbem.cim.CIMInstance) enum2.nextElement();
            if(debug){
              printOut(" loop1 "+loop1+" "+loop2);
              if (deepDebug){
                printOut("   statistic2  :"+statistic2);
              }
            }
            
            double cacheSizeinKb=0;
            
            // Returns Doubles in statusKeyArrayList order; the casts below depend on that.
            ArrayList statusValues = getPropertyValueArrayList(statistic2,statusKeyArrayList,true);
            
            
            // Capacity is block size times block count, in bytes, scaled to GB. Example: 512 ×
            // 2097152 = 1073741824 bytes, which is 1.0 GB after dividing by 1024³ and rounding to
            // 2 places.
            double blockSize =((Double)statusValues.get(0)).doubleValue();
            double numberOfBlocks =((Double)statusValues.get(1)).doubleValue();
            double diskSpaceInGB =  blockSize * numberOfBlocks;
            if(diskSpaceInGB > 0){
              diskSpaceInGB = roundDouble(diskSpaceInGB/(1024.00 * 1024.00 * 1024.00 ),2);
            }
            
            diskDDValues.add(""+diskSpaceInGB);
            
            try{
              // Operational status is read from the disk's own instance, so each disk gets its
              // own operational and detailed status.
              vector = getVectorValue(statistic2,"OperationalStatus");
              operationalStatus1 =-5;
              detailedStatus =-5;
              // The first array entry is the operational status; a second entry, if present, is
              // the detailed status.
              operationalStatus1 = Integer.parseInt(vector.get(0).toString());
              if(vector.size() >1){
                detailedStatus = Integer.parseInt(vector.get(1).toString());
              }
            }catch(Exception ex){
              printOut("Exception while processing  operational status"+ex);
              logToErrorFile("[ERROR]",reportingName,entity+"  "+"Exception while processing  operational status");
            }
            
            
            double healthState =((Double)statusValues.get(2)).doubleValue();
            
            
            
            if(deepDebug){
              printOut("BlockSize     :"+blockSize);
              printOut("NumberOfBlocks   :"+numberOfBlocks);
              
            }  // end if(deepDebug)
            if(debug){
              printOut("Disk HealthState   :"+healthState);
              printOut("Disk capacity   :"+diskSpaceInGB);
              printOut("Disk Operational Status :"+operationalStatus1);
              printOut("Disk Detailed Status :"+detailedStatus);
            }  // end if(debug)
            
            // The raw CIM codes are mapped to index values before they go into the measure list.
            healthState=getHealthStatusIndex((int)healthState);
            operationalStatus1 = getOperationalStatusIndex(operationalStatus1);
            detailedStatus = getDetailedOperationalStatusIndex(detailedStatus);
            
            // These three are always the first entries of the 16-entry measure list.
            resultList.add(new Double(healthState));
            resultList.add(new Double(operationalStatus1));
            resultList.add(new Double(detailedStatus));
            
            
            if(statistic2 != null){
              if(debug)
                printOut("statistic2 is not null ");
              enum3=processPathNode(client,statistic2.getObjectPath(),diskPathArrayList3);
              
              if(debug && enum3 ==null){
                printOut(" enum3  is null ");
              }
              
              // Only the first statistics instance for an extent is used; further ones are
              // ignored.
              if ((enum3 !=null) && enum3.hasMoreElements() ) {
                statistic3 = (javax.wbem.cim.CIMInstance)enum3.nextElement();
                
                if (deepDebug){
                  printOut("statistic3  :"+statistic3);
                }
                
                
                /*
                 *  Get InstanceID property
                 */
                InstanceID=getPropertyValue(statistic3,"InstanceID");
                
                
                /*
                 * Performance statistics are processed only for elementType 10;
                 * other elements get -5.0 for the performance measures.
                 */
                
                elementType =getPropertyValue(statistic3,"ElementType",true);
                
                if(debug){
                  printOut("InstanceID: =====>"+InstanceID+"<======");
                  printOut("elementType :"+elementType);
                }
                // The ID is trimmed here because it is used as the key for all three tables.
                if(InstanceID != null && InstanceID.trim().length()!=0){
                  InstanceID =InstanceID .trim();
                }else{
                  printOut("Instance ID is null ");
                }
                
                // When the same InstanceID shows up again within one run, for example through a
                // second disk, the first entry is kept and this one is skipped.
                if(currHashtable != null && currHashtable.containsKey(InstanceID)){
                  printOut("currHashtable contains this elementName "+InstanceID+" hence continuing ");
                  continue;
                }
                
                if(measureHashtable != null && measureHashtable.containsKey(InstanceID)){
                  printOut("measureHashtable contains this elementName "+InstanceID+" hence continuing ");
                  continue;
                }
                
                // Only elements with ElementType 10 get performance values; every other type gets
                // the three status values and thirteen -5.0 entries.
                if(elementType == 10.0){
                  
                  printOut("Inside elementType == 10  ......");
                  
                  // A sample from the previous run exists, so rates can be computed from the
                  // difference between the two samples.
                  if(prevHashtable.containsKey(InstanceID)){
                    
                    
                    list =(ArrayList) prevHashtable.get(InstanceID);
                    
                    statisticTimeDoublePrev = ((Double)list.get(0)).doubleValue();
                    statisticTime=getPropertyValue(statistic3,"StatisticTime");
                    
                    statisticTimeDouble = timeStampToMillsecond(statisticTime,format);
                    // Elapsed time between samples in milliseconds; the rate block below runs only
                    // if this is positive.
                    diffStatisticTimeMills = (statisticTimeDouble - statisticTimeDoublePrev);
                    
                    printOut("Current statistic time stamp   :"+statisticTime+"  for the element  ===> "+InstanceID);
                    
                    
                    // Current counters in perfKeyArrayList order; list.get(i+1) is the previous
                    // value of the same counter.
                    ArrayList perfValues = getPropertyValueArrayList(statistic3,perfKeyArrayList,true);
                    
                    
                    double KBytesTransferredPrev =((Double)list.get(1)).doubleValue();
                    KBytesTransferred =((Double)perfValues.get(0)).doubleValue();
                    diffKBytesTransferred =  (KBytesTransferred - KBytesTransferredPrev);
                    
                    
                    
                    double TotalIOsPrev =((Double)list.get(2)).doubleValue();
                    TotalIOs =((Double)perfValues.get(1)).doubleValue();
                    diffTotalIOs = (TotalIOs -TotalIOsPrev);
                    
                    
                    
                    double ReadIOsPrev =((Double)list.get(3)).doubleValue();
                    ReadIOs =((Double)perfValues.get(2)).doubleValue();
                    diffReadIOs = (ReadIOs -ReadIOsPrev);
                    
                    
                    
                    
                    double WriteIOsPrev =((Double)list.get(4)).doubleValue();
                    WriteIOs =((Double)perfValues.get(3)).doubleValue();
                    diffWriteIOs = (WriteIOs -WriteIOsPrev);
                    
                    
                    
                    double ReadHitIOsPrev =((Double)list.get(5)).doubleValue();
                    ReadHitIOs =((Double)perfValues.get(4)).doubleValue();
                    diffReadHitIOs =(ReadHitIOs -ReadHitIOsPrev);
                    
                    
                    double WriteHitIOsPrev =((Double)list.get(6)).doubleValue();
                    WriteHitIOs =((Double)perfValues.get(5)).doubleValue();
                    diffWriteHitIOs =(WriteHitIOs -WriteHitIOsPrev);
                    
                    
                    double KBytesReadPrev =((Double)list.get(7)).doubleValue();
                    KBytesRead =((Double)perfValues.get(6)).doubleValue();
                    diffKBytesRead = (KBytesRead - KBytesReadPrev);
                    
                    
                    double KBytesWrittenPrev =((Double)list.get(8)).doubleValue();
                    KBytesWritten =((Double)perfValues.get(7)).doubleValue();
                    diffKBytesWritten = KBytesWritten -KBytesWrittenPrev ;
                    
                    
                    // Idle time counter is in microseconds
                    double IdleTimeCounterPrev =((Double)list.get(9)).doubleValue() ;
                    IdleTimeCounter =((Double)perfValues.get(8)).doubleValue();
                    // Idle time difference in microseconds; busy divides it by 1000 to compare it
                    // with the millisecond interval.
                    diffIdleTimeCounterInMicro = (IdleTimeCounter -IdleTimeCounterPrev) ;
                    if(deepDebug){
                      printOut("Current Idle time stamp   :"+getPropertyValue(statistic3,"IdleTimeCounter"));
                    }
                    
                    double IOTimeCounterPrev =((Double)list.get(10)).doubleValue() ;
                    IOTimeCounter =((Double)perfValues.get(9)).doubleValue();
                    // IO time difference, used as milliseconds when the average response time is
                    // computed.
                    diffIOTimeCounterInMillis = (IOTimeCounter -IOTimeCounterPrev) ;
                    
                    // Reset for each element so values from the previous element don't carry over;
                    // when elapsed time is not positive, dataTransmitted stays 0.0 and the other
                    // values stay -5.0.
                    dataTransmitted=0.0 ;
                    iops=-5.0;
                    reads=-5.0;
                    writes=-5.0;
                    dataReads=-5.0;
                    dataWritten=-5.0;
                    busy=-5.0;
                    avgReadSize=-5.0;
                    avgWriteSize=-5.0;
                    readHits=-5.0;
                    writeHits=-5.0;
                    totalResponse=-5.0;
                    queueDepth=-5.0;
                    
                    if(diffStatisticTimeMills >0){
                      
                      if(diffKBytesTransferred >0){
                        diffKBytesTransferred = (diffKBytesTransferred /1024.0f);
                      }
                      
                      // KB are converted to MB above and divided by the elapsed seconds. Example:
                      // 10240 KB over 60000 ms gives 10 / 60 = 0.17 MB/s.
                      dataTransmitted = roundDouble(diffKBytesTransferred / (diffStatisticTimeMills/1000.0f), 2); //[KB->MB]
                      
                      // Total, read and write IO rates per second. Example: 6000 IOs over 60000 ms
                      // gives 100.0.
                      iops =  roundDouble(diffTotalIOs / (diffStatisticTimeMills/1000.0f),2);
                      
                      reads = roundDouble(diffReadIOs / (diffStatisticTimeMills / 1000.0f),2);
                      
                      writes= roundDouble(diffWriteIOs / (diffStatisticTimeMills / 1000.0f),2);
                      
                      double diffKBytesReadinMB = 0;
                      if(diffKBytesRead > 0.00){
                        diffKBytesReadinMB = (diffKBytesRead/1024.0);
                      }
                      // A zero or negative KB difference counts as 0 MB here, so the read rate is
                      // then 0.0 rather than negative.
                      dataReads   = roundDouble ((diffKBytesReadinMB)  / (diffStatisticTimeMills / 1000.0),2);
                      
                      
                      double  diffKBytesWrittenInMB = 0;
                      if(diffKBytesWritten > 0.00){
                        diffKBytesWrittenInMB= (diffKBytesWritten/1024.0);
                      }
                      dataWritten = roundDouble(diffKBytesWrittenInMB / (diffStatisticTimeMills / 1000.0),2);
                      
                      
                      if(diffIdleTimeCounterInMicro >0){
                        // Busy percent is the share of the interval not idle. Example: 60000 ms
                        // elapsed, 30000000 µs idle = 30000 ms, so 100 × 30000/60000 = 50.0.
                        busy =  roundDouble(100.0*((diffStatisticTimeMills - (diffIdleTimeCounterInMicro/1000.0) )/diffStatisticTimeMills),2);
                      }
                    }
                    
                    // Entries 4 to 10 of the measure list, in this fixed order.
                    resultList.add(new Double(dataTransmitted));
                    resultList.add(new Double(iops));
                    resultList.add(new Double(reads));
                    resultList.add(new Double(writes));
                    resultList.add(new Double(dataReads));
                    resultList.add(new Double(dataWritten));
                    resultList.add(new Double(busy));
                    // These locals shadow nothing used later; they are reset to -5 so the averages
                    // stay -5 when there were no reads or writes in the interval.
                    double diffKBytesReadinMB = -5;
                    double diffKBytesWrittenInMB = -5;
                    readHits=-5.0;
                    writeHits=-5.0;
                    
                    // Average read size in MB per read, to 4 places. Example: 2048 KB over 100
                    // reads gives 2 / 100 = 0.02. readHits is the hit share, so 80 hits out of 100
                    // reads gives 80.0.
                    if(diffReadIOs > 0.0){
                      diffKBytesReadinMB = 0;
                      if(diffKBytesRead > 0.00){
                        diffKBytesReadinMB = (diffKBytesRead/1024.0);
                      }
                      avgReadSize = roundDouble((diffKBytesReadinMB ) / diffReadIOs, 4);
                      if(deepDebug){
                        printOut("diffKBytesReadinMB  :"+diffKBytesReadinMB);
                        printOut("diffReadIOs :"+diffReadIOs);
                        printOut("avgReadSize :"+avgReadSize);
                      }
                      readHits = roundDouble(diffReadHitIOs/diffReadIOs * 100,2);
                    }
                    // Same as for reads: MB per write and the write hit percentage, computed only
                    // when writes occurred.
                    if(diffWriteIOs > 0.0){
                      diffKBytesWrittenInMB = 0 ;
                      if(diffKBytesWritten > 0.00){
                        diffKBytesWrittenInMB=  (diffKBytesWritten/1024.0);
                      }
                      avgWriteSize = roundDouble((diffKBytesWrittenInMB ) /diffWriteIOs, 4);
                      writeHits = roundDouble(diffWriteHitIOs/diffWriteIOs * 100.0,2);
                    }
                    // Entries 11 to 14 of the measure list.
                    resultList.add(new Double(avgReadSize));
                    resultList.add(new Double(avgWriteSize) );
                    resultList.add(new Double(readHits));
                    resultList.add(new Double(writeHits));
                    totalResponse =-5.0;
                    // Average response time is IO time divided by IOs. Example: 500 over 100 IOs
                    // gives 5.0, to 3 places.
                    if(diffTotalIOs > 0.0){
                      totalResponse = roundDouble((diffIOTimeCounterInMillis/diffTotalIOs), 3);
                    }
                    
                    if(totalResponse > 0   && iops > 0){
                      // Average response time in milliseconds is divided by 1000 before
                      // multiplying by IOPS. Example: 200 IOPS with totalResponse 5 gives
                      // 200*0.005 = 1.0.
                      queueDepth= roundDouble((iops * (totalResponse/1000.0)), 4);
                    }else{
                      queueDepth = -5.0;
                    }
                    // The last two entries; the measure list now holds all 16 values.
                    resultList.add(new Double(totalResponse));
                    resultList.add(new Double(queueDepth));
                    
                    if(deepDebug){
                      printOut("diffStatisticTimeInMills="+diffStatisticTimeMills);
                      printOut("diffKBytesTransferred="+diffKBytesTransferred+" dataTransmitted="+dataTransmitted);
                      printOut("diffTotalIOs="+diffTotalIOs+" iops="+iops);
                      printOut("diffReadIOs="+diffReadIOs+"  reads"+reads);
                      printOut("diffWriteIOs="+diffWriteIOs+"  writes="+writes);
                      printOut("diffKBytesRead="+diffKBytesRead+"  dataReads="+dataReads);
                      printOut("diffKBytesWritten="+diffKBytesWritten+"  dataWritten="+dataWritten);
                      printOut("diffIdleTimeInMicro seconds ="+diffIdleTimeCounterInMicro);
                      printOut("busy    "+busy);
                      printOut("avgReadSize="+avgReadSize);
                      printOut("avgWriteSize="+avgWriteSize);
                      printOut("diffReadHitIOs="+diffReadHitIOs+"  readHits="+readHits);
                      printOut("diffWriteHitIOs="+diffWriteHitIOs+"  writeHits="+writeHits);
                      printOut("diffIOTimeCounterInMillis="+diffIOTimeCounterInMillis+" averageResponseTime="+totalResponse);
                      printOut("queueDepth="+queueDepth);
                    }
                    
                    // Current counters, kept as the previous values for the next run
                    list=new ArrayList();
                    // Same layout prevHashtable expects: the statistic time at index 0, then the
                    // ten raw counters.
                    list.add(new Double(statisticTimeDouble));
                    list.add(new Double(KBytesTransferred));
                    list.add(new Double(TotalIOs));
                    list.add(new Double(ReadIOs));
                    list.add(new Double(WriteIOs));
                    list.add(new Double(ReadHitIOs));
                    list.add(new Double(WriteHitIOs));
                    list.add(new Double(KBytesRead));
                    list.add(new Double(KBytesWritten));
                    list.add(new Double(IdleTimeCounter));
                    list.add(new Double(IOTimeCounter));
                    
                    // An element with an empty or null ID gets no entry, because the ID is the key
                    // for all three tables.
                    if(InstanceID != null && InstanceID.trim().length()>0){
                      InstanceID =InstanceID.trim();
                      
                      currHashtable.put(InstanceID,list);
                      measureHashtable.put(InstanceID,resultList);
                      genericSMISDiskDDHashtable.put(InstanceID,diskDDValues);
                    }
                    
                    
                    
                  }else{
                    // First sighting of this element: only its raw counters and time are stored,
                    // and the performance measures are -5.0 until the next run.
                    list = new ArrayList();
                    statisticTimeDouble = timeStampToMillsecond(getPropertyValue(statistic3,"StatisticTime"),format);
                    list.add(new Double(statisticTimeDouble));
                    printOut("Statistic time  :"+statisticTimeDouble+" First time for the element  ===> "+InstanceID);
                    // resultList is reused here to hold the ten raw counters, which are copied
                    // into list after the time, then replaced with the measure list.
                    resultList = getPropertyValueArrayList(statistic3,perfKeyArrayList,true);
                    list.add(resultList.get(0));
                    list.add(resultList.get(1));
                    list.add(resultList.get(2));
                    list.add(resultList.get(3));
                    list.add(resultList.get(4));
                    list.add(resultList.get(5));
                    list.add(resultList.get(6));
                    list.add(resultList.get(7));
                    list.add(resultList.get(8));
                    list.add(resultList.get(9));
                    
                    
                    
                    resultList=new ArrayList();
                    resultList.add(new Double(healthState));
                    resultList.add(new Double(operationalStatus1));
                    resultList.add(new Double(detailedStatus));
                    // Adds 16 - 3 = 13 placeholder entries so the list has the same length as a
                    // computed one.
                    for(int i=0;i < (GENERIC_DISK_MEASURE_COUNT-3);i++){
                      resultList.add(DEFAULT_MINUS_FIVE);
                    }
                    if(InstanceID != null && InstanceID.trim().length()>0){
                      InstanceID =InstanceID.trim();
                      currHashtable.put(InstanceID,list);
                      measureHashtable.put(InstanceID,resultList);
                      genericSMISDiskDDHashtable.put(InstanceID,diskDDValues);
                    }
                    
                  }  // end else
                  
                }else{
                  // Non-10 elements store an empty counter list, so on a later run
                  // prevHashtable.containsKey is true for them too; they stay in this branch as
                  // long as their type stays the same.
                  printOut("Else part of the elementType 10 but its not 10 ,So printing element type value :"+elementType+" and also assinging  -5.0 assing for performance related measures ");
                  list = new ArrayList();
                  resultList=new ArrayList();
                  resultList.add(new Double(healthState));
                  resultList.add(new Double(operationalStatus1));
                  resultList.add(new Double(detailedStatus));
                  for(int i=0;i < (GENERIC_DISK_MEASURE_COUNT-3);i++){
                    resultList.add(DEFAULT_MINUS_FIVE);
                  }
                  if(InstanceID != null && InstanceID.trim().length()>0){
                    InstanceID =InstanceID.trim();
                    currHashtable.put(InstanceID,list);
                    measureHashtable.put(InstanceID,resultList);
                    genericSMISDiskDDHashtable.put(InstanceID,diskDDValues);
                  }
                } // End else  for element type 10
              }else{    // End if enum3 is not null
                // No statistics instance for this extent, so nothing is recorded for it and the
                // next extent is read.
                printOut("enum3 is null or has no more elememts  ,So could not get Statistic3 data ,So breaked and going outside the loop  ");
                continue;
              }
              
            }else{
              printOut("Statistic2 is null ");
              
            }   // End else statistic2 != null
          }  // end while
          
        }else{
          // Setting currHashtable to null means later accesses in this run would throw and be
          // caught by the outer handler; the previous table is then kept for the next run.
          printOut("Statistic1 is null so currHashtable is assiging as null ......");
          currHashtable=null;
          
        }  // end else
      }  // end while
      if (deepDebug){
        printOut("Previous Hashtable  :"+prevHashtable);
        printOut("Current Hashtable   :"+currHashtable);
        printOut("Measure Hashtable   :"+measureHashtable);
      }
      // The previous table is replaced only when currHashtable survived the run; elements missing
      // from this run drop out of it.
      if(currHashtable != null){
        prevHashtable= currHashtable;
      }
      
      if (debug){
        printOut("Measure datas are :");
      }
      
      // Each measure list is passed to addNewMeasure under its InstanceID; Hashtable key order is
      // not fixed.
      Enumeration measureHashtableEnum = measureHashtable.keys();
      while (measureHashtableEnum !=null && measureHashtableEnum.hasMoreElements()) {
        mgrKey = (String)measureHashtableEnum.nextElement();
        ArrayList measureArrayList = (ArrayList)measureHashtable.get(mgrKey);
        if (debug){
          printOut("Key   :"+mgrKey);
          printOut("Value :"+measureArrayList);
        }
        addNewMeasure(mgrKey,measureArrayList);
      }
      
      
      
      // Only logs the capacity table; its entries are not passed anywhere here.
      if (debug){
        printOut("DD Datas are   :");
        
        final Enumeration genericSMISDiskDDHashtableEnum = genericSMISDiskDDHashtable.keys();
        while (genericSMISDiskDDHashtableEnum !=null && genericSMISDiskDDHashtableEnum.hasMoreElements()) {
          mgrKey = (String)genericSMISDiskDDHashtableEnum.nextElement();
          
          ArrayList ddValuesArrayList = (ArrayList)genericSMISDiskDDHashtable.get(mgrKey);
          printOut("Key   :"+mgrKey);
          printOut("Value :"+ddValuesArrayList);
        }// end while
      }
      
      
    } catch (Exception ex){
      // Any failure is logged to the console and error file, so a partly built run ends without
      // passing its measures on.
      printOut("Exception : "+ex);
      logToErrorFile("[ERROR]",reportingName,entity+"  "+"Exception : "+ex);
      
      ex.printStackTrace();
    }  // end catch
    finally{
      // The client is opened on every run and closed here, also after an exception or an early
      // return.
      if(client != null){
        try{
          client.close();
        }catch(Exception ex){
          ex.printStackTrace();
        }
      }
    }
    
    
    // Elapsed wall time for the whole pass, including connection setup and close.
    final long end = System.currentTimeMillis();
    printOut("Inside computeMeasures  ends  ===> "+(new java.util.Date())+"  total time took to call  computeMeasure()(in milliseconds)"+(end - begin));
  }  // end computeMeasure()
  
  /**
   * Drops all capacity entries collected so far, since computeMeasures only adds to that table and
   * never clears it.
   */
  public void freeTest(){
    genericSMISDiskDDHashtable= new Hashtable();
  }
  
  /**
   * Prints the usage text, builds one test from the arguments and polls it until the process is
   * killed.
   */
  public static void main(String args[]){
    System.out.println("Usage :<Test_name> -host <SMIS_agent_IP> -user <SMIS_agent_CIM_Server_username> -password <SMIS_agent_CIM_Server_password> -ssl <ssl> -CIM_Server_Port <CIM_Server_Port> -isEmbedded <SMIS_agent_embeded> -serialNumber <Storage_System_SerialNumber> -nameSpace <Namespace>\n e.g :<Test_name> -host 192.168.8.55 -user admin -password admin -ssl false -CIM_Server_Port 5988 -isEmbedded no -serialNumber FCNMM094900059 -nameSpace /root/emc ");
    final SANRAIDDiskTest diskTest = new SANRAIDDiskTest(args);
    
    // Runs one pass every 5 × 60 × 1000 = 300000 ms; exceptions, including an interrupted sleep,
    // are ignored so the loop continues.
    while(true){
      try{
        diskTest.computeMeasures(new Hashtable());
        Thread.sleep(5*60*1000);
      }catch(Exception ex){
      }
    }
  }
  
}
