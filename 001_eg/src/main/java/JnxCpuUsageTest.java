/*
 * Reads per-row usage values through two SNMP walks keyed by the same row index, one giving names
 * and one giving usage. Each numeric usage value is added as a one-value measure under its row's
 * name. getMeasure turns one walk into a table from row key to value, and returns an empty table
 * if the walk fails.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class JnxCpuUsageTest extends EgSnmpGenericTest
{
   /**
    * Constructor method which loads up the instance variables
    *
    * @param as Array of Parameter=Value sets
    */
   public JnxCpuUsageTest(String as[])
   {
		super(as);
        snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community=getValueForParam("snmpCommunity");

        //no. of Measures
        setMeasureCount(1);
		isNewDynamicInfoTest=true;
    }

    /**
     * Computes the measures.
     * 
     * @param hashtable
     */
    public void computeMeasures(Hashtable hashtable) {
		
		Hashtable tmpDescr        = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.5");
		Hashtable tmpCpuUsage = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.8");
		String str = "",value = "";
		Enumeration emForTmpDescr = tmpDescr.keys();
		while (emForTmpDescr.hasMoreElements()) {
			str = (String) emForTmpDescr.nextElement();
			String cpuName = (String) tmpDescr.get(str);
			// Only keys from the description walk are visited, so rows found only in the usage
			// walk are ignored.
			String cpuMeasure = (String)tmpCpuUsage.get(str);
			ArrayList al = new ArrayList();
			// A null or non-numeric usage value skips that row only.
			if (cpuMeasure == null) {
				continue;
			}
			try {
				// The Double constructor trims surrounding whitespace, so " 37 " gives [37.0].
				al.add(new Double(cpuMeasure));
			} catch (NumberFormatException e) {
				continue;
			}
			System.out.println("[JnxCpuUsageTest]====cpuName:" + cpuName + "\t" + "Measure:" +al);		
			addNewMeasure(cpuName,al);
		}		
	
	}

    public Hashtable getMeasure(String oid)
	{
		boolean status =runSnmpCmdForOid(oid);	
		Hashtable ht=new Hashtable();
		String key="",value="";
		if(status)
		{	
			// lhs holds the row keys and rhs the values at matching indexes.
			for (int i=0;i<lhs.length;i++)
			{  
				key= lhs[i];
				value =rhs[i];
				ht.put(key,value);
			}
		}
		return ht;
	}
    
}
