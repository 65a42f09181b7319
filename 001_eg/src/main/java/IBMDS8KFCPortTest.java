/*
 * Polls a CIM server on a fixed cycle and turns the per-port Fibre Channel counters of one storage
 * system into rates and per-interval counts. The constructor builds the namespace URL and
 * credentials from fields the base class sets from the arguments. computeMeasures then opens a
 * client, finds the storage system once, and walks three association hops held in the static path
 * lists: system to controllers, controllers to FC ports, and ports to their statistics instance.
 * Raw counters for each port are kept in prevHashtable between calls, so rates appear only from
 * the second successful read of a port. Each port's 20 values go to addNewMeasure keyed by its
 * DeviceID, and main repeats the whole cycle every five minutes.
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

/**
 * Agent module to collect FC port data for IBM DS8K
 *
 * used classes -  CIM_SystemDevice -< CIM_SCSIProtocolController   -< CIM_ProtocolControllerForPort -< CIM_FCPort
 * 										  									     ^
 *          				           			CIM_ElementStatisticalData ___________|

 *
*/
public class IBMDS8KFCPortTest extends SANRAIDBase
{
	/**
	 * Twenty values per port: three status indexes, five operation rates, four data rates in MB
	 * per second and eight error-count deltas, in the order they are added to tempList.
	 */
	private static final int IBM_DS_8K_FC_PORT_MEASURE_COUNT = 20;

	/**
	 * Placeholder value for measures that cannot be computed yet.
	 */
	private static final double MINUS_FIVE = -5d;

	// property names of the port statistics, also used to keep previous & current state
	private static final String STATISTIC_TIME ="StatisticTime";
	/**
	 * The order of these names also matches indexes 1 to 17 of the saved state list, with
	 * StatisticTime at index 0.
	 */
	private static final String TOTAL_IOS ="TotalIOs";
	private static final String SCSI_READ_OPERATIONS ="SCSIReadOperations";
	private static final String SCSI_WRITE_OPERATIONS ="SCSIWriteOperations";
	private static final String PPRC_RECEIVED_OPERATIONS = "PPRCReceivedOperations";
	private static final String PPRC_SEND_OPERATIONS = "PPRCSendOperations";
	private static final String SCSI_BYTES_READ ="SCSIBytesRead";
	private static final String SCSI_BYTES_WRITTEN ="SCSIBytesWritten";
	private static final String PPRC_BYTES_RECEIVED ="PPRCBytesReceived";
	private static final String PPRC_BYTES_SEND ="PPRCBytesSend";
	private static final String FC_LINK_FAILURE_ERROR_COUNT ="FCLinkFailureErrorCount";
	private static final String FC_LOSS_SYN_ERROR_COUNT ="FCLossSynErrorCount";
	private static final String FC_LOSS_SIGNAL_ERROR_COUNT ="FCLossSignalErrorCount";
	private static final String FC_PRIMITIVE_SEQUENCE_ERROR_COUNT ="FCPrimitiveSequenceErrorCount";
	private static final String FC_INVALID_TRANSMISSION_WORD_COUNT ="FCInvalidTransmissionWordCount";
	private static final String FC_CRC_ERROR_COUNT ="FCCRCErrorCount";
	private static final String FC_ILLEGAL_FRAME_COUNT ="FCIllegalFrameCount";
	private static final String FC_OUT_OF_ORDER_ACK_COUNT ="FCOutOfOrderACKCount";



	/**
	 * Static and shared by every instance, and filled once from EgTesterInfo in the constructor.
	 * The emptiness check is repeated inside the synchronized block, so two constructors running
	 * at the same time load it only once.
	 */
	private static String fieldSep = new String("");  // field separator for the agent module
	/**
	 * Monitor object for that one-time load of fieldSep.
	 */
	private static String lock = new String("x");  // used as lock variable

	// all below property object path
	private static  ArrayList controllerPath = new ArrayList();
	private static  ArrayList portPath = new ArrayList();

	private static  ArrayList statisticPath = new ArrayList();

