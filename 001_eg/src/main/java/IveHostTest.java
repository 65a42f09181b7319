/*
 * Reads four SNMP values and reports them as one measure set via the inherited runSnmpCmdForOid,
 * rhs and addNewMeasure. Each value is parsed from rhs[0] after a successful query. Negative or
 * unreadable values become -5.0, and CPU and disk are capped at 100.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class IveHostTest extends EgSnmpGenericTest {

	private static String iveCpuUtil = ".1.3.6.1.4.1.12532.10";
	private static String iveMemoryUtil = ".1.3.6.1.4.1.12532.11";
	private static String iveSwapUtil = ".1.3.6.1.4.1.12532.24";
	private static String diskFullPercent = ".1.3.6.1.4.1.12532.25";

	/**
	 * Must equal the number of values added to the list in computeMeasures.
	 */
	private static int numMeasures = 4;

        public IveHostTest(String[] args) {
                super(args);
                setMeasureCount(numMeasures);
                isNewDynamicInfoTest = true;
        }

	private double getValue(String tmp){
		// -5.0 is returned when the text is not a number.
		double ret = -5.0;
		try{
			ret = Double.parseDouble(tmp);
		}catch(Exception e){
		}
		return ret;
	}

	public void computeMeasures(Hashtable params) {
        	double cpuUtilValue = -5.0, memUtilValue = -5.0;
		double swapUtilValue = -5.0, diskUtilValue = -5.0;

		if (runSnmpCmdForOid(iveCpuUtil)) {
			cpuUtilValue = getValue(rhs[0]);
			if (cpuUtilValue < 0) {
				cpuUtilValue = -5.0;
			}
			// Caps over-range readings, e.g. 130 becomes 100.
			if (cpuUtilValue > 100.0) {
				cpuUtilValue = 100.0;
			}
                }

		if (runSnmpCmdForOid(iveMemoryUtil)) {
			memUtilValue = getValue(rhs[0]);
			if (memUtilValue < 0) {
				memUtilValue = -5.0;
			}
                }

		if (runSnmpCmdForOid(iveSwapUtil)) {
			swapUtilValue = getValue(rhs[0]);
			if (swapUtilValue < 0) {
				swapUtilValue = -5.0;
			}
                }

		if (runSnmpCmdForOid(diskFullPercent)) {
			diskUtilValue = getValue(rhs[0]);
			if (diskUtilValue < 0) {
				diskUtilValue = -5.0;
			}
			if (diskUtilValue > 100.0) {
				diskUtilValue = 100.0;
			}
		}

		ArrayList al = new ArrayList();
		// Reporting order is disk, CPU, memory, swap, which differs from the query order.
		al.add(new Double(diskUtilValue));
		al.add(new Double(cpuUtilValue));
		al.add(new Double(memUtilValue));
		al.add(new Double(swapUtilValue));
                addNewMeasure(al);
        }


	public static void main(String[] args){
		IveHostTest ivetest = new IveHostTest(args);
		ivetest.computeMeasures(new Hashtable());
	}
}
