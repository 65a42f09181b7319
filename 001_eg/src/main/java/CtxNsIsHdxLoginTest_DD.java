/*
 * Formats the session tables of a CtxNsIsHdxLoginTest into lines and uploads them, with one public
 * method each for current, new and logged-out sessions. Each method casts the passed test, walks
 * its table of 12-field records as built by getCurrentSessionInformation, adds one
 * fieldSep-separated line per record, then calls uploadResults. The three differ only in the table
 * read and, for logged-out sessions, in how the duration is adjusted.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is used to generate Dependednt data for CtxNsIsHdxLoginTest
 */

public class CtxNsIsHdxLoginTest_DD extends EgTest_DD {
	/**
	 * Result of the most recent uploadResults call; the code here does not act on it.
	 */
	boolean uploadStatus = false;
	/**
	 * Test whose tables are read; each method call overwrites it.
	 */
	private CtxNsIsHdxLoginTest obj = null;
	
	// Constructor
	public CtxNsIsHdxLoginTest_DD(String arg) {
		super(arg);
	}
	
	/**
	 * Lists the current sessions
	 */ 
	public void Current_sessions_dd(String methodName, String measureName, String targetHost,
		String reportingName, String portNo, String siteName, String info, String msmtHost,
		String msmtTime, String state, EgTest test)
	{
		// If the table is null or empty, the return inside this try leaves the method before
		// uploadResults, so nothing is uploaded for this call.
		try {
				obj  = (CtxNsIsHdxLoginTest)test;
				Hashtable currentSessionsDDHashTable = obj.currentSessionsDDHash;

				if ((currentSessionsDDHashTable == null) || (currentSessionsDDHashTable.size() == 0))
					return;
	
				// Hashtable enumeration order is unspecified, so lines are added in no fixed
				// order.
				Enumeration e = currentSessionsDDHashTable.keys();
	 
						while (e.hasMoreElements()) {
							
							String sessionIdStr  = (String)e.nextElement();
							ArrayList oneSessionDetails = (ArrayList) currentSessionsDDHashTable.get(sessionIdStr);

							// A record with fewer than 12 fields is skipped; the records after it
							// are still added and the upload below runs.
							if ((oneSessionDetails == null) || (oneSessionDetails.size() < 12))
								continue;
					
							// These indices follow the order in which getCurrentSessionInformation
							// adds fields. A field of another type throws ClassCastException,
							// ending the loop but keeping the lines already added.
							String desktopId = (String) oneSessionDetails.get(0);
							String sessionId = (String) oneSessionDetails.get(1);
							String logonTime = (String) oneSessionDetails.get(2);
							Double logonDuration = (Double) oneSessionDetails.get(3);
							Double averageRespTime = (Double) oneSessionDetails.get(4);
							Double averageMaxTime = (Double) oneSessionDetails.get(5);
							
							Double currentTime = (Double) oneSessionDetails.get(6);
							Double latency = (Double) oneSessionDetails.get(7);
							String protocol = (String) oneSessionDetails.get(8);
							String protocolVersion = (String) oneSessionDetails.get(9);
							String clientAddress = (String) oneSessionDetails.get(10);
							Double bandwidthUsage = (Double) oneSessionDetails.get(11);
							double dbl = -5;
							
							if (logonDuration != null)
								dbl = logonDuration.doubleValue();
							
							// The duration is divided by 60, so 300 becomes 5.0, and a missing
							// duration stays -5. The version is written before the protocol,
							// which is the reverse of the record order.
							addLine(desktopId + fieldSep + sessionId  + fieldSep + logonTime + fieldSep + (dbl < 0 ? dbl : dbl/60)+ fieldSep + averageRespTime + fieldSep + averageMaxTime
							+ fieldSep + currentTime + fieldSep + latency  + fieldSep + protocolVersion + fieldSep + protocol+ fieldSep + clientAddress + fieldSep + bandwidthUsage);		
						}

					 } 
			    catch(Exception e) {
			       // An exception in the loop is only logged, so the upload below still sends
			       // whatever lines were added before it.
			       logToErrorFile("Error", " " + new StringBuffer().append("CtxNsIsHdxLoginTest_DD ").append(e.toString()).toString());
			        e.printStackTrace();
			    }
	      
	    try {
	         // Reached whether or not the loop failed partway; only the early return for an empty
	         // table skips it.
	         uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
	          if (uploadStatus) {
	        // do nothing
	        }
	     } catch (Exception e) {
	        e.printStackTrace();
	        logToErrorFile("Error","Exception while uploading");
	     }
	}
	
