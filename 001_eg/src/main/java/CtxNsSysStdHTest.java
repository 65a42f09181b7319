/*
 * Reads one set of hardware health readings for the current reportingName and emits them as a
 * single numeric row. computeMeasures runs collectMetrics() and takes the reading table from
 * systemHash. It unboxes nineteen named Double readings and four power-supply status strings, then
 * maps them through getValidValue and powerSupplyStatusValue. The row has 21 values, or 23 when
 * measureCount exceeds 21. Errors are printed, logged through logToErrorFile and traced, but
 * configError is never set here.
 */
import java.util.ArrayList;
import java.util.Hashtable;

//Collector standard health object: CtxNsSysStdHTest
public class CtxNsSysStdHTest extends CtxNsTestBase {


    //Constructor
    public CtxNsSysStdHTest (String[] commandArgs) {
     super(commandArgs);
     setMeasureCount(measureCount);
     isNewDynamicInfoTest = true;
    }

    /**
     * Overrides parent class method
     */
    public void computeMeasures(Hashtable params) {


        try{

            collectMetrics();

            Hashtable healthTestValues = null;

            if( (systemHash != null && systemHash.containsKey(reportingName)) )
                healthTestValues = (Hashtable) systemHash.get(reportingName);

            // A missing or empty table returns with no row and no log entry.
            if( (healthTestValues == null) || (healthTestValues.size() == 0) )
                return;

            // Each key must be present with a Double value. A missing key makes get return null,
            // and doubleValue() then throws NullPointerException, which drops the whole row
            // through the catch below.
            double voltagevcc0 = ((Double) healthTestValues.get("voltagevcc0")).doubleValue();
            double voltagevcc1 = ((Double) healthTestValues.get("voltagevcc1")).doubleValue();

            double cpuFan0Speed = ((Double) healthTestValues.get("cpuFan0Speed")).doubleValue();
            double cpuFan1Speed = ((Double) healthTestValues.get("cpuFan1Speed")).doubleValue();

            double cpu0Temp = ((Double) healthTestValues.get("cpu0Temp")).doubleValue();
            double cpu1Temp = ((Double) healthTestValues.get("cpu1Temp")).doubleValue();


            double voltagevtt = ((Double) healthTestValues.get("voltagevtt")).doubleValue();
            double voltagev33main = ((Double) healthTestValues.get("voltagev33main")).doubleValue();
            double voltagev33stby = ((Double) healthTestValues.get("voltagev33stby")).doubleValue();
            double voltagev5p = ((Double) healthTestValues.get("voltagev5p")).doubleValue();
            double voltagev5n = ((Double) healthTestValues.get("voltagev5n")).doubleValue();
            double voltagev5sb = ((Double) healthTestValues.get("voltagev5sb")).doubleValue();
            double voltagev12p = ((Double) healthTestValues.get("voltagev12p")).doubleValue();
            double voltagev12n = ((Double) healthTestValues.get("voltagev12n")).doubleValue();
            double voltagevbat = ((Double) healthTestValues.get("voltagevbat")).doubleValue();

            double internalTemp = ((Double) healthTestValues.get("internalTemp")).doubleValue();


            double sysFanSpeed = ((Double) healthTestValues.get("sysFanSpeed")).doubleValue();
            double fan0Speed = ((Double) healthTestValues.get("fan0Speed")).doubleValue();
            double fanSpeed = ((Double) healthTestValues.get("fanSpeed")).doubleValue();


            // These keys spell "powersupply" in lower case, unlike the local variable names, and
            // lookups must match that spelling exactly.
            String powerSupply1Failure = (String) healthTestValues.get("powersupply1Failure");
            String powerSupply2Failure = (String) healthTestValues.get("powersupply2Failure");
            String powerSupply3Failure = (String) healthTestValues.get("powersupply3Failure");
            String powerSupply4Failure = (String) healthTestValues.get("powersupply4Failure");

            // A null status maps to -5, NORMAL to 0, NOT SUPPORTED to -4 and anything else to 1.
            // Supplies 3 and 4 are mapped even when they will not be added.
            double ps1oldvalue = powerSupplyStatusValue(powerSupply1Failure);
            double ps2oldvalue  = powerSupplyStatusValue(powerSupply2Failure);
            double ps3oldvalue = powerSupplyStatusValue(powerSupply3Failure);
            double ps4oldvalue  = powerSupplyStatusValue(powerSupply4Failure);


            ArrayList al = new ArrayList();
            // The add order fixes the row's column order: the readings come first in this exact
            // sequence, then the power-supply codes. Readings pass through getValidValue, but the
            // status codes do not.
            al.add(new Double(getValidValue(voltagevcc0)));
            al.add(new Double(getValidValue(voltagevcc1)));
            al.add(new Double(getValidValue(cpuFan0Speed)));
            al.add(new Double(getValidValue(cpuFan1Speed)));
            al.add(new Double(getValidValue(cpu0Temp)));
            al.add(new Double(getValidValue(cpu1Temp)));
            al.add(new Double(getValidValue(voltagevtt)));
            al.add(new Double(getValidValue(voltagev33main)));
            al.add(new Double(getValidValue(voltagev33stby)));
            al.add(new Double(getValidValue(voltagev5p)));
            al.add(new Double(getValidValue(voltagev5n)));
            al.add(new Double(getValidValue(voltagev5sb)));
            al.add(new Double(getValidValue(voltagev12p)));
            al.add(new Double(getValidValue(voltagev12n)));
            al.add(new Double(getValidValue(voltagevbat)));
            al.add(new Double(getValidValue(internalTemp)));
            al.add(new Double(getValidValue(sysFanSpeed)));
            al.add(new Double(getValidValue(fan0Speed)));
            al.add(new Double(getValidValue(fanSpeed)));
            al.add(new Double(ps1oldvalue));
            al.add(new Double(ps2oldvalue));
            // With measureCount of 21 or less, only the first two supply codes are sent, giving 21
            // values; above 21 the row grows to 23.
            if(measureCount > 21 ){
                al.add(new Double(ps3oldvalue));
                al.add(new Double(ps4oldvalue));
            }


            addNewMeasure(al);

        } catch(Exception e){

            System.out.println("[CtxNsSysStdHTest] Exception occured while calling the computeMeasures method " + e);
            // The stack trace is also written to the error file as a string, alongside the console
            // output before and after it.
            logToErrorFile("ERROR", "CtxNsSysStdHTest", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }

    }

    /**
     * Any reading of zero or below, negative voltages included, becomes -5.0. For example, 0.0
     * gives -5.0, 12.1 stays 12.1 and -11.9 gives -5.0.
     */
    private double getValidValue(double dValue){

        if(dValue <= 0)
            return -5.0;

        return dValue;
    }

    /**
     * The comparisons ignore case, so "normal" also yields 0, and a null status keeps the initial
     * -5.0.
     */
    private double powerSupplyStatusValue(String powerStatus){
        double dRet = -5.0;
        if(powerStatus != null){
            if(powerStatus.equalsIgnoreCase("NORMAL"))
                dRet = 0;
            else if (powerStatus.equalsIgnoreCase("NOT SUPPORTED"))
                dRet = -4;
            else
                dRet = 1;
        }
        return dRet;
    }

}
