/*
 * Collects a per-blade measure list from nine columns of one SNMP table, joined on the row keys of
 * the index column. The first instance looks up how many measures the test has and stores the
 * count in a static field that later instances reuse; the constructor sets every default final
 * value to -5. computeMeasures calls freeTest, walks each column with runSnmpCmdForOid in a fixed
 * order and copies the inherited lhs and rhs arrays into a local table; any failed or empty walk
 * stops the run before measures are added. Each blade is named from rack, chassis and either its
 * name or its enclosure and key. Its presence, plus health, power and LED when more than one
 * measure is configured, goes to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CpqRackBladeTest extends EgSnmpGenericTest
{

    /**
     * Columns of the same table, selected by the last arc; arc 5 is walked last even though its
     * number sits between the name and presence columns.
     */
    private static String RackServerBRackOid=".1.3.6.1.4.1.232.22.2.4.1.1.1.1";
    private static String RackServerBChasisOid=".1.3.6.1.4.1.232.22.2.4.1.1.1.2";
    private static String RackServerBIndexOid=".1.3.6.1.4.1.232.22.2.4.1.1.1.3";
    private static String RackServerBNameOid=".1.3.6.1.4.1.232.22.2.4.1.1.1.4";
    private static String RackServerEnclosureOid=".1.3.6.1.4.1.232.22.2.4.1.1.1.5";
    private static String RackServerBPresOid=".1.3.6.1.4.1.232.22.2.4.1.1.1.12";
    private static String RackServerBHealtStatusOid=".1.3.6.1.4.1.232.22.2.4.1.1.1.21";
    private static String RackServerBPowerOid=".1.3.6.1.4.1.232.22.2.4.1.1.1.25";
    private static String RackServerBLedOid=".1.3.6.1.4.1.232.22.2.4.1.1.1.26";
  
    public Hashtable ddRackServBpres = null;
    /**
     * Static, so the measurement lookup in the constructor runs once per JVM rather than once per
     * instance.
     */
    public static boolean ft = true;
    /**
     * Static count shared by every instance; it stays 0 if the lookup returned null, since nothing
     * else assigns it.
     */
    private static int numMeasures;  


    public CpqRackBladeTest(String[] aparams)
    {
        super(aparams);

        // the measure count is looked up only for the first instance
        if (ft)
            {
                ft = false;
                String params[] = new EgThresholdInfo("agent")
                        .getMeasurementsForTest("CpqRackBladeTest");
                if (params != null)
                    numMeasures = params.length;

                params = null;
            }
        // The measure count and the length of the default array both come from numMeasures, so
        // with a count of 4 every one of the four defaults is -5.
        setMeasureCount(numMeasures);
        double initialValue[] = new double[numMeasures];
        for (int i = 0; i < numMeasures; i++)
            {
                initialValue[i] = -5;
            }

        setDefaultFinalValues(initialValue);
        // Together with the defaults above, -5 is the value used wherever a blade field is
        // missing, matching what getInteger and the string defaults below produce.
        eg_default_value = -5;
        isDynamicInfoTest = true;
    }

    /**
     * Parses the presence value, returning -5 for null, empty or unparsable text; for example "3"
     * gives 3 and "" gives -5.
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

    /**
     * Gives the test an empty public table at the start of each computeMeasures call.
     */
    public void freeTest()
    {
        ddRackServBpres = new Hashtable();
    }

    @Override
    public void computeMeasures(Hashtable params)
    {
        // One local table per walked column, mapping lhs entries to rhs values; none of them
        // outlives the run.
        Hashtable htRackServBRack = new Hashtable();
        Hashtable htRackServBChasis = new Hashtable();
        Hashtable htRackServIndex = new Hashtable();
        Hashtable htRackServBName = new Hashtable();
        Hashtable htRackServBPres = new Hashtable();
        Hashtable htRackServBhealthstat = new Hashtable();
        Hashtable htRackServBPower = new Hashtable();
        Hashtable htRackServBLed = new Hashtable();
        Hashtable htRackServBEnclosure = new Hashtable();
        freeTest();

        try
            {
                // Each walk must succeed and return at least one row before the next runs, so a
                // single failed or empty column means no blade is measured this time. lhs and rhs
                // are copied into the column table right after each walk.
                if (!runSnmpCmdForOid(RackServerBRackOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htRackServBRack.put(lhs[i], rhs[i]);
                System.out
                        .println("[RackServerBTest] Snmpwalk RackServerBlade Rack Values ===> "
                                + htRackServBRack.size());

                if (!runSnmpCmdForOid(RackServerBChasisOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htRackServBChasis.put(lhs[i], rhs[i]);
                System.out
                        .println("[RackServerBTest] Snmpwalk Rack Server Blade Chasis Values ===> "
                                + htRackServBChasis.size());
                if (!runSnmpCmdForOid(RackServerBIndexOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htRackServIndex.put(lhs[i], rhs[i]);
                System.out
                        .println("[RackServerBTest] EnclModel Rack Server Blade Index Values ===> "
                                + htRackServIndex.size());
                if (!runSnmpCmdForOid(RackServerBNameOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htRackServBName.put(lhs[i], rhs[i]);
                System.out
                        .println("[RackServerBTest] Snmpwalk Rack Server Blade Name Values ===> "
                                + htRackServBName.size());
                if (!runSnmpCmdForOid(RackServerBPresOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htRackServBPres.put(lhs[i], rhs[i]);
                System.out
                        .println("[RackServerBTest] Snmpwalk Rack Server Blade Present Values  ===> "
                                + htRackServBPres.size());
                if (!runSnmpCmdForOid(RackServerBHealtStatusOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htRackServBhealthstat.put(lhs[i], rhs[i]);
                System.out
                        .println("[RackServerBTest] Snmpwalk Rack Server Blade status Values  ===> "
                                + htRackServBhealthstat.size());
                if (!runSnmpCmdForOid(RackServerBPowerOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htRackServBPower.put(lhs[i], rhs[i]);
                System.out
                        .println("[RackServerBTest] Snmpwalk Rack Server Blade power Values  ===> "
                                + htRackServBPower.size());
                if (!runSnmpCmdForOid(RackServerBLedOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htRackServBLed.put(lhs[i], rhs[i]);
                System.out
                        .println("[RackServerBTest] Snmpwalk Rack Server Blade LED Values  ===> "
                                + htRackServBLed.size());

                if (!runSnmpCmdForOid(RackServerEnclosureOid))
                    return;
                if (lhs == null || lhs.length == 0)
                    return;
                for (int i = 0; i < lhs.length; i++)
                    htRackServBEnclosure.put(lhs[i], rhs[i]);
                System.out
                        .println("[RackServerBTest] Snmpwalk Rack Server Blade LED Values  ===> "
                                + htRackServBEnclosure.size());

                // The index column's keys are used to look up every other column, so a key missing
                // elsewhere gives null for that field.
                for (Enumeration e = htRackServIndex.keys(); e
                        .hasMoreElements();)
                    {
                        String index = (String) e.nextElement();

                        String rack = (String) htRackServBRack.get(index);
                        String chasis = (String) htRackServBChasis.get(index);
                        String name = (String) htRackServBName.get(index);
                        String enc = (String) htRackServBEnclosure.get(index);
   
                        String entstring = null;
                        
                        // blades named "Unknown" are told apart by enclosure and index
                        if(name!=null && name.equalsIgnoreCase("Unknown"))
                        	{
                        	// For rack "1", chassis "1", enclosure "2" and key "5" this gives
                        	// "Rack_1_Chassis_1__Blade_2_5"; keeping the key in the name keeps
                        	// several "Unknown" blades apart. A null rack, chassis or enclosure
                        	// prints as "null".
                        	entstring = "Rack_" + rack
                            + "_Chassis_" + chasis + "_"
                            + "_Blade_" + enc + "_" + index; 	
                        	}
                        else
                        	{
                        	  // For a named blade the key is left out, so two rows with the same
                        	  // name in the same rack and chassis produce the same entity string.
                        	  entstring = "Rack_" + rack
                              + "_Chassis_" + chasis + "_"
                              + "_Blade_" +  name;	
                        	}

                        String pres = (String) htRackServBPres.get(index);
                        String health = (String) htRackServBhealthstat.get(index);
                        String power = (String) htRackServBPower.get(index);
                        String led = (String) htRackServBLed.get(index);

                        int defaultValue = -5;
                        int presInt = getInteger(pres);


                        String ft_StateVal = "-";

                        // Missing health, power and LED strings become "-5", so new Double below
                        // reads them as -5.0.
                        if(health==null || health.length()==0)
                        	health = "-5";
                        
                        if(power==null || power.length()==0)
                        	power = "-5";
                        
                        if(led==null || led.length()==0)
                        	led = "-5";
                        
                        ArrayList values = new ArrayList();
                        values.add(new Double(presInt));
                        // When numMeasures is 1, only presence is sent; above 1, the four values
                        // follow in presence, health, power, LED order.
                        if(numMeasures>1)
                        	{
                        	  // new Double parses these strings; a non-numeric value throws
                        	  // NumberFormatException, which the catch below logs, ending the loop
                        	  // for the remaining blades.
                        	  values.add(new Double(health));
                              values.add(new Double(power));
                              values.add(new Double(led));
                        	}
  
                        addNewMeasure(entstring, values);
                        System.out.println("DD Rack server Blade : "+ddRackServBpres);
                        System.out.println("Info " + entstring
                                + " MeasureList " + values);

                    }

            }
        catch (Exception e)
            {
                // Any exception from the walks, the join or the parsing is logged and ends the
                // run; blades already passed to addNewMeasure keep their measures.
                logToErrorFile("[CpqRackServerBTest].computeMeasures()",
                        "Exception ", e.toString());

            }
    }

    public static void main(String[] args)
    {
        // Runs one collection from the command line; the first construction also performs the
        // static measurement lookup.
        new CpqRackBladeTest(args).computeMeasures(new Hashtable());
    }
}
