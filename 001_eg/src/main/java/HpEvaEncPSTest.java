import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
	#	class		:	HpEvaEncPSTest
	#	function	:	Computes Power Supply information from DShelf data.
	#					Forms a measure for each Power Supply in each Disk tray.
	#					Measures to be computed are:
	#			Operational state.
	#			Fail Prediction.		
	#
	#	methods		:	computeMeasures(Hashtable) - public.
*/

public class HpEvaEncPSTest extends GenericTest {

    /**
     * Shared helper that loads the array data; it is refreshed on every run.
     */
    EgHpEvaSanHelper hpCntlr = null;
    /*
	#	Function	:	constructor
	#
	#	input param	:	String[] - array of runtime argumets.
	*/
    public HpEvaEncPSTest(String[] args) {
		super(args);
		hpCntlr = new EgHpEvaSanHelper(args);
		// The count must match the two values added for each supply: opState, then failPred.
		setMeasureCount(2);// 2 measures per power supply (operational state, fail prediction)
    }
    /*
	#	Function	:	to compute the power supply measures of each disk shelf.
	#
	#	parameters	:	Hashtable - optional parameters passed from the
	#					Extractor.
	#
	*/

    public void computeMeasures (Hashtable params) {
		hpCntlr.setData();
		ArrayList dshelfData = hpCntlr.getDShelfData();
		// With no shelf lines, the error is logged and no supply measure is added.
		if (dshelfData ==null || dshelfData.size() < 1){
			logToErrorFile("Error", "HpEvaEncPSTest.computeMeasures", "Controller Status data not available");
			return;
		}
		//Name variables
		String curShelfName = "";		//Stores the diskShelf name
		String curPSName = "";			//Stores the Power Supply name

		//Result variables
		double opState = -5.0;
		double failPred=-5.0;

		//Utility variables
		boolean diskShelf = false;
		boolean ps = false;

		/*
		=============================================================

		ObjectName gives the disk shelf name, a PowerSupply line opens the
		power supply section, and each Name line in it closes the previous
		power supply's measure and starts the next one. An IOComm line
		closes the section.
		
		=============================================================
		 */	
		String line = null;
		for (int lineIdx=0; lineIdx<dshelfData.size(); lineIdx++) {

			String rawLine = (String)dshelfData.get(lineIdx);
			if (rawLine==null || rawLine.trim().length()==0) continue;
			line = rawLine.toUpperCase().trim();

			// This class sets no shelf flag, so a PowerSupply line opens the section in any shelf.
			if (line.startsWith("OBJECTNAME")) {
				String tmp = getRHS(line);
				// The index is taken from the upper-cased copy and applied to the raw value; the
				// lengths are equal.
				curShelfName = getRHS(rawLine).substring(tmp.lastIndexOf("DISK"),tmp.length()).trim();
			} else if (line.equals("POWERSUPPLY")) {
				ps = true;
			} else if (ps==true && line.startsWith("NAME ")) {
				// A Name line flushes the supply collected so far; the first one finds curPSName
				// empty and skips the flush.
				if (curPSName != null && curPSName.length() > 0) {
					ArrayList curRes = new ArrayList();
					curRes.add(new Double(opState));
					curRes.add(new Double(failPred));
					if (hpCntlr.debug) System.out.println("[HpEvaEncPSTest] ==> " + curPSName + " ==> " + curRes);
					addNewMeasure(curPSName,curRes);
					//Clear the result varialbes
					opState = -5.0;
					failPred=-5.0;
					curPSName = "";
				}
			
				// The name is read from the upper-cased line, so the key's supply part is in
				// capitals, for example "Disk Enclosure 1_POWER SUPPLY 1".
				curPSName = curShelfName + "_" + getRHS(line);
			} else if (ps==true && line.startsWith("OPERATIONALSTATE ")) {
				String data = getRHS(line);
				if (data.equals("GOOD") || data.equals("ATTENTION") || data.equals("NORMAL")) {
					opState = 1.0;
				} else if (data.equals("FAILED") || data.equals("BAD")) {
					opState = 0.0;
				} else {
					opState = 2.0;
				}
			} else if (ps==true && line.startsWith("FAILUREPREDICTED")) {
				String data = getRHS(line);
				if (data.equals("NO")) {
					failPred = 0.0;
				} else if (data.equals("YES")) {
					failPred = 1.0;
				} else {
					failPred = -5.0;
				}
			} else if (line.startsWith("IOCOMM")) {
				ps = false;
			}
		}
		// The last supply has no following Name line, so it is flushed after the loop.
		if (curPSName != null && curPSName.length() > 0) {
			ArrayList curRes = new ArrayList();
			curRes.add(new Double(opState));
			curRes.add(new Double(failPred));
			if (hpCntlr.debug) System.out.println("[HpEvaEncPSTest] ==> " + curPSName + " ==> " + curRes);
			addNewMeasure(curPSName,curRes);
		}
	}
	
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
		HpEvaEncPSTest hpEvaEncPSTest = new HpEvaEncPSTest(args);
		hpEvaEncPSTest.computeMeasures(new Hashtable());
    }
    
}
