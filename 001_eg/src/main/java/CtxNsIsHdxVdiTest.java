/*
 * Computes three measures per call for the reporting name: average time spent per desktop, number
 * of desktops, and number of sessions across them. It reads the desktop table and the
 * desktop-to-sessions table that the base class keeps per reporting name after collectMetrics.
 * Each desktop id with a full record goes into ddList for CtxNsIsHdxVdiTest_DD.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * @see EgTest <br>
 * That tells how many unique VdiXenApp users like Apps and Desktips were used from multiple sessions and 
 * number of sessions
 */ 
public class CtxNsIsHdxVdiTest extends CtxNsIsTestBase {

	public CtxNsIsHdxVdiTest(String[] arg) {
		super(arg);
		setMeasureCount(measureCount);
		//Setting this to true as the test is dynamic
		isNewDynamicInfoTest = true;
	}

	/**
	 * Desktop ids from the latest computeMeasures call; it is rebuilt at the start of each call,
	 * so it holds only that call's ids.
	 */
	public ArrayList ddList = new ArrayList();
	/**
	 * Free all the data structures
	 */ 
	public void freeTest(){
		ddList = new ArrayList();
		
	}
	
	public void computeMeasures(Hashtable params) {
		try {
			
			ddList = new ArrayList();
			//Update metric data 
			collectMetrics();
			
			Hashtable currentDesktopInformation = null;
			if ( (hdxDesktopHash != null ) && (hdxDesktopHash.containsKey(reportingName)))
			{
					currentDesktopInformation  = (Hashtable) hdxDesktopHash.get(reportingName);
			
			}
			
			if (currentDesktopInformation == null)
				currentDesktopInformation= new Hashtable();
						
			Hashtable currentSessionsDesktopHash = null;
			if ( (hdxDesktopSessionHash != null) && (hdxDesktopSessionHash.containsKey(reportingName)))
			{
				currentSessionsDesktopHash = (Hashtable) hdxDesktopSessionHash.get(reportingName);
			}

			if (currentSessionsDesktopHash == null)
				currentSessionsDesktopHash = new Hashtable();

			
			
			double avgTimespent = 0;
			double uniqueDesktops = 0; 
			double numberOfSessions = 0;
			
			
			
			Enumeration e = currentDesktopInformation.keys();
			while (e.hasMoreElements()) {
				String sessionIdStr = (String) e.nextElement();
				// Counted before the size check, so a desktop whose record has fewer than 3
				// entries still adds to this count but not to ddList, the time total or the
				// session total.
				uniqueDesktops ++;
				
				ArrayList aDesktopDesktop =(ArrayList) currentDesktopInformation.get(sessionIdStr);
				if ((aDesktopDesktop == null) ||  (aDesktopDesktop.size() < 3))
					continue;
				
				
				Double aTimespentDbl = (Double)aDesktopDesktop.get(2);
				
				double aTimeSpent =0;
				
				if ( aTimespentDbl != null)
					aTimeSpent = aTimespentDbl.doubleValue();
				
				if (aTimeSpent > 0 ) 
					avgTimespent = avgTimespent + aTimeSpent;

				
				//Get no of sessions for the Desktop
				ArrayList aSessionDesktop = (ArrayList) currentSessionsDesktopHash.get(sessionIdStr);
				// Each entry in the desktop's session list counts as one session; a desktop absent
				// from the session table adds none.
				if (aSessionDesktop != null)
					numberOfSessions  += aSessionDesktop.size();
				
				
				ddList.add(sessionIdStr);
			}
				
				// Example: two desktops with times 3000000 and 5000000 give 8000000 / 2 / 1000000
				// = 4.0.
				if ((avgTimespent > 0) && (uniqueDesktops > 0))
					avgTimespent = (avgTimespent/uniqueDesktops) / (1000 * 1000);
			
				
			ArrayList measuresList = new ArrayList();
			measuresList.add(new Double(avgTimespent));
			measuresList.add(new Double(uniqueDesktops));
			measuresList.add(new Double(numberOfSessions));
		
			addNewMeasure(measuresList);	
			
		} catch (Exception e) {
			// On an exception no measures are added, and ddList keeps the ids added before the
			// failure.
			System.out.println("[CtxNsIsHdxVdiTest] Exception occured while calling the computeMeasures method " +e);
			logToErrorFile("ERROR","CtxNsIsHdxVdiTest",EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();					
		}
	}
	
}
