/*
 * Reports per-unit configuration text gathered by the inherited collectMetrics. computeMeasures
 * looks up totalHash under reportingName and takes the "configStatus" table, which maps unit
 * numbers to lists of strings. It replaces each blank or missing field with "-" and passes nine
 * fields per unit to addNewMeasure under the unit number. Nothing is reported unless the
 * per-component table has exactly five entries including configStatus.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This DellSSUnitDtTest_cf has the functionality to get the 
 * setMeasureCount  and computeMeasure for the Unitconfiguration
 * test of the Dell Switches Platform virtual Component.
 */
public class DellSSUnitDtTest_cf extends DellSSUnitBaseTest
{

	public DellSSUnitDtTest_cf(String[] args) 
	{
		super(args);
		isNewDynamicInfoTest = true;
		setMeasureCount(10);
		setConfigInfoTestFlag(true);		
	}
	
	public void computeMeasures(Hashtable params) 
	{    
		try
		{
							
			collectMetrics();
		
			
			Hashtable configNameHash = (Hashtable)totalHash.get(reportingName);
			
			if(configNameHash != null && configNameHash.size() == 5 && configNameHash.containsKey("configStatus"))
			{
				configNameHash = (Hashtable)configNameHash.get("configStatus");
				
				if(configNameHash != null && configNameHash.size() > 0)
				{
					Enumeration configHashKeys = configNameHash.keys();
					
					while(configHashKeys !=null && configHashKeys.hasMoreElements())
					{
						String unitNo = (String)configHashKeys.nextElement();
						ArrayList configList = (ArrayList)configNameHash.get(unitNo);
						
						// The list must hold at least nine entries; a shorter one throws
						// IndexOutOfBoundsException into the outer catch, which logs the error and
						// skips every unit not yet processed.
						if(configList != null && configList.size() > 0)
						{
							String modelid 	        = (String)configList.get(0);
							String serviceTag	    = (String)configList.get(1);
							String date      	    = (String)configList.get(2);
							String version	        = (String)configList.get(3);
							String mackaddress		= (String)configList.get(4);
							String fan		 		= (String)configList.get(5);
							String powerSupply	    = (String)configList.get(6);
							String feArr 			= (String)configList.get(7);
							String gelist			= (String)configList.get(8);
							
							// Replacing blanks with "-" keeps each row at nine non-empty text
							// values in a fixed order: model, service tag, date, version, MAC
							// address, fan, power supply, feArr, then gelist.
							if(modelid == null || modelid.trim().length() == 0)
							{
								modelid = "-";
							}
							
							if(serviceTag == null || serviceTag.trim().length() == 0)
							{
								serviceTag = "-";
							}
							
							if(date == null || date.trim().length() == 0)
							{
								date = "-";
							}					
							
							if(version == null || version.trim().length() == 0)
							{
								version = "-";
							}
							
							if(mackaddress == null || mackaddress.trim().length() == 0)
							{
								mackaddress = "-";
							}
							
							if(fan == null || fan.trim().length() == 0)
							{
								fan = "-";
							} 
							
							if(powerSupply == null || powerSupply.trim().length() == 0)
							{
								powerSupply = "-";
							}	
							
							if(feArr == null || feArr.trim().length() == 0)
							{
								feArr = "-";
							}
							
							if(gelist == null || gelist.trim().length() == 0)
							{
								gelist = "-";
							}	
							
							
							ArrayList alList = new ArrayList();
							alList.add(modelid);
							alList.add(serviceTag);
							alList.add(date);
							alList.add(version);
							alList.add(mackaddress);
							alList.add(fan);
							alList.add(powerSupply);
							alList.add(feArr);
							alList.add(gelist);
						
							// Hashtable enumeration order is unspecified, so units are added in no
							// particular order.
							addNewMeasure(unitNo,alList);	
						}
					}
					
				}
			}
		}

		catch(Exception e)
		{
			logToErrorFile("Error:", entity+",Error occured in getMeasure for Host:", targetHost);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Runs one collection with the given arguments and an empty parameter table.
	 */
	public static void main(String[] args)
	{
		DellSSUnitDtTest_cf DellStkSw = new DellSSUnitDtTest_cf(args);
		DellStkSw.computeMeasures(new Hashtable());
	}

}
