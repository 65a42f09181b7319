/*
 * Reports the disk processor table from HitachiVSPHelper, one single-value measure per key.
 * computeMeasures runs setData before getVSPDiskProcData. It logs and returns on a null table or a
 * helper NullPointerException. Otherwise it parses each string value into a Double.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPDiskProcTest extends GenericTest {

	HitachiVSPHelper vsphelp = null;

	public HiVSPDiskProcTest(String[] args) {
		super(args);
		vsphelp = new HitachiVSPHelper(args);
		setMeasureCount(1);
	}

	public void computeMeasures(Hashtable params) {

		vsphelp.setData();

		String key = null;

		Hashtable vspDriveProcData = null;
		try {
			vspDriveProcData = vsphelp.getVSPDiskProcData();
			if (vspDriveProcData == null) {
				logToErrorFile("Error",
						"HiVSPDiskProcTest.computeMeasures",
						"Hitachi VSP Disk Processor Information not available");
				return;
			}
		} catch (NullPointerException ne) {
			logToErrorFile("Error", "HiVSPDiskProcTest.computeMeasures", ne.toString());
			return;
		}
		String fs = "";
		String value = "";

		Enumeration<?> enumeration = vspDriveProcData.keys();
		while (enumeration.hasMoreElements()) {
			ArrayList<Double> mesuredValue = new ArrayList<Double>();
			key = (String) enumeration.nextElement();

			try {
				value = (String) vspDriveProcData.get(key);
				// A missing or non-numeric value is caught, and the key is reported with -5
				// instead of being skipped.
				mesuredValue.add(new Double(value));
			} catch (Exception e) {
				mesuredValue.add(new Double("-5"));
			}

			vsphelp.printOut("[" + getClass().getName()
					+ "]=Hitachi VSP Disk Processor FINAL=> "
					+ key + "==>" + mesuredValue);
			// Each measure is added under its table key with a one-element list, as
			// setMeasureCount(1) expects.
			addNewMeasure(key, mesuredValue);
		}
	}

	public static void main(String[] args) {
		HiVSPDiskProcTest usp = new HiVSPDiskProcTest(args);
		usp.computeMeasures(new Hashtable());
	}

}