	/**
	 * Each path list holds seven entries in a fixed order that processPathNode reads: the
	 * association class, the class reached, two reference names of the association, two
	 * Boolean.FALSE flags and a null. The lists are applied in sequence: controllerPath from the
	 * system, portPath from each controller, and statisticPath from each port.
	 */
	static
	{
		// the Object Node structure

		// CIM_SystemDevice
		controllerPath.add("CIM_SystemDevice");
		controllerPath.add("CIM_SCSIProtocolController");
		controllerPath.add("GroupComponent");
		controllerPath.add("PartComponent");
		controllerPath.add(Boolean.FALSE);
		controllerPath.add(Boolean.FALSE);
		controllerPath.add(null);


		// physical port  CIM_ProtocolControllerForPort
		portPath.add("CIM_ProtocolControllerForPort");
		portPath.add("CIM_FCPort");
		portPath.add("Antecedent");
		portPath.add("dependent");
		portPath.add(Boolean.FALSE);
		portPath.add(Boolean.FALSE);
		portPath.add(null);

		statisticPath.add("CIM_ElementStatisticalData");
		statisticPath.add("CIM_BlockStorageStatisticalData");
		statisticPath.add("ManagedElement");
		statisticPath.add("Stats");
		statisticPath.add(Boolean.FALSE);
		statisticPath.add(Boolean.FALSE);
		statisticPath.add(null);

	}

	/**
	 * Maps the DeviceID of a port to its last raw readings: an 18-entry ArrayList of Double, with
	 * index 0 the statistic time in milliseconds and 1 to 17 the counters in constant order. It is
	 * replaced wholesale after a cycle that read at least one port, so a port absent from that
	 * cycle loses its baseline.
	 */
	private Hashtable prevHashtable = new Hashtable(); //contains the previous state informations


	/**
	 * Storage-system instance returned by findStorageSystem; it stays null until a lookup
	 * succeeds, and later cycles reuse it without asking the server again.
	 */
	private CIMInstance arrayInstance=null;

	/**
	 * The storage system is looked up on each call until it is found. Every later cycle then
	 * reuses arrayInstance.
	 */
	private boolean isFirstTime=true;
	/**
	 * Replaced on each computeMeasures call and closed in its finally block.
	 */
	private CIMClient client=null;

	private UserPrincipal principal=null;

	private PasswordCredential credential=null;

	/**
	 * Built once in the constructor; every client created later connects to this namespace.
	 */
	private CIMNameSpace ns=null;


	/**
	 * super(args) must run first, because protocol, targetHost, port, namespace, userName and
	 * password are read after it to build the connection settings.
	 */
	public IBMDS8KFCPortTest(String args[])
	{

		super(args);
		setMeasureCount(IBM_DS_8K_FC_PORT_MEASURE_COUNT);

		String url = protocol+"://"+targetHost+":"+port+"/"+namespace;


		ns = new CIMNameSpace(url);

		printOut(new StringBuffer("Host - ").append(ns.getHost()).append("  ")
		.append("|| Port - ").append(ns.getPort()).append(" ")
		.append("|| Scheme - ").append(ns.getScheme()).append(" ")
		.append("|| NameSpace - ").append(ns.getNameSpace()).toString());

		principal=new javax.wbem.client.UserPrincipal(userName);

		credential=new  javax.wbem.client.PasswordCredential(password);



		// The unsynchronized check skips the lock once fieldSep is set; the inner check stops a
		// second load by a thread that waited on the lock.
		if (fieldSep.length() == 0)
		{
			synchronized (lock)
			{
				if (fieldSep.length() == 0)
				{
					// return an Instance of EgTesterInfo
					EgTesterInfo testerInfo = new EgTesterInfo("agent");
					fieldSep = testerInfo.getDDSeparator1();
				}
			}
		}

	}	//	end constructor


