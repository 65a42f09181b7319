/*
 * Polls the VPN server's per-client status and reports three measures for each connected client:
 * kilobytes sent and received since the previous poll, and a duration in minutes. computeMeasures
 * runs `sacli VPNStatus`, either locally or over SSH/rexec through an OpenVPNGenericTest that is
 * built once and reused. It joins the output lines into one string and cuts it into sections. From
 * each section it fills connTimeHash from the routing table, then elementHash from the client list
 * via clientListTable. prevHash holds the previous poll's counters, so the byte deltas can only be
 * computed from the second poll on.
 */
import com.egurkha.util.EgUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class OpenVPNUserStTest extends GenericTest {

	/**
	 * Counters from the previous poll, keyed by client name; each value is a list of sent bytes,
	 * received bytes and duration.
	 */
	Hashtable prevHash = new Hashtable();
	/**
	 * Remote command runner, created on the first agentless poll and reused afterwards.
	 */
	OpenVPNGenericTest OpenVPNObj = null;
	/**
	 * Per-client measure lists filled by clientListTable; replaced with a new table at the start
	 * of each poll that has output.
	 */
	Hashtable elementHash = new Hashtable();
	/**
	 * Routing-table time per client name, in whole minutes since the epoch; rebuilt for each
	 * section, so clientListTable reads only the current section's times.
	 */
	Hashtable connTimeHash = new Hashtable();
	ArrayList elementList = new ArrayList();

	public OpenVPNUserStTest(String[] args) {
		super(args);
		// Three measures per client key: KB sent, KB received and duration.
		setMeasureCount(3);
		isNewDynamicInfoTest = true;

	}

	/**
	 * Standalone loop that polls every 180000 ms (three minutes) forever, printing any exception
	 * and carrying on.
	 */
	public static void main(String[] args) {

		OpenVPNUserStTest test = new OpenVPNUserStTest(args);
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
			// Agent mode runs the command on this host; agentless mode needs SSH or rexec,
			// otherwise result stays empty and nothing is reported.
			if (meAgentless == false) {
				result = EgUtilities.createInstance().getCommandOutputLines("sudo /usr/local/openvpn_as/scripts/sacli VPNStatus", true);
			} else {
				if ((isSSH) || (isRexec)) {
					// A missing OS or user only logs an error; the poll still goes on.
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

					// Only Linux targets are queried remotely; any other OS value leaves result
					// empty.
					if (alos.equalsIgnoreCase("linux")) {
						ArrayList resultdata = new ArrayList();
						result = OpenVPNObj.getCmdOutOnLinux("sudo /usr/local/openvpn_as/scripts/sacli VPNStatus");
					}
				}
			}
			System.out.println("[OpenVPNUserStTest cmd output] :" + result);
			String sravanstr = "";
			if ((result != null) && (result.size() != 0)) {
				if (!result.isEmpty()) {

					String client_list = "client_list";
					String client_list_header = "client_list_header";
					String routing_table = "routing_table";
					String routing_table_header = "routing_table_header";
					Hashtable currentHash = new Hashtable();
					elementHash = new Hashtable();
					StringBuffer result_buffer = new StringBuffer();
					// Lines are joined without separators, so the parsing below treats the whole
					// output as one string.
					for (int i = 0; i < result.size(); i++) {
						result_buffer.append((String) result.get(i));

					}
					sravanstr = "";

					String everything = result_buffer.toString();
					System.out.println("everything str :" + everything);
					String result1 = "";
					String data = "";
					ArrayList resultList = new ArrayList();
					int start, end;
					// Split the output into the sections running from "openvpn_" up to the next "title"
					do {
						start = everything.indexOf("openvpn_");
						end = everything.indexOf("title");
						if ((start != -1) && (end != -1)) {
							result1 = everything.substring(start, end);
							resultList.add(result1);
							everything = everything.substring(end + 5);
						}
					} while ((start != -1) && (end != -1));

					System.out.println("resultList :" + resultList);
					System.out.println("[OpenVPNUserStTest]String result:" + result1);
					StringTokenizer connTokens = null;
					StringTokenizer sTokens = null, sToken = null;
					String str_value = "", connStr = "";
					for (int k = 0; k < resultList.size(); k++) {
						result1 = (String) resultList.get(k);
						// The client list is the text between the last `"client_list":` key and
						// the last `"client_list_header":` key, trimmed to what lies inside its
						// outer brackets.
						str_value = result1.substring(result1.lastIndexOf("\"" + client_list + "\":"), result1.lastIndexOf("\"" + client_list_header + "\":"));
						str_value = str_value.substring(str_value.indexOf("[") + 1, str_value.lastIndexOf("]")).trim();
						// The routing table likewise runs from `"routing_table":` to one character
						// before `"routing_table_header":`, again trimmed to the inside of its
						// outer brackets.
						connStr = result1.substring(result1.lastIndexOf("\"" + routing_table + "\":"), result1.lastIndexOf("\"" + routing_table_header + "\":") - 1);
						connStr = connStr.substring(connStr.indexOf("[") + 1, connStr.lastIndexOf("]")).trim();
						if (debug == true) {
							System.out.println("String value str:--" + str_value.toString());
							System.out.println("connString value :" + connStr.toString());
						}
						StringBuffer connsbuff = new StringBuffer();
						// Comma tokens are regrouped into one entry per row: a row ends at the
						// token containing "]", and every token keeps a trailing comma.
						sToken = new StringTokenizer(connStr, ",");
						ArrayList clist = new ArrayList();
						while (sToken.hasMoreTokens()) {
							String s = sToken.nextToken().trim();
							connsbuff = connsbuff.append(s + ",");
							if (s.indexOf("]") > -1) {
								clist.add(connsbuff.toString());
								connsbuff = new StringBuffer();
							}
						}
						if ((clist == null) && (clist.size() == 0)) {
							return;
						}
						connTimeHash = new Hashtable();
						System.out.println("connList :" + clist);
						for (int l = 0; l < clist.size(); l++) {
							String connString = (String) clist.get(l);
							connTokens = new StringTokenizer(connString, ",");
							// Each row gives five tokens; the second is the quoted client name and
							// the fourth the quoted connect time, and the quotes are removed by
							// dropping the first and last character.
							while (connTokens.hasMoreTokens()) {
								String name = connTokens.nextToken();
								String connName = connTokens.nextToken();
								connName = connName.substring(1, connName.length() - 1);
								name = connTokens.nextToken();
								String connTimeStr = connTokens.nextToken();
								connTimeStr = connTimeStr.substring(1, connTimeStr.length() - 1).trim();
								name = connTokens.nextToken();
								// Parsed in the default locale and time zone; the long division by
								// 60000 truncates to whole minutes, e.g. 125000 ms gives 2.
								SimpleDateFormat sdf1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
								java.util.Date d1 = sdf1.parse(connTimeStr);
								double d_mins = d1.getTime() / 60000;
								connTimeHash.put(connName, new Double(d_mins));
							}
							System.out.println("currentHash:" + connTimeHash);
						}

						// Client rows are regrouped the same way, but the trailing comma of each
						// row is cut off.
						sTokens = new StringTokenizer(str_value, ",");
						sToken = null;
						Object currentKey = null;
						StringBuffer sBuff = new StringBuffer();
						ArrayList sList = new ArrayList();
						while (sTokens.hasMoreTokens()) {
							String s = sTokens.nextToken().trim();
							sBuff = sBuff.append(s + ",");
							if (s.indexOf("]") > -1) {
								sList.add(sBuff.substring(0, sBuff.length() - 1));
								sBuff = new StringBuffer();
							}
						}
						// A section without client rows is skipped, and currentHash keeps the
						// value from an earlier section.
						if ((sList == null) || (sList.size() == 0)) {
							continue;
						}
						// clientListTable adds to the shared elementHash, so currentHash gathers
						// the clients of all sections in this poll.
						currentHash = clientListTable(sList);
					}
					// With no clients at all, the poll ends and prevHash keeps its earlier
					// contents.
					if ((currentHash == null) || (currentHash.size() == 0)) {
						return;
					}
					if ((currentHash != null) && (currentHash.size() > 0)) {
						Iterator e1 = currentHash.keySet().iterator();
						while (e1.hasNext()) {
							String key = (String) e1.next();
							ArrayList elementList1 = (ArrayList) currentHash.get(key);
							double dur2 = (Double) elementList1.get(2);
							// With a previous poll, positive deltas are reported in KB, e.g. 4096
							// bytes then 10240 bytes gives 6.0. A zero delta stays 0, and a
							// falling counter reports -5. Clients missing from the previous poll
							// are skipped this time.
							if ((prevHash != null) && (prevHash.size() > 0)) {
								ArrayList valueList = (ArrayList) prevHash.get(key);
								if (valueList == null) {
									continue;
								}
								double byteTx = (Double) elementList1.get(0);
								double byteRx = (Double) elementList1.get(1);

								double byteTx1 = (Double) valueList.get(0);
								double byteRx1 = (Double) valueList.get(1);
								byteTx = byteTx - byteTx1;
								byteRx = byteRx - byteRx1;

								if (byteTx > 0)
									byteTx = byteTx / 1024;
								if (byteRx > 0)
									byteRx = byteRx / 1024;

								if (byteTx < 0)
									byteTx = -5;
								if (byteRx < 0)
									byteRx = -5;
								ArrayList valuelist2 = new ArrayList();
								valuelist2.add(new Double(byteTx));
								valuelist2.add(new Double(byteRx));
								valuelist2.add(new Double(dur2));
								System.out.println("[OpenVPNUserStTest] Keyvalue :" + key + "MeasureList:" + valuelist2);
								addNewMeasure(key, valuelist2);

							} else {
								// When there is no previous poll, -5 is reported for both byte
								// measures and only the duration is real.
								ArrayList valueList = new ArrayList();
								valueList.add(new Double(-5));
								valueList.add(new Double(-5));
								valueList.add(new Double(dur2));
								System.out.println("[OpenVPNUserStTest] Keyvalue :" + key + "valueList:" + valueList);
								addNewMeasure(key, valueList);
							}
						}
						// Saved for the next poll's deltas; elementHash is replaced at the next
						// poll, so later parsing does not change this table.
						prevHash = (Hashtable) currentHash.clone();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Parses each client row into sent and received byte counts and a duration, and stores them in
	 * elementHash under the client name. It returns elementHash even when a row fails, since
	 * exceptions are caught and printed. Rows with 10 or more tokens have one extra field after
	 * the VPN address and one at the end; both are read and dropped.
	 */
	private Hashtable clientListTable(ArrayList sList) {
		try {
			for (int k = 0; k < sList.size(); k++) {
				String s1 = (String) sList.get(k);
				String lastname = "";
				String info = "";
				String realip = "";
				String vpnIp = "";
				String empty = "";
				String byteTxt = "";
				String byteRx = "";
				String time = "";
				StringTokenizer tokens = new StringTokenizer(s1, ",");
				System.out.println("sToken count :" + tokens.countTokens());
				int count = tokens.countTokens();
				while (tokens.hasMoreTokens()) {
					String name = tokens.nextToken();
					// The name starts after the first quote and loses its last character, e.g.
					// `["alice"` gives alice.
					lastname = name.substring((name.indexOf("\"") + 1), name.length() - 1);
					realip = tokens.nextToken();
					vpnIp = tokens.nextToken();
					empty = "";
					if (count >= 10) {
						empty = tokens.nextToken();
					}
					byteTxt = tokens.nextToken();
					// Counters and time are quoted; dropping the first and last character removes
					// the quotes before parsing.
					byteTxt = byteTxt.substring(1, byteTxt.length() - 1);
					byteRx = tokens.nextToken();
					byteRx = byteRx.substring(1, byteRx.length() - 1);
					String time1 = tokens.nextToken();
					time = time1.substring(1, time1.length() - 1).trim();
					String val1 = tokens.nextToken();
					String val2 = tokens.nextToken();
					if (count >= 10) {
						String val3 = tokens.nextToken();
					}
					Double byteTxt1 = Double.parseDouble(byteTxt);
					Double byteRx1 = Double.parseDouble(byteRx);
					SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
					java.util.Date d = sdf.parse(time);
					double d_mins = d.getTime() / 60000;
					double clientDur = (Double) connTimeHash.get(lastname);
					if (debug == true) {
						System.out.println("d_mins :" + d_mins);
						System.out.println("clientDur :" + clientDur);
					}
					// Duration is the routing-table minutes minus this row's minutes, e.g.
					// 28000010 - 28000000 gives 10.
					double dur2 = clientDur - d_mins;

					if (debug == true) {
						System.out.println("info :" + lastname);
						System.out.println("realip :" + realip);
						System.out.println("vpnIp :" + vpnIp);
						System.out.println("empty :" + empty);
						System.out.println("byteTxt :" + byteTxt);
						System.out.println("byteRx :" + byteRx);
						System.out.println("val1 :" + val1);
					}
					elementList = new ArrayList();
					elementList.add(new Double(byteTxt1));
					elementList.add(new Double(byteRx1));
					elementList.add(new Double(dur2));
					elementHash.put(lastname, elementList);
				}
				System.out.println("elementHash :" + elementHash);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return elementHash;
	}
}
