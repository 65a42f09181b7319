/*
 * Samples infrastructure statistics over the JVM connection and reports thirteen values. Seven are
 * reported as read: average transfer time, FDR buffer life, FDR aging time, tasks exceeding
 * capacity and the three retry counts. Four are raw changes since the previous sample: maxed-out
 * errors, successful connections, total connections and total transfer time. Two are per-second
 * rates: FDR buffer wraps and total tasks. Six last* fields carry the previous sample between
 * calls, so the first successful call reports -5 for every delta and rate.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class SiebelInfrastrtTest extends SiebelBase
{
	private static final int measureCount = 13;

	/**
	 * -1 means no sample has been stored yet; deltas are taken only when none of the six baselines
	 * is still -1.
	 */
	private double lastMaxedoutErr = -1D;
	private double lastSuccesConn = -1D;
	private double lastTotalConn = -1D;
	private double lastTotalTransfer = -1D;
	private double lastFDRBuffWrap = -1D;
	
	private double lastCpuTime = -1D;
	private double lastElapTime = -1D;
	private double lastMaxPeakMem = -1D;
	private double lastMinPeakMem = -1D;
	private double lastSleepTime = -1D;
	private double lastSleeps = -1D;
	private double lastTotalTasks = -1D;
	private double lastTotalExceed = -1D;
	
	private double lastDbConn = -1D;
	private double lastDLRbk = -1D;
	private double lastExhaustedRetry = -1D;

	public SiebelInfrastrtTest(String[] args)
	{
		super(args);
		// Thirteen matches the entries added to measureList in each sample.
		setMeasureCount(measureCount);
		isDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable hashtable)
	{
		String sAvgTransferTime = "";
		String sComponentMaxedOutError = "";
		String sSuccesConnections = "";
		String sTotalConnections = "";
		String sTotalTransferTime = "";	
		String sFDRBufferWraps = "";
		String sFDRBufferLifeInsec = "";
		String sFDRAvgtimebwAging = "";
		String sTotalTasks = "";
		String sTasksExceed = "";
		String sDbConRetries = "";
		String sDLRbkRetries = "";
		String sExhaustedRetries = "";
		
		String sCpuTime = "";
		String sElapsedTime = "";
		String sMaxPeakMem = "";
		String sMinPeakMem = "";
		String sSleepTime = "";
		String sSleeps = "";	

		
		// -5 is the value reported for anything that cannot be read or computed.
		double avgTransferTime = -5D;
		double componentMaxedOutError = -5D;
		double succesConnections = -5D;
		double totalConnections	= -5D;
		double totalTransferTime = -5D;
		double fDRBufferWraps = -5D;
		double fDRBufferLifeInsec = -5D;
		double fDRAvgtimebwAging = -5D;
		double totalTasks = -5D;
		double tasksExceed = -5D;
		double dbConRetries = -5D;
		double dLRbkRetries = -5D;
		double exhaustedRetries = -5D;
		
		double temptotalTransferTime_int = -5D;
		double temptotalCon_int = -5D;
		double temptotalTasks_int = -5D;
		double tempfDRBufferWraps_int = -5D;
		double temptotalTransferError_int = -5D;

		double tempcpuTime_int = -5D;
		double tempelapTime_int = -5D;
		double tempmaxPeakMem_int = -5D;
		double temminPeakMem_int = -5D;
		double tempsleepTime_int = -5D;
		double tempsleeps_int = -5D;
		
		// On a failed connect the connection is still closed, nothing is reported, and the
		// baselines are not touched.
		if(!connectToJVM())
		{
			closeJVMConn();
			return;
		}

		Hashtable appstatistics = getStatistics();
		if(debug)System.out.println(("[SiebelInfraStrtTest]Appstatistics============>") + appstatistics);

		// Here the connection is closed on the empty path as well; a null or empty table leaves
		// the baselines unchanged.
		if(appstatistics == null || appstatistics.size() == 0)
		{
			closeJVMConn();
			return;
		}
		closeJVMConn();
		ArrayList measureList = new ArrayList();

		// Keys must match the statistic names exactly; a missing key hands null to stringtoDouble.
		sAvgTransferTime = (String)appstatistics.get("Avg. Transfer Time");
		sComponentMaxedOutError = (String)appstatistics.get("Component Maxed Out Error");
		sSuccesConnections = (String)appstatistics.get("Successful Connections");
		sTotalConnections = (String)appstatistics.get("Total Connections");
		sTotalTransferTime = (String)appstatistics.get("Total Transfer Time");
		sFDRBufferWraps = (String)appstatistics.get("FDR Buffer Wraps");
		sFDRBufferLifeInsec = (String)appstatistics.get("FDR Buffer Life in seconds");
		sFDRAvgtimebwAging = (String)appstatistics.get("FDR Avg time between aging");
		sTotalTasks = (String)appstatistics.get("Total Tasks");
		sTasksExceed = (String)appstatistics.get("Tasks Exceeding Configured Capacity");
		sDbConRetries = (String)appstatistics.get("Num of DBConn Retries");
		sDLRbkRetries = (String)appstatistics.get("Num of DLRbk Retries");
		sExhaustedRetries = (String)appstatistics.get("Num of Exhausted Retries");
		   
		avgTransferTime = stringtoDouble(sAvgTransferTime);
		componentMaxedOutError = stringtoDouble(sComponentMaxedOutError);
		succesConnections = stringtoDouble(sSuccesConnections);
		totalConnections = stringtoDouble(sTotalConnections);
		totalTransferTime = stringtoDouble(sTotalTransferTime);
		fDRBufferWraps = stringtoDouble(sFDRBufferWraps);
		fDRBufferLifeInsec = stringtoDouble(sFDRBufferLifeInsec);
		fDRAvgtimebwAging = stringtoDouble(sFDRAvgtimebwAging);
		totalTasks = stringtoDouble(sTotalTasks);
		tasksExceed = stringtoDouble(sTasksExceed);
		dbConRetries = stringtoDouble(sDbConRetries);
		dLRbkRetries = stringtoDouble(sDLRbkRetries);
		exhaustedRetries = stringtoDouble(sExhaustedRetries);

		
		
		// deltas and rates are only computed once a previous sample exists
		if(lastMaxedoutErr != -1D && lastSuccesConn!=-1D && lastTotalConn!=-1D
			&& lastTotalTransfer!=-1D && lastFDRBuffWrap!=-1D && lastTotalTasks!=-1D)
		{			
			// The temp locals do not hold what their names suggest: tempcpuTime_int receives the
			// maxed-out error change, and each local is reported in the position fixed below.
			// These four changes are not divided by time, so total connections of 40 and then 55
			// give 15.
			if(componentMaxedOutError >= 0.0D && lastMaxedoutErr >= 0.0D)
					tempcpuTime_int = (componentMaxedOutError-lastMaxedoutErr);
			if(succesConnections >= 0.0D && lastSuccesConn >= 0.0D)
					tempelapTime_int = (succesConnections -lastSuccesConn);
			if(totalConnections >= 0.0D && lastTotalConn >= 0.0D)
					tempmaxPeakMem_int = (totalConnections -lastTotalConn);
			if(totalTransferTime >= 0.0D && lastTotalTransfer >= 0.0D)
					temminPeakMem_int = (totalTransferTime -lastTotalTransfer);
			// For example, buffer wraps of 10 and then 40 over 60 seconds give (40-10)/60 = 0.5
			// per second; a zero interval leaves -5.
			if(fDRBufferWraps >= 0.0D && lastFDRBuffWrap >= 0.0D && timeSinceLastTest > 0.0D)
					tempsleepTime_int = ((fDRBufferWraps -lastFDRBuffWrap)/timeSinceLastTest);
			if(totalTasks >= 0.0D && lastTotalTasks >= 0.0D && timeSinceLastTest > 0.0D)
					tempsleeps_int = ((totalTasks -lastTotalTasks)/timeSinceLastTest);
		}				
		

		// Stored even when negative; a failed read (-5) as baseline leaves the next delta at -5.
		lastMaxedoutErr = componentMaxedOutError;
		lastSuccesConn= succesConnections;
		lastTotalConn = totalConnections;
		lastTotalTransfer = totalTransferTime;
		lastFDRBuffWrap = fDRBufferWraps;
		lastTotalTasks = totalTasks;


		// Order fixes the measure positions: average transfer time, the four changes, the wraps
		// rate, buffer life, aging time, the tasks rate, tasks exceeding capacity, then the three
		// retry counts.
		measureList.add(new Double(avgTransferTime));
		measureList.add(new Double(tempcpuTime_int));
		measureList.add(new Double(tempelapTime_int));
		measureList.add(new Double(tempmaxPeakMem_int));
		measureList.add(new Double(temminPeakMem_int));
		measureList.add(new Double(tempsleepTime_int));
		measureList.add(new Double(fDRBufferLifeInsec));
		measureList.add(new Double(fDRAvgtimebwAging));
		measureList.add(new Double(tempsleeps_int));
		measureList.add(new Double(tasksExceed));	
		measureList.add(new Double(dbConRetries));
		measureList.add(new Double(dLRbkRetries));
		measureList.add(new Double(exhaustedRetries));



		if(debug)System.out.println(("[siebelInfraTest]measurelist======>") + measureList);
		addNewMeasure(measureList);
	}

	/**
	 * Runs one sample from the command-line arguments; computeMeasures does not read the empty
	 * table.
	 */
	public static void main(String[] args)
	{
		SiebelInfrastrtTest siebelInfrastrtTest = new SiebelInfrastrtTest(args);
		Hashtable hashtable = new Hashtable();
		siebelInfrastrtTest.computeMeasures(hashtable);
	}
}
