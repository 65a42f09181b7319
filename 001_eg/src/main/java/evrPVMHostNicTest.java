/*
 * Reports two status measures per network-interface row, named by the row's name column, from two
 * SNMP tables read one after the other. For each table prefix, computeMeasures walks the name,
 * column-100 and column-104 tables and joins them on the row key. It then remaps the status codes
 * and calls addNewMeasure once per row. getMeasure turns one column walk into a key-to-value
 * table, dropping keys that start with a dot.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class evrPVMHostNicTest extends EgSnmpGenericTest
{
    public evrPVMHostNicTest(String[] args)
    {
        super(args);
        // Two values are reported per interface: the remapped column-100 status, then the remapped
        // column-104 status.
        setMeasureCount(2);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
    }

    public void computeMeasures(Hashtable params)
    {
    	getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.1.1.1.1");
    	Hashtable nicName = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.1.1.1.2");
		Hashtable nicStatus_Min = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.1.1.1.100");
		Hashtable nicStatus_Max = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.1.1.1.104");

    	getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1000.1.1.1.1");
    	Hashtable winNicName = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1000.1.1.1.2");
		Hashtable winNicStatus_Min = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1000.1.1.1.100");
		Hashtable winNicStatus_Max = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1000.1.1.1.104");
			
		String key;
		String deviceName;

		String nicName_Min;
		String nicName_Max;
		ArrayList measureList;

    	// Each key of the name table is one interface, and the status tables are looked up with
    	// that same key.
    	Enumeration enumeration = nicName.keys();
		
		while(enumeration.hasMoreElements())
		{
            measureList = new ArrayList();
            key = (String)enumeration.nextElement();
            deviceName = (String)nicName.get(key);
            
            nicName_Min = (String)nicStatus_Min.get(key);
			nicName_Max = (String)nicStatus_Max.get(key);
			// An interface missing either status value is left out entirely.
			if (nicName_Min == null || nicName_Max == null)
				continue;
			
		    // Example: a raw " 2 " trims to "2" and becomes 81, while a raw "5" matches no case
		    // and stays 5.
		    if(nicName_Min.trim().equalsIgnoreCase("1"))
		    	nicName_Min = "91";
		    else if(nicName_Min.trim().equalsIgnoreCase("2"))
		    	nicName_Min = "81";
		    else if (nicName_Min.trim().equalsIgnoreCase("3"))
		    	nicName_Min = "13";
		    else if (nicName_Min.trim().equalsIgnoreCase("4"))
		    	nicName_Min = "14";
		    else if (nicName_Min.trim().equalsIgnoreCase("6"))
		    	nicName_Min = "0";

		    // Column 104 maps "1", "3" and "5" to 91, 81 and 0, so a raw "2" is kept as 2 here,
		    // not 81.
		    if(nicName_Max.trim().equalsIgnoreCase("1"))
		    	nicName_Max = "91";					    
		    else if(nicName_Max.trim().equalsIgnoreCase("3"))
		    	nicName_Max = "81";					    
		    else if (nicName_Max.trim().equalsIgnoreCase("5"))
		    	nicName_Max = "0";
			
			// Unmapped values must still parse as numbers, or new Double throws
			// NumberFormatException.
			measureList.add(new Double(nicName_Min));
			measureList.add(new Double(nicName_Max));
			
			System.out.println("[evrPVMHostNicTest]info====>"+deviceName+"  measureList====>"+measureList);
			addNewMeasure(deviceName, measureList);
		}
		
		// The second table's interfaces are reported after the first table's, with the same skip
		// rule and mappings.
		Enumeration winEnumeration = winNicName.keys();
		while(winEnumeration.hasMoreElements())
		{
            measureList = new ArrayList();
            key = (String)winEnumeration.nextElement();
            deviceName = (String)winNicName.get(key);
            
            nicName_Min = (String)winNicStatus_Min.get(key);
			nicName_Max = (String)winNicStatus_Max.get(key);
			if (nicName_Min == null || nicName_Max == null)
				continue;
			
		    if(nicName_Min.trim().equalsIgnoreCase("1"))
		    	nicName_Min = "91";
		    else if(nicName_Min.trim().equalsIgnoreCase("2"))
		    	nicName_Min = "81";
		    else if (nicName_Min.trim().equalsIgnoreCase("3"))
		    	nicName_Min = "13";
		    else if (nicName_Min.trim().equalsIgnoreCase("4"))
		    	nicName_Min = "14";
		    else if (nicName_Min.trim().equalsIgnoreCase("6"))
		    	nicName_Min = "0";

		    if(nicName_Max.trim().equalsIgnoreCase("1"))
		    	nicName_Max = "91";					    
		    else if(nicName_Max.trim().equalsIgnoreCase("3"))
		    	nicName_Max = "81";					    
		    else if (nicName_Max.trim().equalsIgnoreCase("5"))
		    	nicName_Max = "0";
			
			measureList.add(new Double(nicName_Min));
			measureList.add(new Double(nicName_Max));
			
			
			System.out.println("[evrPVMHostNicTest]info====>"+deviceName+"  measureList====>"+measureList);
			addNewMeasure(deviceName, measureList);
		}

    }

	
    public Hashtable getMeasure(String oid)
    {
    	// An unsuccessful command leaves the table empty, so an absent table just produces no
    	// interfaces.
    	boolean wasValid = runSnmpCmdForOid(oid);
    	
    	Hashtable measure = new Hashtable();
    	String mountPointInstance = "";
    	String value = "";
    	
    	if (wasValid)
    	{
    	    for (int i = 0; i < lhs.length; i++)
    	    {
    	    	if (!lhs[i].startsWith("."))
    	    		measure.put(lhs[i],rhs[i]);
    	    }
    	}
    	return measure;
    }
}
