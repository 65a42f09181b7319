/*
 * Polls a storage system over CIM/WBEM, reads its operational status and block-storage statistics,
 * and reports twelve measures keyed by the element name. computeMeasures connects with settings
 * held by the base class and looks up the storage system until it is found. It follows
 * arraysPathArrayList1 from the system to its statistics instance and turns the difference between
 * the current counters and those kept from the previous call into rates, averages and hit
 * percentages. Counters are kept per element name in prevHashtable between calls, so the first
 * call for an element reports only its status, with the ten other measures set to
 * DEFAULT_MINUS_FIVE. main builds the test from command-line arguments and calls computeMeasures
 * every five minutes.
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

public class SANRAIDArrayTest extends SANRAIDBase {

	/**
	 * Two status codes, six rates, then two average sizes and two hit percentages, in the order
	 * computeMeasures adds them.
	 */
	private final static int GENERIC_ARRAY_MEASURE_COUNT = 12;
	/**
	 * Starts empty; the first constructor fills it from EgTesterInfo, and the value is shared by
	 * all instances.
	 */
	private static String fieldSep = new String("");
	/**
	 * A separate lock object is needed because the fieldSep reference itself is replaced when it
	 * is loaded.
	 */
	private static String fieldSepLock = new String("x");
	private static ArrayList arraysPathArrayList1 = new ArrayList();
	private CIMInstance arrayInstance = null;
	/**
	 * Maps element name to nine Doubles: the statistic time in milliseconds, then the eight
	 * counters in perfKeyArrayList order at indexes 1 to 8.
	 */
	private Hashtable prevHashtable = new Hashtable();
	/**
	 * Stays true until findStorageSystem returns an instance, so the lookup is repeated on each
	 * call until it succeeds.
	 */
	private boolean isFirstTime = true;
	private CIMClient client = null;
	private UserPrincipal principal = null;
	private PasswordCredential credential = null;
	private CIMNameSpace ns = null;
	/**
	 * The order matters: computeMeasures reads the values getPropertyValueArrayList returns by
	 * position 0 to 7 and stores them in prevHashtable at positions 1 to 8.
	 */
	ArrayList perfKeyArrayList = new ArrayList();
	static {
		// path from the storage system to its statistics, as passed to processPathNode
		arraysPathArrayList1.add("CIM_ElementStatisticalData");
		arraysPathArrayList1.add("CIM_BlockStorageStatisticalData");
		arraysPathArrayList1.add("ManagedElement");
		arraysPathArrayList1.add("Stats");
		arraysPathArrayList1.add(Boolean.FALSE);
		arraysPathArrayList1.add(Boolean.FALSE);
		arraysPathArrayList1.add(null);
	}

	/**
	 * Constructor
	 * @param args -Host IP, User name, password, SMIS Server agent port number and SAN RAID array unique name
	 */

	public SANRAIDArrayTest(String[] args) {
		// The base constructor receives the arguments; computeMeasures later reads fields such as
		// protocol, targetHost, port, namespace and storageUniqueName that this class never sets.
		super(args);
		setMeasureCount(GENERIC_ARRAY_MEASURE_COUNT);
		// Double-checked so that only the first constructor to get the lock loads the separator.
		if(fieldSep.length() ==0){
			synchronized(fieldSepLock){
				if(fieldSep.length() ==0){
					EgTesterInfo egTesterInfo = new EgTesterInfo("agent");
					fieldSep = egTesterInfo.getDDSeparator1();
				}
			}

		}
		perfKeyArrayList.add("KBytesTransferred");
		perfKeyArrayList.add("TotalIOs");
		perfKeyArrayList.add("ReadIOs"); 
		perfKeyArrayList.add("WriteIOs");
		perfKeyArrayList.add("ReadHitIOs");
		perfKeyArrayList.add("WriteHitIOs");
		perfKeyArrayList.add("KBytesRead"); 
		perfKeyArrayList.add("KBytesWritten"); 

	} // of SANRAIDArrayTest

	/**
	 * 
	 * Find the properties and values in the Array component based on the CIM namespace path.
	 * 
	 */
	public void computeMeasures(Hashtable params) {

		// -5 is the value reported for any measure that can't be computed on this call.
		double dataTransmitted = -5,iops = -5, reads= -5, writes = -5, 
		dataReads = -5, dataWritten = -5, avgReadSize =-5, avgWriteSize = -5,
		readHits = -5, writeHits = -5;

		// Built fresh each call and then swapped in for prevHashtable, so elements not seen on
		// this call lose their stored counters.
		Hashtable currStatsHashtable = new Hashtable(); //temp hashtable

		Object powerPath_HBA_ID = null, powerPath_PhysicalDevice_ID = null; 

		Hashtable measuresHashtable = null;
		Object powerpathPtr = null;
		Object perfKeyValuePtr = null;
		Object perfKeyValueArrayListPtr = null;
		Object perfKeyValueSecondArrayListPtr = null;


		/*inBuilt properties */
		int operationalStatus = 0; 
		int detailedStatus = 0;

		Object elementNamePtr = null;

		Object arrayWWNPtr = null;
		Object arrayNamePtr = null;

		double previousStatisticTimeDouble = 0 , currentStatisticTimeDouble = 0;
		double diffStatisticTimeInMills = 0;

		double previousKBytesTransferred = 0 , currentKBytesTransferred = 0;
		double diffKBytesTransferred = 0;


		double previousTotalIOs = 0 , currentTotalIOs = 0;
		double diffTotalIOs = 0;

		double previousReadIOs = 0 , currentReadIOs = 0;
		double diffReadIOs = 0;

		double previousWriteIOs = 0 , currentWriteIOs = 0;
		double diffWriteIOs = 0;


		double previousReadHitIOs = 0 , currentReadHitIOs = 0;
		double diffReadHitIOs = 0;

		double previousWriteHitIOs = 0 , currentWriteHitIOs = 0;
		double diffWriteHitIOs = 0;

		double previousKBytesRead = 0 , currentKBytesRead = 0;
		double diffKBytesRead = 0;

		double previousKBytesWritten = 0 , currentKBytesWritten = 0;
		double diffKBytesWritten = 0;

		// A null or blank storage name skips all CIM work and reports nothing.
		if (((storageUniqueName != null)) && (storageUniqueName.trim().length() != 0)) {

			/* Connect and find the components */
			String urlStr = protocol+"://"+targetHost+":"+port+"/"+namespace;
			// The namespace, credentials and storage instance are resolved until the instance is
			// found; later runs only open a new client on the same namespace.
			if (isFirstTime) {
				ns = new CIMNameSpace(urlStr);
				printOut("Host - " + ns.getHost() + "  || Port - " + ns.getPort() + 
						" || Scheme - " + ns.getScheme() + " || NameSpace - " + ns.getNameSpace());
				principal = new UserPrincipal(userName);
				credential = new PasswordCredential(password);
				try {
					client = new CIMClient(ns, principal, credential);
				} catch (CIMException e) {
					e.printStackTrace();
				} catch (Exception e) { e.printStackTrace(); }
				arrayInstance  = findStorageSystem(client, namespace, isEmbedded, storageUniqueName );
				// A failed lookup leaves isFirstTime true, so the namespace, credentials and
				// lookup are all redone on the next call.
				isFirstTime = (arrayInstance == null);
			}
			else {
				try {
					// A new client is opened on every later call and closed after the measures are
					// gathered.
					client = new CIMClient(ns, principal, credential);
				} catch (CIMException e) {
					e.printStackTrace();
				} catch (Exception e) { e.printStackTrace(); }
			}
			
			try
            {
				if ( arrayInstance != null ) {
					printOut("Storage System Unique name "+" : " + replaceAll(arrayInstance.getProperty("Name").getValue().toString(), "\"", ""));
					/* Get path for instance */
					CIMObjectPath array_path = arrayInstance.getObjectPath();
					if ( debug )
						printOut("CIM Objectpath :" + array_path);
					/* Processing Array components */
					Enumeration array_stats_enum = processPathNode(client, array_path, arraysPathArrayList1);
					elementNamePtr = getPropertyValue (arrayInstance, "ElementName");
					// A missing name is only logged; results for it are never stored, since stats
					// and measures are put into the tables only under a non-empty name.
					if (elementNamePtr == null || ((String) elementNamePtr).trim().length() == 0)  {
						printOut ("Element name is null ");
					}
					measuresHashtable = new Hashtable();
					ArrayList measuresArrayList =  new ArrayList();

					//Get properties Operational Status, Detailed status
					try {
						Vector statusVector = getVectorValue (arrayInstance,  "OperationalStatus");
						// Set to -5 before parsing so that a missing, empty or non-numeric status
						// leaves -5 once the catch below has logged it.
						operationalStatus = -5;
						detailedStatus = -5;
						operationalStatus = Integer.parseInt(statusVector.get(0).toString());
						if (statusVector.size() > 1) {
							// second status value is the detailed status
							detailedStatus = Integer.parseInt(statusVector.get(1).toString());
						}
					} catch (Exception e1) {
						printOut("Exception while processing  operational status"  );
						logToErrorFile("[ERROR]", reportingName, entity + "  Exception while processing  operational status"  );
					}

					if (debug)
					{
						printOut("Storage ElementName "+" :" + (String) elementNamePtr);
						printOut("Array Operational Status"+" :" + operationalStatus);
						printOut("Array Detailed "+" Status :" + detailedStatus);
					}
					// Raw CIM status values are mapped to the reported codes by methods inherited
					// from the base class.
					int operationalStatusCode = getOperationalStatusIndex(operationalStatus);
					int detailedOperationalStatusCode = getDetailedOperationalStatusIndex(detailedStatus);

					measuresArrayList.add (new Double(operationalStatusCode));
					measuresArrayList.add (new Double(detailedOperationalStatusCode));

					if (array_stats_enum != null && array_stats_enum.hasMoreElements()) {
						/* Processing array perf stats */
						CIMInstance statistics1 = (CIMInstance)array_stats_enum.nextElement();
						if (debug && deepDebug)
							printOut("statistic1  :"+statistics1);
						if ( statistics1 != null ) 
						{
							// Rates need a baseline, which exists only when the previous call
							// stored counters under this same element name.
							if ( elementNamePtr != null && prevHashtable.containsKey(elementNamePtr)) {
								//Previous stats are available
								ArrayList prevStats =   (ArrayList) prevHashtable.get(elementNamePtr); 
								previousStatisticTimeDouble = ((Double) prevStats.get(0)).doubleValue();
								
								String temp_currentStatisticTime = getPropertyValue(statistics1, "StatisticTime");
								currentStatisticTimeDouble = timeStampToMillsecond(temp_currentStatisticTime, format);
								// For example, stats taken 300000 ms apart give a 300-second
								// interval for the rate formulas below.
								diffStatisticTimeInMills = currentStatisticTimeDouble - previousStatisticTimeDouble;

								printOut("Current statistic time stamp "+"  :"+ temp_currentStatisticTime 
										+ "  for the element  ===> "+ (String) elementNamePtr);

								ArrayList measuresArrayList1 = getPropertyValueArrayList(statistics1, perfKeyArrayList, true);

								previousKBytesTransferred = ((Double) prevStats.get(1)).doubleValue();
								currentKBytesTransferred = ((Double) measuresArrayList1.get(0)).doubleValue();
								diffKBytesTransferred = currentKBytesTransferred - previousKBytesTransferred;

								previousTotalIOs = ((Double) prevStats.get(2)).doubleValue();
								currentTotalIOs = ((Double) measuresArrayList1.get(1)).doubleValue();
								diffTotalIOs = currentTotalIOs - previousTotalIOs;

								previousReadIOs = ((Double) prevStats.get(3)).doubleValue();
								currentReadIOs = ((Double) measuresArrayList1.get(2)).doubleValue();
								diffReadIOs = currentReadIOs - previousReadIOs;

								previousWriteIOs = ((Double) prevStats.get(4)).doubleValue();
								currentWriteIOs = ((Double) measuresArrayList1.get(3)).doubleValue();
								diffWriteIOs = currentWriteIOs - previousWriteIOs;


								previousReadHitIOs = ((Double) prevStats.get(5)).doubleValue();
								currentReadHitIOs = ((Double) measuresArrayList1.get(4)).doubleValue();
								diffReadHitIOs = currentReadHitIOs - previousReadHitIOs;

								previousWriteHitIOs = ((Double) prevStats.get(6)).doubleValue();
								currentWriteHitIOs = ((Double) measuresArrayList1.get(5)).doubleValue();
								diffWriteHitIOs = currentWriteHitIOs - previousWriteHitIOs;

								previousKBytesRead = ((Double) prevStats.get(7)).doubleValue();
								currentKBytesRead = ((Double) measuresArrayList1.get(6)).doubleValue();
								diffKBytesRead = currentKBytesRead - previousKBytesRead;

								previousKBytesWritten = ((Double) prevStats.get(8)).doubleValue();
								currentKBytesWritten = ((Double) measuresArrayList1.get(7)).doubleValue();
								diffKBytesWritten = currentKBytesWritten - previousKBytesWritten;

								dataTransmitted = -5;iops = -5; reads= -5; writes = -5;  
								dataReads= -5; dataWritten = -5; avgReadSize =-5; 
								avgWriteSize = -5; readHits = -5; writeHits = -5;

								// Only a positive difference is turned from KB into MB; e.g. 30720
								// KB over 300000 ms is 30 MB over 300 s, giving 0.1 MB/s. A zero
								// or negative interval leaves all six rates at -5.
								if (diffStatisticTimeInMills > 0) { // both stats are valid do calculation
									if (diffKBytesTransferred > 0)
										diffKBytesTransferred = diffKBytesTransferred/1024;
									dataTransmitted = roundDouble((diffKBytesTransferred/(diffStatisticTimeInMills/1000)),2);
									iops = roundDouble((diffTotalIOs/(diffStatisticTimeInMills/1000)),2);
									reads = roundDouble((diffReadIOs/(diffStatisticTimeInMills/1000)),2);
									writes = roundDouble((diffWriteIOs/(diffStatisticTimeInMills/1000)),2);
									double diffKBytesReadInMB = 0;
									if (diffKBytesRead > 0)
										diffKBytesReadInMB = diffKBytesRead/1024;
									dataReads = roundDouble((diffKBytesReadInMB/(diffStatisticTimeInMills/1000)),2);
									double diffKBytesWrittenInMB = 0;
									if (diffKBytesWritten > 0)
										diffKBytesWrittenInMB = diffKBytesWritten/1024;
									dataWritten = roundDouble((diffKBytesWrittenInMB/(diffStatisticTimeInMills/1000)),2);
								}
								//Adding first set of perf values to measures list;
								measuresArrayList.add (new Double(dataTransmitted));
								measuresArrayList.add (new Double(iops));
								measuresArrayList.add (new Double(reads));
								measuresArrayList.add (new Double(writes));
								measuresArrayList.add (new Double(dataReads));
								measuresArrayList.add (new Double(dataWritten));
								
								// The average read size is MB per read and the hit rate is a
								// percentage; e.g. 4096 KB over 800 reads gives 0.005 MB, and 200
								// hits of 800 reads gives 25.0. With no new reads both stay -5.
								if (diffReadIOs > 0) {
									double diffKBytesReadInMB = 0;
									if (diffKBytesRead > 0)
										diffKBytesReadInMB = diffKBytesRead/1024;
									avgReadSize = roundDouble(diffKBytesReadInMB/diffReadIOs,4);

									if(deepDebug)
									{
										printOut("diffKBytesReadinMB "+" :" + diffKBytesReadInMB);
										printOut("diffReadIOs"+" :" +diffReadIOs);
										printOut("avgReadSize"+" :" + avgReadSize);
									}
									readHits = roundDouble(((diffReadHitIOs/diffReadIOs)*100),2);
								}
								// Same formulas for writes; with no new writes both values stay
								// -5.
								if (diffWriteIOs > 0) {
									double diffKBytesWrittenInMB = 0;
									if (diffKBytesWritten > 0)
										diffKBytesWrittenInMB = diffKBytesWritten/1024;
									avgWriteSize = roundDouble(diffKBytesWrittenInMB/diffWriteIOs,4);
									writeHits = roundDouble(((diffWriteHitIOs/diffWriteIOs)*100),2);												
								}
								//Adding second set of perf values to measures list;
								measuresArrayList.add (new Double(avgReadSize));
								measuresArrayList.add (new Double(avgWriteSize));
								measuresArrayList.add (new Double(readHits));
								measuresArrayList.add (new Double(writeHits));

								if (deepDebug)
								{
									printOut("diffStatisticTimeInMills="+diffStatisticTimeInMills);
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

								// keep the current counters as the previous stats for the next run
								ArrayList currStatsArrayList = new ArrayList();
								currStatsArrayList.add(new Double(currentStatisticTimeDouble));
								currStatsArrayList.add(new Double(currentKBytesTransferred));
								currStatsArrayList.add(new Double(currentTotalIOs));
								currStatsArrayList.add(new Double(currentReadIOs));
								currStatsArrayList.add(new Double(currentWriteIOs));
								currStatsArrayList.add(new Double(currentReadHitIOs));
								currStatsArrayList.add(new Double(currentWriteHitIOs));
								currStatsArrayList.add(new Double(currentKBytesRead));
								currStatsArrayList.add(new Double(currentKBytesWritten));

								// Both the new baseline and the measures are kept only under a
								// non-empty name.
								if ((elementNamePtr != null) && (((String) elementNamePtr).trim().length() > 0)){
									currStatsHashtable.put(elementNamePtr, currStatsArrayList);
									measuresHashtable.put(elementNamePtr, measuresArrayList);
								}
							} else {
								//first time stats for this element
								// create arrayList with first time stats

								ArrayList tempArrayList = new ArrayList();
								// The first sighting stores a baseline of time plus eight
								// counters; no rates can be computed until the next call.
								previousStatisticTimeDouble = timeStampToMillsecond(getPropertyValue(statistics1, "StatisticTime"), format);
								tempArrayList.add(new Double(previousStatisticTimeDouble));
								printOut ("Statistic time  :"+  previousStatisticTimeDouble + " First time for the element  ===> "+ (String) elementNamePtr);
								ArrayList firstTimeStats1 = getPropertyValueArrayList(statistics1, perfKeyArrayList, true);
								tempArrayList.add(firstTimeStats1.get(0));
								tempArrayList.add(firstTimeStats1.get(1));
								tempArrayList.add(firstTimeStats1.get(2));
								tempArrayList.add(firstTimeStats1.get(3));
								tempArrayList.add(firstTimeStats1.get(4));
								tempArrayList.add(firstTimeStats1.get(5));
								tempArrayList.add(firstTimeStats1.get(6));
								tempArrayList.add(firstTimeStats1.get(7));

								ArrayList firstMeasuresArrayList = new ArrayList();
								firstMeasuresArrayList.add (new Double(operationalStatusCode));
								firstMeasuresArrayList.add (new Double(detailedOperationalStatusCode));

								// Ten placeholders after the two status codes make up the twelve
								// measures.
								for (int k =0; k < 10;  k++)
									firstMeasuresArrayList.add (DEFAULT_MINUS_FIVE);

								if ((elementNamePtr != null) && (((String) elementNamePtr).trim().length() > 0)){
									currStatsHashtable.put(elementNamePtr, tempArrayList);
									measuresHashtable.put(elementNamePtr, firstMeasuresArrayList);
								}
							}

						} else {
							// The previous stats are kept so the next run still has them to
							// compare against.
							currStatsHashtable = prevHashtable;
						}
					}

				}
				// When the instance was not found or no statistics came back, currStatsHashtable
				// is still empty here, so the stored history is cleared.
				prevHashtable = currStatsHashtable;
				// Closed on each call because a new client is opened at the start of every call.
				client.close();

				// Report the measures
				if (debug)
					printOut("Measure data : ");
				// Each element name becomes one measure row through addNewMeasure, with its list
				// of twelve values.
				for (Enumeration measures_enum = measuresHashtable.keys(); measures_enum!=null &&
				measures_enum.hasMoreElements();) {
					String key = (String) measures_enum.nextElement();
					ArrayList value_ptr = (ArrayList)measuresHashtable.get(key);
					if (debug) {
						printOut("Key   :"  + key);
						printOut("Value :" +value_ptr);
					}
					addNewMeasure(key, value_ptr);
				}

			}  catch ( Exception e ) {
				// Any failure in fetching, computing or reporting ends up here; it is printed and
				// logged, and the client is closed with close errors ignored.
				printOut("Exception : " + e);
				logToErrorFile("[ERROR]", reportingName, entity + "  Exception : " + e);
				e.printStackTrace();
				if (client != null) {
					try {
						client.close();
					} catch (Exception e2) { }
				}
			}	
		} else {
			printOut("Storage name does not match,please re-enter " );
		}

	}   // End of computeMeasures()	
	public static void main(String[] args) {
 System.out.println("Usage :<Test_name> -host <SMIS_agent_IP> -user <SMIS_agent_CIM_Server_username> " +
    "-password <SMIS_agent_CIM_Server_password> -ssl <ssl> -CIM_Server_Port <CIM_Server_Port> " +
    "-isEmbedded <SMIS_agent_embeded> -serialNumber <Storage_System_SerialNumber> -nameSpace <Namespace>\n" +
    " e.g :<Test_name> -host 192.168.8.55 -user admin " +
    "-password admin -ssl false -CIM_Server_Port 5988 -isEmbedded no -serialNumber FCNMM094900059 -nameSpace /root/emc ");
      // The base constructor takes these arguments; the usage text above shows the flags expected.
      SANRAIDArrayTest c = new SANRAIDArrayTest(args);

      // Runs until the process is killed; exceptions are swallowed so polling goes on, with a
      // 300000 ms (five-minute) pause between calls.
      while(true) {
        try {
		c.computeMeasures(new Hashtable());
		Thread.sleep(300000);
        } catch (Exception e) {}
      }

  }	
}	// END : Class SANRAIDArrayTest()
