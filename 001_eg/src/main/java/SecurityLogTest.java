/**
 * Reads the info parameter and, when it holds non-blank text, passes its trimmed value to setSid.
 */
public class SecurityLogTest extends GenericTest {

	private String sidName = null;

	public SecurityLogTest(String[] args) {
		super(args);
		isNewDynamicInfoTest = true;
		String sid = getValueForParam("info");
		if(sid != null && !sid.equals("") && sid.trim().length() > 0) {
			sidName = sid.trim();
			setSid(sidName);
		}
	}
}
