/*
 * Reads controller status lines from EgHpEvaSanHelper and reports, for each battery module, an
 * operational state and a charge state, each coded 1, 0 or 2. Parsing is a line-driven state
 * machine. A CONTROLLERNAME line sets the controller, MODULE starts a module, NAME names it, and a
 * STATEDETAILS line emits the measure and closes the module. If no module is ever named, a single
 * measure of -5 values is sent instead.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * @ Status/HP EvaCBattSts
 */
public class HpEvaCBattStsTest extends GenericTest {

	EgHpEvaSanHelper hpCntlr = null;

	public HpEvaCBattStsTest(String[] args) {
		super(args);
		
		hpCntlr = new EgHpEvaSanHelper(args);
		setMeasureCount(2);
	} // ctor

	public void computeMeasures(Hashtable params) {
		boolean inModule = false;
		int losCnt = 0;
		double op = -5, cl = -5;
		
		boolean noMod = true;

		// setData must run before getControllerData so that the helper holds fresh lines.
		hpCntlr.setData();
		ArrayList onData = hpCntlr.getControllerData();

		if (onData == null || onData.size() < 1) {
			logToErrorFile("Error", "HpEvaCBattStsTest.computeMeasures",
					"Controller Status data not available");
			return;
		}
		String oline = "", line = "";
		String cntrlrName = "", modName = "";
		boolean found = false;

		for (int i = 0; i < onData.size(); i++) {
			oline = (String) onData.get(i);

			if (oline == null || oline.trim().length() == 0)
				continue; // blank line

			line = oline.toUpperCase().trim();

			if (line.startsWith("CONTROLLERNAME")) { // controller init
				found = true; // there is some data
				cntrlrName = getRHS(oline);
			} else if (line.startsWith("MODULE")) { // module

				inModule = true;
			} else if (inModule && line.startsWith("NAME")) {
				// The measure name joins the controller and module names in their original case;
				// for example CtrlA and batt1 give CtrlA_batt1.
				modName = cntrlrName + "_" + getRHS(oline);
				
				noMod = false;
			} else if (inModule && line.startsWith("OPERATIONALSTATE ")) {
                String tmp = getRHS(line);
                // Values come from the upper-cased line, so the comparisons only need upper-case
                // spellings. Any state not listed maps to 2.
                if (tmp.equals("GOOD") || tmp.equals("ATTENTION") || tmp.equals("NORMAL"))
                    op = 1;
                else if (tmp.equals("FAILED") || tmp.equals("BAD"))
                    op = 0;
                else op = 2;                
			} else if (inModule && line.startsWith("STATEDETAILS")) {
				String tmp = getRHS(line);
				if (tmp.equals("HOLDING_CHARGE") || tmp.equals("GOOD"))
					cl = 1;
				else if (tmp.equals("FAILED") || tmp.equals("BAD"))
                    cl = 0;
                else cl = 2;

				ArrayList arr = new ArrayList();
				arr.add(new Double(op));
				arr.add(new Double(cl));

				if (hpCntlr.debug)
                    System.out.println("[HpEvaCBattStsTest] ==> " + modName + " ==> " + arr);

				// The measure uses whichever OPERATIONALSTATE came last, so that line has to come
				// before STATEDETAILS within a module.
				addNewMeasure(modName, arr);

				op = 0; cl = 0;
				inModule = false;
			} else if (oline.startsWith("ROHSCOMPLIANT"))
				found = false;
		}
//      send -5 measure if no modules present
        if (noMod) {
            ArrayList arr = new ArrayList();
            arr.add(new Double(-5));
            arr.add(new Double(-5));
            addNewMeasure(arr);
        }
	}

	private String getRHS(String str) {
		try {
			// Returns the trimmed text between the first and second colon. "Name : b1" gives "b1",
			// while "x:a:b" gives only "a". A line with no colon gives "".
			StringTokenizer tkn = new StringTokenizer(str, ":");
			String s = tkn.nextToken();
			String s1 = tkn.nextToken();

			return s1.trim();
		} catch (Exception e) {
			return "";
		}
	}

	public static void main(String[] args) {
		new HpEvaCBattStsTest(args).computeMeasures(new Hashtable());
	}
}
