/*
 * Builds a two-value text configuration row for each fan found in an SNMP status column: the fan's
 * type name and a redundancy name, each translated from an integer code by a switch. All three
 * columns are fetched first through getMeasure, which maps row key to value and stores "-" for
 * empty values. The type and redundancy tables are looked up with each key from the status table,
 * and the status value becomes the measure name. A failed status read is logged once per instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VrtxFan_cf extends EgSnmpGenericTest {

	boolean isFirst =true;
	
    public VrtxFan_cf(String param[]) {
        super(param);
   	 	this.setMeasureCount(3);
		this.setConfigInfoTestFlag(true);
		this.snmpPortNo= getValueForParam("snmpPort");
		this.snmpVersion= getValueForParam("snmpVersion");
		this.community= getValueForParam("snmpCommunity");
        this.isNewDynamicInfoTest = true;
	
   }

   public void computeMeasures(Hashtable hshParams)
    {
		try{
	    	Hashtable htStatus_cfOID = getMeasure(".1.3.6.1.4.1.674.10892.5.4.700.12.1.8");
			Hashtable htFanType_cfOID = getMeasure(".1.3.6.1.4.1.674.10892.5.4.700.12.1.7");
			// This OID belongs to a different table than the two above, yet it is looked up with
			// the same row keys.
			Hashtable htRedOID = getMeasure(".1.3.6.1.4.1.674.10892.5.4.700.10.1.5");
	    
			if(htStatus_cfOID != null && htStatus_cfOID.size() != 0)
			{		
				Enumeration e = htStatus_cfOID.keys();
				while(e.hasMoreElements())
				{
					String key = "";
					String strValStatus_cfOID = "";
					String strValFanTypeOID = "";
					String strValRedOID = "";
					String FanTypeName = "";
					String strRedName = "";
					
					key = (String) e.nextElement();
					strValStatus_cfOID = (String)htStatus_cfOID.get(key);
					strValFanTypeOID = (String)htFanType_cfOID.get(key);
					
					// A missing type (null) or the "-" placeholder makes parseInt throw
					// NumberFormatException, which the outer catch prints, and the remaining fans
					// are then skipped.
					int strFanTypeOID = Integer.parseInt(strValFanTypeOID);
			    	// Codes outside 1 to 11 match no case, so the type name stays empty.
			    	switch (strFanTypeOID)
			    	{
			    				case 1: FanTypeName = "Other";
			    						break;
			    				case 2: FanTypeName = "Unknown";
			    						break;
			    				case 3: FanTypeName = "Fan";
			    						break;
			    				case 4: FanTypeName = "Blower";
			    						break;
			    				case 5: FanTypeName = "Chip Fan";
			    						break;
			    				case 6: FanTypeName = "Cabinet Fan";
			    						break;
			    				case 7: FanTypeName = "Supply Fan";
			    						break;
			    				case 8: FanTypeName = "Heat Pipe";
			    						break;
			    				case 9: FanTypeName = "Refregeration";
			    						break;
			    				case 10: FanTypeName = "Active Cooling";
			    						break;
			    				case 11: FanTypeName = "Passive Cooling";
			    						break;
			    	
			    	}
					strValRedOID = (String)htRedOID.get(key);
					System.out.println("[VrtxFan_cf] Fan Type "+FanTypeName+" Redundancy value==>"+strValRedOID);
					// A null, blank or "-" redundancy value skips parsing and reports "-"; parsed
					// codes outside 1 to 7 leave the name empty.
					if ((strValRedOID != null) && (strValRedOID.trim().length() != 0) && (!strValRedOID.equalsIgnoreCase("")) && (!strValRedOID.equals("-")))
					{
						int strRedundancy = Integer.parseInt(strValRedOID);
						switch (strRedundancy)
						{
			    			case 1: strRedName = "Other";
			    					break;
			    			case 2: strRedName = "Unknown";
			    					break;
			    			case 3: strRedName = "Full";
			    					break;
			    			case 4: strRedName = "Degraded";
			    					break;
			    			case 5: strRedName = "Lost";
			    					break;
			    			case 6: strRedName = "Not Redundant";
			    					break;
			    			case 7: strRedName = "Redundancy Offline";
			    					break;
						}
					}
					else
					{
						strRedName = "-";
					}
										
					// Example: type "4" and redundancy "3" give ["Blower", "Full"] under the fan's
					// status value.
					ArrayList measureList = new ArrayList();
					measureList.add(FanTypeName);
					measureList.add(strRedName);
					 System.out.println("VrtxFan_cf==>Key==>"+strValStatus_cfOID+" Measurelist==>"+measureList);
					this.addNewMeasure(strValStatus_cfOID, measureList);
					
				}
			}
			else
			{
				if(isFirst)
				{
					logToErrorFile("Error :","VrtxFan_cf error occured in getMeasure for targetHost:",targetHost);
					isFirst = false;
				}
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    
    private Hashtable getMeasure(String strArgOID)
    {
        boolean boolRunSnmpStatus = false;
        boolRunSnmpStatus = runSnmpCmdForOid(strArgOID);
        String key="";
		String val="";
        Hashtable oHshTable = new Hashtable();
        // No try surrounds this loop, so an exception here propagates to the catch in
        // computeMeasures.
        if(boolRunSnmpStatus)

        {
        	for(int i=0;i<lhs.length;i++)
			{
				
				if(lhs[i].startsWith("."))
					continue;
				key=lhs[i];
                
				val=(rhs[i]);
                // An empty value is stored as "-", which computeMeasures treats as absent when
                // reading redundancy.
                if (val.length() == 0|| val == null)
                {
                	val = "-";
                }
                oHshTable.put(key,val);
			}
        }

        return oHshTable;
    
    } 
    
   
    public static void main(String arg[])
    {
		VrtxFan_cf Fan_cfObj = new VrtxFan_cf(arg);
		Fan_cfObj.computeMeasures(new Hashtable());
    }
    
}
