/**
 * Takes the trimmed "info" parameter as its sid when that parameter holds non-blank text;
 * otherwise setSid is not called.
 */
public class WinServiceTest extends GenericTest {
		
	private String sidName = null;
	
	public WinServiceTest(String argv[]){
		super(argv);
		isNewDynamicInfoTest = true;
		//Read the sid from the test configuration
		String sid =getValueForParam("info");
		if (sid != null && !sid.equals("") && sid.trim().length() > 0) {		          
            sidName = sid.trim();			 			 		
			  setSid(sidName);
		}
		
	}	
	
}
