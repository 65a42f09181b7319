/*
 * Runs the server's asadmin command-line tool as an external process and parses its text output to
 * learn which instances are running, whether the server version is 8 or later, and which
 * applications and EJB modules are deployed. checkVersion has to run first: it stores the install
 * directory and the shared credential and host options in static fields. Its call to
 * verifyServerName locates asadmin and sets asadminPath, which every later command uses. Each
 * instance's running state is cached in a static table for ten minutes. Each command's standard
 * output is taken from the first element of the list returned by getExecOutputLines.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class SunOneAppServerBaseTest_F extends FGenericTest  {

    /**
     * Shared by every instance of every subclass and replaced on each checkVersion call, so all
     * later commands use the credentials, host and port of the most recent caller.
     */
    protected static String[] options = new String[0];
    /**
     * Empty except on Windows, where the constructor sets it to "cmd /c" so the asadmin.bat script
     * runs through the command interpreter. It is prepended to every command line.
     */
    protected static String[] os_specific_option = new String[0];
    /**
     * Stays null until verifyExistanceOfAsadmin finds the executable. No shown code resets it once
     * it is set.
     */
    protected static String asadminPath=null;
    protected static String rootDirName=null;
    /**
     * Used as the first part of the dotted names passed to "list -m", so it must be set before any
     * listing method runs.
     */
    protected String server=null;
    protected boolean isSunJavaEnterpriseSystem5 = false;
    protected boolean isFirstTimeCheckVersion = true;
    /**
     * Maps an instance name to a Boolean running flag, filled from list-instances output and read
     * by verifyServerName while the cache period lasts.
     */
    private static Hashtable serverState = new Hashtable();
    /**
     * Ten times EgConfigInfo.msecPerMin, the cache lifetime for serverState.
     */
    private static long serverStateCheckPeriod =
        EgConfigInfo.msecPerMin * 10L;
    /**
     * Starts at zero, so the first verifyServerName call always runs list-instances.
     */
    private static long lastServerStateTime = 0;

    public SunOneAppServerBaseTest_F(String[] args) {
        super(args);

        // Matches any os.name that contains "win" once lowercased, for example "Windows 10". The
        // static prefix is set from an instance constructor.
        if(System.getProperty("os.name").toLowerCase().indexOf("win") >= 0)
            os_specific_option = new String[] {"cmd", "/c"};
    }
    
     /**
      * check to see if serverName is running or not.
      * @param serverName the server to check
      * @return <code>true</code> if the serverName is running;
      * <code>false</code> otherwise
      */
    protected static synchronized boolean verifyServerName(String serverName) {

        // Because asadminPath stays null after a failed lookup, later calls search for asadmin
        // again. The timestamp set here only affects cache lookups.
        if ((asadminPath == null) && (!verifyExistanceOfAsadmin())) {
            lastServerStateTime = System.currentTimeMillis();
            return false;
        }
 
        // The cache answers only for names seen in the last listing. A name it does not know falls
        // through to a fresh list-instances run.
        if (((System.currentTimeMillis() - lastServerStateTime)
                < serverStateCheckPeriod)) {
            Boolean isInstanceRunning =
                (Boolean)serverState.get(serverName);
            if (isInstanceRunning != null)
                return isInstanceRunning.booleanValue();
        }

        Process cmdOutput=null;
        // On Windows this builds, for example: cmd /c <root>\bin\asadmin.bat list-instances --user
        // u --password p --host h --port 4848.
        ArrayList execString = new ArrayList(Arrays.asList(os_specific_option));
        execString.add(asadminPath);
        execString.add("list-instances");
        execString.addAll(Arrays.asList(options));
        boolean isServerRunning = false;

        try {
            ArrayList lines = EgUtilities.createInstance().getExecOutputLines(
                (String[]) execString.toArray(new String[0]));

            // Fewer than two result lists counts as a failed exec. Only the first list, standard
            // output, is parsed.
            if ((lines==null) || 
                ((lines != null) && (lines.size() <2))) {//if null, failed to exec
                return false;
            } 

            ArrayList stdout=(ArrayList)lines.get(0);

            // Returning here leaves lastServerStateTime unchanged, so the next call runs the
            // command again.
            if((stdout==null) || ((stdout!=null)&&(stdout.size()==0))) {
                return false;
            }

            int numOfline=stdout.size();

            for(int i=0; i < numOfline; i++) {

                //check all instances and put them to hash table.
                String outnew=(String)stdout.get(i);
                StringTokenizer stnew = 
                    new StringTokenizer(outnew, "[");

                // This is a prefix match, so serverName "srv" is also counted as running when the
                // line for "srv2" ends with "<running>".
                if(outnew.startsWith(serverName) && 
                       outnew.endsWith("<running>")) {
                    isServerRunning = true;
                }

                // The cache key is the line's text up to its first "[", or the whole line when it
                // has no "[".
                String instance = stnew.nextToken(); //instance name
                                    
                //put server name and running status to the hash table.    
                if(outnew.endsWith("<running>")) {
                    serverState.put(instance, new Boolean(true));
                } else {
                    serverState.put(instance, new Boolean(false));
                }

            }

        }        

        catch (Exception e) {
            // Any failure returns false without refreshing the timestamp.
            e.printStackTrace();
            return false;
        } 
        
        //reset lastServerStateTime value
        lastServerStateTime = System.currentTimeMillis();

        return isServerRunning;

    }      

    /**
     * Needs rootDirName to be set, as checkVersion does, and looks for root/bin/asadmin, or
     * asadmin.bat on Windows. For example, root /opt/as gives /opt/as/bin/asadmin.
     */
    private static synchronized boolean verifyExistanceOfAsadmin() {


        File file = new File(rootDirName);
        if (!file.exists() || !file.isDirectory() ) {
            return false;
        }
        
        String asadminFile = "asadmin";
        if  (System.getProperty("os.name").toLowerCase().indexOf("win") 
             > -1) {
            asadminFile = "asadmin.bat";
        }
        File theFile = 
            new File(new StringBuffer(file.getAbsolutePath()).
                     append(System.getProperty("file.separator")).
                     append("bin").
                     append(System.getProperty("file.separator")).
                     append(asadminFile).toString());

        if (theFile.exists()) { // exists
            asadminPath = theFile.getAbsolutePath();
            return true;
        } 

        return false;
    }    

    /**
     * Reads the keys user, password, adminport, server and appserverdir from keySet and stores the
     * directory and the options in static fields. It returns true when asadmin version prints a
     * line whose version major number is at least 8, and false on any error or failed exec.
     */
    protected boolean checkVersion(Hashtable keySet)  {

        try {
 
            String user = (String)keySet.get("user");
            String passwd = (String)keySet.get("password");
            String adminPort = (String)keySet.get("adminport");
            String serverName = (String)keySet.get("server");
            rootDirName = (String)keySet.get("appserverdir");

            ArrayList execString = null;
            // targetHost is inherited from FGenericTest.
            options = new String[] {"--user", user, "--password", passwd,
                "--host", targetHost, "--port", adminPort};

            // The result is ignored. The call is made for its side effects: locating asadmin,
            // setting asadminPath and refreshing the instance cache.
            if (!verifyServerName(serverName)) {
            } //don't do anything?

            execString = new ArrayList(Arrays.asList(os_specific_option));
            execString.add(asadminPath);
            execString.add("version");
            execString.addAll(Arrays.asList(options));

            ArrayList lines = EgUtilities.createInstance().getExecOutputLines(
                (String[]) execString.toArray(new String[0]));

            if ((lines==null) || 
                ((lines != null) && (lines.size() <2))) {//if null, failed to exec
                return false;
            } 

            ArrayList stdout = (ArrayList)lines.get(0);
 
            if ((stdout==null) || ((stdout!=null)&&(stdout.size()==0))) {
                return false;
            }

            int howManyLines = stdout.size();

            // Lines containing "WARNING:" are skipped. Every other line is tested, and the first
            // one at version 8 or above returns true.
            for (int i =0; i < howManyLines; i++) {

                String outbuf = (String)stdout.get(i);
                int warn= outbuf.indexOf("WARNING:");

                if(warn>-1) {
                } else {
                    StringTokenizer st = new StringTokenizer(outbuf);

                    String lastStr =null;
                    while (st.hasMoreTokens()) {
 	
                        lastStr = st.nextToken();
                    }

                    // For a line such as "Version = 8.1_02", the last whitespace token is "8.1_02"
                    // and its first dot part "8" parses to 8.0, giving true. A line with no tokens
                    // or a non-numeric first part throws, and the catch returns false.
                    StringTokenizer version = new StringTokenizer(lastStr, ".");
                    String v = version.nextToken();
  
                    double aver = Double.parseDouble(v);
                    if (aver>= 8) {	
                        return true;
                    }
                } 
            } 

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;

    }   

    /**
     * Runs "list -m <server>.application" and returns each standard-output line trimmed. It
     * returns null on a failed exec, empty output or an exception.
     */
    protected Vector getApplicationNames() {

        Process app = null;
        ArrayList lines = null;
        Vector names = new Vector();
        String outbuf;
        ArrayList execString=null;

        try {
            execString = new ArrayList(Arrays.asList(os_specific_option));
            execString.add(asadminPath);
            execString.add("list");
            execString.add("-m");
            execString.add(server + ".application");
            execString.addAll(Arrays.asList(options));

            lines = EgUtilities.createInstance().getExecOutputLines(
                (String[]) execString.toArray(new String[0]));

            if ((lines==null) || 
                ((lines != null) && (lines.size() <2))) {//if null, failed to exec
                return null;
            } 

            ArrayList stdout=(ArrayList)lines.get(0);

            if ((stdout==null) || ((stdout!=null)&&(stdout.size()==0))) {
                return null;//avoid nullPointer
            }

            int numOfline=stdout.size();

            for(int i=0; i < numOfline; i++) {

                outbuf=(String)stdout.get(i);
                names.add(outbuf.trim());
            } 
            
        } catch (Exception e){
            e.printStackTrace();
            return null;
        } 

        return names;
    } 

    /**
     * Runs one "list -m <server>.application.<app>" per application and collects "app:module"
     * entries. A failure for any single application makes the whole result null, not a partial
     * list.
     */
    protected Vector getEjbModules(Vector appNames) {

        Process app = null;
        ArrayList lines = null;
        Vector names = new Vector();
        String outbuf;
        Runtime r=Runtime.getRuntime(); //get runtime
        ArrayList execString = null;

        try {

             Enumeration appEnum = appNames.elements();

             while(appEnum.hasMoreElements()) {
             
                   String application=(String)appEnum.nextElement();
                   
                   execString = new ArrayList(Arrays.asList(os_specific_option));
                   execString.add(asadminPath);
                   execString.add("list");
                   execString.add("-m");
                   execString.add(server + ".application." + application);
                   execString.addAll(Arrays.asList(options));

                   lines = EgUtilities.createInstance().getExecOutputLines(
                       (String[]) execString.toArray(new String[0]));

                   if ((lines==null) || ((lines!=null)&&(lines.size()<2))) {//if null, failed to exec
                       return null;
                   } 

                   ArrayList stdout=(ArrayList)lines.get(0);

                   if((stdout==null) || ((stdout!=null)&&(stdout.size()==0))) {
                       return null;//avoid nullPointer
                   }
  
                   int numOfline=stdout.size();

                   for(int i=0; i < numOfline; i++) {

                      outbuf=(String)stdout.get(i);
                   
                      // Only lines beginning with "ejb-module" are used, and the module is the
                      // second dot-separated part. For example, "ejb-module.Orders" under
                      // application "Shop" gives "Shop:Orders".
                      if((outbuf.startsWith("ejb-module"))) {
                         StringTokenizer st = 
                             new StringTokenizer(outbuf, ".");
                         st.nextToken(); //skip the module type
                         String mod=st.nextToken();
                         names.add(application+":"+mod);
                      } 
                   }  
             } 
          
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }     

        return names;
    }

    /**
     * Unlike getApplicationNames, this queries "<server>.applications", puts the options before
     * -m, and keeps the last dot-separated part of each line that does not contain "WARNING:".
     */
    protected Vector getApplicationNames5() {

        Process app = null;
        ArrayList lines = null;
        Vector names = new Vector();
        String outbuf;
        Runtime r=Runtime.getRuntime(); //get runtime
        ArrayList execString=null;

        try {
           
            execString = new ArrayList(Arrays.asList(os_specific_option));
            execString.add(asadminPath);
            execString.add("list");
            execString.addAll(Arrays.asList(options));
            execString.add("-m");
            execString.add(server + ".applications");
            
            lines = EgUtilities.createInstance().getExecOutputLines(
                (String[]) execString.toArray(new String[0]));

            if ((lines == null) ||
                ((lines != null) && (lines.size() <2))) {//if null, failed to exec
                return null;
            } 

            ArrayList stdout = (ArrayList)lines.get(0);

            if ((stdout==null) || ((stdout!=null)&&(stdout.size()==0))) {
                return null;//avoid nullPointer
            }
  
            int numOfline=stdout.size();

            for (int i=0; i < numOfline; i++) {

                outbuf = (String)stdout.get(i);
                int warn= outbuf.indexOf("WARNING:");

                if (warn >-1) {
                } else {
                    StringTokenizer st = new StringTokenizer(outbuf, ".");

                    String lastStr =null;
                    while(st.hasMoreTokens()) {
                        lastStr = st.nextToken();
                    } 
                    // For example, "srv.applications.j2ee-apps.Shop" yields "Shop".
                    names.add(lastStr);
                } 
            }

        } catch(Exception e){
            e.printStackTrace();
            return null;
        }     

        return names;
    } 

    /**
     * Lists "<server>.applications.<app>" for each application and keeps lines containing "_jar"
     * as "app.module" entries. Any failing application makes the whole result null.
     */
    protected Vector getEjbModules5(Vector appNames) {

        Process app = null;
        ArrayList lines = null;
        Vector names = new Vector();
        String outbuf;
        Runtime r=Runtime.getRuntime(); //get runtime
        ArrayList execString = null;

        try {

            Enumeration appEnum = appNames.elements();

            while(appEnum.hasMoreElements()) {
             
                String application=(String)appEnum.nextElement();
 
                execString = new ArrayList(Arrays.asList(os_specific_option));
                execString.add(asadminPath);
                execString.add("list");
                execString.addAll(Arrays.asList(options));
                execString.add("-m");
                execString.add(server + ".applications." + application);

                lines = EgUtilities.createInstance().getExecOutputLines(
                    (String[]) execString.toArray(new String[0]));

                if((lines==null) || ((lines!=null)&&(lines.size()<2))) {//if null, failed to exec
                    return null;
                } 

                ArrayList stdout=(ArrayList)lines.get(0);

                if((stdout==null) || ((stdout!=null)&&(stdout.size()==0))) {
                    return null;//avoid nullPointer
                }
  
                int numOfline=stdout.size();

                for(int i=0; i < numOfline; i++) {

                   outbuf=(String)stdout.get(i);

                   int ejb = outbuf.indexOf("_jar");

                   // For "srv.applications.Shop.Orders_jar", three parts are skipped and mod is
                   // "Orders_jar", giving "Shop.Orders_jar". A matching line with fewer than four
                   // dot parts throws, and the method returns null.
                   if(ejb >-1) {
                   
                      StringTokenizer st = 
                          new StringTokenizer(outbuf, ".");
                      //skip the first three name parts
                      st.nextToken();
                      st.nextToken();
                      st.nextToken();
                      String mod=st.nextToken();
                      names.add(application+"."+mod);
                   } 
                }  
            } 
          
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }     

        return names;
    }
}
