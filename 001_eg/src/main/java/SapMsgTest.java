/*
 * Runs the same lgtst command as SapMsgInfoTest and reports one measure: the number of bracketed
 * server lines in the reachable-application-server section of the output. ddArr is emptied at the
 * start of each run and then holds those full trimmed lines. SapMsgTest_DD reads them afterwards
 * for the detailed diagnosis.
 */
import com.egurkha.util.EgUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/* Stateful Test for counting the Reachable Application Servers......

Dependency : lgtst utility

 */

public class SapMsgTest extends GenericTest {

    public ArrayList ddArr = null;
    private EgUtilities egutil = null;
    private boolean isWindows = false;
    String msgPort = "";
    String ld_lib_path = "";
    String cmdPath = "";
	public final SimpleDateFormat mySDF = new SimpleDateFormat("dd/MM/yy hh:mm:ss a");

    public SapMsgTest(String[] initCriteria) {
        super(initCriteria);
        ddArr = new ArrayList();
        egutil = EgUtilities.createInstance();
        this.setMeasureCount(1);
        isDynamicInfoTest = true;
        if (System.getProperty("os.name").toLowerCase().toLowerCase().indexOf("win") >= 0) {
            isWindows = true;
        }
        ld_lib_path = getValueForParam("library_path");
        cmdPath = getValueForParam("command_path");
        if (!cmdPath.endsWith("/") && !cmdPath.equalsIgnoreCase("none")) {
            cmdPath += "/";
        }

        msgPort = getValueForParam("MessagePort");
        if (msgPort == null || msgPort.trim().length() == 0 || msgPort.trim().equalsIgnoreCase("none")) {
            msgPort = portNo;
        }
        printOut("library_path = " + ld_lib_path + " and command_path = " + cmdPath + ", msgPort = " + msgPort);
    }

    public void computeMeasures(Hashtable params) {
        debugComputeMeasures(true);
    }

    public void debugComputeMeasures(boolean addMeasures) {
        // Cleared first, so a failed run leaves ddArr empty and no diagnosis lines are uploaded
        // for it.
        ddArr.clear();
        ArrayList al = new ArrayList();
        String lgtst_params = "-H " + targetHost + " -S " + msgPort;
        String lgtst = "lgtst " + lgtst_params;
        if (isWindows == false) {
            // For Unix and Linux
            if (!((ld_lib_path == null) || ld_lib_path.equalsIgnoreCase("none") || cmdPath == null || cmdPath.equalsIgnoreCase("none"))) {
                String lgtstWS = EgInstallInfo.getInstallDir() + "/bin/lgtst.sh " + ld_lib_path + " " + cmdPath;
                // cmdPath already ends with "/" after the constructor and is not "none" on this
                // path, so this check normally leaves the string unchanged.
                if (!lgtstWS.endsWith("/")) {
                    lgtstWS += "/";
                }
                lgtst = lgtstWS + lgtst;
            }
        } else {
            // For Windows
            if (!((cmdPath == null) || cmdPath.equalsIgnoreCase("none"))) {
                lgtst = cmdPath + lgtst;
            }
        }
        System.out.println(entity + " To execute " + lgtst);
        ArrayList opList = egutil.getExecOutputLines(lgtst);
        System.out.println(entity + " output is " + opList);
        // A failed or empty command run returns without adding a measure. A run whose output has
        // no server lines instead reports 0.
        if (opList == null || opList.size() < 2) {
            return;
        }
        ArrayList commandOutput = (ArrayList) opList.get(0);
        if (commandOutput == null || commandOutput.size() == 0) {
            return;
        }
        int size = commandOutput.size();
        ArrayList sub = new ArrayList();
        String instType = "";
        int serverListStarted = 0;
        int totalCount = 0;
        ArrayList al1 = null;
        ArrayList measureList = null;
        Double d = null;
        String measureDescriptor = "";
        for (int i = 0; i < size; i++) {
            String s = (String) commandOutput.get(i);
            if (s == null || s.length() == 0) {
                continue;
            }
            s = s.trim();
            if (s.startsWith("-")) {
                continue;
            }
            if (s.startsWith("list of reachable application servers")) {
                serverListStarted = 1;
            }
            // Each bracketed line after the header counts once. Three such lines before the
            // logon-group header give the measure [3.0].
            if (serverListStarted != 0 && s.startsWith("[")) {
                totalCount++;
                ddArr.add(s);
            }
            if (s.startsWith("list of selectable login-classes with favorites") || s.startsWith("list of selectable logon groups with favorites")) {
                break;
            }
        }
        al.add(new Double((double) totalCount));
        printOut("Adding measures : " + al);
        if (addMeasures) {
            addNewMeasure(al);
        }
    }

    public void printOut(String text) {
        System.out.println(" >> " + reportingName + " : " + entity + ": [ " + mySDF.format(new Date()) + " ] : >> " + text + "");
    }

    /**
     * Prints the count without reporting it.
     */
    public static void main(String[] args) {
        SapMsgTest x = new SapMsgTest(args);
        x.debugComputeMeasures(false);
    }
}
