/*
 * Reads five destination-settings attributes for each job server instance whose name matches the
 * node name and reports them as one measure row per instance. computeMeasures runs a reporting
 * pass, while main builds the test from command-line arguments and runs one test pass that only
 * prints. Values enter each row in attrArrayList order, which must line up with the five measures
 * set in the constructor.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiAJSDestTest extends BobiBase {

	private static final int ADAPTIVE_JOB_SERVER_DESTINATION_MEASURE_COUNT = 5;
	private static final String SERVER_TYPE = "jobserver";

	// Attributes
	private static final String FILE_SYS_DEST_VALID = "File System Destination Default Settings Valid";
	private static final String FTP_DEST_VALID = "FTP Destination Default Settings Valid";
	private static final String INBOX_DEST_VALID = "Inbox Destination Default Settings Valid";
	private static final String EMAIL_DEST_VALID = "Email Destination Default Settings Valid";
	private static final String SAP_DEST_VALID = "SAP StreamWork Destination Default Settings valid";

	/**
	 * The order here fixes the order of values in every measure row; the list is shared by all
	 * objects of the class and filled once when the class loads.
	 */
	private static final ArrayList attrArrayList = new ArrayList();
	static {
		attrArrayList.add(FILE_SYS_DEST_VALID);
		attrArrayList.add(FTP_DEST_VALID);
		attrArrayList.add(INBOX_DEST_VALID);
		attrArrayList.add(EMAIL_DEST_VALID);
		attrArrayList.add(SAP_DEST_VALID);
	}

	public BobiAJSDestTest(String[] args) {
		super(args);
		setMeasureCount(ADAPTIVE_JOB_SERVER_DESTINATION_MEASURE_COUNT);
		isDynamicInfoTest = true;
	}

	public void debugComputeMeasures(Hashtable hashtable, boolean test) {
		Hashtable attrMap = null;
		printOut("Node name :" + nodeName);
		// Matches servers whose name starts with the node name; for node web1 the filter is
		// Servers:name=web1*,type=jobserver.
		String queryFilter = "Servers:name=" + nodeName + "*" + ",type="
				+ SERVER_TYPE;
		printOut("Query Filter :" + queryFilter);
		attrMap = getAttrs(queryFilter, attrArrayList);
		// With no data at all, one warning is logged and nothing is reported for this run.
		if (attrMap == null || attrMap.size() == 0  || attrMap.isEmpty()) {
			super.logToErrorFile("WARNING", reportingName + ":" + entity,
					"Attributes data hashtable value is null");
		} else {

			Enumeration keys = attrMap.keys();
			while (keys.hasMoreElements()) {
				String mInfo = (String) keys.nextElement();
				Hashtable map = (Hashtable) attrMap.get(mInfo);
				ArrayList alist = new ArrayList();
				printOut("Info :" + mInfo);
				for (int i = 0; i < BobiAJSDestTest.attrArrayList.size(); i++) {
					String attrName = (String) BobiAJSDestTest.attrArrayList
							.get(i);
					// Each value is cast straight to Double with no conversion, so every attribute
					// must come back as a Double.
					Double dO = (Double) map.get(attrName);
					if (test || debug) {
						printOut("attrName  " + attrName + " :"
								+ dO.toString());
					}
					alist.add(dO);
				}

				// In test mode the row is only printed, not reported.
				if (!test) {
					addNewMeasure(mInfo, alist); // sets measure for instance
				}
				printOut("Info  :" + mInfo + "  ,Measure ArrayList  :" + alist);
			}
		}
	}

	public void computeMeasures(Hashtable hashtable) {
		debugComputeMeasures(hashtable, false);
	}

	public static void main(String[] args) {
		BobiAJSDestTest bobiAJSDestTest = new BobiAJSDestTest(args);
		bobiAJSDestTest.debugComputeMeasures(new Hashtable(), true);
	}

}
