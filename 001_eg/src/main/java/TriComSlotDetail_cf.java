/*
 * Reads module details over SNMP and reports them per module. computeMeasures walks four columns
 * (description, type, admin state and operational state) into maps keyed by row identifier. It
 * translates the two state codes into labels and adds a list of type, admin label and operational
 * label under each module's description. Modules with no description row are not reported, and
 * values missing from the other columns appear as null in the list.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TriComSlotDetail_cf extends EgSnmpGenericTest
{
    /**
     * Keeps the "no slots" error line to the first empty poll of this object.
     */
    boolean isFirst = true;
    public TriComSlotDetail_cf(String args[])
    {
        super(args);

        setConfigInfoTestFlag(true);
        setMeasureCount(4);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
    }

    public void computeMeasures(Hashtable params)
    {
        try
        {
            String module_des_oid = ".1.3.6.1.4.1.43.45.1.2.23.1.18.4.3.1.3";
            String module_type_oid = ".1.3.6.1.4.1.43.45.1.2.23.1.18.4.3.1.6";
            String admin_state_oid = ".1.3.6.1.4.1.43.45.1.2.23.1.18.4.3.1.8";
            String operState_oid = ".1.3.6.1.4.1.43.45.1.2.23.1.18.4.3.1.9";

            Hashtable module_des = getMeasure(module_des_oid);
            Hashtable module_type = getMeasure(module_type_oid);
            Hashtable admin_state = getMeasure(admin_state_oid);
            Hashtable operState = getMeasure(operState_oid);

            // Nothing is reported when the description walk returns no rows.
            if(module_des == null || module_des.size() == 0)
            {
                if(isFirst)
                {
                    logToErrorFile("Error :","TriComSlotDetail_cf No slots available for targetHost:", targetHost);
                    isFirst = false;
                }
                return;
            }
            Enumeration module_des_enum = module_des.keys();

            while(module_des_enum.hasMoreElements())
            {
                String module_des_enum_Str = (String)module_des_enum.nextElement();
                String module_des_values = (String)module_des.get(module_des_enum_Str);
                // Lookups use the description map's key, so a module missing from another walk
                // yields null for that value.
                String module_type_values = (String)module_type.get(module_des_enum_Str);
                String admin_state_values = (String)admin_state.get(module_des_enum_Str);
                String operState_values = (String)operState.get(module_des_enum_Str);

                // Null and "-" (the blank marker from getMeasure) are passed through unchanged;
                // any other value goes through the code-to-label translation.
                if(admin_state_values != null && !admin_state_values.equals("-"))
                {
                    admin_state_values = getAdminState(admin_state_values);
                }
                if(operState_values != null && !operState_values.equals("-"))
                {
                    operState_values = getOperState(operState_values);
                }
                ArrayList memalist = new ArrayList();
                memalist.add(module_type_values);
                memalist.add(admin_state_values);
                memalist.add(operState_values);
                // The module description serves as the measure's name.
                addNewMeasure(module_des_values,memalist);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Translates codes 1 to 4 into fixed labels and any other integer into "Unknown"; e.g. "3"
     * gives "Reset". Text that is not an integer is caught and yields an empty string.
     */
    private String getOperState(String operState_values)
    {
        String retStr = "";

        try
        {
            switch(Integer.parseInt(operState_values))
            {
                case 1: retStr= "Disable";
                    return retStr;
                case 2: retStr= "Enable";
                    return retStr;
                case 3: retStr= "Reset";
                    return retStr;
                case 4: retStr= "Test";
                    return retStr;
                default: retStr= "Unknown";
                    return retStr;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return retStr;
    }

    /**
     * Same scheme as getOperState with its own labels: "2" gives "Normal", "7" gives "Unknown",
     * and non-integer text gives "".
     */
    private String getAdminState(String admin_state_values)
    {
        String retStr = "";

        try
        {
            switch(Integer.parseInt(admin_state_values))
            {
                case 1: retStr= "Not-installed";
                    return retStr;
                case 2: retStr= "Normal";
                    return retStr;
                case 3: retStr= "Fault";
                    return retStr;
                case 4: retStr= "Forbitten";
                    return retStr;
                default: retStr= "Unknown";
                    return retStr;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return retStr;
    }

    /**
     * Maps each trimmed row identifier to its trimmed value, storing "-" for blank values so
     * callers can skip translating them; a failed walk yields an empty map.
     */
    private Hashtable getMeasure(String oid)
    {
        String key = "";
        String value = "";
        Hashtable ht = new Hashtable();
        boolean isRun = runSnmpCmdForOid(oid);


        try
        {
            if(isRun)
            {
                for(int i=0;i<lhs.length;i++)
                {
                    key = lhs[i].trim();
                    if(rhs[i] != null && rhs[i].trim().length() > 0)
                        value = rhs[i].trim();
                    else
                        value  = "-";
                    ht.put(key, value);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ht;
    }
}
