/*
 * Polls a storage system through a CIM/WBEM client and reports twelve measures for each statistics
 * element found beneath it. Each call to computeMeasures opens a client and resolves the
 * storage-system instance, looking again on later polls until it is found. It then uses
 * processPathNode with the two static path lists to go from the system to its components and from
 * each component to its statistics instances. For each element it turns the difference between
 * this poll's raw counters and the previous poll's into rates and ratios. Raw counters are kept in
 * prevHashtable keyed by ElementName, so an element's first poll reports only status plus -5
 * placeholders. main repeats the poll with a five-minute sleep between rounds.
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

public class SANRAIDSysStTest
        extends SANRAIDBase {

    /**
     * Twelve values per element: two status indexes, six per-second rates and four per-I/O
     * figures. This matches the twelve entries each tempValArrayList gets on either branch of
     * computeMeasures.
     */
    private static final int GENERIC_SYSTEM_STATUS_MEASURE_COUNT = 12;

    /**
     * Shared by all instances and filled in the constructor while it is still empty, from the
     * agent's separator setting.
     */
    private static String fieldSep = new String("");

    /**
     * Monitor for the double-checked fill of fieldSep; being static, it is one lock across all
     * instances.
     */
    private static String syncLock = new String("x");

    /**
     * Raw counters from the previous poll, keyed by ElementName. Each value holds the statistic
     * time in milliseconds at index 0 and the eight counters of perfKeyArrayList at indexes 1 to
     * 8. It is replaced as a whole near the end of each poll that finds the storage system.
     */
    private Hashtable prevHashtable = new Hashtable();

    /**
     * Set by findStorageSystem; while it is null, the next poll repeats the lookup.
     */
    private CIMInstance arrayInstance = null;

    private boolean isFirstTime = true;

    private CIMClient client = null;

    private UserPrincipal principal = null;

    private PasswordCredential credential = null;

    /**
     * Namespace, principal and credential are built on the first poll and reused to reopen the
     * client on later polls.
     */
    private CIMNameSpace ns = null;

    // ComponentCS or SystemComponent  association based search -level 1
   static private  ArrayList systemArrayList1= new ArrayList(); 
   /**
    * Seven-entry path description handed to processPathNode for the first hop from the storage
    * system; that method reads the entries by position, so their order matters.
    */
   static
   {
	   systemArrayList1.add("CIM_ComponentCS");
	   systemArrayList1.add("CIM_ComputerSystem");
	   systemArrayList1.add("GroupComponent");
	   systemArrayList1.add("PartComponent");
	   systemArrayList1.add(Boolean.FALSE);
	   systemArrayList1.add(Boolean.FALSE);
	   systemArrayList1.add(null);
   }
	
   // stastistic based search - level 2	
   static private  ArrayList systemArrayList2= new ArrayList();
    /**
     * Second hop, from each component found at level 1 to its statistics instances; same
     * seven-entry layout as systemArrayList1.
     */
    static
    {
 	   systemArrayList2.add("CIM_ElementStatisticalData");
 	   systemArrayList2.add("CIM_BlockStorageStatisticalData");
 	   systemArrayList2.add("ManagedElement");
 	   systemArrayList2.add("Stats");
 	   systemArrayList2.add(Boolean.FALSE);
 	   systemArrayList2.add(Boolean.FALSE);
 	   systemArrayList2.add(null);
    }
    

    
	/**
	 * Counter property names read from each statistics instance; their order fixes positions 0 to
	 * 7 of the current-values list and positions 1 to 8 of the saved list.
	 */
	ArrayList perfKeyArrayList = new ArrayList();

    /**
     * Constructor method
     * 
     * @param argv
     *            program arguments.
     */
    public SANRAIDSysStTest(String[] argv) {

	super(argv);
	setMeasureCount(GENERIC_SYSTEM_STATUS_MEASURE_COUNT);
	if (fieldSep.length() == 0) {
	    // only read instance if fieldSep is empty
	    synchronized (syncLock) {
		// Checked again inside the lock so that only one thread reads the separator when several
		// construct at once.
		if (fieldSep.length() == 0) {
		    // only create instance if fieldSep is empty
		    EgTesterInfo egTesterInfoLocal = new EgTesterInfo("agent");
		    fieldSep = egTesterInfoLocal.getDDSeparator1();
		}
	    }
	}
	
    // Filled per instance; these positions are the get(0) to get(7) reads in computeMeasures.
    perfKeyArrayList.add("KBytesTransferred");
    perfKeyArrayList.add("TotalIOs");
    perfKeyArrayList.add("ReadIOs");
    perfKeyArrayList.add("WriteIOs");
    perfKeyArrayList.add("ReadHitIOs");
    perfKeyArrayList.add("WriteHitIOs");
    perfKeyArrayList.add("KBytesRead");
    perfKeyArrayList.add("KBytesWritten");
    
    }

    /**
     * Collect the performance statistics of the storage system's components
     * and report them as measures.
     * 
     * @param params
     *            name-value pairs, input ignored
     */
    public void computeMeasures(Hashtable params) {

	// Built fresh each poll and later becomes prevHashtable, so an element missing from this poll
	// loses its saved counters.
	Hashtable currentHashtable = new Hashtable();

	Object object = null;
	Object statEnum = null;
	Object componentCSEnum = null;
	CIMInstance statistic1 = null;
	CIMInstance statistic2 = null;
	int operationalStatus = 0;
	int detailedStatus = 0;
	Boolean opStatus = null;
	double measureCount = 0;
	double measureRw = 0;
	double measureCache = 0; 
	double measureRrio = DEFAULT_MINUS_FIVE;
	double measureRrh = 0;
	double measureRwi = 0;
	double measureRwh = 0;
	double measureTrio = DEFAULT_MINUS_FIVE;
	double measureTwi = 0;
	double measureCriRead = 0;
	double measureRtt = DEFAULT_MINUS_FIVE;
	double measureRhpm = 0;
	double measureRmpm = 0;
	double measureTrt = DEFAULT_MINUS_FIVE;
	double measurePrio = DEFAULT_MINUS_FIVE;
	double measureSrio = 0;
	double measurePtt = DEFAULT_MINUS_FIVE;
	double measureHpm = 0;
	double measureMpm = 0;
	double measureTt = DEFAULT_MINUS_FIVE;
	double StorageCacheValue = DEFAULT_MINUS_FIVE;

	// A blank storageUniqueName skips the whole poll and only prints a message.
	if ((storageUniqueName != null)
		&& (storageUniqueName.trim().length() != 0)) {
	    // The namespace, credentials and storage-system instance are resolved until the instance
	    // is found. Later polls only reopen the client. While the lookup fails, arrayInstance
	    // stays null and the next poll looks again.
	    if (isFirstTime) {
		String nsStr = protocol + "://" + targetHost + ":" + port + "/"
			+ namespace;
		ns = new CIMNameSpace(nsStr);
		printOut("Host - " + ns.getHost() + "  || Port - "
			+ ns.getPort() + " || Scheme - " + ns.getScheme()
			+ " || NameSpace - " + ns.getNameSpace());
		principal = new UserPrincipal(userName);
		credential = new PasswordCredential(password);
		try {
		    // A failed connect is only printed, so client stays null and the calls that follow
		    // receive null.
		    client = new CIMClient(ns, principal, credential);
		} catch (CIMException ce) {
		    ce.printStackTrace();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		arrayInstance = findStorageSystem(client, namespace,
			isEmbedded, storageUniqueName);
		isFirstTime = (arrayInstance == null);

	    } else {
		try {
		    client = new CIMClient(ns, principal, credential);
		} catch (CIMException ce) {
		    ce.printStackTrace();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }

	    try {
		if (arrayInstance != null) {
		    String storageName = arrayInstance.getProperty("Name")
			    .getValue().toString();
		    // Quotes are removed from the Name before it is printed.
		    storageName = replaceAll(storageName, "\"", "");

		    printOut("Storage System Unique name  : " + storageName);
		    CIMObjectPath statisticDataCOP = arrayInstance
			    .getObjectPath();

		    if(debug){
			printOut("CIM Objectpath :" + statisticDataCOP);
		    }

		    // First hop: components reached from the storage system's object path.
		    Enumeration statisticEnum = processPathNode(client,
			    statisticDataCOP, systemArrayList1);
		    Hashtable measureHashtable = new Hashtable();
		    while ((statisticEnum != null) && (statisticEnum.hasMoreElements()) ) {
			statistic1 = (CIMInstance) statisticEnum.nextElement();

			if(deepDebug)
			{
			    printOut("statistic1  :" +statistic1);
			}
			
			if (statistic1 != null) {

			    // Second hop: statistics instances of this component; each one becomes one
			    // reported element.
			    Enumeration statisticEnum1 = processPathNode(client,
				    statistic1.getObjectPath(), systemArrayList2);

				while ((statisticEnum1 != null) && (statisticEnum1.hasMoreElements()  )) {

					// Collects the twelve measure values for this element, in the order later
					// handed to addNewMeasure.
					ArrayList tempValArrayList = new ArrayList();
				    statistic2 = (CIMInstance) statisticEnum1.nextElement();
				    if(deepDebug)
					printOut("statistic2  :"  +statistic2);

				    // operation status index
				    try {
					// Status is read from the storage-system instance, not from statistic2, so
					// within one poll the same raw codes are read for every element.
					Vector opVector = getVectorValue(
						arrayInstance, "OperationalStatus");

					// These defaults remain when the first code can't be parsed; detailedStatus
					// also stays -5 when the vector holds only one code.
					operationalStatus = -5;
					detailedStatus = -5;
					operationalStatus = Integer
						.parseInt(opVector.get(0)
							.toString());
					if (opVector.size() > 1)
					    detailedStatus = Integer
						    .parseInt(opVector.get(1)
							    .toString());
				    } catch (Exception e) {
					printOut("Exception while processing  operational status");
					logToErrorFile("[ERROR]", reportingName ,entity + "  Exception while processing  operational status" );
				    }

				    String elementName = getPropertyValue(statistic2,
					    "ElementName");

				    if ((elementName == null) || (elementName.trim().length() == 0)) {
					printOut("Element Name  is null ");
				    }
				    if (debug) {
					printOut("Element Name: "
						+ elementName);
					printOut("System Operational Status :"
						+ operationalStatus);
					printOut("System detailed status :"
						+ detailedStatus);
				    }

				    // map the raw status codes to their measure indexes
				    operationalStatus = getOperationalStatusIndex(operationalStatus);
				    detailedStatus = getDetailedOperationalStatusIndex(detailedStatus);

				    tempValArrayList.add(new Double(operationalStatus));
				    tempValArrayList.add(new Double(detailedStatus));



				    /***********************START CALC**********************/
					if((elementName != null) && prevHashtable.containsKey(elementName))
					{
						// prevArrayList holds the time at index 0, then the eight counters in
						// perfKeyArrayList order.
						ArrayList prevArrayList = (ArrayList) prevHashtable.get(elementName);
						
						double firstTimeInsMill = ((Double) prevArrayList.get(0)).doubleValue();
						// currentTimeComp in millsecond
						String curSTime= getPropertyValue(statistic2, "StatisticTime");
						// Both timestamps are parsed with the same format, so the difference below
						// is in milliseconds.
						double currentTimeComp = timeStampToMillsecond(curSTime,format);
						
						//diff stastisticTime
						double diffStastisticTime = currentTimeComp - firstTimeInsMill;
						
						
						printOut("Current statistic time stamp   :" + curSTime + "  for the element  ===> "+elementName);
						
						// collect KBytesTransferred, TotalIOs and diff those with last value too
						
						ArrayList tempcurrPerfKeyArrayList = getPropertyValueArrayList(statistic2,
								perfKeyArrayList,true);
					
						// Each group below reads the previous counter at index n+1 and the current
						// one at index n, and leaves the delta in the diff variable.
						double diffKBytesTransferred = ((Double) prevArrayList.get(1)).doubleValue();
						double currtKBytesTransferred = ((Double) tempcurrPerfKeyArrayList.get(0)).doubleValue();
						diffKBytesTransferred = currtKBytesTransferred - diffKBytesTransferred;
						
						
						double diffTotalIOs =  ((Double) prevArrayList.get(2)).doubleValue();
						double currTotalIOs = ((Double) tempcurrPerfKeyArrayList.get(1)).doubleValue();
						diffTotalIOs = currTotalIOs - diffTotalIOs;
						
						
						double diffReadIOs =  ((Double) prevArrayList.get(3)).doubleValue();
						double currReadIOs = ((Double) tempcurrPerfKeyArrayList.get(2)).doubleValue();
						diffReadIOs = currReadIOs- diffReadIOs;
						
						
						double diffWriteIOs =  ((Double) prevArrayList.get(4)).doubleValue();
						double currWriteIOs = ((Double) tempcurrPerfKeyArrayList.get(3)).doubleValue();
						diffWriteIOs = currWriteIOs - diffWriteIOs;
						
						double diffReadHitIOs =  ((Double) prevArrayList.get(5)).doubleValue();
						double currReadHitIOs = ((Double) tempcurrPerfKeyArrayList.get(4)).doubleValue();
						diffReadHitIOs = currReadHitIOs - diffReadHitIOs;
						
						double diffWriteHitIOs =  ((Double) prevArrayList.get(6)).doubleValue();
						double currWriteHitIOs = ((Double) tempcurrPerfKeyArrayList.get(5)).doubleValue();
						diffWriteHitIOs = currWriteHitIOs - diffWriteHitIOs;
						
						
						double diffKBytesRead =  ((Double) prevArrayList.get(7)).doubleValue();
						double currKBytesRead = ((Double) tempcurrPerfKeyArrayList.get(6)).doubleValue();
						diffKBytesRead = currKBytesRead - diffKBytesRead;

						double diffKBytesWritten =  ((Double) prevArrayList.get(8)).doubleValue();
						double currKBytesWritten = ((Double) tempcurrPerfKeyArrayList.get(7)).doubleValue();
						diffKBytesWritten = currKBytesWritten - diffKBytesWritten;
						
						// -5 stays in any slot whose inputs give no value, such as a zero or
						// negative time difference.
						double dataTransmitted = -5;
						double iops = -5;
						double reads = -5;
						double writes = -5;
						double dataReads = -5;
						double dataWritten = -5;
						
						double avgReadSize = -5;
						double avgWriteSize = -5;
						double readHits = -5;
						double writeHits = -5;
						
						// Rates need a positive interval; with diffStastisticTime at 0 or below,
						// all six rate slots report -5.
						if(diffStastisticTime > 0)
						{
							if(diffKBytesTransferred > 0)
							{
							// Example: 61440 KB over 60000 ms becomes 60 MB over 60 s, so
							// dataTransmitted is 1.0 MB per second.
							diffKBytesTransferred = diffKBytesTransferred/1024;
							}
							dataTransmitted = diffKBytesTransferred/(diffStastisticTime/1000);
						   dataTransmitted = roundDouble(dataTransmitted,2);
							// iops :
							iops = diffTotalIOs / (diffStastisticTime/1000);
							iops = roundDouble(iops,2);
							
							reads = diffReadIOs / (diffStastisticTime/1000);
							reads = roundDouble(reads,2);
							// writes :
							writes = diffWriteIOs / (diffStastisticTime/1000);
							writes = roundDouble(writes,2);
							
							// dataReads:
							double tempKBytesRead =0;
							// A zero or negative byte delta leaves tempKBytesRead at 0, so
							// dataReads becomes 0 rather than -5.
							if(diffKBytesRead > 0){
								tempKBytesRead = diffKBytesRead/1024;
							}
							dataReads = tempKBytesRead/(diffStastisticTime/1000);
							dataReads = roundDouble(dataReads,2);

							// dataWritten:
							double tempKBytesWritten =0;
							if(diffKBytesWritten > 0){
								tempKBytesWritten = diffKBytesWritten/1024;
							}
							dataWritten = tempKBytesWritten/(diffStastisticTime/1000);
							dataWritten = roundDouble(dataWritten,2);
							
						}
						
						
						tempValArrayList.add( new Double(dataTransmitted));
						tempValArrayList.add( new Double(iops));
						tempValArrayList.add( new Double(reads));
						tempValArrayList.add( new Double(writes));
						tempValArrayList.add( new Double(dataReads));
						tempValArrayList.add( new Double(dataWritten));
						
						
						// Per-I/O figures need at least one new read; otherwise avgReadSize and
						// readHits stay -5.
						if(diffReadIOs > 0)
						{
							double tempKBytesRead =0;
							if(diffKBytesRead > 0){
								tempKBytesRead = diffKBytesRead/1024;
							}
							// Example: 20 MB over 200 reads gives 0.1 MB per read, and 150 read
							// hits out of 200 reads give readHits of 75.0.
							avgReadSize = tempKBytesRead/diffReadIOs;
							avgReadSize = roundDouble(avgReadSize,4);
							if(debug)
							{
								printOut("diffKBytesReadinMB  :" + tempKBytesRead);
								printOut("diffReadIOs :" +  diffReadIOs);
								printOut("avgReadSize :" +  avgReadSize);
							}
							readHits = (diffReadHitIOs/diffReadIOs)*100;
							readHits = roundDouble(readHits,2);
						}
						// Same rule for writes, using the write counters.
						if(diffWriteIOs > 0)
						{	
							// avgWriteSize:
							double tempKBytesWritten =0;
							if(diffKBytesWritten > 0){
								tempKBytesWritten = diffKBytesWritten/1024;
							}
							avgWriteSize = tempKBytesWritten/diffWriteIOs;
							avgWriteSize = roundDouble(avgWriteSize,4);
							writeHits = (diffWriteHitIOs/diffWriteIOs)*100;
							writeHits = roundDouble(writeHits,2);
							
						}
						tempValArrayList.add( new Double(avgReadSize));
						tempValArrayList.add( new Double(avgWriteSize));
						tempValArrayList.add( new Double(readHits));
						tempValArrayList.add( new Double(writeHits));
						
				        if(deepDebug){
				        	printOut("diffStatisticTimeInMills="+diffStastisticTime);
							printOut("diffKBytesTransferred="+diffKBytesTransferred+" dataTransmitted="+dataTransmitted);
							printOut("diffTotalIOs="+diffTotalIOs+" iops="+iops);
							printOut("diffReadIOs="+diffReadIOs+"  reads"+reads);
							printOut("diffWriteIOs="+diffWriteIOs+"  writes="+writes);
							printOut("diffKBytesRead="+diffKBytesRead+"  dataReads="+dataReads);
							printOut("diffKBytesWritten="+diffKBytesWritten+"  dataWritten="+dataWritten);
							printOut("avgReadSize="+avgReadSize);
							printOut("avgWriteSize="+avgWriteSize);
							printOut("diffReadHitIOs="+diffReadHitIOs+"  readHits="+readHits);
							printOut("diffWriteHitIOs="+diffWriteHitIOs+"  writeHits="+writeHits);
				        }
				        
				        // keep the current raw values for the next diff
				        ArrayList currArrayList = new ArrayList();
				        // Saved in the same layout as prevArrayList so the next poll can diff
				        // against it.
				        currArrayList.add( new Double(currentTimeComp));
				        currArrayList.add( new Double(currtKBytesTransferred));
				        currArrayList.add( new Double(currTotalIOs));
				        currArrayList.add( new Double(currReadIOs));
				        currArrayList.add( new Double(currWriteIOs));
				        currArrayList.add( new Double(currReadHitIOs));
				        currArrayList.add( new Double(currWriteHitIOs));
				        currArrayList.add( new Double(currKBytesRead));
				        currArrayList.add( new Double(currKBytesWritten));
				        
				        // Elements with a blank name are neither saved nor reported, so they take
				        // the first-time branch on every poll.
				        if ((elementName != null)
				        		&& (elementName.trim().length() > 0)) {
				        	currentHashtable.put(elementName,
				        			currArrayList);
				        	measureHashtable.put(elementName,
				        			tempValArrayList);
				        }
						
					}
					else
					{
						ArrayList arrayList = new ArrayList();
						// On an element's first sighting only raw values are saved; its time goes
						// to index 0.
						double statisticTimeInMills=timeStampToMillsecond(getPropertyValue(statistic2, "StatisticTime"),format);
			
						arrayList.add( new Double( statisticTimeInMills));
				    	
						printOut("Statistic time  :"+ statisticTimeInMills + " First time for the element  ===> "+elementName);
						ArrayList tempcurrPerfKeyArrayList = getPropertyValueArrayList(statistic2,
								perfKeyArrayList, true);
						
						// Counters are copied as read into indexes 1 to 8, the layout the diff
						// branch expects.
						arrayList.add(tempcurrPerfKeyArrayList.get(0));
						arrayList.add(tempcurrPerfKeyArrayList.get(1));
						arrayList.add(tempcurrPerfKeyArrayList.get(2));
						arrayList.add(tempcurrPerfKeyArrayList.get(3));
						arrayList.add(tempcurrPerfKeyArrayList.get(4));
						arrayList.add(tempcurrPerfKeyArrayList.get(5));
						arrayList.add(tempcurrPerfKeyArrayList.get(6));
						arrayList.add(tempcurrPerfKeyArrayList.get(7));
						
						// Ten placeholders after the two status values keep the list at twelve
						// entries.
						for(int index =0 ; index <10; index++){
							tempValArrayList.add( DEFAULT_MINUS_FIVE );
						}
						
						//pass first time
						if ((elementName != null)
								&& (elementName.trim().length() > 0)) {
								currentHashtable.put(elementName,
										arrayList);
								measureHashtable.put(elementName,
										tempValArrayList);
							}
					}
					/*********************END CALC**********************************/
				    

				    
				    
				}
			    }
				else
				{	
					// When a level-1 entry is null, the counters gathered earlier in this poll are
					// dropped, so those elements start over next poll; measures already in
					// measureHashtable are still reported.
					currentHashtable = new Hashtable();
				}
			}
		    // copy the current hashtable to prevHashtable
		    prevHashtable = currentHashtable;
		    
		    

		    // Closed on each successful poll because a new client is opened on every call. An
		    // exception before this point leaves the close to the finally block.
		    client.close();
		    // Cleared so the finally block does not close it a second time.
		    client = null;
		    if(debug)
		    {
		    printOut("Measure datas are :" );
		    }
		    // Each element becomes one addNewMeasure call with its twelve values; Hashtable key
		    // order is unspecified, so elements are added in no fixed order.
		    Enumeration enumElement = measureHashtable.keys();
		    while((enumElement !=null) && (enumElement.hasMoreElements())  ) {
		    	String driveName = (String) enumElement.nextElement();
		    	ArrayList valueArrayList = (ArrayList) measureHashtable
			    .get(driveName);
			    if(debug){
			    printOut("Key   :" + driveName);
			    printOut("Value :" + valueArrayList);
			    }
			this.addNewMeasure(driveName, valueArrayList);
		    }
		}
	    } catch (Exception e) {
		printOut("Exception : " + e);
		logToErrorFile("[ERROR]", reportingName ,entity + "  Exception : " + e);
		e.printStackTrace();
	    } finally {
		// Reached with a live client only when an exception skipped the close above; close
		// failures are only printed.
		if (client != null) {
		    try {
			client.close();
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		    client = null;
		}
	    }
	} else {
	    printOut("Storage name does not match,please re-enter ");
	}

    }

    /**
     * Set up and execute <code>Measure</code> object functionality.
     * 
     * @param args
     *            program arguments.
     */
    public static void main(String[] args) {
	SANRAIDSysStTest sysStatusObj = new SANRAIDSysStTest(args);

	// Polls forever; an exception from a poll is ignored and skips that round's sleep, so the next
	// poll starts at once.
	for (;;) {
	    try {
		sysStatusObj.computeMeasures(new Hashtable());
		// 300000 ms is five minutes between polls.
		Thread.sleep(300000l);
	    } catch (Exception e) {

	    }

	}
    }

}
