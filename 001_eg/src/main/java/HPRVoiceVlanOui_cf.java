/*
 * Reports configured voice VLAN entries from an SNMP agent. computeMeasures walks three OID
 * columns into tables keyed by the raw left-hand strings, and the first table drives the loop. For
 * each key, the row-status code is decoded by getState, and the row is added under the value found
 * in the first table, together with that state text and the description. An empty first table logs
 * once per instance and ends the run.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HPRVoiceVlanOui_cf extends EgSnmpGenericTest
{
	boolean isFirst = true;
	
	public HPRVoiceVlanOui_cf (String[] args)
	{
		super(args);
		setMeasureCount(3);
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
			// The three walks run before the table is checked, each one filling its own table.
			Hashtable<String,String> statusTable = getMeasures(".1.3.6.1.4.1.25506.2.9.1.1.3");
			Hashtable<String,String> rowstatusTable = getMeasures(".1.3.6.1.4.1.25506.2.9.1.1.4");
			Hashtable<String,String> descrTable = getMeasures(".1.3.6.1.4.1.25506.2.9.1.1.2");
			if (statusTable == null || statusTable.size()==0)
			{
				if(isFirst)
				{
					logToErrorFile("Info :","HPRVoiceVlanOui_cf error occured in getMeasure for targetHost:",targetHost);
					isFirst = false;
				}
				
				return;
			}
			else
			{
				Enumeration enumer = statusTable.keys ();
				
				while (enumer.hasMoreElements ())
				{
					String oid = (String)enumer.nextElement ();
					String status = statusTable.get (oid);
					String rowstatus = rowstatusTable.get (oid);
					// A key missing from descrTable leaves descr null, and null is added to the
					// list as is.
					String descr = descrTable.get (oid);
					
					// A missing or "-" row status yields an empty state text.
					String aStatus = getState(rowstatus);
					ArrayList<String> MeasureList = new ArrayList<String>();
					MeasureList.add(aStatus);
					MeasureList.add(descr);
					// The first table's value, not the key, names the row, so rows that share a
					// value share a name.
					addNewMeasure(status,MeasureList);
				}
			}
		}
		catch(Exception ex)
		{
			logToErrorFile("Error :","HPRFlashPartion_cf error occured in getMeasure for targetHost:",ex.toString());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Keeps raw keys and values, putting "-" in place of blanks. Exceptions are logged, and the
	 * rows stored before the failure are returned.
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
						// Blank values stored as "-" keep every key present; getState gives them
						// an empty state text.
						orgTable.put(key,"-");
					}
				}
			}
		}
		catch(Exception ex)
		{
			logToErrorFile("Error :","HPRFlashPartion_cf error occured in getMeasure for targetHost:",ex.toString());
			ex.printStackTrace();
		}
		return orgTable;
		
	}
	
	/**
	 * Non-numeric input, including null and "-", returns the empty string at once. Codes 1 to 6
	 * map to state names; for example, "2" gives "Not in Service", and any other number gives the
	 * empty string.
	 */
	private String getState(String state)
    {
        String val = "";
        int commval  = 0;
        try { commval = Integer.parseInt(state); } catch (NumberFormatException e) { return val; }
        switch(commval)
        {
        case 1 : val = "Active";
                    break;
        case 2 : val = "Not in Service";
                    break;
        case 3 : val = "Not Ready";
                    break;
        case 4 : val = "Create And Go";
                    break;
        case 5 : val = "Create And Wait";
                    break;
        case 6 : val = "Destroy";
                    break;
        default : break;
        }
        return val;
    }
	
	public static void main(String[] args)
	{
		// Runs one pass with an empty parameter table.
		HPRVoiceVlanOui_cf voi = new HPRVoiceVlanOui_cf(args);
		voi.computeMeasures(new Hashtable());
	}
	
			
}
