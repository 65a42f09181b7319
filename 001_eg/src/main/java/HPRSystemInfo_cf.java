/*
 * Reports configuration rows for hardware modules from an SNMP agent. computeMeasures walks five
 * OID columns into tables keyed by the raw left-hand strings and uses the module-name table to
 * drive the output. For each key, it looks up the matching entries in the other tables and adds a
 * list of short name, module name, description and type under the index value from the first
 * table. If the module-name walk returns nothing, the run logs once per instance and ends without
 * adding rows.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HPRSystemInfo_cf extends EgSnmpGenericTest
{
	boolean isFirst = true;
	
	public HPRSystemInfo_cf (String[] args)
	{
		super(args);
		setMeasureCount(5);
		setConfigInfoTestFlag(true);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}
	
	public void computeMeasures (Hashtable parameters)
	{
		try
		{
			// All five walks run before any checks, so each table holds its own walk's results
			// independently.
			Hashtable<String,String> physicalIndexTable = getMeasures(".1.3.6.1.2.1.47.1.1.1.1.2");
			Hashtable<String,String> module_shortname_Table = getMeasures(".1.3.6.1.2.1.47.1.1.1.1.12");
			Hashtable<String,String> modulenameTable = getMeasures(".1.3.6.1.4.1.25506.2.6.1.2.1.1.2");
			Hashtable<String,String> moduledescrTable = getMeasures(".1.3.6.1.2.1.47.1.1.1.1.13");
			Hashtable<String,String> moduletypeTable = getMeasures(".1.3.6.1.4.1.25506.2.6.1.2.1.1.5");
			
			if (modulenameTable == null || modulenameTable.size()==0)
			{
				if(isFirst)
				{
					logToErrorFile("Info :","HPRSystemInfo_cf error occured in getMeasure for targetHost:",targetHost);
					isFirst = false;
				}
				
				return;
			}
			else
			{
				Enumeration enumer = modulenameTable.keys ();
				
				while (enumer.hasMoreElements ())
				{
					String oid = (String)enumer.nextElement ();
					String modulename = modulenameTable.get (oid);
					// Rows whose module name was stored as the "-" placeholder are meant to be
					// skipped here.
					if(modulename != "-")
					{
						// The row key is the physical index value for the same key. If
						// physicalIndexTable lacks that key, the index is null.
						String index = physicalIndexTable.get (oid);
						String module_short = module_shortname_Table.get (oid);
						String description = moduledescrTable.get (oid);
						String type = moduletypeTable.get (oid);
						ArrayList<String> MeasureList = new ArrayList<String>();
						MeasureList.add(module_short);
						MeasureList.add(modulename);
						MeasureList.add(description);
						MeasureList.add(type);
						System.out.println("[HPRSystemInfo_cf]Measurelist===>"+MeasureList);
						addNewMeasure(index,MeasureList);
					}	
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Keys are stored untrimmed, and an empty or null value is stored as "-". Exceptions are only
	 * printed, and whatever rows were added before the failure are returned.
	 */
	public Hashtable<String,String> getMeasures(String oid)
	{
		boolean flag = runSnmpCmdForOid(oid);
		Hashtable<String,String> orgTable = new Hashtable();
		String key = "";
		String value = "";
		
		try
		{
			if(flag)
			{
				for(int i=0;i<lhs.length;i++)
				{
					key = lhs[i];
					value = rhs[i];
					
					if(value != null && value.length() > 0)
					{
						orgTable.put(key,value);
					}
					else
					{
						orgTable.put(key,"-");
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return orgTable;
		
	}
	
	public static void main(String[] args)
	{
		HPRSystemInfo_cf sys = new HPRSystemInfo_cf(args);
		sys.computeMeasures(new Hashtable());
	}
	
			
}
