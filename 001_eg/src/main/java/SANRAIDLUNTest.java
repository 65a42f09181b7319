/*
 * Polls a CIM server on a fixed cycle for per-volume statistics of one storage system and turns
 * raw counters into rate and ratio measures. computeMeasures finds the storage system once and
 * caches it. On every cycle it walks three association hops through processPathNode, one per
 * static path list: from the system, from each result of the first hop, and from each volume. For
 * each volume it reads size and status properties and compares the statistics counters with the
 * sample stored under the same ElementName in the previous cycle. Measures go to addNewMeasure,
 * capacity goes to the public DD table, and the new raw samples replace the old ones.
 */
import java.util.ArrayList;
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

public class SANRAIDLUNTest extends SANRAIDBase {

   
    /**
     * Matches the length of every measure list built in computeMeasures: 3 status values (health,
     * operational, detailed operational) plus 13 performance values, 3 + 13 = 16.
     */
    private static final int GENERIC_LUN_MEASURE_COUNT = 16;
    /**
     * Static, so it is shared by all instances; the constructor fills it once from the agent info,
     * and an empty string marks it as not yet loaded.
     */
    private static String fieldSep = new String("");
    /**
     * Static lock object shared by every instance, so only one constructor at a time can load
     * fieldSep.
     */
    private static String syncLock = new String("x");
    /**
     * Each path list is positional and is filled by index in the static block below. It holds two
     * class names, two role names, two Boolean flags and a null in slots 0 to 6, and is handed
     * unchanged to processPathNode for one hop.
     */
    private static ArrayList lunPathArrayList1 = new ArrayList();
    private static ArrayList lunPathArrayList2 = new ArrayList();
    private static ArrayList lunPathArrayList3 = new ArrayList();
    /**
     * Maps a volume's ElementName to its previous raw sample: slot 0 is the StatisticTime in
     * milliseconds and slots 1 to 10 are the ten counters in perfKeyArrayList order. It is
     * replaced as a whole at the end of each successful cycle.
     */
    private Hashtable  prevHashtable = new Hashtable ();
    /**
     * Maps ElementName to a one-entry list holding the capacity string. Entries are overwritten
     * per name and persist across cycles until freeTest swaps in an empty table.
     */
    public Hashtable  genericSMISLUNDDHashtable = new Hashtable (); 
    
    /**
     * Cached after the first successful lookup so later cycles skip findStorageSystem.
     */
    private CIMInstance arrayInstance= null;
    private boolean isFirstTime = true;
    /**
     * The connection details are kept in fields because a new client is built from them on every
     * cycle after the first.
     */
    private CIMClient client  = null;
    private UserPrincipal principal = null;
    private PasswordCredential  credential = null;
    private CIMNameSpace ns =null;
    /**
     * The order of these keys fixes the indices read back from getPropertyValueArrayList: 0 is
     * BlockSize, 1 is NumberOfBlocks and 2 is HealthState.
     */
    ArrayList statusKeyArrayList = new ArrayList()	;
    /**
     * Index i of the returned performance list is this key i, and it is stored at slot i + 1 of a
     * saved sample because slot 0 holds the timestamp.
     */
    ArrayList perfKeyArrayList = new ArrayList()	;


