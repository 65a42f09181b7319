/*
 * Reports total, used and free memory in MB and the percentage used, from two SNMP values read by
 * getMeasure. A value that can't be read stays -5. Free memory is derived only when both inputs
 * are non-negative, and the percentage only when the total is positive.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class ESKMMemoryTest extends EgSnmpGenericTest
{
	private double bytesToMB = 1024*1024;
	
	public ESKMMemoryTest(String []tempTestParts)
	{
		super(tempTestParts);
		snmpPortNo   	= getValueForParam("snmpPort");
		snmpVersion  	= getValueForParam("snmpVersion");
		community    	= getValueForParam("snmpCommunity");

		setMeasureCount(4);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params)
	{
		double Tot_Memory_Oid = getMeasure(".1.3.6.1.4.1.11.13.1.3.2.6.0");
		double Use_Memory_Oid = getMeasure(".1.3.6.1.4.1.11.13.1.3.2.5.0");
		double fre_Mem_Oid = -5;
		double Memo_Util_Oid = -5;
		if(Tot_Memory_Oid > 0 )
		{
		  // 2147483648 bytes becomes 2048 MB; with used at 1073741824 bytes (1024 MB), free is
		  // 1024 and utilisation is 50.
		  Tot_Memory_Oid = Tot_Memory_Oid/ bytesToMB;
		}
		if(Use_Memory_Oid >0)
		{
		  Use_Memory_Oid = Use_Memory_Oid / bytesToMB;
		}
		if(Tot_Memory_Oid >= 0 && Use_Memory_Oid >= 0)
		{
		  fre_Mem_Oid = Tot_Memory_Oid - Use_Memory_Oid;
		}
		if(Tot_Memory_Oid >0 )
		{
		  Memo_Util_Oid = (Use_Memory_Oid/Tot_Memory_Oid)*100;
		}
		ArrayList actDataList = new ArrayList();
		actDataList.add(new Double(Tot_Memory_Oid));
		actDataList.add(new Double(Use_Memory_Oid));
		actDataList.add(new Double(fre_Mem_Oid));
		actDataList.add(new Double(Memo_Util_Oid));
		System.out.println("[ESKMMemoryTest]:Non Info====================>" +actDataList);
		addNewMeasure(actDataList);
	}
	/**
	 * Returns the value parsed from the last rhs entry of the query, or -5 when the query fails or
	 * that entry is not a number.
	 */
	public double getMeasure(String oid)
	{
		boolean success = runSnmpCmdForOid(oid);
		String key = "";
		double   value = -5;
		if( success )
		{
			for (int index=0; index < lhs.length; index++)
			{
				 String val = rhs[index];
				 try
				 {
					value = Double.parseDouble(val);
				 }
				 catch(Exception e)
				 {
				 	value = -5;
					e.printStackTrace();
				 }
		  	}
		}
		return value;
	}
			
}
