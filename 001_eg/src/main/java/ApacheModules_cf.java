/*
 * Reports the modules loaded into an Apache HTTP Server installation as a single measure: a
 * comma-separated string of module lines. computeMeasures picks one of three collection paths
 * (local agent, Windows perfmon-style remote execution, or SSH/rexec) from flags inherited from
 * GenericTest. Each path first reads the server version from "httpd -V" output through
 * getApacheversionsInfos, then lists modules with "-M" when the version is above 2.1 and with "-l"
 * otherwise. Any failure sets configError or an error message and returns with no measure added,
 * so each run adds at most one measure.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class ApacheModules_cf extends GenericTest {
    /**
     * Helper used for the local agent path to run commands and capture their output lines.
     */
    EgUtilities egu = null;
    /**
     * Directory that holds the httpd binary, taken from the "Apache_Bin" parameter; every command
     * string is built from it, and the perfmon path rewrites it to use backslashes.
     */
    String apacheHome = "";

    public ApacheModules_cf(String[] args) {
        super(args);
        // This test produces exactly one value per run, the joined module list.
        setMeasureCount(1);
        apacheHome = getValueForParam("Apache_Bin");
        setConfigInfoTestFlag(false);
        egu = EgUtilities.createInstance();
    }

    /**
     * This method is where the measures are generated. Measures are stored
     * in a list and are added to the base's 'measures' list using the method
     * addNewMeasure().
     *
     * @param params Contains auxiliary information, for this test.
     */
    public void computeMeasures(Hashtable params) {
        try {
            String command = "";
            String os_name = System.getProperty("os.name");
            os_name = os_name.toLowerCase();
            ArrayList measures = new ArrayList();
            ArrayList list_modulesDetails = new ArrayList();
            // Versions are compared as major.minor doubles, so 2.2 and 2.4 choose "-M" while 2.0
            // chooses "-l".
            double apacheVersion21 = 2.1;

            if (!meAgentless) {// agentbased
                ArrayList list_ver = null;
                boolean isVer2x = false;
                // Agent-based path: run httpd -V locally; a null version list yields 0, which is
                // not above 2.1, so "-l" is used.
                list_ver = findAgentBasedApacheVer(os_name);
                double apache_Ver_2_1 = getApacheversionsInfos(list_ver);
                if (apache_Ver_2_1 > apacheVersion21) {
                    isVer2x = true;
                    // Any OS name containing "win" or "microsoft" counts as Windows; the path is
                    // quoted there so a home with spaces stays one argument.
                    if ((os_name != null) && ((os_name.startsWith("win")) || (os_name.indexOf("win") >= 0) || (os_name.indexOf("microsoft") >= 0))) {

                        command = "\"" + apacheHome + "/httpd\"" + " -M";
                        // A home already ending in a separator is joined without adding "/", e.g.
                        // "C:\Apache\bin\" gives "C:\Apache\bin\httpd" -M.
                        if ((apacheHome != null) && ((apacheHome.endsWith("/")) || (apacheHome.endsWith("\\")))) {
                            command = "\"" + apacheHome + "httpd\"" + " -M";

                        }
                    } else {
                        // On other systems the path is unquoted and only a trailing "/" is
                        // recognised.
                        command = apacheHome + "/httpd" + " -M";
                        if ((apacheHome != null) && (apacheHome.endsWith("/"))) {
                            command = apacheHome + "httpd" + " -M";

                        }
                    }
                } else {
                    if ((os_name != null) && ((os_name.startsWith("win")) || (os_name.indexOf("win") >= 0) || (os_name.indexOf("microsoft") >= 0))) {

                        command = "\"" + apacheHome + "/httpd\"" + " -l";
                        if ((apacheHome != null) && ((apacheHome.endsWith("/")) || (apacheHome.endsWith("\\")))) {
                            command = "\"" + apacheHome + "httpd\"" + " -l";

                        }
                    } else {
                        command = apacheHome + "/httpd" + " -l";
                        if ((apacheHome != null) && (apacheHome.endsWith("/"))) {
                            command = apacheHome + "httpd" + " -l";

                        }
                    }
                }
                // The result is treated as a list whose first element is itself the list of output
                // lines; fewer than two elements is taken as a failed run.
                ArrayList list_modules = egu.getExecOutputLines(command);

                if (list_modules == null || list_modules.size() < 2) {
                    // Fallback command: on non-Windows hosts this goes through apachectl with -d
                    // set to the home directory.
                    command = getProcessCommand(apacheHome, isVer2x);
                    System.out.println("command == " + command);
                    list_modules = egu.getExecOutputLines(command);
                }
                list_modulesDetails = (ArrayList) list_modules.get(0);
                // An empty line list after the first attempt gets one more try with the fallback
                // command; if that still yields nothing, an error message is set and no measure is
                // produced.
                if (list_modulesDetails == null || list_modulesDetails.size() == 0) {
                    command = getProcessCommand(apacheHome, isVer2x);
                    list_modules = egu.getExecOutputLines(command);

                    if (list_modules == null || list_modules.size() < 2) {
                        setErrorMessage("Unable to run the command " + command);
                        return;
                    }
                    list_modulesDetails = (ArrayList) list_modules.get(0);
                    if (list_modulesDetails == null || list_modulesDetails.size() == 0) {
                        setErrorMessage("Unable to run the command " + command);
                        return;
                    }
                }

            } else if (isPerfmon) {// agentless (perfmon)
                // Perfmon path needs a resolved NetBIOS-style name; without one the test is marked
                // as a configuration error.
                checkNbt();
                if (nbtName == null || nbtName.length() == 0) {
                    configError = true;
                    return;
                }
                // Forward slashes become backslashes because the command runs on a Windows host;
                // e.g. "C:/Apache/bin" becomes "C:\Apache\bin\httpd.exe".
                apacheHome = replace(apacheHome, "/", "\\");
                command = apacheHome + "\\httpd.exe";
                if ((apacheHome != null) && (apacheHome.endsWith("/"))) {
                    command = apacheHome + "httpd.exe";
                }
                XCmdGeneric cmdGeneric = new XCmdGeneric(targetHost);

                ArrayList input_parameters = new ArrayList();
                // The version is read remotely with httpd.exe -V before choosing the listing flag.
                double apache_Ver_2_1 = getApacheversionsInfos(findApacheVersion(command));

                if (apache_Ver_2_1 > apacheVersion21) {
                    input_parameters.add("-M");
                } else {
                    input_parameters.add("-l");
                }
                // The flag travels as a separate input parameter rather than inside the command
                // string.
                ArrayList list_modules = cmdGeneric.executeRemoteCommand(command, input_parameters, false);
                if ((list_modules) != null && (list_modules.size() > 0)) {
                    list_modulesDetails = (ArrayList) list_modules.get(0);
                }

                // After the backslash conversion the home can only end in "\", so only this retry
                // can drop the extra separator.
                if (list_modulesDetails == null || list_modulesDetails.isEmpty()) {
                    // retry, also accepting a home that ends with a backslash
                    command = apacheHome + "\\httpd.exe";
                    if ((apacheHome != null) && ((apacheHome.endsWith("/")) || (apacheHome.endsWith("\\")))) {
                        command = apacheHome + "httpd.exe";
                    }
                }
                // The command runs a second time whatever the first outcome; a second result with
                // any element replaces the earlier line list.
                list_modules = cmdGeneric.executeRemoteCommand(command, input_parameters, false);
                if ((list_modules) != null && (list_modules.size() > 0)) {
                    list_modulesDetails = (ArrayList) list_modules.get(0);
                }

                if (list_modulesDetails == null || list_modulesDetails.isEmpty()) {
                    setErrorMessage("Unable to run the command " + command);
                    return;
                }
            } else {//SSH in agentless
                if (isSSH || isRexec) {
                    // User and password are compared case-insensitively with "NONE"; either one
                    // matching stops the test with a config error.
                    if (aluser.equalsIgnoreCase("NONE") || alpassword.equalsIgnoreCase("none")) {
                        errorMsg = "ApacheModules_cf is configured in Agentless and os/aluser can't be NONE for " + targetHost;
                        logToErrorFile("ERROR", entity, errorMsg);
                        configError = true;
                        return;
                    }
                    String protocol = "";
                    if (isSSH) {
                        protocol = "ssh";
                    } else if (isRexec) {
                        protocol = "rexec";
                    }
                    // The same host, port and credentials are used for both the version query and
                    // the module query.
                    ApacheGeneric apacheGeneric = new ApacheGeneric(protocol, targetHost, sshPort, aluser, alpassword);
                    try {
                        double apacheVerCheck = getApacheversionsInfos(apacheGeneric.getApacheversionInfo(apacheHome));
                        if (apacheVerCheck > apacheVersion21) {
                            // The boolean passed here is true for versions above 2.1, matching the
                            // -M/-l choice of the other paths.
                            list_modulesDetails = apacheGeneric.getApacheModuleInfo(apacheHome, true);
                        } else {
                            list_modulesDetails = apacheGeneric.getApacheModuleInfo(apacheHome, false);
                        }
                        if (list_modulesDetails == null) {
                            configError = true;
                            return;
                        } else if (list_modulesDetails.size() == 0) {
                            configError = true;
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        configError = true;
                    }
                }

            }
            // Also catches the case where neither SSH nor rexec is set, leaving the list empty.
            if (list_modulesDetails == null || list_modulesDetails.isEmpty()) {
                configError = true;
                return;
            }
            int size = list_modulesDetails.size();
            // Starts as "-" so a listing with only a header still reports "-".
            String list_modulesDetails_tmp_2x = "-";
            // the first output line is a header, the modules follow
            for (int i = 1; i < list_modulesDetails.size(); i++) {
                String list_modulesDetails_tmp = (String) list_modulesDetails.get(i);
                list_modulesDetails_tmp = list_modulesDetails_tmp.trim();
                // "Syntax OK" is dropped wherever it appears; e.g. ["Loaded Modules:",
                // "core_module (static)", "so_module (static)", "Syntax OK"] joins to "core_module
                // (static), so_module (static)".
                if (!list_modulesDetails_tmp.equals("Syntax OK")) {
                    // The value is replaced only at index 1; if that line is skipped, later lines
                    // are appended to "-", giving "-, mod_x".
                    if (i == 1) {
                        list_modulesDetails_tmp_2x = list_modulesDetails_tmp.trim();
                    } else {
                        list_modulesDetails_tmp_2x = list_modulesDetails_tmp_2x + ", " + list_modulesDetails_tmp.trim();
                    }
                }
            }

            measures.add(list_modulesDetails_tmp_2x);
            addNewMeasure(measures);
        } catch (Exception e) {
            configError = true;
            e.printStackTrace();
        }
    }

    /**
     * Runs httpd -V on the local host and returns its output lines for version parsing, or null
     * after setting an error message.
     */
    public ArrayList findAgentBasedApacheVer(String os_name) {
        ArrayList list_modulesDetails = null;
        String command;
        File f = null;
        try {
            if ((os_name != null) && ((os_name.startsWith("win")) || (os_name.indexOf("win") >= 0) || (os_name.indexOf("microsoft") >= 0))) {
                command = "\"" + apacheHome + "/httpd\"" + " -V";
                if ((apacheHome != null) && (apacheHome.endsWith("/"))) {
                    command = "\"" + apacheHome + "httpd\"" + " -V";
                }
            } else {
                command = apacheHome + "/httpd" + " -V";
                if ((apacheHome != null) && (apacheHome.endsWith("/"))) {
                    command = apacheHome + "httpd" + " -V";
                }
            }
            // The second argument to getCommandOutputLines is false on every call here.
            list_modulesDetails = egu.getCommandOutputLines(command, false);
            if (list_modulesDetails == null || list_modulesDetails.isEmpty()) {
                // Windows retry differs only in also accepting a trailing backslash on the home
                // directory.
                if ((os_name != null) && ((os_name.startsWith("win")) || (os_name.indexOf("win") >= 0) || (os_name.indexOf("microsoft") >= 0))) {
                    command = "\"" + apacheHome + "/httpd\"" + " -V";
                    if ((apacheHome != null) && ((apacheHome.endsWith("/")) || (apacheHome.endsWith("\\")))) {
                        command = "\"" + apacheHome + "httpd\"" + " -V";
                    }
                    list_modulesDetails = egu.getCommandOutputLines(command, false);

                } else {
                    // Non-Windows retry uses apachectl with -d pointing at the home; it runs only
                    // if that file exists, while on Windows f stays null and this check is
                    // skipped.
                    f = new File(apacheHome + "/apachectl");
                    command = apacheHome + "/apachectl -d " + apacheHome + " -V";
                    if ((apacheHome != null) && (apacheHome.endsWith("/"))) {
                        command = apacheHome + "apachectl -d " + apacheHome + " -V";
                        f = new File(apacheHome + "apachectl");
                    }
                }
                if (f != null && f.exists()) {
                    list_modulesDetails = egu.getCommandOutputLines(command, false);
                }
            }
            // An exception skips this check and returns whatever list was captured, possibly null.
            if (list_modulesDetails == null || list_modulesDetails.isEmpty()) {
                setErrorMessage("Unable to run the command " + command);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list_modulesDetails;
    }

    /**
     * Builds the command that lists the Apache modules.
     *
     * @param home    the Apache bin directory
     * @param isVer2x true to use -M, false to use -l
     * @return the command to run
     */
    public String getProcessCommand(String home, boolean isVer2x) {

        // Builds the fallback listing command; on Windows it is the quoted httpd path, elsewhere
        // apachectl with -d set to home, with -M when isVer2x is true and -l otherwise.
        String processCommand = "";
        String command = "";
        String os_name = System.getProperty("os.name");
        os_name = os_name.toLowerCase();
        command = os_name;

        if (isVer2x) {
            // The local OS name, not a remote one, decides the form; home is always joined with
            // "/" in every branch.
            if ((command != null) && ((command.startsWith("win")) || (command.indexOf("win") >= 0) || (command.indexOf("microsoft") >= 0))) {

                processCommand = "\"" + home + "/httpd\"" + " -M";
                if ((home != null) && ((home.endsWith("/")) || (home.endsWith("\\")))) {
                    processCommand = "\"" + home + "/httpd\"" + " -M";

                }
            } else {
                processCommand = home + "/apachectl -d " + home + " -M";
                if ((home != null) && (home.endsWith("/"))) {
                    processCommand = home + "/apachectl -d " + home + " -M";

                }
            }
        } else {
            if ((command != null) && ((command.startsWith("win")) || (command.indexOf("win") >= 0) || (command.indexOf("microsoft") >= 0))) {

                processCommand = "\"" + home + "/httpd\"" + " -l";
                if ((home != null) && ((home.endsWith("/")) || (home.endsWith("\\")))) {
                    processCommand = "\"" + home + "/httpd\"" + " -l";

                }
            } else {
                processCommand = home + "/apachectl -d " + home + " -l";
                if ((home != null) && (home.endsWith("/"))) {
                    processCommand = home + "/apachectl -d " + home + " -l";

                }
            }
        }

        return processCommand;
    }

    /**
     * Runs the given httpd executable with -V on the target host.
     *
     * @return the output lines, or null if nothing came back
     */
    public ArrayList findApacheVersion(String command) {

        // Used only by the perfmon path; command is the full httpd.exe path.
        ArrayList listApacheVer = null;
        String processCommand = command;
        try {

            XCmdGeneric cmdGeneric = new XCmdGeneric(targetHost);
            ArrayList inputParameterList = new ArrayList();
            // "-V" prints build details, including the "Server version:" line that
            // getApacheversionsInfos reads.
            inputParameterList.add("-V");
            ArrayList list_modules = cmdGeneric.executeRemoteCommand(processCommand, inputParameterList, false);
            if ((list_modules != null) && list_modules.size() > 0) {
                listApacheVer = (ArrayList) list_modules.get(0);
            }

            // When nothing came back, the path is rebuilt from apacheHome, dropping the extra
            // separator if the home ends in "/" or "\".
            if (listApacheVer == null || listApacheVer.isEmpty()) {
                // retry, also accepting a home that ends with a backslash
                processCommand = apacheHome + "\\httpd.exe";
                if ((apacheHome != null) && ((apacheHome.endsWith("/")) || (apacheHome.endsWith("\\")))) {
                    processCommand = apacheHome + "httpd.exe";
                }
            }
            // This second run happens even when the first one succeeded; its first element
            // replaces the earlier result whenever it returns any element.
            list_modules = cmdGeneric.executeRemoteCommand(processCommand, inputParameterList, false);
            if ((list_modules != null) && list_modules.size() > 0) {
                listApacheVer = (ArrayList) list_modules.get(0);
            }

            // Exceptions skip this check and return the list as captured, which may be null.
            if (listApacheVer == null || listApacheVer.isEmpty()) {
                setErrorMessage("Unable to run the command " + processCommand);
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return listApacheVer;
    }

    /**
     * Parses the major.minor version out of httpd -V output; returns 0 for a null or empty list,
     * or when no "Server version:" line parses.
     */
    public double getApacheversionsInfos(ArrayList listApacheVerInfos) {
        String list_modulesDetails_tmp_2x = "-";
        double verNumber = 0;
        try {
            if(listApacheVerInfos == null || listApacheVerInfos.size() == 0) {
               return verNumber;
            }
            int listApacheVerInfosSize = listApacheVerInfos.size();

            // Every line is scanned, so if several match, the last parsable one wins.
            for (int i = 0; i < listApacheVerInfosSize; i++) {
            	list_modulesDetails_tmp_2x = (String) listApacheVerInfos.get(i);
                list_modulesDetails_tmp_2x = list_modulesDetails_tmp_2x.trim();
                if (list_modulesDetails_tmp_2x.startsWith("Server version:")) {
                	// e.g. "Server version: Apache/2.4.6 (Unix)" becomes " Apache/2.4.6 (Unix)".
                	list_modulesDetails_tmp_2x =  list_modulesDetails_tmp_2x.substring(list_modulesDetails_tmp_2x.indexOf("Server version:")+"Server version:".length());
                	int index = list_modulesDetails_tmp_2x.indexOf("/");
                	if(index >0){
                		// Text after the first "/" is kept: "2.4.6 (Unix)".
                		list_modulesDetails_tmp_2x = list_modulesDetails_tmp_2x.substring(index+1).trim();
                	}
                	index = list_modulesDetails_tmp_2x.indexOf(" ");
                	if(index >0){
                		// Cut at the first space: "2.4.6".
                		list_modulesDetails_tmp_2x = list_modulesDetails_tmp_2x.substring(0,index);
                	}

                	// keep only major.minor
                	index = list_modulesDetails_tmp_2x.lastIndexOf(".");
                	// Dropping the last dot segment gives "2.4", parsed as 2.4; a parse failure is
                	// caught and leaves verNumber unchanged.
                	if(index >0){
                		list_modulesDetails_tmp_2x = list_modulesDetails_tmp_2x.substring(0,index);
                	}
                	try {
                		if (!list_modulesDetails_tmp_2x.equals("-")) {
                			verNumber = Double.parseDouble(list_modulesDetails_tmp_2x);
                		}
                	} catch (Exception e) {
                		e.printStackTrace();
                	}

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return verNumber;
    }

    /**
     * Replaces every occurrence of s1 in s with s2 and returns the new string.
     */
    public static final String replace(String s, String s1, String s2) {
        StringBuffer stringbuffer = new StringBuffer(s);
        int i = s1.length();
        int j = s.length();
        // Scans from the end backwards so replacements never shift the indices still to be
        // visited; e.g. "C:/a/b" with "/"→"\" yields "C:\a\b".
        while ((j = s.lastIndexOf(s1, j - 1)) > -1) {
            stringbuffer.replace(j, j + i, s2);
        }
        return stringbuffer.toString();
    }

    /**
     * Runs the test once from the command line with an empty parameter table.
     */
    public static void main(String args[]) throws Exception {
    	Hashtable<String, Object> resultList = new Hashtable<String, Object>();
        ApacheModules_cf apacModules_cf = new ApacheModules_cf(args);
        apacModules_cf.computeMeasures(resultList);
    }
}
