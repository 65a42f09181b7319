/*
 * Reports the channel processor table from HitachiVSPHelper, one Double per key. The constructor
 * sets one value per measure. computeMeasures calls setData before getVSPChanProcData, logs and
 * stops if the table is null or the helper throws a NullPointerException, and then converts each
 * string value.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPChanProcTest extends GenericTest {

	HitachiVSPHelper vsphelp = null;

	public HiVSPChanProcTest(String[] args) {
		super(args);
		vsphelp = new HitachiVSPHelper(args);
		setMeasureCount(1);
	}

	public void computeMeasures(Hashtable params) {

		vsphelp.setData();

		// Starts as "" rather than null, so the printed text never begins with a null key.
		String key = "";

		Hashtable vspCprData = null;
		try {
			vspCprData = vsphelp.getVSPChanProcData();
			if (vspCprData == null) {
				logToErrorFile("Error",
						"HiVSPChanProcTest.computeMeasures",
						"Hitachi VSP Channel Processor Information not available");
				return;
			}
		} catch (NullPointerException ne) {
			logToErrorFile("Error", "HiVSPChanProcTest.computeMeasures", ne.toString());
			return;
		}
		String fs = "";
		String value = "";

		Enumeration<?> enumeration = vspCprData.keys();
		while (enumeration.hasMoreElements()) {
			ArrayList<Double> mesuredValue = new ArrayList<Double>();
			
			try {
				// Reading the key inside the try means a failed value lookup or parse still
				// reports that key, with -5.
				key = (String) enumeration.nextElement();
				value = (String) vspCprData.get(key);
				mesuredValue.add(new Double(value));
			} catch (Exception e) {
				mesuredValue.add(new Double("-5"));
			}

			vsphelp.printOut("[" + getClass().getName()
					+ "]=Hitachi VSP Channel Processor FINAL=> "
					+ key + "==>" + mesuredValue);
			addNewMeasure(key, mesuredValue);
		}
	}

	public static void main(String[] args) {
		HiVSPChanProcTest usp = new HiVSPChanProcTest(args);
		usp.computeMeasures(new Hashtable());
	}

}
