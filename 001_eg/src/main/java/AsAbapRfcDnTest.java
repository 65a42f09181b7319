/*
 * Picks one helper from the Jco_version parameter: a null value or one starting with "2" builds
 * the JCo2 helper, and one starting with "3" builds the JCo3 helper. Each method repeats the same
 * test, so it always reaches the helper the constructor built. computeMeasures turns the helper's
 * destination map into measures, and getUnreachableDestDDTbl and freeTest expose and reset that
 * helper's unreachable data.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AsAbapRfcDnTest extends GenericTest {
	// --------------------------------------------------------------

	AsAbapRfcDnJco2Test jco2Support = null;
	AsAbapRfcDnJco3Test jco3Support = null;
	private ArrayList measureArrayList = new ArrayList();

	String jcoVersion = null;

	public AsAbapRfcDnTest(String[] args) {
		super(args);

		this.jcoVersion = this.getValueForParam("Jco_version");

		if (this.jcoVersion == null || this.jcoVersion.startsWith("2")) {
			jco2Support = new AsAbapRfcDnJco2Test(args);
		} else if (this.jcoVersion.startsWith("3")) {
			jco3Support = new AsAbapRfcDnJco3Test(args);
		}

	}

	public void computeMeasures(Hashtable params) {

		TreeMap resultTbl = null;

		if (this.jcoVersion == null || this.jcoVersion.startsWith("2")) {
			resultTbl = jco2Support.getDestinationMeasures();
		} else if (this.jcoVersion.startsWith("3")) {
			resultTbl = jco3Support.getDestinationMeasures();
		}

		// TreeMap iteration is sorted by key, so measures are added in name order, e.g. "ABAP
		// connections:A1" before "TCP/IP connections:B2".
		if (resultTbl != null && resultTbl.size() > 0) {
			String measName = null;
			ArrayList measValArrayList = null;
			for (Map.Entry entry : (Set<Map.Entry>) resultTbl.entrySet()) {
				measName = (String) entry.getKey();
				measValArrayList = (ArrayList) entry.getValue();

				addNewMeasure(measName, measValArrayList);

			} // end for
		} // end if

	}

	/**
	 * Returns the helper's own table, filled during getDestinationMeasures, until freeTest
	 * replaces it; returns null if neither version branch matches.
	 */
	public Hashtable getUnreachableDestDDTbl() {
		if (this.jcoVersion == null || this.jcoVersion.startsWith("2")) {
			return jco2Support.unreachableDestDDTbl;
		} else if (this.jcoVersion.startsWith("3")) {
			return jco3Support.unreachableDestDDTbl;
		}
		
		return null;
	}
	
	public void freeTest() {
		if (this.jcoVersion == null || this.jcoVersion.startsWith("2")) {
			jco2Support.freeTest();
		} else if (this.jcoVersion.startsWith("3")) {
			jco3Support.freeTest();
		}
	}

	public static void main(String[] args) {
		// decrypt password if arg entered from commandline
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-password")) {

				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}
		// This instance only supplies Jco_version; the helper's main builds its own test from the
		// same args, with the password already decrypted.
		AsAbapRfcDnTest test = new AsAbapRfcDnTest(args);

		if (test.jcoVersion == null || test.jcoVersion.startsWith("2")) {
			AsAbapRfcDnJco2Test.main(args);
		} else if (test.jcoVersion.startsWith("3")) {
			AsAbapRfcDnJco3Test.main(args);
		}

	} // end main

} // end AsAbapRfcDnTest class
