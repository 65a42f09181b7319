/*
 * Reports one temperature value per CPU instance read over SNMP. computeMeasures fetches the
 * instance, name and temperature columns through getMeasure, which returns each column as a table
 * keyed by the same left-hand index. It then joins the three tables on that key. A missing name
 * becomes "CPU - <index>" and a missing temperature becomes -5.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class ESKMCpuTest extends EgSnmpGenericTest
{
	/**
	 * Makes the empty-instance error get logged only on the first run that sees it.
	 */
	boolean isFirst = true;
	
	public ESKMCpuTest(String[] tempTestParts)
	{
		super(tempTestParts);
		snmpPortNo		= getValueForParam("snmpPort");
		snmpVersion		= getValueForParam("snmpVersion");
		community		= getValueForParam("snmpCommunity");
		setMeasureCount(1);
	}
	// .1.3.6.1.4.1.11.13.1.3.2.4.1.1  enclowInstanceName
	// .1.3.6.1.4.1.11.13.1.3.2.4.1.2  enclowCPUName
	// .1.3.6.1.4.1.11.13.1.3.2.4.1.3	 enclowCPUTemp
	public void computeMeasures(Hashtable params)
	{
		Hashtable logicalEnclowInstance = getMeasure(".1.3.6.1.4.1.11.13.1.3.2.4.1.1");
		Hashtable logicalenclowCPUNameLookup  = getMeasure(".1.3.6.1.4.1.11.13.1.3.2.4.1.2");
		Hashtable logicalenclowCPUTempLookup  = getMeasure(".1.3.6.1.4.1.11.13.1.3.2.4.1.3");
		if( logicalEnclowInstance == null || logicalEnclowInstance.size() == 0 )
		 {
			if(isFirst){
				logToErrorFile("Error :" , "ESKMCpuTest error occured in Compute Measures for ", targetHost);
			}	
			isFirst = false;
		}
		
		Enumeration instIdx = logicalEnclowInstance.keys();
		while(instIdx.hasMoreElements())
		{
			String instance = (String)instIdx.nextElement();
			String instanceName = (String)logicalenclowCPUNameLookup.get(instance);
			String InstanceTempValue = (String)logicalenclowCPUTempLookup.get( instance );
			if(instanceName == null ||instanceName.trim().length() == 0)
			{
				// For instance key "3" the name becomes "CPU - 3".
				instanceName = "CPU - " + instance;
			}
			if(InstanceTempValue == null ||InstanceTempValue.trim().length() == 0)
			{
				InstanceTempValue = "-5";
			}
			ArrayList actDataList = new ArrayList();
			actDataList.add(new Double(InstanceTempValue));
			System.out.println("[ESKMCpuTest]info====      >" + instanceName +"  measure::      " +actDataList);
			addNewMeasure(instanceName, actDataList);
	    } 
	}
		
		
	/**
	 * Runs the SNMP query for oid and copies each lhs/rhs pair from the result into a table,
	 * skipping left sides that begin with "."; when the query fails the table comes back empty.
	 */
	public Hashtable getMeasure(String oid)
	{
		boolean success = runSnmpCmdForOid(oid);
		Hashtable opHash = new Hashtable();
		String key = "";
		String value = "";
			if( success )
			{
				for (int index=0; index < lhs.length; index++)
				{
				  if (!lhs[index].startsWith("."))
				   {
				 	  opHash.put(lhs[index], rhs[index]); 
				   }
		  		}
			  }
		return opHash;
	}

	public static void main(String args[])
	{
		String[] tempTestParts = {"-host", "192.168.8.247", "-port", "NULL","-snmpPort", "161","-snmpversion", "v1", "-snmpCommunity", "public"};
		ESKMCpuTest eskm = new ESKMCpuTest(tempTestParts);
		Hashtable ip = new Hashtable();
		eskm.computeMeasures(ip);
	}
}
