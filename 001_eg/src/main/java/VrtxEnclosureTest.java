/*
 * Turns three columns of an SNMP table into per-row measures: the status column's value names each
 * row, and the .24 and .23 columns supply two numbers. getMeasure collects a column into a
 * Hashtable keyed by row, and computeMeasures joins the tables on that key, substituting -5 where
 * a row lacks a value. A failure to read any status rows is logged once per instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class VrtxEnclosureTest extends EgSnmpGenericTest
{
	boolean isFirst = true;

	public VrtxEnclosureTest(String param[])
	{
		super(param);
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
		
                	Hashtable htStatusOID		= this.getMeasure(".1.3.6.1.4.1.674.10892.5.5.1.20.130.3.1.2");
                	Hashtable htCurrentOID		= this.getMeasure(".1.3.6.1.4.1.674.10892.5.5.1.20.130.3.1.24");
                	Hashtable htLastCheckedOID	= this.getMeasure(".1.3.6.1.4.1.674.10892.5.5.1.20.130.3.1.23");
	
			// The join is driven only by the status table; rows present only in the other columns
			// are ignored.
			if(htStatusOID != null && htStatusOID.size() != 0)
			{
                		Enumeration e = htStatusOID.keys();
				while(e.hasMoreElements()) 
				{
					String key="";
					String strValStatusOID 	= "";
					String strValCurrentOID	= "";
					String strValLastCheckedOID	= "";
					
					key = (String) e.nextElement();
					strValStatusOID 	= (String)htStatusOID.get(key);
					strValCurrentOID 	= (String)htCurrentOID.get(key);
					// A row missing from a secondary table yields null, which the -5 fallback
					// below covers.
					strValLastCheckedOID 	= (String)htLastCheckedOID.get(key);
	                		
						/* Use -5 for blank or missing values */

						if(strValCurrentOID == null ||  strValCurrentOID.trim().length() == 0 ) 
							strValCurrentOID = "-5";
						if(strValLastCheckedOID == null ||  strValLastCheckedOID.trim().length() == 0 ) 
							strValLastCheckedOID = "-5";

						// For example, values "40" and "" become [40.0, -5.0]; a value such as
						// "n/a" instead throws, and the catch skips every later row.
						ArrayList measureList = new ArrayList();
						measureList.add(new Double(strValCurrentOID));
						measureList.add(new Double(strValLastCheckedOID));
					   	this.addNewMeasure(strValStatusOID,measureList);
					
	            		}
			}
			else
			{
				if(isFirst){
					logToErrorFile("Error :","VrtxEnclosureTest error occured in getMeasure for targetHost:",targetHost);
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
					// Dot-prefixed left sides are skipped; a later duplicate of a key overwrites
					// the earlier one.
					if(lhs[i].startsWith("."))
						continue;
					hsh.put(lhs[i],rhs[i]);
				}		
			}
			
		}
		catch(Exception e)
		{
                        logToErrorFile("Error :", "VrtxEnclosureTest error occured in getMeasure", e.toString());
                        e.printStackTrace();
		}
		return hsh;
		
	} 
}
