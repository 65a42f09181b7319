/*
 * Reads one SNMP object and reports its first value divided by 100 as a single measure; for
 * example, 4250 becomes 42.5.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class IbmCpuTest extends EgSnmpGenericTest {
	private static String ibmCpuOid = ".1.3.6.1.4.1.2.6.4.5.1";

	private static int numMeasures = 1;

	public IbmCpuTest(String[] params) {
		super(params);
		setMeasureCount(numMeasures);
	}

	public void computeMeasures(Hashtable params) {
		boolean success = runSnmpCmdForOid(ibmCpuOid);
		if (success && lhs != null && lhs.length >= 1) {
			long num = -1;
			try {
				num = Long.parseLong(rhs[0]);
			} catch (Exception e) {
			}
			// Text that does not parse leaves num at -1 and is reported as -0.01. Nothing is added
			// when the command fails or returns no entries.
			double value = (double) num / 100.0;
			ArrayList valueList = new ArrayList();
			valueList.add(new Double(value));
			addNewMeasure(valueList);
		}

	}
}
