/*
 * Reports one SNMP value per table row, named by a second column from the same table.
 * computeMeasures reads a name column and a value column through getMeasure and matches rows by
 * the index key they share. Only rows whose value parses to a number above zero are reported. A
 * missing or unparsable value becomes -5 and so is dropped.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class JexCpuUsageTest extends EgSnmpGenericTest{

	

	public JexCpuUsageTest(String args[]) 
	{
        super(args);
        snmpPortNo=this.getValueForParam("snmpPort");
		snmpVersion = this.getValueForParam("snmpVersion");
		community = this.getValueForParam("snmpCommunity");
			
		setMeasureCount(1);	
		this.isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ignoreThis) 
	{
		Hashtable myTable	= getMeasure (".1.3.6.1.4.1.2636.3.1.13.1.5");
		
		Hashtable myTable1	= getMeasure (".1.3.6.1.4.1.2636.3.1.13.1.8");
		
		String CpuName		= "";	

		String Sel			= "";
		
		double Sel_double	= -5;					 

		Enumeration b_Enum = myTable.keys();

		while(b_Enum.hasMoreElements()) 
		{
			String key = (String)b_Enum.nextElement();

			Sel = (String)myTable1.get(key);
			
			try {									
				if (Sel != null) 
				{
					Sel_double = Double.parseDouble(Sel);
				}
				else
				{
					Sel_double = -005;
					
				  	this.logToErrorFile("Exception","JexCpuUsageTest Exception occured while double conversion for targetHost:",targetHost);
					 
				}
			} catch(Exception mue) 
			{
			  Sel_double = -005;
			}
  			if(Sel_double >0)
  				{

					CpuName = (String)myTable.get(key);

					ArrayList al_list	= new ArrayList();
					al_list.add(new Double(Sel_double));


					System.out.println("[JnxCpuUsageTest]====cpuName:" + CpuName + "\t" + "Measure:" + al_list);

					this.addNewMeasure(CpuName, al_list);
  				}
			
		}
	}
	
	public Hashtable getMeasure(String string)
	{
		
		// Pairs lhs[i] with rhs[i] from the query as row index and value; a failed query yields an
		// empty table.
		boolean b_dataUpdated	= runSnmpCmdForOid(string);
		
		Hashtable table 		= new Hashtable();
		
		if (b_dataUpdated)
		{
			String name 	= "";
			
			String value	= "";
			
			for(int i = 0; i < lhs.length; i++) 
			{
				table.put(lhs[i], rhs[i]);
			}
		}
		
		return table;
	}
}
