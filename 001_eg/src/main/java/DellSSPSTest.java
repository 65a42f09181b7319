/*
 * Turns power-supply status strings, gathered by the inherited collectMetrics, into four numeric
 * values per supply. computeMeasures looks up totalHash under reportingName and takes its
 * "psStatus" table of supply name to value list. It maps status and type words to codes with
 * changeMyValue, fills blanks with -5, and passes each supply's four numbers to addNewMeasure
 * under its name.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * This DellSSPSTest has the functionality to get the 
 * setMeasureCount  and computeMeasure for the Power Supply
 * test of the DellSwitches Platform virtual Component.
 */
public class DellSSPSTest extends DellSSUnitBaseTest
{

	public DellSSPSTest(String[] args) 
	{
		super(args);
		isNewDynamicInfoTest = true;
		setMeasureCount(4);
		
	}

	
	public void computeMeasures(Hashtable params) 
	{   
		try
		{
		
			
			collectMetrics();
			Hashtable psNameHash = (Hashtable)totalHash.get(reportingName);
			
			// Proceeds only when the per-component table holds exactly five entries including
			// psStatus; otherwise nothing is reported and nothing is logged.
			if(psNameHash != null && psNameHash.size() == 5 && psNameHash.containsKey("psStatus"))
			{
				psNameHash = (Hashtable)psNameHash.get("psStatus");
				if(psNameHash != null && psNameHash.size() > 0)
				{
					Enumeration psHashKeys = psNameHash.keys();
					while(psHashKeys.hasMoreElements())
					{
						String psName = (String)psHashKeys.nextElement();
						ArrayList psList = (ArrayList)psNameHash.get(psName);
						// Each list needs at least four entries; a shorter one throws
						// IndexOutOfBoundsException into the outer catch, so the remaining
						// supplies are skipped.
						if(psList != null && psList.size() > 0)
						{
							String psStatus = (String)psList.get(0);
							String psType   = (String)psList.get(1);
							String totins   = (String)psList.get(2);
							String curIns   = (String)psList.get(3);
							
							// curIns is not mapped, so it must already be numeric text; otherwise
							// new Double throws and the loop ends in the outer catch.
							psStatus = changeMyValue(psStatus, 1);
							psType   = changeMyValue(psType, 2);
							totins   = changeMyValue(totins, 1);
							
							
							if(psStatus == null || psStatus.trim().length() == 0)
							{
								psStatus = "-5";
							}
							
							if(psType == null || psType.trim().length() == 0)
							{
								psType = "-5";
							}
							
							if(totins == null || totins.trim().length() == 0)
							{
								totins = "-5";
							}					
							
							if(curIns == null || curIns.trim().length() == 0)
							{
								curIns = "-5";
							}								
							
							ArrayList alList = new ArrayList();
							alList.add(new Double(psStatus));
							alList.add(new Double(psType));
							alList.add(new Double(totins));
							alList.add(new Double(curIns));
							
							addNewMeasure(psName,alList);	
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
		
		// Matching is case-insensitive after trimming. flag 1 gives absent 0, up 1, down 2 and
		// anything else 3; flag 2 gives UNKNOWN 1, AC 2, DC 3 and anything else 4. Null or blank
		// input, or any other flag, is returned unchanged, so the caller's -5 default applies.
		if(value != null && value.trim().length()>0)
		{	
			if(flag == 1)
			{	
				if(value.trim().equalsIgnoreCase("absent"))
				{
					value = "0";
				}
				else if(value.trim().equalsIgnoreCase("up"))
				{
					value = "1";
				}
				else if(value.trim().equalsIgnoreCase("down"))
				{
					value = "2";
				}	
				else
				{
					value = "3";
				}	
			}
			else if(flag == 2)
			{
				if(value.trim().equalsIgnoreCase("UNKNOWN"))
				{
					value = "1";
				}
				else if(value.trim().equalsIgnoreCase("AC"))
				{
					value = "2";
				}
				else if(value.trim().equalsIgnoreCase("DC"))
				{
					value = "3";
				}
				else 
				{
					value = "4";
				}	
			} 
		} 
			
			return value;
	}
	
	public static void main(String[] args) 
	{
		DellSSPSTest DellStkSw = new DellSSPSTest(args);
		DellStkSw.computeMeasures(new Hashtable());
	}

}
