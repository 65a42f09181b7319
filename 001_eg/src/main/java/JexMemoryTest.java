/*
 * Reports three SNMP values per table row, named by a name column. computeMeasures reads four
 * columns through getMeasure, a name column and three value columns, and joins them on the shared
 * row index. Rows whose first value is not above zero are skipped, including missing ones mapped
 * to -5. For the other rows, the remaining two values are reported as parsed, or as -5.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JexMemoryTest extends EgSnmpGenericTest{

	

	public JexMemoryTest(String args[]) 
	{
        super(args);
        snmpPortNo=this.getValueForParam("snmpPort");
		snmpVersion = this.getValueForParam("snmpVersion");
		community = this.getValueForParam("snmpCommunity");
			
		setMeasureCount(3);	
		this.isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ignoreThis) 	
	{
		Hashtable myTable_name	= getMeasure (".1.3.6.1.4.1.2636.3.1.13.1.5");
			
		Hashtable myTable_mem	= getMeasure (".1.3.6.1.4.1.2636.3.1.13.1.15");
		
		Hashtable myTable_buf	= getMeasure (".1.3.6.1.4.1.2636.3.1.13.1.11");
		
		Hashtable myTable_cac	= getMeasure (".1.3.6.1.4.1.2636.3.1.13.1.12");
		
		String nameJexMem	= "";
		
		String SelJexMem	= "";	

		String BufJexMem	= "";
		
		String CacJexMem	= "";
		
		double SelJexMem_d	= -5;					 
		
		double BufJexMem_d	= -5;

		double CacJexMem_d	= -5;

		Enumeration b_Enum = myTable_name.keys();

		while(b_Enum.hasMoreElements()) 
		{	

			String key = (String)b_Enum.nextElement();
			
			SelJexMem_d = getDoubleValue((String)myTable_mem.get(key));
			
			if(!(SelJexMem_d > 0))
				continue;
			
			nameJexMem = (String)myTable_name.get(key);
			
			BufJexMem = (String)myTable_buf.get(key);
			
			CacJexMem = (String)myTable_cac.get(key);
			
			BufJexMem_d = getDoubleValue(BufJexMem);
			
			CacJexMem_d = getDoubleValue(CacJexMem);
			
			ArrayList al_list	= new ArrayList();
			
			al_list.add(new Double(SelJexMem_d));
			
			al_list.add(new Double(BufJexMem_d));
			
			al_list.add(new Double(CacJexMem_d));
			
			System.out.println("[JexMemoryTest_ex]====cpuName:" + nameJexMem + "\t" + "Measure:" + al_list);
			
			this.addNewMeasure(nameJexMem, al_list);
			
		}
	}
	
	public Hashtable getMeasure(String string)
	{
		
		// Copies the query's lhs and rhs arrays pairwise into a table keyed by row index. A failed
		// query gives an empty table, so when the name column fails, no rows are reported.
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
	
	/**
	 * Null gives -5 silently, while unparsable text logs the target host and also gives -5.
	 */
	private double getDoubleValue(String Doublevalue)
	{
		double value = -5;
		
		try{
			
			if(Doublevalue != null)
				value = Double.parseDouble(Doublevalue);
			else 
				value = -005;

		}
			catch(final Exception e)
  			{
  				this.logToErrorFile("Exception","JexMemoryTest Exception occured while double conversion for targetHost:",targetHost);
  				value =-005;
  			}
		
		return value;
		
	}
	
	/**
	 * Manual run with fixed arguments: builds the test and computes measures once against an empty
	 * Hashtable.
	 */
	public static void main(String as[]) {
        String a_args[] = {
            "-host", "192.168.8.57","-port","NULL","-snmpPort","161","-snmpversion","v1","-snmpCommunity","public"
        };
        JexMemoryTest memoryTest = new JexMemoryTest(a_args);
        memoryTest.computeMeasures( new Hashtable());
    }
}
