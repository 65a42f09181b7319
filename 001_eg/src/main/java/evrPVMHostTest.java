/*
 * Reports two status measures per CPU row, named by its name column, from a first and a second
 * SNMP table. For each table, computeMeasures walks the name, column-100 and column-104 tables and
 * joins them on the row key. Rows lacking either status value are skipped; the rest are remapped
 * and added. getMeasure here keeps only rows whose key contains no dot at all, so only single-part
 * row keys take part in the join.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class evrPVMHostTest extends EgSnmpGenericTest
{

    public evrPVMHostTest(String[] args)
    {
        super(args);
        // Two values are reported per CPU: the column-100 value, held in max, then the column-104
        // value, held in min.
        setMeasureCount(2);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
    }
    
    public void computeMeasures(Hashtable params)
    {
    	ArrayList measureList;

    	Hashtable cpuName = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1");
    	Hashtable cpu_PVMHostCpuBasicStatus_MAX = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.100");
    	Hashtable cpu_PVMHostCpuBasicStatus_MIN = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.104");
    	
    	Hashtable winCpuName = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1");
    	// This column is fetched with a trailing .0, unlike its first-branch counterpart; the walk
    	// drops the .0, so its index keys match those of the name column.
    	Hashtable winCpu_PVMHostCpuBasicStatus_MAX = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.100.0");
    	Hashtable winCpu_PVMHostCpuBasicStatus_MIN = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.104");

    	
		String cpuStatusIndex;
		String name,max,min;
		// Keys come from the name table, and each must also exist in both status tables or the row
		// is skipped below.
		Enumeration enumeration_cpu = cpuName.keys();
    	while(enumeration_cpu.hasMoreElements())
        {
			measureList = new ArrayList();
        	cpuStatusIndex = (String)enumeration_cpu.nextElement();
        	name = (String)cpuName.get(cpuStatusIndex);
        	max = (String)cpu_PVMHostCpuBasicStatus_MAX.get(cpuStatusIndex);
        	min = (String)cpu_PVMHostCpuBasicStatus_MIN.get(cpuStatusIndex);
        	if (max == null || min == null)
        		continue;
        	
		    // max holds the column-100 value and gets the five-code map, so for example "3"
		    // becomes 13 and "6" becomes 0.
		    if(max.trim().equalsIgnoreCase("1"))
		    	max = "91";
		    else if(max.trim().equalsIgnoreCase("2"))
		    	max = "81";
		    else if (max.trim().equalsIgnoreCase("3"))
		    	max = "13";
		    else if (max.trim().equalsIgnoreCase("4"))
		    	max = "14";
		    else if (max.trim().equalsIgnoreCase("6"))
		    	max = "0";
		    
		    // min holds the column-104 value and gets the three-code map, so "3" becomes 81 here,
		    // and "2" is kept as 2.
		    if(min.trim().equalsIgnoreCase("1"))
		    	min = "91";					    
		    else if(min.trim().equalsIgnoreCase("3"))
		    	min = "81";					    
		    else if (min.trim().equalsIgnoreCase("5"))
		    	min = "0";
        	
			
			// Order matters: the column-100 value is the first measure and the column-104 value
			// the second.
			measureList.add(new Double(max));
			measureList.add(new Double(min));

			System.out.println("[evrPVMHostTest]info====>"+name+"  measureList====>"+measureList);
			addNewMeasure(name, measureList);
    	}
    	
    	
		// The second table's rows go through the same lookup, skip rule and mappings as the loop
		// above.
		Enumeration enumeration = winCpuName.keys();
    	while(enumeration.hasMoreElements())
        {
			measureList = new ArrayList();
        	cpuStatusIndex = (String)enumeration.nextElement();
        	name = (String)winCpuName.get(cpuStatusIndex);
        	max = (String)winCpu_PVMHostCpuBasicStatus_MAX.get(cpuStatusIndex);
        	min = (String)winCpu_PVMHostCpuBasicStatus_MIN.get(cpuStatusIndex);
        	if (max == null || min == null)
        		continue;
        	
		    if(max.trim().equalsIgnoreCase("1"))
		    	max = "91";
		    else if(max.trim().equalsIgnoreCase("2"))
		    	max = "81";
		    else if (max.trim().equalsIgnoreCase("3"))
		    	max = "13";
		    else if (max.trim().equalsIgnoreCase("4"))
		    	max = "14";
		    else if (max.trim().equalsIgnoreCase("6"))
		    	max = "0";
		    
		    if(min.trim().equalsIgnoreCase("1"))
		    	min = "91";					    
		    else if(min.trim().equalsIgnoreCase("3"))
		    	min = "81";					    
		    else if (min.trim().equalsIgnoreCase("5"))
		    	min = "0";
        	
			
			measureList.add(new Double(max));
			measureList.add(new Double(min)); 

			System.out.println("[evrPVMHostTest]info====>"+name+"  valueList====>"+measureList);
			addNewMeasure(name, measureList);
    	}
    }

    // collects the rows whose index contains no dot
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
    	    	// A key such as "1.2" is skipped while "1" is kept, which is stricter than only
    	    	// rejecting a leading dot.
    	    	if (lhs[i].indexOf(".") > -1)
    	    	{
    	    		continue;
    	    	}
    	    	else
    	    		measure.put(lhs[i],rhs[i]);
    	    }
    	}
    	// The table is empty when the command reports failure.
    	return measure;
    }
}
