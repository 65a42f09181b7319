/*
 * For each row key in the status column of an SNMP table, builds two numbers from two other
 * columns of the same row and adds them under the status value. getMeasure supplies each column as
 * a key-to-value Hashtable. Absent or whitespace-only values become -5 before parsing. When the
 * status column yields nothing, only the first such failure per instance is logged.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class VrtxCoolingUnitTest extends EgSnmpGenericTest
{
	boolean isFirst = true;

	public VrtxCoolingUnitTest(String param[])
	{
		super(param);
		// Two matches the two values placed in each measure list.
		this.setMeasureCount(2);
		this.snmpPortNo= getValueForParam("snmpPort");
		this.snmpVersion= getValueForParam("snmpVersion");
		this.community= getValueForParam("snmpCommunity");
		this.isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable hshParams) 
	{
		try
		{
		
                	Hashtable htStatusOID		= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.700.10.1.7");
                	Hashtable htCurrentOID		= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.700.10.1.8");
                	// htCurrentOID reads column .8 and htReadingOID reads column .5, so each
                	// measure list holds the column .8 value first.
                	Hashtable htReadingOID		= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.700.10.1.5");

			if(htStatusOID != null && htStatusOID.size() != 0)
			{
                		Enumeration e = htStatusOID.keys();
				while(e.hasMoreElements()) 
				{
					String key="";
					String strValStatusOID 	= "";
					String strValCurrentOID	= "";
					String strValReadingOID	= "";
				
					key = (String) e.nextElement();
					strValStatusOID 	= (String)htStatusOID.get(key);
					strValCurrentOID 	= (String)htCurrentOID.get(key);
					strValReadingOID 	= (String)htReadingOID.get(key);
	                		
						/* Use -5 for blank or missing values */

						if(strValCurrentOID == null ||  strValCurrentOID.trim().length() == 0 ) 
							strValCurrentOID = "-5";
						if(strValReadingOID == null ||  strValReadingOID.trim().length() == 0 ) 
							strValReadingOID = "-5";
					
						ArrayList measureList = new ArrayList();
						// Parsing a non-numeric string throws; because the try wraps the whole
						// loop, one bad row stops every row after it.
						measureList.add(new Double(strValCurrentOID));
						measureList.add(new Double(strValReadingOID));
						this.addNewMeasure(strValStatusOID,measureList);
					
	            		}
			}
			else
			{
				if(isFirst){
					logToErrorFile("Error :","VrtxCoolingUnitTest error occured in getMeasure for targetHost:",targetHost);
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
					// Left sides starting with a dot are not stored; all others map lhs[i] to
					// rhs[i].
					if(lhs[i].startsWith("."))
						continue;
					hsh.put(lhs[i],rhs[i]);
				}		
			}
			
		}
		catch(Exception e)
		{
                        logToErrorFile("Error :", "VrtxCoolingUnitTest error occured in getMeasure", e.toString());
                        e.printStackTrace();
		}
		return hsh;
		
	} 

}
