/*
 * Merges the agent names listed in eg_agents.ini with the colon-separated nick list stored under
 * NICKNAME/Nick in eg_nick.ini, and writes the result back to eg_nick.ini. Both files live in the
 * agent config directory resolved by EgUDConfigInfo("agent"). update reads the agents first,
 * appends earlier nicks not already present, joins everything with ':' through getNickAsString and
 * saves with setNick.
 */
import com.eg.EgUDConfigInfo;
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class EgUpdateNick {

	String egInstallDir = null;
	String s_agentDir = "";

	public EgUpdateNick() {
		egInstallDir = EgInstallInfo.getInstallDir();

		EgUDConfigInfo configInfo = new EgUDConfigInfo("agent");
		s_agentDir = configInfo.egAgentConfigDir;

	}

	public EgUpdateNick(String installDir) {
		egInstallDir = installDir;

		EgUDConfigInfo configInfo = new EgUDConfigInfo("agent");
		s_agentDir = configInfo.egAgentConfigDir;
	}

	public void update() {

		ArrayList allAgentsInList = new ArrayList();
		/*
		 * First read the agents listed in eg_agents.ini
		 */
		IniFile ini = new IniFile(s_agentDir + "/eg_agents.ini");
		String[] installedAgents = ini.getSubjects();
		if (installedAgents != null && installedAgents.length > 0) {
			allAgentsInList.addAll(Arrays.asList(installedAgents));
		}

		/*
		 * Add existing list of nicks in the AgentsIn list if its not there already
		 */
		if (allAgentsInList == null || allAgentsInList.isEmpty()) {
			System.out.println("INFO : eg_agents.ini is empty ");
			return;
		}
		
		ArrayList previousNicks = getNick();
		if (previousNicks != null && previousNicks.size() > 0) {
			for (int i = 0; i < previousNicks.size(); i++) {
				String nick = (String) previousNicks.get(i);
				boolean add = true;
				// Case-insensitive match, so agent "Host1" and nick "HOST1" give one entry with
				// the agent's spelling, and agents stay ahead of old nicks.
				for (int j = 0; j < allAgentsInList.size(); j++) {
					if (((String) allAgentsInList.get(j)).equalsIgnoreCase(nick)) {
						add = false;
						break;
					}
				}
				if (add) {
					allAgentsInList.add(nick);
				}
			}
		}

		String agentsInString = getNickAsString(allAgentsInList);
		setNick(agentsInString);

	}

	public ArrayList getNick() {
		IniFile ini = new IniFile(s_agentDir + "/eg_nick.ini");
		String nickList = ini.getValue("NICKNAME", "Nick");
		ArrayList nickArray = new ArrayList();

		if (nickList != null) {
			// StringTokenizer skips empty tokens, so "a::b" yields [a, b]; duplicates are removed
			// here case-sensitively.
			StringTokenizer st = new StringTokenizer(nickList, ":");
			while (st.hasMoreTokens()) {
				String nick = st.nextToken();
				if (nickArray.contains(nick) == false) {
					nickArray.add(nick);
				}
			}
		}
		return nickArray;
	}

	public String getNickAsString(ArrayList al) {
		String agentsInString = null;

		// A null or empty list gives null; [a, b, c] gives "a:b:c".
		if (al != null && al.isEmpty() == false)
			for (int i = 0; i < al.size(); i++) {
				String pInstalledAgent = (String) al.get(i);
				if (i == 0) {
					agentsInString = pInstalledAgent;
				} else {
					agentsInString = agentsInString + ":" + pInstalledAgent;
				}
			}
		else
			return null;

		return agentsInString;
	}

	public void setNick(String nickString) {
		// A null string writes nothing, so this path never clears an existing nick list.
		if (nickString != null) {
			IniFile ini = new IniFile(s_agentDir + "/eg_nick.ini", true);
			ini.setValue("NICKNAME", "Nick", nickString);
			ini.saveFile();
		}
	}
}
