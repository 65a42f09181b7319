/**
 * File name: SystemEvtLogTest.java
 *
 */

public class SystemEvtLogTest extends GenericTest {

	//System Event Logs Info Name(Used for Dynamic Info Test)
	private String sidName = null;

	/**
	 * Constructor
	 *
	 * @param String args[ ]
	 */
	public SystemEvtLogTest(String args[] ) {

		super(args);
		// This test reports through the newer dynamic info path.
		isNewDynamicInfoTest = true ;
		//Get the value of the info parameter
        String sidFromConfigFile = getValueForParam("info") ;
		
		// A blank or whitespace-only info value leaves sidName null and no sid is set.
		if (sidFromConfigFile != null && sidFromConfigFile.equals("") == false 
			&& sidFromConfigFile.trim().length() > 0) {
			sidName = sidFromConfigFile.trim();
       		setSid(sidName);
		}
	
		
	}
	
}
