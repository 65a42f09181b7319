import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
#	class		:	HpEvaFanStsTest
#	function	:	Computes Fans information from Controller Status data.
#					Forms a measure for each Fan in each Controller. Measures are:
#					Operation State
#
#	methods		:	computeMeasures(Hashtable) - public.
#					getRHS(String) - private
*/

public class HpEvaFanStsTest extends GenericTest {

	/**
	 * Shared helper that loads the controller data; it is refreshed on every run.
	 */
	EgHpEvaSanHelper hpCntlr = null;
	
	/*
	#	Function	:	constructor
	#					
	#	input param	:	String[] - array of runtime argumets.
	*/
	public HpEvaFanStsTest(String[] args) {
		super(args);
		hpCntlr = new EgHpEvaSanHelper(args);
		// One value is added for each fan: its opState.
		setMeasureCount(1);	// 1 measure per fan (Operational State)
	}
	
	/*
	#	Function	:	to compute the fan measures of each controller.
	#
	#	parameters	:	Hashtable - optional parameters passed from the
	#					Extractor.
	#
	*/
	
	public void computeMeasures(Hashtable params) {
		// While this stays true, a single unnamed default measure is added at the end.
		boolean noFanFound = true;	//stays true while no Fans are found
		hpCntlr.setData();
		ArrayList ctrlStsData = hpCntlr.getControllerData();
		// With no controller lines, the error is logged and no measure is added, not even the
		// default.
		if (ctrlStsData ==null || ctrlStsData.size() < 1){
			logToErrorFile("Error", "HpEvaFanStsTest.computeMeasures", "Controller Status data not available");
			return;
		}
		//Name variables
		String curCtrlName = "";		//Stores the current controller name
		String curFanName = "";		//Stores the fan name
		
		//Result variables
		double opState = 0.0;

		//Utility variables
		boolean ctrllerFound = false;
		boolean fan = false;
		boolean sensors = false;
		/*
		=============================================================
		
		ControllerName gives the controller name, each FanName line starts
		a fan, and the Speed line closes the fan and adds its measure.
		When no fan is found at all, a default measure is sent.
		
		=============================================================
		*/	
		String line = null;
		for (int lineIdx=0; lineIdx<ctrlStsData.size(); lineIdx++) {
			
			String rawLine = (String)ctrlStsData.get(lineIdx);
			if (rawLine==null || rawLine.trim().length()==0) continue;
			line = rawLine.toUpperCase().trim();
			
			// The trailing space keeps a longer key that merely shares the ControllerName prefix
			// from matching.
			if (line.startsWith("CONTROLLERNAME ")) {
				ctrllerFound = true;
				curCtrlName = getRHS(rawLine);
			} else if (line.startsWith("FANNAME ")) {
				fan = true;
				// The fan key is the controller name plus the fan name, for example "Controller
				// A_Fan 1".
				curFanName = curCtrlName+"_"+getRHS(rawLine);
				noFanFound = false;
			} else if (fan ==true&&line.startsWith("STATUS ")) {
				String data = getRHS(line);
				// Measure scale: 1 good, 0 bad, 2 any other text.
				if (data.equals("GOOD") || data.equals("NORMAL")) {
					opState = 1.0;
				} else if (data.equals("BAD") || data.equals("ABNORMAL")) {
					opState = 0.0;
				} else {
					opState = 2.0;
				}
			} else if (fan ==true&&line.startsWith("SPEED ")) {
				ArrayList curRes = new ArrayList();
				curRes.add(new Double(opState));
				if (hpCntlr.debug) System.out.println("[HpEvaFanStsTest] ==> " + curFanName + " ==> " + curRes);			
				addNewMeasure(curFanName,curRes);
				//Clear the variables for next
				opState = 0.0;
				fan = false;
			} else if (line.startsWith("SENSORS")) {
				sensors = false;
			}
		}
		// With no fan found, one default value of -5 is added with no name.
		if(noFanFound){
			//send default values. if there are no fans
			ArrayList curRes = new ArrayList();
			curRes.add(new Double(-5.0));
			addNewMeasure(curRes);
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
		HpEvaFanStsTest hpEvaFanStsTest = new HpEvaFanStsTest(args);
		hpEvaFanStsTest.computeMeasures(new Hashtable());
	}
	
}
