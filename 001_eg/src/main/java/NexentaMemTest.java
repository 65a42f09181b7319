/*
 * Reads total and free memory over SNMP, converts both from KB to MB, and derives used memory and
 * the used percentage. These four values become one measure row in that order. getMeasure runs a
 * single-OID query and parses the reply, and roundDouble cuts the percentage to two decimals.
 */
import com.eg.EgLangInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

class NexentaMemTest extends EgSnmpGenericTest{

    /**
     * Must match the four values that computeMeasures adds.
     */
    private final static int NEXENTA_MEM_MEASURE_COUNT=4;

    public NexentaMemTest(String args[]){
        super(args);
        // SNMP port, version and community are read from the test parameters by these names before
        // any query runs.
        needAgentlessDD = true;
        setMeasureCount(NEXENTA_MEM_MEASURE_COUNT);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
    }

    public void computeMeasures(Hashtable ht){
        double totalMemory = 0.0;
        double freeMemory = 0.0;
        double usedMemory = 0.0;
        double usedPercent = 0.0;
        //OID to get total memory
        String totalOid = ".1.3.6.1.4.1.2021.4.5.0";
        //OID to get free memory
        String freeOid = ".1.3.6.1.4.1.2021.4.6.0";
        totalMemory = getMeasure(totalOid);
        freeMemory = getMeasure(freeOid);
        //converting Kb to Mb
        totalMemory = totalMemory/1024;
        freeMemory = freeMemory/1024;
        // Example: a total of 2048000 KB and free memory of 512000 KB become 2000 and 500 MB, so
        // used memory is 1500 MB and usedPercent is 75.
        usedMemory = totalMemory - freeMemory;
        usedPercent = usedMemory/totalMemory * 100;
        // Only the percentage is rounded; the MB figures keep full precision.
        usedPercent = roundDouble(usedPercent);
        if(debug){
            System.out.println((new StringBuilder(String.valueOf(String.valueOf(entity)))).append(" : ").append(reportingName).append(":  totalMemory==========>").append(totalMemory).toString());
            System.out.println((new StringBuilder(String.valueOf(String.valueOf(entity)))).append(" : ").append(reportingName).append(":  freeMemory==========>").append(freeMemory).toString());
            System.out.println((new StringBuilder(String.valueOf(String.valueOf(entity)))).append(" : ").append(reportingName).append(":  usedMemory==========>").append(usedMemory).toString());
            System.out.println((new StringBuilder(String.valueOf(String.valueOf(entity)))).append(" : ").append(reportingName).append(":  usedPercent==========>").append(usedPercent).toString());
        }
        // The order is total, free, used, percent, and addNewMeasure receives them as a single
        // row.
        ArrayList measure = new ArrayList();
        measure.add(new Double(totalMemory));
        measure.add(new Double(freeMemory));
        measure.add(new Double(usedMemory));
        measure.add(new Double(usedPercent));
        if(debug){
            System.out.println((new StringBuilder(String.valueOf(entity))).append(" : ").append(reportingName).append(":  measure===>").append(measure).toString());
        }
        addNewMeasure(measure);
    }

    /**
     * Returns 0 when the query fails or a value does not parse as a double. If the reply holds
     * several entries, only the value parsed from the last rhs entry is returned.
     */
    public double getMeasure(String oid){
        boolean output = runSnmpCmdForOid(oid);
        if(debug){
            System.out.println((new StringBuilder(String.valueOf(String.valueOf(entity)))).append(" : ").append(reportingName).append(" :  OID  ===>").append(oid).toString());
        }
        String result = "";
        double measure = 0.0;
        String temp = "";
        if(output){
            for(int i=0; i<lhs.length; i++){
                temp = rhs[i];
                try{
                    measure = Double.parseDouble(temp);
                }catch(Exception e){
                    measure = 0.0;
                }
            }
        }
        if(debug){
            System.out.println((new StringBuilder(String.valueOf(String.valueOf(entity)))).append(" : ").append(reportingName).append(" : OID value ===>").append(measure).toString());
        }
        return measure;
    }

    //Method to round the double values to two decimal
    private double roundDouble(double dPL){
        double dPctL = 0;
        String temp = "";
        // The pattern ".##" keeps at most two decimals and drops a leading zero; e.g. 75.456
        // formats as 75.46 and 0.5 as .5. EgLangInfo.getDoubleValue then parses the text back into
        // a double.
        DecimalFormat df = new DecimalFormat(".##");
        temp = df.format(dPL);
        dPctL = EgLangInfo.getDoubleValue(temp);
        return dPctL;
    }

    /**
     * Runs one collection with a fixed parameter set. computeMeasures does not read its Hashtable,
     * so an empty one is passed.
     */
    public static void main(String args[]){
        String cmdArrayParam[]={
                "-host","192.168.9.132",
                "-port","NULL",
                "-snmpPort","161",
                "-snmpversion","v1",
                "-snmpCommunity","public"
        };

        NexentaMemTest nxMem = new NexentaMemTest(cmdArrayParam);
        Hashtable ht = new Hashtable();
        nxMem.computeMeasures(ht);
    }


}
