/*
 * Reports six figures of the "Dialog" metric group as one measure row. debugComputeMeasures calls
 * setData, then getOutput reads the lines returned for "Entire System", keeps those of the form
 * group|metric|value whose group is "Dialog", and maps metric names to numbers. The six values are
 * then picked by name in a fixed order. computeMeasures sends the row, while main only prints it.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DialogActivityTest extends EgSapGenericTest {

	/**
	 * -5.0 is the value used on every path here for a figure that is missing or cannot be parsed.
	 */
	public static final Double NaDbl = new Double(-5.0);
	public static final ArrayList dummyMeasList = new ArrayList();

	static {
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
	}

//The super constructor takes care of parsing the command line arguments
	public DialogActivityTest(String[] argArray) {
		super(argArray);
		//The next step is to specify the number of measures this test is expected to compute
		setMeasureCount(measureCount);

	}

	public void computeMeasures(Hashtable htab) {

		debugComputeMeasures(htab, true);
	}

	public void debugComputeMeasures(Hashtable htab, boolean sendMeasures) {

		setData();
		Hashtable detailsHash = getOutput("Dialog");
		ArrayList recordData = new ArrayList();



		// With no matching lines, the six-value placeholder row is sent instead, so the row keeps
		// the same length.
		if ((detailsHash == null) || (detailsHash.size() == 0)) {
			printOut("Adding dummy measures : " + dummyMeasList);
			if (sendMeasures) {
				addNewMeasure(dummyMeasList);
			}
			return;
		} else {
			// Name lookups are case-sensitive, unlike the group match in getOutput, so a metric
			// spelled differently falls back to -5.0.
			Double Utilisation = getValue("Utilisation", detailsHash);
			Double NumberOfWpDIA = getValue("NumberOfWpDIA", detailsHash);
			Double QueueLength = getValue("QueueLength", detailsHash);
			Double LongRunners = getValue("LongRunners", detailsHash);
			Double DialogSteps = getValue("DialogSteps", detailsHash);
			Double UsersLoggedIn = getValue("UsersLoggedIn", detailsHash);
			recordData.add(Utilisation);
			recordData.add(NumberOfWpDIA);
			recordData.add(QueueLength);
			recordData.add(LongRunners);
			recordData.add(DialogSteps);
			recordData.add(UsersLoggedIn);

		}

		printOut("Adding measures : " + recordData.toString());
		if (sendMeasures) {
			addNewMeasure(recordData);
		}
	}

	private Double getValue(String key, Hashtable tab) {
		Double d = (Double) tab.get(key);
		if (d == null) {
			return new Double(-5.0);
		}
		return d;
	}

	private Hashtable getOutput(String metricGroup) {


		ArrayList al = getData("Entire System");
		Hashtable metricsHash = new Hashtable();
		if (al != null) {
			for (int i = 0; i < al.size(); i++) {
				String s = (String) al.get(i);
				if (s != null) {
					// StringTokenizer skips empty fields, so "Dialog||5" yields two tokens and is
					// dropped, like any line without exactly three.
					StringTokenizer st = new StringTokenizer(s, "|");
					if (st.countTokens() != 3) {
						continue;
					}
					String name = st.nextToken();
					if ((name == null) || !name.equalsIgnoreCase(metricGroup)) {
						continue;
					}

					String metname = st.nextToken();
					String measVal = st.nextToken();


					if (metname == null) {
						continue;
					}
					boolean metricExists = false;
					// Only the first value seen for a metric is kept; later duplicates are
					// ignored.
					if (metricsHash.containsKey(metname)) {
						metricExists = true;
					}
					if (!metricExists) {
						Double d = null;
						try {
							d = new Double(Double.parseDouble(measVal));
						} catch (NumberFormatException ne) {
							d = new Double(-5.0);
						}
						metricsHash.put(metname, d);
					}

				}
			}
			return metricsHash;
		} else {
			printOut("ArrayList is null");
		}
		return null;
	}

	public static void main(String[] argArray) {
		for (int i = 0; i < argArray.length; i++) {
			// The argument after -password is replaced with its decrypted form before the
			// constructor parses the arguments.
			if (argArray[i].equalsIgnoreCase("-password")) {
				argArray[i + 1] = EgCrypt.decrypt(argArray[i + 1]);
				break;
			}
		}
		Hashtable inputHash = new Hashtable();

		DialogActivityTest gcTest = new DialogActivityTest(argArray);

		gcTest.debugComputeMeasures(inputHash, false);

	}
}