	/**
	 * Lists the new sessions
	 */ 
	public void New_sessions_dd(String methodName, String measureName, String targetHost,
		String reportingName, String portNo, String siteName, String info, String msmtHost,
		String msmtTime, String state, EgTest test){
		 // Same flow and line format as Current_sessions_dd, but reads the new-sessions table,
		 // which holds entries from every call since the last freeTest.
		 try{
			 obj = (CtxNsIsHdxLoginTest)test;
			 Hashtable newSessionsHashTable = obj.newSessionsDDHash;
			 if ((newSessionsHashTable == null) || (newSessionsHashTable.size() == 0))
					return;
	
				Enumeration e = newSessionsHashTable.keys();
	 
						while (e.hasMoreElements()) {
							String sessionIdStr  = (String)e.nextElement();
							ArrayList oneSessionDetails = (ArrayList) newSessionsHashTable.get(sessionIdStr);

							if ((oneSessionDetails == null) || (oneSessionDetails.size() < 12))
								continue;
					
							String desktopId = (String) oneSessionDetails.get(0);
							String sessionId = (String) oneSessionDetails.get(1);
							String logonTime = (String) oneSessionDetails.get(2);
							Double logonDuration = (Double) oneSessionDetails.get(3);
							Double averageRespTime = (Double) oneSessionDetails.get(4);
							Double averageMaxTime = (Double) oneSessionDetails.get(5);
							
							Double currentTime = (Double) oneSessionDetails.get(6);
							Double latency = (Double) oneSessionDetails.get(7);
							String protocol = (String) oneSessionDetails.get(8);
							String protocolVersion = (String) oneSessionDetails.get(9);
							String clientAddress = (String) oneSessionDetails.get(10);
							Double bandwidthUsage = (Double) oneSessionDetails.get(11);
							
							double dbl = -5;
							
							if (logonDuration != null)
								dbl = logonDuration.doubleValue();
							
							addLine(desktopId + fieldSep + sessionId  + fieldSep + logonTime + fieldSep + (dbl < 0 ? dbl : dbl/60)+ fieldSep + averageRespTime + fieldSep + averageMaxTime
							+ fieldSep + currentTime + fieldSep + latency  + fieldSep + protocolVersion + fieldSep + protocol+ fieldSep + clientAddress + fieldSep + bandwidthUsage);		
						}

					} 
			    catch(Exception e) {
			       // As above, a failure in the loop is logged and the lines added so far are
			       // still uploaded.
			       logToErrorFile("Error", " " + new StringBuffer().append("CtxNsIsHdxLoginTest_DD ").append(e.toString()).toString());
			        e.printStackTrace();
			    }
		
	      
	    try {
	         uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
	          if (uploadStatus) {
	        // do nothing
	        }
	     } catch (Exception e) {
	        e.printStackTrace();
	        logToErrorFile("Error","Exception while uploading");
	     }
	}
	
	/**
	 * Lists the sessions that logged out*/
	public void Sessions_logging_out_dd(String methodName, String measureName, String targetHost,
		String reportingName, String portNo, String siteName, String info, String msmtHost,
		String msmtTime, String state, EgTest test){

		 try{
			 // Same flow on the logout table, whose records come from the previous poll's
			 // snapshot; the duration here is converted and then extended by one measure period.
			 obj = (CtxNsIsHdxLoginTest)test;
			 Hashtable disconnectedSessionsHashTable = obj.logoutSessionsDDHash;
			 if ((disconnectedSessionsHashTable == null) || (disconnectedSessionsHashTable.size() == 0))
					return;
	
				Enumeration e = disconnectedSessionsHashTable.keys();
	 
						while (e.hasMoreElements()) {
							String sessionIdStr  = (String)e.nextElement();
							ArrayList oneSessionDetails = (ArrayList) disconnectedSessionsHashTable.get(sessionIdStr);

							if ((oneSessionDetails == null) || (oneSessionDetails.size() < 12))
								continue;
					
							String desktopId = (String) oneSessionDetails.get(0);
							String sessionId = (String) oneSessionDetails.get(1);
							String logonTime = (String) oneSessionDetails.get(2);
							Double logonDuration = (Double) oneSessionDetails.get(3);
							Double averageRespTime = (Double) oneSessionDetails.get(4);
							Double averageMaxTime = (Double) oneSessionDetails.get(5);
							
							Double currentTime = (Double) oneSessionDetails.get(6);
							Double latency = (Double) oneSessionDetails.get(7);
							String protocol = (String) oneSessionDetails.get(8);
							String protocolVersion = (String) oneSessionDetails.get(9);
							String clientAddress = (String) oneSessionDetails.get(10);
							Double bandwidthUsage = (Double) oneSessionDetails.get(11);
							
							double dbl = -5;
							
							if (logonDuration != null)
								dbl = logonDuration.doubleValue();
							
							// Example: a recorded 600 becomes 10, and with measurePeriod 300000
							// the step below adds 5.0 for 15.0. A missing duration stays -5
							// because both steps require a value of at least 0.
							if (dbl >= 0)
								dbl = dbl/60;
							// Add the measure period (in minutes) to the logged on duration
							if (dbl >= 0)
								dbl = dbl + obj.measurePeriod / 60000.0;
							
							addLine(desktopId + fieldSep + sessionId  + fieldSep + logonTime + fieldSep + dbl+ fieldSep + averageRespTime + fieldSep + averageMaxTime
							+ fieldSep + currentTime + fieldSep + latency  + fieldSep + protocolVersion + fieldSep + protocol+ fieldSep + clientAddress + fieldSep + bandwidthUsage);		
						}

					} 
			    catch(Exception e) {
			       logToErrorFile("Error", " " + new StringBuffer().append("CtxNsIsHdxLoginTest_DD ").append(e.toString()).toString());
			        e.printStackTrace();
			    }
		
	      
	    try {
	         uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
	          if (uploadStatus) {
	        // do nothing
	        }
	     } catch (Exception e) {
	        e.printStackTrace();
	        logToErrorFile("Error","Exception while uploading");
	     }
	}
	
}
