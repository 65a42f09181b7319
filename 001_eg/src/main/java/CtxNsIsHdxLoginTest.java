/*
 * Turns the per-desktop HDX session data held by the base class into four measures per call:
 * current sessions, new sessions, new sessions as a percentage of current, and logged-out
 * sessions. computeMeasures first calls collectMetrics and then getCurrentSessionInformation. That
 * method flattens the raw session arrays into 12-field records keyed by session id and caches each
 * session's start time in previousSessionsTime. computeMeasures compares those records with
 * previousSessions from the last call and fills the three public tables that
 * CtxNsIsHdxLoginTest_DD reads to list sessions. The first call reports only the current count,
 * and -5 for the other three.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * @see EgTest
 * That tells how many new session and logged out session are there during specified time period 
 */
public class CtxNsIsHdxLoginTest extends CtxNsIsTestBase {

	/**
	 * True until the end of the first computeMeasures call; while it is true there is no earlier
	 * snapshot, so the new, percentage and logout measures are reported as -5.
	 */
	private boolean isFirstTime = true;
	
	//HashTable to keep track of Sessions from last iteration
	private Hashtable previousSessions = new Hashtable();
	/**
	 * Maps session id to start-time string. An entry is added the first time
	 * getCurrentSessionInformation sees a session and removed when computeMeasures counts it as
	 * logged out, and its size is used as the current session count.
	 */
	private Hashtable previousSessionsTime = new Hashtable();

	
	//DD DATA SETS
	public Hashtable currentSessionsDDHash = new Hashtable();
	/**
	 * Session id to 12-field record tables read by CtxNsIsHdxLoginTest_DD. computeMeasures
	 * replaces currentSessionsDDHash with a copy on each call that finds sessions, but only adds
	 * to the new and logout tables, so their entries build up across calls until freeTest replaces
	 * all three.
	 */
	public Hashtable newSessionsDDHash = new Hashtable();
	public Hashtable logoutSessionsDDHash = new Hashtable();

	public CtxNsIsHdxLoginTest(String[] arg) {
		super(arg);	
		setMeasureCount(measureCount);	
		//Setting this to true as the test is dynamic
		isNewDynamicInfoTest = true;
	}
	
	/**
	 * Drops the tables handed to the DD class by swapping in new empty ones.
	 */
	public void freeTest(){
		currentSessionsDDHash = new Hashtable();
		newSessionsDDHash = new Hashtable();
		logoutSessionsDDHash = new Hashtable();
	}
	
