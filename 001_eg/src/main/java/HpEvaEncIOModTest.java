import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
#	class		:	HpEvaEncIOModTest
#	function	:	Computes IOModule information from DShelf data.
#					Forms a measure for each IO Module in each Disk tray. Measures are:
#		Operational State
#		Fail Prediction
#
#	methods		:	computeMeasures(Hashtable) - public.
*/

public class HpEvaEncIOModTest extends GenericTest {

    /**
     * Shared helper that loads the array data; it is refreshed on every run.
     */
    EgHpEvaSanHelper hpCntlr = null;

    /*
	#	Function	:	constructor
	#					
	#	input param	:	String[] - array of runtime argumets.
	*/
    public HpEvaEncIOModTest(String[] args) {
		super(args);
		hpCntlr = new EgHpEvaSanHelper(args);
		// The count must match the two values added for each module: opState, then failPred.
		setMeasureCount(2); // 2 measures per IO module (Operational State, Fail Prediction)
    }

    /*
	#	Function	:	to compute the IO module measures of each disk shelf.
	#
	#	parameters	:	Hashtable - optional parameters passed from the
	#					Extractor.
	#
	*/

    public void computeMeasures (Hashtable params) {
		hpCntlr.setData();
		ArrayList dshelfData = hpCntlr.getDShelfData();
		// With no shelf lines, the error is logged and no module measure is added.
		if (dshelfData ==null || dshelfData.size() < 1){
			logToErrorFile("Error", "HpEvaEncIOModTest.computeMeasures", "Controller Status data not available");
			return;
		}
		
		//Name variables
		String curShelfName = "";		//Stores the diskShelf name
		String curIOModName = "";		//Stores the IO Module name

		//Result variables
		double opState = -5.0;
		double failPred=-5.0;

		//Utility variables
		boolean diskShelf = false;
		boolean ioMod = false;		

		/*
	=============================================================

	ObjectName gives the disk shelf name, a MODULE line inside a shelf
	opens a module section, Name gives the module name and the
	HardwareType line closes the module and adds its measure.
	A CommunicationBuses line ends the shelf.

	=============================================================
		 */	
		
		String line = null;
		for (int lineIdx=0; lineIdx<dshelfData.size(); lineIdx++) {

			String rawLine = (String)dshelfData.get(lineIdx);
			if (rawLine==null || rawLine.trim().length()==0) continue;
			line = rawLine.toUpperCase().trim();

			if (line.startsWith("OBJECTNAME")) {
				diskShelf = true;
				String tmp = getRHS(line);
				// The index is taken from the upper-cased copy and applied to the raw value;
				// upper-casing keeps the length.
				curShelfName = getRHS(rawLine).substring(tmp.lastIndexOf("DISK"),tmp.length()).trim();
			} else if (diskShelf==true && line.equals("MODULE")) {
				ioMod = true;
			} else if (ioMod ==true && line.startsWith("NAME")) {
				// Name only records the key. Nothing is flushed here, because the HardwareType
				// line closes each module.
				curIOModName = curShelfName +"_"+ getRHS(rawLine);
			} else if (ioMod ==true && line.startsWith("OPERATIONALSTATE ")) {
				String data = getRHS(line);
				if (data.equals("GOOD") || data.equals("ATTENTION") || data.equals("NORMAL")) {
					opState = 1.0;
				} else if (data.equals("FAILED") || data.equals("BAD")) {
					opState = 0.0;
				} else {
					opState = 2.0;
				}
			} else if (ioMod ==true && line.startsWith("FAILPREDICTION ")) {
				String data = getRHS(line);
				// Unlike the state scale, any reply other than NO or YES is reported as -5, the
				// same as not found.
				if (data.equals("NO")) {
					failPred = 0.0;
				} else if (data.equals("YES")) {
					failPred = 1.0;
				} else {
					failPred = -5.0;
				}
			} else if (ioMod ==true && line.startsWith("HARDWARETYPE")) {
				ArrayList curRes = new ArrayList();
				curRes.add(new Double(opState));
				curRes.add(new Double(failPred));
				if (hpCntlr.debug) System.out.println("[HpEvaEncIOModTest] ==> " + curIOModName + " ==> " + curRes);
				addNewMeasure(curIOModName,curRes);

				// Clear results variables
				opState = -5.0;
				failPred = -5.0;
				// Closing the section means a new MODULE line is needed before the next module is
				// read.
				ioMod = false;
				curIOModName = "";
			} else if (line.startsWith("COMMUNICATIONBUSES")) {
				diskShelf = false;
			}
		}

	}

	/**
	 * When the line has no value after a colon, this copy returns "NONE" rather than "".
	 */
	private String getRHS(String line) {
		try {
			StringTokenizer st = new StringTokenizer(line,":");
			st.nextToken();
			String val = st.nextToken().trim();
			return val;
		} catch (Exception e) {}
		return "NONE";
	}

    public static void main (String[] args) {
		HpEvaEncIOModTest hpEvaEncIOModTest = new HpEvaEncIOModTest(args);
		hpEvaEncIOModTest.computeMeasures(new Hashtable());
    }

}
