package com.eg;

import java.io.File;

/**
 * Tells whether the agent writes its debug output. The switch is AgentDebug in the
 * AGENT_SETTINGS section of the agent's eg_tests.ini (true or yes); it is read once.
 */
public class EgDebugInfo {
	private static Boolean agentDebug = null;

	/**
	 * Synchronized so the file is read once even when several threads ask first. The answer is
	 * kept for the life of the JVM.
	 */
	public static synchronized boolean getAgentdebug() {
		if (agentDebug == null) {
			boolean debug = false;
			try {
				String fileName = EgConfigInfo.egAgentConfigDir + EgConfigInfo.egTestConfigFile;
				// IniFile creates a missing file, so it is opened only when it is there.
				if (new File(fileName).exists()) {
					String temp = new IniFile(fileName).getValue("AGENT_SETTINGS", "AgentDebug");
					debug = temp != null && (temp.trim().equalsIgnoreCase("true") || temp.trim().equalsIgnoreCase("yes"));
				}
			} catch (Exception e) {
			}
			// A missing file or a read error is cached as false as well.
			agentDebug = Boolean.valueOf(debug);
		}
		return agentDebug.booleanValue();
	}
}
