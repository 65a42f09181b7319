/*
 * Keeps a single agent-side table of the managers named in the managers ini file, keyed by manager
 * name. loadFile builds a fresh table from the PRIMARY and SECONDARY sections and gives each
 * manager the agents mapped to it under ASSIGNED_AGENTS. For a manager seen in the previous load,
 * it carries over the URL already chosen. getManagerToReport rereads the file under the shared
 * lock on every call, and getOtherManagersToReport builds on it, so both work on a freshly loaded
 * table.
 */
import com.eg.EgManagerInfo;
import com.eg.EgManagersIniCommon;
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class EgManagersIniForAgent extends EgManagersIniCommon
{
	private static EgManagersIniForAgent managerIni = null;

	//sync
	private static String somethingToSyncOn = new String("me");

	private EgManagersIniForAgent()
	{
		super("agent");
		loadFile();
	}

	public static EgManagersIniForAgent getInstance()
	{
		synchronized(somethingToSyncOn)
		{
			if (managerIni == null)
				managerIni = new EgManagersIniForAgent();
		}
		return managerIni;
	}
	
	public void loadFile()
	{
		String primaryMgr = "";

		Hashtable oldManagers = (otherManagers == null) ? new Hashtable() : otherManagers;
		otherManagers = new Hashtable();

		IniFile managersFilePtr = null;

		managersFilePtr = new IniFile(egManagersFile);

		String[] v_aa;
		// Each variable under ASSIGNED_AGENTS is an agent name whose value is the name of the
		// manager it is assigned to.
		v_aa = managersFilePtr.getVariables("ASSIGNED_AGENTS");
		String[] v_primary;
		v_primary = managersFilePtr.getVariables("PRIMARY");

		// A primary manager is loaded only when PRIMARY lists exactly one name; with none or
		// several, only secondaries end up in the table.
		if(v_primary.length == 1)
		{
			primaryMgr = v_primary[0];

			// Boolean parses true only from the text true in any case, so a missing or misspelled
			// key reads as false.
			boolean authentication = new Boolean(managersFilePtr.getValue(primaryMgr,"authentication")).booleanValue();
			boolean proxy = new Boolean(managersFilePtr.getValue(primaryMgr,"proxy")).booleanValue();
			boolean ssl = new Boolean(managersFilePtr.getValue(primaryMgr,"ssl")).booleanValue();
			boolean encryption = new Boolean(managersFilePtr.getValue(primaryMgr,"encryption")).booleanValue();
			boolean isRunning = new Boolean(managersFilePtr.getValue(primaryMgr,"isRunning")).booleanValue();
			String natUrl = managersFilePtr.getValue(primaryMgr,"natUrl");
			if(natUrl == null || natUrl.equals(""))
				natUrl = "none";

			EgManagerInfo manager = null;
			HashSet nodeSet = new HashSet();
			if(v_aa != null)
				for(int i=0; i < v_aa.length; i++)
				{ 
					if(managersFilePtr.getValue("ASSIGNED_AGENTS", v_aa[i]).equals(primaryMgr))
						nodeSet.add(v_aa[i]);
				}

			try
			{
				manager = new EgManagerInfo(true, primaryMgr, nodeSet, authentication, proxy, ssl, encryption, managersFilePtr.getValue(primaryMgr,"url"), managersFilePtr.getValue(primaryMgr,"proxyHost"), managersFilePtr.getValue(primaryMgr,"proxyPort"), managersFilePtr.getValue(primaryMgr,"proxyUser"), managersFilePtr.getValue(primaryMgr,"proxyPassword"), isRunning, natUrl);
			
				// Reusing the URL found on an earlier load avoids working it out again on every
				// reload; only a manager new to the table gets setValidUrlForAgent.
				EgManagerInfo oldManager = (EgManagerInfo)oldManagers.get(primaryMgr);
				if(oldManager == null) { //not known yet, determine the valid URL
					manager.setValidUrlForAgent();
				}
				else { //already found out which is the valid URL
					manager.setValidUrl(oldManager.getURL(), oldManager.checkIfBothIpsFailed());
				}

				otherManagers.put(primaryMgr, manager);
			}
			catch(Exception e) {
				// A manager whose info cannot be built is left out of the table, and loading goes
				// on with the rest.
				e.printStackTrace();
			}
		}
		String[] v_secondary = managersFilePtr.getVariables("SECONDARY");
		if(v_secondary != null && v_secondary.length > 0)
		{
			// Secondaries go through the same steps as the primary but are built with false as the
			// first argument; one sharing the primary's name replaces it in the table, since put
			// overwrites.
			for(int i=0; i < v_secondary.length; i++)
			{ 
				primaryMgr = "none";

				String mgr = v_secondary[i];
				boolean authentication = new Boolean(managersFilePtr.getValue(mgr,"authentication")).booleanValue();
				boolean proxy = new Boolean(managersFilePtr.getValue(mgr,"proxy")).booleanValue();
				boolean ssl =  new Boolean(managersFilePtr.getValue(mgr,"ssl")).booleanValue();
				boolean encryption = new Boolean(managersFilePtr.getValue(mgr,"encryption")).booleanValue();
				boolean isRunning = new Boolean(managersFilePtr.getValue(mgr,"isRunning")).booleanValue();
				String natUrl = managersFilePtr.getValue(mgr,"natUrl");
				if(natUrl == null || natUrl.equals(""))
					natUrl = "none";

				HashSet nodeSet = new HashSet();
				if(v_aa != null)
					for(int i1=0; i1 < v_aa.length; i1++)
					{ 
						if(managersFilePtr.getValue("ASSIGNED_AGENTS", v_aa[i1]).equals(mgr))
							nodeSet.add(v_aa[i1]);
					}
	
				try
				{
					//create new manager info for each
					EgManagerInfo manager = new EgManagerInfo(false, mgr, nodeSet, authentication, proxy, ssl, encryption, managersFilePtr.getValue(mgr,"url"), managersFilePtr.getValue(mgr,"proxyHost"), managersFilePtr.getValue(mgr,"proxyPort"), managersFilePtr.getValue(mgr,"proxyUser"), managersFilePtr.getValue(mgr,"proxyPassword"), isRunning, natUrl);

					EgManagerInfo oldManager = (EgManagerInfo)oldManagers.get(mgr);
					if(oldManager == null) { //not known yet, determine the valid URL
						manager.setValidUrlForAgent();
					}
					else {
						manager.setValidUrl(oldManager.getURL(), oldManager.checkIfBothIpsFailed());
					} 

					otherManagers.put(mgr, manager);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

		if(otherManagers.size() == 0) {
		}
	}

	public void reloadManagersIni() {
		synchronized(somethingToSyncOn)
		{
			loadFile();
		}
	}

	/**
		Returns the first manager that has assigned agents, otherwise the first known manager,
		or null if there is none.
	*/
	public EgManagerInfo getManagerToReport(String agentName) {

		if(agentName == null)
			return null;
		waitIfFileIsBeingReloaded(); //wait until file is loaded

		// Every lookup rereads the managers file, so edits to it take effect on the next call.
		reloadManagersIni();

		Vector vect = new Vector();
		String ipV6Sep = ":";
		String ipV6Start = EgInstallInfo.ipV6Identifier;
		// If the name contains the IPv6 identifier, as many leading characters as the identifier
		// has are dropped, and the IPv6 separator is used instead of a colon.
		if(agentName.indexOf(ipV6Start) >= 0) {
			ipV6Sep = EgInstallInfo.ipV6Sep;
			agentName = agentName.substring(ipV6Start.length());
		}

		// Splits the name at each separator into vect; with a colon, a:b:c gives a, b and c.
		int ipV6SepIndex = agentName.indexOf(ipV6Sep); 
		while(ipV6SepIndex > -1) {
			String part = agentName.substring(0, ipV6SepIndex);
			vect.add(part);
			agentName = agentName.substring(ipV6SepIndex+1);
			ipV6SepIndex = agentName.indexOf(ipV6Sep); 
		}

		vect.add(agentName);

		//the manager having assigned agents will be the AA
		boolean found = false;
		// found is never reset, so this returns the first manager, in the table's enumeration
		// order, whose assigned-agent set is non-empty.
		for(Enumeration en = otherManagers.elements() ; en.hasMoreElements() ;)
		{
			EgManagerInfo mgr = (EgManagerInfo)en.nextElement();
			HashSet AAList = mgr.getAA();
			if(AAList != null && AAList.size() != 0)
				found = true;
			if(found)
				return mgr;
		}

		// When no manager has assigned agents, the first manager the Hashtable enumerates is used;
		// an empty table gives null.
		if (otherManagers != null && otherManagers.size()!=0) //take the first one
			return(EgManagerInfo)(otherManagers.elements().nextElement());
		return null;
	}

	//get the managers that this agent is not reporting to.
	public ArrayList getOtherManagersToReport(String agentName) 
	{
		waitIfFileIsBeingReloaded(); //wait until file is loaded
		ArrayList alist = new ArrayList();

		// This call reloads the file, so the loop below walks the freshly loaded table.
		EgManagerInfo askMgr = getManagerToReport(agentName);
		//should not add that manager in secondary too...
		String mgrIP = null;
		if(askMgr != null) {
			mgrIP = askMgr.getManagerIP();
		}

		for(Enumeration en = otherManagers.elements() ; en.hasMoreElements() ;)
		{
			EgManagerInfo mgr = (EgManagerInfo)en.nextElement();
			// Managers are matched by IP, so any entry sharing the chosen manager's IP is skipped;
			// with no chosen manager, every entry is returned.
			if(askMgr != null && mgr.getManagerIP().equals(mgrIP)) {
				//manager already picked up for getManagerToReport
				continue;
			}
			alist.add(mgr);
		}
		
		return alist;
	}

}