	static {

        // The three hops are chained in computeMeasures: list 1 is applied to the storage system
        // path, list 2 to each result of list 1, and list 3 to each volume.
        lunPathArrayList1.add(0, "CIM_HostedStoragePool");
        lunPathArrayList1.add(1, "CIM_StoragePool");
        lunPathArrayList1.add(2, "GroupComponent");
        lunPathArrayList1.add(3, "PartComponent");
        lunPathArrayList1.add(4, Boolean.FALSE);
        lunPathArrayList1.add(5, Boolean.FALSE);
        lunPathArrayList1.add(6, null);

        lunPathArrayList2.add(0, "CIM_AllocatedFromStoragePool");
        lunPathArrayList2.add(1, "CIM_StorageVolume");
        lunPathArrayList2.add(2, "Antecedent");
        lunPathArrayList2.add(3, "Dependent");
        lunPathArrayList2.add(4, Boolean.FALSE);
        lunPathArrayList2.add(5, Boolean.FALSE);
        lunPathArrayList2.add(6, null);

        lunPathArrayList3.add(0, "CIM_ElementStatisticalData");
        lunPathArrayList3.add(1, "CIM_BlockStorageStatisticalData");
        lunPathArrayList3.add(2, "ManagedElement");
        lunPathArrayList3.add(3, "Stats");
        lunPathArrayList3.add(4, Boolean.FALSE);
        lunPathArrayList3.add(5, Boolean.FALSE);
        lunPathArrayList3.add(6, null);
    }

 
    /**
     * Sets the measure count before anything else runs, loads the shared separator once, then
     * fills the per-instance key lists whose order the index-based reads in computeMeasures depend
     * on.
     */
    public SANRAIDLUNTest (String[] args) {
		super(args);
        setMeasureCount(GENERIC_LUN_MEASURE_COUNT);

        // Checked once without the lock and again inside it, so constructors that race here still
        // load the separator only once and later ones skip the lock entirely.
        if (fieldSep.length() == 0) {

            synchronized (syncLock) {

                if (fieldSep.length() == 0) {
                    EgTesterInfo agentInfo = new EgTesterInfo("agent");
                    fieldSep = agentInfo.getDDSeparator1();

                } // inner if condition for fieldSep
            } // synchronized block finish
        } // fieldSep length = 0
        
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

	}
	
    
    
