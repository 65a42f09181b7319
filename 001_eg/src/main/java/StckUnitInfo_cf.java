import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class StckUnitInfo_cf extends  EgSnmpGenericTest
{
   boolean isFirst=true;
	public StckUnitInfo_cf(String[] args)
	{
		super(args);
		
        setMeasureCount(11);
		
		setConfigInfoTestFlag(true);

	  snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest=true;

	}

	/**
	 * Each stack unit listed by the description column becomes one row keyed "Unit <description>"
	 * (the unit index is appended when descriptions repeat),
	 * holding ten values in fixed column order.
	 */
	public void computeMeasures(Hashtable params)
	{
		try
		{
			//SNMP OID list.
			Hashtable unitDescriptionList = getMeasures( ".1.3.6.1.4.1.6027.3.19.1.2.1.1.2");
			Hashtable unitMngmntStatusList = getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.1.1.4");
			Hashtable unitSwPreferenceList = getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.1.1.5");
			Hashtable unitHwModelList = getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.1.1.7");			
			Hashtable unitFlashSizeList = getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.1.1.9");
			Hashtable unitRunningSwVersionList = getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.1.1.10");
			Hashtable unitSoftwareImageList = getMeasures( ".1.3.6.1.4.1.6027.3.19.1.2.1.1.12");
			Hashtable unitSerialNumberList = getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.1.1.17");
			Hashtable unitHwVersionList = getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.1.1.18");
			Hashtable unitHwFlashSizeList = getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.1.1.19");
			
			Hashtable unitearLicenseFeatureSetList = getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.1.1.34");

			
 		        
			//if there is no reply from the agent or some error occured then we need to get out of this test! Further calculations are not necessary.
						if(unitDescriptionList == null || unitDescriptionList.size() == 0) 
						{
                                                    if(isFirst)
							{
							logToErrorFile("Info :","StckUnitInfo_cf error occured in getMeasure for targetHost:",targetHost);
							isFirst = false;
							}
							return;
						}


			Enumeration enumKeys = unitDescriptionList.keys();
			String unitKey;
			ArrayList al;
			ArrayList usedKeys = new ArrayList();
			
			while(enumKeys.hasMoreElements())
			{

			
			String unitIndex = (String)enumKeys.nextElement();
			String unitDescription = (String)unitDescriptionList.get(unitIndex);
			// A missing status or preference entry passes null to parseInt, which throws and
			// aborts the remaining units. The caught exception only prints a trace.
			String unitmngtstatus=getmgmntStatus((String)unitMngmntStatusList.get(unitIndex));
			String unitswPreference=getPreference((String)unitSwPreferenceList.get(unitIndex));
			String unithwModel=(String)unitHwModelList.get(unitIndex);
			
			String unitFlashsize= (String)unitFlashSizeList.get(unitIndex);
			String unitRunningSoftwareVersion= (String)unitRunningSwVersionList.get(unitIndex);
			String unitSoftwareImageLoaded = (String)unitSoftwareImageList.get(unitIndex);
			String unitserialnumber= (String)unitSerialNumberList.get(unitIndex);
			String unithwversion=(String)unitHwVersionList.get(unitIndex);
			String unithwFlashsize=(String)unitHwFlashSizeList.get(unitIndex);
			
			String unitearLicenseFeatureSet=(String)unitearLicenseFeatureSetList.get(unitIndex);
                        
				

			// Units sharing a description are told apart by their index.
			unitKey = "Unit "+unitDescription;
			if(usedKeys.contains(unitKey)) unitKey = unitKey+" "+unitIndex;
			usedKeys.add(unitKey);


				al = new ArrayList();
				//put each measures value for this unit in this list.
				al.add(unitmngtstatus);
					al.add(unitswPreference);
					al.add(unithwModel);
					
					al.add(unitFlashsize);
					al.add(unitRunningSoftwareVersion);
					al.add(unitSoftwareImageLoaded);
					al.add(unitserialnumber);
					al.add(unithwversion);
					al.add(unithwFlashsize);
					al.add(unitearLicenseFeatureSet);
						addNewMeasure(unitKey, al);

			
			}//while
		}//try
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}

	//This takes OID and returns its value
	public Hashtable getMeasures(String oid)
	{
		boolean error = runSnmpCmdForOid(oid);
		Hashtable result = new Hashtable();
		String oidKey = "";
		String oidVal = "";

		try
		{
			if(error)
			{
				for(int i = 0; i < lhs.length; i++)
				{
					oidKey = lhs[i];		//get index.
					oidVal = rhs[i];		//get value.

					if(oidVal != null && oidVal.length() > 0) result.put(oidKey, oidVal);
					else result.put(oidKey, "-");
				}//for
			}//if
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}//getMeasures

/**
 * Values other than 0 to 2 give ""; text that is not a number throws NumberFormatException.
 */
public String getPreference(String pref)
	{
	String unitswPreference="";
    
	switch(Integer.parseInt(pref))
	{
        case 0  :  unitswPreference ="Disabled";
		  break; 
        case 1  :  unitswPreference ="Unassigned";  
		  break; 
        case 2  :   unitswPreference ="Assigned"; 	
		  break; 
        }
		return unitswPreference;
	}

/**
 * Values other than 1 to 4 give ""; text that is not a number throws.
 */
public String getmgmntStatus(String mgmt)
{
	String unitmngtstatus="";
    
	switch(Integer.parseInt(mgmt))
	{
        case 1  :  unitmngtstatus ="Management Unit"; 
		  break; 
        case 2  :  unitmngtstatus ="Standby Unit"; 	
		  break; 
        case 3  :   unitmngtstatus ="Stack Unit"; 	
		  break; 
		case 4 :   unitmngtstatus ="Unassigned"; 
		  break; 
        }
		return unitmngtstatus;
}
	//Runs the test once from the command line.
	public static void main(String args[])
	{
		StckUnitInfo_cf test = new StckUnitInfo_cf(args);
		test.computeMeasures(new Hashtable());
	}//main
}
