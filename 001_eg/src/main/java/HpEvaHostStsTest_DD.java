/*
 * Adds the detailed line for the host operational-state measure. It looks up the host's entry in
 * the test's ddHost, adds one line of the LUN list and the virtual-disk list joined by fieldSep,
 * and then uploads the result. If no entry exists for the host, the exception is logged and
 * nothing is uploaded.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HpEvaHostStsTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private HpEvaHostStsTest disc = null;

	public HpEvaHostStsTest_DD(String testName)
	{
		super(testName);
	}

	public void Operational_state_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest t) {
		try {
			HpEvaHostStsTest thisTest = (HpEvaHostStsTest)t;
			// The first character of info is dropped to form the host key used in ddHost.
			String hName = info.substring(1,info.length());
			Hashtable ddHost = thisTest.ddHost;
			if(ddHost != null) {
				ArrayList lst = (ArrayList)ddHost.get(hName);
				String lunname = (String)lst.get(0);
				String vdiskname = (String)lst.get(1);
				if(lunname != null && vdiskname != null) {
					String value = lunname+fieldSep+vdiskname;
					addLine(value);
				}
			}
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(!uploadStatus)
				return ;
			else
				return ;
		} catch (Exception e) {
			logToErrorFile("Error",(new StringBuffer("HpEvaHostStsTest_DD.Operational_state-->")).append(e.toString()).toString());
			return ;
		}
	}
}
