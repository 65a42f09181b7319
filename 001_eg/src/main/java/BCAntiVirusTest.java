/*
 * Reads two scalar anti-virus counters over SNMP and reports how much each one grew since the
 * previous call. prevVirusScan and prevVirusDetected carry the last good readings from one call to
 * the next. measureFailed is reset at the start of each call and set by getMeasure; it decides
 * both whether to report real numbers and whether to move the baseline.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class BCAntiVirusTest extends EgSnmpGenericTest {

    // previous measures
    double prevVirusScan = -5.0;
    /**
     * -5 in both previous values means there is no baseline yet, which forces -5 output.
     */
    double prevVirusDetected = -5.0;
    private boolean measureFailed = false;

    // Constructor
    public BCAntiVirusTest(String[] args){
        super(args);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        setMeasureCount(2); // For two measures.
    }

    //======================================
    // Fn: compute Measures
    //====================================
    public void computeMeasures(Hashtable params) {
        ArrayList measures = new ArrayList();
        double virusScan = 0;
        double virusDetected = 0;
        double diffScan =0;
        double diffDetected =0;
        measureFailed = false;
        virusScan = getMeasure(".1.3.6.1.4.1.3417.2.10.1.1.0");
        virusDetected = getMeasure(".1.3.6.1.4.1.3417.2.10.1.2.0");

        // The first call, or any call where a read fails, reports -5 for both; otherwise, for
        // example, 100 scans before and 130 now reports 30.
        if(measureFailed || (prevVirusScan == -5.0 && prevVirusDetected == -5.0)){
            measures.add(new Double(-5.0));
            measures.add(new Double(-5.0));
            addNewMeasure(measures);
        }
        else{

            diffScan = virusScan - prevVirusScan;
            diffDetected = virusDetected - prevVirusDetected;
            measures.add(new Double(diffScan));
            measures.add(new Double(diffDetected));
            addNewMeasure(measures);
        }

        // copy current to previous values
        if (!measureFailed){
            // A failed call keeps the old baseline, so the next good call measures the change
            // across the gap.
            prevVirusScan = virusScan;
            prevVirusDetected = virusDetected;
        }
    }



    // For single instance value
    public double getMeasure(String oid){
        boolean a = runSnmpCmdForOid(oid);
        //lhs array contains oids and rhs has values.
        String ret = "";
        double val = 0.0;
        if (a){
            // Each value overwrites val, so the last parsed one wins; text that cannot be parsed
            // gives 0 and marks the call as failed.
            for (int i = 0; i < rhs.length; i++)
            {
                ret = rhs[i];
                try{
                    val = Double.parseDouble(ret);
                }catch(Exception e){
                    val = 0.0;
                    measureFailed = true;
                }
            }
        } else {
            measureFailed = true;
        }
        return val;
    }


    // Main Function
    public static void main(String[] args){
        BCAntiVirusTest b = new BCAntiVirusTest(args);
        b.computeMeasures(new Hashtable());
    }

}
