/*
 * Collects four disk-space measures from a remote device over SSH. computeMeasures sends "en", the
 * enable password, "show memory" and "exit" through a shell channel. readChannelOutput copies
 * everything the shell prints into a log file under the install directory until the channel
 * closes. readDataFromLog then reads that file back so a "diskspace" line can be parsed for
 * available and total MB. The JSch session and channel are kept in fields and reused while still
 * connected, and the measures go to addNewMeasure as total, used, free and used percent, with -5
 * for any value that could not be read.
 */
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Relies on inherited members such as targetHost, entity, reportingName, getValueForParam and
 * addNewMeasure.
 */
public class ANLBDSTest extends GenericTest {
		
	/**
	 * SSH credentials and port, filled from test parameters in the constructor; enPassword is the
	 * enable password sent right after the "en" command.
	 */
	String userName = "";
    String password = "";
    int port;
    String enPassword = "";
    /**
     * Kept across calls so getSession and getChannel can reuse a live connection instead of
     * reconnecting on every run.
     */
    Session session;
    ChannelShell channel;
    /**
     * Static, so every instance shares whichever path computeMeasures set last; tmpFile wraps the
     * same path and is the file readChannelOutput writes.
     */
    private static String outputFilePath = null; 
    File tmpFile = null;


    /**
     * A port value that is not an integer makes parseInt throw, so construction fails. The measure
     * count of four matches the four values computeMeasures adds.
     */
    public ANLBDSTest( String[] args ) {
        super( args );        
        userName = getValueForParam("ssh_userName");
        password = getValueForParam("ssh_password");
        enPassword = getValueForParam("ssh_enable_Password");
        port = Integer.parseInt(getValueForParam("ssh_port"));
        isNewDynamicInfoTest = true;
        setMeasureCount(4);
    }

