import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.net.bsd.RExecClient;

/**
 * A replacement for the rsh command line application.
 *
 */
public class EgRexecUtil {
    private static String installDir = EgInstallInfo.getInstallDir();

    /**
     * Executes the command via Remote execution and
     * returns the results of the command.
     *
     * @param host   The remote host
     * @param port   The port of the execution service
     * @param user   The username of the user on the remote host
     * @param pswd   The password of the user
     * @param cmd    The command to execute
     *
     * @return ArrayList of Strings. The result of the command line. Null on error.
     */
    public static ArrayList getExecResults(
        String host, int port, String user, String pswd, String cmd
    ) {
        RExecClient client = new RExecClient();
        ArrayList clientOutput = new ArrayList();

        try {
            // Connect to the command server on the select machine.
            // RExecClient will default to port 512 if you use client.connect(String)
            if (port == 512) { //we can connect by simply specifying the host in this case
                client.connect(host);
            } else {
                client.connect(host, port);
            }
        } catch (java.io.IOException e) {
            System.err.println("Could not connect to server.");
            e.printStackTrace();
            return null;
        }

        try {

            // Execute the command on the remote host

            // If the command is enclosed with quotes, remove the quotes before we execute the script
            // We will add the quotes to the script when calling this function.
            
            // rexec does not work if the command has quotes.
            if ( cmd.startsWith("\"")) {
                cmd = cmd.substring(1);
            }
            if ( cmd.endsWith("\"")) {
                cmd = cmd.substring(0,cmd.length()-1);
            }

            client.rexec(user, pswd, cmd);

        } catch (java.io.IOException e) {
            try {
                // The connection is closed before returning null, so a failed command leaves no
                // socket open.
                client.disconnect();
             } catch (java.io.IOException f) {
                // Do nothing here
			 }
         e.printStackTrace();
         System.err.println("Could not execute command.");
		 return null;
		}
		
        try {
			// Get output of command
			InputStream outputStream = client.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(outputStream);
			BufferedReader bufReader = new BufferedReader(inputStreamReader);
			// Read the buffer and place it in the output list.
            String line;
			while ((line = bufReader.readLine()) != null) {
                clientOutput.add(line);
			}
			// Close the buffered reader
            bufReader.close();
            bufReader=null;
		} catch (Exception e) {
            // If there is an exception, then we need to fail. However, we can continue because
            // we at least attempted to run the command.
		}

        try {
            client.disconnect();
        } catch (java.io.IOException e) {
            e.printStackTrace();
		}

        return clientOutput;
	}

	public static void main(String[] args) throws java.io.IOException {
		EgRexecUtil util = null;
		// getExecResults is static, so the call works through a null reference. The arguments are
		// host, user, password and command, on port 512.
		ArrayList res = util.getExecResults(args[0],512,args[1],args[2],args[3]);
        for (int i = 0, length=res.size(); i < length; i++) {
            String s = (String) res.get(i);
            System.out.println(s);
        }
	}

}
