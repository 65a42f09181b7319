/*
 * Reports each configured user's authentication mode, privilege level and status from an SNMP
 * agent. computeMeasures walks four OID columns into tables keyed by the raw left-hand strings,
 * with the name table as the driver. For each key, the raw codes from the other three tables go
 * through parseCode and a switch that turns them into text. The result is added under the user's
 * name. An empty name table ends the run after a one-time log entry.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HPRUserInfo_cf extends EgSnmpGenericTest
{
	boolean isFirst = true;
	
	public HPRUserInfo_cf (String[] args)
	{
		super(args);
		setMeasureCount(4);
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
			// All four walks finish before the name table is checked.
			Hashtable<String,String> nameTable = getMeasures(".1.3.6.1.4.1.25506.2.12.1.1.1.1");
			Hashtable<String,String> authTable = getMeasures(".1.3.6.1.4.1.25506.2.12.1.1.1.3");
			Hashtable<String,String> privTable = getMeasures(".1.3.6.1.4.1.25506.2.12.1.1.1.4");
			Hashtable<String,String> statusTable = getMeasures(".1.3.6.1.4.1.25506.2.12.1.1.1.5");
			if (nameTable == null || nameTable.size()==0)
			{
				if(isFirst)
				{
					logToErrorFile("Info :","HPRUserInfo_cf error occured in getMeasure for targetHost:",targetHost);
					isFirst = false;
				}
				
				return;
			}
			else
			{
				Enumeration enumer = nameTable.keys ();
				
				while (enumer.hasMoreElements ())
				{
					String oid = (String)enumer.nextElement ();
					String name = nameTable.get (oid);
					String authStr = authTable.get (oid);
					String privStr = privTable.get (oid);
					String statusStr = statusTable.get (oid);
					
					// A missing entry (null) or "-" cannot be parsed by the decoders and is
					// reported as an empty string, like any unknown code.
					String authentication = getAuthentication(authStr);
	                String privilage = getPrivilage(privStr);
	                String status = getStatus(statusStr);
					
					ArrayList<String> MeasureList = new ArrayList<String>();
					MeasureList.add(authentication);
					MeasureList.add(privilage);
					MeasureList.add(status);
					// Each row is added under the user name, so two users with the same name value
					// would produce two rows with the same name.
					addNewMeasure(name,MeasureList);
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
	 * Blank or null values are stored as "-" so the key stays present. A failed run gives an empty
	 * table.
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
			logToErrorFile("Error :","HPRFlashPartion_cf error occured in getMeasure for targetHost:",ex.toString());
			ex.printStackTrace();
		}
		return orgTable;
		
	}
	
	/**
	 * Returns -1 for any text that is not an int, null included, since Integer.parseInt(null)
	 * throws NumberFormatException. -1 matches no case in the decoders.
	 */
	private int parseCode(String status)
	{
		try
		{
			return Integer.parseInt(status);
		}
		catch(NumberFormatException ex)
		{
			return -1;
		}
	}
	
	/**
	 * Maps 0, 7 and 9 to text; for example, "7" gives "Cipher". Any other code gives an empty
	 * string.
	 */
	private String getAuthentication(String status)
    {
    	String val = "";
    	int statval  = parseCode(status);
    	switch(statval)
    	{
    		case 0 : val = "Simple";
						break;
    		case 7 : val = "Cipher";
    					break;
    		case 9 : val = "sha-256";
    					break;
    		default : break;
    	}
    	return val;
    }
    
    /**
     * Maps 0 through 3 to privilege names; for example, "2" gives "System". Any other value gives
     * an empty string.
     */
    private String getPrivilage(String status)
    {
    	String val = "";
    	int statval  = parseCode(status);
    	switch(statval)
    	{
    		case 0 : val = "Visit";
						break;
    		case 1 : val = "Monitor";
    					break;
    		case 2 : val = "System";
    					break;
    		case 3 : val = "Manage";
    					break;
    		default : break;
    	}
    	return val;
    }
    
    /**
     * Only 0 and 1 are decoded; for example, "1" gives "Block". Any other value gives an empty
     * string.
     */
    private String getStatus(String status)
    {
    	String val = "";
    	int statval  = parseCode(status);
    	switch(statval)
    	{
    		case 0 : val = "Active";
						break;
    		case 1 : val = "Block";
    					break;
    		default : break;
    	}
    	return val;
    }
	
	public static void main(String[] args)
	{
		// Runs one pass with an empty parameter table, which computeMeasures ignores.
		HPRUserInfo_cf usr = new HPRUserInfo_cf(args);
		usr.computeMeasures(new Hashtable());
	}
	
			
}
