/*
 * Reports, for each memory entry named by its status-column value, three numbers read from four
 * SNMP columns: column .5 as is, column .14 scaled down by 1048576, and column .15. getMeasure
 * gathers each column into a Hashtable keyed by row, and computeMeasures joins them by that key,
 * substituting -5 for missing or blank values before parsing. An empty status column logs an error
 * only the first time per instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class VrtxMemDeviceTest extends EgSnmpGenericTest
{
	boolean isFirst = true;

	public VrtxMemDeviceTest(String param[])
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
			
                	Hashtable htStatusOID		= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.50.1.8");
                	Hashtable htCurrentOID		= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.50.1.5");
                	Hashtable htSizeOID		= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.50.1.14");
			Hashtable htThresholdOID= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.50.1.15");
			
			if(htStatusOID != null && htStatusOID.size() != 0)
			{
                		Enumeration e = htStatusOID.keys();
				while(e.hasMoreElements()) 
				{
					String key="";
					String strValStatusOID 	= "";
					String strValCurrentOID	= "";
					String strValReadingOID	= "";
					String strvalThresholdOID= "";
				
					key = (String) e.nextElement();
					strValStatusOID 	= (String)htStatusOID.get(key);
					strValCurrentOID 	= (String)htCurrentOID.get(key);
					// strValReadingOID holds the .14 column read into htSizeOID, which is the
					// value scaled below.
					strValReadingOID 	= (String)htSizeOID.get(key);
					strvalThresholdOID 	= (String)htThresholdOID.get(key);
	                		
						/* Use -5 for blank or missing values */

						if(strValCurrentOID == null ||  strValCurrentOID.trim().length() == 0 ) 
							strValCurrentOID = "-5";
						if(strValReadingOID == null ||  strValReadingOID.trim().length() == 0 ) 
							strValReadingOID = "-5";
						if(strvalThresholdOID == null ||  strvalThresholdOID.trim().length() == 0 ) 
							strvalThresholdOID = "-5";
				
						/*
							Convert into MB
						*/
						double dMem = -5;
						double size = 1048576;
						// parseDouble throws on a non-numeric size, and the outer catch then stops
						// the remaining rows.
						double dMem_MB = Double.parseDouble(strValReadingOID);
						
						// Only positive sizes are divided by 1024 * 1024; zero and the -5
						// placeholder pass through unchanged. Example: 8589934592 / 1048576 =
						// 8192.0, while a missing size stays -5.0.
						if(dMem_MB > 0) 
							dMem_MB = dMem_MB/size;
		
		
						ArrayList measureList = new ArrayList();
						measureList.add(new Double(strValCurrentOID));
						measureList.add(new Double(dMem_MB));
						measureList.add(new Double(strvalThresholdOID));
						this.addNewMeasure(strValStatusOID,measureList);
					
	            		}
			}
			else
			{
				if(isFirst)
				{
					logToErrorFile("Error :","VrtxMemDeviceTest error occured in getMeasure for targetHost:",targetHost);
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
				// Keys beginning with a dot are dropped; other lhs entries map to the rhs values
				// at the same index.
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
                        logToErrorFile("Error :", "VrtxMemDeviceTest error occured in getMeasure", e.toString());
                        e.printStackTrace();
		}
		return hsh;
	} 
}
