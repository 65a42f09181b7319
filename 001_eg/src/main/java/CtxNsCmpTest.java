/*
 * Reports compression and decompression statistics for the current reportingName as one row of 29
 * measures. Each call runs collectMetrics() and reads a 29-entry list from compressionHash. It
 * turns the cumulative counters in that list into differences against the values kept in the prev*
 * fields from the previous call, converts byte differences to megabytes and caps the ratios at
 * 100. It then passes the finished row to addNewMeasure. The prev* fields are the only state kept
 * between calls, so calls must follow the order of collection. The first successful call, and any
 * call after a counter was missing, reports -1 for the affected differences. Failures are printed
 * and logged rather than thrown.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
* The class CtxNsCmpTest collects all the compression related metrics from
* Citrix NetScaler and reports them as measures.
**/
public class CtxNsCmpTest extends CtxNsTestBase
{
	/**
	*  Cache the values got from the previous data collection.
	**/
	private double prevCompTotalRequests = -1;
	/**
	 * Each prev* field holds the raw cumulative value from the last completed collection, or -1
	 * before the first one. A stored -5 means that counter was missing last time. Any negative
	 * stored value makes the matching difference report -1. Ratio entries have no prev* field
	 * because they are never differenced.
	 */
	private double prevCompTotalRxbytes = -1;
	private double prevCompTotalTxbytes = -1;
	private double prevCompTotalRxpackets = -1;
	private double prevCompTotalTxpackets = -1;
	private double prevCompTcpTotalRxbytes = -1;
	private double prevCompTcpTotalTxbytes = -1;
	/**
	 * Stored partner of cmpTcpTotalRxpackets (list index 10); it is read in the difference step
	 * and rewritten in the save step.
	 */
	private double prevCompTcpTotalRxpacket = -1;
	private double prevCompTcpTotalTxpackets = -1;

	/**
	 * Previous values of the four counters at list indexes 14 to 17.
	 */
	private double prevCompTcpTotalQuantum = -1;
	private double prevCompTcpTotalPush = -1;
	private double prevCompTcpTotalEoi = -1;
	private double prevCompTcpTotalTimer = -1;
	
	/**
	 * Previous decompression byte and packet counters, list indexes 18 to 21.
	 */
	private double prevDeCompTcpRxbytes = -1;
	private double prevDeCompTcpTxbytes = -1;
	private double prevDeCompTcpRxpackets = -1;
	private double prevDeCompTcpTxpackets = -1;

	/**
	 * Previous decompression error counters, list indexes 24 to 28.
	 */
	private double prevDeCompTcpErrdata = -1;
	private double prevDeCompTcpErrLessdata = -1;
	private double prevDeCompTcpErrMoredata = -1;
	private double prevDeCompTcpErrMemory = -1;
	private double prevDeCompTcpErrUnknown = -1;
	


	/**
	* Constructor
	**/
	public CtxNsCmpTest(String[] args)
	{
		super(args);
		setMeasureCount(this.measureCount);
		isNewDynamicInfoTest = true;
	}

