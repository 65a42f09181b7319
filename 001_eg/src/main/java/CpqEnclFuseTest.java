/*
 * Collects one two-value measure per enclosure fuse row by walking six columns of one SNMP table
 * and joining them on their row keys. computeMeasures first calls freeTest, then runs
 * runSnmpCmdForOid for each column in a fixed order and copies the inherited lhs and rhs arrays
 * into a local table keyed by lhs. A failed or empty walk ends the run before any measure is
 * added. The keys of the index column drive the join: rack, chassis and key form the entity name,
 * and presence and condition are parsed through getInteger and passed to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CpqEnclFuseTest extends EgSnmpGenericTest
{
    
        /**
         * The six OIDs differ only in their last arc, so each one is a column of the same table
         * and each walk returns one value per row.
         */
        private static String EnclFuRackOid    = ".1.3.6.1.4.1.232.22.2.3.1.4.1.1";
        private static String EnclFuChasisOid   = ".1.3.6.1.4.1.232.22.2.3.1.4.1.2";
        private static String EnclFuIndexOid   = ".1.3.6.1.4.1.232.22.2.3.1.4.1.3";
        private static String EnclFuNameOid   = ".1.3.6.1.4.1.232.22.2.3.1.4.1.4";
        private static String EnclFuPresOid  = ".1.3.6.1.4.1.232.22.2.3.1.4.1.6";
        private static String EnclFuCondOid = ".1.3.6.1.4.1.232.22.2.3.1.4.1.7";
       

        /**
         * Public tables that freeTest replaces with new empty ones at the start of every
         * computeMeasures call.
         */
        public Hashtable ddEnclFuCond = null;
         public Hashtable ddEnclFuPres = null;
   

    public CpqEnclFuseTest(String[] apars)
    {
        super(apars);
        setMeasureCount(2);
        isDynamicInfoTest = true;
    }

   

    /**
     * Turns a walked string into an int, falling back to -5 for null, empty or unparsable text;
     * for example "3" gives 3, while "" or "abc" give -5, so a missing or odd entry never throws
     * here.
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
        ddEnclFuCond = new Hashtable();
        ddEnclFuPres = new Hashtable();
       
    }

    @Override
    public void computeMeasures(Hashtable params)
    {
        // One table per walked column, each mapping an lhs entry to its rhs value; being local,
        // nothing carries over from an earlier run.
        Hashtable htFuRack = new Hashtable();
        Hashtable htFuIndex = new Hashtable();
        Hashtable htFuChasis = new Hashtable();
        Hashtable htFuName = new Hashtable();
        Hashtable htFuCond = new Hashtable();
        Hashtable htFuPres = new Hashtable();


        freeTest();

        try
            {
                // Each walk must succeed and return rows before the next one runs, so a single
                // failed or empty column means no entity gets a measure this time. The results sit
                // in the inherited lhs and rhs arrays and are copied pairwise into the column
                // table right after the walk.
                if (!runSnmpCmdForOid(EnclFuRackOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htFuRack.put(lhs[i], rhs[i]);
                System.out
                        .println("[CpqEnclFuseTest] Snmpwalk Encl Fuse Rack State Values ===> "
                                + htFuRack.size());

                if (!runSnmpCmdForOid(EnclFuIndexOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htFuIndex.put(lhs[i], rhs[i]);
                System.out
                        .println("[CpqEnclFuseTest] Snmpwalk Encl Fuse Index Status Values ===> "
                                + htFuIndex.size());
                if (!runSnmpCmdForOid(EnclFuChasisOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htFuChasis.put(lhs[i], rhs[i]);
                System.out
                        .println("[CpqEnclFuseTest] EnclModel Encl Fuse Chasis values ===> "
                                + htFuChasis.size());
                if (!runSnmpCmdForOid(EnclFuNameOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htFuName.put(lhs[i], rhs[i]);
               System.out.println("[CpqEnclFuseTest] EnclModel EnclFuse Name values ===> " +htFuName.size());
                if (!runSnmpCmdForOid(EnclFuPresOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htFuPres.put(lhs[i], rhs[i]);
                System.out
                        .println("[CpqEnclFuseTest] Snmpwalk Encl Fuse Present values == > "
                                + htFuPres.size());
                if (!runSnmpCmdForOid(EnclFuCondOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htFuCond.put(lhs[i], rhs[i]);
                System.out
                        .println("[CpqEnclFuseTest] Snmpwalk Encl Fuse Cond values  ===> "
                                + htFuCond.size());

                // The join uses the index column's keys to look up every other column, so the
                // other walks must report the same row keys; a key missing from a column yields
                // null for that field.
                for (Enumeration e = htFuIndex.keys(); e.hasMoreElements();)
                    {
                        String index = (String) e.nextElement();

                        String rack = (String) htFuRack.get(index);
                        String chasis = (String) htFuChasis.get(index);
                        String name = (String) htFuName.get(index);
                        
                        String pres = (String) htFuPres.get(index);
                        String cond = (String) htFuCond.get(index);
                        
                        // A null presence or condition from a missing key becomes -5 through
                        // getInteger.
                        int presInt = getInteger(pres);
                        int condInt = getInteger(cond);
                        
                       

                        // The name uses the row key, not the walked index value, and a null rack
                        // or chassis prints as "null". For rack "1", chassis "2" and key "3" the
                        // result is "Rack_1_Chasis_2__Fuse_3", with the double underscore coming
                        // from the extra "_".
                        String entstring = "Rack_" + rack + "_Chasis_"
                        + chasis + "_" + "_Fuse_" + index;
                        System.out.println("Info     " + entstring);
                        
   
                        String ft_StateVal = null;
                        switch (presInt)
                            {
                            case 1:
                                ft_StateVal = "Other";
                                break;
                            case 2:
                                ft_StateVal = "Absent";
                                break;
                            case 3:
                                ft_StateVal = "Present";
                                break;
                            default:
                                ft_StateVal = "-";
                            }

                        ft_StateVal = null;
                        switch (condInt)
                            {
                            case 1:
                                ft_StateVal = "Other";
                                break;
                            case 2:
                                ft_StateVal = "Normal";
                                break;
                            case 3:
                                ft_StateVal = "Degraded";
                                break;
                            case 4:
                                ft_StateVal = "Failed";
                                break;
                            default:
                                ft_StateVal = "-";
                            }
                            

                        // Presence then condition, matching the two measures set in the
                        // constructor.
                        ArrayList values = new ArrayList();
                        values.add(new Double(presInt));
                        values.add(new Double(condInt));
                      
                        addNewMeasure(entstring, values);
                        System.out.println("Info " + entstring
                                + " MeasureList " + values);

                    }

            }
        catch (Exception e)
            {
                // Any exception from the walks or the join is logged and ends the run; measures
                // already handed to addNewMeasure are not withdrawn here.
                logToErrorFile("[CpqEnclFuseTest].computeMeasures()",
                        "Exception ", e.toString());

            }
    }

    public static void main(String[] args)
    {
        // Runs one collection from the command line, passing the arguments to the base constructor
        // and an empty parameter table.
        new CpqEnclFuseTest(args).computeMeasures(new Hashtable());
    }
}