	/**
	 * Runs one polling cycle. It returns early without a storage name, otherwise it connects and
	 * walks system, pools, volumes and statistics. It computes 16 measures per volume and reports
	 * them, then stores the raw counters for the next cycle. The client is closed in every case
	 * once the main block is reached.
	 */
	public void computeMeasures( Hashtable params ) {

        
        // Collects this cycle's raw samples; it becomes prevHashtable only if the walk finishes
        // without an exception.
        Hashtable               currentSamples = new Hashtable ();
        Object statistic1=null,statistic2=null,statistic3=null;       
    	// These two are reset to -5 for each volume before parsing, so one volume's operational
    	// status cannot leak into the next.
    	int operationalStatusIndex=0;
    	int operationalStatus1=0;
    	double timestampDouble=0.0;
      	double diffIdleTimeinMicroSeconds;

      	// -5.0 marks a measure that could not be computed. These locals live outside the volume
      	// loop and are reset after each volume that has a previous sample.
      	double totalTransactionData=-5.0;    
      	double totalTransactions=-5.0;
   
      	double reads=-5.0;   
      	double writes=-5.0;   
      	double dataReads=-5.0;   
      	double dataWrites=-5.0;   
      	double diffStatisticTimeInMills;   
        
      	double busy=-5.0;

      	double averageResponseTime=-5.0;
      	double readHits = -5.0;
      	double writeHits = -5.0;
      	double queueDepth=-5.0;
      	double avgReadSize = -5.0;
      	double avgWriteSize = -5.0;
        
  
   
   // Checked before any connection is made, so an empty or blank name costs no network call.
   if (storageUniqueName==null || storageUniqueName.trim().length()==0) { 
    printOut("Storage name does not match,please re-enter ");
    return;
   }
   
   
  
   // The storage system is looked up until it is found. Later cycles reuse arrayInstance and
   // only open a new client, because the client is closed at the end of each cycle.
   if (isFirstTime) {

	   String nameSpace=protocol+"://"+targetHost+":"+port+"/"+namespace;
	   ns =  new CIMNameSpace(nameSpace);
	   printOut("Host - "+ns.getHost()+"  || Port - "+ns.getPort()+" || Scheme - "+ns.getScheme()+" || NameSpace - "+ns.getNameSpace() );
	  
	   
	 principal = new UserPrincipal(userName);
     credential = new PasswordCredential(password);
     try {
		// A failure here is only printed; client then keeps its earlier value, which is null on
		// the first cycle.
		client = new CIMClient(ns,principal,credential);
	} catch (CIMException e) {
		e.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}
	  
	 
	 // If this lookup returns null, isFirstTime stays set, so the lookup is retried on the
	 // next cycle.
	 arrayInstance = findStorageSystem(client,namespace, isEmbedded,storageUniqueName);
	 isFirstTime = (arrayInstance == null);
    }   
   else {
 try {
	// Needed every cycle because the finally block closes the client at the end of each run.
	client = new CIMClient(ns,principal,credential);
	
} catch (CIMException e) {
	e.printStackTrace();
} catch (Exception e) {
	e.printStackTrace();
}
}
     Enumeration            pathEnum = null;
     
 try {
    
    
     // A null arrayInstance skips everything below, including updating prevHashtable.
     if (arrayInstance != null) {
         // The Name property value is printed with its double quotes removed.
         printOut("Storage System Unique name  : "+replaceAll(arrayInstance.getProperty("Name").getValue().toString(), "\"", ""));
  
         CIMObjectPath p = arrayInstance.getObjectPath();
         
         if (debug) { 
        	 printOut("CIM Objectpath :"+p);
         }
         
         // First hop, starting from the cached storage system path.
         pathEnum = processPathNode(client,p, lunPathArrayList1);
         
         Hashtable measureHash = new Hashtable ();
         
         // A null enumeration from processPathNode is treated as empty, so no measures are
         // produced and prevHashtable becomes the empty currentSamples.
         while (pathEnum != null && pathEnum.hasMoreElements() ) {
             statistic1 = pathEnum.nextElement();
             CIMInstance statistic1I = (CIMInstance) statistic1;
             
             if (deepDebug ) printOut("statistic1 :"+statistic1);

         if (statistic1I!=null) {
               
            // Second hop from this result; each instance it yields is handled as one volume.
            Enumeration enu2 = processPathNode(client,statistic1I.getObjectPath(), lunPathArrayList2);
         
            ArrayList statusValueArrayList = new ArrayList();
            String deviceID=null;
           
             
             while (enu2 !=null && enu2.hasMoreElements() ) {
            	 // capacity for the DD table
            	 ArrayList statisticDDArrayList = new ArrayList();
            	 // status and performance measures
            	 ArrayList statisticDataArrayList = new ArrayList();
                 statistic2 = enu2.nextElement();
                 CIMInstance statistic2I = (CIMInstance) statistic2;
                    
                if (deepDebug ) printOut("statistic2  :"+statistic2);
           
                	   // ElementName is the key for every table. A blank or null name is reported,
                	   // but its measures are still computed and then not stored.
                	   deviceID = getPropertyValue(statistic2I, "ElementName");
                	   
                       if (deviceID == null || deviceID.trim().length() == 0) {
                    	  
                    	   printOut("Element Name  is null ");
                    	   
                       }
                       double capacity=0.0;
                       
                       // The trailing true is passed the same way for the performance keys.
                       // Entries 0 to 2 are then cast to Double, so a value of another type throws
                       // and ends the whole cycle in the outer catch.
                       statusValueArrayList = getPropertyValueArrayList(statistic2I, statusKeyArrayList, true);
                       
                       if (deepDebug ) printOut("ElementName  :"+deviceID+"  statusValueArrayList  :"+statusValueArrayList);
                       // Capacity calculation starts here                     
                       double blockSize = ((Double) statusValueArrayList.get(0)).doubleValue();
                       double numBlocks = ((Double) statusValueArrayList.get(1)).doubleValue();
                      // Capacity in bytes is block size times block count. Only a positive product
                      // is scaled by 2^30 and rounded to 2 places, so 512 * 4194304 = 2147483648
                      // gives 2.0.
                      capacity = blockSize * numBlocks;
                     if (capacity > 0) {
                         capacity = roundDouble(capacity / 1073741824, 2);
                     }
                     statisticDDArrayList.add(0, capacity + "");
                     try {
                    	 // OperationalStatus is read from the volume instance, so each volume
                    	 // gets its own two values. Both
                    	 // start at -5 and stay -5 if the vector is missing or unparsable.
                    	 Vector v = getVectorValue(statistic2I,"OperationalStatus");
                    	 operationalStatus1 = -5;
                    	 operationalStatusIndex = -5;
                    	 // The first element is parsed before the size is checked, so a
                    	 // one-element vector sets operationalStatus1 and leaves
                    	 // operationalStatusIndex at -5.
                    	 operationalStatus1 = Integer.parseInt(v.get(0).toString()) ;
                    	 if (v.size() > 1 )
                    		 operationalStatusIndex = Integer.parseInt(v.get(1).toString()) ;
       

                                            } catch (Exception e) {
                                                printOut("Exception while processing  operational status");
                                                logToErrorFile("[ERROR]",reportingName,entity+"  Exception while processing  operational status");   
                                            }
                   double healthStatusIndex = ((Double) statusValueArrayList.get(2)).doubleValue();
              
                   // The debug lines print the raw CIM values; the mapping to index values happens
                   // only after them.
                   if (debug) printOut("Lun Element Name  :"+deviceID+"");
                   if (debug) printOut("LUN Operational Status :"+operationalStatus1+"");
                   if (debug) printOut("LUN Operational detailed status  :"+operationalStatusIndex+"");
                   if (debug) printOut("Lun HealthState   :"+healthStatusIndex+"");
                   if (debug) printOut("Lun capacity   :"+capacity+"");
                   // The raw HealthState and both operational values are replaced by the base
                   // class index mappings before being stored.
                   healthStatusIndex = getHealthStatusIndex((int)healthStatusIndex);
                  operationalStatus1 = getOperationalStatusIndex(operationalStatus1);
                    operationalStatusIndex = getDetailedOperationalStatusIndex(operationalStatusIndex); 
                   
                   // These three fill slots 0 to 2 of the 16-value measure list; the 13
                   // performance values follow.
                   statisticDataArrayList.add(new Double( healthStatusIndex));
                   statisticDataArrayList.add(new Double( operationalStatus1)) ;
                   statisticDataArrayList.add(new Double( operationalStatusIndex));
                      
                        
                        if (statistic2I!=null) {
                           // Third hop, from the volume to its statistics. Only the first instance
                           // returned is used, and a volume with none gets no entry in any table
                           // this cycle.
                           Enumeration enu3 = processPathNode(client,statistic2I.getObjectPath(), lunPathArrayList3);
                           
                           if (enu3!=null && enu3.hasMoreElements()) {
                              statistic3 = enu3.nextElement();
                              CIMInstance statistic3I = (CIMInstance) statistic3;
                              if (deepDebug ) printOut("statistic3  :"+statistic3);
                              
                              // A volume with a stored sample gets rates from the counter
                              // differences. Otherwise, including a null name, it goes to the
                              // first-sample branch.
                              if (deviceID != null && prevHashtable.containsKey(deviceID) ) {
                                  ArrayList prevDataArrayList = (ArrayList) prevHashtable.get(deviceID);
                                  // get previous TimeStamp
                                  double prevTimeStamp = ((Double)prevDataArrayList.get(0)).doubleValue();
                                  String timestamp = getPropertyValue(statistic3I,"StatisticTime");
                                  timestampDouble = timeStampToMillsecond(timestamp, format);
                                  // The timestamp difference is in milliseconds and is divided by
                                  // 1000 below to turn counter differences into per-second rates.
                                  diffStatisticTimeInMills = timestampDouble - prevTimeStamp;  
                                  printOut("Current statistic time stamp   :" + timestamp+"  for the element  ===> "+deviceID);
                                  ArrayList currentArrayList = getPropertyValueArrayList(statistic3I, perfKeyArrayList,true);
                                                                    
                               // Each counter difference pairs saved slot i + 1 with current index
                               // i. For example, TotalIOs is saved slot 2 against current index 1.
                               double numOfBytesTrans = ((Double)prevDataArrayList.get(1)).doubleValue();
                               double newNumOfBytesTrans = ((Double)currentArrayList.get(0)).doubleValue();
                               double numofT=newNumOfBytesTrans - numOfBytesTrans;
                               double diffKBytesTransferred = numofT;
                               double numOfIO = ((Double)prevDataArrayList.get(2)).doubleValue();
                               double newNumOfIO = ((Double)currentArrayList.get(1)).doubleValue(); 
                               double  diffTotalIOs = newNumOfIO - numOfIO;
                             
                               double numofR =  ((Double)prevDataArrayList.get(3)).doubleValue();
                               double newNumOfReads = ((Double)currentArrayList.get(2)).doubleValue();
                               double diffReadIOs = newNumOfReads - numofR;
                               
                               double numofW=((Double)prevDataArrayList.get(4)).doubleValue();
                               double newNumOfWrites = ((Double)currentArrayList.get(3)).doubleValue();
                               double diffWriteIOs = newNumOfWrites - numofW;
                               
                               double numofRH=((Double)prevDataArrayList.get(5)).doubleValue();
                               double newNumOfReadHits = ((Double)currentArrayList.get(4)).doubleValue();
                               double diffReadHitIOs = newNumOfReadHits - numofRH;
                               
                               double numofWH=((Double)prevDataArrayList.get(6)).doubleValue();
                               double newNumOfWriteHits =((Double)currentArrayList.get(5)).doubleValue();
                               double  diffWriteHitIOs = newNumOfWriteHits - numofWH;


                               double numofKBR=((Double)prevDataArrayList.get(7)).doubleValue();
                               double newKBytesRead = ((Double)currentArrayList.get(6)).doubleValue();
                               double diffKBytesRead = newKBytesRead - numofKBR;
                               
                               double numofKBRW=((Double)prevDataArrayList.get(8)).doubleValue();
                               double newKBytesWritten = ((Double)currentArrayList.get(7)).doubleValue();
                               double diffKBytesWritten= newKBytesWritten - numofKBRW;

                               double numofIdle=((Double)prevDataArrayList.get(9)).doubleValue();
                               double newNumOfIdle=((Double)currentArrayList.get(8)).doubleValue();
                              
                               diffIdleTimeinMicroSeconds= newNumOfIdle - numofIdle;

                               double numofIOT=((Double)prevDataArrayList.get(10)).doubleValue();
                               double newNumOfIOT=((Double)currentArrayList.get(9)).doubleValue();
                              
                               double diffIOTimeInMillis = newNumOfIOT - numofIOT;
                               	
                  
                               // Every per-second rate is guarded by a positive time difference.
                               // If StatisticTime did not advance, those rates stay -5, while the
                               // hit ratios, sizes and response time below are still computed.
                               if ( diffStatisticTimeInMills > 0  ) { 
                            	   if (diffKBytesTransferred > 0)  {
                                      diffKBytesTransferred = diffKBytesTransferred/1024; 
                            	   } 
                                    // A positive KB difference becomes MB before dividing by
                                    // seconds, so 307200 KB over 300000 ms gives 300 MB / 300 s =
                                    // 1.0.
                                    totalTransactionData=roundDouble(( diffKBytesTransferred/(diffStatisticTimeInMills/1000)),2);

                               }                                                                   

                               if ( diffStatisticTimeInMills > 0 )  { 
                                  // IOs per second; for example, 6000 IOs over 300000 ms give 6000
                                  // / 300 = 20.0.
                                  totalTransactions=roundDouble((diffTotalIOs/(diffStatisticTimeInMills/1000)),2);
                               }
                               if ( diffStatisticTimeInMills > 0 ) { 
                                  reads=roundDouble((diffReadIOs/(diffStatisticTimeInMills/1000)),2);
                               }
                               if ( diffStatisticTimeInMills > 0 ) {   
                                  writes=roundDouble((diffWriteIOs/(diffStatisticTimeInMills/1000)),2);                      		
                               }
                            
                               if ( diffStatisticTimeInMills > 0 ) {
                                  double numofReadsinMB = 0.0;
                                  if (diffKBytesRead > 0) {
                                	  numofReadsinMB = (diffKBytesRead/1024);
                                  }
                                  // A zero or negative KB difference gives 0.0 MB here instead of
                                  // a negative rate; dataWrites below follows the same rule.
                                  dataReads=roundDouble((numofReadsinMB/(diffStatisticTimeInMills/1000)),2);
                               }
                                if ( diffStatisticTimeInMills > 0 ) {
                                   
                                	double numofWritsinMB = 0.0;
                                  if (diffKBytesWritten > 0) {
                                	  numofWritsinMB = (diffKBytesWritten/1024);
                                  }
                                  dataWrites=roundDouble((numofWritsinMB/(diffStatisticTimeInMills/1000)),2);                      	    
                               }
                               
                               
                               
                                 // For example, 300000 ms elapsed with an idle difference of
                                 // 240000000 microseconds, which is 240000 ms, gives 100 * (60000
                                 // / 300000) = 20.0. A non-positive idle difference leaves busy at
                                 // -5.
                                 if ( diffStatisticTimeInMills > 0  ) { 
                                    if (diffIdleTimeinMicroSeconds > 0) {
                                     // idle time is in microseconds, the statistic time difference in milliseconds
                                     busy=roundDouble(100*((diffStatisticTimeInMills - diffIdleTimeinMicroSeconds/1000)/diffStatisticTimeInMills),2);                           
                                    }
                                  }
                                
                                 // Average read size is MB per read IO to 4 places, so 1024 KB
                                 // over 512 reads gives 1 / 512 = 0.0020.
                                 if ( diffReadIOs > 0 ) {
                                   double numofReadsinMB = 0.0;
                                   if (diffKBytesRead > 0 ) {
                                	   numofReadsinMB = (diffKBytesRead/1024);
                                   }
                                   avgReadSize = roundDouble((numofReadsinMB/diffReadIOs),4);
                                                
                                  if(  deepDebug) {     
                                	   printOut("diffKBytesReadinMB  :" +numofReadsinMB);
                                	   printOut("diffReadIOs :" +diffReadIOs);
                                	   printOut("avgReadSize :" +avgReadSize);    
                                	   }
                                   // Percentage of reads that were hits; for example, 400 hits out
                                   // of 500 reads give 80.0.
                                   readHits = roundDouble((diffReadHitIOs/diffReadIOs) * 100, 2);
                                 }
                                 if ( diffWriteIOs > 0 ) {
                                     double numofWritesinMB = 0.0;
                                     if (diffKBytesWritten > 0) {
                                   	  numofWritesinMB = (diffKBytesWritten/1024);
                                     }
                                     avgWriteSize = roundDouble((numofWritesinMB/diffWriteIOs),4);
                                     // Same as readHits; skipped, so left at -5, when there were
                                     // no new write IOs.
                                     writeHits = roundDouble((diffWriteHitIOs/diffWriteIOs) * 100, 2);
                                 }
                                 
                                
                                 if ( diffTotalIOs > 0 ) {
                                   // Accumulated IO time divided by IO count, to 3 places; for
                                   // example, 1500 over 300 IOs gives 5.0.
                                   averageResponseTime = roundDouble((diffIOTimeInMillis/diffTotalIOs),3);      		                            	
                                }
                                 // This is IOPS times the response time divided by 1000. For
                                 // example, 200 IOPS at 5 gives 200*0.005 = 1.0000.
                                 if (averageResponseTime >0 && totalTransactions >0 ) {
                                    queueDepth = roundDouble(((totalTransactions)*(averageResponseTime /1000)),4);
                               }
   
                                // These 13 values fill slots 3 to 15 in this fixed order;
                                // addNewMeasure receives them positionally.
                                statisticDataArrayList.add(new Double( totalTransactionData));
                                statisticDataArrayList.add(new Double( totalTransactions));
                                statisticDataArrayList.add(new Double( reads));
                                statisticDataArrayList.add(new Double( writes));
                                statisticDataArrayList.add(new Double( dataReads));
                                statisticDataArrayList.add(new Double( dataWrites));
                                statisticDataArrayList.add(new Double( busy));
                                statisticDataArrayList.add(new Double( avgReadSize));
                                statisticDataArrayList.add(new Double( avgWriteSize));
                                statisticDataArrayList.add(new Double( readHits));
                                statisticDataArrayList.add(new Double( writeHits));
                                statisticDataArrayList.add(new Double( averageResponseTime));
                                statisticDataArrayList.add(new Double( queueDepth));

                                if ( deepDebug) {
                                	 printOut("diffStatisticTimeInMills="+diffStatisticTimeInMills);
                                	 printOut("diffKBytesTransferred="+diffKBytesTransferred+" dataTransmitted="+totalTransactionData);
                                	 printOut("diffTotalIOs="+diffTotalIOs+" iops="+totalTransactions);
                                	 printOut("diffReadIOs="+diffReadIOs+"  reads"+reads);
                                	 printOut("diffWriteIOs="+diffWriteIOs+"  writes="+writes);
                                	 printOut("diffKBytesRead="+diffKBytesRead+"  dataReads="+dataReads);
                                	 printOut("diffKBytesWritten="+diffKBytesWritten+"  dataWritten="+dataWrites);
                                	 printOut("diffIdleTimeInMicro seconds ="+diffIdleTimeinMicroSeconds);
                                	 printOut("busy    "+busy);
                                	 printOut("avgReadSize="+avgReadSize);
                                	 printOut("avgWriteSize="+avgWriteSize);
                                	 printOut("diffReadHitIOs="+diffReadHitIOs+"  readHits="+readHits);
                                	 printOut("diffWriteHitIOs="+diffWriteHitIOs+"  writeHits="+writeHits);
                                	 printOut("diffIOTimeInMillis="+diffIOTimeInMillis+" averageResponseTime="+averageResponseTime);
                                	 printOut("queueDepth="+queueDepth);              	 
                                }
                                
                               // current raw counters, kept as the previous sample for the next run
                               ArrayList currentSampleArrayList = new ArrayList();
                               // Raw counters, not rates, are saved, so the next cycle can take
                               // differences again; the order must match the prevDataArrayList
                               // reads above.
                               currentSampleArrayList.add(new Double(timestampDouble));
                               currentSampleArrayList.add(new Double(newNumOfBytesTrans));
                               currentSampleArrayList.add(new Double(newNumOfIO));
                               currentSampleArrayList.add(new Double(newNumOfReads));
                               currentSampleArrayList.add(new Double(newNumOfWrites));
                               currentSampleArrayList.add(new Double(newNumOfReadHits));
                               currentSampleArrayList.add(new Double(newNumOfWriteHits));
                               currentSampleArrayList.add(new Double(newKBytesRead));
                               currentSampleArrayList.add(new Double(newKBytesWritten));
                               currentSampleArrayList.add(new Double(newNumOfIdle));
                               currentSampleArrayList.add(new Double(newNumOfIOT));

                               // Only a non-blank name is stored, so a volume without a usable
                               // ElementName never gets a previous sample and never reports rates.
                               if (deviceID!=null && deviceID.trim().length()>0) {
                                  currentSamples.put(deviceID, currentSampleArrayList);
                                  measureHash.put(deviceID, statisticDataArrayList);
                                  genericSMISLUNDDHashtable.put(deviceID, statisticDDArrayList);
                               }
                            
                               // Without this reset, a later volume whose guards fail would report
                               // the values computed for this one.
                               averageResponseTime=-5.0;
                               readHits = -5.0;
                               writeHits = -5.0;
                               queueDepth=-5.0;  
                               totalTransactions=-5.0;
                               totalTransactionData = -5.0;
                               reads=-5.0;
                               writes=-5.0;
                               dataReads=-5.0;
                               dataWrites=-5.0;
                               busy=-5.0;
                               avgReadSize=-5.0;
                               avgWriteSize = -5.0;
                               
                               } else  {
                            	   
                            	   // First sample for this name, so no differences are possible;
                            	   // the raw values are saved with the same 11-slot layout as the
                            	   // branch above.
                            	   ArrayList currentSampleArrayList = new ArrayList();
                            	   
                            	   // StatisticTime is converted with the same format as in the
                            	   // rate branch, so the next cycle's time difference is taken on
                            	   // one scale.
                            	   double currentTimeStampInMillis = timeStampToMillsecond(getPropertyValue(statistic3I,"StatisticTime"), format);
                                   currentSampleArrayList.add(new Double(currentTimeStampInMillis));
                                  printOut("Statistic time  :" +  currentTimeStampInMillis + " First time for the element  ===> "+deviceID);
                                   
                                  	ArrayList currentArrayList =getPropertyValueArrayList(statistic3I,perfKeyArrayList,true);
                                   
                                   // The ten raw counters are copied as returned, in
                                   // perfKeyArrayList order, into slots 1 to 10.
                                   currentSampleArrayList.add(currentArrayList.get(0));
                                   currentSampleArrayList.add(currentArrayList.get(1));
                                   currentSampleArrayList.add(currentArrayList.get(2));
                                   currentSampleArrayList.add(currentArrayList.get(3));
                                   currentSampleArrayList.add(currentArrayList.get(4));
                                   currentSampleArrayList.add(currentArrayList.get(5));
                                   currentSampleArrayList.add(currentArrayList.get(6));
                                   currentSampleArrayList.add(currentArrayList.get(7));
                                   currentSampleArrayList.add(currentArrayList.get(8));
                                   currentSampleArrayList.add(currentArrayList.get(9));

                                   // Holds the 3 status values plus 13 padding entries, so this
                                   // first-sample list also has GENERIC_LUN_MEASURE_COUNT entries.
                                   ArrayList statusValueArrayListLocal = new ArrayList();
                                   
                                   statusValueArrayListLocal.add(new Double(healthStatusIndex));
             
                                   statusValueArrayListLocal.add(new Double(operationalStatus1));    
                                   statusValueArrayListLocal.add(new Double(operationalStatusIndex)); 
                                   
                                   // no previous sample yet, so no performance values
                                   for (int i = 0; i < 13; i++) {
                                       statusValueArrayListLocal.add(DEFAULT_MINUS_FIVE);
                                   }
                                   
                              // Same non-blank rule as in the rate branch.
                              if (deviceID!=null && deviceID.trim().length()>0) {
                                	   
                                  currentSamples.put(deviceID, currentSampleArrayList);
                                  measureHash.put(deviceID,statusValueArrayListLocal);
                                  genericSMISLUNDDHashtable.put(deviceID, statisticDDArrayList);
                        
                              }
      

                                   }// else statement
                              }
                        }                      
        } // while enu2

       } else {
           // A null pool entry discards every sample gathered so far in this cycle.
           currentSamples = new Hashtable();
       }
    }  // while  pathEnum
         
    
    // The previous samples are replaced, not merged, so a volume missing from this cycle loses its
    // sample and starts over as a first sample.
    prevHashtable = currentSamples;
    if (debug) printOut("Measure datas are :");
    // Each volume's 16-value list is handed to addNewMeasure under its ElementName; Hashtable does
    // not define the order of keys.
    Enumeration enumeration = measureHash.keys();
    while (enumeration !=null) {
		// The loop ends here; the enumeration itself never becomes null inside the loop.
		if (!(enumeration.hasMoreElements()))  break;
		String key = (String) enumeration.nextElement();
		ArrayList arr = (ArrayList) measureHash.get(key);
		if (debug) printOut("Key   :"+key);
		if (debug) printOut("Value :"+arr);
	    addNewMeasure(key, arr);
	}
    // Debug output only; prints the whole DD table, including entries left from earlier cycles.
    if (debug) {
    printOut("DD Datas are   :");
    Enumeration enumeration2 = genericSMISLUNDDHashtable.keys();
        while (enumeration2 !=null) {
    		
    		if ( !(enumeration2.hasMoreElements()))  break;
    		String key = (String) enumeration2.nextElement();
    		ArrayList arr = (ArrayList) genericSMISLUNDDHashtable.get(key);
    		printOut("Key   :"+key);
    		printOut("Value :"+arr);
    	}
    }
     }
      } 
      catch (Exception exception) {
        // Any exception in the walk, such as a failed cast of a property value, skips the
        // prevHashtable update and every addNewMeasure call for this cycle.
        printOut("Exception : "+exception);
        logToErrorFile("[ERROR]",reportingName,entity+"  Exception : "+exception);
        exception.printStackTrace();
      }
      finally {
        // Closing here is why the next cycle has to build a new client.
        if (client != null) {
          try {
            client.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      
 
    
    }
	
	
	
	/**
	 * Replaces the DD table with an empty one instead of clearing it, so callers that still hold
	 * the old table keep its entries.
	 */
	public void freeTest() {
		genericSMISLUNDDHashtable = new Hashtable ();
	}
	
	
    /**
     * Runs the test forever, with one cycle every 300000 ms (5 minutes). Any exception, including
     * an interrupted sleep, is ignored and the loop continues.
     */
    public static void main(String[] args) {

    	SANRAIDLUNTest sanRaid5Test = new SANRAIDLUNTest(args);
        while (true) {
            try {
               
               sanRaid5Test.computeMeasures(new Hashtable ());
               
                Thread.sleep(300000);
                

            } // end of try block
            catch (Exception e) {
            }
        } // end of while

    } // end of main

}
