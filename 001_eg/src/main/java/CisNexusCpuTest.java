/*
 * Reads three SNMP columns for Cisco Nexus CPU entries: a description column and two usage
 * columns. getMeasure turns each column into a table keyed by instance suffix. computeMeasures
 * joins the three tables on that key and reports two numbers per entry. The instance is named
 * "CPU-" plus the description when the description column returned data; otherwise the values are
 * reported without a name. findString strips a "Gauge: " prefix, and getDoubleValue turns text
 * into a double, with -5 marking a missing or unreadable value.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class helps in getting the CPU Info for Cisco Nexus devices
 *  <br>
 *<b>What It Measures :<i>Cpu Usage</i></b><br> 
 *<b>OID Used: </b> 
 *.1.3.6.1.4.1.9.9.109.1.1.1.1.2,.1.3.6.1.4.1.9.9.109.1.1.1.1.7,.1.3.6.1.4.1.9.9.109.1.1.1.1.8
 *<br>
 *Formulae :<br>
 *  No formula involved
 *	<br><br><br>
 * <b>Composite metric details : NA</b>
 * <br>
 */


class CisNexusCpuTest extends EgSnmpGenericTest
{
   /**
    * Ensures a failed read of the first usage column is logged only once per instance.
    */
   boolean isFirst = true;
    public CisNexusCpuTest(String args[])
    {
        super(args);
        // Two measures per entry, matching the two values added to each measure list below.
        setMeasureCount(2);
        snmpPortNo   = getValueForParam("snmpPort");
        snmpVersion  = getValueForParam("snmpVersion");
        community    = getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }

   /*** Overriding the base class API
     * computeDynamicMeasure should be implemented
     * 
     * @param paramHash
     *            "Hashtable " of params
     */
    public void computeMeasures(Hashtable paramHash) 
    {
        try {

            Hashtable des = getMeasure(".1.3.6.1.4.1.9.9.109.1.1.1.1.2");
            Hashtable oid1 = getMeasure(".1.3.6.1.4.1.9.9.109.1.1.1.1.7");
            Hashtable oid2 = getMeasure(".1.3.6.1.4.1.9.9.109.1.1.1.1.8");
            // Without the first usage column there is nothing to report, so the run ends with no
            // measures.
            if (oid1 == null || oid1.size() == 0) {
                if(isFirst){
                    logToErrorFile("Error :","CisNexusCpuTest "
                                + "error occured in getMeasure for targetHost:",targetHost);
                    isFirst = false;
                }
                return;
            }
            boolean isDescMissing = true;
            Enumeration interfaces;
            // Keys come from the description table when it has entries, otherwise from the first
            // usage table.
            if(des!= null && des.size()>0){
                    interfaces = des.keys();
                    isDescMissing = false;
            } else {
                    interfaces = oid1.keys();
            }
            while (interfaces.hasMoreElements()) {
                String oid = (String) interfaces.nextElement();
                String desc = (String)des.get(oid);
                String usage = (String)oid1.get(oid);
                String usage1 = (String)oid2.get(oid);
                // A missing or blank value becomes "-5", so the entry is still reported with -5 in
                // that position.
                if(usage == null || usage.trim().length() == 0){
                    usage = "-5";
                }
                if(usage1 == null || usage1.trim().length() == 0){
                    usage1 = "-5";
                }
                // For example, "Gauge: 37" becomes "37", which getDoubleValue reads as 37.0.
                usage = this.findString(usage);
                usage1 = this.findString(usage1);
                ArrayList measureList = new ArrayList();
                measureList.add(new Double(getDoubleValue(usage)));
                measureList.add(new Double(getDoubleValue(usage1)));
                if(!isDescMissing){
                        String key = "CPU-" + desc;
                        addNewMeasure(key, measureList);
                } else{
                        addNewMeasure(measureList);
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //This method is called repeatedly with each oid value
    public Hashtable getMeasure(String oid) 
    {
        
	// runSnmpCmdForOid fills the parallel arrays lhs (keys) and rhs (values) that the loop reads.
	boolean runstat = runSnmpCmdForOid(oid);
	Hashtable hash = new Hashtable();
        String desc = "";
        String val = "";
        try{
        if (runstat) 
        {
            for (int i = 0; i < lhs.length; i++) 
            {
                // Rows whose key starts with "." are skipped; keys and values are trimmed, so lhs
                // "1 " with rhs " 12" is stored as "1" to "12".
                if(!lhs[i].startsWith("."))
                hash.put(lhs[i].trim(), rhs[i].trim());
            }
        }
        }catch(Exception e){
             logToErrorFile("Error :","CisNexusCpuTest "+"error occured in getMeasure",e.toString());
             e.printStackTrace();
        }

        // On failure the table holds whatever was added before the error, and it may be empty.
        return hash;
    }
    // strips the "Gauge: " prefix from an SNMP value, if present
    private String findString(String input){
        // Returns null if an exception is raised, for example when input is null.
        String s = null;
        try{
           if(input.trim().indexOf("Gauge:") >= 0)
            s = input.substring(input.indexOf("Gauge: ")+7);
           else
            s = input;
        }catch(Exception e){
            e.printStackTrace();
        }
        return s;
     }

    // text that is not numeric gives -5, so the other instances are still reported
    private double getDoubleValue(String str){
        // Unparsable text keeps -5.0; for example "12.5" gives 12.5, while "n/a" gives -5.0 and a
        // stack trace.
        double value = -5.0;
        try{
            value = Double.parseDouble(str);
        }catch(Exception e){
            e.printStackTrace();
        }
        return value;
    }

}
