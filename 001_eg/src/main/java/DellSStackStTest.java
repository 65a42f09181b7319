/*
 * Reports each stack unit's state and role as numeric codes. computeMeasures runs the inherited
 * collectMetrics and takes the "unitStatus" table from totalHash under reportingName, but only
 * when that per-component table has exactly five entries. It maps the two strings per unit with
 * changeMyValue and passes them as Doubles to addNewMeasure under the unit number.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * This DellSStackStTest has the functionality to get the 
 * setMeasureCount  and computeMeasure for the Stack Unit Status
 * test of the DellStackSwitches Platform virtual Component.
 */


public class DellSStackStTest extends DellSSUnitBaseTest
{

	public DellSStackStTest(String[] args) 
	{
		super(args);
		isNewDynamicInfoTest = true;
		setMeasureCount(2);
		
	}

	
	public void computeMeasures(Hashtable params) 
	{    

		try
		{
	
			collectMetrics();
		
			Hashtable unitNameHash = (Hashtable)totalHash.get(reportingName);
			
			if(unitNameHash != null && unitNameHash.size() == 5 && unitNameHash.containsKey("unitStatus"))
			{
				unitNameHash = (Hashtable)unitNameHash.get("unitStatus");
				if(unitNameHash != null && unitNameHash.size() > 0)
				{
					Enumeration unitHashKeys = unitNameHash.keys();
					while(unitHashKeys.hasMoreElements())
					{
						String unitNo = (String)unitHashKeys.nextElement();
						ArrayList unitList = (ArrayList)unitNameHash.get(unitNo);
						// Each list needs at least two entries; a one-entry list throws into the
						// outer catch, and the remaining units are skipped.
						if(unitList != null && unitList.size() > 0)
						{
							String unitState = (String)unitList.get(0);
							String unitRole   = (String)unitList.get(1);
						  							
							unitState = changeMyValue(unitState, 1);
							unitRole   = changeMyValue(unitRole, 2);
							
							
							// changeMyValue returns numeric text for any non-blank input and
							// leaves blanks unchanged, so after this -5 default both Double
							// conversions below always parse.
							if(unitState == null || unitState.trim().length() == 0)
							{
								unitState = "-5";
							}
							
							if(unitRole == null || unitRole.trim().length() == 0)
							{
								unitRole = "-5";
							}
							
							
							ArrayList alList = new ArrayList();
							alList.add(new Double(unitState));
							alList.add(new Double(unitRole));
						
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
		logToErrorFile("Error:", entity+",Error occured in getMeasure for targethost", targetHost);
		  e.printStackTrace();
		}
		
	}
	
	
	/**
	 * change the String value as per required
	 * @param value
	 * @param flag
	 * @return
	 */
	private String changeMyValue(String value,int flag)
	{
		
		// Matching is case-insensitive after trimming. State codes: Unit down 0, online 1,
		// Unsupported 2, Code Mismatch 3, Config Mismatch 4, not present 5, anything else 6; for
		// example " Online " gives "1". Role codes: Management Unit 1, Standby Unit 2, Stack Unit
		// 3, Unassigned 4, anything else 5. Null, blank or another flag returns the input
		// unchanged.
		if(value != null && value.trim().length()>0)
		{	
			if(flag == 1)
			{	
				if(value.trim().equalsIgnoreCase("Unit down"))
				{
					value = "0";
				}
				else if(value.trim().equalsIgnoreCase("online"))
				{
					value = "1";
				}
				else if(value.trim().equalsIgnoreCase("Unsupported"))
				{
					value = "2";
				}	
				else if(value.trim().equalsIgnoreCase("Code Mismatch"))
				{
					value = "3";
				}
				else if(value.trim().equalsIgnoreCase("Config Mismatch"))
				{
					value = "4";
				}
				else if(value.trim().equalsIgnoreCase("not present"))
				{
					value = "5";
				}
				else
				{
					value = "6";
				}			
			}
			else if(flag == 2)
			{
				if(value.trim().equalsIgnoreCase("Management Unit"))
				{
					value = "1";
				}
				else if(value.trim().equalsIgnoreCase("Standby Unit"))
				{
					value = "2";
				}
				else if(value.trim().equalsIgnoreCase("Stack Unit"))
				{
					value = "3";
				}
				else if(value.trim().equalsIgnoreCase("Unassigned"))
				{
					value = "4";
				}
				else 
				{
					value = "5";
				}	
			} 
		} 
			
			return value;
	}
	
	/**
	 * Runs one collection with the given arguments and an empty parameter table.
	 */
	public static void main(String[] args) 
	{
		DellSStackStTest DellStkSw = new DellSStackStTest(args);
		DellStkSw.computeMeasures(new Hashtable());
	}

}
