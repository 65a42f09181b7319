/*
 * Reports five cache and mirror health values for each controller, read from EgHpEvaSanHelper's
 * controller status lines. Each value is coded 1 (good), 0 (bad) or 2 (other), and -5 when its
 * line is absent. A CONTROLLERNAME line flushes the values collected for the previous controller
 * and resets them. After the loop the last controller is flushed the same way. The values are
 * always in the order cache condition, mirror connection 1, mirror connection 2, mirror port 1,
 * mirror port 2.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Status/HP EvaCacheMemSts
 */
public class HpEvaCacheMemTest extends GenericTest {

	EgHpEvaSanHelper hpCntlr = null;

	public HpEvaCacheMemTest(String[] args) {
		super(args);
		
		hpCntlr = new EgHpEvaSanHelper(args);
		setMeasureCount(5);
	} // ctor

	public void computeMeasures(Hashtable params) {
		boolean inController = false;
		
		double cond = -5, mirCon1 = -5, mirCon2 = -5, port1 = -5, port2 = -5;

		hpCntlr.setData();
		ArrayList onData = hpCntlr.getControllerData();

		if (onData == null || onData.size() < 1) {
			logToErrorFile("Error", "HpEvaCacheMemTest.computeMeasures",
					"Controller Status data not available");
			return;
		}
		String oline = "", line = "";
		String cntrlrName = "";
		
		for (int i = 0; i < onData.size(); i++) {
			oline = (String) onData.get(i);
            String key = "";
			if (oline == null || oline.trim().length() == 0)
				continue; // blank line

			line = oline.toUpperCase().trim();

			// The trailing space in each keyword matters. "MIRRORCONNECTIONSTATE " does not match
			// "MIRRORCONNECTIONSTATE2 ...", because the next character there is '2' rather than a
			// space. The flip side is that a keyword followed directly by a colon matches nothing.
			if (line.startsWith("CONTROLLERNAME ")) {

                // report the previous controller before starting a new one
                if (cntrlrName != null && cntrlrName.length() > 0) {
                    ArrayList arr = new ArrayList();
                    arr.add( new Double(cond) );
					arr.add( new Double(mirCon1) );
                    arr.add( new Double(mirCon2) );
                    arr.add( new Double(port1) );
                    arr.add( new Double(port2) );
                    
                    cond = -5; mirCon1 = -5; mirCon2 = -5; port1 = -5; port2 = -5;
                    
                    // Values are reset to -5 before the add, so a controller that lacks some lines
                    // reports -5 for those values instead of carrying over the previous
                    // controller's.
                    addNewMeasure(cntrlrName, arr);
                    key = "";
                }
                    
				cntrlrName = getRHS(oline);
				// A CONTROLLERNAME line with no value after the colon does not enable matching of
				// the state lines.
				if (cntrlrName.length() > 0)	inController = true;
			}
			else if (inController && line.startsWith("CACHECONDITION ")) {

				String tmp = getRHS(line);
				if (tmp.equals("GOOD")|| tmp.equals("NORMAL")) cond = 1;
				else if (tmp.equals("BAD")||  tmp.equals("FAILED")) cond = 0;
                else cond = 2;
			}
			else if (inController && line.startsWith("MIRRORCONNECTIONSTATE ")) {
 
                String tmp = getRHS(line);
                if (tmp.equals("ACTIVE") || tmp.equals("GOOD"))
                        mirCon1 = 1;
                else if (tmp.equals("INACTIVE") || tmp.equals("BAD") || tmp.equals("FAILED")) mirCon1 = 0;
                else mirCon1 = 2;
                
                
                // Printed on every run, regardless of any debug setting.
                System.out.println("MIRRORCONNECTIONSTATE ==> " + oline );
			}
			else if (inController && line.startsWith("MIRRORCONNECTIONSTATE2 ")) {

                String tmp = getRHS(line);
                if (tmp.equals("ACTIVE") || tmp.equals("GOOD"))
                        mirCon2 = 1;
                else if (tmp.equals("INACTIVE")|| tmp.equals("BAD") || tmp.equals("FAILED")) mirCon2 = 0;
                else mirCon2 = 2;
                
                System.out.println("MIRRORCONNECTIONSTATE2 ==> " + oline );
			}
			else if (inController && line.startsWith("MIRRORPORT1STATE ")) {

                String tmp = getRHS(line);
				if (tmp.equals("NORMAL")|| tmp.equals("GOOD")) port1 = 1;
				else if (tmp.equals("BAD") || tmp.equals("FAILED")) port1 = 0;
                else port1 = 2;
                
                
                System.out.println("MIRRORPORT1STATE ==> " + oline );
			}
			else if (line.startsWith("MIRRORPORT2STATE ")) {

                String tmp = getRHS(line);
                if (tmp.equals("NORMAL") || tmp.equals("GOOD"))
                    port2 = 1;
                else if (tmp.equals("BAD") || tmp.equals("FAILED")) port2 = 0;
                else port2 = 2;
                
                System.out.println("MIRRORPORT2STATE ==> " + oline );
			}
		}

		// Flushes the last controller, which no later CONTROLLERNAME line would trigger. If no
		// named controller was seen, nothing is reported.
		if (cntrlrName != null && cntrlrName.length() > 0)	{
			ArrayList arr = new ArrayList();
		
			arr.add( new Double(cond) );
			arr.add( new Double(mirCon1) );
			arr.add( new Double(mirCon2) );
			arr.add( new Double(port1) );
			arr.add( new Double(port2) );
			addNewMeasure(cntrlrName, arr);
		}
	}

	private String getRHS(String str) {
		try {
			// Returns the trimmed text between the first and second colon, or "" when the line has
			// no colon.
			StringTokenizer tkn = new StringTokenizer(str, ":");
			String s = tkn.nextToken();
			String s1 = tkn.nextToken();

			return s1.trim();
		} catch (Exception e) {
			return "";
		}
	}

	public static void main(String[] args) {
		new HpEvaCacheMemTest(args).computeMeasures(new Hashtable());
	}
}
