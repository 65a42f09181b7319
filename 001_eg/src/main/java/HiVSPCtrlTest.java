/*
 * Reports the microprocessor table from HitachiVSPHelper as one Double per key. computeMeasures
 * calls setData, then getVSPMProcData. It logs and returns when that table is null or the helper
 * throws a NullPointerException. Keys containing a dot are rewritten with the helper's replaceAll
 * before reporting.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPCtrlTest extends GenericTest {

	HitachiVSPHelper vsphelp = null;

	public HiVSPCtrlTest(String[] args) {
		super(args);
		vsphelp = new HitachiVSPHelper(args);
		setMeasureCount(1);
	}

	public void computeMeasures(Hashtable params) {

		vsphelp.setData();

		String key = null;

		Hashtable vspMProcData = null;
		try {
			vspMProcData = vsphelp.getVSPMProcData();
			if (vspMProcData == null) {
				logToErrorFile("Error",
						"HiVSPGxCtrlTest.computeMeasures",
						"Controller (MicroProcessor) Information not available");
				return;
			}
		} catch (NullPointerException ne) {
			logToErrorFile("Error", "HiVSPGxCtrlTest.computeMeasures", ne.toString());
			return;
		}
		String fs = "";
		String value = "";

		Enumeration<?> enumeration = vspMProcData.keys();
		while (enumeration.hasMoreElements()) {
			ArrayList<Double> mesuredValue = new ArrayList<Double>();
			key = (String) enumeration.nextElement();

			try {
				value = (String) vspMProcData.get(key);
				mesuredValue.add(new Double(value));
			} catch (Exception e) {
				// An unparsable value is still reported for its key, as -5.
				mesuredValue.add(new Double("-5"));
			}

		// The rewrite happens after the value lookup, which must use the key exactly as stored in
		// the table.
		if(key.indexOf(".") > -1)
			key = vsphelp.replaceAll(key, ".", "/");
		
			// Prints to standard output directly instead of through the helper's printOut.
			System.out.println("[" + getClass().getName()+"]=Controller (MicroProcessor) FINAL=> "+
					key + "==>" + mesuredValue);
			addNewMeasure(key, mesuredValue);
		}
	}

	public static void main(String[] args) {
		HiVSPCtrlTest usp = new HiVSPCtrlTest(args);
		usp.computeMeasures(new Hashtable());
	}

}