	/**
	* This function is to collect the performance measures from the Compression resource of Citrix NetScaler,
	* compute all the performance metrics and report them as measures.
	**/	
	public void computeMeasures(Hashtable env)
	{
		// Everything below runs inside this try, so any Exception ends in the catch block instead
		// of leaving computeMeasures. That includes a ClassCastException from an element of an
		// unexpected type.
		try
		{
			/**
			* Call the collectMetrics() method in the NetScaler base class to 
			* collect all the performance data related to Citrix NetScaler and cache 
			* them, so that they can be used by other test classes. 
			**/
			collectMetrics();

			// Stays null when compressionHash is null or has no entry for this reportingName, and
			// the size check then ends the call without reporting anything.
			ArrayList cmpMetricValues = null;

			// Get the cached data to get the performance data for Netscaler compression.
			if ((this.compressionHash != null) && this.compressionHash.containsKey(this.reportingName))
				cmpMetricValues = (ArrayList) this.compressionHash.get(this.reportingName);

			// Indexes 0 to 28 are read below, so a shorter list would throw. Returning here
			// reports nothing and leaves every prev* field as it was, so the next call still
			// differences against the last good sample. Entries beyond index 28 are ignored.
			if ((cmpMetricValues == null) || (cmpMetricValues.size() < 29))
				return;

			// Each index must hold the type cast here: Long for counters, and Double for the ratio
			// entries at 5 to 7, 12, 13, 22 and 23. A null element passes the cast and is handled
			// by the defaulting step below.
			Long cmpTotalRequestval = (Long) cmpMetricValues.get(0);
			Long cmpTotalRxbytesval = (Long) cmpMetricValues.get(1);
			Long cmpTotalTxbytesval = (Long) cmpMetricValues.get(2);
			Long cmpTotalRxpacketsval = (Long) cmpMetricValues.get(3);
			Long cmpTotalTxpacketsval = (Long) cmpMetricValues.get(4);

			// Ratio entries are not differenced; they go straight to the capping step further
			// down.
			Double cmpTotalDecHitRatioval = (Double) cmpMetricValues.get(5);
			Double cmpTotalDecMissRatioval = (Double) cmpMetricValues.get(6);
			Double cmpTotalCacheHitRatioval = (Double) cmpMetricValues.get(7);

			Long cmpTcpTotalRxbytesval = (Long) cmpMetricValues.get(8);
			Long cmpTcpTotalTxbytesval = (Long) cmpMetricValues.get(9);
			Long cmpTcpTotalRxpacketsval = (Long) cmpMetricValues.get(10);
			Long cmpTcpTotalTxpacketsval = (Long) cmpMetricValues.get(11);
			Double cmpTcpTotalCompressratioval = (Double) cmpMetricValues.get(12);
			Double cmpTcpTotalDecompressratioval = (Double) cmpMetricValues.get(13);
			
			Long cmpTcpTotalQuantumval= (Long) cmpMetricValues.get(14);
			Long cmpTcpTotalPushval= (Long) cmpMetricValues.get(15);
			Long cmpTcpTotalEoival= (Long) cmpMetricValues.get(16);
			Long cmpTcpTotalTimerval= (Long) cmpMetricValues.get(17);


			Long deCmpTcpTotalRxbytesval = (Long) cmpMetricValues.get(18);
			Long deCmpTcpTotalTxbytesval = (Long) cmpMetricValues.get(19);
			Long deCmpTcpTotalRxpacketsval = (Long) cmpMetricValues.get(20);
			Long deCmpTcpTotalTxpacketsval = (Long) cmpMetricValues.get(21);
			Double deCmpTcpTotalCompressratioval = (Double) cmpMetricValues.get(22);
			Double deCmpTcpTotalDecompressratioval = (Double) cmpMetricValues.get(23);

			Long deCmpTcpTotalErrDataval= (Long) cmpMetricValues.get(24);
			Long deCmpTcpTotalErrLessDataval= (Long) cmpMetricValues.get(25);
			Long deCmpTcpTotalErrMoreDataval= (Long) cmpMetricValues.get(26);
			Long deCmpTcpTotalErrMemval= (Long) cmpMetricValues.get(27);
			Long deCmpTcpTotalErrUnKnownval= (Long) cmpMetricValues.get(28);


			// -5 marks a missing element. Being negative, it fails every "< 0" check in the
			// difference step, so a missing counter yields -1 for its difference. It is also the
			// value stored into prev* for that counter.
			double cmpTotalRequests = (cmpTotalRequestval != null) ? cmpTotalRequestval.doubleValue() : -5;
			double cmpTotalRxbytes = (cmpTotalRxbytesval != null) ? cmpTotalRxbytesval.doubleValue() : -5;
			double cmpTotalTxbytes = (cmpTotalTxbytesval != null) ? cmpTotalTxbytesval.doubleValue() : -5;
			double cmpTotalRxpackets = (cmpTotalRxpacketsval != null) ? cmpTotalRxpacketsval.doubleValue() : -5;
			double cmpTotalTxpackets = (cmpTotalTxpacketsval != null) ? cmpTotalTxpacketsval.doubleValue() : -5;

			// A missing ratio keeps -5 and reaches getParseDoubleValue as is.
			double cmpTotalDecHitRatio = (cmpTotalDecHitRatioval != null) ? cmpTotalDecHitRatioval.doubleValue() : -5;
			double cmpTotalDecMissRatio = (cmpTotalDecMissRatioval != null) ? cmpTotalDecMissRatioval.doubleValue() : -5;
			double cmpTotalCacheHitRatio = (cmpTotalCacheHitRatioval != null) ? cmpTotalCacheHitRatioval.doubleValue() : -5;

			double cmpTcpTotalRxbytes = (cmpTcpTotalRxbytesval != null) ? cmpTcpTotalRxbytesval.doubleValue() : -5;
			double cmpTcpTotalTxbytes = (cmpTcpTotalTxbytesval != null) ? cmpTcpTotalTxbytesval.doubleValue() : -5;
			double cmpTcpTotalRxpackets = (cmpTcpTotalRxpacketsval != null) ? cmpTcpTotalRxpacketsval.doubleValue() : -5;
			double cmpTcpTotalTxpackets = (cmpTcpTotalTxpacketsval != null) ? cmpTcpTotalTxpacketsval.doubleValue() : -5;
			double cmpTcpTotalCompressRatio = (cmpTcpTotalCompressratioval != null) ? cmpTcpTotalCompressratioval.doubleValue() : -5;
			double cmpTcpTotalDecompressRatio = (cmpTcpTotalDecompressratioval != null) ? cmpTcpTotalDecompressratioval.doubleValue() : -5;

			double cmpTcpTotalQuantum = (cmpTcpTotalQuantumval != null) ? cmpTcpTotalQuantumval.doubleValue() : -5;
			double cmpTcpTotalPush = (cmpTcpTotalPushval != null) ? cmpTcpTotalPushval.doubleValue() : -5;
			double cmpTcpTotalEoi = (cmpTcpTotalEoival != null) ? cmpTcpTotalEoival.doubleValue() : -5;
			double cmpTcpTotalTimer = (cmpTcpTotalTimerval != null) ? cmpTcpTotalTimerval.doubleValue() : -5;

			double decmpTcpTotalRxbytes = (deCmpTcpTotalRxbytesval != null) ? deCmpTcpTotalRxbytesval.doubleValue() : -5;
			double decmpTcpTotalTxbytes = (deCmpTcpTotalTxbytesval != null) ? deCmpTcpTotalTxbytesval.doubleValue() : -5;
			double decmpTcpTotalRxpackets = (deCmpTcpTotalRxpacketsval != null) ? deCmpTcpTotalRxpacketsval.doubleValue() : -5;
			double decmpTcpTotalTxpackets = (deCmpTcpTotalTxpacketsval != null) ? deCmpTcpTotalTxpacketsval.doubleValue() : -5;
			double decmpTcpTotalCompressRatio = (deCmpTcpTotalCompressratioval != null) ? deCmpTcpTotalCompressratioval.doubleValue() : -5;
			double decmpTcpTotalDecompressRatio = (deCmpTcpTotalDecompressratioval != null) ? deCmpTcpTotalDecompressratioval.doubleValue() : -5;


			double deCompTcpTotalErrData = (deCmpTcpTotalErrDataval != null) ? deCmpTcpTotalErrDataval.doubleValue() : -5;
			double deCompTcpTotalErrLessData = (deCmpTcpTotalErrLessDataval != null) ? deCmpTcpTotalErrLessDataval.doubleValue() : -5;
			double deCompTcpTotalErrMoreData = (deCmpTcpTotalErrMoreDataval != null) ? deCmpTcpTotalErrMoreDataval.doubleValue() : -5;
			double deCompTcpTotalErrMem = (deCmpTcpTotalErrMemval != null) ? deCmpTcpTotalErrMemval.doubleValue() : -5;
			double deCompTcpTotalErrUnknown = (deCmpTcpTotalErrUnKnownval != null) ? deCmpTcpTotalErrUnKnownval.doubleValue() : -5;


			
			// -1 is the value each difference takes when it cannot be computed; every variable
			// here is assigned again by the if/else blocks below.
			double tempcmpTotalRequests = -1, tempcmpTotalRxbytes=-1, tempcmpTotalTxbytes=-1, tempcmpTotalRxpackets =-1,
			tempcmpTotalTxpackets =-1, tempcmpTcpTotalRxbytes =-1, tempcmpTcpTotalTxbytes =-1, tempcmpTcpTotalRxpackets =-1,
			tempcmpTcpTotalTxpackets =-1, tempcmpTcpTotalQuantum =-1, tempcmpTcpTotalPush =-1, tempcmpTcpTotalEoi =-1,
			tempcmpTcpTotalTimer =-1,
			tempdecmpTcpTotalRxbytes =-1, tempdecmpTcpTotalTxbytes =-1, 
			tempdecmpTcpTotalRxpackets =-1, tempdecmpTcpTotalTxpackets =-1, tempdecmpTcpTotalErrData =-1 ,
			tempdecmpTcpTotalErrLessData =-1, tempdecmpTcpTotalErrMoreData =-1, tempdecmpTcpTotalErrMem =-1,
			tempdecmpTcpTotalErrUnknown =-1; 

			

			/**
			* The differences need the values of two successive data collections. When the test runs
			* for the first time there is no previous collection, so the differences are reported as -1.
			* From the second run onwards, the difference to the previous collection is reported; a
			* missing (-5) current value also gives -1.
			**/
			if ((timeSinceLastTest < 0) || (this.prevCompTotalRequests < 0) || (cmpTotalRequests < 0))
				tempcmpTotalRequests = -1;
			else
				tempcmpTotalRequests = cmpTotalRequests - this.prevCompTotalRequests;

			// Example: prevCompTotalRxbytes 5,000,000 and cmpTotalRxbytes 7,097,152 give 2,097,152
			// bytes, which the megabyte step below turns into 2.0.
			if ((timeSinceLastTest < 0) || (this.prevCompTotalRxbytes < 0) || (cmpTotalRxbytes < 0))
				tempcmpTotalRxbytes = -1;
			else
				tempcmpTotalRxbytes = cmpTotalRxbytes - this.prevCompTotalRxbytes;

			if ((timeSinceLastTest < 0) || (this.prevCompTotalTxbytes < 0) || (cmpTotalTxbytes < 0))
				tempcmpTotalTxbytes = -1;
			else
				tempcmpTotalTxbytes = cmpTotalTxbytes - this.prevCompTotalTxbytes;

			if ((timeSinceLastTest < 0) || (this.prevCompTotalRxpackets < 0) || (cmpTotalRxpackets < 0))
				tempcmpTotalRxpackets =-1;
			else
				tempcmpTotalRxpackets = cmpTotalRxpackets - this.prevCompTotalRxpackets;

			if ((timeSinceLastTest < 0) || (this.prevCompTotalTxpackets < 0) || (cmpTotalTxpackets < 0))
				tempcmpTotalTxpackets = -1;
			else
				tempcmpTotalTxpackets = cmpTotalTxpackets - this.prevCompTotalTxpackets;
		

			
			if ((timeSinceLastTest < 0) || (this.prevCompTcpTotalRxbytes < 0) || (cmpTcpTotalRxbytes < 0))
				tempcmpTcpTotalRxbytes = -1;
			else
				tempcmpTcpTotalRxbytes = cmpTcpTotalRxbytes - this.prevCompTcpTotalRxbytes;

			if ((timeSinceLastTest < 0) || (this.prevCompTcpTotalTxbytes < 0) || (cmpTcpTotalTxbytes < 0))
				tempcmpTcpTotalTxbytes = -1;
			else
				tempcmpTcpTotalTxbytes = cmpTcpTotalTxbytes - this.prevCompTcpTotalTxbytes;

			// Reads prevCompTcpTotalRxpacket, the field saved from cmpTcpTotalRxpackets.
			if ((timeSinceLastTest < 0) || (this.prevCompTcpTotalRxpacket < 0) || (cmpTcpTotalRxpackets < 0))
				tempcmpTcpTotalRxpackets =-1;
			else
				tempcmpTcpTotalRxpackets = cmpTcpTotalRxpackets - this.prevCompTcpTotalRxpacket;

			if ((timeSinceLastTest < 0) || (this.prevCompTcpTotalTxpackets < 0) || (cmpTcpTotalTxpackets < 0))
				tempcmpTcpTotalTxpackets = -1;
			else
				tempcmpTcpTotalTxpackets = cmpTcpTotalTxpackets - this.prevCompTcpTotalTxpackets;

			// Example: a stored 40 and a current 55 report 15. A current -5 reports -1 and also
			// stores -5, so the following call reports -1 again.
			if ((timeSinceLastTest < 0) || (this.prevCompTcpTotalQuantum < 0) || (cmpTcpTotalQuantum < 0))
				tempcmpTcpTotalQuantum = -1;
			else
				tempcmpTcpTotalQuantum = cmpTcpTotalQuantum - this.prevCompTcpTotalQuantum;

			if ((timeSinceLastTest < 0) || (this.prevCompTcpTotalPush < 0) || (cmpTcpTotalPush < 0))
				tempcmpTcpTotalPush = -1;
			else
				tempcmpTcpTotalPush = cmpTcpTotalPush - this.prevCompTcpTotalPush;

			if ((timeSinceLastTest < 0) || (this.prevCompTcpTotalEoi < 0) || (cmpTcpTotalEoi < 0))
				tempcmpTcpTotalEoi = -1;
			else
				tempcmpTcpTotalEoi = cmpTcpTotalEoi - this.prevCompTcpTotalEoi;

			if ((timeSinceLastTest < 0) || (this.prevCompTcpTotalTimer < 0) || (cmpTcpTotalTimer < 0))
				tempcmpTcpTotalTimer = -1;
			else
				tempcmpTcpTotalTimer = cmpTcpTotalTimer - this.prevCompTcpTotalTimer;


			if ((timeSinceLastTest < 0) || (this.prevDeCompTcpRxbytes < 0) || (decmpTcpTotalRxbytes < 0))
				tempdecmpTcpTotalRxbytes = -1;
			else
				tempdecmpTcpTotalRxbytes = decmpTcpTotalRxbytes - this.prevDeCompTcpRxbytes;

			if ((timeSinceLastTest < 0) || (this.prevDeCompTcpTxbytes < 0) || (decmpTcpTotalTxbytes < 0))
				tempdecmpTcpTotalTxbytes = -1;
			else
				tempdecmpTcpTotalTxbytes = decmpTcpTotalTxbytes - this.prevDeCompTcpTxbytes;
			
			if ((timeSinceLastTest < 0) || (this.prevDeCompTcpRxpackets < 0) || (decmpTcpTotalRxpackets < 0))
				tempdecmpTcpTotalRxpackets = -1;
			else
				tempdecmpTcpTotalRxpackets = decmpTcpTotalRxpackets - this.prevDeCompTcpRxpackets;
			
			if ((timeSinceLastTest < 0) || (this.prevDeCompTcpTxpackets < 0) || (decmpTcpTotalTxpackets < 0))
				tempdecmpTcpTotalTxpackets = -1;
			else
				tempdecmpTcpTotalTxpackets = decmpTcpTotalTxpackets - this.prevDeCompTcpTxpackets;

			// Error counters follow the same rule, so each one reports how many errors were added
			// since the previous collection.
			if ((timeSinceLastTest < 0) || (this.prevDeCompTcpErrdata < 0) || (deCompTcpTotalErrData < 0))
				tempdecmpTcpTotalErrData = -1;
			else
				tempdecmpTcpTotalErrData = deCompTcpTotalErrData - this.prevDeCompTcpErrdata;

			if ((timeSinceLastTest < 0) || (this.prevDeCompTcpErrLessdata < 0) || (deCompTcpTotalErrLessData < 0))
				tempdecmpTcpTotalErrLessData = -1;
			else
				tempdecmpTcpTotalErrLessData = deCompTcpTotalErrLessData - this.prevDeCompTcpErrLessdata;

			if ((timeSinceLastTest < 0) || (this.prevDeCompTcpErrMoredata < 0) || (deCompTcpTotalErrMoreData < 0))
				tempdecmpTcpTotalErrMoreData = -1;
			else
				tempdecmpTcpTotalErrMoreData = deCompTcpTotalErrMoreData - this.prevDeCompTcpErrMoredata;

			if ((timeSinceLastTest < 0) || (this.prevDeCompTcpErrMemory < 0) || (deCompTcpTotalErrMem < 0))
				tempdecmpTcpTotalErrMem= -1;
			else
				tempdecmpTcpTotalErrMem= deCompTcpTotalErrMem - this.prevDeCompTcpErrMemory;

			if ((timeSinceLastTest < 0) || (this.prevDeCompTcpErrUnknown < 0) || (deCompTcpTotalErrUnknown < 0))
				tempdecmpTcpTotalErrUnknown = -1;
			else
				tempdecmpTcpTotalErrUnknown = deCompTcpTotalErrUnknown - this.prevDeCompTcpErrUnknown;		

		
			
			// Remember the current values for the next data collection

			this.prevCompTotalRequests      = cmpTotalRequests;
			// These writes must come after every difference above, because each difference reads
			// the old value. Current values are stored even when they are -5 or when
			// timeSinceLastTest was negative. A counter missing now therefore cannot be
			// differenced on the next call, while a negative timeSinceLastTest still lets the next
			// call compute differences.
			this.prevCompTotalRxbytes       = cmpTotalRxbytes;
			this.prevCompTotalTxbytes       = cmpTotalTxbytes;
			this.prevCompTotalRxpackets     = cmpTotalRxpackets;
			this.prevCompTotalTxpackets     = cmpTotalTxpackets;
			

			this.prevCompTcpTotalRxbytes      = cmpTcpTotalRxbytes;
			this.prevCompTcpTotalTxbytes      = cmpTcpTotalTxbytes;
			this.prevCompTcpTotalRxpacket     = cmpTcpTotalRxpackets;
			this.prevCompTcpTotalTxpackets    = cmpTcpTotalTxpackets;

			this.prevCompTcpTotalQuantum   = cmpTcpTotalQuantum ;
			this.prevCompTcpTotalPush	= cmpTcpTotalPush;
			this.prevCompTcpTotalEoi		= cmpTcpTotalEoi;
			this.prevCompTcpTotalTimer	= cmpTcpTotalTimer;

			this.prevDeCompTcpRxbytes = decmpTcpTotalRxbytes;
			this.prevDeCompTcpTxbytes = decmpTcpTotalTxbytes;
			this.prevDeCompTcpRxpackets = decmpTcpTotalRxpackets;
			this.prevDeCompTcpTxpackets = decmpTcpTotalTxpackets;

			this.prevDeCompTcpErrdata = deCompTcpTotalErrData;
			this.prevDeCompTcpErrLessdata = deCompTcpTotalErrLessData;
			this.prevDeCompTcpErrMoredata = deCompTcpTotalErrMoreData;
			this.prevDeCompTcpErrMemory = deCompTcpTotalErrMem;
			this.prevDeCompTcpErrUnknown = deCompTcpTotalErrUnknown;			
			
						
			//Converting bytes to MBs

			if(tempcmpTotalRxbytes>0)
				tempcmpTotalRxbytes = tempcmpTotalRxbytes / 1048576.0;
			// Only positive differences are divided by 1048576, the bytes in a megabyte. The -1
			// marker and a zero difference pass through unchanged. Request and packet differences
			// are never converted.
			if(tempcmpTotalTxbytes>0)
				tempcmpTotalTxbytes = tempcmpTotalTxbytes / 1048576.0;
			if(tempcmpTcpTotalRxbytes>0)
				tempcmpTcpTotalRxbytes = tempcmpTcpTotalRxbytes / 1048576.0;
			if(tempcmpTcpTotalTxbytes>0)
				tempcmpTcpTotalTxbytes = tempcmpTcpTotalTxbytes / 1048576.0;
			if(tempdecmpTcpTotalRxbytes>0)
				tempdecmpTcpTotalRxbytes= tempdecmpTcpTotalRxbytes / 1048576.0;
			if(tempdecmpTcpTotalTxbytes>0)
				tempdecmpTcpTotalTxbytes= tempdecmpTcpTotalTxbytes / 1048576.0;					
					
			// Ratios are reported as current values, not differences. Whatever getParseDoubleValue
			// returns is clamped so nothing above 100 is reported: 100.37 becomes 100, while 87.5
			// is left unchanged by the clamp.
			double tempcmpTotalDecHitRatio = getParseDoubleValue(cmpTotalDecHitRatio, 2);
			if(tempcmpTotalDecHitRatio >=100)
				tempcmpTotalDecHitRatio = 100;
			double tempcmpTotalDecMissRatio  = getParseDoubleValue(cmpTotalDecMissRatio, 2);
			if(tempcmpTotalDecMissRatio  >=100)
				tempcmpTotalDecMissRatio   = 100;

			double tempcmpTotalCacheHitRatio = getParseDoubleValue(cmpTotalCacheHitRatio, 2);
			if(tempcmpTotalCacheHitRatio >=100)
				tempcmpTotalCacheHitRatio = 100;

			double tempcmpTcpTotalCompressRatio = getParseDoubleValue(cmpTcpTotalCompressRatio , 2);
			if(tempcmpTcpTotalCompressRatio  >=100)
				tempcmpTcpTotalCompressRatio   = 100;

			double tempcmpTcpTotalDeCompressRatio = getParseDoubleValue(cmpTcpTotalDecompressRatio , 2);
			if(tempcmpTcpTotalDeCompressRatio  >=100)
				tempcmpTcpTotalDeCompressRatio   = 100;

			double tempdecmpTcpTotalCompressRatio = getParseDoubleValue(decmpTcpTotalCompressRatio, 2);
			if(tempdecmpTcpTotalCompressRatio  >=100)
				tempdecmpTcpTotalCompressRatio    = 100;
			double tempdecmpTcpTotaldeCompressRatio = getParseDoubleValue(decmpTcpTotalDecompressRatio, 2);
			if(tempdecmpTcpTotaldeCompressRatio  >=100)
				tempdecmpTcpTotaldeCompressRatio = 100;
			
			// Create an ArrayList to store the performance measures of this test.
			ArrayList cmpStatsList = new ArrayList();
			
			// The 29 entries keep the order of the input list, so entry i here is derived from
			// index i of cmpMetricValues. Inserting or reordering one entry shifts every measure
			// after it.
			cmpStatsList.add(new Double(tempcmpTotalRequests));
			cmpStatsList.add(new Double(tempcmpTotalRxbytes));
			cmpStatsList.add(new Double(tempcmpTotalTxbytes));
			cmpStatsList.add(new Double(tempcmpTotalRxpackets));
			cmpStatsList.add(new Double(tempcmpTotalTxpackets));
			cmpStatsList.add(new Double(tempcmpTotalDecHitRatio));
			cmpStatsList.add(new Double(tempcmpTotalDecMissRatio));
			cmpStatsList.add(new Double(tempcmpTotalCacheHitRatio));
			cmpStatsList.add(new Double(tempcmpTcpTotalRxbytes));
			cmpStatsList.add(new Double(tempcmpTcpTotalTxbytes));
			cmpStatsList.add(new Double(tempcmpTcpTotalRxpackets));
			cmpStatsList.add(new Double(tempcmpTcpTotalTxpackets));
			cmpStatsList.add(new Double(tempcmpTcpTotalCompressRatio));
			cmpStatsList.add(new Double(tempcmpTcpTotalDeCompressRatio)); 
			cmpStatsList.add(new Double(tempcmpTcpTotalQuantum));
			cmpStatsList.add(new Double(tempcmpTcpTotalPush));
			cmpStatsList.add(new Double(tempcmpTcpTotalEoi));
			cmpStatsList.add(new Double(tempcmpTcpTotalTimer));
			cmpStatsList.add(new Double(tempdecmpTcpTotalRxbytes));
			cmpStatsList.add(new Double(tempdecmpTcpTotalTxbytes));
			cmpStatsList.add(new Double(tempdecmpTcpTotalRxpackets));
			cmpStatsList.add(new Double(tempdecmpTcpTotalTxpackets));
			cmpStatsList.add(new Double(tempdecmpTcpTotalCompressRatio));
			cmpStatsList.add(new Double(tempdecmpTcpTotaldeCompressRatio));
			cmpStatsList.add(new Double(tempdecmpTcpTotalErrData));
			cmpStatsList.add(new Double(tempdecmpTcpTotalErrLessData));
			cmpStatsList.add(new Double(tempdecmpTcpTotalErrMoreData));
			cmpStatsList.add(new Double(tempdecmpTcpTotalErrMem));
			cmpStatsList.add(new Double(tempdecmpTcpTotalErrUnknown));
			
			// Add the measures of this test
			addNewMeasure(cmpStatsList);
		}
		catch(Exception e)
		{
			/**
			* If the test fails, the test should not throw an exception. Instead,
			* an error measure should be sent from the test.
			**/
			System.out.println("[CtxNsCmpTest] Exception occured while calling the computeMeasures method " + e);

			//Adding the Error Message in the Error File
			logToErrorFile("ERROR", "CtxNsCmpTest", EgInstallInfo.getStackTraceAsString(e));

			// Nothing is rethrown. If the failure happens after the prev* update, the stored
			// values have already moved to this sample.
			e.printStackTrace();
		}
	}
}
