/*
 * Turns per-session tables held on a CtxNsLoginTest into separator-joined text rows and hands them
 * to the upload step inherited from EgTest_DD. Each public method works on one kind of table:
 * current, new or logged-out sessions. It strips one leading "+" from info, then picks the ICA
 * table when the result equals the test's icaInfo and the VPN table when it equals vpnInfo. It
 * walks that Hashtable, whose values are ArrayLists of positional fields, and passes one line per
 * entry to addLine before calling uploadResults. The logout method also removes each reported key
 * from the test's sessionStartTimeHash. The two private helpers turn blank or zero values into
 * "-".
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsLoginTest_DD extends EgTest_DD{
	/**
	 * Holds the result of the latest uploadResults call from any of the three methods; each call
	 * overwrites it.
	 */
	boolean uploadStatus = false;
	/**
	 * Reassigned at the start of every public method, so each method reads the tables of whichever
	 * test object was passed most recently.
	 */
	private CtxNsLoginTest obj = null;

	public CtxNsLoginTest_DD(String name){
		super(name);
	}

	/**
	 * Adds one row per session from the current-sessions table that matches info, then uploads
	 * whatever rows were added. The upload still runs when parsing throws part way, so rows added
	 * before the exception are sent.
	 */
	public void Current_sessions_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state, EgTest testObject){
		try{
			// A testObject that is not a CtxNsLoginTest throws ClassCastException here; the catch
			// below logs it, and the upload step still runs with no rows added.
			obj = (CtxNsLoginTest)testObject;
			// A leading "+" on info is ignored when matching, but the untrimmed info is
			// what gets passed to uploadResults.
			String actualUniqueId = info;
			// A null info throws NullPointerException here, which is caught below. Only one "+" is
			// removed: "+ica" becomes "ica", and "++ica" becomes "+ica".
			if(info.startsWith("+")){
				actualUniqueId = info.substring(1,info.length());
			}
			
			// Matching ignores case. When info matches neither icaInfo nor vpnInfo, no rows are
			// added, but uploadResults below still runs.
			if(actualUniqueId.equalsIgnoreCase(obj.icaInfo)){
				Hashtable sessionsInfoHash = obj.currentSessionsDDHash;
				// This return leaves the whole method, so a missing or empty table skips
				// uploadResults entirely, unlike the no-match case.
				if(sessionsInfoHash == null || sessionsInfoHash.size() == 0)
					return;
				String serverIp = "";
				String clientIp = "";
				String serverName = "";
				String sessionKey = "";
				String clientName = "";
				String domain = "";
				String userName = "";
				Integer clientPort = null;
				Integer serverPort = null;

				// Hashtable key order is unspecified, so the order of the rows can change from run
				// to run.
				Enumeration enumeration = sessionsInfoHash.keys();
				while(enumeration.hasMoreElements()){
					sessionKey = (String)enumeration.nextElement();
					ArrayList dataArray = (ArrayList)sessionsInfoHash.get(sessionKey);
					// Entries that are null or shorter than 7 elements are skipped without notice;
					// elements past index 6 are ignored.
					if(dataArray != null && dataArray.size() >= 7){
						userName = (String)dataArray.get(0);
						domain = (String)dataArray.get(1);
						clientIp = (String)dataArray.get(2);
						clientPort = (Integer)dataArray.get(3);
						serverIp = (String)dataArray.get(4);
						serverPort = (Integer)dataArray.get(5);
						serverName = (String)dataArray.get(6);
						clientName = "";
						// Example: domain "CORP" and user "alice" give "CORP\alice"; a domain of
						// "" or "-" leaves "alice". A null domain throws NullPointerException,
						// which ends the loop for all remaining entries.
						if(domain.length() > 0 && !domain.equalsIgnoreCase("-")){
							userName = domain+"\\"+userName;
						}
						// Eleven columns: user, client IP, client port, server IP, server port and
						// server name, then five fixed literals. The ports are not passed through
						// getValidatePort, so a null Integer is written as the text "null".
						String addLine = userName+fieldSep+clientIp+fieldSep+clientPort+fieldSep+serverIp+fieldSep+serverPort+fieldSep+serverName+fieldSep+"-5"+fieldSep+"-1"+fieldSep+"-5"+fieldSep+"-5"+fieldSep+"-5";
						addLine(addLine);
					}
				}

			}else if(actualUniqueId.equalsIgnoreCase(obj.vpnInfo)){
				Hashtable sessionsInfoHash = obj.vpnCurrentSessionsDDHash;
				if(sessionsInfoHash == null || sessionsInfoHash.size() == 0)
					return;
				String clientIp = "";
				Integer clientPort = null;
				String serverIp = "";
				Integer serverPort = null;
				String vpnClientIp = "";
				String sessionKey = "";
				Integer vpnClientPort = null;
				String logonPointDesc = "";
				String authAgent = "";
				String vpnUserName = "";
				String domain = "";
				String vpnServerName = "";
				Integer vpnServerPort = null;
				String clientVersion = "";

				Enumeration enumeration = sessionsInfoHash.keys();
				while(enumeration.hasMoreElements()){
					sessionKey = (String)enumeration.nextElement();
					ArrayList dataArray = (ArrayList)sessionsInfoHash.get(sessionKey);
					// VPN entries need at least 13 elements; shorter ones are skipped.
					if(dataArray != null && dataArray.size() >= 13){
						vpnUserName = (String)dataArray.get(0);
						domain = (String)dataArray.get(1);
						clientIp = (String)dataArray.get(2);
						clientPort = (Integer)dataArray.get(3);
						serverIp = (String)dataArray.get(4);
						serverPort = (Integer)dataArray.get(5);
						vpnServerName = (String)dataArray.get(6);
						vpnServerPort = (Integer)dataArray.get(7);
						logonPointDesc = (String)dataArray.get(8);
						authAgent = (String)dataArray.get(9);
						vpnClientIp = (String)dataArray.get(10);
						vpnClientPort = (Integer)dataArray.get(11);
						clientVersion = (String)dataArray.get(12);

						getValidateIpAddress(clientIp);
						getValidatePort(clientPort);
						getValidateIpAddress(serverIp);
						getValidatePort(serverPort);
						String validServerName = getValidateIpAddress(vpnServerName);
						String validServerPort = getValidatePort(vpnServerPort);
						// logonPointDesc and authAgent also go through the address helper, so a
						// blank description or agent becomes "-" exactly as a blank address does.
						String validLogonPointDesc = getValidateIpAddress(logonPointDesc);
						String validAuthAgent = getValidateIpAddress(authAgent);
						String validClientIp = getValidateIpAddress(vpnClientIp);
						String validClientPort = getValidatePort(vpnClientPort);

						// Eleven columns: user name, server name, server port, client IP, client
						// port, client version, two fixed literals, logon point, auth agent and
						// domain. Unlike the ICA row, the domain goes in the last column and is
						// not joined to the user name.
						String addLine = vpnUserName+fieldSep+validServerName+fieldSep+validServerPort+fieldSep+validClientIp+fieldSep+validClientPort+fieldSep+clientVersion+fieldSep+"-5"+fieldSep+"-5"+fieldSep+validLogonPointDesc+fieldSep+validAuthAgent+fieldSep+domain;
						addLine(addLine);
					}
				}
			}
		}catch(Exception e){
			logToErrorFile("Error"," CtxNsLoginTest_DD "+e.toString());
			e.printStackTrace();
		}

		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(!uploadStatus){
				return;
			}
		} catch(Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}

	/**
	 * Follows the same steps and row layouts as Current_sessions_dd, but reads newSessionsDDHash
	 * for ICA and vpnNewSessionsDDHash for VPN.
	 */
	public void New_sessions_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state, EgTest testObject){
		try{
			obj = (CtxNsLoginTest)testObject;
			String actualUniqueId = info;
			if(info.startsWith("+")){
				actualUniqueId = info.substring(1,info.length());
			}

			if(actualUniqueId.equalsIgnoreCase(obj.icaInfo)){
				Hashtable sessionsInfoHash = obj.newSessionsDDHash;
				// As in the other methods, an empty table returns here and no upload takes place.
				if(sessionsInfoHash == null || sessionsInfoHash.size() == 0)
					return;
				String serverIp = "";
				String clientIp = "";
				String serverName = "";
				String sessionKey = "";
				String clientName = "";
				String domain = "";
				String userName = "";
				Integer clientPort = null;
				Integer serverPort = null;

				Enumeration enumeration = sessionsInfoHash.keys();
				while(enumeration.hasMoreElements()){
					sessionKey = (String)enumeration.nextElement();
					ArrayList dataArray = (ArrayList)sessionsInfoHash.get(sessionKey);
					if(dataArray != null && dataArray.size() >= 7){
						userName = (String)dataArray.get(0);
						domain = (String)dataArray.get(1);
						clientIp = (String)dataArray.get(2);
						clientPort = (Integer)dataArray.get(3);
						serverIp = (String)dataArray.get(4);
						serverPort = (Integer)dataArray.get(5);
						serverName = (String)dataArray.get(6);
						clientName = "";
						if(domain.length() > 0 && !domain.equalsIgnoreCase("-")){
							userName = domain+"\\"+userName;
						}
						String addLine = userName+fieldSep+clientIp+fieldSep+clientPort+fieldSep+serverIp+fieldSep+serverPort+fieldSep+serverName+fieldSep+"-5"+fieldSep+"-1"+fieldSep+"-5"+fieldSep+"-5"+fieldSep+"-5";
						addLine(addLine);
					}
				}

			}else if(actualUniqueId.equalsIgnoreCase(obj.vpnInfo)){
				Hashtable sessionsInfoHash = obj.vpnNewSessionsDDHash;
				if(sessionsInfoHash == null || sessionsInfoHash.size() == 0)
					return;
				String clientIp = "";
				Integer clientPort = null;
				String serverIp = "";
				Integer serverPort = null;
				String vpnClientIp = "";
				String sessionKey = "";
				Integer vpnClientPort = null;
				String logonPointDesc = "";
				String authAgent = "";
				String vpnUserName = "";
				String domain = "";
				String vpnServerName = "";
				Integer vpnServerPort = null;
				String clientVersion = "";

				Enumeration enumeration = sessionsInfoHash.keys();
				while(enumeration.hasMoreElements()){
					sessionKey = (String)enumeration.nextElement();
					ArrayList dataArray = (ArrayList)sessionsInfoHash.get(sessionKey);
					if(dataArray != null && dataArray.size() >= 13){
						vpnUserName = (String)dataArray.get(0);
						domain = (String)dataArray.get(1);
						clientIp = (String)dataArray.get(2);
						clientPort = (Integer)dataArray.get(3);
						serverIp = (String)dataArray.get(4);
						serverPort = (Integer)dataArray.get(5);
						vpnServerName = (String)dataArray.get(6);
						vpnServerPort = (Integer)dataArray.get(7);
						logonPointDesc = (String)dataArray.get(8);
						authAgent = (String)dataArray.get(9);
						vpnClientIp = (String)dataArray.get(10);
						vpnClientPort = (Integer)dataArray.get(11);
						clientVersion = (String)dataArray.get(12);

						getValidateIpAddress(clientIp);
						getValidatePort(clientPort);
						getValidateIpAddress(serverIp);
						getValidatePort(serverPort);
						String validServerName = getValidateIpAddress(vpnServerName);
						String validServerPort = getValidatePort(vpnServerPort);
						String validLogonPointDesc = getValidateIpAddress(logonPointDesc);
						String validAuthAgent = getValidateIpAddress(authAgent);
						String validClientIp = getValidateIpAddress(vpnClientIp);
						String validClientPort = getValidatePort(vpnClientPort);

						String addLine = vpnUserName+fieldSep+validServerName+fieldSep+validServerPort+fieldSep+validClientIp+fieldSep+validClientPort+fieldSep+clientVersion+fieldSep+"-5"+fieldSep+"-5"+fieldSep+validLogonPointDesc+fieldSep+validAuthAgent+fieldSep+domain;
						addLine(addLine);
					}
				}
			}
		}catch(Exception e){
			logToErrorFile("Error"," CtxNsLoginTest_DD "+e.toString());
			e.printStackTrace();
		}

		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(!uploadStatus){
				return;
			}
		} catch(Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}

	/**
	 * Follows the same steps as the other two methods on the logout tables. In each row, the fixed
	 * literal columns 7 and 8 are replaced by times (ICA) or tunnel counters (VPN), and each
	 * reported key is dropped from sessionStartTimeHash.
	 */
	public void Logout_sessions_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state, EgTest testObject){
		try{
			obj = (CtxNsLoginTest)testObject;
			String actualUniqueId = info;
			if(info.startsWith("+")){
				actualUniqueId = info.substring(1,info.length());
			}

			if(actualUniqueId.equalsIgnoreCase(obj.icaInfo)){
				Hashtable sessionsInfoHash = obj.sessionsLogoutDDHash;
				if(sessionsInfoHash == null || sessionsInfoHash.size() == 0)
					return;
				String userName = "";
				String clientIp = "";
				String serverName = "";
				Integer clientPort = null;
				Integer serverPort = null;
				String loginTime = "";
				String logoutTime = "";
				String sessionKey = "";
				String serverIp = "";
				String domain = "";
				String clientName = "";

				Enumeration enumeration = sessionsInfoHash.keys();
				while(enumeration.hasMoreElements()){
					sessionKey = (String)enumeration.nextElement();
					ArrayList dataArray = (ArrayList)sessionsInfoHash.get(sessionKey);
					// ICA logout entries need at least 9 elements; indices 7 and 8 hold the login
					// and logout time strings.
					if(dataArray != null && dataArray.size() >= 9){
						userName = (String)dataArray.get(0);
						domain = (String)dataArray.get(1);
						clientIp = (String)dataArray.get(2);
						clientPort = (Integer)dataArray.get(3);
						serverIp = (String)dataArray.get(4);
						serverPort = (Integer)dataArray.get(5);
						serverName = (String)dataArray.get(6);
						loginTime = (String)dataArray.get(7);
						logoutTime = (String)dataArray.get(8);
						clientName = "";
						if(domain.length() > 0 && !domain.equalsIgnoreCase("-")){
							userName = domain+"\\"+userName;
						}
						// The key is removed only for entries that passed the size check and every
						// cast. An entry that is skipped, or that throws first, keeps its start
						// time. Removing a key that is absent leaves a Hashtable unchanged.
						obj.sessionStartTimeHash.remove(sessionKey);
						// loginTime and logoutTime fill columns 7 and 8, where the current and new
						// rows put fixed literals.
						String addLine = userName+fieldSep+clientIp+fieldSep+clientPort+fieldSep+serverIp+fieldSep+serverPort+fieldSep+serverName+fieldSep+loginTime+fieldSep+logoutTime+fieldSep+"-5"+fieldSep+"-5"+fieldSep+"-5";
						addLine(addLine);
					}
				}

			}else if(actualUniqueId.equalsIgnoreCase(obj.vpnInfo)){
				Hashtable sessionsInfoHash = obj.vpnSessionsLogoutDDHash;
				if(sessionsInfoHash == null || sessionsInfoHash.size() == 0)
					return;
				String clientIp = "";
				Integer clientPort = null;
				String serverIp = "";
				Integer serverPort = null;
				String vpnClientIp = "";
				String sessionKey = "";
				Integer vpnClientPort = null;
				String logonPointDesc = "";
				String authAgent = "";
				String vpnUserName = "";
				String domain = "";
				String vpnServerName = "";
				Integer vpnServerPort = null;
				String clientVersion = "";
				String tunnelPackets = "";
				String tunnelBytes = "";

				Enumeration enumeration = sessionsInfoHash.keys();
				while(enumeration.hasMoreElements()){
					sessionKey = (String)enumeration.nextElement();
					ArrayList dataArray = (ArrayList)sessionsInfoHash.get(sessionKey);
					// VPN logout entries need 15 elements; indices 13 and 14 are String counters,
					// not Integers.
					if(dataArray != null && dataArray.size() >= 15){
						vpnUserName = (String)dataArray.get(0);
						domain = (String)dataArray.get(1);
						clientIp = (String)dataArray.get(2);
						clientPort = (Integer)dataArray.get(3);
						serverIp = (String)dataArray.get(4);
						serverPort = (Integer)dataArray.get(5);
						vpnServerName = (String)dataArray.get(6);
						vpnServerPort = (Integer)dataArray.get(7);
						logonPointDesc = (String)dataArray.get(8);
						authAgent = (String)dataArray.get(9);
						vpnClientIp = (String)dataArray.get(10);
						vpnClientPort = (Integer)dataArray.get(11);
						clientVersion = (String)dataArray.get(12);
						tunnelPackets = (String)dataArray.get(13);
						tunnelBytes = (String)dataArray.get(14);

						getValidateIpAddress(clientIp);
						getValidatePort(clientPort);
						getValidateIpAddress(serverIp);
						getValidatePort(serverPort);
						String validServerName = getValidateIpAddress(vpnServerName);
						String validServerPort = getValidatePort(vpnServerPort);
						String validLogonPointDesc = getValidateIpAddress(logonPointDesc);
						String validAuthAgent = getValidateIpAddress(authAgent);
						String validClientIp = getValidateIpAddress(vpnClientIp);
						String validClientPort = getValidatePort(vpnClientPort);

						obj.sessionStartTimeHash.remove(sessionKey);
						// tunnelPackets and tunnelBytes are written as they are, without
						// validation, in the two columns where the other VPN rows put fixed
						// literals.
						String addLine = vpnUserName+fieldSep+validServerName+fieldSep+validServerPort+fieldSep+validClientIp+fieldSep+validClientPort+fieldSep+clientVersion+fieldSep+tunnelPackets+fieldSep+tunnelBytes+fieldSep+validLogonPointDesc+fieldSep+validAuthAgent+fieldSep+domain;
						addLine(addLine);
					}
				}
			}
		}catch(Exception e){
			logToErrorFile("Error"," CtxNsLoginTest_DD "+e.toString());
			e.printStackTrace();
		}

		// Any exception from uploadResults is caught and logged with a fixed message that leaves
		// out the exception text.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(!uploadStatus){
				return;
			}
		} catch(Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}

	private String getValidateIpAddress(String vpnAddress){
		if(vpnAddress == null || vpnAddress.trim().length() == 0 || vpnAddress.equalsIgnoreCase("0.0.0.0")){
			return "-";
		}else{
			return vpnAddress;
		}
	}

	/**
	 * Returns "-" for null or 0, and otherwise the decimal text of the value. For example, 443
	 * gives "443", and a negative value such as -1 passes through as "-1".
	 */
	private String getValidatePort(Integer intValue){
		if(intValue == null){
			return "-";
		}else{
			int portValue = intValue.intValue();
			if(portValue == 0){
				return "-";
			}else{
				return portValue+"";
			}
		}
	}
}
