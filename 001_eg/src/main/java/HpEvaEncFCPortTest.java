import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
# class		:	HpEvaEncFCPortTest
# function	:	Computes FC port status information from DShelf data.
# 			Forms a measure for each Disk tray.
# methods	:	computeMeasures(Hashtable) - public.
 */
public class HpEvaEncFCPortTest extends GenericTest {

	/**
	 * Shared helper that loads the array data; each computeMeasures call refreshes it before
	 * reading.
	 */
	EgHpEvaSanHelper hpCntlr = null;

	/*
	   #	Function	:	constructor
	   #
	   #	input param	:	String[] - array of runtime argumets.
	 */
	public HpEvaEncFCPortTest(String[] args) {
		super(args);
		hpCntlr = new EgHpEvaSanHelper(args);
		// The count must match the five values built for each port, in the order opState,
		// failPred, outputLink, inputLink, state.
		setMeasureCount(5);	// 5 measures per port (operational state, fail prediction, output link, input Link, state)
	}

	/*
	   #	Function	:	to compute the FC port measures of each disk shelf.
	   #
	   #	parameters	:	Hashtable - optional parameters passed from the Extractor.
	   #
	 */
	public void computeMeasures(Hashtable params) {
		// Reload the data on every call so that each run reads fresh shelf output.
		hpCntlr.setData();
		ArrayList dshelfData = hpCntlr.getDShelfData();
		// With no shelf lines there is nothing to report, so the error is logged and no measure is
		// added.
		if (dshelfData ==null || dshelfData.size() < 1) {
			logToErrorFile("Error", "HpEvaEncFCPortTest.computeMeasures", "Controller Status data not available");
			return;
		}

		//Name variables
		String curShelfName = ""; 	//Stores the diskShelf name
		String curPortName = "";		//Stores the port name

		//Result variables
		double opState = -5.0; //-5.0 means not found
		// Every result starts at -5.0 so that a value never read for a port is reported as not
		// found, not as 0.
		double failPred = -5.0;
		double outputLink=-5.0;
		double inputLink=-5.0;
		double state=-5.0;

		//Utility variables
		boolean diskShelf = false;
		boolean ports = false;

		/*
		   =============================================================

		   ObjectName gives the disk shelf name, a PORT line inside a shelf
		   opens the port section, and each Name line in it closes the previous
		   port's measure and starts the next one. The state lines are read
		   while the port section is open.

		   =============================================================
		 */
		String line = null;
		for (int lineIdx=0; lineIdx<dshelfData.size(); lineIdx++) {

			// Blank and null lines are skipped so they never reset or match any section state.
			String rawLine = (String)dshelfData.get(lineIdx);
			if (rawLine==null || rawLine.trim().length()==0) continue;
			// Keys are matched on an upper-cased, trimmed copy, while names keep the case of
			// rawLine.
			line = rawLine.toUpperCase().trim();

			if (line.startsWith("OBJECTNAME")) {
				diskShelf = true;
				ports = false;
				String tmp = getRHS(line);
				// The index comes from the upper-cased value but is applied to the raw value;
				// upper-casing keeps the length here, so the cut lands in the same place. For
				// example, "Shelf\Disk Enclosure 1" gives "Disk Enclosure 1".
				curShelfName = getRHS(rawLine).substring(tmp.lastIndexOf("DISK"),tmp.length()).trim();
			} else if (diskShelf==true && line.equals("PORT")) {
				ports = true;
			} else if (ports ==true && line.startsWith("NAME")) {
				// The first Name has no earlier port to flush, because curPortName is still empty.
				if (curPortName != null && curPortName.length() > 0) {
					ArrayList curRes = new ArrayList();
					curRes.add(new Double(opState));
					curRes.add(new Double(failPred));
					curRes.add(new Double(outputLink));
					curRes.add(new Double(inputLink));
					curRes.add(new Double(state));

					if (hpCntlr.debug) System.out.println("[HpEvaEncFCPortTest] ==> " + curPortName + " ==> " + curRes);
					addNewMeasure(curPortName,curRes);

					//Clear the result variables
					opState = -5.0;
					failPred = -5.0;
					outputLink=-5.0;
					inputLink=-5.0;
					state=-5.0;
				}

				// The port key is the shelf name plus the port name, for example "Disk Enclosure
				// 1_Port A".
				curPortName = curShelfName + "_" + getRHS(rawLine);
			} else if (ports==true && line.startsWith("OPERATIONALSTATE ")) {
				String data = getRHS(line);
				if (data.equals("GOOD") || data.equals("ATTENTION") || data.equals("NORMAL")) {
					// Measure scale: 1 good, 0 failed, 2 any other reported text, -5 not found.
					opState = 1.0;
				} else if (data.equals("FAILED") || data.equals("BAD")) {
					opState = 0.0;
				} else {
					opState = 2.0;
				}
			} else if (ports==true && line.startsWith("FAILPREDICTION ")) {
				String data = getRHS(line);
				if (data.equals("NO")) {
					failPred = 0.0;
				} else if (data.equals("YES")) {
					failPred = 1.0;
				} else {
					failPred = 2.0;
				}
			} else if (ports==true && line.startsWith("OUTPUTLINK")) {
				String data = getRHS(line);
				if (data.equals("GOOD") || data.equals("NORMAL") || data.equals("ACTIVE")) {
					outputLink = 1.0;
				} else if (data.equals("BAD") || data.equals("FAILED") || data.equals("INACTIVE")) {
					outputLink = 0.0;
				} else {
					outputLink = 2.0;
				}
			} else if (ports==true && line.startsWith("INPUTLINK")) {
				String data = getRHS(line);
				if (data.equals("GOOD") || data.equals("NORMAL") || data.equals("ACTIVE")) {
					inputLink = 1.0;
				} else if (data.equals("BAD") || data.equals("FAILED") || data.equals("INACTIVE")) {
					inputLink = 0.0;
				} else {
					inputLink = 2.0;
				}
			} else if (ports==true && line.startsWith("STATE")) {
				String data = getRHS(line);
				if (data.equals("ENABLED") || data.equals("GOOD") || data.equals("VALID")) {
					state = 1.0;
				} else if (data.equals("DISABLED") || data.equals("BAD") || data.equals("INVALID")) {
					state = 0.0;
				} else {
					state = 2.0;
				}
			} 
		}


		// The last port has no following Name line to flush it, so it is added here after the
		// loop.
		if (curPortName != null && curPortName.length() > 0) {
			ArrayList curRes = new ArrayList();
			curRes.add(new Double(opState));
			curRes.add(new Double(failPred));
			curRes.add(new Double(outputLink));
			curRes.add(new Double(inputLink));
			curRes.add(new Double(state));

			if (hpCntlr.debug) System.out.println("[HpEvaEncFCPortTest] ==> " + curPortName + " ==> " + curRes);
			addNewMeasure(curPortName,curRes);
		}

	}

	/**
	 * Returns the text between the first and second colon, trimmed. "Name : Port A" gives "Port
	 * A", and "a:b:c" gives only "b". A line with no value after a colon gives "".
	 */
	private String getRHS(String line) {
		try {
			StringTokenizer st = new StringTokenizer(line,":");
			st.nextToken();
			String val = st.nextToken().trim();
			return val;
		} catch (Exception e) {}
		return "";
	}

	public static void main (String[] args) {
		HpEvaEncFCPortTest hpEvaEncFCPortTest = new HpEvaEncFCPortTest(args);
		hpEvaEncFCPortTest.computeMeasures(new Hashtable());
	}

}
