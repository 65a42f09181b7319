/*
 * Tracks session logins and logouts by comparing the current sessions with those of the previous
 * run. getCurrentSessionInformation turns the reportingName table of icaSessionHash into a map
 * from data point id to a fourteen-element list, recording a start time for each newly seen id.
 * computeMeasures compares that map with previousSessions, fills the new and logout detail tables,
 * and emits four measures. previousSessions and previousSessionsTime carry state from one call to
 * the next, and the first call only records a baseline.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsIcaLoginTest extends CtxNsIsTestBase {
  /**
   * This stays true until the first computeMeasures call passes its first-time branch; while it is
   * true, the comparison branches are skipped.
   */
  private boolean isFirstTime = true;
  /**
   * Holds the previous run's session map and is replaced by the current map at the end of each
   * computeMeasures.
   */
  private Hashtable previousSessions = new Hashtable();
  /**
   * Maps data point id to start time string; entries outlive a single run and are removed only
   * when the session is found logged out.
   */
  private Hashtable previousSessionsTime = new Hashtable();
  public Hashtable currentSessionsDDHash = new Hashtable();
  /**
   * This table and logoutSessionsDDHash are only ever added to by computeMeasures, so entries pile
   * up across runs until freeTest replaces them.
   */
  public Hashtable newSessionsDDHash = new Hashtable();
  public Hashtable logoutSessionsDDHash = new Hashtable();

  /**
   * Constructor for CtxNsIsIcaLoginTest
   */
  public CtxNsIsIcaLoginTest(String args[]) {
    super(args);
    setMeasureCount(measureCount);
    isNewDynamicInfoTest = true;
  }

  /**
    * Resets the data kept for detailed diagnosis.
    */
  public void freeTest() {
    // New tables are assigned instead of clearing, so the old table objects are left unchanged.
    currentSessionsDDHash = new Hashtable();
    newSessionsDDHash = new Hashtable();
    logoutSessionsDDHash = new Hashtable();
  }

  /**
   * Computes the Measures
   */
  public void computeMeasures(Hashtable params) {
    try {
      double previousSessionsCount = 0;
      double currentSessionsCount = 0;
      double newSessionsCount = 0;
      double logoutSessionsCount = 0;

      collectMetrics();
      Hashtable currentSessionInformation = getCurrentSessionInformation();
      // This is the case with sessions on both sides: the first pass finds logouts and the second
      // finds new sessions.
      if(previousSessions != null && previousSessions.size() > 0 && currentSessionInformation != null && currentSessionInformation.size() > 0) {
        Enumeration hashKeys = previousSessions.keys();
        String sessionInfo = null;
        while(hashKeys.hasMoreElements()) {
          sessionInfo = (String) hashKeys.nextElement();
		  if(!currentSessionInformation.containsKey(sessionInfo)) {
		    // Dropping the start time means the id gets a fresh one if it shows up again in a
		    // later run.
		    previousSessionsTime.remove(sessionInfo);
			logoutSessionsCount++;
			ArrayList previousSessionArr = (ArrayList) previousSessions.get(sessionInfo);
			logoutSessionsDDHash.put(sessionInfo, previousSessionArr);
		  }
        }
        hashKeys = null;
		previousSessionsCount = 0;
		currentSessionsCount = 0;
		newSessionsCount = 0;
	   	
        hashKeys = currentSessionInformation.keys();
        while (hashKeys.hasMoreElements()) {
          sessionInfo = (String) hashKeys.nextElement();
		  if(!previousSessions.containsKey(sessionInfo)) {
		    newSessionsCount++;
			ArrayList currentSessionArr = (ArrayList) currentSessionInformation.get(sessionInfo);
			newSessionsDDHash.put(sessionInfo, currentSessionArr);
		  }
        }
		// After the removals, this is the number of tracked sessions. The third measure becomes
		// new sessions times 100 over it; for example, 3 new out of 20 gives 15.
		if(previousSessionsTime != null)
		  previousSessionsCount = previousSessionsTime.size();

		if(previousSessionsCount > 0)
		  currentSessionsCount = (newSessionsCount * 100)/previousSessionsCount;
      }
      // When the previous run had no sessions, every current session is counted as new.
      if(isFirstTime == false && (previousSessions == null || previousSessions.size() == 0)) {
        previousSessionsCount = 0;
		currentSessionsCount = 0;
		newSessionsCount = 0;
		logoutSessionsCount = 0;
		
		if(currentSessionInformation != null && currentSessionInformation.size() > 0) {
	  	  Enumeration hashKeys = currentSessionInformation.keys();
	  	  String sessionInfo = null;
	  	  ArrayList newSessionArr = null;
	  	  while(hashKeys.hasMoreElements()) {
        	sessionInfo = (String) hashKeys.nextElement();
			if(!previousSessions.containsKey(sessionInfo)) {
		  	}
		  	newSessionsCount++;
		  	newSessionArr = (ArrayList) currentSessionInformation.get(sessionInfo);
			newSessionsDDHash.put(sessionInfo, newSessionArr);
	  	  }
		}
		if(previousSessionsTime != null)
		  previousSessionsCount = previousSessionsTime.size();
	
		if(previousSessionsCount > 0)
		  currentSessionsCount = (newSessionsCount * 100)/previousSessionsCount;
	  }

	  // When there are no current sessions, every previous session counts as a logout and loses
	  // its start time.
	  if(isFirstTime == false && (currentSessionInformation == null || currentSessionInformation.size() == 0)) {
	    previousSessionsCount = 0;
        currentSessionsCount = 0;
        newSessionsCount = 0;
        logoutSessionsCount = 0;
	  
        if(previousSessions != null && previousSessions.size() > 0) {
          Enumeration hashKeys = previousSessions.keys();
	  	  String sessionInfo = null;
          ArrayList previousSessionArr = null;
          while(hashKeys.hasMoreElements()) {
            sessionInfo = (String) hashKeys.nextElement();
            previousSessionArr = (ArrayList) previousSessions.get(sessionInfo);
		    previousSessionsTime.remove(sessionInfo);
			logoutSessionsCount++;
			logoutSessionsDDHash.put(sessionInfo, previousSessionArr);
	  	  }
		if(previousSessionsTime != null)
		  previousSessionsCount = previousSessionsTime.size();
		}
	  }

	  // When both sides are empty, all four measures are zero, overriding the two branches above.
	  if(isFirstTime == false && (currentSessionInformation == null || currentSessionInformation.size() == 0) 
		  && (previousSessions == null || previousSessions.size() == 0)) {
	    previousSessionsCount = 0;
        currentSessionsCount = 0;
        newSessionsCount = 0;
        logoutSessionsCount = 0;
	  }

	  // On the first call no comparison is possible, so the first measure is the current session
	  // count and the other three are -5.
	  if(isFirstTime == true) {
	    previousSessions = new Hashtable();
	    isFirstTime = false;
	    previousSessionsCount = 0;
		currentSessionsCount = -5;
		newSessionsCount = -5;
		logoutSessionsCount = -5;

		if(currentSessionInformation != null && currentSessionInformation.size() > 0)
		  previousSessionsCount = currentSessionInformation.size();
	  }
      // The measure order is previousSessionsCount, new sessions, the ratio times 100, then
      // logouts.
      ArrayList measureList = new ArrayList();
	  measureList.add(new Double(previousSessionsCount));
	  measureList.add(new Double(newSessionsCount));
	  measureList.add(new Double(currentSessionsCount));
	  measureList.add(new Double(logoutSessionsCount));
      addNewMeasure(measureList);
      // The same map object becomes previousSessions, while the detail table gets a shallow clone.
      // An empty run resets previousSessions, so the next call takes the previous-empty branch.
      if(currentSessionInformation != null && currentSessionInformation.size() > 0) {
	    previousSessions = currentSessionInformation;
		currentSessionsDDHash = (Hashtable) currentSessionInformation.clone();
	  }
      else
        previousSessions = new Hashtable();
    } catch (Exception e) {
      System.out.println("[CtxNsIsIcaLoginTest] Exception occured while calling the computeMeasures method " + e);
      logToErrorFile("ERROR", "CtxNsIsIcaLoginTest", EgInstallInfo.getStackTraceAsString(e));
      e.printStackTrace();
    }
  }


  /**
   * Reads the reportingName table of icaSessionHash, where each user key maps to a list of
   * per-session lists, and keeps sessions whose list has at least 38 entries. Results are keyed by
   * data point id, so two users with the same id leave only the one enumerated last. An exception
   * returns whatever was gathered so far.
   */
  private Hashtable getCurrentSessionInformation() {
    Hashtable currentSessionInfo = new Hashtable();
    try {

      Hashtable sessionHash = null;
      if(icaSessionHash != null && icaSessionHash.containsKey(reportingName)) {
      	sessionHash = (Hashtable) icaSessionHash.get(reportingName);
      }
      if (sessionHash == null || sessionHash.size() == 0)
        return currentSessionInfo;

      Enumeration keys = sessionHash.keys();
      String userKey = null;
	  ArrayList userKeyArr = null;
      while(keys.hasMoreElements()) {
        userKey = (String) keys.nextElement();
        userKeyArr = (ArrayList) sessionHash.get(userKey);
		if(userKeyArr != null && userKeyArr.size() != 0) {
          int len = userKeyArr.size();
          for(int i = 0; i < len; i++) {
            ArrayList userInfoArr = (ArrayList) userKeyArr.get(i);

	        // Shorter lists are skipped because indexes up to 37 are read.
	        if(userInfoArr != null && userInfoArr.size() >= 38) {
              String dataPointId = (String) userInfoArr.get(0);
              Double sessionDuration = (Double) userInfoArr.get(1);
		      Double receiverDataSent = (Double) userInfoArr.get(2);
		      Double senderDataSent = (Double) userInfoArr.get(3);
		      Double averageEstimatedBandwidth = (Double) userInfoArr.get(7);
		      Double sessionLaunchTime = (Double) userInfoArr.get(14);
		      String domainName = (String) userInfoArr.get(21);
		      String physicalLocationAttributeValue = (String) userInfoArr.get(22);
		      String clientAddress = (String) userInfoArr.get(23);
		      String clientAlternateName = (String) userInfoArr.get(24);
		      String clientName = (String) userInfoArr.get(25);
		      Double deliveryControllerTotalConfiguredMemory = (Double) userInfoArr.get(37);

		      // Each value stays -5 when its source entry is null.
		      double ssnDuration = -5;
		      double rxDataSent = -5;
		      double txDataSent = -5;
		      double averageEstimatedBW = -5;
		      double ssnLaunchTime = -5;
		      double deliveryCntrlTotalConfMem = -5;
	      
		      if(sessionDuration != null)
		        ssnDuration = sessionDuration.doubleValue();
		      // Positive durations are divided by 1000; for example, 45000 becomes 45.
		      if(ssnDuration > 0)
		        ssnDuration = ssnDuration/1000;

		      if(receiverDataSent != null)
		        rxDataSent = receiverDataSent.doubleValue();
		      if(senderDataSent != null)
			    txDataSent = senderDataSent.doubleValue();

			  if(averageEstimatedBandwidth != null)
			    averageEstimatedBW = averageEstimatedBandwidth.doubleValue();

			  if(sessionLaunchTime != null)
			    ssnLaunchTime = sessionLaunchTime.doubleValue();

			  if(deliveryControllerTotalConfiguredMemory != null)
			    deliveryCntrlTotalConfMem = deliveryControllerTotalConfiguredMemory.doubleValue();
			  // Positive memory values are divided by 1024; for example, 8192 becomes 8.
			  if(deliveryCntrlTotalConfMem > 0)
			    deliveryCntrlTotalConfMem = deliveryCntrlTotalConfMem/1024;

			  // Reusing the stored time keeps a session's start time stable across runs; only an
			  // id not yet tracked gets one from getSessionStartTime.
			  String sessionStartTime = (String) previousSessionsTime.get(dataPointId);
			  if(sessionStartTime == null) {
		        sessionStartTime = getSessionStartTime(ssnLaunchTime);
			    previousSessionsTime.put(dataPointId, sessionStartTime);
			  }

			  // This element order is what previousSessions and the detail tables hold: user key,
			  // id, start time, launch time, rxDataSent, txDataSent, bandwidth, duration, domain,
			  // location, client address, alternate name, client name, memory.
			  ArrayList previousSessionInfo = new ArrayList();

			  previousSessionInfo.add(userKey);
			  previousSessionInfo.add(dataPointId);
			  previousSessionInfo.add(sessionStartTime);
			  previousSessionInfo.add(new Double(ssnLaunchTime));
			  previousSessionInfo.add(new Double(rxDataSent));
			  previousSessionInfo.add(new Double(txDataSent));
			  previousSessionInfo.add(new Double(averageEstimatedBW));
			  previousSessionInfo.add(new Double(ssnDuration));
			  previousSessionInfo.add(domainName);
			  previousSessionInfo.add(physicalLocationAttributeValue);
			  previousSessionInfo.add(clientAddress);
			  previousSessionInfo.add(clientAlternateName);
			  previousSessionInfo.add(clientName);
			  previousSessionInfo.add(new Double(deliveryCntrlTotalConfMem));

			  currentSessionInfo.put(dataPointId, previousSessionInfo);	
		    }
		  }
		}
	  }	
	} catch (Exception e) {
	  System.out.println("[CtxNsIsIcaLoginTest] Exception occured while calling the getCurrentSessionInformation method " + e);
	  logToErrorFile("ERROR", "CtxNsIsIcaLoginTest", EgInstallInfo.getStackTraceAsString(e));
	  e.printStackTrace();
    }
    return currentSessionInfo;
  }
}
