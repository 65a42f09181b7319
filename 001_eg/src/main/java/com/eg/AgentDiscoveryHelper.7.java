package com.eg;

import com.egurkha.util.EgUtilities;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class AgentDiscoveryHelper {

    /**
     * This is a raw table, and its contents are filled only through addToIpHostTable.
     */
    Hashtable controller_IPtab = new Hashtable();
    private static String[] agentIpAddress = null;
    String searchDomainPort = "389";

    /**
     * This list is static, so the gateways are shared by every instance, and getXenAppOutput reads
     * them.
     */
    public static ArrayList gatewayList = new ArrayList();

    public static boolean isPSSignedScriptEnabled = false;

    /**
     * Turns discovered VDI component tables, keyed by component type, into discovery rows and
     * parent#child dependencies. Types absent from the input add nothing. Hashtable iteration
     * order is unspecified, so row order can vary between runs.
     */
    private Hashtable getXenServerVDIOutput(Hashtable disutputXS) {
	Hashtable discMap = new Hashtable();

	ArrayList disoutput = new ArrayList();
	Hashtable deptab = new Hashtable();

	ArrayList citrixNfuseList = new ArrayList();
	ArrayList xenDesktopList = new ArrayList();
	ArrayList citrixLicenseList = new ArrayList();
	ArrayList citrixServerList = new ArrayList();
	ArrayList activeDirectoryList = new ArrayList();
	ArrayList msSqlServerList = new ArrayList();

	// NFUSE SERVER DISC
	Hashtable nfuse_server = (Hashtable) disutputXS
		.get("Citrix_Nfuse_server");
	if ((nfuse_server != null) && (nfuse_server.size() > 0)) {
	    int nfusecount = nfuse_server.keySet().size();

	    String ltype = "Citrix_Nfuse_server";

	    // Only a table whose single key is LOCAL triggers this, and then one entry is made per
	    // agent address. agentIpAddress must already be set, because a null array throws here.
	    if ((nfusecount == 1) && (nfuse_server.containsKey("LOCAL"))) {
		int icaPort = 80;
		// The NFuse port is fixed at 80, whatever the table values hold.
		for (int i = 0; i < agentIpAddress.length; i++) {

		    String hostname = agentIpAddress[i];
		    addToIpHostTable(hostname, null);

		    disoutput.add(ltype + ":" + hostname + ":" + icaPort + "=" + ltype + ","
			    + hostname + "," + hostname + "," + icaPort + ",no");

		    citrixNfuseList.add(ltype + ":" + hostname + ":" + icaPort);
		}
	    }
	}

	Hashtable sub_lst_XDS = (Hashtable) disutputXS.get("Citrix_XenDesktop_server");
	if ((sub_lst_XDS != null) && (sub_lst_XDS.size() > 0)) {
	    String localhostname = null;
	    ArrayList xdlst = null;
	    int xenstport = 80;
	    String ltype = "Citrix_XenDesktop_server";
	    Iterator hostit = sub_lst_XDS.keySet().iterator();

	    while (hostit.hasNext()) {
		localhostname = (String) hostit.next();
		xdlst = (ArrayList) sub_lst_XDS.get(localhostname);
		for (int j = 0; j < xdlst.size(); j++) {
		    String ip = (String) xdlst.get(j);

		    addToIpHostTable(ip, localhostname);

		    // The part before "=" uses the host name, while the list entry below uses the IP.
		    // Dependency keys are built from the list entries, so they carry IPs rather than
		    // names.
		    disoutput.add(ltype + ":" + localhostname + ":" + xenstport + "=" + ltype + ","
			    + ip + "," + localhostname + "," + xenstport + ",no");
		    citrixServerList
			    .add(ltype + ":" + ip + ":" + xenstport);
		}

	    }

	}

	Hashtable sub_lst_ctrxLSS = (Hashtable) disutputXS
		.get("Citrix_license_server");
	if ((sub_lst_ctrxLSS != null) && (sub_lst_ctrxLSS.size() > 0)) {
	    String localhostname = null;
	    String ip = null;
	    int icaPort = 7279;
	    String ltype = "Citrix_license_server";
	    Iterator it = sub_lst_ctrxLSS.keySet().iterator();
	    while (it.hasNext()) {
		localhostname = (String) it.next();
		String tmpip = (String) sub_lst_ctrxLSS.get(localhostname);

		if ((tmpip == null) || (tmpip.indexOf(":") <= 0)) {
		    continue;
		}

		ip = tmpip.substring(0, tmpip.indexOf(":"));

		addToIpHostTable(ip, localhostname);

		disoutput.add(ltype + ":" + localhostname + ":" + icaPort + "=" + ltype + "," + ip
			+ "," + localhostname + "," + icaPort + ",no");

		citrixLicenseList.add(ltype + ":" + ip + ":"
			+ icaPort);
	    }
	}

	Hashtable sub_lst_xenServer = (Hashtable) disutputXS
		.get("Xen_desktop_server");
	if ((sub_lst_xenServer != null) && (sub_lst_xenServer.size() > 0)) {
	    String localhostname = null;
	    String ltype = "Xen_desktop_server";
	    Iterator hostit = sub_lst_xenServer.keySet().iterator();

	    while (hostit.hasNext()) {
		localhostname = (String) hostit.next();

		addToIpHostTable(localhostname, null);

		// No port is known for these, so the literal "NULL" fills both port fields.
		disoutput.add(ltype + ":" + localhostname + ":" + "NULL" + "=" + ltype + ","
			+ localhostname + "," + localhostname + "," + "NULL" + ",no");
		xenDesktopList.add(ltype + ":" + localhostname + ":" + "NULL");
	    }

	}

	Hashtable sub_lst_xenDBserver = (Hashtable) disutputXS
		.get("MS_sql_server");

	if ((sub_lst_xenDBserver != null) && (sub_lst_xenDBserver.size() > 0)) {
	    String localhostname = null;
	    ArrayList icalst = null;
	    int xenstport = 1433;
	    String dbtype = "MS_sql_server";
	    Iterator hostit = sub_lst_xenDBserver.keySet().iterator();

	    while (hostit.hasNext()) {
		localhostname = (String) hostit.next();

		icalst = (ArrayList) sub_lst_xenDBserver.get(localhostname);

		for (int i = 0; i < icalst.size(); i++) {
		    String hostname = (String) icalst
			    .get(i);

		    addToIpHostTable(hostname, localhostname);

		    disoutput.add(dbtype + ":" + localhostname + ":" + xenstport + "=" + dbtype + ","
			    + hostname + "," + localhostname + "," + xenstport + ",no");

		    msSqlServerList
			    .add(dbtype + ":" + hostname + ":" + xenstport);
		}
	    }

	}
	Hashtable sub_lst_zx = (Hashtable) disutputXS
		.get("ActiveDirectory_server");

	if ((sub_lst_zx != null) && (sub_lst_zx.size() > 0)) {
	    String ltype = "ActiveDirectory_server";
	    Iterator hostit = sub_lst_zx.keySet().iterator();
	    String hostip;
	    String hostname;
	    ArrayList citrixServerIpList;
	    while (hostit.hasNext()) {
		hostname = (String) hostit.next();
		citrixServerIpList = (ArrayList) sub_lst_zx.get(hostname);
		for (int i = 0; i < citrixServerIpList.size(); i++) {
		    hostip = (String) citrixServerIpList.get(i);

		    addToIpHostTable(hostip, hostname);

		    // The Active Directory port comes from searchDomainPort, which starts as "389", rather
		    // than from a local constant.
		    disoutput.add(ltype + ":" + hostname + ":" + searchDomainPort + "=" + ltype + ","
			    + hostip + "," + hostname + "," + searchDomainPort + ",no");

		    activeDirectoryList.add(ltype + ":"
			    + hostip + ":" + searchDomainPort);
		}
	    }
	}

	// DEPENDENCY

	boolean citrixLicenseDeps = false;
	boolean citrixServerDeps = false;
	boolean activeDirectoryDeps = false;
	boolean msSqlServerDeps = false;
	boolean citrixXenDesktopDeps = false;

	if (citrixLicenseList != null && citrixLicenseList.size() > 0) {
	    citrixLicenseDeps = true;
	}

	if (activeDirectoryList != null && activeDirectoryList.size() > 0) {
	    activeDirectoryDeps = true;
	}

	if (msSqlServerList != null && msSqlServerList.size() > 0) {
	    msSqlServerDeps = true;
	}

	// Despite the flag names, citrixServerDeps tracks xenDesktopList and citrixXenDesktopDeps
	// tracks citrixServerList.
	if (xenDesktopList != null && xenDesktopList.size() > 0) {
	    citrixServerDeps = true;
	}

	if (citrixServerList != null && citrixServerList.size() > 0) {
	    citrixXenDesktopDeps = true;
	}

	//Between Nfuse server & XenDesktop server
	if (citrixNfuseList != null && citrixNfuseList.size() > 0
		&& citrixXenDesktopDeps
		) {
	    for (int i = 0; i < citrixNfuseList.size(); i++) {
		String nfuseUVMName = (String) citrixNfuseList.get(i);
		for (int j = 0; j < citrixServerList.size(); j++) {
		    String citrixServerUVMName = (String) citrixServerList
			    .get(j);
		    deptab.put(nfuseUVMName + "#" + citrixServerUVMName,
			    citrixServerUVMName);
		}
	    }
	}

	//Between XenDesktop server & license, Active Directory, SQL and Xen desktop servers
	if (citrixXenDesktopDeps) {
	    for (int i = 0; i < citrixServerList.size(); i++) {
		String xenDesktopServerUVMName = (String) citrixServerList
			.get(i);
		if (citrixLicenseDeps) {
		    for (int j = 0; j < citrixLicenseList.size(); j++) {
			String citrixLicenseServerUVMName = (String) citrixLicenseList
				.get(j);
			deptab.put(xenDesktopServerUVMName + "#"
				+ citrixLicenseServerUVMName,
				citrixLicenseServerUVMName);
		    }
		}
		if (activeDirectoryDeps) {
		    for (int j = 0; j < activeDirectoryList.size(); j++) {
			String activeDirectoryServerUVMName = (String) activeDirectoryList
				.get(j);
			deptab.put(xenDesktopServerUVMName + "#"
				+ activeDirectoryServerUVMName,
				activeDirectoryServerUVMName);
		    }
		}
		

		if (msSqlServerDeps) {
		    for (int j = 0; j < msSqlServerList.size(); j++) {
			String msSqlServerUVMName = (String) msSqlServerList
				.get(j);
			deptab.put(xenDesktopServerUVMName + "#"
				+ msSqlServerUVMName, msSqlServerUVMName);
		    }
		}

		if (citrixServerDeps) {
		    for (int j = 0; j < xenDesktopList.size(); j++) {
			String citrixServerUVMName = (String) xenDesktopList
				.get(j);
			deptab.put(xenDesktopServerUVMName + "#"
				+ citrixServerUVMName, citrixServerUVMName);
		    }
		}

	    }
	}

	// Xen Desktop Server to Citrix License Server
	if (citrixServerDeps && citrixLicenseDeps) {
	    for (int i = 0; i < xenDesktopList.size(); i++) {
		String citrixServerUVMName = (String) xenDesktopList.get(i);
		for (int j = 0; j < citrixLicenseList.size(); j++) {
		    String citrixLicenseServerUVMName = (String) citrixLicenseList
			    .get(j);
		    deptab
			    .put(citrixServerUVMName + "#"
				    + citrixLicenseServerUVMName,
				    citrixLicenseServerUVMName);
		}
	    }
	}

	// The caller reads the two results under the keys DISCOVERY and DEPENDENCY.
	discMap.put("DISCOVERY", disoutput);
	discMap.put("DEPENDENCY", deptab);

	return discMap;
    }

    /**
     * Builds discovery rows and dependencies for the XenApp component types. Unrecognised type
     * keys are ignored, and every Citrix type except the license server uses the ICA port from
     * getICAPort().
     */
    private Hashtable getXenAppOutput(Hashtable disutput) {

	Hashtable discMap = new Hashtable();

	ArrayList disoutput = new ArrayList();
	Hashtable deptab = new Hashtable();

	ArrayList citrixLicenseList = new ArrayList();
	ArrayList xenappList = new ArrayList();
	ArrayList citrixServerList = new ArrayList();
	ArrayList activeDirectoryList = new ArrayList();
	ArrayList msSqlServerList = new ArrayList();
	ArrayList whList = new ArrayList();
	int icaport = getICAPort();
	Iterator dskitr = disutput.keySet().iterator();
	String dktype;
	while (dskitr.hasNext()) {
	    dktype = (String) dskitr.next();
	    Hashtable sub_lst = (Hashtable) disutput.get(dktype);
	    if ((sub_lst != null) && (sub_lst.size() > 0)) {
		Iterator fsIT = sub_lst.keySet().iterator();

		// Farm entries go into xenappList, and these form the XenApp side of the dependencies
		// below.
		if (dktype.equals("Citrix_XP_farm")) {
		    while (fsIT.hasNext()) {
			String farm = (String) fsIT.next();
			ArrayList hostlst = (ArrayList) sub_lst.get(farm);
			for (int b = 0; b < hostlst.size(); b++) {
			    String hostIpAdd = (String) hostlst.get(b);

			    addToIpHostTable(hostIpAdd, farm);

			    disoutput.add(dktype + ":" + farm + ":" + icaport + "=" + dktype + ","
				    + hostIpAdd + "," + farm + "," + icaport + ",no");
			    xenappList.add(dktype + ":" + hostIpAdd + ":" + icaport);
			}

		    }
		} else if (dktype.equals("Citrix_server")) {
		    while (fsIT.hasNext()) {
			String fsName = (String) fsIT.next();
			ArrayList hostlst = (ArrayList) sub_lst.get(fsName);
			for (int b = 0; b < hostlst.size(); b++) {
			    String hostIpAdd = (String) hostlst.get(b);
			    addToIpHostTable(hostIpAdd, fsName);
			    disoutput.add(dktype + ":" + fsName + ":" + icaport + "=" + dktype + ","
				    + hostIpAdd + "," + fsName + "," + icaport + ",no");
			    citrixServerList.add(dktype + ":" + hostIpAdd + ":" + icaport);
			}

		    }
		} else if (dktype.equals("Citrix_license_server")) {
		    int licport = 7279;
		    while (fsIT.hasNext()) {
			String fsName = (String) fsIT.next();
			ArrayList hostlst = (ArrayList) sub_lst.get(fsName);
			for (int b = 0; b < hostlst.size(); b++) {
			    String licipadd = (String) hostlst.get(b);
			    addToIpHostTable(licipadd, fsName);
			    disoutput.add(dktype + ":" + fsName + ":" + licport + "=" + dktype + ","
				    + licipadd + "," + fsName + "," + licport + ",no");
			    citrixLicenseList.add(dktype + ":" + licipadd + ":" + licport);
			}

		    }

		} else if (dktype.equals("ActiveDirectory_server")) {
		    while (fsIT.hasNext()) {
			String fsName = (String) fsIT.next();
			ArrayList hostlst = (ArrayList) sub_lst.get(fsName);
			for (int b = 0; b < hostlst.size(); b++) {
			    String licipadd = (String) hostlst.get(b);
			    addToIpHostTable(licipadd, fsName);
			    disoutput.add(dktype + ":" + fsName + ":" + searchDomainPort + "="
				    + dktype + "," + licipadd + "," + fsName + ","
				    + searchDomainPort + ",no");
			    activeDirectoryList.add(dktype + ":" + licipadd + ":" + searchDomainPort);
			}

		    }

		} else if (dktype.equals("MS_sql_server")) {
		    int sqlport = 1433;
		    while (fsIT.hasNext()) {
			String fsName = (String) fsIT.next();
			ArrayList hostlst = (ArrayList) sub_lst.get(fsName);
			for (int b = 0; b < hostlst.size(); b++) {
			    String licipadd = (String) hostlst.get(b);
			    addToIpHostTable(licipadd, fsName);
			    disoutput.add(dktype + ":" + fsName + ":" + sqlport + "=" + dktype + ","
				    + licipadd + "," + fsName + "," + sqlport + ",no");
			    msSqlServerList.add(dktype + ":" + licipadd + ":" + sqlport);
			}

		    }

		} else if (dktype.equals("WorkGroupDetails")) {
		    // Each workgroup maps group types to host lists. The group-type key itself is not
		    // used, and every host becomes one row of the form
		    // "DGroup:wg:NULL#Citrix_server:host:icaport". No IP table entry is made here.
		    while (fsIT.hasNext()) {

			String workgroup = (String) fsIT.next();
			String dgroup = "DGroup" + ":" + workgroup + ":" + "NULL";
			Hashtable grouptab = (Hashtable) sub_lst.get(workgroup);

			if ((grouptab != null) && (grouptab.size() > 0)) {
			    Iterator hostit = grouptab.keySet().iterator();
			    String grouptype;
			    while (hostit.hasNext()) {
				grouptype = (String) hostit.next();
				ArrayList hostlst = (ArrayList) grouptab.get(grouptype);

				for (int b = 0; b < hostlst.size(); b++) {
				    String hostname = (String) hostlst.get(b);

				    String hostrow = "Citrix_server" + ":" + hostname + ":" + icaport;

				    disoutput.add(dgroup + "#" + hostrow);
				}
			    }
			}
		    }
		}
	    }
	}

	// DEPENDENCY

	boolean ctrxDeps = false;
	boolean xpcDeps = false;
	boolean licDeps = false;
	boolean activedirDeps = false;
	boolean msSqlDeps = false;
	if (citrixServerList != null && citrixServerList.size() > 0)
	    ctrxDeps = true;
	if (xenappList != null && xenappList.size() > 0)
	    xpcDeps = true;
	if (citrixLicenseList != null && citrixLicenseList.size() > 0)
	    licDeps = true;
	if (msSqlServerList != null && msSqlServerList.size() > 0)
	    msSqlDeps = true;
	if (activeDirectoryList != null && activeDirectoryList.size() > 0)
	    activedirDeps = true;

	// All dependencies in this method are built only when at least one Citrix_server entry exists.
	// Without one, farms get no links to license, AD, SQL or gateway entries either.
	if (ctrxDeps) {
	    for (int q = 0; q < citrixServerList.size(); q++) {
		String cs = (String) citrixServerList.get(q);
		if (xpcDeps) {
		    for (int t = 0; t < xenappList.size(); t++) {
			String xl = (String) xenappList.get(t);
			// Here the farm entry is the parent and the Citrix server is the child.
			deptab.put(xl + "#" + cs, cs);
		    }
		}
		if (licDeps) {
		    for (int t = 0; t < citrixLicenseList.size(); t++) {
			String cl = (String) citrixLicenseList.get(t);
			deptab.put(cs + "#" + cl, cl);
		    }
		}

	    }

	    if (xpcDeps) {
		for (int x = 0; x < xenappList.size(); x++) {
		    String xl = (String) xenappList.get(x);
		    if (licDeps) {
			for (int t = 0; t < citrixLicenseList.size(); t++) {
			    String cl = (String) citrixLicenseList.get(t);
			    deptab.put(xl + "#" + cl, cl);
			}
		    }
		    if (activedirDeps) {
			for (int t = 0; t < activeDirectoryList.size(); t++) {
			    String ad = (String) activeDirectoryList.get(t);
			    deptab.put(xl + "#" + ad, ad);
			}
		    }

		    if (msSqlDeps) {
			for (int t = 0; t < msSqlServerList.size(); t++) {
			    String msq = (String) msSqlServerList.get(t);
			    deptab.put(xl + "#" + msq, msq);
			}
		    }

		    // Each gateway in the shared static gatewayList becomes a Network_node parent of every
		    // farm entry. The key form is "Network_node:gw:NULL#farmEntry".
		    if ((gatewayList != null) && (gatewayList.size() > 0)) {
			for (int t = 0; t < gatewayList.size(); t++) {
			    String gatehost = (String) gatewayList.get(t);
			    deptab.put("Network_node:" + gatehost + ":" + "NULL" + "#" + xl, xl);
			}
		    }

		}
	    }

	}

	discMap.put("DISCOVERY", disoutput);
	discMap.put("DEPENDENCY", deptab);

	return discMap;
    }

    /**
     * Runs the Exchange roles PowerShell script and maps each role name to its list of servers. It
     * returns an empty table when the output is short or missing.
     */
    private Hashtable getXchangeServerDetailsPS() {
	Hashtable exchangeCorrolesTable = new Hashtable();
	EgUtilities egUtil = EgUtilities.createInstance();

	String cmd = EgInstallInfo.getInstallDir() + "/lib/ExchRolesAgentDiscovery.ps1";
	
	// Signed-script mode switches to the copy of the script under bin/PSSignedScripts.
	if (isPSSignedScriptEnabled){
	  cmd = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/ExchRolesAgentDiscovery.ps1";
	}

	ArrayList execOutputList = egUtil.getExecOutputLinesForPSCommand(cmd);

	// At least two output lists are required, but only the first, the output lines, is read.
	if (execOutputList != null && execOutputList.size() >= 2) {
	    ArrayList discoveryDataList = (ArrayList) execOutputList.get(0);

	    // the first three lines are header output
	    for (int t = 3; t < discoveryDataList.size(); t++) {

		ArrayList serversList = new ArrayList();
		String serversRow = ((String) discoveryDataList.get(t)).trim();

		String exchRole = "";
		String extendedRole = "";

		if (serversRow.length() > 0) {

		    // Each non-empty row is read as the role, then a space, then the servers. A row with
		    // no space makes substring throw, because indexOf returns -1.
		    exchRole = serversRow.substring(0, serversRow.indexOf(" "));

		    serversRow = serversRow.substring(serversRow.indexOf(" ") + 1).trim();
		    String roleKey = exchRole.trim();

		    // A single server with no comma is kept whole. Otherwise the rest is split on commas
		    // and each name is trimmed. For example, "a, b" gives [a, b].
		    if (serversRow.indexOf(",") == -1) {
			serversList.add(serversRow);

		    } else {
			StringTokenizer st = new StringTokenizer(serversRow, ",");

			while (st.hasMoreTokens()) {
			    serversList.add(st.nextToken().trim());
			}
		    }

		    // If the same role appears on a later row, that row replaces the earlier one.
		    if (roleKey.length() > 0 && serversList.size() > 0) {
			exchangeCorrolesTable.put(roleKey, serversList);
		    }
		}

	    }
	}

	return exchangeCorrolesTable;
    }

}
