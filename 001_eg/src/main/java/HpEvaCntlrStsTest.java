/*
 * Reports an operational state and a temperature state for each port, named controller:port, from
 * EgHpEvaSanHelper's controller status lines. Each PORTNAME line flushes the previous port's pair
 * and resets it to -5. The last port is flushed after the loop.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Status/HP EvaCntlrSts
 */
public class HpEvaCntlrStsTest extends GenericTest {

	EgHpEvaSanHelper hpCntlr = null;

	public HpEvaCntlrStsTest(String[] args) {
		super(args);
		
		hpCntlr = new EgHpEvaSanHelper(args);
		setMeasureCount(2);
	} // ctor

	public void computeMeasures(Hashtable params) {
		boolean inPort = false;
		
		double op = -5, temp = -5;
		
		hpCntlr.setData();
		ArrayList onData = hpCntlr.getControllerData();

		if (onData == null || onData.size() < 1) {
			logToErrorFile("Error", "HpEvaCntlrStsTest.computeMeasures",
					"Controller Status data not available");
			return;
		}
		String oline = "", line = "";
		String portName = "", cntrlrName = "";
	
		
		for (int i = 0; i < onData.size(); i++) {
			oline = (String) onData.get(i);
			
			if (oline == null || oline.trim().length() == 0) continue; 

			line = oline.toUpperCase().trim();

			if (line.startsWith("CONTROLLERNAME")) { 

				cntrlrName = getRHS(oline);
				// State lines that come between a CONTROLLERNAME and that controller's first
				// PORTNAME are ignored.
				inPort = false;
			} else if (line.startsWith("PORTNAME")) { 
					
                if (portName != null && portName.trim().length() > 0) {
					ArrayList arr = new ArrayList();
					arr.add(new Double(op));
					arr.add(new Double(temp));

					addNewMeasure(portName, arr);							
					op = -5; temp = -5; 
					portName= "";
				}
				
				// The port part comes from the upper-cased line but the controller part keeps its
				// case. For example, CtrlA with "portname: fp1" gives CtrlA:FP1.
				portName = cntrlrName+":"+getRHS(line);

				inPort = true;
			} else if (inPort && line.startsWith("OPERATIONALSTATE ")) {

                String tmp = getRHS(line);
                if (tmp.equals("GOOD") || tmp.equals("ATTENTION") || tmp.equals("NORMAL")) 
                    op = 1;
                else if (tmp.equals("FAILED") || tmp.equals("BAD")) 
                    op = 0;
                else op = 2;
                
			} else if (inPort && line.startsWith("CONTROLLERTEMPERATURESTATUS ")) {

                String tmp = getRHS(line);
				
				// Only NORMAL counts as good, and HIGH or ABNORMAL as bad. Anything else,
				// including a blank value, gives 2.
				if ( tmp.equals("NORMAL") ) temp = 1;
				else if ( tmp.equals("HIGH") || tmp.equals("ABNORMAL")) temp = 0;
                else temp = 2;
			} 
            
		}
					
		// Nothing is reported when no PORTNAME line was seen.
		if (portName != null && portName.trim().length() > 0) {
			ArrayList arr = new ArrayList();
			arr.add(new Double(op));
			arr.add(new Double(temp));

			addNewMeasure(portName, arr);
		}
	}	
	

	private String getRHS(String str) {
		try {
			StringTokenizer tkn = new StringTokenizer(str, ":");
			String s = tkn.nextToken();
			String s1 = tkn.nextToken();

			return s1.trim();
		} catch (Exception e) {
			return "";
		}
	}

	public static void main(String[] args) {
		new HpEvaCntlrStsTest(args).computeMeasures(new Hashtable());
	}
}
