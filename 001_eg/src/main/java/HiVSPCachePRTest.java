/*
 * Reports the cache pending rate table from HitachiVSPHelper, one single-value measure per key.
 * computeMeasures first calls setData on the helper, then reads the table with
 * getVSPCachePRateData. It logs and returns without measures when the table is null or the helper
 * throws a NullPointerException. Otherwise each string value becomes a Double.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPCachePRTest extends GenericTest {

	HitachiVSPHelper vsphelp = null;

	public HiVSPCachePRTest(String[] args) {
		super(args);
		vsphelp = new HitachiVSPHelper(args);
		setMeasureCount(1);
	}

	public void computeMeasures(Hashtable params) {

		vsphelp.setData();

		String key = null;

		Hashtable vspCrData = null;
		try {
			vspCrData = vsphelp.getVSPCachePRateData();
			if (vspCrData == null) {
				logToErrorFile("Error",
						"HiVSPCachePRTest.computeMeasures",
						"Hitachi VSP Cache Pending rate Information not available");
				return;
			}
		} catch (NullPointerException ne) {
			logToErrorFile("Error", "HiVSPCachePRTest.computeMeasures", ne.toString());
			return;
		}
		String fs = "";
		String value = "";

		Enumeration<?> enumeration = vspCrData.keys();
		while (enumeration.hasMoreElements()) {
			ArrayList<Double> mesuredValue = new ArrayList<Double>();
			key = (String) enumeration.nextElement();

			try {
				value = (String) vspCrData.get(key);
				// A failed cast or parse, for example a value of "n/a", is caught and the key is
				// reported as -5, so no key is dropped.
				mesuredValue.add(new Double(value));
			} catch (Exception e) {
				mesuredValue.add(new Double("-5"));
			}

			vsphelp.printOut("[" + getClass().getName()
					+ "]=Hitachi VSP Cache pending rate FINAL=> "
					+ key + "==>" + mesuredValue);
			// The key becomes the measure's descriptor and the one-element list its value,
			// matching setMeasureCount(1).
			addNewMeasure(key, mesuredValue);
		}
	}

	public static void main(String[] args) {
		HiVSPCachePRTest usp = new HiVSPCachePRTest(args);
		usp.computeMeasures(new Hashtable());
	}

}