	/**
	 * Runs one poll. The blocks below choose a case by whether the previous and current snapshots
	 * are empty, and a later matching block overrides the values of an earlier one; the first-call
	 * block overrides all of them. Measures are added in the order current, new, percentage,
	 * logged out.
	 */
	public void computeMeasures(Hashtable params) {
			
		try {
			double numberOfCurrentSessions = 0;
			double numberOfNewSessions = 0;
			double newSessionsCreatedPct = 0;
			double numberOfLogoutSessions = 0;
			
			//Update metric data 
			collectMetrics();

			// Record map for this poll; never null, and empty when no sessions are found or an
			// exception stopped the build.
			Hashtable currentSessionInformation = getCurrentSessionInformation();
			

			// Both snapshots have sessions: a previous id missing now counts as a logout, and a
			// current id missing before counts as new.
			if ((previousSessions != null)  && (previousSessions.size() > 0 ) && (currentSessionInformation != null ) && (currentSessionInformation.size() > 0)){
			
				Enumeration e = previousSessions.keys();
				while (e.hasMoreElements()) {
					String sessionIdStr = (String) e.nextElement();
					
					//Find out if this session is no longer in the current sessions list
					if (!currentSessionInformation.containsKey(sessionIdStr)){ 
						// Forgetting the start time keeps the time map sized to live sessions, and
						// a session that reappears under the same id gets a freshly derived start
						// time.
						previousSessionsTime.remove(sessionIdStr);
						numberOfLogoutSessions++;
	
						ArrayList oneSession  = (ArrayList) previousSessions.get(sessionIdStr);
						logoutSessionsDDHash.put(sessionIdStr,oneSession);
					}
				}
	
				numberOfCurrentSessions = 0;
				numberOfNewSessions =0;
				newSessionsCreatedPct =0;
				
				e = currentSessionInformation.keys();
				while (e.hasMoreElements()) {
					String sessionIdStr = (String) e.nextElement();
					if (!previousSessions.containsKey(sessionIdStr)){ 	
						// New session
						numberOfNewSessions++;
						ArrayList oneSession  = (ArrayList) currentSessionInformation.get(sessionIdStr);
						newSessionsDDHash.put(sessionIdStr,oneSession);
						
					}
				}
					
				// The current count comes from the start-time map, which
				// getCurrentSessionInformation fills for every session it returns and from which
				// logouts were just removed.
				if (previousSessionsTime != null)
					numberOfCurrentSessions = previousSessionsTime.size();
				
				// Example: 2 new sessions out of 8 current gives 2 * 100 / 8 = 25.
				if (numberOfCurrentSessions > 0)
					newSessionsCreatedPct = (numberOfNewSessions * 100 )/numberOfCurrentSessions;
			}
		
			
			// No earlier sessions after the first call: every current session is counted as new.
			if ((!isFirstTime) && ((previousSessions == null) || (previousSessions.size() == 0))){
				numberOfCurrentSessions = 0;
				numberOfNewSessions =0;
				newSessionsCreatedPct =0;
				numberOfLogoutSessions = 0;
				//All current sessions could be considered new sessions 
				if ((currentSessionInformation != null) && (currentSessionInformation.size() > 0))
				{
					Enumeration e = currentSessionInformation.keys();
					while (e.hasMoreElements()) {
						String sessionIdStr = (String) e.nextElement();
						if (!previousSessions.containsKey(sessionIdStr)){
						}
						
						numberOfNewSessions++;
						ArrayList oneSession  = (ArrayList) currentSessionInformation.get(sessionIdStr);
						newSessionsDDHash.put(sessionIdStr,oneSession);
										
					}
				}

				if (previousSessionsTime != null)
					numberOfCurrentSessions = previousSessionsTime.size();
				
				if (numberOfCurrentSessions > 0)
					newSessionsCreatedPct = (numberOfNewSessions * 100 )/numberOfCurrentSessions;
			}
			
			// Current Session information is null or no ctx active sessions
			if ((! isFirstTime) && ((currentSessionInformation == null) || (currentSessionInformation.size() == 0))){
				// No current sessions after the first call: every previous session is counted as
				// logged out and its start time is forgotten.
				numberOfCurrentSessions = 0;
				numberOfNewSessions =0;
				newSessionsCreatedPct =0;
				numberOfLogoutSessions = 0;
				
				//All previous sessions could have gone away
				if ((previousSessions != null) && (previousSessions.size() > 0))
				{
					Enumeration e = previousSessions.keys();
					while (e.hasMoreElements()) {
						String sessionIdStr = (String) e.nextElement();
						
						ArrayList oneSession  = (ArrayList) previousSessions.get(sessionIdStr);
						previousSessionsTime.remove(sessionIdStr);
						numberOfLogoutSessions++;
						logoutSessionsDDHash.put(sessionIdStr,oneSession);
					}

					if (previousSessionsTime != null)
						numberOfCurrentSessions = previousSessionsTime.size();
									
				}
			}	
			
// If both the sessions are null , (if not 1st time) 
			if ((! isFirstTime) && ((currentSessionInformation == null) || (currentSessionInformation.size() == 0)) && ((previousSessions  == null) || (previousSessions.size() == 0))){
				// Both snapshots empty: all four measures are zero, overriding the blocks above.
				numberOfCurrentSessions = 0;
				numberOfNewSessions =0;
				newSessionsCreatedPct =0;
				numberOfLogoutSessions = 0;
			}
			
			 //If this is the first time , dont compute any of the Logout info
			if (isFirstTime) {
				// First call: only the current count is reported and -5 goes to the other three.
				// The snapshot saved below gives the next call something to compare against.
				previousSessions = new Hashtable();
				isFirstTime = false;
				numberOfCurrentSessions = 0;
				numberOfNewSessions =-5;
				newSessionsCreatedPct =-5;
				numberOfLogoutSessions = -5;
					
				//All current sessions could be considered new sessions 
				if ((currentSessionInformation != null) && (currentSessionInformation.size() > 0))
					numberOfCurrentSessions = currentSessionInformation.size();
			}
			
			ArrayList measuresList = new ArrayList();
			measuresList.add(new Double(numberOfCurrentSessions));
			measuresList.add(new Double(numberOfNewSessions));
			measuresList.add(new Double(newSessionsCreatedPct));
			measuresList.add(new Double(numberOfLogoutSessions));

			addNewMeasure(measuresList);


			// The live table becomes the next call's previous snapshot, and the DD class gets a
			// shallow copy. A missing or empty result saves an empty snapshot, so the next call
			// with sessions takes the all-new path.
			if ((currentSessionInformation != null) && (currentSessionInformation.size() > 0))
			{
				previousSessions = currentSessionInformation;
				currentSessionsDDHash  = (Hashtable)currentSessionInformation.clone();
			}
			else
				previousSessions = new Hashtable();
			
			} catch (Exception e) {
				// An exception before addNewMeasure leaves this call with no measures, and
				// previousSessions keeps the older snapshot.
				System.out.println("[CtxNsIsHdxLoginTest] Exception occured while calling the computeMeasures method " +e);
				logToErrorFile("ERROR","CtxNsIsHdxLoginTest",EgInstallInfo.getStackTraceAsString(e));
				e.printStackTrace();
			}


	}

