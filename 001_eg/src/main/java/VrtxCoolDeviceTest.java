/*
 * Reads four columns of one SNMP table and emits, for each row found in the status column, three
 * numbers: the values from columns .5, .6 and .18 in that order. The status value itself names the
 * measure. All four tables are built by getMeasure before any row is processed, so four SNMP
 * requests are issued even when the status table turns out empty. That empty case logs an error
 * only on its first occurrence.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class VrtxCoolDeviceTest extends EgSnmpGenericTest
{
	boolean isFirst = true;

	public VrtxCoolDeviceTest(String param[])
	{
		super(param);
		this.setMeasureCount(3);
		this.snmpPortNo= getValueForParam("snmpPort");
		this.snmpVersion= getValueForParam("snmpVersion");
		this.community= getValueForParam("snmpCommunity");
		this.isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable hshParams) 
	{	
		try
		{
                	Hashtable htStatusOID		= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.700.12.1.8");
                	Hashtable htCurrentOID		= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.700.12.1.5");
                	Hashtable htReadingOID		= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.700.12.1.6");
                	Hashtable htThresholdOID	= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.700.12.1.18");
			
			if(htStatusOID != null && htStatusOID.size() != 0)
			{
                		Enumeration e = htStatusOID.keys();
				while(e.hasMoreElements()) 
				{
					String key="";
					String strValStatusOID 	        = "";
					String strValCurrentOID         = "";
					String strValReadingOID         = "";
					String strvalThresholdOID       = "";
                                        
					// Keys come out in Hashtable enumeration order, which is unspecified, so
					// measure rows are added in no fixed order.
					key = (String) e.nextElement();
					strValStatusOID 	= (String)htStatusOID.get(key);
					strValCurrentOID 	 = (String)htCurrentOID.get(key);
					strValReadingOID 	= (String)htReadingOID.get(key);
					strvalThresholdOID	= (String)htThresholdOID.get(key);
	                		
						/* Use -5 for blank or missing values */

						if(strValCurrentOID == null ||  strValCurrentOID.trim().length() == 0 ) 
							strValCurrentOID = "-5";
						if(strValReadingOID == null ||  strValReadingOID.trim().length() == 0 ) 
							strValReadingOID = "-5";
						if(strvalThresholdOID == null ||  strvalThresholdOID.trim().length() == 0 ) 
							strvalThresholdOID = "-5";
					
						// Example: current "3", a blank reading and an absent threshold give the
						// list [3.0, -5.0, -5.0].
						ArrayList measureList = new ArrayList();
						// If any value is not numeric, the Double constructor throws and the outer
						// catch ends processing of the remaining rows.
						measureList.add(new Double(strValCurrentOID));
						measureList.add(new Double(strValReadingOID));
						measureList.add(new Double(strvalThresholdOID));
					     
						 this.addNewMeasure(strValStatusOID,measureList);
					
	            		}
			}
			else
			{
				if(isFirst){
					logToErrorFile("Error :","VrtxCoolDeviceTest error occured in getMeasure for targetHost:",targetHost);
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
				// When runSnmpCmdForOid reports failure this loop is skipped and an empty table is
				// returned, which computeMeasures treats as no rows.
				for(int i=0;i<lhs.length;i++)
				{
					if(lhs[i].startsWith("."))
						continue;
					hsh.put(lhs[i],rhs[i]);
				}		
			}
			
		}
		catch(Exception e)
		{
                        logToErrorFile("Error :", "VrtxCoolDeviceTest error occured in getMeasure", e.toString());
                        e.printStackTrace();
		}
		return hsh;
	} 

}
