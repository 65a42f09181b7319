/*
 * Chooses one of two session-statistics back ends from the Jco_version parameter and forwards its
 * measurement, output, data and DD-list calls to that delegate. The constructor builds either a
 * Jco2 or a Jco3 delegate, using the Jco2 one when the parameter is absent. It then points the
 * shared static lists and NaDbl at that delegate's values. Each forwarding method repeats the same
 * version check before delegating. main decrypts the password argument, builds an instance and
 * prints the raw data and sample DD lists.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class AsAbapSessBase
        extends GenericTest
{

    /**
     * The constructor sets exactly one of base2 and base3 when the version is null or starts with
     * 2 or 3; for any other version both stay null.
     */
    AsAbapSessJco2Base base2 = null;
    AsAbapSessJco3Base base3 = null;
    boolean            useJco2 = false;

    /**
     * These are static, so every instance shares them, and each construction reassigns them to the
     * newest delegate's values. With an unrecognised version they keep their previous values: at
     * first null for finalMetricsList and NaDbl, and empty lists for the other two.
     */
    protected static ArrayList finalMetricsList = null;
    protected static ArrayList taskTypesList    = new ArrayList ();
    protected static ArrayList dummyMeasuresList= new ArrayList ();
    protected static Double    NaDbl             = null;

    /**
     * Only the first character of the raw Jco_version value is tested, so a value of 3.0 selects
     * the Jco3 delegate and 2.1 the Jco2 one.
     */
    String             jcoVersion       = null;

    public AsAbapSessBase (String[] args)
    {
        super (args);

        jcoVersion = getValueForParam ("Jco_version");

        // A null version falls to the else branch and defaults to the Jco2 delegate. A non-null
        // value starting with neither 2 nor 3 builds no delegate at all.
        if (jcoVersion != null)
        {
            if (jcoVersion.startsWith("2"))
            {
                // The delegate receives the same args array. Its lists replace the static ones, so
                // code reading finalMetricsList and the others sees the delegate's values.
                base2  = new AsAbapSessJco2Base (args);
                finalMetricsList  = base2.finalMetricsList;
                taskTypesList     = base2.taskTypesList;
                dummyMeasuresList = base2.dummyMeasuresList;
                NaDbl             = base2.NaDbl;
            }
            else if (jcoVersion.startsWith("3"))
            {
                base3  = new AsAbapSessJco3Base (args);
                finalMetricsList  = base3.finalMetricsList;
                taskTypesList     = base3.taskTypesList;
                dummyMeasuresList = base3.dummyMeasuresList;
                NaDbl             = base3.NaDbl;
            }
        }
        else
        {
            base2  = new AsAbapSessJco2Base (args);
            finalMetricsList  = base2.finalMetricsList;
            taskTypesList     = base2.taskTypesList;
            dummyMeasuresList = base2.dummyMeasuresList;
            NaDbl             = base2.NaDbl;
        }   
    }

    /**
     * Runs the delegate's measurement step. With an unrecognised version nothing happens, because
     * neither branch matches and there is no final else.
     */
    public void computeMeasures (Hashtable params)
    {
        if (jcoVersion != null)
        {
            if (jcoVersion.startsWith("2"))
            {
                base2.computeMeasures (params);
            }
            else if (jcoVersion.startsWith("3"))
            {
                base3.computeMeasures (params);
            }
        }
        else
        {
            base2.computeMeasures (params);
        }    
    }

    /**
     * Output goes through the delegate, so messages follow that delegate's own output handling.
     * With an unrecognised version the message is dropped.
     */
    public void printOut (String outStr)
    {
        if (jcoVersion != null)
        {
            if (jcoVersion.startsWith("2"))
            {
                base2.printOut (outStr);
            }
            else if (jcoVersion.startsWith("3"))
            {
                base3.printOut (outStr);
            }
        }
        else
        {
            base2.printOut (outStr);
        }      
    }

    /**
     * Returns the delegate's DD list for userName and ddType, or null when the version is non-null
     * but starts with neither 2 nor 3. The two getters below use the identical dispatch.
     */
    public ArrayList getUserDDLists (String userName, String ddType)
    {
        if(jcoVersion != null)
        {
            if (jcoVersion.startsWith("2"))
            {
                return (base2.getUserDDLists (userName, ddType));
            }
            else if (jcoVersion.startsWith("3"))
            {
                return (base3.getUserDDLists (userName, ddType));
            }
            else
            {
                return null;
            }
        }
        else
        {
            return (base2.getUserDDLists (userName, ddType));
        }
    }

    public ArrayList getTransDDLists (String userName, String ddType)
    {
        if(jcoVersion != null)
        {
            if (jcoVersion.startsWith("2"))
            {
                return (base2.getTransDDLists (userName, ddType));
            }
            else if (jcoVersion.startsWith("3"))
            {
                return (base3.getTransDDLists (userName, ddType));
            }
            else
            {
                return null;
            }
        }
        else
        {
            return (base2.getTransDDLists (userName, ddType));
        }
    }

    public ArrayList getTaskTypeDDLists (String userName, String ddType)
    {
        if(jcoVersion != null)
        {
            if (jcoVersion.startsWith("2"))
            {
                return (base2.getTaskTypeDDLists (userName, ddType));
            }
            else if (jcoVersion.startsWith("3"))
            {
                return (base3.getTaskTypeDDLists (userName, ddType));
            }
            else
            {
                return null;
            }
        }
        else
        {
            return (base2.getTaskTypeDDLists (userName, ddType));
        }
    }    

    /**
     * queryType is passed through unchanged; main uses USERS, TRANSACTIONS and TASKS. The method
     * gives null under the same version condition as the DD getters.
     */
    public Hashtable getData (String queryType)
    {
        if(jcoVersion != null)
        {
            if (jcoVersion.startsWith("2"))
            {
                return (base2.getData (queryType));
            }
            else if (jcoVersion.startsWith("3"))
            {
                return (base3.getData (queryType));
            }
            else
            {
                return null;
            }
        }
        else
        {
            return (base2.getData (queryType));
        }
    }

    /**
     * The table under the key that, upper-cased, equals code (the included codes and names are
     * upper-cased), or null.
     */
    protected static Hashtable findIgnoreCase (Hashtable data, String code)
    {
        // Hashtable enumeration order is unspecified, so if two keys differ only in case, which
        // table comes back is not fixed. Only the key is upper-cased: key Dialog matches code
        // DIALOG but never code Dialog.
        java.util.Enumeration e = data.keys ();
        while (e.hasMoreElements ())
        {
            String key = (String) e.nextElement ();
            if (key.toUpperCase ().equals (code))
            {
                return (Hashtable) data.get (key);
            }
        }
        return null;
    }

    public static void main (String[] args)
    {
        // Replaces the value after the first -password flag with its decrypted form before the
        // args reach the constructor. Any later flags are not examined.
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equalsIgnoreCase ("-password"))
            {
                // password encrypted, must decrypt it.
                args[i+1] = EgCrypt.decrypt(args[i+1]);
                break;
            }
        }

        // The time printed below covers construction plus the three getData calls, but not the DD
        // lookups that follow.
        long                     startTime=System.currentTimeMillis();

        AsAbapSessBase          tester=new AsAbapSessBase(args);

        Hashtable   retHash;

        retHash = tester.getData ("USERS");
        tester.printOut (retHash.toString());
        retHash = tester.getData ("TRANSACTIONS");
        tester.printOut (retHash.toString());
        retHash = tester.getData ("TASKS");
        tester.printOut (retHash.toString());

        tester.printOut ("INFO : Total executing time in ms = " + (System.currentTimeMillis()-startTime));
 
        tester.printOut ("DD:");
        tester.printOut ("*****************************************************");
        tester.printOut ("User DD:");
        tester.printOut ("Response Time:");
        // The sample lookups use user SAPSYS, NA passed as the userName argument of
        // getTransDDLists, and task type AUTOABAP. Each of these is queried with the four ddType
        // codes RESPTI_DD, MEMORY_DD, DBREQTIME_DD and STEP_RESPTI_DD.
        tester.printOut (tester.getUserDDLists ("SAPSYS", "RESPTI_DD").toString());
        tester.printOut ("Memory :");
        tester.printOut (tester.getUserDDLists ("SAPSYS", "MEMORY_DD").toString());
        tester.printOut ("DB Request Time:");
        tester.printOut (tester.getUserDDLists ("SAPSYS", "DBREQTIME_DD").toString());
        tester.printOut ("Maximum step response Time:");
        tester.printOut (tester.getUserDDLists ("SAPSYS", "STEP_RESPTI_DD").toString());
        tester.printOut ("*****************************************************");
        tester.printOut ("Trans DD:");
        tester.printOut ("Response Time:");
        tester.printOut (tester.getTransDDLists ("NA", "RESPTI_DD").toString());
        tester.printOut ("Memory :");
        tester.printOut (tester.getTransDDLists ("NA", "MEMORY_DD").toString());
        tester.printOut ("DB Request Time:");
        tester.printOut (tester.getTransDDLists ("NA", "DBREQTIME_DD").toString());
        tester.printOut ("Maximum step response Time:");
        tester.printOut (tester.getTransDDLists ("NA", "STEP_RESPTI_DD").toString());
        tester.printOut ("Task Types DD:");
        tester.printOut ("Response Time:");
        tester.printOut (tester.getTaskTypeDDLists ("AUTOABAP", "RESPTI_DD").toString());
        tester.printOut ("Memory :");
        tester.printOut (tester.getTaskTypeDDLists ("AUTOABAP", "MEMORY_DD").toString());
        tester.printOut ("DB Request Time:");
        tester.printOut (tester.getTaskTypeDDLists ("AUTOABAP", "DBREQTIME_DD").toString());
        tester.printOut ("Maximum step response Time:");
        tester.printOut (tester.getTaskTypeDDLists ("AUTOABAP", "STEP_RESPTI_DD").toString());
    }
}
