/*
 * Reports one measure, a number taken from the `sacli VPNSummary` output, run locally or over
 * SSH/rexec on Linux in the same way as the status test. The output lines are joined, and the text
 * between the first ":" and the first "}" is parsed as a double, so `{"key": 3}` yields 3.0. A
 * parse failure is caught and printed, and nothing is reported for that poll.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class OpenVPNUserTest extends GenericTest {

	Hashtable prevHash = new Hashtable();
	/**
	 * Remote command runner, built on the first agentless poll and reused.
	 */
	OpenVPNGenericTest OpenVPNObj = null;

	public OpenVPNUserTest(String[] args) {
		super(args);
		setMeasureCount(1);
		isNewDynamicInfoTest = true;

	}

	/**
	 * Standalone loop that polls every three minutes forever.
	 */
	public static void main(String[] args) {
		OpenVPNUserTest test = new OpenVPNUserTest(args);
		while (1 > 0) {
			try {
				Hashtable props = new Hashtable();
				test.computeMeasures(props);
				Thread.sleep(180000);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	public void computeMeasures(Hashtable props) {
		try {
			ArrayList result = new ArrayList();
			if (meAgentless == false) {
				ArrayList result1 = new ArrayList();
				result = EgUtilities.createInstance().getCommandOutputLines("sudo /usr/local/openvpn_as/scripts/sacli VPNSummary", true);
			} else {
				// Without SSH or rexec, result stays empty and the poll reports nothing.
				if ((isSSH) || (isRexec)) {
					if ((alos.equalsIgnoreCase("none")) || (aluser.equalsIgnoreCase("NONE"))) {
						errorMsg = ("OpenVPNUserTest  is configured in Agentless and os/aluser can't  be NONE for " + targetHost);
						logToErrorFile("ERROR", entity, errorMsg);
					}
					String agentlessModuleAuthType = "";
					if (isSSH == true) {
						agentlessModuleAuthType = "ssh";
					} else if (isRexec == true) {
						agentlessModuleAuthType = "rexec";
					}
					if (OpenVPNObj == null) {
						OpenVPNObj = new OpenVPNGenericTest(agentlessModuleAuthType, targetHost, sshPort, aluser, alpassword);
					}

					if (alos.equalsIgnoreCase("linux")) {
						ArrayList resultdata = new ArrayList();
						result = OpenVPNObj.getCmdOutOnLinux("sudo /usr/local/openvpn_as/scripts/sacli VPNSummary");
					}
				}
			}
			String sravanstr = "";
			if ((result != null) && (result.size() != 0)) {
				if (!result.isEmpty()) {
					StringBuffer result_buffer = new StringBuffer();
					for (int i = 0; i < result.size(); i++) {
						result_buffer.append((String) result.get(i));

					}
					sravanstr = "";
					if (result_buffer.length() > 0) {
						ArrayList svalueList = new ArrayList();
						Object currentKey = null;
						Object prevKey = null;
						sravanstr = result_buffer.toString().trim();
						Double svalue1 = 0.0;
						sravanstr = sravanstr.substring(sravanstr.indexOf(":") + 1, sravanstr.indexOf("}")).trim();
						svalue1 = Double.parseDouble(sravanstr);
						svalueList.add(new Double(svalue1));

						System.out.println("[OpenVPNUserTest] MeasureList:" + svalueList);
						// A single unkeyed measure, unlike the per-client keys of the status test.
						addNewMeasure(svalueList);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

}