    public void computeMeasures( Hashtable params ) {       	

                // Must be set before executeCLICommands, because readChannelOutput writes to
                // tmpFile; readDataFromLog rebuilds the same path on its own to read it back.
                outputFilePath = com.eg.EgInstallInfo.getInstallDir() + "/agent/logs/" + reportingName + "_ANLBDSTestLog";
                tmpFile = new File(outputFilePath);

                try {

                    // Everything starts at -5 so any value the output does not supply is reported
                    // as -5.
                    double totalDiskSpace = -5;
                    double usedDiskSpace = -5;
                    double usedDiskspacePercent = -5;
                    
                    double tempFreeDiskSpace = -5;

                    // With no target host nothing is sent and no measures are reported for this
                    // run.
                    if (targetHost != null && !targetHost.equals("")) {

                        // A missing or "None" enable password becomes empty, so sendCommands still
                        // sends a bare line after "en".
                        if (enPassword == null || enPassword.equals("") || enPassword.equalsIgnoreCase("None")) {
                            enPassword = "";
                        }

                        ArrayList commandList = new ArrayList();


                        commandList.add("en");
                        commandList.add("show memory");


                        // Returns only after the shell channel closes, which follows the "exit"
                        // that sendCommands appends.
                        executeCLICommands(commandList);
                        
                        ArrayList data = readDataFromLog();

                        // An empty list means the log was empty or unreadable; that case is logged
                        // and no measures are added.
                        if (data != null && data.size() > 0) {


                            String total = "-5";
                            String available = "-5";

                            // Every line is scanned; a later matching "diskspace" line overwrites
                            // values taken from an earlier one.
                            for (int i = 0; i < data.size(); i++) {

                                String str = (String) data.get(i);

                                if (str != null && str.trim().length() > 0) {

                                    // expects lines like "diskspace: available=<n> MB, total=<n> MB"
                                    if (str.trim().startsWith("diskspace")) {

                                        // Example: "diskspace: available=300 MB, total=1000 MB"
                                        // splits on ":" into "diskspace" and " available=300 MB,
                                        // total=1000 MB"; a line with any other count of
                                        // colon-separated parts gives an empty list and is
                                        // skipped.
                                        ArrayList spaceList = splitToken(str, ":", 1, 2);

                                        if (spaceList != null && spaceList.size() == 2) {

                                            String disk = (String) spaceList.get(0);
                                            String space = (String) spaceList.get(1);

                                            if (space != null && space.trim().startsWith("available")) {

                                                // The remainder splits on "," into " available=300
                                                // MB" and " total=1000 MB"; each half is then split
                                                // on "=" and its value checked for an "MB" unit.
                                                ArrayList slist = splitToken(space, ",", 1, 2);

                                                if (slist != null && slist.size() == 2) {

                                                    String availList = (String) slist.get(0);
                                                    String totalList = (String) slist.get(1);

                                                    if (availList.trim().startsWith("available")) {

                                                        ArrayList llist = splitToken(availList, "=", 1, 2);

                                                        if (llist != null && llist.size() == 2) {

                                                            String labels = (String) llist.get(0);
                                                            String tLabels = (String) llist.get(1);

                                                            if (labels.trim().equals("available")) {


                                                                // Splits "300 MB" on whitespace; a value with no
                                                                // second token makes nextToken throw, which the
                                                                // outer handler catches, so no measures are added
                                                                // for this run.
                                                                StringTokenizer st2 = new StringTokenizer(tLabels);
                                                                if (st2.hasMoreTokens()) {
                                                                    String value = st2.nextToken();
                                                                    String unit = st2.nextToken();

                                                                    // Only MB values are accepted; any other unit leaves
                                                                    // available at "-5".
                                                                    if (unit.trim().equals("MB")) {
                                                                        available = value;
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    }

                                                    if (totalList.trim().startsWith("total")) {

                                                        ArrayList list2 = splitToken(totalList, "=", 1, 2);

                                                        if (list2 != null && list2.size() == 2) {

                                                            String lab = (String) list2.get(0);
                                                            String valu = (String) list2.get(1);


                                                            StringTokenizer st2 = new StringTokenizer(valu);

                                                            if (st2.hasMoreTokens()) {
                                                                String value2 = st2.nextToken();
                                                                String unit2 = st2.nextToken();

                                                                if (unit2.trim().equals("MB")) {
                                                                    total = value2;
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // The numbers are computed only when both strings
                                                    // were found on the line.
                                                    if (!total.equals("-5") && !available.equals("-5")) {
                                                        totalDiskSpace = StringToDouble(total);
                                                        tempFreeDiskSpace = StringToDouble(available);

                                                        // Example: total 1000 and free 300 give used 700 and
                                                        // 70 percent; with free 333, used is 667 and 66.7
                                                        // rounds to 67. A zero total or an unparsable value
                                                        // resets total and free to -5 and leaves used and
                                                        // percent as they were.
                                                        if (totalDiskSpace > 0 && tempFreeDiskSpace >= 0) {
                                                            usedDiskSpace = totalDiskSpace - tempFreeDiskSpace;
                                                            usedDiskspacePercent = Math.round((usedDiskSpace / totalDiskSpace) * 100);

                                                        } else {
                                                            totalDiskSpace = -5;
                                                            tempFreeDiskSpace = -5;
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            
                            // Order is total, used, free, used percent. Measures are added even
                            // when no diskspace line matched, in which case all four are -5.
                            ArrayList measureList = new ArrayList();
                            measureList.add(new Double(totalDiskSpace));
                            measureList.add(new Double(usedDiskSpace));
                            measureList.add(new Double(tempFreeDiskSpace));
                            measureList.add(new Double(usedDiskspacePercent));
                            
                            System.out.println(entity + ",measureList====>" + measureList);
                            addNewMeasure(measureList);
 

                        } else {
                            System.out.print( entity + ",ArrayList size is Empty or less than zero " + commandList + ",for host-" + targetHost );
                            logToErrorFile("Error", ",ArrayList size is Empty or less than zero "+commandList+"" ,"for host-" + targetHost);
                        }

                    }

                } catch ( Exception e ) {
                    e.printStackTrace();
                    System.out.print( entity + ",Exception occur in computemeasures " + e.toString() + ",for host-" + targetHost );
                }               
    }
    
    /**
     * Blank, unparsable and negative input all map to -5, so every failure looks like the default
     * value.
     */
    private double StringToDouble(String strValue) {
        double Value = -5;
        try {
            if (strValue != null && strValue.trim().length() > 0) {
                Value = Double.parseDouble(strValue);
                if (Value < 0) {
                    Value = -5;
                }
            }
        } catch (Exception e) {
            Value = -5;
            e.printStackTrace();
            System.out.print(entity + ",Exception occur in StringToDouble " + e.toString() + ",for host-" + targetHost);
        }
        return Value;
    } 
    
    /**
     * With flag 1 each character of seperator is a delimiter; with flag 2 whitespace is. Adjacent
     * delimiters give no empty tokens. Tokens are returned only if their count equals countToken;
     * otherwise, or for any other flag, the list is empty.
     */
    private ArrayList splitToken(String msg, String seperator, int flag, int countToken) {
        ArrayList valueList = new ArrayList();
        if (flag == 1) {
            try {
                StringTokenizer st = new StringTokenizer(msg, seperator);
                if (st.countTokens() == countToken) {
                    while (st.hasMoreTokens()) {
                        valueList.add(st.nextToken());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.print(entity + ",Exception occur in splitToken1 " + e.toString() + ",for host-" + targetHost);
            }
        } else if (flag == 2) {
            try {
                StringTokenizer st = new StringTokenizer(msg);
                if (st.countTokens() == countToken) {
                    while (st.hasMoreTokens()) {
                        valueList.add(st.nextToken());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.print(entity + ",Exception occur in splitToken2 " + e.toString() + ",for host-" + targetHost);
            }
        }
        return valueList;
    } 
    
    
    /**
     * Failures are only printed, so computeMeasures goes on to read whatever the log file holds.
     */
    private void executeCLICommands(ArrayList comList) {

        try {

            ChannelShell shell = getChannel();

            System.out.println("Sending commands...");
            sendCommands(shell, comList);
            readChannelOutput(shell);


            System.out.println("Finished sending commands!");

        } catch (Exception ex) {

            ex.printStackTrace();
            System.out.println(entity + ",Exception ocurred during executeCLICommands: " + ex.toString() + ",for host-" + targetHost);
        }
    }

    /**
     * Polls instead of blocking on read: while bytes are available it reads up to 5024 at a time
     * and loops at once; with none available it stops only if the channel is closed, otherwise it
     * sleeps 100 ms and tries again.
     */
    private void readChannelOutput(ChannelShell channel) {

        byte[] buffer = new byte[5024];

        try {

            // Removes the previous run's output before writing this run's.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }

            BufferedWriter bos = new BufferedWriter( new FileWriter( tmpFile));
            InputStream in = channel.getInputStream();
            String line = "";
            while (true) {
                if (in.available() > 0) {
                    int i = in.read(buffer, 0, 5024);
                    if (i >= 0) {
                    	// Each chunk is turned into text with the platform default charset.
                    	bos.write(new String(buffer,0,i));
                    	continue;
                    }
                }

                if (channel.isClosed()) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (Exception ee) {
                    ee.printStackTrace();
                    System.out.println(entity + ",Exception occur thread method:" + ee.toString() + ",for host-" + targetHost);
                }
            }
            bos.close();

        } catch (Exception e) {

            e.printStackTrace();
            System.out.println(entity + ",Error while reading channel output:" + e.toString() + ",for host-" + targetHost);
        }

    }
    
    /**
     * Returns every line of the log as a list; on a missing or unreadable file the error is
     * printed and the lines read so far, possibly none, are returned.
     */
    public ArrayList readDataFromLog() {
        ArrayList data = new ArrayList();
        try {           

            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(com.eg.EgInstallInfo.getInstallDir() + "/agent/logs/" + reportingName + "_ANLBDSTestLog")));
            String line,subLine = null;      
                
            while ((line = in.readLine())!=null) {              
                data.add(line); 
            }
            in.close();

        } catch (Exception e) {

            e.printStackTrace();
            System.out.println(entity + ",Error while reading data from readDataFromLog:" + e.toString() + ",for host-" + targetHost);
        }
        return data;
    }
    

    /**
     * The enable password goes on the line right after "en"; println plus the added "\n" leaves a
     * blank line after each command. The final "exit" closes the shell so readChannelOutput can
     * stop.
     */
    private void sendCommands(ChannelShell channel, ArrayList comList) {

        try {

            // PrintStream does not throw on write errors, so the catch mostly sees a failure from
            // getOutputStream.
            PrintStream out = new PrintStream(channel.getOutputStream());           
            for(int i=0; i<comList.size(); i++){
            	String command = (String)comList.get(i);
            	System.out.println("command===>"+ command);
            	
            	if(command.trim().equals("en")){
            		out.print(command + "\n");
            		out.println(enPassword + "\n");
            	} else{
            		out.println(command + "\n");
            	}
            	
            }
            
          
            out.println("exit");
        
            out.flush();

        } catch (Exception e) {

            e.printStackTrace();
            System.out.println(entity + ",Error while sending commands:" + e.toString() + ",for host-" + targetHost);
        }

    }

    


    /**
     * Reuses the channel field while it is connected; otherwise opens a new shell channel without
     * a pseudo-terminal on the current session. If opening fails, the old field value, possibly
     * null, is returned.
     */
    private ChannelShell getChannel() {

        try {

            if (channel == null || !channel.isConnected()) {

                try {
                    channel = (ChannelShell) getSession().openChannel("shell");
                    channel.setPty(false);                   
                    channel.connect();

                } catch (Exception ex) {

                    ex.printStackTrace();
                    System.out.println(entity + ",Error while opening channel: " + ex.toString() + ",for host-" + targetHost);
                }

            }
        } catch ( Exception e ) {
            e.printStackTrace();

            System.out.println( entity + ",Exception occur in channel creation," +e.toString() + ",for host-" + targetHost );
        }
        return channel;


    }

    /**
     * Reconnects only when no connected session exists; after a failure the returned session may
     * be unconnected or null.
     */
    private Session getSession() {
        try {
            if (session == null || !session.isConnected()) {
                session = connect(targetHost, userName, password);
            }
        } catch (Exception e) {            
            e.printStackTrace();

            System.out.println(entity + ",Exception occur in session creation:" + e.toString() + ",for host-" + targetHost);            
        }
        return session;
    }
    
    /**
     * Writes the new session into the field as well as returning it, so on failure the unconnected
     * session is what callers get.
     */
    private Session connect(String hostFinal, String username, String password) {
        JSch jsch = new JSch();

        try {

            session = jsch.getSession(username, hostFinal, port);
            java.util.Properties config = new java.util.Properties();
            // With this set to "no", the connection proceeds for a host key that is not already
            // known.
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);

            session.setPassword(password);

            System.out.println("Connecting SSH to " + hostFinal + " - Please wait for few seconds... ");
            session.connect();
            System.out.println("Connected!");

        } catch (Exception e) {
            
            e.printStackTrace();

            System.out.println(entity + ",An Exception occurred while connecting to " + hostFinal + ": " + e.toString());
        }

        return session;
    }
    /**
     * Runs one collection using the command-line arguments; computeMeasures does not read the
     * empty parameter table.
     */
    public static void main( String[] args ) {

        ANLBDSTest array = new ANLBDSTest( args );

        try {
            Hashtable tempHashTable = new Hashtable();
            array.computeMeasures( tempHashTable );            
        } catch ( Exception e ) {
            e.printStackTrace();
            System.out.println( "Exception occur in the main method of the Array Diskspace test " + e.toString());
        }

    }

}
