import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
	#	class		:	HpEvaEncFanTest
	#	function	:	Computes Fan information from DShelf data.
	#					Forms a measure for each Fan in each Disk tray. Measures are:
	#		Operational State
	#		Fail Prediction
	#
	#	methods		:	computeMeasures(Hashtable) - public.
*/

public class HpEvaEncFanTest extends GenericTest {

    /**
     * Shared helper that loads the array data; it is refreshed on every run.
     */
    EgHpEvaSanHelper hpCntlr = null;
    
    /*
	#	Function	:	constructor
	#					
	#	input param	:	String[] - array of runtime argumets.
	*/
    public HpEvaEncFanTest(String[] args) {
		super(args);
		hpCntlr = new EgHpEvaSanHelper(args);
		// The count must match the two values added for each fan: opState, then failPred.
		setMeasureCount(2);	// 2 measures per fan (Operational State, Fail Prediction)
    }
    
    /*
	#	Function	:	to compute the fan measures of each disk shelf.
	#
	#	parameters	:	Hashtable - optional parameters passed from the
	#					Extractor.
	#
	*/
    
    public void computeMeasures(Hashtable params) {
		// Reload the data on every call so that each run reads fresh shelf output.
		hpCntlr.setData();
		ArrayList dshelfData = hpCntlr.getDShelfData();
		// With no shelf lines, the error is logged and no fan measure is added.
		if (dshelfData ==null || dshelfData.size() < 1){
			logToErrorFile("Error", "HpEvaEncFanTest.computeMeasures", "Controller Status data not available");
			return;
		}
		
		//Name variables
		String curShelfName = "";		//Stores the diskShelf name
		String curFanName = "";			//Stores the fan name
		
		//Result variables
		double opState = -5.0;
		double failPred=-5.0;
		
		//Utility variables
		boolean diskShelf = false;
		boolean fan = false;
		/*
		=============================================================
		
		ObjectName gives the disk shelf name, a FAN line inside a shelf
		opens the fan section, and each Name line in it closes the previous
		fan's measure and starts the next one. A Midplane line closes the
		fan section.
		
		=============================================================
		*/	
		String line = null;
		for (int lineIdx=0; lineIdx<dshelfData.size(); lineIdx++) {
			
			String rawLine = (String)dshelfData.get(lineIdx);
			if (rawLine==null || rawLine.trim().length()==0) continue;
			line = rawLine.toUpperCase().trim();
			
			// Each ObjectName line starts a new shelf. Later fan names are prefixed with this
			// shelf name.
			if (line.startsWith("OBJECTNAME")) {
				diskShelf = true;
				String tmp = getRHS(line);
				// The index is taken from the upper-cased copy and applied to the raw value; only
				// letter case differs, so the lengths match.
				curShelfName = getRHS(rawLine).substring(tmp.lastIndexOf("DISK"),tmp.length()).trim();
			} else if (diskShelf==true && line.equals("FAN")) {
				fan = true;
			} else if (fan==true && line.startsWith("NAME")) {
				// The first Name has nothing earlier to flush, because curFanName is still empty.
				if (curFanName != null && curFanName.length() > 0) {
					ArrayList curRes = new ArrayList();
					curRes.add(new Double(opState));
					curRes.add(new Double(failPred));
					System.out.println("[HpEvaEncFanTest] ==> " + curFanName + " ==> " + curRes);
					addNewMeasure(curFanName,curRes);
//					clear the result variables
					opState = -5.0;
					failPred=-5.0;
				}
			
				// The fan key is the shelf name plus the fan name, taken from the raw line to keep
				// its case.
				curFanName = curShelfName + "_" + getRHS(rawLine);
			} else if (fan==true && line.startsWith("OPERATIONALSTATE ")) {
				String data = getRHS(line);
				// Measure scale: 1 good, 0 failed, 2 any other text, -5 not read.
				if (data.equals("GOOD") || data.equals("ATTENTION") || data.equals("NORMAL")) {
					opState = 1.0;
				} else if (data.equals("FAILED") || data.equals("BAD")) {
					opState = 0.0;
				} else {
					opState = 2.0;
				}
			} else if (fan ==true && line.startsWith("FAILPREDICTION")) {
				String data = getRHS(line);
				if (data.equals("NO")) {
					failPred = 0.0;
				} else if (data.equals("YES")) {
					failPred = 1.0;
				} else {
					failPred = 2.0;
				}
			} else if (line.startsWith("MIDPLANE")) {
				fan = false;
			}
		}
		// The last fan has no following Name line, so it is flushed after the loop.
		if (curFanName != null && curFanName.length() > 0) {
			ArrayList curRes = new ArrayList();
			curRes.add(new Double(opState));
			curRes.add(new Double(failPred));
			System.out.println("[HpEvaEncFanTest] ==> " + curFanName + " ==> " + curRes);
			addNewMeasure(curFanName,curRes);
			//clear the result variables
			opState = -5.0;
			failPred=-5.0;
		}
		
	}
	
	/**
	 * Returns the trimmed text after the first colon, up to the next colon. It returns "" when
	 * there is no value.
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
		HpEvaEncFanTest hpEvaEncFanTest = new HpEvaEncFanTest(args);
		hpEvaEncFanTest.computeMeasures(new Hashtable());
    }
    
}
