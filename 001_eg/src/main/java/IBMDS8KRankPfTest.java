/*
 * Computes per-rank performance rates from cumulative counters read over CIM/WBEM, by taking the
 * difference between two successive readings of the same rank. Each computeMeasures pass
 * enumerates IBMTSDS_RankStatistics instances keyed by InstanceID. The first time an ID is seen,
 * the pass stores its raw counters and reports nine DEFAULT_MINUS_FIVE placeholders. On later
 * passes it subtracts the stored sample from the current one and divides by the elapsed seconds.
 * prevHashtable carries the samples between passes, so rates appear only when computeMeasures is
 * called again on the same object, as main does every five minutes.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.client.CIMClient;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

public class IBMDS8KRankPfTest extends SANRAIDBase {

	/**
	 * Length of every reported list, both the nine computed rates and the first-pass placeholders.
	 */
	private static final int IBM_DS_8K_RANK_PERFORMANCE_MEASURE_COUNT = 9; 

	private static final String STATISTIC_TIME = "StatisticTime";
	private static final String TOTAL_IOS = "TotalIOs";
	private static final String READ_OPERATIONS = "ReadOperations";
	private static final String WRITE_OPERATIONS = "WriteOperations";
	private static final String READ_RESPONSETIME = "ReadResponseTime";
	private static final String WRITE_RESPONSETIME = "WriteResponseTime";
	private static final String BYTES_READ = "BytesRead";
	private static final String BYTES_WRITTEN = "BytesWritten";
	private  static String fieldSep = new String("");   // field separator
	private  static String lock = new String("x");

	// previous reading

	private Hashtable prevHashtable = new Hashtable();

	private  CIMClient client = null;
	private  UserPrincipal principal = null;
	private  PasswordCredential credential = null;
	private  CIMNameSpace ns = null;

	public IBMDS8KRankPfTest(String[] args) {
		super(args);

		setMeasureCount(IBM_DS_8K_RANK_PERFORMANCE_MEASURE_COUNT);

		String uri = protocol + "://" + targetHost + ":" + port + "/" + namespace;
		ns = new CIMNameSpace(uri);
		printOut("Host - "+ns.getHost()+"  || Port - "+ns.getPort()+" || Scheme - "+ns.getScheme()+ " || NameSpace - " +ns.getNameSpace());
		principal = new UserPrincipal(userName);
		credential = new PasswordCredential(password);

		if (fieldSep.length() == 0) {
			synchronized (lock) {
				if (fieldSep.length() == 0) {
					// Filled only while the shared separator is still empty, under the lock, so
					// later constructors leave it as it is.
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}

	}

	public void computeMeasures(Hashtable params) {
		// Collects only the samples seen in this pass. If it ends non-empty it replaces
		// prevHashtable wholesale, so a rank missing from this pass loses its baseline.
		Hashtable tmpPrevHashtable = new Hashtable();
		Enumeration enm = null;
		Hashtable measureByKey = null;

	

		CIMInstance currInst = null;

		String statisticTime = null;
		String instanceId = null;

		double currStatisticTimeInMills = 0.0;
		double currTotalIOs = 0.0;
		double currReadOps = 0.0;
		double currWriteOps = 0.0;
		double currReadRespTime = 0.0;
		double currWriteRespTime = 0.0;
		double currBytesRead = 0.0;
		double currBytesWritten = 0.0;

		double statisticTimeInMills = 0.0;
		double totalIOs = 0.0;
		double readOps = 0.0;
		double writeOps = 0.0;
		double readRespTime = 0.0;
		double writeRespTime = 0.0;
		double bytesRead = 0.0;
		double bytesWritten = 0.0;

		double diffStatisticTimeInMills = 0.0;
		double diffTotalIOs = 0.0;
		double diffReadIOs = 0.0;
		double diffWriteIOs = 0.0;
		double diffReadRespTime = 0.0;
		double diffWriteRespTime = 0.0;
		double diffBytesRead = 0.0;
		double diffBytesWritten = 0.0;

		double iops = -5.0;
		double readIops = -5.0;
		double writeIops = -5.0;
		double dataReads = -5.0;
		double dataWritten = -5.0;
		double avgReadSize = -5.0;
		double avgWriteSize = -5.0;
		double avgReadRespTime = -5.0;
		double avgWriteRespTime = -5.0;



		// A null or blank storage name skips all CIM work and only prints a message.
		if(storageUniqueName!=null && storageUniqueName.trim().length()!=0)

		{


			// If client creation fails, client can stay null. The enumeration then throws into its
			// catch, enm stays null, and the pass reports nothing.
			try {
				client = new CIMClient(ns, principal, credential);
			} catch (CIMException e) {
				e.printStackTrace();
			}

			String className = "IBMTSDS_RankStatistics";

			try {
				enm = client.enumerateInstances(new CIMObjectPath(className), true, false);
			} catch(Exception e) 
			{
				printOut("Exception : "+ e);
				e.printStackTrace();
			}

			try {
				measureByKey = new Hashtable();
				while (enm!= null && enm.hasMoreElements()) {
					currInst = (CIMInstance) enm.nextElement();

					if (debug) printOut("statistic1  :"+currInst);
					if (currInst != null) {

						ArrayList arrList = new ArrayList();

						instanceId = getPropertyValue(currInst, "InstanceID");
						if (debug) printOut("InstanceID: "+ instanceId);
						// A rank that has a stored sample gets rates. A rank without one only
						// records a baseline.
						if (prevHashtable.containsKey(instanceId)) {

							ArrayList prevRankPerfE = (ArrayList)prevHashtable.get(instanceId);
							// Stored sample layout: 0 time in ms, 1 total IOs, 2 reads, 3 writes,
							// 4 read response time, 5 write response time, 6 bytes read, 7 bytes
							// written. Both places that build samples must keep this order.
							statisticTimeInMills = ((Double)prevRankPerfE.get(0)).doubleValue();
							statisticTime = getPropertyValue(currInst, "StatisticTime");
							// Uses the date format held by the base class to turn the CIM
							// timestamp into milliseconds.
							currStatisticTimeInMills = timeStampToMillsecond(statisticTime, format);
							diffStatisticTimeInMills = currStatisticTimeInMills - statisticTimeInMills;
							if (debug) printOut("Current statistic time stamp   :"+ statisticTime);


							totalIOs = ((Double)prevRankPerfE.get(1)).doubleValue();
							currTotalIOs = getPropertyValue(currInst, "TotalIOs",true);
							diffTotalIOs = currTotalIOs - totalIOs;


							readOps = ((Double)prevRankPerfE.get(2)).doubleValue();
							currReadOps = getPropertyValue(currInst, "ReadOperations",true);
							diffReadIOs = currReadOps - readOps;


							writeOps = ((Double)prevRankPerfE.get(3)).doubleValue();
							currWriteOps = getPropertyValue(currInst, "WriteOperations",true);
							diffWriteIOs = currWriteOps - writeOps;


							readRespTime = ((Double)prevRankPerfE.get(4)).doubleValue();
							currReadRespTime = getPropertyValue(currInst, "ReadResponseTime",true);
							diffReadRespTime = currReadRespTime - readRespTime;


							writeRespTime = ((Double)prevRankPerfE.get(5)).doubleValue();
							currWriteRespTime = getPropertyValue(currInst, "WriteResponseTime",true);
							diffWriteRespTime = currWriteRespTime - writeRespTime;


							bytesRead = ((Double)prevRankPerfE.get(6)).doubleValue();
							currBytesRead = getPropertyValue(currInst, "BytesRead",true);
							diffBytesRead = currBytesRead - bytesRead;


							bytesWritten = ((Double)prevRankPerfE.get(7)).doubleValue();
							currBytesWritten = getPropertyValue(currInst, "BytesWritten",true);
							diffBytesWritten = currBytesWritten - bytesWritten;

							// defaults for this rank when no time has elapsed
							iops = -5.0;
							readIops = -5.0;
							writeIops = -5.0;
							dataReads = -5.0;
							dataWritten = -5.0;
							avgReadRespTime = -5.0;
							avgWriteRespTime = -5.0;
							avgReadSize = -5.0;
							avgWriteSize = -5.0;


							// The locals outlive each loop turn, so the reset above keeps one
							// rank's rates from leaking into the next. A zero or negative time gap
							// leaves all nine values at -5.
							if (diffStatisticTimeInMills > 0.0) {



								// Example: 30000 IOs over 300000 ms means 300 seconds, which gives
								// 100.0.
								iops = roundDouble(diffTotalIOs/(diffStatisticTimeInMills/1000.0),2);
								readIops = roundDouble(diffReadIOs/(diffStatisticTimeInMills/1000.0),2);
								writeIops = roundDouble(diffWriteIOs/(diffStatisticTimeInMills/1000.0),2);

								double readSizeInMB = 0.0;
								// A zero or negative byte difference counts as 0 MB. Example:
								// 314572800 bytes over 300 seconds gives 300 MB, or 1.0 MB/s.
								if (diffBytesRead > 0.0)
									readSizeInMB = diffBytesRead/1048576.0;
								dataReads = roundDouble(readSizeInMB/(diffStatisticTimeInMills/1000.0),2);

								double writeSizeInMB = 0.0;
								if (diffBytesWritten > 0.0)
									writeSizeInMB = diffBytesWritten/1048576.0;
								dataWritten = roundDouble(writeSizeInMB/(diffStatisticTimeInMills/1000.0),2);

								// Averages are computed only when the operation count grew, which
								// avoids dividing by zero. Example: 300 MB over 76800 reads rounds
								// to 0.0039 MB per read. Response time is averaged per operation
								// to three places, in the counter's own unit.
								if (diffReadIOs > 0.0) {
									avgReadSize = roundDouble(readSizeInMB/diffReadIOs,4);
									if (diffReadRespTime > 0.0)
										avgReadRespTime = roundDouble(diffReadRespTime/diffReadIOs,3);
								}
								if (diffWriteIOs > 0.0) {
									avgWriteSize = roundDouble(writeSizeInMB/diffWriteIOs,4);
									if (diffWriteRespTime > 0.0)
										avgWriteRespTime = roundDouble(diffWriteRespTime/diffWriteIOs,3);
								}

							}

							// add measures for current rank
							arrList.add(new Double(iops));
							arrList.add(new Double(readIops));
							arrList.add(new Double(writeIops));
							arrList.add(new Double(dataReads));
							arrList.add(new Double(dataWritten));
							arrList.add(new Double(avgReadSize));
							arrList.add(new Double(avgWriteSize));
							arrList.add(new Double(avgReadRespTime));
							arrList.add(new Double(avgWriteRespTime));

							if (debug){

								printOut("diffStatisticTimeInMills="+ diffStatisticTimeInMills);
								printOut("diffTotalIOs="+ diffTotalIOs+" iops="+ iops);
								printOut("diffReadIOs="+ diffReadIOs+"  reads"+ readIops);
								printOut("diffWriteIOs="+ diffWriteIOs+"  writes="+ writeIops);
								printOut("diffBytesRead="+ diffBytesRead+"  dataReads="+ dataReads);
								printOut("diffBytesWritten="+ diffBytesWritten+"  dataWritten="+ dataWritten);
								printOut("avgReadSize="+ avgReadSize);
								printOut("avgWriteSize="+ avgWriteSize);
								printOut("diffReadRespTime="+ diffReadRespTime+"  avgReadRespTime="+ avgReadRespTime);
								printOut("diffWriteRespTime="+ diffWriteRespTime+"  avgWriteRespTime="+ avgWriteRespTime);
							}

							// keep for next reading
							ArrayList sample = new ArrayList();
							// The current raw counters become the baseline for this rank's next
							// pass.
							sample.add(new Double(currStatisticTimeInMills));
							sample.add(new Double(currTotalIOs));
							sample.add(new Double(currReadOps));
							sample.add(new Double(currWriteOps));
							sample.add(new Double(currReadRespTime));
							sample.add(new Double(currWriteRespTime));
							sample.add(new Double(currBytesRead));
							sample.add(new Double(currBytesWritten));

							// The list order above (IOPS, read IOPS, write IOPS, read MB/s, write
							// MB/s, average read and write sizes, average read and write response
							// times) is the order reported. Blank IDs are skipped, and a repeated
							// ID keeps its last entry.
							if(instanceId!=null&&instanceId.trim().length()>0)
							{
								tmpPrevHashtable.put(instanceId, sample);
								measureByKey.put(instanceId, arrList);
							}



						}

						else
						{
							//initial data
							ArrayList sample = new ArrayList();
							// The timestamp is parsed a second time only for the printout.
							sample.add(new Double(timeStampToMillsecond(getPropertyValue(currInst, "StatisticTime"), format)));
							printOut("Statistic time  :"+ new Double(timeStampToMillsecond(getPropertyValue(currInst, "StatisticTime"), format)));
							sample.add(new Double(getPropertyValue(currInst, "TotalIOs",true)));
							sample.add(new Double(getPropertyValue(currInst, "ReadOperations",true)));
							sample.add(new Double(getPropertyValue(currInst, "WriteOperations",true)));
							sample.add(new Double(getPropertyValue(currInst, "ReadResponseTime",true)));
							sample.add(new Double(getPropertyValue(currInst, "WriteResponseTime",true)));
							sample.add(new Double(getPropertyValue(currInst, "BytesRead",true)));
							sample.add(new Double(getPropertyValue(currInst, "BytesWritten",true)));
							
							ArrayList primaryKeySample = new ArrayList();
							
							// On a first sighting, placeholders fill out a full-length list so
							// every known rank is still reported.
							for (int i = 0; i < IBM_DS_8K_RANK_PERFORMANCE_MEASURE_COUNT; i++) {
								primaryKeySample.add(DEFAULT_MINUS_FIVE);
							}
							
							if(instanceId!=null&&instanceId.trim().length()>0)
							{
								tmpPrevHashtable.put(instanceId, sample);
								measureByKey.put(instanceId, primaryKeySample);
							}
						}


					}

					else {

						// Discarding this pass's table keeps the previous baselines in place.
						tmpPrevHashtable = null;

					}
				}

				// The old baselines stay in place when this pass gathered no samples at all.
				if (tmpPrevHashtable != null && !tmpPrevHashtable.isEmpty() && tmpPrevHashtable.size() > 0) prevHashtable = tmpPrevHashtable;

				if (debug) printOut("Measure datas are :");
				enm = measureByKey.keys();
				while (enm != null && enm.hasMoreElements()) {
					String key = (String) enm.nextElement();
					ArrayList tmp = (ArrayList)measureByKey.get(key);
					if (debug){
						printOut("Key   :"+ key);
						printOut("Value :"+ tmp);
					}

					addNewMeasure(key, tmp);
				}

			}catch(Exception e)
			{
				printOut("Exception : "+ e);
				logToErrorFile("[ERROR]", reportingName, entity + "  Exception : "+ e);
				e.printStackTrace();
			}
			finally
			{
				// close any open connection, also after an exception
				if (client != null) client.close();
			}

		}

		else printOut("Storage name does not match,please re-enter ");

		return;

		}

	public static void main(String args[]) {
		System.out.println("Usage :<Test_name> -host <SMIS_agent_IP> -user <SMIS_agent_CIM_Server_username> -password <SMIS_agent_CIM_Server_password> -ssl <ssl> -CIM_Server_Port <CIM_Server_Port> -isEmbedded <SMIS_agent_embeded> -serialNumber <Storage_System_SerialNumber> -nameSpace <Namespace>"
				+"\n"+ " e.g :<Test_name> -host 192.168.8.55 -user admin -password admin -ssl false -CIM_Server_Port 5988 -isEmbedded no -serialNumber FCNMM094900059 -nameSpace /root/emc ");

		IBMDS8KRankPfTest test = new IBMDS8KRankPfTest(args);
		// Runs forever, one pass every 300000 ms, which is five minutes. Any exception is
		// swallowed, so the loop keeps going. The first pass yields only placeholders, and rates
		// start from the second pass.
		while(true)
		{
			try {
				test.computeMeasures(new Hashtable());
				Thread.sleep(300000L);
				}catch(Exception e ){}
			}
		
		}//--end of main()

}
