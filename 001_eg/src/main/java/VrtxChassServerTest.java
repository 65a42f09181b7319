/*
 * Reports one number per row of an SNMP table, using the value of a status column as each row's
 * measure name. getMeasure reads an OID into a Hashtable keyed by row, and computeMeasures pairs
 * each status entry with the matching entry of a second column, falling back to -5 when that entry
 * is missing or blank.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class VrtxChassServerTest extends EgSnmpGenericTest
{
	boolean isFirst = true;

	public VrtxChassServerTest(String param[])
	{
		super(param);
		this.setMeasureCount(1);
		this.snmpPortNo= getValueForParam("snmpPort");
		this.snmpVersion= getValueForParam("snmpVersion");
		this.community= getValueForParam("snmpCommunity");
		this.isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable hshParams)
	{
		try
		{
                	Hashtable htStatusOID		= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.300.10.1.7");
                	Hashtable htCurrentOID		= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.300.10.1.4");

			// If the status column has no rows, nothing is added, and the isFirst guard limits the
			// error log to the first such run of this instance.
			if(htStatusOID != null && htStatusOID.size() != 0)
			{
                		Enumeration e = htStatusOID.keys();
				while(e.hasMoreElements()) 
				{
					String key="";
					String strValStatusOID 	= "";
					String strValCurrentOID	= "";
				
					key = (String) e.nextElement();
					strValStatusOID 	= (String)htStatusOID.get(key);
					strValCurrentOID 	= (String)htCurrentOID.get(key);
	                		
						/* Use -5 for blank or missing values */

						if(strValCurrentOID == null ||  strValCurrentOID.trim().length() == 0 ) 
							strValCurrentOID = "-5";

						ArrayList measureList = new ArrayList();
						measureList.add(new Double(strValCurrentOID));
						this.addNewMeasure(strValStatusOID,measureList);
					
	            		}
			}
			else
			{
				if(isFirst){
					logToErrorFile("Error :","VrtxChassServerTest error occured in getMeasure for targetHost:",targetHost);
					isFirst = false;
				}
			}		
		}	
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public Hashtable getMeasure(String strArgOID)
	{
		boolean boolRunSnmpStatus = false;

		boolRunSnmpStatus = runSnmpCmdForOid(strArgOID);
		Hashtable hsh = new Hashtable();     
		String key="";
		String val="";

		try
		{
			if(boolRunSnmpStatus)
			{
				for(int i=0;i<lhs.length;i++)
				{
					// Entries whose left side begins with a dot are skipped; every other lhs[i] is
					// stored with rhs[i] from the same index, and a repeated key keeps the last
					// value.
					if(lhs[i].startsWith("."))
						continue;
					hsh.put(lhs[i],rhs[i]);
				}		
			}
	
		}
		catch(Exception e)
		{
			logToErrorFile("Error :", "VrtxChassServerTest error occured in getMeasure", e.toString());
			e.printStackTrace();
		}
		return hsh;
	} 
}
