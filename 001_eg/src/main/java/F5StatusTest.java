/*
 * Takes one SNMP walk and derives eleven figures from rows picked by index prefix. Counters for
 * bits, packets, connections, timeouts and memory errors are turned into changes against the
 * previous raw value held in fields. Current, maximum and total connections are reported raw. The
 * list built at the end fixes the order in which the measures are reported.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class F5StatusTest extends EgSnmpGenericTest {

	private static String oid = ".1.3.6.1.4.1.3375.1.1.1.2";

	private static int numMeasures = 11;
	/**
	 * Lets the target error be logged only on the first failed query, not on every run.
	 */
	boolean isFirst = true;
	/**
	 * Raw counter values from the previous run; -5 means none yet, so each derived value stays -5
	 * on the first run.
	 */
	private double oldBitsIn = -5;
	private double oldBitsOut = -5;
	private double oldPktsIn = -5;
	private double oldPktsOut = -5;
	private double oldConns = -5;
	private double oldTimeouts = -5;
	private double oldMemErrors = -5;	

	private static double bToMb = 1024 * 1024;

	public F5StatusTest(String args[]) {
		super(args);		

		setMeasureCount(numMeasures);
	}

	private double getValue(int i) {
		if (lhs == null || lhs.length == 0)
			return -5d;
		double val = -5d;
		try {

			val = Double.parseDouble(rhs[i]);

		} catch (Exception e) {

		}
		return val;
	}

	public void computeMeasures(Hashtable params) {

		double bitsInRate = -5;
		double bitsOutRate = -5;
		double pktsInRate = -5;
		double pktsOutRate = -5;
		double curConns = -5;
		double curConnsRate = -5;
		double timeouts = -5;
		double maxConns = -5;
		double totConns = -5;
		double percentMaxConns = -5;
		double memErrors = -5;

		// A failed query or empty result returns without adding measures, and the stored counters
		// stay for the next successful run.
		if (!runSnmpCmdForOid(oid) || lhs == null || lhs.length <= 0) {
			if (isFirst) {
				logToErrorFile("Error :",
						"[F5StatusTest] The specified targetHost is not F5 BIG-IP."
								+ "so please manage as F5 BIG-IP Traffic Manager for this targetHost:",
						targetHost);
				isFirst = false;
			}
			return;
		}

		// The trailing dot in each prefix keeps "2." from matching a row such as "20.0".
		for (int i = 0; i < lhs.length; i++) {
			if (lhs[i].startsWith("2.")) {
				double newVal = getValue(i);
				// Bits in: e.g. old 104857600, new 115343360 and an interval of 5 give a change of
				// 10 after dividing by 1048576, so the rate is 2. The old value is replaced even
				// when no rate was computed.
				if (oldBitsIn >= 0 && newVal >= 0) {
					double m = (newVal - oldBitsIn) / bToMb;
					if (timeSinceLastTest > 0)
						bitsInRate = m / timeSinceLastTest;
					else
						bitsInRate = -5;
				}
				oldBitsIn = newVal;
			} else if (lhs[i].startsWith("4.")) {
				double newVal = getValue(i);
				if (oldBitsOut >= 0 && newVal >= 0) {
					double m = (newVal - oldBitsOut) / bToMb;
					if (timeSinceLastTest > 0)
						bitsOutRate = m / timeSinceLastTest;
					else
						bitsOutRate = -5;
				}
				oldBitsOut = newVal;
			} else if (lhs[i].startsWith("6.")) {
				double newVal = getValue(i);
				if (oldPktsIn >= 0 && newVal >= 0) {
					double m = newVal - oldPktsIn;
					if (timeSinceLastTest > 0) {
						pktsInRate = m / timeSinceLastTest;
					} else {
						pktsInRate = -5;
					}
				}
				oldPktsIn = newVal;
			} else if (lhs[i].startsWith("8.")) {
				double newVal = getValue(i);
				if (oldPktsOut >= 0 && newVal >= 0) {
					double m = newVal - oldPktsOut;
					if (timeSinceLastTest > 0) {
						pktsOutRate = m / timeSinceLastTest;
					} else
						pktsOutRate = -5;
				}
				oldPktsOut = newVal;
			} else if (lhs[i].startsWith("10.")) {
				// Current, maximum and total connections are raw readings with no stored history.
				curConns = getValue(i);
			} else if (lhs[i].startsWith("12.")) {
				double newVal = getValue(i);
				if (oldConns >= 0 && newVal >= 0) {
					double tdiff = newVal - oldConns;
					if (timeSinceLastTest > 0) {
						curConnsRate = tdiff / timeSinceLastTest;
					} else
						curConnsRate = -5;
				}
				oldConns = newVal;
			} else if (lhs[i].startsWith("13.")) {
				// Timeouts and memory errors are plain changes since the last run, not divided by
				// the interval.
				double newVal = getValue(i);
				if (oldTimeouts >= 0 && newVal >= 0) {
					double tdiff = newVal - oldTimeouts;
					timeouts = tdiff;
				}
				oldTimeouts = newVal;
			} else if (lhs[i].startsWith("14.")) {
				maxConns = getValue(i);
			} else if (lhs[i].startsWith("15.")) {
				totConns = getValue(i);
			} else if (lhs[i].startsWith("42.")) {
				double newVal = getValue(i);
				if (oldMemErrors >= 0 && newVal >= 0) {
					double m = newVal - oldMemErrors;
					memErrors = m;
				}
				oldMemErrors = newVal;
			}
		}
		if (maxConns > 0 && curConns >= 0) {
			// Current over maximum connections: 150 of 600 gives 25.
			percentMaxConns = (curConns * 100) / maxConns;
		}
		ArrayList al = new ArrayList();
		al.add(new Double(bitsInRate));
		al.add(new Double(bitsOutRate));
		al.add(new Double(pktsInRate));
		al.add(new Double(pktsOutRate));
		al.add(new Double(curConns));
		al.add(new Double(curConnsRate));
		al.add(new Double(timeouts));
		al.add(new Double(maxConns));
		al.add(new Double(totConns));
		al.add(new Double(percentMaxConns));
		al.add(new Double(memErrors));
		addNewMeasure(al);
	}
}
