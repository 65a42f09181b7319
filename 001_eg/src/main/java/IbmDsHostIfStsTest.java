import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Test to check status of the host interface cards.
 */
public class IbmDsHostIfStsTest extends GenericTest {
	IbmDiskStorageHelper diskHelper = null;
	public IbmDsHostIfStsTest(String[] args) {
		super(args);
		this.isNewDynamicInfoTest = true;
		diskHelper = new IbmDiskStorageHelper(args);
		setMeasureCount(1);
	}

	public void computeMeasures(Hashtable params) {

		diskHelper.setData();
		ArrayList output = diskHelper.getControllerData();
		/**
		 * Reporting an error if output is null or empty
		 */
		if (output != null && (output.size() >= 1)) {
			// measureEntry is set by a HOST INTERFACE header and cleared after that block's LINK
			// STATUS line. CHANNEL, PREFERRED ID and LINK STATUS lines outside such a block are
			// ignored.
			boolean measureEntry = false;
			String id1, id2;
			int i = 0;
			// id1 and id2 are not reset per block, so a block with no CHANNEL or PREFERRED ID line
			// reuses the previous block's value in its key.
			id1 = id2 = "";
			ArrayList measuresList = null;
			String line, temp;
			StringTokenizer sToken;
			double linkStatus = -5.0;
			try {
				for (i = 0; i < output.size(); i++) {
					// Uppercasing makes both prefix and value matching case-insensitive, so "up"
					// counts as UP.
					line = ((String) output.get(i)).toUpperCase().trim();
					if (line.length() == 0) {
						continue;
					}
					/**
					 * Checking HOST INTERFACE in line, if present initializing
					 * measureEntry to true
					 */
					if (line.startsWith("HOST INTERFACE:")) {
						measureEntry = true;
					}
					/**
					 * Getting Channel value if measureEntry is true and line
					 * starts with CHANNEL. The line is split at ':' and id1
					 * becomes CHANNEL_<value>.
					 */
					else if (measureEntry && line.startsWith("CHANNEL:")) {
						// Only the text between the first and second ':' becomes the value.
						// "CHANNEL: 1" gives id1 "CHANNEL_1".
						sToken = new StringTokenizer(line, ":");
						int totToken = sToken.countTokens();
						if (totToken >= 2) {
							temp = sToken.nextToken().trim();
							id1 = temp + "_" + sToken.nextToken().trim();
						}
					}
					/**
					 * Getting Preferred ID value if measureEntry is true and
					 * line starts with PREFERRED ID. The line is split at ':'
					 * and id2 becomes PREFERRED ID_<value>.
					 */
					else if (measureEntry && line.startsWith("PREFERRED ID:")) {
						sToken = new StringTokenizer(line, ":");
						if (sToken.countTokens() >= 2) {
							temp = sToken.nextToken().trim();
							id2 = temp + "_" + sToken.nextToken().trim();
						}
					}
					/**
					 * Checking Link status if measureEntry is true and if line
					 * starts with LINK STATUS Example: In output the line
					 * present will be: LINK STATUS: FAILED or UP. From this
					 * block linkStatus is 0 for FAILED, 1 for UP. If it is
					 * other than FAILED or UP, 2 is reported.
					 */
					else if (measureEntry && line.startsWith("LINK STATUS:")) {
						temp = "";
						sToken = new StringTokenizer(line, ":");
						int totToken = sToken.countTokens();
						if (totToken >= 2) {
							sToken.nextToken();
							temp = sToken.nextToken().trim();
						}
						if (temp.equals("UP")) {
							linkStatus = 1;
						} else if (temp.equals("FAILED")) {
							linkStatus = 0;
						} else {
							linkStatus = 2;
						}
						measuresList = new ArrayList();
						// With "CHANNEL: 1" and "PREFERRED ID: 2" the key is "CHANNEL_1_PREFERRED
						// ID_2".
						info = id1 + "_" + id2;
						measuresList.add(new Double(linkStatus));
						if (diskHelper.debug)
							System.out.println("[IbmDsHostIfStsTest].compute ==>"
									+ info + "  ==> " + measuresList);
						addNewMeasure(info, measuresList);
						measureEntry = false;
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				logToErrorFile("Error",
						"[IbmDsHostIfStsTest].computeMeasures", e.toString());
			}
		} else {
			logToErrorFile("Error", "[IbmDsHostIfStsTest].computeMeasures",
					"Output not available");
		}
	}
	public static void main(String[] args) {
		IbmDsHostIfStsTest obj = new IbmDsHostIfStsTest(args);
		obj.computeMeasures(new Hashtable());
	}
}
