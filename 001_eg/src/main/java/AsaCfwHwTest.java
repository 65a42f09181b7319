/*
 * Polls two SNMP tables that share row indexes and turns each row's status code into one measure
 * value plus a status word. getMeasure pairs the lhs and rhs arrays left by runSnmpCmdForOid into
 * an index-to-value table. computeMeasures walks the indexes of the first table, names rows 4, 6
 * and 7, reads the code from the second table and maps it. The status words go into the public dd
 * table, which the detail class reads by row name.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class AsaCfwHwTest extends EgSnmpGenericTest
{
	public Hashtable dd 	= new Hashtable();

	public AsaCfwHwTest(String[] args)
	{
		super(args);
		// Fills the inherited SNMP connection fields from the snmpPort, snmpVersion and
		// snmpCommunity parameters.
		snmpPortNo 				= getValueForParam("snmpPort");
		snmpVersion				= getValueForParam("snmpVersion");
		community				= getValueForParam("snmpCommunity");
		setMeasureCount(1);
	}

	public void computeMeasures(Hashtable params)
	{
		String oid			= ".1.3.6.1.4.1.9.9.147.1.2.1.1.1.4";
		String oidDesc			= ".1.3.6.1.4.1.9.9.147.1.2.1.1.1.3";

		Enumeration enu 		= null;

		Hashtable measure_2_ht 		= null;
		Hashtable measure_3_ht 		= null;
		
		String key			= "";
		String desc			= "";
		
		double measureValue		= 0;
		
		ArrayList measure = null;

		measure_2_ht 			= getMeasure(oid);
		measure_3_ht 			= getMeasure(oidDesc);
		enu				= measure_2_ht.keys(); 
		
		while(enu.hasMoreElements())
		{
			measure 		= new ArrayList();
			
			key			= (String)enu.nextElement();
			desc			= "";
			
			// Keys other than these get an empty name, which addNewMeasure drops.
			if( key.equals("4") )
				desc		= "NetInterface";
			
			if( key.equals("6") )
				desc		= "PrimaryUnit";
			
			if( key.equals("7") )
				desc		= "SecondaryUnit";

			// The code comes from the table fetched with oidDesc. Every index of the first table
			// must also be in the second, since Double.parseDouble(null) throws
			// NullPointerException.
			measureValue 		= Double.parseDouble((String)measure_3_ht.get(key));
			
			// Codes 3 to 10 give the code minus 3, while codes 1 and 2 give 8 and 9; code 2 gives
			// 9 with "Up" and code 3 gives 0 with "Down". Any other code leaves the list empty and
			// dd unchanged.
			if(measureValue == 1) // Other
			{
				measure.add(new Double(8));
				dd.put(desc, new String("Other"));
			}

			if(measureValue == 2) // Up
			{
				measure.add(new Double(9));
				dd.put(desc, new String("Up"));
			}

			if(measureValue == 3) // Down
			{
				measure.add(new Double(0));
				dd.put(desc, new String("Down"));
			}

			if(measureValue == 4) // Error
			{
				measure.add(new Double(1));
				dd.put(desc, new String("Error"));
			}
			
			if(measureValue == 5) // Over Temperature
			{
				measure.add(new Double(2));
				dd.put(desc, new String("overTemp"));
			}
			
			if(measureValue == 6) // Busy
			{
				measure.add(new Double(3));
				dd.put(desc, new String("Busy"));
			}
			
			if(measureValue == 7) // No Media
			{
				measure.add(new Double(4));
				dd.put(desc, new String("NoMedia"));
			}
			
			if(measureValue == 8) // Backup
			{
				measure.add(new Double(5));
				dd.put(desc, new String("Backup"));
			}
			
			if(measureValue == 9) // Active
			{
				measure.add(new Double(6));
				dd.put(desc, new String("Active"));
			}
			
			if(measureValue == 10) // Stand-By
			{
				measure.add(new Double(7));
				dd.put(desc, new String("StandBy"));
			}
			System.out.println("[CfwHardwareTest]key====>"+desc+ "value :: "+measure);
			
			addNewMeasure(desc,measure);
		}
	}

	public Hashtable getMeasure(String oid)
	{
		boolean result 		= runSnmpCmdForOid(oid);
		Hashtable retHash	= new Hashtable();
		
		String label		= "";
		String measure		= "";
		
		// When the SNMP run fails the table stays empty, so computeMeasures adds no measures.
		if(result)
		{
			for(int i=0;i<lhs.length;i++)
			{
				retHash.put(lhs[i],rhs[i]);
			}
		}
		return retHash;
	}

	public static void main(String args[])
	{
		AsaCfwHwTest test = new AsaCfwHwTest(args);
		test.computeMeasures(new Hashtable());
	}
}