	/**
	 * Builds the session id to record map from the hdxDesktopSessionHash entry for reportingName,
	 * which maps each desktop id to a list of raw session arrays. Missing numeric values become
	 * -5. If the same session id appears under two desktops, the record of the desktop enumerated
	 * last wins. On an exception, the records built so far are returned.
	 */
	private Hashtable getCurrentSessionInformation() {
		int k;
	
		Hashtable returnHashTable = new Hashtable();
		
		try {
			
			Hashtable currentSessionsDesktopHash = null;
			if ( (hdxDesktopSessionHash != null) && (hdxDesktopSessionHash.containsKey(reportingName)))
			{
				currentSessionsDesktopHash = (Hashtable) hdxDesktopSessionHash.get(reportingName);
			}

				
			// No desktops for this reporting name gives an empty map, which computeMeasures treats
			// as no current sessions.
			if ((currentSessionsDesktopHash == null) || (currentSessionsDesktopHash.size() == 0))
				return 	returnHashTable;

		
				Enumeration e = currentSessionsDesktopHash.keys();
 
					while (e.hasMoreElements()) {
						String desktopIdStr  = (String)e.nextElement();
							ArrayList aSessionDesktop = (ArrayList) currentSessionsDesktopHash.get(desktopIdStr);
							if ((aSessionDesktop == null) || (aSessionDesktop.size() == 0))
							continue;
						
						int aSessionSize   = aSessionDesktop.size();
						for (k=0 ; k< aSessionSize; k++) { 
							ArrayList session = (ArrayList) aSessionDesktop.get(k);
							// Index 38 is read below, so shorter arrays are skipped. A value of
							// another type at any index read throws ClassCastException, which ends
							// the whole build.
							if ((session == null ) || ( session.size() < 39))
								continue;
							
							// Transform the raw session array into the session record:
							// Desktop Id, SessionId, Start Time, Logged on Duration, Response time avg, Response Time Max,
							// Response time current, client latency, Transport Protocol, Protocol Version, Client Address, Bandwidth Usage

	
							
							String aSessionId = (String)session.get(0);
							String aLogonTimeStr = (String)session.get(1);
							Double aClientLatency = (Double)session.get(2);
							Double aRespAverage = (Double)session.get(3);
							Double aRespMax = (Double)session.get(4);
							Integer packetsPerSec1 = (Integer)session.get(5);
							Integer packetsPerSec2 = (Integer)session.get(6);
							Integer packetsPerSec3 = (Integer)session.get(7);
							Double aRespCurrent = (Double)session.get(8);
							Integer bytesTotalPerSec1 = (Integer)session.get(9);
							Integer bytesTotalPerSec2 = (Integer)session.get(10);
							Integer bytesTotalPerSec3 = (Integer)session.get(11);
							Integer bytesTotalPerSec4 = (Integer)session.get(12);
							Integer bytesTotalPerSec5 = (Integer)session.get(13);
							Integer bytesTotalPerSec6 = (Integer)session.get(14);
							Double aLogonsDuration = (Double)session.get(15);

							String aProtocolStr = (String)session.get(16);
							String aProtocolVersionStr = (String)session.get(17);
							String aClientAddressStr = (String)session.get(18);
							Double aBytesTotalPerSecsLastInterval = (Double)session.get(38);
						
							
							
							
							double aLatencyDbl = -5;
							
							if (aClientLatency != null)
								aLatencyDbl = aClientLatency.doubleValue();
							
							// Only a positive latency is divided, so -5 and 0 pass through; 250
							// becomes 0.25.
							if (aLatencyDbl > 0)
								aLatencyDbl = aLatencyDbl /1000;
							
							double aRespAverageDbl = -5;
							if (aRespAverage != null)
								aRespAverageDbl = aRespAverage.doubleValue();
							
							double aRespMaxDbl = -5;
							if (aRespMax != null)
								aRespMaxDbl = aRespMax.doubleValue();
							
							double aRespCurrentDbl = -5;
							if (aRespCurrent != null)
								aRespCurrentDbl = aRespCurrent.doubleValue();
							
							double aLogonDuration = -5;
							if (aLogonsDuration != null)
								aLogonDuration = aLogonsDuration.doubleValue();
							
							
							double aBWUsageDbl = -5;
							if (aBytesTotalPerSecsLastInterval != null)
								aBWUsageDbl = aBytesTotalPerSecsLastInterval.doubleValue();
							
							
							double aBandWidthUsage = aBWUsageDbl;
							
							// Example: 2048 becomes 2.0; -5 and 0 pass unchanged.
							if (aBandWidthUsage > 0)
								aBandWidthUsage = aBandWidthUsage /1024; //Convert to KB
							
							
					// Remember the start time of each session		 
							String loginTimeDateStr = (String) previousSessionsTime.get(aSessionId);
							// The cached start time keeps a session's reported start fixed across
							// polls, instead of recomputing it each time from a duration that
							// keeps growing.
							if (loginTimeDateStr == null){
								// Derive the start time from the logged on duration
								loginTimeDateStr =  getSessionStartTime (aLogonDuration);
								previousSessionsTime.put(aSessionId,loginTimeDateStr);
							}		
				
							// The order of adds must match the indices CtxNsIsHdxLoginTest_DD
							// reads, from 0 for desktop id through 11 for bandwidth.
							ArrayList aSessionInfo= new ArrayList();
							
							//Additional info , Desktop Id
							aSessionInfo.add(desktopIdStr);
							
							aSessionInfo.add(aSessionId);
							aSessionInfo.add(loginTimeDateStr);
							aSessionInfo.add(new Double(aLogonDuration));
							aSessionInfo.add(new Double(aRespAverageDbl));
							aSessionInfo.add(new Double(aRespMaxDbl));
							aSessionInfo.add(new Double(aRespCurrentDbl));
							
							aSessionInfo.add(new Double(aLatencyDbl));
							aSessionInfo.add(aProtocolStr);
							aSessionInfo.add(aProtocolVersionStr);
							aSessionInfo.add(aClientAddressStr);

							aSessionInfo.add(new Double(aBandWidthUsage));
								
							returnHashTable .put (aSessionId,aSessionInfo);
							
							}
						}
			} catch (Exception e) {
				System.out.println("[CtxNsIsHdxLoginTest] Exception occured while calling the getCurrentSessionInformation method " +e);
				logToErrorFile("ERROR","CtxNsIsHdxLoginTest",EgInstallInfo.getStackTraceAsString(e));
				e.printStackTrace();
			}
				
			return returnHashTable;
		}		
}
