import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class gets the target port information for 
 * HP StorageWorks EVA storage arrays.
 * It computes the operational state of the port.
 */

public class HpEvaDPortStsTest extends GenericTest
{
	//declare a instance variable for computing measures
	EgHpEvaSanHelper hpCntlr = null;
	/**
	 * This method is constructor for HpEvaDPortStsTest class
	 * @param args   Array String, containing all test parameters
	 */
	public HpEvaDPortStsTest(String[] args)
	{
		super(args);
		//Create the helper which collects the EVA data
		hpCntlr = new EgHpEvaSanHelper(args);		
		//Initialize the measure count
		setMeasureCount(1);
	} //End of HpEvaDPortStsTest() constructor
	
	/** 
	 * This method fetches the measures and updates the measures hashtable
	 * @param	measures	Instance of Hashtable
	 */
	public void computeMeasures(java.util.Hashtable measures)
	{
		hpCntlr.setData();		
		// Port data is read from the controller section of the helper's output.
		ArrayList sptData = hpCntlr.getControllerData();
		if(sptData == null || sptData.size() < 1) {
			logToErrorFile("Error","HpEvaDPortStsTest.computeMeasures","Controller Status data not available");
			return;
		}
		String instance = "";
		double operState = -5;
		String outStr = "";
		String cName = "";
		boolean cFound = false;
		boolean portStarted = false;
		String lfStr ="";
		for(int i=0;i<sptData.size();i++) {
			lfStr = (String)sptData.get(i);
			if(lfStr == null || lfStr.trim().length() == 0) {
				continue;
			}
			outStr = lfStr.toUpperCase().trim();

			// The controller name is taken from the original line, so its case is kept in the
			// instance names.
			if(outStr.startsWith("CONTROLLERNAME")) {
				cFound = true;
				cName = getRHS(lfStr);
			}
			// Only ports listed after DEVICEPORT count; a HOSTPORT line stops collection until the
			// next DEVICEPORT.
			if(cFound && outStr.startsWith("DEVICEPORT")) {
				portStarted = true;
			}
			else if(cFound && outStr.startsWith("HOSTPORT")) {
				portStarted = false;
			}
			else if(portStarted && outStr.startsWith("PORTNAME")) {
				// A new PORTNAME closes the previous port, which is emitted before the instance is
				// renamed.
				if(instance != null && instance.length() > 0) {
					ArrayList tmpData = new ArrayList();
					tmpData.add(new Double(operState));
				   System.out.println("[HpEvaDPortStsTest]inside  ==> "+ instance + " ==> "+ tmpData);
					if(hpCntlr.debug) {
						System.out.println("[HpEvaDPortStsTest] ==> "+ instance + " ==> "+ tmpData);
					}
					addNewMeasure(instance, tmpData);
					// The reset is 0, not -5, so a following port with no OPERATIONALSTATE line is
					// reported as failed rather than unavailable.
					operState = 0;
				}
				// The instance name joins the controller and port names so the same port name on
				// different controllers stays distinct.
				instance = cName + "_" + getRHS(lfStr);
			}
			else if(portStarted && outStr.startsWith("OPERATIONALSTATE ")) {
				String value = getRHS(outStr);
				if(value.equals("GOOD") || value.equals("ATTENTION") || value.equals("NORMAL")) {
					operState = 1;
				}
				else if(value.equals("FAILED") || value.equals("BAD")) {
					operState = 0;
				}
				else {
					operState = 2;
				}
			} 
		}	//End of for(int i=0;i<sptData.size();i++)
		// The final port has no following PORTNAME line, so it is emitted after the loop.
		if(instance != null && instance.length() > 0) {
			ArrayList tmpData = new ArrayList();
			tmpData.add(new Double(operState));
			if(hpCntlr.debug) {
				System.out.println("[HpEvaDPortStsTest] ==> "+ instance + " ==> "+ tmpData);
			}
			addNewMeasure(instance, tmpData);
		}	//End of if(instance != null && instance.length() > 0)
	}	//End of computeMeasures()


	/**
	 * This method gets the Right Hand Side part after ':'   
	 * @param	inputLine	Line to be tokenized
	 * @return				String Right Hand side part
	 */
	private String getRHS(String inputLine)
	{
		try {
			StringTokenizer tokens = new StringTokenizer(inputLine, ":");
			tokens.nextToken();
			return tokens.nextToken().trim();
		}
		catch(Exception e) {
			return "";
		}
	}	//End of getRHS()


	/**
	 * This is the Main method
	 * @param	args	No arguments required
	 */
	public static void main(String args[])
	{
		HpEvaDPortStsTest ct = new HpEvaDPortStsTest(args);
		Hashtable measures = new Hashtable();
		ct.computeMeasures(measures);
	}	//End of main()

}	//End of HpEvaDPortStsTest class
