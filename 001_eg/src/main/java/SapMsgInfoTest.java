/*
 * Runs the lgtst command against the target host's message port. For each application server it
 * has seen listed as reachable, it reports 100 if the server is listed in this run and 0 if it was
 * listed only earlier. debugComputeMeasures builds and runs the command and collects a descriptor
 * for each server line. arr keeps every descriptor seen across runs, while al holds only the
 * current run's descriptors. populateMeasures turns arr into measures keyed by the bracketed first
 * token with its brackets removed.
 */
import com.egurkha.util.EgUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/* 
Stateful Test for finding  the list of Reachable Application Servers Counter......

Dependency : lgtst utility

 */

public class SapMsgInfoTest  extends GenericTest {
    public ArrayList arr = null;        // arr is the array of Unique Reachable Application Servers
    private EgUtilities egutil=null;
    /**
     * True until a run has parsed output, and set back to true when the command yields nothing
     * usable.
     */
    private boolean firstTime =true;
    private boolean isWindows = false;
    String msgPort = "";
    String ld_lib_path ="";
    String cmdPath ="";
    /**
     * Uses a 12-hour clock with an AM/PM marker and is used only for the printOut timestamp.
     */
    public final SimpleDateFormat mySDF = new SimpleDateFormat("dd/MM/yy hh:mm:ss a");

