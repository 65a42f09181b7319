/*
 * Collects hardware temperature readings and reports each sensor as a named measure holding a
 * temperature and a state code. On an AIX host not running agentless, computeMeasures parses the
 * output of the uesensor command. Otherwise it walks up to three vendor SNMP tables through
 * runSnmpCmdForOid and reads the inherited lhs and rhs arrays after each walk. Three vendor flags
 * persist between calls and decide which walks run next time. Readings are converted to Fahrenheit
 * unless the reportInDegC parameter asks for Celsius.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HwTemperatureTest extends EgSnmpGenericTest {

    private static String temp = ".1.3.6.1.4.1.674.10892.1.700.20.1.6";
    
    private static String tempName = ".1.3.6.1.4.1.674.10892.1.700.20.1.8";
    
    private static String state = ".1.3.6.1.4.1.674.10892.1.700.20.1.4";
    
    private static String status = ".1.3.6.1.4.1.674.10892.1.700.20.1.5";
    
    /**
     * Parent of the first vendor's table, walked once. Each returned index starts with a column
     * number (6, 8, 4 or 5) and a dot, which the first probe splits apart.
     */
    private static String oid = ".1.3.6.1.4.1.674.10892.1.700.20.1";
    
    /**
     * Set by the first vendor probe when its walk returns rows. Together with the other two vendor
     * flags it survives between computeMeasures calls and chooses which probes run.
     */
    private boolean isDell = false;
    
    private static String cpqTempOid = ".1.3.6.1.4.1.232.6.2.6.8.1.4";
    
    private static String cpqTempCondition = ".1.3.6.1.4.1.232.6.2.6.8.1.6";
    
    private static String cpqTempLocation = ".1.3.6.1.4.1.232.6.2.6.8.1.3";
    
    private boolean isCpq = false;

    private static String ibmTempOid = ".1.3.6.1.4.1.2.6.159.1.1.80.1.1.2";
    
    private static String ibmTempCondition = ".1.3.6.1.4.1.2.6.159.1.1.80.1.1.21";
    
    private static String ibmTempName = ".1.3.6.1.4.1.2.6.159.1.1.80.1.1.1";
    
    private boolean isIbm = false;
    
    /**
     * When false, readings are converted with 1.8*x+32 before reporting; the constructor sets it
     * from the reportInDegC parameter.
     */
    private boolean reportDeg = false;
    
    /**
     * Each list handed to addNewMeasure holds this many values: the reading first, then the state
     * code.
     */
    private static int numMeasures = 2;// temp, status
    
    /**
     * True when os.name equals aix, ignoring case; it routes computeMeasures to the uesensor
     * parser.
     */
    private boolean isAix=false;
    /**
     * Builds the test from command-line arguments and runs one collection; computeMeasures never
     * reads the empty table passed in.
     */
    public static void main(String[] args) {
        HwTemperatureTest hwTemp = new HwTemperatureTest(args);
        Hashtable dataStore = new Hashtable();
        hwTemp.computeMeasures(dataStore);
    }
    /**
     * Instantiates the class
     * @param args
     */
    public HwTemperatureTest(String[] args) {
        super(args);
        setMeasureCount(numMeasures);
        isDynamicInfoTest=true;
        // Only true or yes, in any case, select Celsius; a missing parameter or any other text
        // keeps Fahrenheit output.
        String doC = getValueForParam("reportInDegC");
        if(doC != null && (doC.equalsIgnoreCase("true") || doC.equalsIgnoreCase("yes"))) {
            reportDeg = true;
        } else {
            reportDeg = false;
        }
        // The property describes the host running this code, not a remote SNMP target.
        String osName = System.getProperty("os.name");
        if(osName!=null && osName.equalsIgnoreCase("aix")){
            isAix=true;
        }
    }
    
    /**
     * Parses rhs[i] from the latest walk as a double. No rows, unparseable text and negative
     * numbers all give -5.0, so "abc" and "-3" give -5.0 while "42" gives 42.0. Callers rely on
     * -5.0 being negative to skip unit conversion.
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
     * run command
     * uesensor -a
     */
    public void runAixTest(){
       // The first element of the returned list is read as the list of output lines; a null result
       // means nothing is reported.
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
            // Only lines with exactly five whitespace-separated tokens are used, read in order as
            // type id, sensor id, condition code, value and location.
            StringTokenizer st = new StringTokenizer(tempInfo);
            if (st.countTokens() != 5) {
                System.out.println("Fan speed values are not obtained properly. " + tempInfo);
                continue;
            }       
            String typeIdVal=st.nextToken();
            // Lines whose first token is anything but 3 are skipped.
            if(!typeIdVal.equals("3")){// 3 is Id for temp. type
                continue;
            }
            String tempId = st.nextToken();
            String tempCond = st.nextToken();
            String tempValStr = st.nextToken();
            String osLoc = st.nextToken();
            // The measure name joins location and sensor id, so location P1 with id 5 gives P1:5.
            String itemInName = osLoc + ":" + tempId;           
            // -5.0 stays when the value is not a number; because it is negative, it also escapes
            // the conversion below.
            double tempInf = -5.0;
            try {
                tempInf = Double.parseDouble(tempValStr);
            } catch (Exception ex) {
            }
            // Example: 30 becomes 1.8*30+32 = 86.0 unless Celsius was requested.
            if (tempInf >= 0 && !reportDeg) tempInf = (1.8*tempInf)+32;
            // map the sensor status code to a state value
            int state = 1;
            if (tempCond.equals("11")) {
                state = 1;
            } else if (tempCond.equals("10")) {
                state = 2;

            } else if (tempCond.equals("9")) {
                state = 2;

            } else if (tempCond.equals("12")) {
                state = 3;

            } else if (tempCond.equals("13")) {
                state = 4;

            }
            ArrayList tempMsrList = new ArrayList();
            tempMsrList.add(new Double(tempInf));
            tempMsrList.add(new Double(state));
            addNewMeasure(itemInName, tempMsrList);
        }
    }

    public void computeMeasures(Hashtable params) {
        // The uesensor path replaces every SNMP probe, and is taken only when not agentless and
        // the local OS is AIX.
        if(!meAgentless && isAix){
            runAixTest();
            return;
        }
        // vendorKnown is true once any vendor has matched on an earlier run; while all
        // three flags are false every vendor probe runs, and afterwards only the single matching
        // vendor is queried again.
        boolean vendorKnown = false;
        if(isDell || isCpq || isIbm) {
            vendorKnown = true;
        }
        if((isDell && !isCpq && !isIbm) || !vendorKnown) {
            runDellHwTest();
        }
        if((!isDell && isCpq && !isIbm) || !vendorKnown) {
            runCpqHwTest();
        }
        // The third probe clears all three flags before probing, so a full pass leaves at most its
        // own flag set. Unless that vendor matched, the next call probes all three again.
        if((!isDell && !isCpq && isIbm) || !vendorKnown) {
            runIbmHwTest();
        }        
    }

    /**
     *  This function pertains to the Compaq side.
     */
    private void runCpqHwTest() {
        // Each runSnmpCmdForOid call replaces lhs and rhs, so every walk is copied into its own
        // index-keyed table (reading, condition, location) before the next walk, and the tables
        // are joined by index at the end.
        Hashtable tempOid = new Hashtable();
        Hashtable tempCond = new Hashtable();
        Hashtable tempLoc = new Hashtable();
        
        System.out.println("In compaq Temp test ");
        // Cleared first so the flag reflects only this walk; a successful walk with null lhs
        // returns here with the flag false and nothing reported.
        isCpq = false;
        if(runSnmpCmdForOid(cpqTempOid)) {
            if(lhs == null)
                return;
            isCpq = true;
            for(int i=0; i< lhs.length; i++) {
                double val = getValue(i);
                tempOid.put(lhs[i], new Double(val));
            }            
            System.out.println("Temp1 is " + tempOid);
            // Values up to 2 map to 1, exactly 3 to 3, anything else to 4. An unreadable value
            // becomes -5.0 in getValue and so maps to 1.
            if(runSnmpCmdForOid(cpqTempCondition) && lhs != null) {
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
            // Codes 1 to 13 become labels; any other or unreadable code becomes Unknown.
            if(runSnmpCmdForOid(cpqTempLocation) && lhs != null) {
                //get the location and put it in HT.
                for(int i=0; i< lhs.length; i++) {
                    double loc = getValue(i);
                    if(loc == 1.0) {
                        tempLoc.put(lhs[i], "Other");
                    } else if(loc == 2.0) {
                        tempLoc.put(lhs[i], "Unknown");
                    } else if(loc == 3.0) {
                        tempLoc.put(lhs[i], "System");
                    } else if(loc == 4.0) {
                        tempLoc.put(lhs[i], "SystemBoard");
                    } else if(loc == 5.0) {
                        tempLoc.put(lhs[i], "ioBoard");
                    } else if(loc == 6.0) {
                        tempLoc.put(lhs[i], "cpu");
                    } else if(loc == 7.0) {
                        tempLoc.put(lhs[i], "memory");
                    } else if(loc == 8.0) {
                        tempLoc.put(lhs[i], "storage");
                    } else if(loc == 9.0) {
                        tempLoc.put(lhs[i], "removableMedia");
                    } else if(loc == 10.0) {
                        tempLoc.put(lhs[i], "powerSupply");
                    } else if(loc == 11.0) {
                        tempLoc.put(lhs[i], "ambient");
                    } else if(loc == 12.0) {
                        tempLoc.put(lhs[i], "chassis");
                    } else if(loc == 13.0) {
                        tempLoc.put(lhs[i], "bridgeCard");
                    } else {
                        tempLoc.put(lhs[i], "Unknown");
                    }
                }
            }
        } else {
            isCpq = false;
        }
        // now find all the temperatures in tempOid, get the corresponding
        // condition and put in the full string, "Temp".
        Enumeration keys = tempOid.keys();
        System.out.println("TempCond is " + tempCond);
        // Every reading in tempOid is reported even when the condition or location walk failed; a
        // row without a condition entry gets state -5.0.
        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            double temp = ((Double)tempOid.get(key)).doubleValue();
            // Example: a reading of 25 becomes 77.0, while the -5.0 fallback is left untouched.
            if(temp >= 0 && !reportDeg) temp = (1.8*temp)+32;//bullet proofing
            double cond = -5.0;
            Double tc = (Double)tempCond.get(key);
            if(tc != null)
                cond = tc.doubleValue();
            ArrayList al = new ArrayList();
            al.add(new Double(temp));
            al.add(new Double(cond));
            //construct key name
            String loc = (String)tempLoc.get(key);
            if(loc != null) {
                // With a label the name becomes label_index, so cpu with index 1.2 gives cpu_1.2;
                // without one the bare index is the name.
                key = loc + "_" + key;
            }
            addNewMeasure(key, al);
        }
    }
    
    /**
     *  This function pertains to the Dell side.
     */
    private void runDellHwTest() {
        // These local tables shadow the static fields of the same names and are filled from one
        // walk of the parent oid.
        Hashtable tempName = new Hashtable();
        Hashtable status = new Hashtable();
        Hashtable tempStatus = new Hashtable();
        Hashtable typeOfTemp = new Hashtable();
        
        isDell = false;
        if(runSnmpCmdForOid(oid)) {
            if(lhs == null)
                return;
            isDell = true;
            // Column 6 holds the reading, column 8 the text used as measure name, column 4 a code
            // that must be 2, and column 5 the code mapped to state.
            for(int i=0; i< lhs.length; i++) {
                if(lhs[i].startsWith("6.")) {
                    // substring(2) drops the column digit and dot, so 6.1.3 becomes 1.3 and all
                    // four columns of one sensor share a key; the overwritten lhs entry only
                    // serves as that key.
                    lhs[i] = lhs[i].substring(2);
                    double val = getValue(i);
                    tempName.put(lhs[i], new Double(val));
                } else if(lhs[i].startsWith("8.")) {
                    lhs[i] = lhs[i].substring(2);
                    status.put(lhs[i], rhs[i]);
                } else if(lhs[i].startsWith("4.")) {
                    lhs[i] = lhs[i].substring(2);
                    tempStatus.put(lhs[i], new Double(getValue(i)));
                } else if(lhs[i].startsWith("5.")) {
                    lhs[i] = lhs[i].substring(2);
                    typeOfTemp.put(lhs[i], new Double(getValue(i)));
                }
            }
        } else {
            isDell = false;
        }
        
        // Rows are driven by column 8; its text becomes the measure name.
        Enumeration keys = status.keys();
        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String stat = (String)status.get(key);
            if(stat == null)
                continue;
            double temp = ((Double)tempName.get(key)).doubleValue();
            // Positive readings are in tenths: 250 becomes 25.0, then 77.0 in Fahrenheit. Zero and
            // the -5.0 fallback skip both steps.
            if(temp > 0.0) {
                temp /= 10.0;
                if(!reportDeg)
                    temp = (1.8*temp)+32;
            }
            double tS = ((Double)tempStatus.get(key)).doubleValue();
            // Only rows whose column-4 code is exactly 2.0 are reported.
            if(tS != 2.0)
                continue;
            double tType = ((Double)typeOfTemp.get(key)).doubleValue();
            ArrayList al = new ArrayList();
            al.add(new Double(temp));
            // Column-5 code 3 gives 1, 4 or 7 give 2, 6 or 9 give 3, and 5, 8 or 10 give 4; any
            // other code leaves -1.0.
            double state = -1.0;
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
            addNewMeasure(stat, al);
        }
    }

    private void runIbmHwTest() {
        Hashtable tempOid = new Hashtable();
        Hashtable tempCond = new Hashtable();
        Hashtable tempNOid = new Hashtable();
        
        // Clearing all three flags means only this probe's flag can remain set after it runs.
        isCpq = false;
        isDell = false;
        isIbm = false;
        if(runSnmpCmdForOid(ibmTempOid)) {
            if(lhs == null)
                return;
            isIbm = true;
            for(int i=0; i< lhs.length; i++) {
                double val = getValue(i);
                tempOid.put(lhs[i], new Double(val));
            }
            // Text is compared ignoring case: OK or Normal give 1, Degraded or Error give 4,
            // Warning or Pred Fail give 3, and other text gives -5.0. Null or the literal text
            // null adds no entry, so such rows also end with -5.0.
            if(runSnmpCmdForOid(ibmTempCondition) && lhs != null) {
                for(int i=0; i< lhs.length; i++) {
                    //find the condition and put it in HT.
                    if(rhs[i] == null || rhs[i].equalsIgnoreCase("null"))
                        continue;

                    if(rhs[i].equalsIgnoreCase("OK") || rhs[i].equalsIgnoreCase("Normal")) {
                        tempCond.put(lhs[i], new Double(1.0));
                    } else if(rhs[i].equalsIgnoreCase("Degraded") || rhs[i].equalsIgnoreCase("Error")) {
                        tempCond.put(lhs[i], new Double(4.0));
                    } else if(rhs[i].equalsIgnoreCase("Warning") || rhs[i].equalsIgnoreCase("Pred Fail")){
                        tempCond.put(lhs[i], new Double(3.0));
                    } else {
                        tempCond.put(lhs[i], new Double(-5.0));
                    }
                }
            }
            // Names are keyed by row index; a reading whose index has no name here is never
            // reported.
            if(runSnmpCmdForOid(ibmTempName) && lhs != null) {
                for(int i=0; i< lhs.length; i++) {
                    tempNOid.put(lhs[i], rhs[i]);
                }
            }
        } else {
            isIbm = false;
        }
        // now find all the temperatures in tempOid, get the corresponding
        // condition and put in the full string, "Temp".
        Enumeration keys = tempOid.keys();
        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            double temp = ((Double)tempOid.get(key)).doubleValue();
            // Same conversion as the other table probe: 20 becomes 68.0, and -5.0 stays as is.
            if(temp >= 0 && !reportDeg) temp = (1.8*temp)+32;//bullet proofing
            double cond = -5.0;
            Double tc = (Double)tempCond.get(key);
            if(tc != null)
                cond = tc.doubleValue();
            ArrayList al = new ArrayList();
            al.add(new Double(temp));
            al.add(new Double(cond));
            //construct key name
            String temp1 = (String)tempNOid.get(key);
            if(temp1 != null) {
                addNewMeasure(temp1, al);
            }
        }
    }
}
