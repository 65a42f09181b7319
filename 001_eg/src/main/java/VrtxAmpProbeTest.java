/*
 * Polls four columns of one SNMP table and reports one measure row for each entry found in the
 * status column. getMeasure turns each column into a Hashtable from row key to raw value.
 * computeMeasures walks the status table's keys, looks up the same key in the other three tables,
 * fills gaps with -5, and passes three numbers under the status value as the measure name. An
 * empty status table logs an error only on the first occurrence per instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class VrtxAmpProbeTest extends EgSnmpGenericTest
{
	boolean isFirst = true;

	public VrtxAmpProbeTest(String param[]) {
		super(param);
		// Three matches the three values added to each measure list below.
		this.setMeasureCount(3);
		this.snmpPortNo= getValueForParam("snmpPort");
		this.snmpVersion= getValueForParam("snmpVersion");
		this.community= getValueForParam("snmpCommunity");
		this.isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable hshParams) {
		
		try
		{
                	Hashtable htStatusOID		= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.600.30.1.8");
                	Hashtable htCurrentOID		= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.600.30.1.5");
                	Hashtable htReadingOID		= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.600.30.1.6");
                	Hashtable htThresholdOID	= this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.600.30.1.16");
                
			// getMeasure here never returns null, so this branch is taken only when the status
			// column produced no stored rows, for example when the SNMP call reported failure.
			if(htStatusOID != null && htStatusOID.size() != 0)
			{
                		Enumeration e = htStatusOID.keys();
				while(e.hasMoreElements()) 
				{
					String key="";
					String strValStatusOID 	= "";
					String strValCurrentOID	= "";
					String strValReadingOID	= "";
					String strvalThresholdOID	= "";
				
					key = (String) e.nextElement();
					strValStatusOID 	= (String)htStatusOID.get(key);
					strValCurrentOID 	= (String)htCurrentOID.get(key);
					strValReadingOID 	= (String)htReadingOID.get(key);
					// A row missing from a secondary column yields null here rather than an
					// exception, and the fallback below turns it into -5.
					strvalThresholdOID 	= (String)htThresholdOID.get(key);
	                		
						/* Use -5 for blank or missing values */

						if(strValCurrentOID == null ||  strValCurrentOID.trim().length() == 0 ) 
							strValCurrentOID = "-5";
						if(strValReadingOID == null ||  strValReadingOID.trim().length() == 0 ) 
							strValReadingOID = "-5";
						if(strvalThresholdOID == null ||  strvalThresholdOID.trim().length() == 0 ) 
							strvalThresholdOID = "-5";
					
						ArrayList measureList = new ArrayList();
						// A non-numeric value makes the Double constructor throw
						// NumberFormatException; the outer catch prints it, so rows not yet
						// visited are dropped while rows already added stay.
						measureList.add(new Double(strValCurrentOID));
						measureList.add(new Double(strValReadingOID));
						measureList.add(new Double(strvalThresholdOID));
						this.addNewMeasure(strValStatusOID,measureList);
					
	            		}
			}
			else
			{
				if(isFirst)
				{
					logToErrorFile("Error :","VrtxAmpProbeTest error occured in getMeasure for targetHost:",targetHost);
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
					if(lhs[i].startsWith("."))
						continue;
					hsh.put(lhs[i],rhs[i]);
				}		
			}
			
		}
		catch(Exception e)
		{
                        logToErrorFile("Error :", "VrtxAmpProbeTest error occured in getMeasure", e.toString());
                        e.printStackTrace();
		}
		return hsh;
		
	} 
}