    public SapMsgInfoTest(String[] initCriteria) {
        super(initCriteria);
        arr = new ArrayList();            
        egutil=EgUtilities.createInstance();
        this.setMeasureCount(1);
        isDynamicInfoTest  = true;
        if(System.getProperty("os.name").toLowerCase().toLowerCase().indexOf("win") >= 0){
            isWindows = true;
        }
        ld_lib_path  = getValueForParam("library_path");
        cmdPath = getValueForParam("command_path");
        // A trailing slash is added so that the command name can be appended directly. A value of
        // "none" is left as it is, so the later "none" checks still match.
        if (!cmdPath.endsWith("/") && !cmdPath.equalsIgnoreCase("none")){
            cmdPath += "/";
        }
        msgPort = getValueForParam("MessagePort");
        // An empty or "none" MessagePort falls back to portNo.
        if (msgPort == null || msgPort.trim().length() == 0 || msgPort.trim().equalsIgnoreCase("none")){
            msgPort = portNo;
        }
        printOut("library_path = "+ld_lib_path+" and command_path = "+cmdPath+", msgPort = "+msgPort);                
    }
    public void computeMeasures(Hashtable params) {
        debugComputeMeasures(true);
    }
    public void debugComputeMeasures(boolean addMeasures){
        ArrayList al = new ArrayList();
        String lgtst_params= "-H "+targetHost+" -S "+msgPort;
        String lgtst = "lgtst "+lgtst_params;
        if (isWindows == false){
            // For Unix and Linux
            if (!((ld_lib_path ==null )|| ld_lib_path.equalsIgnoreCase("none")|| cmdPath == null || cmdPath.equalsIgnoreCase("none"))){
                String lgtstWS = EgInstallInfo.getInstallDir()+"/bin/lgtst.sh "+ld_lib_path+" "+cmdPath;
                lgtst = lgtstWS + lgtst;
            }            
        }else{
            // For Windows
            if (!((cmdPath == null) || cmdPath.equalsIgnoreCase("none"))){
                lgtst = cmdPath + lgtst;
            }
        }
        System.out.println(entity + " To execute " + lgtst);
        // The result must have at least two entries, and its first entry is read as the list of
        // output lines. Anything less counts as a failed run, and no measures are added.
        ArrayList opList = egutil.getExecOutputLines(lgtst);
        System.out.println(entity + " output is " + opList);
        if (opList == null ||  opList.size() < 2){
            firstTime = true;
            return ;
        }
        ArrayList commandOutput = (ArrayList)opList.get(0);
        if (commandOutput == null){
            firstTime = true;
            return;
        }
        int size = commandOutput.size();
        ArrayList sub = new ArrayList();
        String instType ="";
        int serverListStarted =0;
        int totalCount = 0;
        ArrayList al1 = null;
        ArrayList measureList =null;
        Double d = null;
        String measureDescriptor = "";
        for (int i=0;i<size;i++){
            String s =(String)commandOutput.get(i);
            if (s == null || s.length() == 0 ) continue;
            s = s.trim();
            if (s.startsWith("-")) continue;  
            // Bracketed lines count only after this header, and the loop stops at the logon-group
            // header, so only the reachable-server section is read.
            if (s.startsWith("list of reachable application servers"))serverListStarted = 1;
            if (serverListStarted != 0 && s.startsWith("[")) {
                // The descriptor is the first two whitespace-separated tokens, so a line "[appA]
                // hostA 3200" gives "[appA] hostA". A bracketed line with a single token makes
                // nextToken throw NoSuchElementException.
                StringTokenizer st = new StringTokenizer(s);
                String mdes = st.nextToken();
                String sid = st.nextToken();
                measureDescriptor = mdes+" "+sid;
                // On later runs a descriptor is added to arr only if it is new, so a server seen
                // once stays in arr and can later report 0.
                if (firstTime == true){
                    arr.add(measureDescriptor);
                }else {
                    if (!arr.contains(measureDescriptor)){
                        arr.add(measureDescriptor);
                    }
                }
                al.add(measureDescriptor);
            }
            if (s.startsWith("list of selectable login-classes with favorites") || s.startsWith("list of selectable logon groups with favorites")  )break;
        }
        // Cleared before populateMeasures runs, so after a parsed run populateMeasures takes its
        // second branch.
        firstTime = false;
        populateMeasures(al,addMeasures);               
     }
    /**
     * Emits one measure for each descriptor in arr. In the second branch the value is 100 if the
     * full descriptor is in al and 0 otherwise. For example, with arr holding "[appA] hostA" and
     * "[appB] hostB" and al holding only the first, appA gets 100 and appB gets 0.
     */
    private void populateMeasures(ArrayList al,boolean addMeasures){
       int size = 0;
       Double d = null;
       String measureDescriptor = "";
       ArrayList measureList =null;
       if (firstTime == true) {
           size = arr.size();
           for (int i=0;i<size;i++){               
                measureList = new ArrayList();
                measureDescriptor = new StringTokenizer((String)arr.get(i)).nextToken();
                measureDescriptor =measureDescriptor.substring(1,measureDescriptor.length()-1);//removing []
                measureList.add(new Double(100));
                printOut("Adding measure for descriptor, "+measureDescriptor+", measures = "+measureList);
                if (addMeasures){
                    addNewMeasure(measureDescriptor,measureList);
                }
           }
       } else {
            
            size = arr.size();
            String s = "";
            for (int i=0;i<size;i++){
                s = (String)arr.get(i);
                measureDescriptor = new StringTokenizer(s).nextToken();
                measureDescriptor = measureDescriptor.substring(1,measureDescriptor.length()-1);//removing []
                measureList = new ArrayList();
                if (!al.contains(s)) {
                    measureList.add(new Double(0));
                }
                else {
                    measureList.add(new Double(100));
                }
                printOut("Adding measure for descriptor, "+measureDescriptor+", measures = "+measureList);
                if (addMeasures){
                    addNewMeasure(measureDescriptor,measureList);
                }
            }//for loop
        }
    }
    /**
     * Parses the output and prints it without adding measures.
     */
    public static void main(String[] args) {
        SapMsgInfoTest test = new SapMsgInfoTest(args);
        test.debugComputeMeasures(false);
    }    
     public void printOut(String text){
            System.out.println( " >> " + reportingName + " : " + entity + ": [ " + mySDF.format(new Date()) + " ] : >> " +text + "");
    }    
}
