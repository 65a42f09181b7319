/*
 * Builds one measure row per application from the applicationsHash entry for this reportingName,
 * after collectMetrics runs. Each row holds hits, kilobytes and four time values divided by 1000.
 * The trunk, content type and category of each application go into ddHash, keyed by application
 * name, where the detail-diagnosis class reads them.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsWebAppTest extends CtxNsIsWebTestBase 
{
	/**
	 * Keys persist across runs until freeTest replaces the table; a later run only overwrites
	 * entries that have the same name.
	 */
	public Hashtable ddHash = new Hashtable();

	public CtxNsIsWebAppTest(String args[]) 
	{
		super(args);
		setMeasureCount(measureCount);
		this.isNewDynamicInfoTest = true;
	}
	public void freeTest()
	{
		ddHash = new Hashtable();
	}


	public void computeMeasures(Hashtable params)
	{
		try
		{
			collectMetrics();
			ArrayList appInfo = null;
			Hashtable appHash = null;
			if(applicationsHash!=null && applicationsHash.containsKey(reportingName)) 
				appHash = (Hashtable)applicationsHash.get(reportingName);
			if(appHash==null || appHash.size()==0)
				return;
			Enumeration appEnum = appHash.keys();
			while(appEnum.hasMoreElements()) 
			{
				String appName = (String)appEnum.nextElement();
				appInfo = (ArrayList)appHash.get(appName);
				// Each list needs at least ten entries: indexes 1 to 6 are Doubles, 7 to 9 are
				// Strings, and index 0 is not read. A wrong type throws ClassCastException, which
				// ends the whole loop but keeps the rows already added.
				if(appInfo==null || appInfo.size()<10)
					continue;
				Double hitVal = (Double)appInfo.get(1);
				Double bytesVal = (Double)appInfo.get(2);
				Double rtVal = (Double)appInfo.get(3);
				Double rtMinVal = (Double)appInfo.get(4);
				Double rtMaxVal = (Double)appInfo.get(5);
				Double rtRecentVal = (Double)appInfo.get(6);

				String selectedTrunk = (String)appInfo.get(7);
				String content_type = (String)appInfo.get(8);
				String category = (String)appInfo.get(9);

				ArrayList  ddList = new ArrayList();
				ddList.add(appName);
				ddList.add(selectedTrunk);
				ddList.add(content_type);
				ddList.add(category);
				ddHash.put(appName, ddList);
	
				double hitCount = -5;
				double bytesRecd = -5;
				double servtime = -5;
				double mintime = -5;
				double maxtime = -5;
				double recenttime = -5;

				if(hitVal!=null)
					hitCount = hitVal.doubleValue();
				if(bytesVal!=null)
					bytesRecd = bytesVal.doubleValue();
				if(rtVal!=null)
					servtime = rtVal.doubleValue();
				if(rtMinVal!=null)
					mintime = rtMinVal.doubleValue();
				if(rtMaxVal!=null)
					maxtime = rtMaxVal.doubleValue();
				if(rtRecentVal!=null)
					recenttime = rtRecentVal.doubleValue();
				// Only positive values are scaled, so the -5 for a missing value and 0 pass
				// through unchanged. For example, 2048 bytes become 2.0 and a time of 1500 becomes
				// 1.5.
				if(bytesRecd>0) 
					bytesRecd = getParseDoubleValue((bytesRecd/1024), 2);
				if(servtime>0)
					servtime = servtime/1000;	
				if(mintime>0)
					mintime = mintime/1000;		
				if(maxtime>0)
					maxtime = maxtime/1000;	
				if(recenttime > 0)
					recenttime = recenttime/1000;
				
					
				ArrayList dataRow = new ArrayList();
				dataRow.add(new Double(hitCount));
				dataRow.add(new Double(bytesRecd));
				dataRow.add(new Double(servtime));
				dataRow.add(new Double(mintime));
				dataRow.add(new Double(maxtime));
				dataRow.add(new Double(recenttime));
				addNewMeasure(appName, dataRow);
			}

		}catch(Exception e)
		{
			System.out.println("[CtxNsIsWebAppTest] Exception occured while calling the computeMeasures method " +e);
			logToErrorFile("ERROR", "CtxNsIsWebAppTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
}
