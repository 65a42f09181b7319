/*
 * Runs the web dispatcher's sapwebdisp -checkconfig command and turns its text report into
 * availability measures: 1 for OK, 0 for an error and -5 for a result it cannot classify. Each
 * server group yields a message-server measure plus one measure per ABAP or J2EE instance the
 * report checks, all keyed as "group/..." strings. The constructor builds the command line into
 * sapHomeDir, and computeMeasures calls debugComputeMeasures(true). That method parses each group
 * block, fills ddHash with error text for WDispConfigTest_DD and remembers instance keys in
 * prev_Servers across cycles. Instances seen earlier but missing now are reported as 0, and
 * freeTest clears only ddHash.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This sub-class monitors the WDisp Configuration Details.
 */
public class WDispConfigTest extends GenericTest 
{
    /**
     * Install directory parameter. It is rewritten into the full sapwebdisp command line when
     * usable and otherwise kept unchanged.
     */
    private String sapHomeDir = "";
    private String profilePath="";
    private String sys_OS="";
    private long timeOut = 60;
    private EgUtilities util;
    
    /** The DD data for this (WDispConfigTest) instance */
    public Hashtable ddHash = new Hashtable();
    
    /**
     * Instance keys measured in earlier cycles, kept across cycles because freeTest does not clear
     * it. It is used to report vanished instances as 0. Keys of a group whose message server
     * reports an error are removed from it.
     */
    public Hashtable prev_Servers = new Hashtable();
        
    
    /**
     * Constructor
     */
    public WDispConfigTest(String[] args)
    {
        super(args);
        
        util = EgUtilities.createInstance();
        String timeoutStr = "";
        
        sapHomeDir = getValueForParam("web_dispatcher_dir");
        profilePath = getValueForParam("profile_file");
        timeoutStr = getValueForParam("timeout(seconds)");
        
        try
        {
            // A missing or non-numeric timeout falls back to 60 seconds.
            timeOut = Long.parseLong(timeoutStr);
        }
        catch(Exception e)
        {
            timeOut = 60;
        }
        
        sys_OS = System.getProperty("os.name").toUpperCase();
        
        // Same command building as the cache collector. For example, dir "/opt/wd" and profile
        // "prof" become "/opt/wd/sapwebdisp pf=prof.pfl -checkconfig"; only OS names starting with
        // "WIN" use backslashes.
        if (sapHomeDir != null && !sapHomeDir.equalsIgnoreCase("NULL") 
        		&& !sapHomeDir.equalsIgnoreCase("none") && (sapHomeDir.trim().length()>0)) 
        {
            //append file extension
            if(!profilePath.endsWith(".pfl"))
            {
            	profilePath=profilePath+".pfl";
            }
            
            if(sys_OS.trim().startsWith("WIN"))
            {
                
                    sapHomeDir = sapHomeDir.replace('/','\\');
                
                if (!sapHomeDir.endsWith("\\"))
                    {
                        sapHomeDir = sapHomeDir + "\\";
                    }
                sapHomeDir = sapHomeDir + "sapwebdisp pf="+profilePath+" -checkconfig";
            }
            else
            {
                
                    sapHomeDir = sapHomeDir.replace('\\','/');
                
                if (!sapHomeDir.endsWith("/"))
                    {
                        sapHomeDir = sapHomeDir + "/";
                    }
                sapHomeDir = sapHomeDir + "sapwebdisp pf="+profilePath+" -checkconfig";
            }
        }
        
        setMeasureCount(measureCount);
        
        System.out.println(entity + " : Cmd is "+sapHomeDir);
    }
    

    /**
     * This method creates measures DB filling and uploads to server.
     * 
     * @param values HashTable containing data for which measured are to be 
     * populated.
     */
    public void computeMeasures(Hashtable values)
    {
        // Parses and reports measures. main calls debugComputeMeasures(false) to parse and print
        // without reporting.
        debugComputeMeasures(true);
    }
    

