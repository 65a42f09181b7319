import java.util.ArrayList;
import java.util.Hashtable;

public class HpEvaHostStsTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private HpEvaHostStsTest disc = null;

	public HpEvaHostStsTest_DD(String inst_id)
	{
		super(inst_id);
	}

	public void Operational_state_dd(String ss, String appName, String domainName, String serverId, String sourceId, String var0, String var1, String var2, String var3, String var4, EgTest t) {
		try {
			HpEvaHostStsTest thisTest = (HpEvaHostStsTest)t;
			// The first character of var1 is dropped to form the host key used in ddHost.
			String hName = var1.substring(1,var1.length());
			Hashtable ddHost = thisTest.ddHost;
			if(ddHost != null) {
				// A host missing from the map gives null here; the exception is logged and the
				// upload is skipped.
				ArrayList lst = (ArrayList)ddHost.get(hName);
				String lunname = (String)lst.get(0);
				String vdiskname = (String)lst.get(1);
				if(lunname != null && vdiskname != null) {
					// LUN numbers and virtual disk names are each comma-joined lists built per
					// host by the test.
					String value = lunname+fieldSep+vdiskname;
					addLine(value);
				}
			}
			uploadStatus = uploadResults(ss,appName,serverId,sourceId,var0,var1,var2,var3,var4);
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
