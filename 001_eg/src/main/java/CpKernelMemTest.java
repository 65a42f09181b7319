import java.util.ArrayList;
import java.util.Hashtable;

/*
 * 
 * example implementation of a snmp-based test for
 * checkpoint kernel memory statistics
 * 
 */ 
public class CpKernelMemTest extends EgSnmpGenericTest 
{
	// snmp query
	private static String lnServerOid1 = ".1.3.6.1.4.1.2620.1.1.26.2";
	// total number of metrics returned
	private static int numMeasures = 5;
	/**
	 * Raw values are divided by this. For example, a raw 2048 is reported as 2.0.
	 */
	private static int kb = 1024;
	/**
	 * Baselines for the two counters reported as deltas. -5.0 means no previous reading exists.
	 */
	private double prevFailedAlloc = -5.0;
	private double prevFailedFree = -5.0;
	/**
	 * Set only when the matching index appears in this call's response. They are used to drop
	 * stale baselines.
	 */
	boolean bfFailedAllocStatus;
	boolean bfFailedFreeStatus;
	public CpKernelMemTest(String[] args) 
	{
		super(args);
		 setMeasureCount(numMeasures);
	}

	// helper to parse and return string as double
	private double getValue(int index) 
	{
		double retval = -5.0;
		try {
			retval = Double.parseDouble(rhs[index]);
		}
		catch (Exception e) {
		}
		return retval;
	}

	public void computeMeasures(Hashtable conf) 
	{
		boolean status = false;
		// Reset every call so that a missing index in this response clears its baseline below.
		bfFailedAllocStatus = false;
		bfFailedFreeStatus = false;
		double memInKb = -5.0;
		double memInUse = -5.0;
		double memMax = -5.0;
		double FailedAlloc = -5.0;
		double FailedFree = -5.0;
		// query checkpoint snmp agent for kernel memory metrics
		if ((status = super.runSnmpCmdForOid(lnServerOid1)) == true) {
			// Only the listed indexes are read; any others in the response are ignored. Metrics
			// whose index is absent report -5.0.
			for (int i = 0; i < lhs.length; i++) {
				if (lhs[i].equals("2.0")) {
					memInKb = getValue(i);
					if (memInKb >= 0.0) {
						memInKb = memInKb / kb;
					}
				}
				else if (lhs[i].equals("4.0")) {
					memInUse = getValue(i);
					if (memInUse >= 0.0) {
						memInUse = memInUse / kb;
					}
				}
				else if (lhs[i].equals("7.0")) {
					memMax = getValue(i);
					if (memMax >= 0.0) {
						memMax = memMax / kb;
					}
				}
				else if (lhs[i].equals("15.0")) {
					// failed allocations:
					// generate deltas from previous
					// readings
					// convert values to KBytes
					this.bfFailedAllocStatus = true;
					double mval = getValue(i);
					// Example: prev 3072 and now 5120 give (5120-3072)/1024 = 2.0. A backwards
					// counter reports -5.0.
					if (this.prevFailedAlloc >= 0.0) {
						double tmp = mval - this.prevFailedAlloc;
						if (tmp >= 0) {
							FailedAlloc = tmp/kb;
						}
					}
					// Stored even when the parse failed. A -5.0 here then acts as "no baseline"
					// for the next call.
					this.prevFailedAlloc = mval;
				}
				else if (lhs[i].equals("16.0")) {
					this.bfFailedFreeStatus = true;
					double mval = getValue(i);
					if (this.prevFailedFree >= 0.0) {
						double tmp = mval - this.prevFailedFree;
						if (tmp >= 0) {
							FailedFree = tmp/kb;
						}
					}
					this.prevFailedFree = mval;
				}
			}	
		} 
		// reset prev values if no reading was obtained
		if (this.bfFailedAllocStatus == false) {
			this.prevFailedAlloc = -5.0;
		} 
		if (this.bfFailedFreeStatus == false) {
			this.prevFailedFree = -5.0;
		} 
 		// Five values, in the order set by numMeasures. Any entry that was not obtained is -5.0.
 		ArrayList retList = new ArrayList();
		retList.add(new Double(memInKb));
		retList.add(new Double(memInUse));
		retList.add(new Double(memMax));
		retList.add(new Double(FailedAlloc));
		retList.add(new Double(FailedFree));
		// single instance, report null instance name
		this.addNewMeasure(retList);
	}
}
