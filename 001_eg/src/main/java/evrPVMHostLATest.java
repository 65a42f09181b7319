/*
 * Reports six measures per CPU-time row, named by each row's name column, from two SNMP tables.
 * computeMeasures walks the same set of columns under the first and then the second table prefix,
 * joins each set on its row key and reports the rows of both tables. Every column walk goes
 * through getMeasure, which keeps only rows whose key does not start with a dot. The column-100
 * and column-104 status values are remapped from raw codes before they are added.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class evrPVMHostLATest extends EgSnmpGenericTest
{
    public evrPVMHostLATest(String[] args)
    {
        super(args);
        // Six values are reported per row: user, nice, system, a constant placeholder, then the
        // remapped column-100 and column-104 values.
        setMeasureCount(6);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
    }

    public void computeMeasures(Hashtable params)
    {
    	ArrayList measureList;
    	
    	getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.8.1.1.1");
		Hashtable cpuTimeName = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.8.1.1.2");
		Hashtable cpuTime_user = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.8.1.1.6");
    	Hashtable cpuTime_nice = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.8.1.1.7");
		Hashtable cpuTime_system = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.8.1.1.9");
		Hashtable cpuTime_io = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.8.1.1.10");
		Hashtable cpuTime_min = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.8.1.1.100");
		Hashtable cpuTime_max = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.8.1.1.104");

    	getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1000.8.1.1.1");
		Hashtable winCpuTimeName = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1000.8.1.1.2");
		Hashtable winCpuTime_user = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1000.8.1.1.6");
		Hashtable winCpuTime_nice = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1000.8.1.1.7");
		Hashtable winCpuTime_system = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1000.8.1.1.9");
		Hashtable winCpuTime_io = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1000.8.1.1.10");
		Hashtable winCpuTime_min = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1000.8.1.1.100");
		Hashtable winCpuTime_max = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1000.8.1.1.104");

		String key;
		String deviceName;

		String user;
		String nice;
		String system;
		String io;
    	
    	// Rows are driven by the name column's keys. A key absent from the user, nice, system,
    	// column-100 or column-104 table skips the row, while the io value is not checked.
    	Enumeration enumeration = cpuTimeName.keys();
		while(enumeration.hasMoreElements())
		{
            measureList = new ArrayList();
            key = (String)enumeration.nextElement();
            deviceName = (String)cpuTimeName.get(key);
            
            user = (String)cpuTime_user.get(key);
			nice = (String)cpuTime_nice.get(key);
			system = (String)cpuTime_system.get(key);
			io = (String)cpuTime_io.get(key);
			
			String cpuTimeMin = (String)cpuTime_min.get(key);
			String cpuTimeMax = (String)cpuTime_max.get(key);
			// A skipped row produces no measures at all, rather than the placeholder values the
			// disk test uses.
			if(user == null || nice == null || system == null || cpuTimeMin == null || cpuTimeMax == null)
				continue;
			
				    // Five-code remap of the column-100 value: "1" to 91, "2" to 81, "3" to 13,
				    // "4" to 14 and "6" to 0. Any other value passes through untouched, so "5"
				    // stays 5.
				    if(cpuTimeMin.trim().equalsIgnoreCase("1"))
				    	cpuTimeMin = "91";
				    else if(cpuTimeMin.trim().equalsIgnoreCase("2"))
				    	cpuTimeMin = "81";
				    else if (cpuTimeMin.trim().equalsIgnoreCase("3"))
				    	cpuTimeMin = "13";
				    else if (cpuTimeMin.trim().equalsIgnoreCase("4"))
				    	cpuTimeMin = "14";
				    else if (cpuTimeMin.trim().equalsIgnoreCase("6"))
				    	cpuTimeMin = "0";

				    // Column 104 uses its own three-code map, so the same raw "3" becomes 81 here
				    // but 13 above.
				    if(cpuTimeMax.trim().equalsIgnoreCase("1"))
				    	cpuTimeMax = "91";					    
				    else if(cpuTimeMax.trim().equalsIgnoreCase("3"))
				    	cpuTimeMax = "81";					    
				    else if (cpuTimeMax.trim().equalsIgnoreCase("5"))
				    	cpuTimeMax = "0";
			
			// The user, nice and system strings are parsed unmapped. A non-numeric value makes new
			// Double throw NumberFormatException, which ends the whole call.
			measureList.add(new Double(user));
			measureList.add(new Double(nice));
			measureList.add(new Double(system));
			measureList.add(new Double(-5d));//no value for the fourth measure
			measureList.add(new Double(cpuTimeMin));
			measureList.add(new Double(cpuTimeMax));			
			
			System.out.println("[evrPVMHostLATest]info====>"+deviceName+"  measureList====>"+measureList);
			addNewMeasure(deviceName, measureList);
		}
		// The second table's rows get the same joins, skip rule and mappings as the loop above,
		// and are reported after the first table's rows.
		Enumeration winEnumeration = winCpuTimeName.keys();
		while(winEnumeration.hasMoreElements())
		{
            measureList = new ArrayList();
            key = (String)winEnumeration.nextElement();
            deviceName = (String)winCpuTimeName.get(key);
            
            user = (String)winCpuTime_user.get(key);
			nice = (String)winCpuTime_nice.get(key);
			system = (String)winCpuTime_system.get(key);
			io = (String)winCpuTime_io.get(key);
			
			String cpuTimeMin = (String)winCpuTime_min.get(key);
			String cpuTimeMax = (String)winCpuTime_max.get(key);
			// As in the first loop, all five of these values must be present for the row to be
			// reported.
			if(user == null || nice == null || system == null || cpuTimeMin == null || cpuTimeMax == null)
				continue;
			if(cpuTimeMin.trim().equalsIgnoreCase("1"))
			    cpuTimeMin = "91";
			else if(cpuTimeMin.trim().equalsIgnoreCase("2"))
			    cpuTimeMin = "81";
			else if (cpuTimeMin.trim().equalsIgnoreCase("3"))
				cpuTimeMin = "13";
			else if (cpuTimeMin.trim().equalsIgnoreCase("4"))
				cpuTimeMin = "14";
			else if (cpuTimeMin.trim().equalsIgnoreCase("6"))
				cpuTimeMin = "0";
	
			if(cpuTimeMax.trim().equalsIgnoreCase("1"))
			    cpuTimeMax = "91";					    
			else if(cpuTimeMax.trim().equalsIgnoreCase("3"))
			    cpuTimeMax = "81";					    
			else if (cpuTimeMax.trim().equalsIgnoreCase("5"))
			   cpuTimeMax = "0";
			
			measureList.add(new Double(user));
			measureList.add(new Double(nice));
			measureList.add(new Double(system));
			measureList.add(new Double(-5d));//no value for the fourth measure
			measureList.add(new Double(cpuTimeMin));
			measureList.add(new Double(cpuTimeMax));			

			
			System.out.println("[evrPVMHostLATest]info====>"+deviceName+"  valueList====>"+measureList);
			addNewMeasure(deviceName, measureList);
		}
		
    }

    /**
     * Builds a key-to-value table from the lhs and rhs arrays, paired by position, for keys that
     * do not start with a dot. An unsuccessful command yields an empty table, so later lookups
     * return null rather than failing.
     */
    public Hashtable getMeasure(String oid)
    {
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
