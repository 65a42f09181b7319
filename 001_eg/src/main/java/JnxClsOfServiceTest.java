import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class JnxClsOfServiceTest extends EgSnmpGenericTest
{
   /**
    * Constructor method which loads up the instance variables
    *
    * @param as Array of Parameter=Value sets
    */
   public JnxClsOfServiceTest(String as[])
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
		
		// Service names and byte counts come from two walks joined by their shared row key.
		Hashtable tmpDescr        = getMeasure(".1.3.6.1.4.1.2636.3.15.3.1.2");
		Hashtable tmpCpuUsage = getMeasure(".1.3.6.1.4.1.2636.3.15.3.1.3");
		String str = "",value = "";
		Enumeration emForTmpDescr = tmpDescr.keys();
		while (emForTmpDescr.hasMoreElements()) {
			str = (String) emForTmpDescr.nextElement();
			String serviceName = (String) tmpDescr.get(str);
			String bytesOut= (String)tmpCpuUsage.get(str);
			ArrayList al = new ArrayList();
			// A missing or non-numeric byte count skips this row only; the rows still left are
			// reported.
			if (bytesOut == null) continue;
			try {
				al.add(new Double(bytesOut));
			} catch (NumberFormatException e) {
				continue;
			}
			// No separator between the name and "Measure:" in this log line.
			System.out.println("[JnxClsOfServiceTest]info:" + serviceName + "Measure:" +al);		
			addNewMeasure(serviceName,al);
		}		
	
	}
    
	
	/**
	 * Returns an empty table when the walk fails, so computeMeasures reports nothing for that run.
	 */
	public Hashtable getMeasure(String oid)
	{
		boolean status =runSnmpCmdForOid(oid);	
		Hashtable ht=new Hashtable();
		String key="",value="";
		if(status)
		{	
			// Relies on lhs and rhs being filled in parallel by the last SNMP call.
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
