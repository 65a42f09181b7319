/*
 * Reads memory and swap figures from one SNMP walk and reports nine measures. runSnmpCmdForOid
 * fills the inherited lhs and rhs arrays. computeMeasures then picks values out of them by index
 * prefix through getValue, derives the free-memory percentage and passes the list to
 * addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NetSnmpMemoryTest extends EgSnmpGenericTest
{
    private static String oid = ".1.3.6.1.4.1.2021.4";
    private static int numMeasures = 9;

    public NetSnmpMemoryTest(String[] Args)
    {
        super(Args);
        setMeasureCount(numMeasures);
        isNewDynamicInfoTest=true;
    }

    /**
     * Every parsed value is divided by 1024, so 4096 becomes 4.0; a value that fails to parse is
     * returned as -1 without division.
     */
    private double getValue(int index)
    {
        double val = -1;
        try{
            val = Double.parseDouble(rhs[index]);
            val = val/1024;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return val;
    }

    public void computeMeasures(Hashtable ignore){
            double totalPhysMem=0, totalSwap=0,
                   availPhysMem=0, availSwap=0,
                   cached=0, buffers=0,
                   totalSwapUsed=0,
                   freeSwap=0;
            // Stays -5 unless a positive total and a non-negative free amount are found.
            double percentFreePhysMem = -5;

        if (runSnmpCmdForOid(oid) == false){
             return;
        }

        if (lhs == null || lhs.length == 0){
           return;
        }
        // A prefix that is absent leaves its measure at 0; a repeated prefix keeps the last value.
        for (int i =0 ; i<lhs.length; i++){
            if (lhs[i].startsWith("3.")) {
                totalPhysMem = getValue(i);
            }
            else if (lhs[i].startsWith("4.")) {
                availPhysMem = getValue(i);
            }
            else if (lhs[i].startsWith("5.")) {
                buffers = getValue(i);
            }
            else if (lhs[i].startsWith("6.")) {
                cached = getValue(i);
            }
            else if (lhs[i].startsWith("11.")) {
                totalSwap = getValue(i);
            }
            else if (lhs[i].startsWith("13.")) {
                totalSwapUsed = getValue(i);
            }
            else if (lhs[i].startsWith("14.")) {
                availSwap = getValue(i);
            }
            else if (lhs[i].startsWith("15.")) {
                freeSwap = getValue(i);
            }
        }

        // Both values are scaled by 1024 alike, so the ratio is unchanged: 512 free of 2048 total
        // gives 25.0. A zero total, or a free amount of -1 from a failed parse, keeps -5.
        if (availPhysMem >= 0 && totalPhysMem > 0){
            percentFreePhysMem = availPhysMem * 100.0 / totalPhysMem;
        }

	    // Nine values in this order, to match numMeasures.
	    ArrayList values = new ArrayList();
        values.add(new Double(totalPhysMem));     // mtotal
        values.add(new Double(availPhysMem));     // mfree
        values.add(new Double(percentFreePhysMem));// mpercent
        values.add(new Double(buffers));     // mbuffer
        values.add(new Double(cached));      // mcached
        values.add(new Double(totalSwap));        // stotal
        values.add(new Double(totalSwapUsed));    // sused
        values.add(new Double(availSwap));        // sfree
        values.add(new Double(freeSwap));         // sfree
	    addNewMeasure(values);
    }

    public static void main(String args[])
    {

        NetSnmpMemoryTest snmptest = new NetSnmpMemoryTest(args);
        Hashtable ht = new Hashtable();
        snmptest.computeMeasures(ht);
    }
}
