/*
 * Probes the local Linux host for a running libvirtd daemon and for a working Docker installation
 * by running shell commands through EgUtilities.getCommandOutputLines and scanning the output
 * lines. Each probe returns false on a non-Linux OS, and each prints and swallows any exception,
 * so a failed command reads as "not found". The two methods share no state and can be called in
 * any order.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class AdditionalDiscoveryHelper {

    public AdditionalDiscoveryHelper() {
    }

    /**
     * Returns true if any ps output line shows a "libvirtd -d" process whose parent PID is 1 and
     * that has no terminal ("?"), meaning a daemon started by init. The grep process also matches
     * the pattern, but it normally has a shell as its parent, so the PPID test leaves it out.
     */
    public boolean kvmDiscovery() {
        String osName = System.getProperty("os.name").toLowerCase();
        boolean kvmDisc = false;
        String cmdToRun = "ps -aef | grep \'libvirtd -d\'";
        EgUtilities util = EgUtilities.createInstance();

        try {
            if (osName.indexOf("linux") >= 0) {
                ArrayList outputLines = util.getCommandOutputLines(cmdToRun);

                for(int outputLinesIdx = 0; outputLinesIdx < outputLines.size(); ++outputLinesIdx) {
                    String outputLine = ((String)outputLines.get(outputLinesIdx)).trim();
                    StringTokenizer stringToken = new StringTokenizer(outputLine);
                    // ps -ef columns: UID PID PPID C STIME TTY TIME CMD
                    stringToken.countTokens();
                    stringToken.nextToken();
                    stringToken.nextToken();
                    // The third token is the PPID. A line with fewer than three tokens or a
                    // non-numeric PPID throws, the outer catch ends the scan, and only matches
                    // from earlier lines count.
                    int parentPid = Integer.parseInt(stringToken.nextToken());
                    stringToken.nextToken();
                    stringToken.nextToken();
                    // The sixth token is the TTY column. The three nextToken calls that follow
                    // also throw on a line shorter than nine tokens, which aborts the scan in the
                    // same way.
                    String tty = stringToken.nextToken();
                    stringToken.nextToken();
                    stringToken.nextToken();
                    stringToken.nextToken();
                    if (parentPid == 1 && tty.trim().equals("?")) {
                        kvmDisc = true;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Exception Occured in AdditionalDiscoveryHelper.kvmDiscovery():" + e.toString());
            e.printStackTrace();
        }

        return kvmDisc;
    }

    /**
     * Looks for a docker binary in /usr/bin, then /usr/sbin, then /bin, and runs "docker info"
     * through the sudo in that same directory. Returns true as soon as an output line contains
     * "Containers:" or "Images:". Returns false when no binary exists, when the output is empty or
     * has no such line, or when anything throws.
     */
    public boolean dockerDiscovery() {
        String osName = System.getProperty("os.name").toLowerCase();
        boolean isDockerInstalled = false;

        try {
            EgUtilities util = EgUtilities.createInstance();
            ArrayList dockerInfoArray = null;
            String cmdToRun = "";
            if (osName.indexOf("linux") < 0) {
                return isDockerInstalled;
            }

            // Only the first path that exists is used. For example, with docker in both /usr/bin
            // and /bin, only /usr/bin/sudo is run.
            if ((new File("/usr/bin/docker")).exists()) {
                cmdToRun = "/usr/bin/sudo docker info";
                dockerInfoArray = util.getCommandOutputLines(cmdToRun);
            } else if ((new File("/usr/sbin/docker")).exists()) {
                cmdToRun = "/usr/sbin/sudo docker info";
                dockerInfoArray = util.getCommandOutputLines(cmdToRun);
            } else {
                if (!(new File("/bin/docker")).exists()) {
                    return false;
                }

                cmdToRun = "/bin/sudo docker info";
                dockerInfoArray = util.getCommandOutputLines(cmdToRun);
            }

            if (dockerInfoArray != null && dockerInfoArray.size() != 0) {
                for(int i = 0; i < dockerInfoArray.size(); ++i) {
                    String line = ((String)dockerInfoArray.get(i)).trim();
                    if (line != null && (line.indexOf("Containers:") >= 0 || line.indexOf("Images:") >= 0)) {
                        return true;
                    }
                }

                return isDockerInstalled;
            }

            return false;
        } catch (Exception e) {
            System.out.println("Exception Occured in AdditionalDiscoveryHelper.dockerDiscovery():" + e.toString());
            e.printStackTrace();
            return isDockerInstalled;
        }
    }
}
