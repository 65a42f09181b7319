import java.util.ArrayList;

/**
 * Runs process related commands (lparstat, uname -L...) on a remote host over ssh or rexec.
 */
public class ProcessGeneric extends TestGeneric {
	boolean isWindows, isDebug;

	public ProcessGeneric(String remoteAgentType, String targetHost, int sshPort, String user, String pwd, boolean isWindows, boolean isDebug) {
		super(remoteAgentType, targetHost, sshPort, user, pwd);
		this.isWindows = isWindows;
		this.isDebug = isDebug;
	}

	/**
	 * Returns the output lines of the command, or null when it could not be run.
	 */
	public ArrayList getLparstatValue(String cmd) {
		ArrayList al = execCommand(cmd);
		// With isDebug set, the command, the target host and the whole output list go to standard
		// output, even when the list is null.
		if (isDebug)
			System.out.println("Output of " + cmd + " on " + targetHost + ": " + al);
		return al;
	}
}
