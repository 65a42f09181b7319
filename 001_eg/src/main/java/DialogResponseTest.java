/*
 * Reports eight response-time figures of the "Dialog" metric group as one measure row.
 * debugComputeMeasures calls setData, then getOutput reads the lines returned for the given
 * instance, keeps those of the form group|metric|value whose group matches, and stores each value
 * divided by 1000 under its metric name. The eight values are then picked by name in a fixed
 * order. computeMeasures sends the row, while main only prints it.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DialogResponseTest extends EgSapGenericTest {

	/**
	 * Eight -5.0 entries, one per reported figure, form the placeholder row sent when no data is
	 * found.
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
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
	}

//The super constructor takes care of parsing the command line arguments
	public DialogResponseTest(String[] argArray) {
		super(argArray);
		//The next step is to specify the number of measures this test is expected to compute
		setMeasureCount(measureCount);

	}

	public void computeMeasures(Hashtable htab) {

		debugComputeMeasures(htab, true);
	}

	public void debugComputeMeasures(Hashtable htab, boolean sendMeasures) {

		setData();
		Hashtable detailsHash = getOutput("Dialog", "Entire System");
		ArrayList recordData = new ArrayList();



		if ((detailsHash == null) || (detailsHash.size() == 0)) {
			printOut("Adding dummy measures : " + dummyMeasList);
			if (sendMeasures) {
				addNewMeasure(dummyMeasList);
			}
			return;
		} else {
			Double FrontendResponseTime = getValue("FrontendResponseTime", detailsHash);
			Double FrontEndNetTime = getValue("FrontEndNetTime", detailsHash);
			Double QueueTime = getValue("QueueTime", detailsHash);
			Double GuiCallbackTime = getValue("GuiCallbackTime", detailsHash);
			Double ResponseTime = getValue("ResponseTime", detailsHash);
			Double DBRequestTime = getValue("DBRequestTime", detailsHash);
			// Lookup keys must match the metric names exactly, including the "+" here and the
			// parentheses and dot in the next key; any miss gives -5.0.
			Double LoadandGenerationTime = getValue("Load+GenTime", detailsHash);
			Double ResponseTimeStandardTran = getValue("ResponseTime(StandardTran.)", detailsHash);

			recordData.add(FrontendResponseTime);
			recordData.add(FrontEndNetTime);
			recordData.add(QueueTime);
			recordData.add(GuiCallbackTime);
			recordData.add(ResponseTime);
			recordData.add(DBRequestTime);
			recordData.add(LoadandGenerationTime);
			recordData.add(ResponseTimeStandardTran);

		}

		// The order of recordData fixes which value is which measure, so it must stay aligned with
		// the eight placeholders.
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

	private Hashtable getOutput(String metricGroup, String intanceName) {


		ArrayList al = getData(intanceName);
		Hashtable metricsHash = new Hashtable();
		if (al != null) {
			for (int i = 0; i < al.size(); i++) {
				String s = (String) al.get(i);
				if (s != null) {
					StringTokenizer st = new StringTokenizer(s, "|");
					// Only lines with exactly three non-empty |-separated fields count, because
					// StringTokenizer drops empty fields rather than returning them.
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
					// The first value for a metric wins; repeated metric lines are ignored.
					if (metricsHash.containsKey(metname)) {
						metricExists = true;
					}
					if (!metricExists) {
						// For the value "2500000" the stored figure is 2500.0.
						Double d = null;
						try {
							// counter values are converted from microseconds to milliseconds
							d = new Double((Double.parseDouble(measVal)) / 1000);
						} catch (NumberFormatException ne) {
							// An unparseable value is stored as -5.0 without the division, so it
							// stays equal to the placeholder.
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

		DialogResponseTest gcTest = new DialogResponseTest(argArray);

		gcTest.debugComputeMeasures(inputHash, false);

	}
}
