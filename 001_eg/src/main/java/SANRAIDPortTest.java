/*
 * Polls a storage array over CIM for its ports and reports five values per port: health state,
 * operational status, detailed operational status, a data rate and an I/O rate. Each
 * computeMeasures call walks three association hops: from the storage system to its protocol
 * controllers, from each controller to its logical ports, and from each port to its first
 * block-storage statistics instance. The two rates are the change between this poll's counters and
 * those prevHashtable saved from the previous poll, divided by the time between the two statistic
 * timestamps. Measures are gathered into a table keyed by port ElementName and passed to
 * addNewMeasure only after the whole walk is done.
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

public class SANRAIDPortTest extends SANRAIDBase {
	private static String	fieldSep	= "";
	/**
	 * A new String object rather than a literal, so this lock is not the same object as any
	 * interned "x" elsewhere in the program.
	 */
	private static String syncLock = new String("x");
	/**
	 * Five values per port, in the order they are added to each list: the three status values,
	 * then the data rate and the IOPS.
	 */
	private static final int GENERIC_PORT_MEASURE_COUNT = 5;
	/**
	 * Each of the three lists holds the arguments for one processPathNode hop: an association
	 * class, a result class, the two role names, two false flags and a null.
	 */
	private static ArrayList portPathArrayList1 = new ArrayList();
	private static ArrayList portPathArrayList2 = new ArrayList();
	private static ArrayList portPathArrayList3 = new ArrayList();
	/**
	 * Holds the baselines from the previous poll, keyed by port ElementName. Each value is a
	 * three-entry list of statistic time in milliseconds, KBytesTransferred and TotalIOs. The
	 * whole table is replaced at the end of each poll.
	 */
	private Hashtable prevHashtable = new Hashtable();
	private CIMInstance arrayInstance = null;
	private boolean isFirstTime = true; 
	private CIMClient client = null;
	private UserPrincipal principal = null;
	private PasswordCredential credential = null;
	private CIMNameSpace ns = null;
	/**
	 * The code below reads index 0 of the returned values as KBytesTransferred and index 1 as
	 * TotalIOs, which matches the order of this list.
	 */
	ArrayList perfKeyArrayList = new ArrayList();
	
	static {
		portPathArrayList1.add("CIM_SystemDevice");
		portPathArrayList1.add("CIM_SCSIProtocolController");	
		portPathArrayList1.add("GroupComponent");
		portPathArrayList1.add("PartComponent");
		portPathArrayList1.add(Boolean.FALSE);
		portPathArrayList1.add(Boolean.FALSE);
		portPathArrayList1.add(null);
		
		portPathArrayList2.add("CIM_ProtocolControllerForPort");
		
		portPathArrayList2.add("CIM_LogicalPort");
		
		portPathArrayList2.add("Antecedent");
		portPathArrayList2.add("dependent");
		portPathArrayList2.add(Boolean.FALSE);
		portPathArrayList2.add(Boolean.FALSE);
		portPathArrayList2.add(null);
		
		portPathArrayList3.add("CIM_ElementStatisticalData");
		portPathArrayList3.add("CIM_BlockStorageStatisticalData");
		portPathArrayList3.add("ManagedElement");
		portPathArrayList3.add("Stats");
		portPathArrayList3.add(Boolean.FALSE);
		portPathArrayList3.add(Boolean.FALSE);
		portPathArrayList3.add(null);

	}

	public SANRAIDPortTest(String[] args) {
		super(args);
		setMeasureCount(GENERIC_PORT_MEASURE_COUNT);
		// The detailed-diagnosis separator is loaded only once for all instances.
		if (fieldSep.length() == 0) {
			synchronized(syncLock) {
				if (fieldSep.length() == 0) {
					EgTesterInfo egt	= new EgTesterInfo("agent");
					fieldSep	= egt.getDDSeparator1();
				}
			}
		}
		perfKeyArrayList.add("KBytesTransferred");
		perfKeyArrayList.add("TotalIOs");
	}


	public void computeMeasures(Hashtable hArg) {
		Enumeration enumeration = null;
		Enumeration enum2 = null;
		Enumeration enum3 = null;
		// Collects the baselines seen in this poll and becomes prevHashtable afterwards, so a port
		// that is not seen this time loses its baseline and starts again with -5 rates.
		Hashtable currentHashtable = new Hashtable();
		Hashtable measureHashtable = null;
		int operationalStatusNum = 0 ;
		int operationalDetailStatusNum = 0;
		double healthState = 0;	
		ArrayList measureList = null ;
		CIMInstance statDataInstance =null;
		double currentStatisticTimeMills =0 ;
		double kBytesTransferdDelta = 0 ; 
		double iosDelta = 0 ; 
		double dataTransmitted = 0 ;
		double iops = -5 ;
		
			
		if (storageUniqueName == null || storageUniqueName.trim().length() == 0)
		{
		printOut("Storage name does not match,please re-enter ");
		return;
		}

		// Runs build the namespace and credentials and look for the storage system until it is
		// found; later runs reuse them and only open a new client.
		if (isFirstTime) {
		String url = protocol+"://"+targetHost+":"+port+"/"+namespace ;
		ns = new CIMNameSpace(url );
		printOut("Host - "+ns.getHost()+"  || Port - "+ns.getPort()+" || Scheme - "+ns.getScheme()+" || NameSpace - "+ns.getNameSpace());

		principal = new UserPrincipal(userName);
		 credential = new PasswordCredential( password);
		
		// Unlike the later-run branch, a failed first connection ends the poll and leaves
		// isFirstTime true, so the next poll retries the full setup.
		try {
			client = new CIMClient(ns,principal,credential);
		} catch (CIMException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Find Storage 
		arrayInstance = findStorageSystem(client,namespace,isEmbedded,storageUniqueName);
		isFirstTime = (arrayInstance == null);
		} else {
			try {
				client = new CIMClient(ns,principal,credential);
			} catch (CIMException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		try {

			if (arrayInstance != null)
			{
				printOut("Storage System Unique name  : " + replaceAll(arrayInstance.getProperty("Name").getValue().toString() ,"\"",""));
				CIMObjectPath arrayObjectPath = arrayInstance.getObjectPath();
				if(debug)printOut("CIM Objectpath :"+ arrayObjectPath);
				String persistentIdentifier = null;
				//System Devices
				
				enumeration = processPathNode(client,arrayObjectPath,portPathArrayList1);
				// Gets an entry only for ports that have a statistics instance and a non-blank
				// ElementName, and only these entries are reported.
				measureHashtable = new Hashtable();
			
				while ((enumeration != null && (enumeration.hasMoreElements() == true) )) {
					CIMInstance cimInstance = null;
					cimInstance = (CIMInstance) enumeration.nextElement();
					if (deepDebug)printOut("statistic1  :"+cimInstance);
					if (cimInstance != null) {
						// Second hop: the ports attached to this controller.
						enum2 = processPathNode(client,cimInstance.getObjectPath(),portPathArrayList2);
						ArrayList subMeasureList =  new ArrayList();
						while ((enum2 != null && (enum2.hasMoreElements() == true) )) {
							measureList=  new ArrayList();					
							cimInstance = null;
							cimInstance = (CIMInstance) enum2.nextElement();
							if (deepDebug)printOut("statistic2  :"+cimInstance);
							
							persistentIdentifier  = getPropertyValue(cimInstance,"ElementName");
							if(debug)printOut("Element Name: "+persistentIdentifier);
							// Ports are keyed by ElementName in both tables, so a port without a
							// usable name is skipped entirely; two ports with the same name
							// overwrite each other.
							if (persistentIdentifier == null || persistentIdentifier.trim().length() == 0)
							{
								printOut("Element Name  is null ");
								continue;
							}						
							// The operational status is read from the port instance, so each port
							// reports its own two status values.
							try {
								Vector operationalStatusVector = getVectorValue(cimInstance, "OperationalStatus");
								operationalStatusNum = -5;
								operationalDetailStatusNum = -5;
								operationalStatusNum = Integer.parseInt(operationalStatusVector.get(0).toString());
								if (operationalStatusVector.size() > 1)
								{
									operationalDetailStatusNum = Integer.parseInt(operationalStatusVector.get(1).toString());
								}
								
							} catch (Exception e) {
								printOut("Exception while processing  operational status");
								logToErrorFile("[ERROR]", reportingName, entity+"  Exception while processing  operational status");						
							}
							healthState  = getPropertyValue(cimInstance,"HealthState",true);
						
							if(debug)printOut("Port Element Name  :"+persistentIdentifier);
							if(debug)printOut("Port HealthState   :"+healthState);
							if(debug)printOut("Port Operational Status :"+operationalStatusNum);
							if(debug)printOut("Port Operational detailed  Status :"+operationalDetailStatusNum);
							
							healthState = getHealthStatusIndex((int) healthState);
							operationalStatusNum = getOperationalStatusIndex(operationalStatusNum);
							operationalDetailStatusNum = getDetailedOperationalStatusIndex(operationalDetailStatusNum);
							measureList.add(new Double(healthState));
							measureList.add(new Double(operationalStatusNum));
							measureList.add(new Double(operationalDetailStatusNum));
							if (cimInstance != null) {
								// Third hop: the port's statistics. A port with none gets a
								// measure list that is never stored, so nothing is reported for it
								// in this poll.
								enum3 = processPathNode(client,cimInstance.getObjectPath(),portPathArrayList3);
								// Only the first statistics instance of the port is used
								if ((enum3 != null && (enum3.hasMoreElements() == true) )) {
									statDataInstance = null;
									statDataInstance = (CIMInstance) enum3.nextElement();
									if (deepDebug)printOut("statistic3  :"+statDataInstance);
									
									// With a baseline from the previous poll the rates can be
									// computed; otherwise this is the port's first sample.
									if (prevHashtable.containsKey(persistentIdentifier)) {
										subMeasureList = (ArrayList)prevHashtable.get(persistentIdentifier);
										double lastCollectedStatisticTimeMills = ((Double)subMeasureList.get(0)).doubleValue();
										String currentStatisticTime = getPropertyValue(statDataInstance,"StatisticTime");
										currentStatisticTimeMills = timeStampToMillsecond(currentStatisticTime,format);

										double diffStatisticTimeInMills = currentStatisticTimeMills - lastCollectedStatisticTimeMills;
										printOut("Current statistic time stamp   :"+currentStatisticTime+"  for the element  ===> "+persistentIdentifier);															
										
										ArrayList currentMeasureList = getPropertyValueArrayList(statDataInstance,perfKeyArrayList,true);
										double lastkBytesTransferred=((Double)subMeasureList.get(1)).doubleValue();
										double currentkBytesTransferred=((Double)currentMeasureList.get(0)).doubleValue();
										kBytesTransferdDelta = currentkBytesTransferred  - lastkBytesTransferred;
										double lastTotalIOs=((Double)subMeasureList.get(2)).doubleValue();
										double currentTotalIOs=((Double)currentMeasureList.get(1)).doubleValue();
										iosDelta = currentTotalIOs  - lastTotalIOs;
										dataTransmitted = -5 ;
										iops = -5 ;

										// Example: a 300000 ms gap with KBytesTransferred up by
										// 30720 and TotalIOs up by 6000 gives 30720/1024 = 30,
										// then 30/300 = 0.1 for the data rate, and 6000/300 = 20
										// for iops, both rounded to two decimal places. A zero or
										// negative time gap leaves both at -5, and a zero or
										// negative KBytes change skips the division by 1024.
										if (diffStatisticTimeInMills > 0) {
											if (kBytesTransferdDelta > 0) {
												kBytesTransferdDelta = kBytesTransferdDelta/1024;
											}
											dataTransmitted = roundDouble(kBytesTransferdDelta/(diffStatisticTimeInMills/1000),2);
											iops =roundDouble((iosDelta/(diffStatisticTimeInMills/1000)),2);
										}

										measureList.add(new Double(dataTransmitted));
										measureList.add(new Double(iops));

										if (debug) {
											printOut("diffStatisticTimeInMills="+diffStatisticTimeInMills);
											printOut("diffKBytesTransferred="+kBytesTransferdDelta+" dataTransmitted="+dataTransmitted);
											printOut("diffTotalIOs="+iosDelta+" iops="+iops); 
										}	
										// The new baseline holds this poll's raw counters rather
										// than the rates, so the next poll measures from here.
										ArrayList prevMeasureList = new ArrayList();
										prevMeasureList.add(new Double(currentStatisticTimeMills));
										prevMeasureList.add(new Double(currentkBytesTransferred ));
										prevMeasureList.add(new Double(currentTotalIOs ));
										if (persistentIdentifier != null && persistentIdentifier.trim().length() > 0)
										{
											currentHashtable.put(persistentIdentifier,prevMeasureList);
											measureHashtable.put(persistentIdentifier,measureList);
										}
									}else {
										
										// First sample for this port: the time and both counters
										// are saved as the baseline, and the two rates are
										// reported as DEFAULT_MINUS_FIVE.
										subMeasureList = new ArrayList();
										String statisticTime = getPropertyValue(statDataInstance,"StatisticTime");
										currentStatisticTimeMills = timeStampToMillsecond(statisticTime,format);
										subMeasureList.add(new Double(currentStatisticTimeMills));
										printOut("Statistic time  :"+currentStatisticTimeMills+" First time for the element  ===> "+persistentIdentifier);																
										
										ArrayList  currentMeasureList = getPropertyValueArrayList(statDataInstance,perfKeyArrayList,true);
											subMeasureList.add(currentMeasureList.get(0));
										subMeasureList.add(currentMeasureList.get(1));
										ArrayList  lstMeasureList = new ArrayList();
										lstMeasureList.add(new Double(healthState));
										lstMeasureList.add(new Double(operationalStatusNum));
										lstMeasureList.add(new Double(operationalDetailStatusNum)); 
										// Two placeholders, one for each rate, keep the list at
										// five entries like the measure count.
										for (int i=0; i<2; i++) {
											lstMeasureList.add(DEFAULT_MINUS_FIVE);
										}
										if (persistentIdentifier != null && persistentIdentifier.trim().length() > 0)
										{
											currentHashtable.put(persistentIdentifier,subMeasureList);
											measureHashtable.put(persistentIdentifier,lstMeasureList);
										}
									}						
											
								}
							
							}
						}
					}else {
						// A null entry drops every baseline collected so far in this poll.
						currentHashtable = new Hashtable();
					}
						
						
				}
				
			}
			// Only baselines collected in this poll survive; when no storage system is known, this
			// assigns an empty table.
			prevHashtable = currentHashtable;
			
			if(debug)printOut("Measure datas are :");
			Enumeration hashKeys = measureHashtable.keys();
			while (hashKeys !=null && hashKeys.hasMoreElements()) {
				String key = (String)hashKeys.nextElement();	
				ArrayList value = (ArrayList)measureHashtable.get(key);
				if(debug)printOut("Key   :"+key);
				if(debug)printOut("Value :"+value);
				//Add each measure to the eg tests.
				addNewMeasure(key,value);								
			}			

		} catch (Exception e2) {
			printOut("Exception : "+e2);
			logToErrorFile("[ERROR]", reportingName, entity+"  Exception : "+e2);
			e2.printStackTrace();
		} finally {
			if (client != null) {
				try {
					client.close();
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
		}
		

	}

	/**
	 * Stand-alone runner: it prints usage, builds one test from the arguments and polls every five
	 * minutes forever; an exception starts the next round at once, skipping the sleep.
	 */
	public static void main(String[] args) {

		System.out.println("Usage :<Test_name> -host <SMIS_agent_IP> " +
				"-user <SMIS_agent_CIM_Server_username> " +
				"-password <SMIS_agent_CIM_Server_password> " +
				"-ssl <ssl> " +
				"-CIM_Server_Port <CIM_Server_Port> " +
				"-isEmbedded <SMIS_agent_embeded> " +
				"-serialNumber <Storage_System_SerialNumber> " +
				"-nameSpace <Namespace>\n " +
				"e.g :<Test_name> -host 192.168.8.55 -user admin -password admin -ssl false -CIM_Server_Port 5988 -isEmbedded no -serialNumber FCNMM094900059 -nameSpace /root/emc ");
		SANRAIDPortTest test = new SANRAIDPortTest(args);
		while (true) {
			try {

				// computeMeasures never reads this table, so an empty one is enough.
				Hashtable h = new Hashtable();
				test.computeMeasures(h);

				Thread.sleep(5 * 60 * 1000);	// sleep for 5 minutes
			} catch (Exception e) {
				continue;
			}

		}
		
	}


}
