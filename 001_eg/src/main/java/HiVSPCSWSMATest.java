/*
 * Reports one measure per entry of the cache channel switch table that HitachiVSPHelper produces.
 * The constructor builds the helper from the same arguments and sets one value per measure.
 * computeMeasures refreshes the helper with setData, fetches the table and turns each key's string
 * value into a single Double. A null table, or a NullPointerException from the helper, is logged
 * and ends the run with no measures.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPCSWSMATest extends GenericTest {

	HitachiVSPHelper vsphelp = null;

	public HiVSPCSWSMATest(String[] args) {
		super(args);
		vsphelp = new HitachiVSPHelper(args);
		setMeasureCount(1);
	}

	public void computeMeasures(Hashtable params) {

		vsphelp.setData();

		String key = null;

		Hashtable vspCswsmData = null;
		try {
			vspCswsmData = vsphelp.getVSPCSWSMAData();
			if (vspCswsmData == null) {
				logToErrorFile("Error",
						"HiVSPCSWSMATest.computeMeasures",
						"Hitachi VSP Cache Channel Switch Information not available");
				return;
			}
		} catch (NullPointerException ne) {
			logToErrorFile("Error", "HiVSPCSWSMATest.computeMeasures", ne.toString());
			return;
		}
		String fs = "";
		String value = "";

		Enumeration<?> enumeration = vspCswsmData.keys();
		while (enumeration.hasMoreElements()) {
			ArrayList<Double> mesuredValue = new ArrayList<Double>();
			// Hashtable keys come back in no fixed order, so measures are added in whatever order
			// the table yields.
			key = (String) enumeration.nextElement();

			try {
				value = (String) vspCswsmData.get(key);
				// A null, non-String or non-numeric value lands in the catch, so the key is still
				// reported, with -5 as its value.
				mesuredValue.add(new Double(value));
			} catch (Exception e) {
				mesuredValue.add(new Double("-5"));
			}

			vsphelp.printOut("[" + getClass().getName()
					+ "]=Hitachi VSP Cache Channel Switch Information FINAL=> "
					+ key + "==>" + mesuredValue);
			addNewMeasure(key, mesuredValue);
		}
	}

	public static void main(String[] args) {
		HiVSPCSWSMATest usp = new HiVSPCSWSMATest(args);
		usp.computeMeasures(new Hashtable());
	}

}