	/*
	 * Compute Measures for the FC ports
	 */
	public void computeMeasures(Hashtable params)
	{
		// device id as key, current raw statistic values as value
		Hashtable newStats = new Hashtable();

		// Stays null unless a storage system is found; it is then filled per DeviceID with that
		// port's 20-value list.
		Hashtable measure = null;

		String elementName = null;
		double healthState = 0;


		// Rate locals start at -5 and are set back to -5 for each port before the division, so a
		// port with no usable time delta reports -5 rather than a stale or infinite rate.
		double scsiReads = MINUS_FIVE;
		double scsiWrites = MINUS_FIVE;
		double pprcReceived = MINUS_FIVE;
		double pprcSent = MINUS_FIVE;

		double scsiDataReads = MINUS_FIVE;
		double scsiDataWritten = MINUS_FIVE;
		double pprcDataReceived = MINUS_FIVE;
		double pprcDataSent =MINUS_FIVE;


		String statisticTimeStr =null;

		// Statistic timestamps in milliseconds, converted by timeStampToMillsecond with the
		// base-class format.
		double statisticTimeInMills =0;
		double diffStatisticTimeInMills =0;


		// Each counter has three locals: the current raw value, the value saved in prevHashtable,
		// and their difference.
		double totalIO =0;
		double preTotalIO = 0;
		double diffTotalIO = 0;
		double iops = MINUS_FIVE;

		double readOps=0;
		double previousReadOps=0;
		double diffReadOps =0;

		double writeOps =0;
		double preWriteOps =0;
		double diffWriteOps =0;

		double pprcReceivedOps =0;
		double prepprcReceivedOps =0;
		double diffpprcReceivedOps =0;

		double pprcSendOps =0;
		double preSendOps =0;
		double diffprcSendOps =0;


		double readBytes=0;
		double previousReadBytes=0;
		double diffReadBytes =0;

		double writeBytes =0;
		double preWriteBytes =0;
		double diffWriteBytes =0;

		double pprcBytesReceived =0;
		double prevpprcBytesReceived =0;
		double diffprcBytesReceived =0;

		double pprcBytesSend =0;
		double prepprcBytesSend =0;
		double diffprcBytesSend =0;

		double fcLinkFailureStatus =0;
		double preFcLinkFailureStatus =0;
		double diffFcLinkFailureStatus =0;

		double fcLossSynStatus =0;
		double preFcLossSynStatus =0;
		double diffFcLossSynStatus =0;

		double fcLossSignalStatus =0;
		double preFcLossSignalStatus =0;
		double diffFcLossSignalStatus =0;

		double fcPrimitiveStatus =0;
		double preFcPrimitiveStatus =0;
		double diffFcPrimitiveStatus =0;

		double fcInvalidStatus =0;
		double preFcInvalidStatus =0;
		double diffFcInvalidStatus =0;

		double fcCRCErrorCount =0;
		double preFcCRCErrorCount =0;
		double diffFcCRCErrorCount =0;

		double fcIllegalFrameCount =0;
		double preFcIllegalFrameCount =0;
		double diffFcIllegalFrameCount =0;

		double fcOutOfAckCount =0;
		double preFcOutOfAckCount =0;
		double diffFcOutOfAckCount =0;


		// opStatus and detailedStatus first hold raw CIM codes and are then overwritten with their
		// index values.
		int opStatus = 0 ;
		int detailedStatus  = 0;
		double healthStatIndex = 0 ;


		// ----------------------------------------------------------------------------------------------------------


		if (storageUniqueName!=null&&storageUniqueName.trim().length()!=0)
		{
			// get a CIM client instance
			try
			{
				// A new client is made each cycle and closed in the finally block below.
				// If construction fails, client keeps its old value.
				client = new CIMClient(ns,principal,credential);
			}
			catch(CIMException ce)
			{
				// display the CIM exception
				ce.printStackTrace();
			}


			// The flag is cleared only once a storage system is found, so a failed lookup is
			// retried on later cycles.
			if (isFirstTime==true)
			{
				arrayInstance=findStorageSystem(client,namespace,isEmbedded,storageUniqueName);
				isFirstTime=(arrayInstance==null);
			}



			try
			{

				if (arrayInstance !=null)
				{
					// The Name property is printed with its double quotes stripped.
					printOut(new StringBuffer().append("Storage System Unique name  : ").
							append(replaceAll(arrayInstance.getProperty("Name").getValue().toString(),"\"","")).toString());

					CIMObjectPath arrayObjPath=arrayInstance.getObjectPath();
					if (debug) printOut("CIM Objectpath :"+arrayObjPath);


					// First hop: the controllers associated with the storage system.
					Enumeration device=processPathNode(client,arrayObjPath,controllerPath);


					measure = new Hashtable();


					while (device!=null&&device.hasMoreElements())
					{

						// Each element here is a controller instance reached through
						// controllerPath.
						CIMInstance statistic =(CIMInstance)device.nextElement();
						if (debug) printOut("statistic1  :"+statistic);

						if (statistic!=null)
						{

							// Second hop: the FC ports linked to this controller.
							Enumeration viewAsdevice=processPathNode(client,statistic.getObjectPath(),portPath);

							Enumeration hostPortStat=null;
							ArrayList hostMeasureList = new ArrayList();

							CIMInstance viewInst = null;

							while (viewAsdevice!=null&&viewAsdevice.hasMoreElements())
							{

								ArrayList tempList = new ArrayList();

								CIMInstance fcPort =(CIMInstance)viewAsdevice.nextElement();
								if (debug) printOut("statistic2  :"+fcPort);

								// get elementName for port
								elementName = getPropertyValue(fcPort,  "DeviceID");

								if (debug) printOut("Element Name: "+elementName);

								// A blank DeviceID is only logged. The port is still processed,
								// but its results are dropped, because every put below needs a
								// non-blank key.
								if (elementName==null||elementName.trim().length()==0)
								{
									printOut("Element Name  is null ");
								}

								try
								{

									// The codes are read from the OperationalStatus vector of
									// arrayInstance. Both start at -5, so an empty vector or a
									// parse failure leaves -5 for opStatus, and a one-element
									// vector leaves -5 for detailedStatus.
									Vector strVector=getVectorValue( arrayInstance,"OperationalStatus");
									opStatus=detailedStatus = -5;
									opStatus=Integer.parseInt(strVector.get(0).toString());
									if (strVector.size()>1)
									{
										detailedStatus=Integer.parseInt(strVector.get(1).toString());
									}

								}
								catch (Exception ex)
								{
									printOut("Exception while processing  operational status");
									logToErrorFile("[ERROR]", reportingName,new StringBuffer().append(entity).append("  ").append("Exception while processing  operational status").toString());

								}

								// HealthState is read from the port itself and cast to int for the
								// index lookup.
								healthState = getPropertyValue(fcPort,  "HealthState",true);

								if (debug)
								{
									printOut("Port Element Name  :"+elementName);
									printOut("Port HealthState   :"+healthState);
									printOut("Port Operational Status :"+opStatus);
									printOut("Port Operational detailed  Status :"+detailedStatus);
								}




								// The three status indexes always lead the measure list, in this
								// order, whatever happens to the statistics below.
								healthStatIndex = getHealthStatusIndex((int)healthState);

								opStatus =   getOperationalStatusIndex (opStatus);
								detailedStatus =  getDetailedOperationalStatusIndex(detailedStatus);

								tempList.add(new Double(healthStatIndex));
								tempList.add(new Double(opStatus));
								tempList.add(new Double(detailedStatus));




								// Third hop: the statistics instance of the port. Only the first
								// element of the enumeration is used.
								if (fcPort!=null)
								{
									// get stat details here
									hostPortStat = processPathNode(client,fcPort.getObjectPath(),statisticPath);

									if (hostPortStat!=null&&hostPortStat.hasMoreElements())
									{
										viewInst = (CIMInstance)hostPortStat.nextElement();

										if (debug) printOut("statistic3  :"+viewInst);

										// If this DeviceID already has a baseline, each counter is
										// read, subtracted from the list entry at its fixed index,
										// and the rates follow. Otherwise only a baseline is
										// stored.
										if (prevHashtable.containsKey(elementName))
										{
											ArrayList list  = (ArrayList) prevHashtable.get(elementName);

											statisticTimeInMills= ((Double)list.get(0)).doubleValue();
											statisticTimeStr=getPropertyValue(viewInst,  STATISTIC_TIME);
											// Elapsed milliseconds between the saved and current
											// statistic timestamps; this is the divisor for every
											// rate below.
											diffStatisticTimeInMills =  timeStampToMillsecond(statisticTimeStr,format) -statisticTimeInMills;

											if (debug) printOut("Current statistic time stamp   :"+statisticTimeStr);

											preTotalIO = ((Double)list.get(1)).doubleValue();
											totalIO= getPropertyValue(viewInst,  TOTAL_IOS,true);
											diffTotalIO = totalIO -  preTotalIO ;

											previousReadOps = ((Double)list.get(2)).doubleValue();
											readOps= getPropertyValue(viewInst,  SCSI_READ_OPERATIONS,true);
											diffReadOps = readOps - previousReadOps;

											preWriteOps = ((Double)list.get(3)).doubleValue();
											writeOps= getPropertyValue(viewInst,  SCSI_WRITE_OPERATIONS,true);
											diffWriteOps = writeOps- preWriteOps;

											prepprcReceivedOps = ((Double)list.get(4)).doubleValue();
											pprcReceivedOps= getPropertyValue(viewInst,  PPRC_RECEIVED_OPERATIONS,true);
											diffpprcReceivedOps =  pprcReceivedOps - prepprcReceivedOps;

											preSendOps = ((Double)list.get(5)).doubleValue();
											pprcSendOps= getPropertyValue(viewInst,  PPRC_SEND_OPERATIONS,true);
											diffprcSendOps = pprcSendOps - preSendOps;

											// scsi read bytes
											previousReadBytes = ((Double)list.get(6)).doubleValue();
											readBytes= getPropertyValue(viewInst,  SCSI_BYTES_READ,true);
											diffReadBytes = readBytes - previousReadBytes;

											preWriteBytes = ((Double)list.get(7)).doubleValue();
											writeBytes= getPropertyValue(viewInst,  SCSI_BYTES_WRITTEN,true);
											diffWriteBytes = writeBytes - preWriteBytes;

											prevpprcBytesReceived = ((Double)list.get(8)).doubleValue();
											pprcBytesReceived= getPropertyValue(viewInst,  PPRC_BYTES_RECEIVED,true);
											diffprcBytesReceived = pprcBytesReceived - prevpprcBytesReceived;

											prepprcBytesSend = ((Double)list.get(9)).doubleValue();
											pprcBytesSend= getPropertyValue(viewInst,  PPRC_BYTES_SEND,true);
											diffprcBytesSend = pprcBytesSend - prepprcBytesSend;


											preFcLinkFailureStatus = ((Double)list.get(10)).doubleValue();
											fcLinkFailureStatus= getPropertyValue(viewInst,  FC_LINK_FAILURE_ERROR_COUNT,true);
											diffFcLinkFailureStatus = fcLinkFailureStatus - preFcLinkFailureStatus;

											preFcLossSynStatus = ((Double)list.get(11)).doubleValue();
											fcLossSynStatus= getPropertyValue(viewInst,  FC_LOSS_SYN_ERROR_COUNT,true);
											diffFcLossSynStatus = fcLossSynStatus - preFcLossSynStatus;

											preFcLossSignalStatus = ((Double)list.get(12)).doubleValue();
											fcLossSignalStatus= getPropertyValue(viewInst,  FC_LOSS_SIGNAL_ERROR_COUNT,true);
											diffFcLossSignalStatus = fcLossSignalStatus - preFcLossSignalStatus;

											preFcPrimitiveStatus = ((Double)list.get(13)).doubleValue();
											fcPrimitiveStatus= getPropertyValue(viewInst,  FC_PRIMITIVE_SEQUENCE_ERROR_COUNT,true);
											diffFcPrimitiveStatus = fcPrimitiveStatus - preFcPrimitiveStatus;

											preFcInvalidStatus = ((Double)list.get(14)).doubleValue();
											fcInvalidStatus= getPropertyValue(viewInst,  FC_INVALID_TRANSMISSION_WORD_COUNT,true);
											diffFcInvalidStatus = fcInvalidStatus - preFcInvalidStatus;

											preFcCRCErrorCount = ((Double)list.get(15)).doubleValue();
											fcCRCErrorCount= getPropertyValue(viewInst,  FC_CRC_ERROR_COUNT,true);
											diffFcCRCErrorCount =  fcCRCErrorCount - preFcCRCErrorCount;

											preFcIllegalFrameCount = ((Double)list.get(16)).doubleValue();
											fcIllegalFrameCount= getPropertyValue(viewInst,  FC_ILLEGAL_FRAME_COUNT,true);
											diffFcIllegalFrameCount = fcIllegalFrameCount - preFcIllegalFrameCount;

											preFcOutOfAckCount = ((Double)list.get(17)).doubleValue();
											fcOutOfAckCount= getPropertyValue(viewInst,  FC_OUT_OF_ORDER_ACK_COUNT,true);
											diffFcOutOfAckCount = fcOutOfAckCount - preFcOutOfAckCount;

											// Reset for each port so a value from an earlier port
											// in the loop never carries over when this port's time
											// delta is not positive.
											iops =scsiReads =scsiWrites =pprcReceived =pprcSent =MINUS_FIVE;
											scsiDataReads = scsiDataWritten =pprcDataReceived = pprcDataSent =MINUS_FIVE;

											// Rates are per second. With a 300000 ms delta and
											// 6000 more total I/Os, iops = 6000 / 300 = 20.0,
											// rounded to two decimals.
											if (diffStatisticTimeInMills>0)
											{

												// all metric IO / MB per Sec

												iops = roundDouble(diffTotalIO/(diffStatisticTimeInMills/1000),2);
												scsiReads = roundDouble(diffReadOps/(diffStatisticTimeInMills/1000),2);
												scsiWrites = roundDouble(diffWriteOps/(diffStatisticTimeInMills/1000),2);
												pprcReceived = roundDouble(diffpprcReceivedOps/(diffStatisticTimeInMills/1000),2);
												pprcSent = roundDouble(diffprcSendOps/(diffStatisticTimeInMills/1000),2);


												// Bytes / 1024 /1024 to get values in MB

												double tmpDouble = 0d;

												// Bytes become MB per second: a delta of 314572800
												// bytes is 300 MB, and over 300 s that gives 1.0. A
												// zero or negative byte delta, as after a counter
												// reset, gives 0 rather than a negative rate.
												if (diffReadBytes > 0)
												{
													tmpDouble = diffReadBytes / ( 1024 * 1024);
												}

												scsiDataReads = roundDouble( tmpDouble/(diffStatisticTimeInMills/1000),2);


												tmpDouble = 0d;
												if (diffWriteBytes > 0)
												{
													tmpDouble = diffWriteBytes / ( 1024 * 1024);
												}

												scsiDataWritten=  roundDouble( tmpDouble/(diffStatisticTimeInMills/1000) ,2) ;

												tmpDouble = 0d;
												if (diffprcBytesReceived > 0)
												{
													tmpDouble = diffprcBytesReceived / ( 1024 * 1024);
												}

												pprcDataReceived  = roundDouble( tmpDouble/(diffStatisticTimeInMills/1000),2);

												tmpDouble = 0d;
												if (diffprcBytesSend > 0)
												{
													tmpDouble = diffprcBytesSend / ( 1024 * 1024);
												}
												pprcDataSent  = roundDouble(tmpDouble/(diffStatisticTimeInMills/1000),2);

											}




											// operation rates

											tempList.add(new Double(iops));
											// The additions from here on fix measure positions 3
											// to 19, after the three status values.
											tempList.add(new Double(scsiReads));
											tempList.add(new Double(scsiWrites));
											tempList.add(new Double(pprcReceived));
											tempList.add(new Double(pprcSent));

											// data rates
											tempList.add(new Double(scsiDataReads));
											tempList.add(new Double(scsiDataWritten));
											tempList.add(new Double(pprcDataReceived));
											tempList.add(new Double(pprcDataSent));


											// Error counters are reported as raw differences, not
											// per-second rates, and are added even when the time
											// delta was not positive.
											tempList.add(new Double(diffFcLinkFailureStatus));
											tempList.add(new Double(diffFcLossSynStatus));
											tempList.add(new Double(diffFcLossSignalStatus));
											tempList.add(new Double(diffFcPrimitiveStatus));
											tempList.add(new Double(diffFcInvalidStatus));
											tempList.add(new Double(diffFcCRCErrorCount));
											tempList.add(new Double(diffFcIllegalFrameCount));
											tempList.add(new Double(diffFcOutOfAckCount));


											if (debug)
											{
												printOut("diffStatisticTimeInMills="+diffStatisticTimeInMills);
												printOut("diffTotalIOs="+diffTotalIO+" iops="+iops);
												printOut("diffSCSIReadOps="+diffReadOps+" scsiReads="+scsiReads);
												printOut("diffSCSIWriteOps="+diffWriteOps+" scsiWrites="+scsiWrites);
												printOut("diffPPRCReceivedOps="+diffpprcReceivedOps+" pprcReceived="+pprcReceived);
												printOut("diffPPRCSendOps="+diffprcSendOps+" pprcSent="+pprcSent);


												printOut("diffSCSIBytesRead="+diffReadBytes+" scsiDataReads="+scsiDataReads);
												printOut("diffSCSIBytesWritten="+diffWriteBytes+" scsiDataWritten="+scsiDataWritten);
												printOut("diffPPRCBytesReceived="+diffprcBytesReceived+" pprcDataReceived="+pprcDataReceived);
												printOut("diffPPRCBytesSend="+diffprcBytesSend+" pprcDataSent="+pprcDataSent);

												printOut("FCLinkFailureErrorCount="+diffFcLinkFailureStatus);
												printOut("FCLossSynErrorCount="+diffFcLossSynStatus);
												printOut("FCLossSignalErrorCount="+diffFcLossSignalStatus);
												printOut("FCPrimitiveSequenceErrorCount="+diffFcPrimitiveStatus);
												printOut("FCInvalidTransmissionWordCount="+diffFcInvalidStatus);
												printOut("FCCRCErrorCount="+diffFcCRCErrorCount);
												printOut("FCIllegalFrameCount="+diffFcIllegalFrameCount);
												printOut("FCOutOfOrderACKCount="+diffFcOutOfAckCount);

											}



											// save current state
											list = new ArrayList();

											//statisticTimeInMills
											list.add(new Double(timeStampToMillsecond(statisticTimeStr,format)));
											// The new list must keep the same index order as the
											// reads above, because the next cycle fetches each
											// value by position.
											list.add(new Double(totalIO));
											list.add(new Double(readOps));
											list.add(new Double(writeOps));
											list.add(new Double(pprcReceivedOps));
											list.add(new Double(pprcSendOps));

											// scsi read bytes
											list.add(new Double(readBytes));
											list.add(new Double(writeBytes));
											list.add(new Double(pprcBytesReceived));
											list.add(new Double(pprcBytesSend));

											list.add(new Double(fcLinkFailureStatus));
											list.add(new Double(fcLossSynStatus));
											list.add(new Double(fcLossSignalStatus));
											list.add(new Double(fcPrimitiveStatus));
											list.add(new Double(fcInvalidStatus));
											list.add(new Double(fcCRCErrorCount));
											list.add(new Double(fcIllegalFrameCount));
											list.add(new Double(fcOutOfAckCount));

											// store values in hashtable for further use
											if ((elementName!=null) && (elementName.trim().length()>0) )
											{
												// State and measures are kept only for non-blank
												// DeviceIDs; newStats replaces prevHashtable after
												// the loop.
												newStats.put(elementName,list);
												measure.put(elementName,tempList);
											}


										}
										else
										{
											// first read: save current state
											ArrayList list = new ArrayList();

											// First sighting of this DeviceID: the 18 raw values
											// are stored in the same order the difference branch
											// expects.
											double tmpDouble =   timeStampToMillsecond(getPropertyValue(viewInst,STATISTIC_TIME),format);

											list.add(new Double(tmpDouble));
											printOut("Statistic time  :"+new Double(tmpDouble));

											tmpDouble = getPropertyValue(viewInst,  TOTAL_IOS,true);

											list.add(new Double(tmpDouble));

											// scsi read operations
											tmpDouble = getPropertyValue(viewInst,  SCSI_READ_OPERATIONS,true);

											list.add(new Double(tmpDouble));
											// scsi write operations
											tmpDouble = getPropertyValue(viewInst,  SCSI_WRITE_OPERATIONS,true);

											list.add(new Double(tmpDouble));
											// pprc received operation
											tmpDouble = getPropertyValue(viewInst,  PPRC_RECEIVED_OPERATIONS,true);

											list.add(new Double(tmpDouble));

											// pprc send operations
											tmpDouble = getPropertyValue(viewInst,  PPRC_SEND_OPERATIONS,true);

											list.add(new Double(tmpDouble));

											// scsi read bytes
											tmpDouble = getPropertyValue(viewInst,  SCSI_BYTES_READ,true);

											list.add(new Double(tmpDouble));


											// scsi write bytes
											tmpDouble = getPropertyValue(viewInst,  SCSI_BYTES_WRITTEN,true);

											list.add(new Double(tmpDouble));


											// PPRC bytes received
											tmpDouble = getPropertyValue(viewInst,  PPRC_BYTES_RECEIVED,true);
											list.add(new Double(tmpDouble));

											// PPRC bytes sent
											tmpDouble = getPropertyValue(viewInst,  PPRC_BYTES_SEND,true);
											list.add(new Double(tmpDouble));

											// FC Link Failure reads
											tmpDouble = getPropertyValue(viewInst,  FC_LINK_FAILURE_ERROR_COUNT,true);
											list.add(new Double(tmpDouble));


											// FC Loss Syn Error Count
											tmpDouble = getPropertyValue(viewInst,  FC_LOSS_SYN_ERROR_COUNT,true);
											list.add(new Double(tmpDouble));


											// FC Loss Signal Error Count
											tmpDouble = getPropertyValue(viewInst,  FC_LOSS_SIGNAL_ERROR_COUNT,true);
											list.add(new Double(tmpDouble));


											// FC Primitive Sequence Error Count
											tmpDouble = getPropertyValue(viewInst,  FC_PRIMITIVE_SEQUENCE_ERROR_COUNT,true);
											list.add(new Double(tmpDouble));


											// FC Invalid Transmission Word Count
											tmpDouble = getPropertyValue(viewInst,  FC_INVALID_TRANSMISSION_WORD_COUNT,true);
											list.add(new Double(tmpDouble));


											// FC CRC Error Count
											tmpDouble = getPropertyValue(viewInst,  FC_CRC_ERROR_COUNT,true);
											list.add(new Double(tmpDouble));

											// FC Illegal Frame Count
											tmpDouble = getPropertyValue(viewInst,  FC_ILLEGAL_FRAME_COUNT,true);
											list.add(new Double(tmpDouble));


											// FC Out of Order ACK Count
											tmpDouble = getPropertyValue(viewInst,  FC_OUT_OF_ORDER_ACK_COUNT,true);
											list.add(new Double(tmpDouble));


											// no rates yet, only the status values
											ArrayList constantVal =  new ArrayList();
											constantVal.add(new Double(healthStatIndex));
											constantVal.add(new Double(opStatus));
											constantVal.add(new Double(detailedStatus));

											// Positions 3 to 19 are filled with
											// DEFAULT_MINUS_FIVE, so the list has the same
											// 20-value length as a full reading.
											for(int i=3; i<IBM_DS_8K_FC_PORT_MEASURE_COUNT ; i++){
												constantVal.add(DEFAULT_MINUS_FIVE);
											}

											if ((elementName!=null) &&(elementName.trim().length()> 0))
											{
												newStats.put(elementName,list);
												measure.put(elementName,constantVal);
											}

										}

									}

								}
								else
								{
									// With no port instance the list is still padded to 20 values.
									// No state is saved, so the next read of this DeviceID starts
									// as a first read.
									for(int i=3; i<IBM_DS_8K_FC_PORT_MEASURE_COUNT ; i++){
										tempList.add(DEFAULT_MINUS_FIVE);
									}

									if ((elementName!=null) && (elementName.trim().length()>0) )
									{
										measure.put(elementName,tempList);
									}

								}


							}	// while ports
						}
						else
						{
							// A null controller entry sets newStats to null, and the check after
							// the loop then keeps the old baseline for this cycle.
							newStats=null;

						}


					}	// while Device

				}

				// The baseline is swapped only when this cycle read at least one port, so a cycle
				// with no readable ports keeps the previous baselines.
				if (newStats!=null&&(!newStats.isEmpty())&&newStats.size()>0)
				{
					prevHashtable = newStats;
				}


				if (debug) printOut("Measure datas are :");

				// Each port's list goes to addNewMeasure under its DeviceID. Hashtable key order
				// is unspecified, so ports are reported in no fixed order.
				Enumeration responceEnum =  measure.keys();

				// ----------------------------------------------------------------------------------------------

				// process measure records

				while (responceEnum!=null&&responceEnum.hasMoreElements())
				{
					String key = (String)responceEnum.nextElement();
					ArrayList tmpList =  (ArrayList) measure.get(key);

					if (debug)
					{
						printOut(new StringBuffer("Key   :").append(key).toString());
						printOut(new StringBuffer("Value :").append(tmpList).toString());
					}

					addNewMeasure(key,tmpList);

				}

				// ----------------------------------------------------------------------------------------------


			}	//	end try
			catch (Exception ce)
			{
				// Any failure in the walk is printed and logged to the error file with the entity
				// name. A failure before the baseline swap leaves prevHashtable unchanged.
				printOut(new StringBuffer("Exception : ").append(ce).toString());
				logToErrorFile("[ERROR]", reportingName,new StringBuffer().append(entity).append("  ").append("Exception : ").append(ce).toString());
				ce.printStackTrace();
			}
			finally
			{
				// close any open connection
				try
				{
					// The client is closed whether or not the walk succeeded; a failure to close
					// is only printed.
					if (client!=null) client.close();
				}
				catch (Exception closeEx)
				{
					closeEx.printStackTrace();
				}
			}

		}
		else
		{
			// Without a storage name, no connection is made at all.
			printOut("Storage name does not match,please re-enter ");
		}
	}	//	end computeMeasures()

