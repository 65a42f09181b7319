/*
 * Reads the controller section fetched through IbmDiskStorageHelper and reports one status measure
 * per controller, keyed by its full uppercased header line. A CONTROLLER IN ENCLOSURE line opens a
 * controller. A STATUS: line that follows it maps the status text to a code and emits the measure,
 * and any other non-empty line closes the controller.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IbmDsCntlStsTest extends GenericTest
{
	EgUtilities egu;
	IbmDiskStorageHelper diskHelper = null;

	public IbmDsCntlStsTest(String argArray[])
	{
		super(argArray);
		// One measure per controller: its status code.
		setMeasureCount(1);
		isNewDynamicInfoTest = true;
		diskHelper = new IbmDiskStorageHelper (argArray);
	}

	public void computeMeasures(Hashtable params)
	{

		diskHelper.setData();
		ArrayList data = diskHelper.getControllerData();
		if(data == null || data.size() < 1)
		{
			logToErrorFile("Error","[IbmDsCntlStsTest].computeMeasures","Output not available");
			return;
		}
        ArrayList conts = null;
        String controllerName = "";
        String conStatusStr = "";
        String statusStr = null;
        // Set by a controller header. The next non-empty line that is not a STATUS: line clears
        // it, so the status line must come before any other non-empty line of that controller.
        boolean inController = false;
        double conStatus = -5.0D;
        try {
			for (int i = 0; i < data.size(); i++) {
				String line = ((String) data.get(i)).toUpperCase().trim();
				if(line.length() != 0)
				{
					conts = new ArrayList();
					if (line.startsWith("CONTROLLER IN ENCLOSURE")) {
						controllerName = line;
						inController = true;
					} else if (inController && line.startsWith("STATUS:")) {
						StringTokenizer st = new StringTokenizer(line, ":");
						// Only the second colon-separated part is taken; if the line has fewer
						// parts, the previous status text is reused.
						if (st.countTokens() >= 2) {
							st.nextToken();
							conStatusStr = st.nextToken().trim();
						}
						// Codes: OPTIMAL 1, ONLINE 2, DEGRADED 3, FAILED 4, OFFLINE 5, any other
						// text 6.
						if (conStatusStr.equals("OPTIMAL")) {
							conStatus = 1.0D;
						} else if (conStatusStr.equals("ONLINE")) {
							conStatus = 2.0D;
						} else if (conStatusStr.equals("DEGRADED")) {
							conStatus = 3.0D;
						} else if (conStatusStr.equals("FAILED")) {
							conStatus = 4.0D;
						} else if (conStatusStr.equals("OFFLINE")) {
							conStatus = 5.0D;
						} else {
							conStatus = 6.0D;
						}
						conts.add(new Double(conStatus));
						if (this.diskHelper.debug) {
							System.out.println("[IbmDsCntlStsTest].computeMeasures " +
									controllerName + " ==> " + conts);
						}
						// inController stays set after this, so a second STATUS: line under the
						// same header emits the measure again.
						addNewMeasure(controllerName, conts);
					} else if (inController) {
						inController = false;
					}
				}
			}
        }
        catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error","[IbmDsCntlStsTest].computeMeasures",e.toString());
          }
        return;
}

// Replaces each occurrence of find, searching backwards from the end of the input.
public static final String replace(String instring, String find, String substitute)
{
	// Searching from the end keeps the earlier positions in the buffer valid after each
	// replacement.
	StringBuffer outstring = new StringBuffer(instring);
	int findlen = find.length();
	int idx;
	int pos = instring.length();
	while ((idx = instring.lastIndexOf(find, pos - 1)) > -1) {
		outstring.replace(idx, idx + findlen, substitute);
		pos = idx;
	}

	return (outstring.toString());
}

  public static void main(String args[])
  {
    // Runs a single collection pass from the command line with empty parameters.
    new IbmDsCntlStsTest(args).computeMeasures(new Hashtable());
  }
}
