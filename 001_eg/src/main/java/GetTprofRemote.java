import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Runs the AIX tprof profiler on a remote host over ssh or rexec for a few seconds and reads the
 * CPU share of each process from its report, like GetTprof does locally.
 */
public class GetTprofRemote extends TestGeneric {

	public GetTprofRemote(String remoteAgentType, String targetHost, int sshPort, String user, String pwd) {
		super(remoteAgentType, targetHost, sshPort, user, pwd);
	}

	public Hashtable runTprof() {
		Hashtable result = new Hashtable();
		// /tmp on the remote host, read by the same parser, so the report format must match the
		// local one.
		ArrayList lines = execCommand("cd /tmp && tprof -x sleep " + GetTprof.SAMPLE_SECONDS + " > /dev/null 2>&1; cat /tmp/sleep.prof");
		result.put("tprof", GetTprof.parseReport(lines));
		return result;
	}
}
