/*
 * Supplies detail lines for NSUsersTest measures, with one method per measure, each reading a
 * different per-IP Hashtable from the test passed in. Every method strips a leading "+" from its
 * key, looks up the inner table for that IP, adds each of its values as a detail line, and then
 * calls uploadResults. If the outer or inner table is null or empty, the method returns before any
 * upload. Lines follow Hashtable enumeration order, not insertion order. The test must be an
 * NSUsersTest whose tables were filled beforehand, or the cast throws ClassCastException.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NSUsersTest_DD extends EgTest_DD {
	/**
	 * Result of the last uploadResults call. It is left as before when the upload throws.
	 */
	boolean uploadStatus = false;

	public NSUsersTest_DD(String testName) {
		super(testName);
	}

	/**
	 * Detail for ICA sessions. ICALoginHash maps an IP to a table whose values are ready-made
	 * detail lines.
	 */
	public void ICASessions_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		
		// The key arrives as info, and a leading "+" is removed before the lookup.
		String ipAddress = info;
		if(ipAddress.startsWith("+"))
			ipAddress = ipAddress.substring(1);

		// This cast is outside any try, so a test of another type throws straight out of the
		// method.
		Hashtable ICALoginHash = ((NSUsersTest) test).ICALoginHash;
		if(ICALoginHash !=null && ICALoginHash.size() >0){
			Hashtable tmpICASessionTable = (Hashtable) ICALoginHash.get(ipAddress);
			// An IP with no entries returns early, so nothing is uploaded for it.
			if(tmpICASessionTable !=null && tmpICASessionTable.size() > 0){
				Enumeration en1 = tmpICASessionTable.keys();
				while(en1.hasMoreElements()){
					Object sessionKey = en1.nextElement();
					String tmpICAsessionLine = (String) tmpICASessionTable.get(sessionKey);
					addLine(tmpICAsessionLine);
	
				}	
			}else{return;}
		}else{return;}
		
		//upload the results back
		try{
			// Passes every argument except the third one, targetHost, and the test.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,siteName, info, msmtHost,msmtTime,state);
		}catch(Exception e){
			// Upload failures are printed and logged but not rethrown.
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
		
	}
	
	/**
	 * Same flow as ICASessions_dd, but it reads nonICALoginHash.
	 */
	public void mobileSessions_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		
		String ipAddress = info;
		if(ipAddress.startsWith("+"))
			ipAddress = ipAddress.substring(1);

		Hashtable nonICALoginHash = ((NSUsersTest) test).nonICALoginHash;
		if(nonICALoginHash !=null && nonICALoginHash.size() >0){
			Hashtable tmpICASessionTable = (Hashtable) nonICALoginHash.get(ipAddress);
			if(tmpICASessionTable !=null && tmpICASessionTable.size() > 0){
				Enumeration en1 = tmpICASessionTable.keys();
				while(en1.hasMoreElements()){
					Object sessionKey = en1.nextElement();
					String tmpICAsessionLine = (String) tmpICASessionTable.get(sessionKey);
					addLine(tmpICAsessionLine);
	
				}	
			}else{return;}
		}else{return;}
		
		//upload the results back
		try{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,siteName, info, msmtHost,msmtTime,state);
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
		
	}
	
	/**
	 * Same flow as ICASessions_dd, reading AAALoginHash.
	 */
	public void AAASessions_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		
		String ipAddress = info;
		if(ipAddress.startsWith("+"))
			ipAddress = ipAddress.substring(1);

		Hashtable AAALoginHash = ((NSUsersTest) test).AAALoginHash;
		if(AAALoginHash !=null && AAALoginHash.size() >0){
			Hashtable tmpICASessionTable = (Hashtable) AAALoginHash.get(ipAddress);
			if(tmpICASessionTable !=null && tmpICASessionTable.size() > 0){
				Enumeration en1 = tmpICASessionTable.keys();
				while(en1.hasMoreElements()){
					Object sessionKey = en1.nextElement();
					String tmpICAsessionLine = (String) tmpICASessionTable.get(sessionKey);
					addLine(tmpICAsessionLine);
	
				}	
			}else{return;}
		}else{return;}
		
		//upload the results back
		try{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,siteName, info, msmtHost,msmtTime,state);
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
		
	}
	
	/**
	 * Inner values here are lists, not strings. Only lists of exactly two elements count, and
	 * their second element is the line.
	 */
	public void ICAAppLaunches_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		
		String ipAddress = info;
		if(ipAddress.startsWith("+"))
			ipAddress = ipAddress.substring(1);

		Hashtable ICAAppLaunchesHash = ((NSUsersTest) test).ICAAppLaunchesHash;
		if(ICAAppLaunchesHash !=null && ICAAppLaunchesHash.size() >0){
			Hashtable tmpICAAppLaunchesTable = (Hashtable) ICAAppLaunchesHash.get(ipAddress);
			if(tmpICAAppLaunchesTable != null && tmpICAAppLaunchesTable.size() > 0){
				Enumeration en1 = tmpICAAppLaunchesTable.keys();
				while(en1.hasMoreElements()){
					Object sessionKey = en1.nextElement();
					ArrayList appinfo = (ArrayList) tmpICAAppLaunchesTable.get(sessionKey);
					// Lists of any other size, and null or empty lines, are skipped quietly, yet
					// the upload below still runs because the inner table was not empty.
					if(appinfo != null && appinfo.size() == 2){
						String tmpapplaunchLine = (String) appinfo.get(1);					
						if(tmpapplaunchLine != null && tmpapplaunchLine.length() > 0 )
							addLine(tmpapplaunchLine);
					}
				}	
			}else{return;}
		}else{return;}
		
		//upload the results back
		try{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,siteName, info, msmtHost,msmtTime,state);
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
		
	}
	
	/**
	 * Uses differently named parameters: key is the IP, and cid is not passed to uploadResults. It
	 * sits in the third position, as targetHost does in the methods above.
	 */
	public void ICAAppTerminates_dd(String cname, String ctype, String cid, String dtime, String dhost,
			String dport, String key, String dtype, String dkind, String dextra, EgTest test) {
		
		String ipAddress = key;
		if(ipAddress.startsWith("+"))
			ipAddress = ipAddress.substring(1);

		Hashtable ICAAppTerminatesHash = ((NSUsersTest) test).ICAAppTerminatesHash;
		if(ICAAppTerminatesHash !=null && ICAAppTerminatesHash.size() >0){
			Hashtable tmpKey2Map = (Hashtable) ICAAppTerminatesHash.get(ipAddress);
			if(tmpKey2Map !=null && tmpKey2Map.size() > 0){
				Enumeration en2 = tmpKey2Map.keys();
				while(en2.hasMoreElements()){	
					// Each value of the inner table is one detail line, and the keys themselves
					// are not used.
					String info = (String) tmpKey2Map.get(en2.nextElement());
					addLine(info);	
				}
			}else{return;}
		}else{return;}
		
		try{
			// Argument order mirrors the earlier methods, with key taking the place of info.
			uploadStatus = uploadResults(cname, ctype, dtime, dhost,dport, key, dtype,dkind,dextra);
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
		
	}
		
	/**
	 * Same flow over resourceAccessDeniedHash.
	 */
	public void HttpAccessDenied_dd(String cname, String ctype, String cid, String dtime, String dhost,
			String dport, String key, String dtype, String dkind, String dextra, EgTest test) {
		
		String ipAddress = key;
		if(ipAddress.startsWith("+"))
			ipAddress = ipAddress.substring(1);

		Hashtable resourceAccessDeniedHash = ((NSUsersTest) test).resourceAccessDeniedHash;
		if(resourceAccessDeniedHash !=null && resourceAccessDeniedHash.size() > 0){
			Hashtable tmpKey2Map = (Hashtable) resourceAccessDeniedHash.get(ipAddress);
			if(tmpKey2Map !=null && tmpKey2Map.size() > 0){
				Enumeration en2 = tmpKey2Map.keys();
				while(en2.hasMoreElements()){	
					String info = (String) tmpKey2Map.get(en2.nextElement());
					addLine(info);	
				}
			}else{return;}
		}else{return;}
		
		//upload the results back
		try{
			uploadStatus = uploadResults(cname, ctype, dtime, dhost,dport, key, dtype,dkind,dextra);
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	
	}
	
	/**
	 * Same flow over logoutHash.
	 */
	public void loggedOut_dd(String cname, String ctype, String cid, String dtime, String dhost,
			String dport, String key, String dtype, String dkind, String dextra, EgTest test) {
		
		String ipAddress = key;
		if(ipAddress.startsWith("+"))
			ipAddress = ipAddress.substring(1);

		Hashtable logoutHash = ((NSUsersTest) test).logoutHash;
		if(logoutHash !=null && logoutHash.size() > 0){
			Hashtable tmpKey2Map = (Hashtable) logoutHash.get(ipAddress);
			if(tmpKey2Map !=null && tmpKey2Map.size() > 0){
				Enumeration en2 = tmpKey2Map.keys();
				while(en2.hasMoreElements()){	
					String info = (String) tmpKey2Map.get(en2.nextElement());
					addLine(info);	
				}
			}else{return;}
		}else{return;}
		
		//upload the results back
		try{
			uploadStatus = uploadResults(cname, ctype, dtime, dhost,dport, key, dtype,dkind,dextra);
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	
	}
	
	/**
	 * Same flow over AgentLoginHash, and it also echoes each line to standard error before adding
	 * it.
	 */
	public void AgentSession_dd(String cname, String ctype, String cid, String dtime, String dhost,
			String dport, String key, String dtype, String dkind, String dextra, EgTest test) {
		
		String ipAddress = key;
		if(ipAddress.startsWith("+"))
			ipAddress = ipAddress.substring(1);

		Hashtable AgentLoginHash = ((NSUsersTest) test).AgentLoginHash;
		if(AgentLoginHash !=null && AgentLoginHash.size() > 0){
			Hashtable tmpKey2Map = (Hashtable) AgentLoginHash.get(ipAddress);
			if(tmpKey2Map !=null && tmpKey2Map.size() > 0){
				Enumeration en2 = tmpKey2Map.keys();
				while(en2.hasMoreElements()){	
					String info = (String) tmpKey2Map.get(en2.nextElement());
					System.err.println("[NsUserstest] ddline >?>?>?> " + info);
					addLine(info);	
				}
			}else{return;}
		}else{return;}
		
		//upload the results back
		try{
			uploadStatus = uploadResults(cname, ctype, dtime, dhost,dport, key, dtype,dkind,dextra);
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	
	}
}
