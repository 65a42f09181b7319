/*
 * Common base for tests that run Python support scripts from a configured directory. The
 * constructor reads the directory and timeout parameters, detects the operating system and builds
 * a shell command prefix. execScript prepends that prefix and hands the command to executeCommand,
 * which runs it on a worker thread and waits for it. execScript then checks that output lines came
 * back and no error lines did. Subclasses use errorInOutput on the returned output, along with the
 * parsing helpers. The field separator is loaded once and shared by all instances.
 */
import com.egurkha.util.EgUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TrexBase extends GenericTest {

    /**
     * Lock object that guards the one-time load of fieldSep across instances.
     */
    static String sync0 = new String("x");

    /**
     * Shared by every instance; it stays empty until the first constructor fills it from the
     * agent's tester info.
     */
    public static String fieldSep = "";

    /**
     * The -5 value reported where a measure could not be obtained, as in subclass dummy measures
     * and failed count parses.
     */
    static Double NaDbl = new Double(-5);

    EgUtilities egu;

    /**
     * Uses a 12-hour clock with an AM/PM marker; it only stamps printOut lines.
     */
    SimpleDateFormat mySDF = new SimpleDateFormat("dd/MM/yy hh:mm:ss a");

    String trexDir = null;

    String str_timeout = "";

    String sys_OS = null;

    String scriptPrefix = "";

    /**
     * Parsed timeout, which falls back to 300 when the parameter is missing, blank or not a whole
     * number; for example, "abc" gives 300.
     */
    long tmp_timeout = 300L;

    long timeout = 0L;

    public TrexBase(String[] config) {
        super(config);
        printOut("TrexBase constructor");

        egu = EgUtilities.createInstance();

        trexDir = getValueForParam("Trex_directory");
        str_timeout = getValueForParam("timeout" );
        if(str_timeout==null || str_timeout.trim().length()==0) tmp_timeout = 300L;
        else {
            try{ tmp_timeout = Long.parseLong(str_timeout); }
            catch (Exception e) {
                tmp_timeout = 300L;
                printOut("Error parsing timeout value " + str_timeout + ": " + e.toString()
                        + "" + "Defaulting to " + tmp_timeout);
                logToErrorFile("Error", entity + ":" + reportingName,
                        "Error parsing timeout value " + str_timeout + ": " + e.toString()
                        + "" + "Defaulting to " + tmp_timeout);
            }
        }
        printOut("Got trex directory " + trexDir
            +  " and parsed timeout " + tmp_timeout);
        // When the OS name is missing the constructor returns here, leaving scriptPrefix empty and
        // sys_OS null. A later executeCommand then throws on sys_OS and returns null through its
        // catch.
        sys_OS = System.getProperty("os.name");
        if (sys_OS == null) {
            printOut("Error: Operating System Name not Found");
            logToErrorFile("Error", entity, " Operating System Name not Found");
            return;
        } else {
            sys_OS = sys_OS.trim().toUpperCase();
        }
        if (sys_OS.startsWith("WIN")) { // Windows
            // The command changes drive and directory, runs the settings batch file, then starts
            // the bundled Python interpreter on a script under python_support. execScript appends
            // the script name afterwards.
            scriptPrefix = "cd /d " + trexDir + " && TrexSettings.bat && "
                    + " exe\\Python\\python exe\\python_support\\";
            scriptPrefix.replace('/', '\\');
            if (!scriptPrefix.endsWith("\\")) {
                scriptPrefix += "\\";
            }
        } else { // Unix or Linux or Solaris
            scriptPrefix = "cd " + trexDir + " && ./TrexSettings.sh && "
                    + " exe\\Python\\python exe\\python_support\\";
            // Turns every backslash into a slash, so exe\Python\python becomes exe/Python/python
            // and the prefix ends in python_support/.
            scriptPrefix = scriptPrefix.replace('\\', '/');
            if (!scriptPrefix.endsWith("/")) {
                scriptPrefix += "/";
            }
        }
        printOut("Script prefix is " + scriptPrefix);
        // Checked twice so that only the first constructor to see an empty separator queries the
        // agent info; later instances skip the lock once the separator is set.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo egi = new EgTesterInfo("agent");
                    fieldSep = egi.getDDSeparator1();
                }
            }
        }
  }

    
    /**
     * Uses the debug flag inherited from the test base.
     */
    public ArrayList execScript(String script) { 
            return execScript(script, debug); 
    }
    
    
    public ArrayList execScript(String script, boolean debug2) {
        // Clamps the timeout to the range 3 to 600 before use: a configured 1000 becomes 600 and 1
        // becomes 3.
        long timeout = tmp_timeout;
        if (timeout < 3) timeout = 3;
        if (timeout > 600) timeout = 600;
        script = scriptPrefix + script;

        printOut("Trying to execute script command " + script);
        long startTime = System.currentTimeMillis();
  
        // The full command string is also passed as the file-name argument.
        ArrayList returnAL = executeCommand(script, timeout, script, debug2);
        printOut("executeCommand took "
                 + (System.currentTimeMillis() - startTime) + " ms.");
        // executeCommand returns null on an exception and an empty list when the worker did not
        // finish, so either case ends here with null.
        if (returnAL == null || returnAL.size() < 2) {
            printOut("Error : No output while executing script : " + returnAL);
            logToErrorFile("Error:", entity + ": execScript", "Error : No output "
                .concat("while executing script ")
                .concat(script).concat(" : ")
                .concat(String.valueOf(returnAL)));
            return null;
        }
        // Index 0 holds the standard-output lines and index 1 the error lines. Any error line
        // fails the whole run, even when output was also produced.
        ArrayList scriptOutputAL = (ArrayList)returnAL.get(0);
        ArrayList scriptEOAL = (ArrayList)returnAL.get(1);
        if (scriptEOAL != null && scriptEOAL.size() > 0) {
            // Error getting output
            printOut("Error while executing script : " + scriptEOAL);
            logToErrorFile("Error:", entity + " - execScript",
                "Error while executing script : " + script
                + " : " + scriptEOAL);
            return null;
        }// end of if ()
        if (scriptOutputAL == null || scriptOutputAL.size() == 0) {
            printOut("Warning : Did not get any output while executing script");
            logToErrorFile("Error:", entity + ": execScript",
                "Warning : Did not get any output "
                + "while executing script " + script);
            return null;
        }
        // Returns the two-element pair, not just the output, so callers take element 0 to get the
        // lines.
        return returnAL;
    }

    private ArrayList executeCommand(final String script,
                                    final long timeout, final String fileName, boolean debug1) {
        ArrayList returnAL = null;
        HitachiUSPThread taskThread = null;
        try {
            String arguments = fileName;

            // Unix, Linux, Solaris and SunOS names use the constructor that also takes the OS
            // name. All other systems use the shorter constructors, with the debug form only when
            // debug1 is set.
            if (sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0
                || sys_OS.indexOf("SOLARIS") >= 0
                || sys_OS.indexOf("SUNOS") >= 0) {
                taskThread = new HitachiUSPThread(script, timeout,
                    arguments, sys_OS, true);
            } else {
                if (debug1) {
                    taskThread = new HitachiUSPThread(script, timeout,
                        arguments, debug1);
                } else {
                    taskThread = new HitachiUSPThread(script, timeout,
                        arguments);
                }
            }
            // join blocks the caller until the worker ends. The timeout is only handed to the
            // worker and is not applied to this wait.
            taskThread.t.start();
            taskThread.t.join();
        } catch (Exception e) {
            printOut("Exception in executeCommand at "
                     + new Date() + " : " + e.toString());
            logToErrorFile("Error", entity + " "
                + "executeCommand", "Exception in executeCommand "
                + new Date() + " : " + e.toString());
            return null;
        }
        returnAL = new ArrayList();
        // If the worker did not mark itself done, an empty list is returned instead of its output.
        if (taskThread.done) {
            returnAL = taskThread.output;
        }
        printOut("executeCommand() ===> Completed executeCommand for Execution Thread " + new Date());
        return returnAL;
    }

    public boolean errorInOutput(final ArrayList outputAL,
                                 final String script) {
        int noOfLines = outputAL.size();
        // The last line must carry the script's return code. An empty list would throw here, so
        // this relies on execScript having found output. A line containing "rc = 0 (RC_TEST_OK)"
        // passes, while "rc = 2", or a last line with no rc text, counts as an error.
        String retCodeStr = (String)outputAL.get(noOfLines - 1);
        if (retCodeStr.indexOf("rc = 0") == -1) {
            // Non 0 return code;
            printOut("Error : non-zero return code while executing script "
                + script + ". Return code line : " + retCodeStr);
            logToErrorFile("ERROR", entity + ":" + reportingName,
                "Error : non-zero return code while executing script "
                + script + ". Return code line : " + retCodeStr);
            return true;
        }
        return false;
    }

    /**
     * Strips one leading and one trailing character when the trimmed string starts or ends with
     * chk. A value made of chk twice, such as "''" for chk "'", becomes "-" or "". The
     * one-character substring assumes chk is a single character.
     */
    public String removePrefixSuffix(final String original,
                                     final String chk, final boolean replaceWithDash) {
        String retStr = original.trim();
        if (retStr.equals(chk + chk)) {
            if (replaceWithDash) {
                return "-";
            } else {
                return "";
            }
        }
        if (retStr.startsWith(chk)) {
            retStr = retStr.substring(1);
        }
        if (retStr.endsWith(chk)) {
            retStr = retStr.substring(0, retStr.length() - 1);
        }
        return retStr;
    }

    /**
     * Parses comma-separated name=pattern entries into a table from each name to the pieces of its
     * pattern split at '*'. For "jobA=ab*cd,jobB" the result is jobA -> [ab, cd] and jobB ->
     * [jobB], because an entry without '=' uses its own name as the pattern. Null, empty or "none"
     * in any case gives an empty table.
     */
    public Hashtable parseWildcardTestParam(final String jobsStr) {
        Hashtable outTbl = new Hashtable();
        if (jobsStr == null || jobsStr.length() == 0) {
            printOut("Error : parseWildcardTestParam : paramsStr "
                + "is null or empty : " + jobsStr);
            return outTbl;
        }
        if (jobsStr.equalsIgnoreCase("none")) {
            return outTbl;
        }
        StringTokenizer st0 = new StringTokenizer(jobsStr, ",");
        StringTokenizer st1 = null;
        StringTokenizer st2 = null;
        /*
         ajobName=abBDIJMW00DWH*END
         abBDIJMW00DWH=abJob*,acBEXxx(TemplateName)=cJob*,acCEXxxxEND=xyz
         */
        String temp = null;
        String jName = null;
        ArrayList wildValuesAL = null;
        while (st0.hasMoreTokens()) {
            temp = st0.nextToken();
            wildValuesAL = new ArrayList();
            st1 = new StringTokenizer(temp, "=");
            if (st1.countTokens() == 1) {
                // no = sign
                jName = st1.nextToken();
                temp = jName;
            } else {
                //  st.countTokens = 2
                jName = st1.nextToken();
                // Only the text between the first and second '=' is used; anything after a second
                // '=' is ignored.
                temp = st1.nextToken();
            }
            // StringTokenizer drops empty pieces, so "*ab**cd*" also yields [ab, cd], and a
            // pattern made only of '*' yields an empty list.
            st2 = new StringTokenizer(temp, "*");
            while (st2.hasMoreElements()) {
                wildValuesAL.add((String)st2.nextElement());
            }// end of while st2
            // A repeated name replaces the earlier entry.
            outTbl.put(jName, wildValuesAL);
        }// end of while st0
        printOut("outTbl is " + outTbl);
        return outTbl;
    }// end of parseWildcardTestParam(String jobsStr)

    /**
     * Runs removePrefixSuffix on three samples: "aa*" gives "aa", the quoted someString loses its
     * quotes, and an empty quoted pair gives "-".
     */
    public static void main(String[] args) {
        TrexBase bmc =new TrexBase(args);
        bmc.printOut("removePrefixSuffix(aa*) ==> "
            + bmc.removePrefixSuffix("aa*", "*", false));
        bmc.printOut("removePrefixSuffix('someString') ==> "
            + bmc.removePrefixSuffix("'" + "someString" + "'", "'", false));
        bmc.printOut("removePrefixSuffix('') ==> "
            + bmc.removePrefixSuffix("'" + "" + "'", "'", true));
    }

    /**
     * Every log line carries the reporting name, the entity and a timestamp from mySDF.
     */
    public void printOut(String str) {

        System.out.println(reportingName + " : " + entity + " : [ " + mySDF.format(new Date()) + " ] : " + str);

    }

}
