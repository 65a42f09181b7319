/*
 * Reports four session values per web application: active sessions, maximum active, and the change
 * since the previous call in expired and rejected counts. computeMeasures reads the raw numbers
 * either over JMX from Catalina Manager objects or from "Manager:" lines returned by
 * getDataFromUrlConnection. It passes each application's numbers to doOperations. doOperations
 * keeps the previous expired and rejected totals in lastMeasure, keyed by application name, so the
 * differences depend on repeated calls on the same instance.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

public class TomcatAppTest extends EgTomcatBase {

	/**
	 * Maps an application name to the string "expired,rejected" saved by the last call; a first
	 * call seeds "-5.0,-5.0".
	 */
	Hashtable lastMeasure = new Hashtable();
	
	public TomcatAppTest(String[] params) {
		super(params);
		setMeasureCount(4);
	}

	public static void main(String[] args) {
		new TomcatAppTest(args).computeMeasures(new Hashtable());
	}

	public void computeMeasures(Hashtable params) {

			if (viaJmx) {
				// The result maps each application key to a Hashtable of its Manager attributes,
				// read by name below.
				Hashtable webAppsData =  getResults("Catalina:type=Manager,*");
				if (webAppsData != null && webAppsData.size() > 0)
				{
	
					Set appSet = webAppsData.keySet();
					for (String strAppName : (Set<String>)appSet)
					{
						Hashtable dataTableall = (Hashtable)webAppsData.get(strAppName);
						if (dataTableall != null && dataTableall.size() != 0) {
							// An attribute the table lacks keeps -5.0. Active and maximum values
							// pass through unchanged, while negative counters become -1 in
							// doOperations.
							double activeSessions = -5.0;
							double maxActive = -5.0;
							double expiredSessions=-5.0;
							double rejectedSessions=-5.0;

							if( dataTableall.containsKey("activeSessions") )
							{
								Object objactiveSessions =dataTableall.get("activeSessions");
								if (objactiveSessions != null)
								{
									activeSessions =parsingOfDouble(objactiveSessions.toString());
								}
							}
							
							if( dataTableall.containsKey("maxActive") )
							{
								Object objmaxActive =dataTableall.get("maxActive");
								if (objmaxActive != null)
								{
									maxActive =parsingOfDouble(objmaxActive.toString());
								}
							}

							if( dataTableall.containsKey("expiredSessions") )
							{
								Object objexpiredSessions =dataTableall.get("expiredSessions");
								if (objexpiredSessions != null)
								{
									expiredSessions =parsingOfDouble(objexpiredSessions.toString());
								}
							}
							if( dataTableall.containsKey("rejectedSessions") )
							{
								Object objrejectedSessions =dataTableall.get("rejectedSessions");
								if (objrejectedSessions != null)
								{
									rejectedSessions =parsingOfDouble(objrejectedSessions.toString());
								}
							}
							doOperations(strAppName,activeSessions,maxActive,expiredSessions, rejectedSessions);
						}
					}
				}
			} else {
				try {
					ArrayList list = getDataFromUrlConnection();
					if (list != null && list.size() > 0) {
						for(int i=0;i<list.size();i++) {
							String s = (String)list.get(i);
							// Only lines of the form "Manager:app,active,max,expired,rejected" are
							// used. Splitting on ":" must give exactly two parts and the remainder
							// exactly five comma fields, so a line with an extra colon or field is
							// skipped.
							if(s.startsWith("Manager:")) {
								double activeSessions = -5.0;
								double maxActive = -5.0;
								double expiredSessions=-5.0;
								double rejectedSessions=-5.0;
								StringTokenizer stManager = new StringTokenizer(s, ":");
								if (stManager.countTokens() == 2 ) {
									String token = stManager.nextToken();
									String managerData =  stManager.nextToken().trim();
									StringTokenizer stMData = new StringTokenizer(managerData, ",");
									if(stMData.countTokens() == 5) {
										String strAppName = stMData.nextToken();
										activeSessions = Double.parseDouble(round(Double.parseDouble(stMData.nextToken()),4));
										maxActive =Double.parseDouble(round(Double.parseDouble(stMData.nextToken()),4));
										expiredSessions = Double.parseDouble(round(Double.parseDouble(stMData.nextToken()),4));
										rejectedSessions  = Double.parseDouble(round(Double.parseDouble(stMData.nextToken()),4));
										doOperations(strAppName,activeSessions,maxActive,expiredSessions, rejectedSessions);
									}
								}
							}
						}
					}
				}
				catch(Exception e) {
					// A non-numeric field throws out of the loop, so later lines in the same
					// listing are not processed.
					System.out.println(e);
				}
			}
			
		}
	
	    /** This method is used to do operations for each application */
	public void doOperations(String strAppName,double activeSessions,double maxActive, double expiredSessions,double rejectedSessions)
	{
			
		String lastMeasures = (String)lastMeasure.get(strAppName);
		double oldExpiredSessions= -5.0;
		double olRejectedSessions= -5.0;
		// With no saved entry, both previous totals are seeded as -5, which makes both differences
		// -1 on an application's first call.
		if (lastMeasures == null || lastMeasures.length() <= 0) {
			oldExpiredSessions=-5;
			olRejectedSessions=-5;	
			lastMeasures = new StringBuffer().append(oldExpiredSessions).append(",").append(olRejectedSessions).toString();
			lastMeasure.put(strAppName,lastMeasures);
		}

		StringTokenizer stLValue = new StringTokenizer(lastMeasures, ",");
		if (stLValue.countTokens() == 2) {
				oldExpiredSessions = parsingOfDouble(stLValue.nextToken());
				olRejectedSessions = parsingOfDouble(stLValue.nextToken());
		}
		
		String retStrActiveSessions = round(activeSessions,4);
		String retStrMaxActive = round(maxActive,4);

		double currExpireSessionsRate = parsingOfDouble(round(expiredSessions,4));
		// A negative current total, such as the -5.0 default for a missing attribute, is forced to
		// -1 and also blocks the difference.
		currExpireSessionsRate = (currExpireSessionsRate >= 0) ? currExpireSessionsRate : -1;
		double expiredSessionRate = -1;
       		// The difference is this call's total minus the saved one. For example, 10 then 14
       		// reports 4, while a drop from 10 to 3 after a counter reset reports -1.
       		if (currExpireSessionsRate >=0 && oldExpiredSessions >= 0) {
			expiredSessionRate = currExpireSessionsRate -  oldExpiredSessions ;
			expiredSessionRate = (expiredSessionRate >= 0) ? expiredSessionRate : -1;
		}
		String retStrAvgExpire = round(expiredSessionRate,4);

		double currRejectedSesRate = parsingOfDouble(round(rejectedSessions,4));
		currRejectedSesRate = (currRejectedSesRate >= 0) ? currRejectedSesRate : -1;
		double rejectsesssionRate =  -1;
		if (currRejectedSesRate >=0 && olRejectedSessions >= 0) {
			rejectsesssionRate = currRejectedSesRate -  olRejectedSessions ;
			rejectsesssionRate = (rejectsesssionRate >= 0) ? rejectsesssionRate : -1;
		}
		String retStrAvgRejects = round(rejectsesssionRate,4);

		ArrayList aliValues = new ArrayList();
			
		// Values are added in the order active, maximum active, expired difference, rejected
		// difference, matching setMeasureCount(4).
		aliValues.add(new Double(retStrActiveSessions));
		aliValues.add(new Double(retStrMaxActive)); 
		aliValues.add(new Double(retStrAvgExpire));
		aliValues.add(new Double(retStrAvgRejects));

		addNewMeasure(strAppName, aliValues);

		// The clamped current totals are saved, so a -1 stored here makes the next call's
		// difference -1 as well.
		double newExpiredSessions = currExpireSessionsRate;
		double newRejectedSessions = currRejectedSesRate;
		lastMeasures = new StringBuffer().append(newExpiredSessions).append(",").append(newRejectedSessions).toString();
		lastMeasure.put(strAppName,lastMeasures);	
	}

}
