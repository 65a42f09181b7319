/*
 * Collects hardware voltage readings and reports each sensor as a named measure holding a voltage
 * and a state code. On an AIX host not running agentless, computeMeasures parses uesensor output.
 * Otherwise it walks up to three vendor SNMP tables through runSnmpCmdForOid, copying the lhs and
 * rhs left by each walk into index-keyed tables before the next walk replaces them. Three vendor
 * flags kept across calls decide which walks run on the next call. First- and third-vendor
 * readings are divided by 1000; second-vendor readings are reported as read.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HwVoltageTest extends EgSnmpGenericTest{
    
    private static String voltValue = ".1.3.6.1.4.1.674.10892.1.600.20.1.6";
    
    private static String voltName = ".1.3.6.1.4.1.674.10892.1.600.20.1.8";
    
    private static String state = ".1.3.6.1.4.1.674.10892.1.600.20.1.4";
    
    private static String status = ".1.3.6.1.4.1.674.10892.1.600.20.1.5";
    
    /**
     * Parent of the first vendor's voltage table, walked once; each returned index starts with
     * column number 6, 8, 4 or 5 and a dot.
     */
    private static String oid = ".1.3.6.1.4.1.674.10892.1.600.20.1";
    
    private boolean isDell = false;
    
    private boolean isCpq = false;

    private boolean isIbm = false;
    
    /**
     * Each measure list holds the reading first, then the state code.
     */
    private static int numMeasures = 2;//status and value
    
    private static String cpqVoltOid = ".1.3.6.1.4.1.232.6.2.9.3.1.6";
    
    private static String cpqStatusOid = ".1.3.6.1.4.1.232.6.2.9.3.1.5";
    
    private static String ibmVoltValue = ".1.3.6.1.4.1.2.6.159.1.1.80.2.1.2";
    
    private static String ibmVoltStatus = ".1.3.6.1.4.1.2.6.159.1.1.80.2.1.21";

    private static String ibmVoltName = ".1.3.6.1.4.1.2.6.159.1.1.80.2.1.1";
    /**
     * Set when os.name equals aix, ignoring case; sends computeMeasures to the uesensor parser.
     */
    private boolean isAix=false;
    
    /**
     * Runs a single collection from command-line arguments; computeMeasures ignores the table
     * passed in.
     */
    public static void main(String[] args) {
        HwVoltageTest hwTemp = new HwVoltageTest(args);
        Hashtable dataStore = new Hashtable();
        hwTemp.computeMeasures(dataStore);
    }
    /**
     * Instantiates the class
     * @param args
     */
    public HwVoltageTest(String[] args) {
        super(args);
        setMeasureCount(numMeasures);
        isDynamicInfoTest = true;
        // The property describes the host running this code.
        String osName = System.getProperty("os.name");
        if(osName!=null && osName.equalsIgnoreCase("aix")){
            isAix=true;
        }
    }
    
    /**
     * Unparseable or negative text and an empty walk give -5.0: "x" gives -5.0 and "1200" gives
     * 1200.0.
     */
    private double getValue(int i) {
        if(lhs==null || lhs.length==0){
            return -5.0;
        }
        double val = -5.0;
        try {
            val = Double.parseDouble(rhs[i]);
        } catch(Exception e) {}
        // bullet proofing
        if (val < 0) val = -5.0;
        return val;
    }
    /**
     * get uesensor values
     */
    public void runAixTest(){
        // The first element of the returned list is read as the output lines; null output reports
        // nothing.
        ArrayList outList = EgUtilities.createInstance().getExecOutputLines(
                "/usr/lpp/diagnostics/bin/uesensor -a");
        if (outList == null) {
            return;
        }
        ArrayList tempList = (ArrayList) outList.get(0);
        for (int i = 0; i < tempList.size(); i++) {
            String tempInfo = (String) tempList.get(i);
            if (tempInfo == null || tempInfo.trim().length() == 0) {
                continue;
            }
            StringTokenizer st = new StringTokenizer(tempInfo);
            // The five tokens are type id, sensor id, condition code, value and location; lines of
            // any other shape are printed and skipped.
            if (st.countTokens() != 5) {
                System.out.println("Voltage values are not obtained properly. " + tempInfo);
                continue;
            }

            String typeIdStr = st.nextToken();
            // Only lines of type 9002 are kept here.
            if (!(typeIdStr.equals("9002"))) {
                continue;
            }

            String voltId = st.nextToken();
            String voltCond = st.nextToken();
            String voltValStr = st.nextToken();
            String osLoc = st.nextToken();
            // Name is location:id; an unparseable value is reported as -5.0, and no scaling is
            // applied on this path.
            String itemInName = osLoc + ":" + voltId;
            double voltInf = -5.0;
            try {
                voltInf = Double.parseDouble(voltValStr);
            } catch (Exception ex) {
            }
            // map the sensor status code to a state value
            int state = 1;
            if (voltCond.equals("11")) {
                state = 1;
            } else if (voltCond.equals("10")) {
                state = 2;

            } else if (voltCond.equals("9")) {
                state = 2;

            } else if (voltCond.equals("12")) {
                state = 3;

            } else if (voltCond.equals("13")) {
                state = 4;
            }
            ArrayList voltMsrList = new ArrayList();
            voltMsrList.add(new Double(voltInf));
            voltMsrList.add(new Double(state));
            addNewMeasure(itemInName, voltMsrList);
        }
    }

    public void computeMeasures(Hashtable params) {
        //run uesensor
        if(!meAgentless && isAix){
            runAixTest();
            return;
        }
        // True once any vendor flag is set from an earlier call.
        boolean dell = false;
        if(isDell || isCpq || isIbm) {
            dell = true;
        }
        // The first probe runs when its own flag is set or none is, even if another flag is also
        // set. The other two run only when their flag alone is set or none is, so with no flags
        // all three run in order.
        if(isDell || !dell) {
            runDellVoltageTest();
        }
        if((!isDell && isCpq && !isIbm) || !dell) {
            runCpqVoltageTest();
        }
        if((!isDell && !isCpq && isIbm) || !dell) {
            runIbmVoltageTest();
        }        
    }
    /**
     * This function pertains to the Compaq side.
     */
    private void runCpqVoltageTest() {
        System.out.println("Running compaq voltage test ");
        Hashtable vOid = new Hashtable();
        Hashtable tempCond = new Hashtable();
        
        // Cleared before the walk, so only a walk that returns rows sets it.
        isCpq = false;
        if(runSnmpCmdForOid(cpqVoltOid)) {
            if(lhs == null)
                return;
            isCpq = true;
            for(int i=0; i< lhs.length; i++) {
                double val = getValue(i);
                vOid.put(lhs[i], new Double(val));
            }            
            System.out.println("Voltage test: temp1 is " + vOid);
            // Status up to 2 maps to 1, exactly 3 to 3, anything else to 4. An unreadable status
            // becomes -5.0 first and so maps to 1.
            if(runSnmpCmdForOid(cpqStatusOid) && lhs != null) {
                for(int i=0; i< lhs.length; i++) {
                    //find the condition and put it in HT.
                    double cond = getValue(i);
                    if(cond <= 2.0) {
                        tempCond.put(lhs[i], new Double(1.0));
                    } else if(cond == 3.0) {
                        tempCond.put(lhs[i], new Double(3.0));
                    } else {
                        tempCond.put(lhs[i], new Double(4.0));
                    }
                }
            }
            System.out.println("Voltage test: tempCond is " + tempCond);
        } else {
            isCpq = false;
        }
        // now find all the Voltages in VOid and get the corresponding condition
        Enumeration keys = vOid.keys();
        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            // Readings are reported unscaled under the bare row index; a row without a status gets
            // -5.0.
            double temp = ((Double)vOid.get(key)).doubleValue();
            double cond = -5.0;
            Double tc = (Double)tempCond.get(key);
            if(tc != null)
                cond = tc.doubleValue();
            ArrayList al = new ArrayList();
            al.add(new Double(temp));
            al.add(new Double(cond));
            addNewMeasure(key, al);
        }
    }

    /**
     *  This function pertains to the Dell side.
     */
    private void runDellVoltageTest() {
        Hashtable voltName = new Hashtable();
        Hashtable status = new Hashtable();
        Hashtable voltStatus = new Hashtable();
        Hashtable typeOfVolt = new Hashtable();
        // One walk fills four index-keyed tables; every later lookup is null-guarded and falls
        // back to -5.0.
        isDell = false;
        if(runSnmpCmdForOid(oid)) {
            if(lhs == null)
                return;
            isDell = true;
            for(int i=0; i< lhs.length; i++) {
                if(lhs[i].startsWith("6.")) {
                    // substring(2) turns 6.2.1 into 2.1, so all four columns of one sensor share
                    // the key.
                    lhs[i] =lhs[i].substring(2);
                    double val = getValue(i);
                    voltName.put(lhs[i], new Double(val));
                } else if(lhs[i].startsWith("8.")) {
                    lhs[i] =lhs[i].substring(2);
                    status.put(lhs[i], rhs[i]);
                } else if(lhs[i].startsWith("4.")) {
                    lhs[i] =lhs[i].substring(2);
                    voltStatus.put(lhs[i], new Double(getValue(i)));
                } else if(lhs[i].startsWith("5.")) {
                    lhs[i] =lhs[i].substring(2);
                    typeOfVolt.put(lhs[i], new Double(getValue(i)));
                }
            }
        } else {
            isDell = false;
        }
        
        Enumeration keys = status.keys();
        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String stat = (String)status.get(key);
            if(stat == null)
                continue;
            double temp = -5.0;
            Double tempVal = (Double)voltName.get(key);
            if(tempVal != null)
                temp = tempVal.doubleValue();
            // Positive readings are divided by 1000, so 3300 gives 3.3; zero and -5.0 stay as they
            // are.
            if(temp > 0.0) {
                temp /= 1000.0;
            }
            double tS = -5.0;
            Double tStat = (Double)voltStatus.get(key);
            if(tStat != null)
                tS = tStat.doubleValue();
            // Rows whose column-4 code is not exactly 2.0, missing ones included, are skipped.
            if(tS != 2.0)
                continue;
            double tType = -5.0;
            Double typeOfVolt1 = (Double)typeOfVolt.get(key);
            if (typeOfVolt1 != null) {
                tType = typeOfVolt1.doubleValue();
            }
            ArrayList al = new ArrayList();
            al.add(new Double(temp));
            // Column-5 code 3 gives 1, 4 or 7 give 2, 6 or 9 give 3, and 5, 8 or 10 give 4; a
            // missing or other code leaves -5.0.
            double state = -5.0;
            if(tType == 3.0) {
                state = 1.0;
            } else if(tType == 4.0 || tType == 7.0) {
                state = 2.0;
            } else if(tType == 6.0 || tType == 9.0) {
                state = 3.0;
            } else if(tType == 5.0 || tType == 8.0 || tType == 10.0) {
                state = 4.0;
            }
            al.add(new Double(state));
            // The column-8 text is the measure name.
            addNewMeasure(stat, al);
        }
    }
    /**
     * this function pertains to IBM side.
     */
    private void runIbmVoltageTest() {
        Hashtable tempName = new Hashtable();
        Hashtable ibmTemp = new Hashtable();
        Hashtable ibmTempCond = new Hashtable();
        
        // Clearing every flag means that afterwards only isIbm can be set. The next
        // computeMeasures call then either runs this probe alone or probes all vendors again.
        isDell = false;
        isCpq = false;
        isIbm = false;
        if(runSnmpCmdForOid(ibmVoltName)) {
            if(lhs == null)
                return;
            isIbm = true;
            for(int i=0; i< lhs.length; i++) {
                //put the name of the object
                tempName.put(lhs[i], rhs[i]);
            }
        } else {
            isIbm = false;
        }
        
        // Each of the three walks must succeed with rows; the first that fails returns before
        // anything is reported, leaving isIbm false.
        if(!isIbm)
            return;
        isIbm = false;
        if(runSnmpCmdForOid(ibmVoltValue)) {
            if(lhs == null)
                return;
            isIbm = true;
            for(int i=0; i< lhs.length; i++) {
                //put the measurement of the Voltage
                ibmTemp.put(lhs[i], rhs[i]);
            }
        } else {
            isIbm = false;
        }
        
        if(!isIbm)
            return;
        isIbm = false;
        if(runSnmpCmdForOid(ibmVoltStatus)) {
            if(lhs == null)
                return;
            isIbm = true;
            for(int i=0; i< lhs.length; i++) {
                //put the status of the Voltage
                ibmTempCond.put(lhs[i], rhs[i]);
            }
        } else {
            isIbm = false;
        }
        
        if(!isIbm)
            return;
        
        // now find all the Voltage names, get the corresponding
        // value and condition.
        Enumeration keys = tempName.keys();
        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            // Names drive the loop; values and status text are kept as strings and looked up under
            // the same index.
            String temp = (String)tempName.get(key);
            if (temp == null) continue;//Bullet proofing
            double temp1 = -1.0;
            // A missing or non-numeric value prints the exception and leaves -1.0. Positive values
            // are divided by 1000, so 12000 gives 12.0.
            try {
                temp1 = Double.parseDouble((String)ibmTemp.get(key));
            } catch(Exception e) {
                System.out.println("fault " + e.toString());
            }
            if(temp1 > 0.0) {
                temp1 /= 1000.0;
            }
            String tCond = (String)ibmTempCond.get(key);
            double cond = -5.0;
            // Status text is compared ignoring case: OK or Normal give 1, Warning or Pred Fail
            // give 3, Degraded or Error give 4. Null, the text null or anything else give -5.0.
            if(tCond == null || tCond.equalsIgnoreCase("null")) {
                // no status reported
            } else if(tCond.equalsIgnoreCase("OK") || tCond.equalsIgnoreCase("Normal")) {
                cond = 1.0;
            } else if(tCond.equalsIgnoreCase("Warning") || tCond.equalsIgnoreCase("Pred Fail")){
                cond = 3.0;
            } else if(tCond.equalsIgnoreCase("Degraded") || tCond.equalsIgnoreCase("Error")){
                cond = 4.0;
            } else {
                cond = -5.0;
            }
            ArrayList al = new ArrayList();
            al.add(new Double(temp1));
            al.add(new Double(cond));
            addNewMeasure(temp, al);
        }
    }
}
