import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports availability and busy state of each printer output.
 */
public class PrinterOutputTest extends EgSnmpGenericTest {
	/**
	 * OIDs for the output names and the output status
	 */
	private String outputnameOID = ".1.3.6.1.2.1.43.9.2.1.12";
	private String outputStatus = ".1.3.6.1.2.1.43.9.2.1.6";
	Hashtable ht_outputStatus;
	Hashtable ht_outputName;

	//Hashtables to store the availability and busy values per output
	Hashtable ht_available = new Hashtable();
	Hashtable ht_busy = new Hashtable();


	Enumeration keyEnum;
	/**
	 * Data Variables
	 */
	private double available = 0;
	private double busy = 1;
	/**
	 * Community string
	 */
	private String comString = null;


	/**This main() method is added for testing purpose.
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		new PrinterOutputTest(args);
	}

	/**
	 * Discovers the output names
	 */
	public void discover() {

		//Hashtable to store the output_id/output_name.
		ht_outputName = new Hashtable();

		//Returning when the snmp query fails
		if (runSnmpCmdForOid(outputnameOID) == false) {
			return;
		}

		// Entries are added only when the query returned rows; a name already seen for an
		// identifier is kept and later duplicates are skipped.
		if (lhs.length != 0) {
			for (int i = 0; i < lhs.length; i++) {
				if (!ht_outputName.containsKey(lhs[i])) {
					ht_outputName.put(lhs[i], rhs[i]);
				}
			}
		}
	}


	/**
	 * Constructor; passes the arguments on and sets the number of measures.
	 */
	public PrinterOutputTest(String[] args) {
		super(args);
		setMeasureCount(2);
		isNewDynamicInfoTest = true;
	}

	/**
	 * Compute measures.
	 */
	public void computeMeasures(Hashtable params) {
		try {

			//Calling discover method
			discover();
			// With no output names discovered there is nothing to report, so no measures are
			// added.
			if (ht_outputName.size() == 0) {
				return;
			}

			ht_outputStatus = new Hashtable();

			//Returning when the snmp query fails or gives no values
			if (runSnmpCmdForOid(outputStatus) == false || lhs == null || lhs.length == 0) {
				return;
			}

			for (int i = 0; i < lhs.length; i++) {
				ht_outputStatus.put(lhs[i], rhs[i]);
			}

			//Fetching availability and busy value for each output
			keyEnum = ht_outputName.keys();
			Number2Binary n2b = new Number2Binary();
			String busyCause = "";
			while (keyEnum.hasMoreElements()) {
				String key = keyEnum.nextElement().toString();
				// key is the Identifier of the output
				String val = (String) ht_outputName.get(key);
				// val is the output Name
				String resVal = n2b.convert((String) ht_outputStatus.get(key));

				double busyval = 0;
				available = 0;
				char[] resCharVal = resVal.toCharArray();
				String resourceVal = resCharVal[resCharVal.length - 1] + "";
				String mediaResVal = resCharVal[0] + "";
				// A single "0" digit or a four-digit string ending in "1" counts as busy; a
				// three-digit string ending in "1" marks both busy and availability as -1.
				if ((resourceVal.equals("0") && resCharVal.length == 1) ||
						(resourceVal.equals("1") && resCharVal.length == 4)) {
					busyval = 1;
				} else if (resourceVal.equals("1") && resCharVal.length == 3) {
					busyval = -1;
					// available is reset for each output, so an output that matches neither
					// branch reports 0.
					available = -1;
				}
				if (resourceVal.equals("0")) {
					available = 1;
				}

				//Setting availability in hashtable
				ht_available.put(key, new Double(available));

				//Setting busy value in hashtable
				ht_busy.put(key, new Double(busyval));

				busyCause = "";
			}
			String measureAvailableVal = "";
			String measureBusyVal = "";
			String availableVal = "";
			String key = "";
			keyEnum = ht_outputName.keys();
			String ddVal = "";
			String tempVal = "";
			// The second pass reports one measure per output, using the output name as the measure
			// key.
			while (keyEnum.hasMoreElements()) {
				ArrayList measureList = new ArrayList();
				key = keyEnum.nextElement().toString();
				availableVal = ht_available.get(key).toString();
				measureAvailableVal = availableVal;
				measureList.add(new Double(measureAvailableVal)); // setting availability in arrayList
				measureBusyVal = ht_busy.get(key).toString();
				measureList.add(new Double(measureBusyVal));  // setting Busy value in arrayList
				tempVal = (String) ht_outputName.get(key);
				// Outputs with a null or blank name are skipped even though their values were
				// stored.
				if (tempVal != null) {
					if (tempVal.trim().length() != 0) {
						addNewMeasure(tempVal, measureList);
					}
				}

			}
			return;
		} catch (Exception e) {

			setErrorMessage(e.toString());
		}
	}

}