	/**
	 * Runs one instance forever, calling computeMeasures every 300000 ms, which is five minutes.
	 * Exceptions and interrupts are both swallowed, so the loop never ends by itself.
	 */
	public static void main(String args[])
	{

		// Prints the expected argument flags, then passes the raw arguments to the constructor and
		// so to the base class.
		System.out.println("Usage :<Test_name> -host <SMIS_agent_IP> -user <SMIS_agent_CIM_Server_username> -password <SMIS_agent_CIM_Server_password> -ssl <ssl> -CIM_Server_Port <CIM_Server_Port> -isEmbedded <SMIS_agent_embeded> -serialNumber <Storage_System_SerialNumber> -nameSpace <Namespace>\n" +
     			" e.g :<Test_name> -host 192.168.8.55 -user admin -password admin -ssl false -CIM_Server_Port 5988 -isEmbedded no -serialNumber FCNMM094900059 -nameSpace /root/emc ");
		IBMDS8KFCPortTest test = new IBMDS8KFCPortTest(args);

		while (true)
		{
			try
			{
				// A fresh, empty Hashtable is passed each time; computeMeasures does not read its
				// parameter.
				test.computeMeasures(new Hashtable()) ;
				try
				{
					Thread.sleep(300000);
				}
				catch (Exception intEx)
				{
				}

			}
			catch (Exception e)
			{
			}
		}
	}
}