    /**
     * This method creates measures DB filling and uploads to server.
     * 
     * @param report Boolean value specifying whether measures need be reported
     */
    public void debugComputeMeasures(boolean report)
    {
        // Error details are rebuilt each cycle, so only this run's errors are uploaded.
        ddHash = new Hashtable();
        
        try
        {
            ArrayList errStrLst = new ArrayList();
            ArrayList cmdOutLines = util.getExecOutputLines(sapHomeDir, timeOut, sapHomeDir);
            
            if (cmdOutLines != null && cmdOutLines.size() == 2)
            {
                ArrayList cmdLines         = (ArrayList) cmdOutLines.get(0);
                errStrLst     = (ArrayList) cmdOutLines.get(1);
                
                if (cmdLines != null && cmdLines.size() != 0)
                {
                	// Keys of instances measured in this run, compared with prev_Servers at the
                	// end.
                	Hashtable measures = new Hashtable();
                    
                    // Report lines before index 3 are skipped. Each line starting with the host
                    // phrase opens a server-group block.
                    for(int index=3;index<cmdLines.size(); index++)
                    {
                        String currentLine = (String) cmdLines.get(index);
                        if(currentLine.startsWith("Server info will be retrieved from host"))
                        {
                            // Takes the text between the first and the last ':' and then keeps it
                            // up to its first ':'. For example, a line with "... host: h1:3901
                            // via:" gives tempLine " h1:3901 via" and hostName "h1".
                            String tempLine = currentLine.substring(currentLine.indexOf(":")+ 1,currentLine.lastIndexOf(":"));
                            String hostName = tempLine.substring(0,tempLine.indexOf(":")).trim();
                            
                            String smLine = (String)cmdLines.get(index+1);
                            // The group id is the next line from character 48 up to its first '.'.
                            // That line must have its first '.' at or after position 48, or the
                            // exception ends parsing in the catch block.
                            String groupId = smLine.substring(48,smLine.indexOf(".")).trim();
                            
                            ArrayList serverLst = new ArrayList();
                            
                            serverLst.add(hostName);
                            
                            // Collects the block's non-empty lines until the next block header or
                            // a "Retrieving group info" line. serverLst[0] is the host and
                            // serverLst[1] is the message-server result line.
                            for(int serversIndex=(index+2);serversIndex<cmdLines.size();serversIndex++)
                            {
                                String sapProfile = (String) cmdLines.get(serversIndex);
                                
                                if(!sapProfile.startsWith("Server info will be retrieved from host") && !sapProfile.startsWith("Retrieving group info"))
                                {
                                    if(sapProfile!=null && sapProfile.length()!=0)
                                    {
                                        serverLst.add(sapProfile);
                                    }
                                }
                                else
                                {
                                    break;
                                }
                            }
                            
                            String measName = "";
                            int statusValue = -5;
                            String serverName ="";
                            // Message-server measure key; for example, group "G1" gives
                            // "G1/Message Server".
                            measName = groupId + "/" + "Message Server";
                            
                            ArrayList ddLst = new ArrayList();
                            String msStr = (String)serverLst.get(1);
                            // Status becomes 1 only when the text after the last '.' is "OK". Any
                            // other result line leaves -5.
                            if(msStr.startsWith("Retrieving server info from message server"))
                            {
                                serverName = msStr.substring(msStr.lastIndexOf(".")+1,msStr.length()).trim();
                                if(serverName.equalsIgnoreCase("OK"))
                                {
                                    statusValue = 1;
                                }
                            }
                            else if(msStr.startsWith("ERROR:"))
                            {
                                // On an error, the error line becomes the group's detail text and
                                // prev_Servers keys starting with the group id are dropped, so
                                // they are not later reported as 0. A 0 measure is then reported.
                                statusValue = 0;
                                ddLst.add(msStr);
                                ddHash.put(measName,ddLst);
                                ArrayList alTemp = new ArrayList();
                                alTemp.add(new Double(statusValue));
                                Enumeration keys = prev_Servers.keys();
                                if(prev_Servers!=null && prev_Servers.size()>0)
                                {
                                    while(keys.hasMoreElements())
                                    {
                                        String key = (String)keys.nextElement();
                                        if(key.startsWith(groupId))
                                        {
                                            System.out.println("Removed :: "+key);
                                            prev_Servers.remove(key);
                                        }
                                    }
                                }
                                System.out.println(entity + " : Adding meas for info "+ measName +" : "+alTemp);
                                if(report){
                                    addNewMeasure(measName,alTemp);
                                    }
                                // Goes to the next line of the outer loop. The block's remaining
                                // lines are scanned only for a new block header, so no instance
                                // measures come from this group.
                                continue;
                            }
                            // Reached for an OK or unclassified message server. The group's
                            // instance checks follow.
                            ArrayList alTemp = new ArrayList();
                            alTemp.add(new Double(statusValue));
                            System.out.println(entity + " : Adding meas for info "+ measName +" : "+alTemp);
                            if(report){
                                addNewMeasure(measName,alTemp);
                            }
                            // Finds the instance table by its exact header row. The border row
                            // follows it, and a second border directly after that means the table
                            // has no rows.
                            int index_neglect = serverLst.indexOf("|    instance name    |    hostname         |HTTP port|HTTPS port|");
                            String sep1 = (String)serverLst.get(index_neglect+1);
                            String sep2 = (String)serverLst.get(index_neglect+2);
                            String tempHost = "";
                            Hashtable instanceLst = new Hashtable();
                            if(sep1.equalsIgnoreCase("+---------------------+---------------------+---------+----------+") &&
                                    sep2.equalsIgnoreCase("+---------------------+---------------------+---------+----------+"))
                            {
                                // empty instance table: nothing to check
                            }
                            else
                            {
                                // Rows start right after the first border and stop at the closing
                                // border, which matches sep1.
                                for(int rowIndex=index_neglect+2;rowIndex<serverLst.size();rowIndex++)
                                {
                                    String rowLine = (String)serverLst.get(rowIndex);
                                    if(rowLine.equalsIgnoreCase(sep1))
                                    {
                                        System.out.println("Code Break");
                                        break;
                                    }
                                    String instanceName = "";
                                    String instanceHost = "";
                                    // Pipes become spaces, so the first word is the instance, the
                                    // second the host and the last the port. For example, "| inst1
                                    // | h1 | 8000 | 8443 |" gives inst1, h1 and 8443.
                                    String retStr = rowLine.replace('|',' ').trim();
                                    instanceName = retStr.substring(0,retStr.indexOf(" "));
                                    instanceHost = retStr.substring(retStr.indexOf(" ")).trim();
                                    instanceHost = instanceHost.substring(0,instanceHost.indexOf(" ")).trim();
                                    int lastIndex = retStr.lastIndexOf(" ");
                                    String port = retStr.substring(lastIndex,retStr.length()).trim();
                                    // Keyed by host:port so that event lines, which name that
                                    // pair, can be matched back to an instance. A repeated key
                                    // keeps the last instance name.
                                    instanceLst.put(instanceHost+":"+port,instanceName);
                                }
                            }
                            // The event-line scan runs only when the table had at least one parsed
                            // row.
                            int rows = instanceLst.size();
                            if(instanceLst!=null && rows>0)
                            {
                                // Event lines begin after the header, top border, rows and closing
                                // border, at index_neglect + rows + 3. For example, a header at 5
                                // with 2 rows puts the borders at 6 and 9 and the events at 10.
                                int start = index_neglect+rows+3;
                                String abapStart = "Checking ABAP server";
                                String j2eeStart = "Checking J2EE server";
                                String j2ee22Start = "Checking JE22 server";
                                for(int eventLineIndex=start;eventLineIndex<serverLst.size();eventLineIndex++)
                                {
                                    String eventLine = (String)serverLst.get(eventLineIndex);
                                    String orgLine = eventLine;
                                    if(eventLine.endsWith(":")||eventLine.startsWith("No server group")||eventLine.startsWith("WARNING"))
                                    {
                                        // headers and warnings carry no server status
                                    }
                                    else
                                    {
                                        String serverNm = "";
                                        int stat = -5;
                                        ArrayList serverMeas = new ArrayList();
                                        int tlIndex = eventLine.lastIndexOf("/");
                                        // The server is the text after the last '/' up to the last
                                        // "...", and the status is the untrimmed text after the
                                        // dots. For example, ".../h1:8443...OK" gives server
                                        // "h1:8443" and status "OK"; servers not in the table are
                                        // ignored.
                                        String str = eventLine.substring(tlIndex+1,eventLine.length());
                                        int index_dots = str.lastIndexOf("...");
                                        if(index_dots!=-1)
                                        {
                                            String server = str.substring(0,index_dots).trim();
                                            if(instanceLst.containsKey(server))
                                            {
                                                System.out.println("Contains Key Success :: "+server);
                                                String dd = "";
                                                String instanceName = "";
                                                instanceName = (String)instanceLst.get(server);
                                                String serverInfo = "";
                                                String serverStat = str.substring(index_dots+3,str.length());
                                                // The key is "group/ABAP SERVER\instance" or
                                                // "group/J2EE SERVER\instance", chosen by the line's
                                                // opening words. Any other opening leaves serverInfo
                                                // empty.
                                                if(orgLine.startsWith(abapStart))
                                                {
                                                    serverInfo = groupId+"/ABAP SERVER" +"\\"+instanceName;
                                                }
                                                else if(orgLine.startsWith(j2eeStart)||orgLine.startsWith(j2ee22Start))
                                                {
                                                    serverInfo = groupId+"/J2EE SERVER"+"\\"+instanceName;
                                                }
                                                System.out.println("ServerInfo == "+serverInfo);
                                                // The status must be exactly "OK" (any case) for 1.
                                                // Text starting with "ERROR" gives 0 plus a detail
                                                // entry, and anything else leaves -5.
                                                if(serverStat.equalsIgnoreCase("OK"))
                                                {
                                                    stat = 1;
                                                }
                                                else if(serverStat.startsWith("ERROR"))
                                                {
                                                    stat = 0;
                                                    StringBuffer eventHandler = new StringBuffer();
                                                    String tmp = "";
                                                    ArrayList alTmp = new ArrayList();
                                                    if(serverInfo.endsWith("ABAP SERVER"))
                                                    {
                                                        for(int sIndex=eventLineIndex;sIndex<serverLst.size();sIndex++)
                                                        {
                                                            String serverStr = (String)serverLst.get(eventLineIndex);
                                                            if((serverStr .startsWith("Checking ABAP server"))||(serverStr .startsWith("Checking J2EE servers with URL")))
                                                            {
                                                                break;
                                                            }
                                                            else
                                                            {
                                                                eventHandler.append(serverStr);
                                                            }
                                                        }
                                                    }
                                                    else if(serverInfo.endsWith("J2EE SERVER"))
                                                    {
                                                        for(int sIndex=eventLineIndex;sIndex<serverLst.size();sIndex++)
                                                        {
                                                            String serverStr = (String)serverLst.get(eventLineIndex);
                                                            if(serverStr .startsWith("Checking J2EE server"))
                                                            {
                                                                break;
                                                            }
                                                            else
                                                            {
                                                                eventHandler.append(serverStr);
                                                            }
                                                        }
                                                    }
                                                    tmp = eventHandler.toString();
                                                    if(debug)
                                                    System.out.println("Server DD Line ::: "+tmp);
                                                    alTmp.add(tmp);
                                                    // Stored as a one-line detail list under the measure
                                                    // key. WDispConfigTest_DD.isAvailable_dd looks it up
                                                    // using the info string without its leading '+'.
                                                    ddHash.put(serverInfo,alTmp);
                                                }
                                                serverMeas.add(new Double(stat));
                                                measures.put(serverInfo,serverMeas);
                                                // measures tracks this run only, while prev_Servers
                                                // keeps the key for later runs.
                                                prev_Servers.put(serverInfo,serverMeas);
                                                System.out.println(entity + " : Adding meas for info "+ serverInfo +" : "+serverMeas);
                                                if(report){
                                                    addNewMeasure(serverInfo,serverMeas);
                                                    }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    // Runs only when at least one instance was measured now. Every remembered key
                    // missing from this run gets 0 and stays remembered, so the 0 repeats each
                    // cycle until the key is seen again or its group's message server errors.
                    if(measures!=null && measures.size()>0)
                    {
                        if(prev_Servers!=null && prev_Servers.size()>0)
                        {
                    
                            Enumeration keys = prev_Servers.keys();
                            while(keys.hasMoreElements())
                            {
                                String key = (String)keys.nextElement();
                                if(!measures.containsKey(key))
                                {
                                    ArrayList alLst = new ArrayList();
                                    alLst.add(new Double(0));
                                    System.out.println(entity + " : Adding meas for info "+ key +" : "+alLst);
                                    if(report){
                                        addNewMeasure(key,alLst);
                                        }
                                }
                            }
                        }
                    }
                    
                }

                // With no output lines, the first error line is printed and logged. No measure is
                // reported in this case.
                if ((cmdLines.size()==0) && (errStrLst!=null && (errStrLst.size()==1)))
                {
                    System.out.println("Error :  WDispConfigTest computeMeasure " + errStrLst.get(0).toString());
                    logToErrorFile("Error :", "WDispConfigTest computeMeasure ", errStrLst.get(0).toString());
                }
                else if(cmdLines.size()==0&&errStrLst !=null && errStrLst.size()==2)
                {
                    System.out.println("Error : WDispConfigTest computeMeasure " + errStrLst.get(0).toString());
                    logToErrorFile("Error :", "WDispConfigTest computeMeasure ", errStrLst.get(0).toString());
                }
            }
            else
            {
                // Any result other than two lists is printed, and no measure is reported.
                System.out.println(entity + " : Error : Command output : ");
                System.out.println(cmdOutLines);
            }
        }
        catch(Exception ex)
        {
            // An exception ends parsing. Measures already reported earlier in this cycle stay
            // reported.
            ex.printStackTrace();
            System.out.println("Error : WDispConfigTest error occured in computeMeasure : " + ex.toString());
            logToErrorFile("Error :", "WDispConfigTest error occured in computeMeasure ", ex.toString());
        }
    }
    
    
    /**
     * This method must be implemented from free resources at the end of
     * measurement cycle.
     */
    public void freeTest()
    {
        // Only the detail map is reset; prev_Servers survives into the next cycle.
        ddHash = new Hashtable();
    }
    

    /**
     * This is the main function used for testing the classes
     */
    public static void main(String args[])
    {
        // Parses and prints one cycle without calling addNewMeasure.
        WDispConfigTest inst = new WDispConfigTest(args);
        inst.debugComputeMeasures(false);
    }

}
