/*
 * Reports the status of each disk row of an SNMP table as three measures per disk, named by the
 * row's mount column. computeMeasures probes the first table's index column and, when it returns
 * rows, reads the mount, status, column-100 and column-104 columns from that table; otherwise it
 * reads the same columns from the second table. It then joins the four column tables on their
 * shared row key. getMeasure turns one column walk into a key-to-value table. Because the flag
 * field carries across calls, which table is read depends on earlier runs.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class evrPVMHostDisksTest extends EgSnmpGenericTest
{
    /**
     * Set true the first time the first table's index column returns rows, and nothing here sets
     * it back to false.
     */
    boolean flag = false;
        
    public evrPVMHostDisksTest(String[] args)
    {
        super(args);
        // Three values are reported per disk, in this order: status, the column-100 value, then
        // the column-104 value.
        setMeasureCount(3);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params)
    {
    	Hashtable diskMount = new Hashtable();
    	Hashtable diskStatus = new Hashtable();
    	Hashtable disk_PVMHostDiskStatus_Min = new Hashtable();
    	Hashtable disk_PVMHostDiskStatus_Max = new Hashtable();

    	Hashtable info = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.4.1.1.1");

		// Rows found here select the first table's columns. An empty or failed walk leaves the
		// four tables empty until the branch below fills them.
		if (info != null && info.size() > 0  &&  !info.isEmpty() )
		{
		diskMount = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.4.1.1.2");
		diskStatus = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.4.1.1.13");
		disk_PVMHostDiskStatus_Min = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.4.1.1.100");
		disk_PVMHostDiskStatus_Max = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.1.1000.4.1.1.104");
		flag = true;
		}
		// the second table is read only while the first one has never returned rows
		if(!flag)
		{
		diskMount = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1000.4.1.1.2");
		diskStatus = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1000.4.1.1.13");
		disk_PVMHostDiskStatus_Min = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1000.4.1.1.100");
		disk_PVMHostDiskStatus_Max = getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1002.2.1000.4.1.1.104");
		}
		// Rows are driven by the mount table's keys. A key missing from another column table gives
		// null there, which is treated as a missing value below.
		if(diskMount!=null&&diskMount.size()>0)
		{
			String diskName;
			String devStatus;
			String devStatus_min;
			String devStatus_max;
			ArrayList measureList;

			String key;
			Enumeration enumeration = diskMount.keys();
			while (enumeration.hasMoreElements())
			{
				measureList = new ArrayList();
				key = (String)enumeration.nextElement();
			
				diskName = (String)diskMount.get(key);
				devStatus = (String)diskStatus.get(key);
				devStatus_min = (String)disk_PVMHostDiskStatus_Min.get(key);
				devStatus_max = (String)disk_PVMHostDiskStatus_Max.get(key);
				// Missing or empty values become -5. None of the mappings below change -5, so it
				// reaches the measure list as-is.
				if(devStatus==null||devStatus.length()==0){
					devStatus = "-5"; 
				}
				
				if(devStatus_min==null||devStatus_min.length()==0){
					devStatus_min = "-5"; 
				}
				
				if(devStatus_max==null||devStatus_max.length()==0){
					devStatus_max = "-5"; 
				}
				
				
			    // The column-100 value is remapped on five codes. For example, a raw "2" becomes
			    // 81 and "6" becomes 0, while "5" or any other text is kept unchanged.
			    if(devStatus_min.trim().equalsIgnoreCase("1"))
			    	devStatus_min = "91";
			    else if(devStatus_min.trim().equalsIgnoreCase("2"))
			    	devStatus_min = "81";
			    else if (devStatus_min.trim().equalsIgnoreCase("3"))
			    	devStatus_min = "13";
			    else if (devStatus_min.trim().equalsIgnoreCase("4"))
			    	devStatus_min = "14";
			    else if (devStatus_min.trim().equalsIgnoreCase("6"))
			    	devStatus_min = "0";
			    
			    // The column-104 value uses a different three-code mapping: "1" to 91, "3" to 81
			    // and "5" to 0, so a raw "2" stays 2 here.
			    if(devStatus_max.trim().equalsIgnoreCase("1"))
			    	devStatus_max = "91";					    
			    else if(devStatus_max.trim().equalsIgnoreCase("3"))
			    	devStatus_max = "81";					    
			    else if (devStatus_max.trim().equalsIgnoreCase("5"))
			    	devStatus_max = "0";				    
			   
				// Each string must parse as a number, or new Double throws NumberFormatException
				// and the remaining disks of this call are not reported.
				measureList.add(new Double(devStatus));
				measureList.add(new Double(devStatus_min));
				measureList.add(new Double(devStatus_max));
				
				System.out.println("[evrPVMHostDisksTest]info====>" + diskName + "  measureList====>" + measureList);
				addNewMeasure(diskName, measureList);
		    
			}
		    
						
		}
		
    }
		
		public Hashtable getMeasure(String oid)
		{
			// Pairs each entry of the lhs array with the rhs entry at the same position and keeps
			// those whose key does not start with a dot. An unsuccessful command gives an empty
			// table, never null.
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
