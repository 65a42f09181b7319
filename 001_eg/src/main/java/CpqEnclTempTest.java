/*
 * Collects one two-value measure, the current reading and a condition code, for each row of an
 * enclosure temperature table. computeMeasures calls freeTest, then walks six columns with
 * runSnmpCmdForOid in a fixed order, copying the inherited lhs and rhs arrays into a local table
 * per column; any failed or empty walk returns before a measure is added. The index column's keys
 * drive the join across the other columns. A reading of -1 is turned into -5 and reported to the
 * error log once per instance, and each row is passed to addNewMeasure under a name built from
 * rack, chassis and key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CpqEnclTempTest extends EgSnmpGenericTest
{
    
        /**
         * The OIDs share one prefix and differ in the last arc, so each is one column of the same
         * table; the current reading is arc 6 and the condition is arc 8.
         */
        private static String EnclTRackOid    = ".1.3.6.1.4.1.232.22.2.3.1.2.1.1";
        private static String EnclTChasisOid   = ".1.3.6.1.4.1.232.22.2.3.1.2.1.2";
        private static String EnclTIndexOid   = ".1.3.6.1.4.1.232.22.2.3.1.2.1.3";
        private static String EnclTNameOid   = ".1.3.6.1.4.1.232.22.2.3.1.2.1.4";
        private static String EnclTCurrentOid  = ".1.3.6.1.4.1.232.22.2.3.1.2.1.6";
        private static String EnclTCondOid = ".1.3.6.1.4.1.232.22.2.3.1.2.1.8";
     

        /**
         * Replaced with an empty table by freeTest at the start of each computeMeasures call.
         */
        public Hashtable ddEnclTCond = null;
   
    /**
     * Instance flag that limits the -1 log entry to the first such reading this object sees,
     * across all its runs.
     */
    private boolean isFirst = true;

    public CpqEnclTempTest(String[] apars)
    {
        super(apars);
        setMeasureCount(2);
        isDynamicInfoTest = true;
    }

   

    /**
     * Returns the parsed int, or -5 for null, empty or unparsable input; for example "27" gives 27
     * and "n/a" gives -5.
     */
    private int getInteger(String ivalue)
    {
        int defaultValue = -5;
        if (ivalue == null || ivalue.length() == 0)
            return defaultValue;

        try
            {
                return Integer.parseInt(ivalue);
            }
        catch (Exception exception)
            {
            }
        return defaultValue;
    }

    @Override
    public void freeTest()
    {
        ddEnclTCond = new Hashtable();
       
    }

    @Override
    public void computeMeasures(Hashtable params)
    {
        // Per-run column tables keyed by the walked lhs entries.
        Hashtable htEnclRack = new Hashtable();
        Hashtable htEnclIndex = new Hashtable();
        Hashtable htEnclChasis = new Hashtable();
        Hashtable htEnclName = new Hashtable();
        Hashtable htEnclCond = new Hashtable();
        Hashtable htEnclCur = new Hashtable();


        freeTest();

        try
            {
                // The walks run in a fixed order and each must succeed with at least one row, or
                // the run stops with no measures. lhs and rhs are read right after each walk and
                // copied pair by pair into its table.
                if (!runSnmpCmdForOid(EnclTRackOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htEnclRack.put(lhs[i], rhs[i]);
                System.out
                        .println("[CqpEnclTempTest] Snmpwalk EnclTemp Rack State Values ===> "
                                + htEnclRack.size());

                if (!runSnmpCmdForOid(EnclTIndexOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htEnclIndex.put(lhs[i], rhs[i]);
                System.out
                        .println("[CqpEnclTempTest] Snmpwalk Encl Temp Index Status Values ===> "
                                + htEnclIndex.size());
                if (!runSnmpCmdForOid(EnclTChasisOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htEnclChasis.put(lhs[i], rhs[i]);
                System.out
                        .println("[CqpEnclTempTest] EnclModel Encl Temp Chasis values ===> "
                                + htEnclChasis.size());
                if (!runSnmpCmdForOid(EnclTNameOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htEnclName.put(lhs[i], rhs[i]);
                System.out
                        .println("[CqpEnclTempTest] EnclModel Encl Temp Name values ===> "
                                + htEnclName.size());
                if (!runSnmpCmdForOid(EnclTCurrentOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htEnclCur.put(lhs[i], rhs[i]);
                System.out
                        .println("[CqpEnclTempTest] Snmpwalk Encl Curr Temp values == > "
                                + htEnclCur.size());
                if (!runSnmpCmdForOid(EnclTCondOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htEnclCond.put(lhs[i], rhs[i]);
                System.out
                        .println("[CqpEnclTempTest] Snmpwalk Encl Cond values  ===> "
                                + htEnclCond.size());
               
                // Every other column is looked up with the index column's keys, so a key absent
                // from a column gives null there and, for the reading and condition, -5 after
                // parsing.
                for (Enumeration e = htEnclIndex.keys(); e.hasMoreElements();)
                    {
                        String index = (String) e.nextElement();

                        String rack = (String) htEnclRack.get(index);
                        String chasis = (String) htEnclChasis.get(index);
                        String name = (String) htEnclName.get(index);
                        
                        String temp = (String) htEnclCur.get(index);

                        
                        String cond = (String) htEnclCond.get(index);
                        
                        int tempInt = getInteger(temp);
                        int condInt = getInteger(cond);
                        
                        // -1 is treated as an invalid reading; logged only once
                        if (tempInt == -1)
                            {
                                // A -1 reading therefore goes out as -5, the same value getInteger
                                // gives for missing or unparsable input.
                                tempInt = -5;
                                if(isFirst)
                                    {
                                        // entity and targetHost are inherited fields; the entry
                                        // names the target whose reading came back as -1.
                                        logToErrorFile(
                                                "Info : ",
                                                entity + " for targetHost "
                                                        + targetHost,
                                                " returns invalid value, it might be negative.");
                                        isFirst = false;
                                    }
                                
                            }
                        // These print the raw walked strings, so they show "null" for a missing
                        // key rather than the -5 that is measured.
                        System.out.println("Temp Current" + temp );
                        System.out.println("Temp Condition" + cond );

                        // The entity uses the row key, not the walked index value; rack "1",
                        // chassis "2" and key "4" give "Rack_1_Chasis_2__Temp_4".
                        String entstring = "Rack_" + rack + "_Chasis_"
                        + chasis + "_" + "_Temp_" + index;
                        System.out.println("Info     " + entstring);               
                        // Reading then condition, in the order of the two measures set in the
                        // constructor; the condition code goes out unchanged.
                        ArrayList values = new ArrayList();
                        values.add(new Double(tempInt));
                        values.add(new Double(condInt));

                        addNewMeasure(entstring, values);
                        System.out.println("Info " + entstring
                                + " MeasureList " + values);

                    }

            }
        catch (Exception e)
            {
                // Any exception during the walks or the join is logged and ends the run; rows
                // already added stay added.
                logToErrorFile("[FcSwConnUnitTest].computeMeasures()",
                        "Exception ", e.toString());

            }
    }

    public static void main(String[] args)
    {
        // Runs a single collection with the command-line arguments and an empty parameter table.
        new CpqEnclTempTest(args).computeMeasures(new Hashtable());
    }
}
