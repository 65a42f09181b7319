/*
 * Runs a command on a remote host over SSH by launching the plink.exe client from the install
 * directory's bin folder, and returns the output lines. getExecResults builds the argument array,
 * prints a masked copy, runs it through EgUtilities and returns null on failure; main calls it
 * with command-line arguments and prints each line.
 */
import com.egurkha.util.EgUtilities;

import java.io.IOException;
import java.util.ArrayList;

public class EgSSHUtil {
    /**
     * Read once when the class loads; each plink path below is built from it with backslash
     * separators.
     */
    private static String installDir = EgInstallInfo.getInstallDir();

    public static ArrayList getExecResults( String machine, int sshPort, String sshUserId, String sshPasswd, String command) {
        EgUtilities egUtilities = EgUtilities.createInstance();
        
        try {
            String[] sshCapabl = null;
            // Wraps the command in double quotes unless it already starts with one, so ls -l
            // becomes "ls -l".
            if (!command.startsWith("\"")) {
            	command = "\"" + command + "\"";
            }
            // an argument list, with no shell: the password, user@host and the command are whole arguments
            sshCapabl = new String[] { installDir + "\\bin\\plink.exe", "-ssh", "-P", String.valueOf(sshPort), "-pw", sshPasswd, sshUserId + "@" + machine, command };
            // same command with the password masked, for printing
            String printCmd = installDir + "\\bin\\plink.exe -ssh "+ "-P "+ sshPort +" -pw ****  " +sshUserId + "@"+ machine + " " + command ;
            System.out.println(printCmd);
            ArrayList execArray = egUtilities.getExecOutputLines(sshCapabl);

            // Fewer than two result lists counts as failure, since indexes 0 and 1 are both read
            // below.
            if (execArray == null || execArray.size() < 2) {
                System.out.println("Failed to run" + printCmd);
                return null;
            } else {
                ArrayList stdOutput = (ArrayList) execArray.get(0);
                ArrayList errOutp = (ArrayList) execArray.get(1);
                // Only a non-empty first list is scanned; an empty or null one is returned as it
                // is.
                if (stdOutput != null && stdOutput.size() > 0) {
                    int len = stdOutput.size();
                    String str;
                    for(int i = 0;i<len ; i++){
                        str = (String)stdOutput.get(i);
                        // Any line starting with FATAL ERROR: makes the whole result null, even if
                        // other lines came back.
                        if (str.startsWith("FATAL ERROR:")) {
                            return null;
                        }
                    }
                    return stdOutput;
                } else
                    return stdOutput;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    
    public static void main(String[] args) throws IOException
    {
        String str = null;
        // The port is fixed at 22; args[0], args[2], args[3] and args[4] supply host, user,
        // password and command.
        ArrayList results  = getExecResults(args[0],22,args[2],args[3],args[4]);
        int len = results.size();
        for(int i=0; i<len; i++)
        {
            str = (String)results.get(i);
            System.out.println(str);
        }
    }
}
