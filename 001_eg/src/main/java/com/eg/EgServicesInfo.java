/*
 * Loads one services INI file into a per-process cache and answers typed questions about its
 * settings. The first constructor resolves the file path through EgConfigInfo, opens an IniFile
 * and derives a set of static flags from it. checkForUpdate compares the file's current
 * last-modified time and size with stored copies and, when either differs, reopens the file and
 * recomputes those flags. Nearly every getter calls checkForUpdate first and then reads
 * servicesFilePtr inside synchronized(Ipsection), the one lock guarding all shared static state.
 * Setters write through an IniFile lent by EgConfigFilesSync, save, release it, and then call
 * checkForUpdate so the cache reflects the write.
 */
package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

// all the eg_services.ini stuff goes here
public class EgServicesInfo {
	/**
	 * Parsed copy of the services file that getters read. Load and reload replace the whole object
	 * rather than editing it, so a reader holding the lock sees one consistent copy.
	 */
	private static IniFile servicesFilePtr;
	/**
	 * Set once by the first constructor and never cleared. Inside the lock it doubles as the
	 * "already loaded" test, so a second thread that waited for the lock returns without loading
	 * again.
	 */
	private static String servicesFileName =null;
	private static File servicesFile;
	/**
	 * Entity passed by the first constructor to run; entities passed by later constructors are
	 * ignored.
	 */
	private static String entity;
	
	private static String discSpecSection="DISCOVERY_SPECIFICATION";
	/**
	 * Names the IP_RANGES section read by getIpRange and is also the object every synchronized
	 * block in this class locks on. Being a string literal it is interned, so any code that
	 * synchronizes on the same literal "IP_RANGES" shares this lock.
	 */
	private static String Ipsection="IP_RANGES";
	/**
	 * Modification time recorded at the last load; checkForUpdate reloads when the file's current
	 * time differs from it.
	 */
	private static long lastModifiedTime;
	private static String miscArgsSection="MISC_ARGS";
	private static String smsSection = "SMS_SETTINGS";
	private static String supermanagerSec = "SUPERMANAGER_IP";
	private static String execSection = "EXEC";
	private static String snmpSection = "SNMP_TRAP_CONFIG";
	private static String multipletrap = "MULTIPLE_SNMP_TRAP_CONFIG";
	/**
	 * Holds milliseconds: 120000 at class load, and getInformToOtherManagersTimeout overwrites it
	 * with the configured seconds times 1000.
	 */
	private static long secMgrTimeOutInSec = 120000L;
	/**
	 * Milliseconds, because TimeOutPeriodForIniSync is given in seconds and multiplied by 1000 on
	 * load; 120*1000 gives the 120000 default.
	 */
	private static long iniSyncPeriod=120*1000;
	/**
	 * Stored exactly as read from SleepPeriodForIniSync, with no unit conversion; 75 when the
	 * value is unset or fails to parse.
	 */
	private static long iniSyncSleep=75;
	/**
	 * Cache for getAllServerTypes. Load and reload set it to null so the next call rebuilds it
	 * from the freshly read DISCOVERY_SPECIFICATION section.
	 */
	private static String allServers[] = null;
	/**
	 * Derived from AuthenticateAgents; the constructor and checkForUpdate use different default
	 * rules, described at each.
	 */
	private static boolean authAgents=false;
	/**
	 * True only when UseNickNames reads yes or true in any case.
	 */
	private static boolean useNick=false;
	private static boolean isAutoIpNameCheck = false;
	private static boolean matchDiscoveredComponents = false;
	private static boolean isNickIpCheck = false;
	private static boolean uniqueHostSystemData = false;
	/**
	 * Null until the constructor finishes loading and again while checkForUpdate is reloading. It
	 * is volatile so the constructor's unlocked fast path sees "done" only after all the writes
	 * that came before it.
	 */
	private static volatile String inited = null;
	/**
	 * File length recorded at the last load; a size change alone also triggers a reload, even when
	 * the modification time matches.
	 */
	private static long lastSize ;
	/**
	 * Starts true. The load paths only ever set it to false, when clubbedAlarm reads false or no;
	 * any other value leaves it as it was.
	 */
	private static boolean clubbedAlarm = true;

	/**
	 * Five entries in fixed order: receiver, decrypted receiver password, port, protocol, server.
	 * The list is swapped in whole on each load, and getMailReceiverValues hands out clones of it.
	 */
	private static ArrayList mailRcvrValues = null;
	
	/**
	 * Created once at class load for the "manager" entity and used by getHostSysTest to list the
	 * tests of the Host_system server type.
	 */
	private static EgSpecsInfo specInfo = new EgSpecsInfo("manager");
       
	/**
	 * Returns the DiscBase value from MISC_ARGS after the reload check; the read happens outside
	 * the lock.
	 */
	public String getDiscoveryType( ) {
		checkForUpdate();	  													   						
		return servicesFilePtr.getValue(miscArgsSection,"DiscBase");			
	}
	
	/**
	 * Manual entry point that builds an instance for the "manager" entity and prints whether a
	 * sample dotted address passes isIP.
	 */
	public static void main(String[] args){
		
		
		EgServicesInfo servicesInfo = new EgServicesInfo("manager");

		System.out.println("is ip-->"+servicesInfo.isIP("192.168.8.113"));
					
	}
	
	/**
	 * Returns the sleep value cached at the last load, after giving a changed file a chance to
	 * reload.
	 */
	public long getIniSyncSleep(){
		checkForUpdate();	   						
		return iniSyncSleep;
	}

	/**
	 * Returns the cached period in milliseconds; a configured 90 comes back as 90000.
	 */
	public long getIniSyncPeriod(){
		checkForUpdate();	   						
		return iniSyncPeriod;
	}
	public EgServicesInfo( String entity ) {
		// Initialisation is per process, not per instance. Once loading has finished, later
		// constructors return at once, whatever entity they pass, and share the static state.
		if( inited != null ){
			return;
		}
		// Locks on the shared Ipsection object, and re-tests servicesFileName inside the lock so
		// that of two threads racing here only the first loads the file.
		synchronized( Ipsection ){  // overloaded to servicesFile access
			if( servicesFileName != null ){
				return;
			}
			EgServicesInfo.entity = entity;
			// EgConfigInfo maps the entity to the services file path; this path is fixed for the
			// life of the process.
			servicesFileName = new EgConfigInfo(entity).getServicesFile(entity);
			servicesFile=new File(servicesFileName);
			// Time and size are recorded before the file is parsed, so checkForUpdate later
			// compares against the state the file was in when it was read.
			lastModifiedTime = lastModified();
			 lastSize = lastSize();
			servicesFilePtr = new IniFile( servicesFileName );
			allServers= null;
			String authstr = servicesFilePtr.getValue(miscArgsSection, "AuthenticateAgents");	
			// At startup authentication is off for a null, empty or "No" value (any case); every
			// other value turns it on, so "Yes" gives true and "no" gives false.
			if( authstr == null || authstr.length() == 0 || authstr.equalsIgnoreCase("No") ) {
				authAgents = false;
			}	else {
				authAgents = true;
			}
			
			String nickNames = servicesFilePtr.getValue(miscArgsSection, "UseNickNames");	
			if( nickNames == null ) {
				useNick = false;
			}
			// Only yes or true, in any case, enables nick names; null and every other value leave
			// it false.
			if( nickNames != null && (nickNames.equalsIgnoreCase("yes") || nickNames.equalsIgnoreCase("true")) ) {
				useNick = true;
			}	else {
				useNick = false;
			}
			
			String autoIpValue = servicesFilePtr.getValue(miscArgsSection, "AutoIpNameCheck");
			// Defaults on: only an exact case-insensitive "No" turns the check off, so a value of
			// "false" still leaves it true.
			if( autoIpValue == null || !autoIpValue.equalsIgnoreCase("No") ) {
				isAutoIpNameCheck = true;
			}	else {
				isAutoIpNameCheck = false;
			}
			
			String matchDiscCompsValue = servicesFilePtr.getValue(miscArgsSection, "MatchDiscoveredComponents");
			// Defaults on: null or any value other than no or false, in any case, turns matching
			// on.
			if( matchDiscCompsValue == null || (!matchDiscCompsValue.equalsIgnoreCase("No") && !matchDiscCompsValue.equalsIgnoreCase("false")) ) {
				matchDiscoveredComponents = true;
			}	else {
				matchDiscoveredComponents = false;
			}
			//Code changes for reading the ini sync secs and sleep secs
			String iniSyncSecs = servicesFilePtr.getValue("MISC_ARGS", "TimeOutPeriodForIniSync");
			String iniSyncSlp = servicesFilePtr.getValue("MISC_ARGS", "SleepPeriodForIniSync");
			try{
				// Empty or missing values keep the previous static values: 120000 ms and 75 at class
				// load. TimeOutPeriodForIniSync is in seconds and is stored in milliseconds, so 90
				// becomes 90000.
				if(iniSyncSecs!=null && !iniSyncSecs.equals("")){
					iniSyncPeriod = Long.parseLong(iniSyncSecs)*1000;
				}
				if(iniSyncSlp!=null && !iniSyncSlp.equals("")){
					iniSyncSleep = Long.parseLong(iniSyncSlp);
				}
			}catch( Exception e ){
				// Any exception from either parse resets both values to their defaults, so a bad
				// sleep value also discards a good period value.
				iniSyncPeriod = 120*1000;
				iniSyncSleep = 75;
				System.out.println("Parsing problem[string to long] in EgServiceInfo.java");
				e.printStackTrace();
			}
			
			// Same rule as AutoIpNameCheck: only "No", in any case, turns the nick/IP check off.
			String nickIpCheck=servicesFilePtr.getValue(miscArgsSection, "NickIpCheck");	
			if( nickIpCheck == null || !nickIpCheck.equalsIgnoreCase("No") ) {
				isNickIpCheck = true;
			}	else {
				isNickIpCheck = false;
			}
			
			// The list is built completely before it replaces mailRcvrValues, so a clone taken
			// under the lock never sees it half filled.
			ArrayList mailValues = new ArrayList();
			mailValues.add(servicesFilePtr.getValue(miscArgsSection,"MailReceiver"));	
			// The stored receiver password is passed through EgCrypt.decrypt before caching, so
			// the list holds the decrypted form.
			mailValues.add(EgCrypt.decrypt(servicesFilePtr.getValue(miscArgsSection,"MailReceiverPasswd")));       
			mailValues.add(servicesFilePtr.getValue(miscArgsSection,"MailRcvPort"));	 
			mailValues.add(servicesFilePtr.getValue(miscArgsSection,"MailRcvProtocol"));	 
			mailValues.add(servicesFilePtr.getValue(miscArgsSection,"MailRcvServer"));	
			mailRcvrValues = mailValues;
		
			String logSettings = servicesFilePtr.getValue(miscArgsSection, "ALARM_LOG_REFRESH_INTERVAL");
			// A missing, empty or "No" value means 0. Any other value is read as a whole number
			// after trimming, and a value that does not parse also means 0.
			if( logSettings == null || logSettings.length() == 0 || logSettings.equalsIgnoreCase("No")) {
				alarmLogSettingRefresh = 0;
			}else{
				try{
					alarmLogSettingRefresh = Long.parseLong(logSettings.trim());
				}catch( NumberFormatException e ){
					alarmLogSettingRefresh = 0;
				}
			}
			// Each helper reads its own key into its own static field and takes the Ipsection lock
			// itself; this is allowed because Java monitors are reentrant and this thread already
			// holds the lock.
			getResendEscalation();
			getAckDetailsWithEmail();
			getStopEscalationOnAlarm();
			getNoOfAcknowledgements();
			sessionIdleTime();
			
			// Only false or no, in any case, clear the flag; every other value leaves it unchanged
			// from its starting value of true.
			String clubbedAlarmVal = servicesFilePtr.getValue("MISC_ARGS", "clubbedAlarm");
			if(clubbedAlarmVal!= null && (clubbedAlarmVal.equalsIgnoreCase("false") || clubbedAlarmVal.equalsIgnoreCase("no"))){
				clubbedAlarm = false;
			}
			// Written last, so the constructor's unlocked test only returns early once every
			// static above has been set.
			inited = "done";
		}
	}

	/**
	 * Delegates to IniFile's static helper with the stored file name; the result is compared with
	 * lastModifiedTime.
	 */
	public long lastModified() {
		long lastModified = IniFile.getLastModified( servicesFileName );
		return lastModified;
	}
	/**
	 * Delegates to IniFile's static helper for the stored file name; the result is compared with
	 * lastSize.
	 */
	public long lastSize(){
		return IniFile.getLastSize(servicesFileName );
	}
	/**
	 * Generic lookup for any section and key, made after the reload check and under the shared
	 * lock.
	 */
	public String getValue( String section, String key ) {
		checkForUpdate();
		String returnvalue="";
		synchronized( Ipsection ){
			returnvalue=  servicesFilePtr.getValue(section,key);
		}
		return returnvalue;
	}

	/**
	 * Defaults to true: only no or false, in any case, return false, and a null value returns
	 * true.
	 */
	public boolean getStateForUnconfiguredTests( ) {
		checkForUpdate();
		synchronized( Ipsection ){
			String state = servicesFilePtr.getValue(miscArgsSection, "StateForUnconfiguredTests");	
			if( state == null || !(state.equalsIgnoreCase("No") || state.equalsIgnoreCase("false")) ) {
				return true;
			}	else {
				return false;
			}

		}
	
	}
	/**
	 * Same rule as getStateForUnconfiguredTests, applied to InstantDescriptors: only no or false
	 * turn it off.
	 */
	public boolean getInstantDescriptor( ) {
		checkForUpdate();
		synchronized( Ipsection ){
			String state = servicesFilePtr.getValue(miscArgsSection, "InstantDescriptors");	
			if( state == null || !(state.equalsIgnoreCase("No") || state.equalsIgnoreCase("false")) ) {
				return true;
			}	else {
				return false;
			}

		}
	
	}

	
	/**
	 * Reads VcDiscover_Mem from the EXEC section and returns it as stored.
	 */
	public String getVcDiscoverMem( ) {
		checkForUpdate();
		String returnval = "30" ;
		synchronized( Ipsection ){ 
			returnval=  servicesFilePtr.getValue("EXEC","VcDiscover_Mem");
		}
		return returnval;
	}
	
	/**
	 * Double-checked reload: a cheap unlocked comparison of time and size, then the same
	 * comparison again under the lock, because another thread may have finished the reload while
	 * this one waited. It returns true only to the thread that actually reloaded.
	 */
	public boolean checkForUpdate() {			
		long lastModified = lastModified();
		 long lastLength = lastSize();
		// Either value differing forces a reload; a file rewritten within the same timestamp is
		// still caught when its length changed, for example from 2048 to 2051 bytes.
		if( lastModified == lastModifiedTime && lastLength == lastSize ) {
			return false;
		}

		synchronized( Ipsection ){
			lastModified = lastModified();
			lastLength = lastSize();
			if( lastModified == lastModifiedTime && lastLength == lastSize ) {	// check again after sync block
				return false;  
			}
			// Clearing inited sends constructors that arrive now past their fast path; they then
			// block on the lock and return once servicesFileName is seen as set.
			inited = null; //we dont need to set it until fully loaded
			// The new snapshot is recorded before the file is parsed, so changes made during
			// parsing show up as a further difference on the next call.
			lastModifiedTime = lastModified;
			lastSize = lastLength;

			// A fresh IniFile replaces the old one, and the server-type cache is dropped so it is
			// rebuilt from the new contents.
			servicesFilePtr = new IniFile(servicesFileName);
			allServers= null;
			String authstr = servicesFilePtr.getValue(miscArgsSection, "AuthenticateAgents");	
			// On reload only an explicit "No" (any case) turns authentication off; a null or empty
			// value gives true here, unlike the constructor's rule.
			if( authstr != null && authstr.equalsIgnoreCase("No") ) {
				authAgents = false;
			}	else {
				authAgents = true;
			}
			
			String nickNames = servicesFilePtr.getValue(miscArgsSection, "UseNickNames");	
			if( nickNames == null ) {
				useNick = false;
			}
			if( nickNames != null && (nickNames.equalsIgnoreCase("yes") || nickNames.equalsIgnoreCase("true")) ) {
				useNick = true;
			}	else {
				useNick = false;
			}
			
			String autoIpValue = servicesFilePtr.getValue(miscArgsSection, "AutoIpNameCheck");
			if( autoIpValue == null || !autoIpValue.equalsIgnoreCase("No") ) {
				isAutoIpNameCheck = true;
			}	else {
				isAutoIpNameCheck = false;
			}
			
			
			
			String nickIpCheck=servicesFilePtr.getValue(miscArgsSection, "NickIpCheck");	
			if( nickIpCheck == null || !nickIpCheck.equalsIgnoreCase("No") ) {
				isNickIpCheck = true;
			}	else {
				isNickIpCheck = false;
			}
			
			
			//Code changes for reading the ini sync secs and sleep secs
			String iniSyncSecs = servicesFilePtr.getValue("MISC_ARGS", "TimeOutPeriodForIniSync");
			String iniSyncSlp = servicesFilePtr.getValue("MISC_ARGS", "SleepPeriodForIniSync");
			 try{
				// Both keys must parse on reload: a value that fails, a null included, makes
				// parseLong throw and resets both to 120000 ms and 75 with a console message. A
				// value of 30 gives 30000.
				iniSyncPeriod = Long.parseLong(iniSyncSecs)*1000;
				iniSyncSleep = Long.parseLong(iniSyncSlp);
			}catch( Exception e ){
				
				iniSyncPeriod = 120*1000;
				iniSyncSleep = 75;
				System.out.println("Error while parsing the settings 'TimeOutPeriodForIniSync,SleepPeriodForIniSync' from eg_services.ini and these are set to default values");
			}
			// The mail receiver list is rebuilt in the same order as in the constructor, with the
			// password again passed through EgCrypt.decrypt.
			ArrayList mailValues = new ArrayList();
			mailValues.add(servicesFilePtr.getValue(miscArgsSection,"MailReceiver"));	
			mailValues.add(EgCrypt.decrypt(servicesFilePtr.getValue(miscArgsSection,"MailReceiverPasswd")));       
			mailValues.add(servicesFilePtr.getValue(miscArgsSection,"MailRcvPort"));	 
			mailValues.add(servicesFilePtr.getValue(miscArgsSection,"MailRcvProtocol"));	 
			mailValues.add(servicesFilePtr.getValue(miscArgsSection,"MailRcvServer"));

			mailRcvrValues = mailValues;

			// These helpers take the lock reentrantly and refresh their cached fields from the new
			// file.
			getAckDetailsWithEmail();
			getStopEscalationOnAlarm();
			getNoOfAcknowledgements();
			sessionIdleTime();
			
			
			String clubbedAlarmVal = servicesFilePtr.getValue("MISC_ARGS", "clubbedAlarm");
			if(clubbedAlarmVal!= null && (clubbedAlarmVal.equalsIgnoreCase("false") || clubbedAlarmVal.equalsIgnoreCase("no"))){
				clubbedAlarm = false;
			}
			
			// inited is set before getResendEscalation runs, but the lock is still held, so other
			// callers of the lock still wait for it.
			inited = "done";
			getResendEscalation();
		}
		return true;
	}
	
	/**
	 * Returns a shallow clone taken under the lock, so callers get their own list of the same five
	 * strings and later reloads do not change it.
	 */
	public ArrayList getMailReceiverValues() {
		checkForUpdate();
		synchronized( Ipsection ){
			return (ArrayList)mailRcvrValues.clone();
		}
	}
	
	/**
	 * Reads Output from the START MANAGER section, trimmed; yes, y or true in any case mean on,
	 * and null, empty or anything else mean off.
	 */
	public boolean isDebugOn() {
		checkForUpdate();
		
		String bool = null;
		synchronized( Ipsection ){		
			bool = servicesFilePtr.getValue("START MANAGER", "Output");
		}
		if( bool == null || bool.length() == 0 ) {
			return false;
		}
		bool = bool.trim();
		if( bool.equalsIgnoreCase("Yes") || bool.equalsIgnoreCase("y") || bool.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}
	
	public boolean isCleanupB4Trend() {
		return isCleanupB4Trend( true );
	}
	/**
	 * Passing false skips the reload check and reads the copy already loaded; the no-argument form
	 * passes true.
	 */
	public boolean isCleanupB4Trend(boolean needCheck) {
		if( needCheck ) {
			checkForUpdate();
		}
		String bool = null;
		synchronized( Ipsection ){		
			// Trimmed before comparing; only yes or true, any case, return true, and null or empty
			// return false.
			bool = servicesFilePtr.getValue(miscArgsSection, "DbcleanupBeforeTrend");
		}
		if( bool == null || bool.length() == 0 ) {
			return false;
		}
		bool = bool.trim();
		if( bool.equalsIgnoreCase("Yes") || bool.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}
	
	/**
	 * EncryptReports follows the trimmed yes/true rule; null, empty or any other value returns
	 * false.
	 */
	public boolean isEncryptionRequired() {
		checkForUpdate();
		
		String bool = null;
		synchronized( Ipsection ){		
			bool = servicesFilePtr.getValue(miscArgsSection, "EncryptReports");
		}
		if( bool == null || bool.length() == 0 ) {
			return false;
		}
		bool = bool.trim();
		if( bool.equalsIgnoreCase("Yes") || bool.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds on getUniqueDiscTargets, which runs its own reload check as well. Null, empty, false
	 * or no give false; any other text, such as "1", gives true.
	 */
	public boolean getDiscUniqueTargets( ) {
		checkForUpdate();	
		String s = getUniqueDiscTargets();
		if( s == null || s.length() == 0 ) {
			return false;
		}
		if( s.equalsIgnoreCase("False") || s.equalsIgnoreCase("No") ) {
			return false;
		}
		return true;
	}

	public String getUniqueDiscTargets( ) {
		checkForUpdate();		
		String returnval = null;
		synchronized( Ipsection ){
			returnval=  servicesFilePtr.getValue(miscArgsSection,"DiscUniqueTargets");
		}
		return returnval;
	}
	
	public String getManagerOs() {
		checkForUpdate();		
		String returnval = null;
		synchronized( Ipsection ){
			returnval=  servicesFilePtr.getValue(miscArgsSection,"ManagerOS");
		}
		return returnval;
	}
	
	public String getSmsServer(){
	 	checkForUpdate();		
		String smsServer = null;
		synchronized( Ipsection ){
			
			smsServer = servicesFilePtr.getValue(smsSection,"SmsServer");
		}
		return smsServer;	
	}
	
	/**
	 * Prefers SMSHttpUrl and falls back to Air2WebUrl when the first is null or blank after
	 * trimming; the first value is returned untrimmed when used.
	 */
	public String getAir2WebUrl(){
	 	checkForUpdate();		
		String air2WebUrl = null;
		synchronized( Ipsection ){
			
			// HTTPUrl
			air2WebUrl = servicesFilePtr.getValue(smsSection,"SMSHttpUrl");
			if(air2WebUrl == null || air2WebUrl.trim().length()==0){
				air2WebUrl = servicesFilePtr.getValue(smsSection,"Air2WebUrl");
			}
		}
		return air2WebUrl;	
	}
	
	/**
	 * The key name includes the leading dollar sign, read exactly as written from SMS_SETTINGS.
	 */
	public String getToKey(){
	 	checkForUpdate();		
		String toKey = null;
		synchronized( Ipsection ){
			
			toKey = servicesFilePtr.getValue(smsSection,"$ToNumber");
		}
		return toKey;	
	}
	
	/**
	 * Reads the "$Message" key from SMS_SETTINGS, dollar sign included.
	 */
	public String getMessageKey(){
	 	checkForUpdate();		
		String msgKey = null;
		synchronized( Ipsection ){
			
			msgKey = servicesFilePtr.getValue(smsSection,"$Message");
		}
		return msgKey;	
	}
	
	public String getNowSmsUrl(){
	 	checkForUpdate();		
		String nowSmsUrl = null;
		synchronized( Ipsection ){
			
			nowSmsUrl = servicesFilePtr.getValue(smsSection,"NowSmsUrl");
		}
		return nowSmsUrl;	
	}
	
	public String getSmsPort(){
	 	checkForUpdate();		
		String smsPort = null;
		synchronized( Ipsection ){
			
			smsPort = servicesFilePtr.getValue(smsSection,"SmsPort");
		}
		return smsPort;	
	}
	
	public String getSmsSvc(){
	 	checkForUpdate();		
		String smsSvc = null;
		synchronized( Ipsection ){
			
			smsSvc = servicesFilePtr.getValue(smsSection,"SmsService");
		}
		return smsSvc;	
	}
	
	public String getMonitorMailAdds( ) {
		checkForUpdate();
		String returnval = null;
		synchronized( Ipsection ){	
			returnval= servicesFilePtr.getValue(miscArgsSection,"MailSender");
		}
		return returnval;
	}

	public String getMailHostAdds( ) {
		checkForUpdate();	   						
		String returnval = null;
		synchronized( Ipsection ){	
			returnval  =servicesFilePtr.getValue(miscArgsSection,"MailHost");
		}
		return returnval;
	}

	/**
	 * Does not call checkForUpdate, so it returns MailUser from whichever copy of the file was
	 * loaded last.
	 */
	public String getMonitorMailUser( ) {
		String returnval = null; 
		synchronized( Ipsection ){	
			returnval=  servicesFilePtr.getValue(miscArgsSection,"MailUser");
		}
		return returnval;
	}

	/**
	 * Decrypts only a non-empty value; null and empty values are returned as they are.
	 */
	public String getMonitorMailPasswd( ) {
		checkForUpdate();		
		String returnval  = null;
		synchronized( Ipsection ){	
			returnval =  servicesFilePtr.getValue(miscArgsSection,"MailPasswd");
		}

		if( returnval != null && returnval.length() != 0 ) {
			return EgCrypt.decrypt( returnval );
		}else{
			return returnval;
		}
	}

        public String getManagerRestartCtr( ) {
		checkForUpdate();	   						
		String returnval   =null;
		synchronized( Ipsection ){	
			returnval  =servicesFilePtr.getValue(miscArgsSection,"ManagerRestartCounter");
		}
		return returnval;
	}
        public String getDiscoverComponentCase( ) {
    		checkForUpdate();	   						
    		String returnval   =null;
    		synchronized( Ipsection ){	
    			returnval  =servicesFilePtr.getValue(miscArgsSection,"DiscoverComponentsUsingCase");
    		}
    		return returnval;
    	}
        
        /**
         * Write path shared by all setters: borrow the file from EgConfigFilesSync, set the key,
         * save, release, then call checkForUpdate. The save changes the file's time or size, so
         * the reload check picks up the new value in the cache.
         */
        public void setManagerRestartCtr(String value) {
		IniFile servicesFile=EgConfigFilesSync.getInstance(servicesFileName);
		servicesFile.setValue(miscArgsSection,"ManagerRestartCounter",value);
		servicesFile.saveFile();
		EgConfigFilesSync.releaseInstance(servicesFile);
		checkForUpdate();	   						
	}

    	public String getDbAlertTime( ) {
		checkForUpdate();	   						
		String returnval   =null;
		synchronized( Ipsection ){	
			returnval  =servicesFilePtr.getValue(miscArgsSection,"DbAlertTime");
		}
		return returnval;
	}
	
	/**
	 * Writes UseNickNames=Yes; after the reload triggered at the end, useNick() returns true.
	 */
	public void setNick( ) {
		IniFile servicesFile=EgConfigFilesSync.getInstance(servicesFileName);
		servicesFile.setValue(miscArgsSection,"UseNickNames","Yes");
		servicesFile.saveFile();
		EgConfigFilesSync.releaseInstance(servicesFile);	
		checkForUpdate();	   						
	}
	
	/**
	 * Writes UseNickNames=No; after the reload useNick() returns false.
	 */
	public void unsetNick( ) {
		IniFile servicesFile=EgConfigFilesSync.getInstance(servicesFileName);
		servicesFile.setValue(miscArgsSection,"UseNickNames","No");
		servicesFile.saveFile();
		EgConfigFilesSync.releaseInstance(servicesFile);	
		checkForUpdate();	   						
	}
	
	public boolean useNick( ) {
		checkForUpdate();	   						
		return useNick;
	}
	
	public void setDbAlertTime( String time ) {
		IniFile servicesFile=EgConfigFilesSync.getInstance(servicesFileName);
		servicesFile.setValue(miscArgsSection,"DbAlertTime",time);
		servicesFile.saveFile();
		EgConfigFilesSync.releaseInstance(servicesFile);	
		checkForUpdate();	   						
	}	

	/**
	 * Writes Yes or No. Because the reload rule treats only No as off, flag true ends with
	 * authAgents true and flag false ends with it false.
	 */
	public void setAuthenticateAgents( boolean flag ) {
		IniFile s=EgConfigFilesSync.getInstance(servicesFileName);
		if( flag ) {
			s.setValue(miscArgsSection,"AuthenticateAgents","Yes");
		}	else {
			s.setValue(miscArgsSection,"AuthenticateAgents","No");
		}
		s.saveFile();
		EgConfigFilesSync.releaseInstance(s);	
		checkForUpdate();	   						
	}	
	
	public boolean authenticateAgents( ) {
		checkForUpdate();	   						
		return authAgents;
	}

	/**
	 * Null, empty or any value beginning with n in any case returns false, so "No" and "never" are
	 * false while "Yes" or "1" are true.
	 */
	public boolean getAgentNotRunningAlerts( ) {
		checkForUpdate();	   						
		String s ;
		synchronized( Ipsection ){	
			s  =servicesFilePtr.getValue(miscArgsSection,"AlertAgentsNotRunning");
		}
		if( s == null || s.length() == 0 || s.equalsIgnoreCase("No")||s.toLowerCase().startsWith("n") ) {
			return false;
		} 
		return true;
	}	

	public boolean logDbCleanup( ) {
		return logDbCleanup( true );
	}

	/**
	 * Null, empty or "No" (any case) returns false; any other value, including "false", returns
	 * true.
	 */
	public boolean logDbCleanup(boolean needCheck) {
		if( needCheck ){
			checkForUpdate();
		}	   						
		String s = null;
		synchronized( Ipsection ){	
			s  =servicesFilePtr.getValue(miscArgsSection,"LogDbCleanup");
		}
		if( s == null || s.length() == 0 || s.equalsIgnoreCase("No")) {
			return false;
		} 
		return true;
	}
	/**
	 * Null, empty or "No" (any case) mean false; every other value, even "false", means true.
	 */
	public boolean isManagerSnmpSource( ) {
		checkForUpdate();	   						
		String s ;
		synchronized( Ipsection ){	
			s  =servicesFilePtr.getValue(miscArgsSection,"ManagerIsSnmpSource");
		}
		if( s == null || s.length() == 0 || s.equalsIgnoreCase("No") ) {	
			return false;
		} 
		return true;
	}	
	/**
	 * Null, empty, no or false, in any case, give false; any other value gives true.
	 */
	public boolean needSnmpAgentIp( ) {
		checkForUpdate();	   						
		String s ;
		synchronized( Ipsection ){	
			s  =servicesFilePtr.getValue(miscArgsSection,"UseIpInSnmpTraps");
		}
		if( s == null || s.length() == 0 || s.equalsIgnoreCase("No") || s.equalsIgnoreCase("false") ) {	
			return false;
		} 
		return true;
	}
	/**
	 * With needReload false this returns the flag cached at the last load without touching the
	 * file.
	 */
	public boolean autoIpNameCheck( boolean needReload ) {
		if( needReload ) {
			checkForUpdate();
		}
		return isAutoIpNameCheck;
	}

	public boolean autoIpNameCheck( ) {
		checkForUpdate();
		return isAutoIpNameCheck;
	}
	
	
	/**
	 * The flag is computed when the constructor runs, from MatchDiscoveredComponents.
	 */
	public boolean  matchDiscoveredComponents() {
		checkForUpdate();
		return matchDiscoveredComponents;
	}
	public boolean  nickIpCheck() {
		checkForUpdate();
		return isNickIpCheck;
	}
	
	/**
	 * Null, empty or "No" (any case) return false; any other text returns true.
	 */
	public boolean getSslMgrRestart() {
		checkForUpdate();	   						
		String s ;
		synchronized( Ipsection ){	
			s  =servicesFilePtr.getValue(miscArgsSection,"SslMgrRestart");
		}
		if( s == null || s.length() == 0 || s.equalsIgnoreCase("No") ) {
			return false;
		} 
		return true;
	}
	public boolean getMinMaxTrends( ) {
		return getMinMaxTrends( true );
	}
	/**
	 * Null, empty or "No" (any case) return false; any other text returns true.
	 */
	public boolean getMinMaxTrends( boolean needCheck ) {
		if( needCheck ) {
			checkForUpdate();	   						
		}
		String s;
		synchronized( Ipsection ){	
			s  =servicesFilePtr.getValue(miscArgsSection,"MinMaxTrends");
		}
		if( s == null || s.length() == 0 || s.equalsIgnoreCase("No") ) {
			return false;
		} 
		return true;
	}
	/**
	 * Falls back to 100 for null or empty values and for text that does not parse. The value is
	 * not trimmed, so " 50" fails to parse and yields 100.
	 */
	public int getMaxProcessQ( ) {
		checkForUpdate();	   
		String s;
		synchronized( Ipsection ){	
			s  =servicesFilePtr.getValue(miscArgsSection,"MaxProcessQ");
		}
		if( s == null || s.length() == 0 ) {
			return 100;
		}
		int val = 100;
		try {
			val = Integer.parseInt( s );
		} catch (Exception e){ 
		}
		return val;
	}

		public boolean getAvgSumTrends( ) {
			return getAvgSumTrends( true );
		}
		/**
		 * A DisableTrendComputation value of yes or true wins and returns false before
		 * AvgSumTrends is read; otherwise AvgSumTrends decides, with null, empty or "No" meaning
		 * false.
		 */
		public boolean getAvgSumTrends( boolean needCheck ) {
			if( needCheck ) {
				checkForUpdate();	   						
			}
			String s ;
			synchronized( Ipsection ){	
				s  =servicesFilePtr.getValue(miscArgsSection,"DisableTrendComputation");
			}
			if( s != null ){
				if(s.equalsIgnoreCase("Yes") || s.equalsIgnoreCase("True") ){
			        return false;
				}
			}
			synchronized( Ipsection ){	
				s  =servicesFilePtr.getValue(miscArgsSection,"AvgSumTrends");
			}

			if( s == null || s.length() == 0 || s.equalsIgnoreCase("No") ) {
				return false;
			} 
			return true;
		}
	public boolean isRepoterDataEnabled( ) {
		return isRepoterDataEnabled( true );
	}
	/**
	 * Defaults to true: null, empty, TRUE or yes in any case return true, and any other value,
	 * such as "no" or "1", returns false.
	 */
	public boolean isRepoterDataEnabled( boolean needCheck ) {
		if( needCheck ){
			checkForUpdate();	   						
		}
		String s ;
		synchronized( Ipsection ){	
			s  =servicesFilePtr.getValue(miscArgsSection,"ReporterData");
		}
		if( s == null || s.length() == 0 || s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("yes") ) {
			return true;
		} 
		return false;
	}
	/**
	 * Same defaulting rule as the reporter data flag: unset or yes/true means true, and any other
	 * value means false.
	 */
	public boolean isMetaTestOptimizeThresholds() {
		checkForUpdate();	   						
		String s ;
		synchronized( Ipsection ){	
			s  =servicesFilePtr.getValue(miscArgsSection,"MetaTestOptimizeThresholds");
		}
		if( s == null || s.length() == 0 || s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("yes")) {
			return true;
		} 
		return false;
	}

	/**
	 * IndexRebuild must be TRUE or YES in any case to return true; null or anything else returns
	 * false.
	 */
	public boolean isAutoIndexCreation( ) {
		checkForUpdate();
		String s;
		synchronized( Ipsection ){	
			s  =servicesFilePtr.getValue(miscArgsSection,"IndexRebuild");
		}
		if(s != null && (s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("YES"))){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * The value is trimmed first, so " yes " counts as yes.
	 */
	public boolean isTrendShortIndex( ) {
		checkForUpdate();
		String s;
		synchronized( Ipsection ){	
			s  =servicesFilePtr.getValue(miscArgsSection,"TrendCleanShortIndex");
		}
		if( s != null ){
			s = s.trim();
		}
		if(s != null && (s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("YES")) ){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Null, empty or "No" (any case) return false; any other value turns auto upgrade on.
	 */
	public boolean getDefaultAutoUpgrade() {
		checkForUpdate();										
		String s;
		synchronized( Ipsection ){		
			s =servicesFilePtr.getValue(miscArgsSection,"DefaultAutoUpgrade");
		}
		if( s == null ||  s.equals("") ||s.equalsIgnoreCase("No")){
			return false;
		}else{
			return true;
		}
	}
	public String getSnmpCommunityStrings() {
		checkForUpdate();										
		String s;
		synchronized( Ipsection ){		
			s =servicesFilePtr.getValue(miscArgsSection,"SNMPCommunityStrings");
		}
		return s;
	}

	public String getDiscSnmpVersion() {
		checkForUpdate();									
		String s;
		synchronized( Ipsection ){		
			s =servicesFilePtr.getValue(miscArgsSection,"DiscoverySNMPVersion");
		}
		return s;
	}

	/**
	 * The SNMP_TRAP_CONFIG getters here each return one raw value; getMultipleTrap reads all of
	 * them to build the single legacy trap destination.
	 */
	public String getSnmpManagerAddress() {
		checkForUpdate();							   							
		String s;
		synchronized( Ipsection ){	
			s =servicesFilePtr.getValue(snmpSection,"SnmpManager");
		}
		return s;
	}
	
	public String getSnmpManagerPort() {
		checkForUpdate();					
		String s;							   							
		synchronized( Ipsection ){	
			s =servicesFilePtr.getValue(snmpSection,"SnmpManagerPort");
		}
		return s;
	}

	public String getSnmpCommunity() {
		checkForUpdate();					
		String s;							   							
		synchronized( Ipsection ){	
			s =servicesFilePtr.getValue(snmpSection,"SnmpCommunity");
		}
		return s;
	}

	public String getSnmpVersion() {
		checkForUpdate();								
		String s;							   							
		synchronized( Ipsection ){	
			s =servicesFilePtr.getValue(snmpSection,"SnmpVersion");
		}
		return s;
	}	

	public String getSnmpEngineID(){
		checkForUpdate();								
		String s;							   							
		synchronized( Ipsection ){	
			s =servicesFilePtr.getValue(snmpSection,"EngineID");
		}
		return s;
	} 
	public String getSnmpAuthUser(){
		checkForUpdate();								
		String s;							   							
		synchronized( Ipsection ){	
			s =servicesFilePtr.getValue(snmpSection,"AuthUser");
		}
		return s;
	}
	public String getSnmpAuthPass(){
		checkForUpdate();								
		String s;							   							
		synchronized( Ipsection ){	
			s =servicesFilePtr.getValue(snmpSection,"AuthPass");
		}
		return s;
	}
	public String getSnmpAuthType(){
		checkForUpdate();								
		String s;							   							
		synchronized( Ipsection ){	
			s =servicesFilePtr.getValue(snmpSection,"AuthType");
		}
		return s;
	}
	public String getSnmpEncryptFlag(){
		checkForUpdate();								
		String s;							   							
		synchronized( Ipsection ){	
			s =servicesFilePtr.getValue(snmpSection,"EncryptFlag");
		}
		return s;
	}
	public String getSnmpEncryptType(){
		checkForUpdate();								
		String s;							   							
		synchronized( Ipsection ){	
			s =servicesFilePtr.getValue(snmpSection,"EncryptType");
		}
		return s;
	}
	public String getSnmpEncryptPass(){
		checkForUpdate();								
		String s;							   							
		synchronized( Ipsection ){	
			s =servicesFilePtr.getValue(snmpSection,"EncryptPassword");
		}
		return s;
	}
	public String getAlarmTypes(){
		checkForUpdate();								
		String s;							   							
		synchronized( Ipsection ){	
			s =servicesFilePtr.getValue(snmpSection,"AlarmTypes");
		}
		return s;
	}
	
	
	
	/**
	 * Lists the key names of MULTIPLE_SNMP_TRAP_CONFIG without a reload check; a null key array
	 * gives an empty list.
	 */
	public ArrayList getMulitipleIp() {
		ArrayList ipList = new ArrayList();
		String s[] = null;
		synchronized( Ipsection ){						
			s= servicesFilePtr.getVariables(multipletrap);
		}
		if(s != null){
			for(int i= 0;i<s.length;i++){
				ipList.add(s[i]);
			}
		}
		
	return ipList;
	}
	
	/**
	 * Builds a map from trap destination to its configuration string. Entries from
	 * MULTIPLE_SNMP_TRAP_CONFIG come first, then the single SNMP_TRAP_CONFIG destination, which
	 * overwrites a multi-section entry that has the same address as its key.
	 */
	public Hashtable getMultipleTrap(){
		Hashtable htTrapInfo = new Hashtable();
		boolean isOlderVersion = false;
		
	
		isOlderVersion = getTrapInfo();
		
		boolean trapInfo = getMultipleTrapInfo();
		
		if(trapInfo){
			ArrayList ipList = getMulitipleIp();
			if(ipList!= null && ipList.size()> 0){
				synchronized( Ipsection ){						
					for(int i= 0;i< ipList.size();i++){
						String ipAddress = (String) ipList.get(i);
						// Each multi-section key is a destination address and its stored value is
						// put into the map as it is.
						String values = servicesFilePtr.getValue(multipletrap,ipAddress);
						htTrapInfo.put(ipAddress,values);
					}
				}
			}
		}
		
		if(isOlderVersion){		
			String ManagerIpAddress = getSnmpManagerAddress();
			String ManagerPort = getSnmpManagerPort();
			String version = getSnmpVersion();
			String community = getSnmpCommunity();
			String engineID = getSnmpEngineID();
			String authUser = getSnmpAuthUser();
			String authPassword = getSnmpAuthPass();
			String authType = getSnmpAuthType();
			String encryptFlag = getSnmpEncryptFlag();
			String encryptType = getSnmpEncryptType();
			String encryptPass = getSnmpEncryptPass();
			String alarmTypes = getAlarmTypes();
			
			// Joins eleven values with the "#eghash#" separator in fixed order: port, version,
			// community, engine ID, auth user, auth password, auth type, encrypt flag, encrypt
			// type, encrypt password, alarm types. A null value is appended as the text "null".
			StringBuffer trapValues = new StringBuffer();
			trapValues.append(ManagerPort).append("#eghash#").append(version).append("#eghash#").append(community);
			trapValues.append("#eghash#").append(engineID).append("#eghash#").append(authUser);
			trapValues.append("#eghash#").append(authPassword).append("#eghash#").append(authType).append("#eghash#").append(encryptFlag);
			trapValues.append("#eghash#").append(encryptType).append("#eghash#").append(encryptPass).append("#eghash#").append(alarmTypes);
		
			htTrapInfo.put(ManagerIpAddress,trapValues.toString());
			
		}
		
		
		return htTrapInfo;		
	}
	
		
	/**
	 * True when MULTIPLE_SNMP_TRAP_CONFIG has at least one key.
	 */
	public boolean getMultipleTrapInfo() {
			checkForUpdate();
			String s[] = null;
			synchronized( Ipsection ){						
				s= servicesFilePtr.getVariables(multipletrap);
			}
			if( s.length == 0 )	
				return false;
			else{
				return true;
			}
	}
	
	/**
	 * True when the SNMP_TRAP_CONFIG section holds at least one key; getMultipleTrap uses this to
	 * decide whether to add the single legacy destination.
	 */
	public boolean getTrapInfo() {
		checkForUpdate();
		String s[] = null;
		synchronized( Ipsection ){						
			s= servicesFilePtr.getVariables("SNMP_TRAP_CONFIG");
		}
		if( s.length == 0 )	
			return false;
		else{
			return true;
		}
	}
	
	

	
	/**
	 * Returns the key names of the IP_RANGES section as an array.
	 */
	public String[] getIpRange() {
		checkForUpdate();
		String i[] = null;
		synchronized( Ipsection ){						
			i = servicesFilePtr.getVariables(Ipsection);
		}
		return i;
	}
	private static String s_allowedMansSection = "ALLOWED_MANS_IPS";
	
	/**
	 * Returns null for a null or empty key array, so callers must handle null rather than an empty
	 * list.
	 */
	public ArrayList getAllowedMans() {
		checkForUpdate();
		String i[] = null;
		synchronized( Ipsection ){						
			i = servicesFilePtr.getVariables(s_allowedMansSection);
		}
		
		if( i == null) {
			return null;
		} 
		if( i.length == 0 ) {
			return null;
		}
		ArrayList a = new ArrayList();
		
		for( int k = 0; k < i.length; k++ ) {
			a.add(i[k]);
		}
		return a;
	
	}

	/**
	 * Builds and caches the server type list with double-checked locking: unlocked and locked
	 * tests of allServers, and the build happens under the lock. Every caller receives the same
	 * cached array until a reload clears it.
	 */
	public String[] getAllServerTypes() {
		checkForUpdate();
		if( allServers != null ) {
			return allServers;
		}
		synchronized( Ipsection ){
			if( allServers != null ) {
				return allServers;
			}
			String[] servers=null;
			servers = servicesFilePtr.getVariables(discSpecSection);
			// An empty result is cached too, as a zero-length array, so the section is not re-read
			// on every call.
			if( servers == null || servers.length == 0 ) {
				allServers = new String[0];
				return new String[0];
			}
			ArrayList servers_allowed = new ArrayList();
			int length_of_val = servers.length;
			for ( int i = 0; i < length_of_val ; i++ ) {
				// Keys beginning with "Format:" are skipped; for keys ["Format: x", "Web_server"]
				// the result is ["Web_server"].
				if ( servers[i].startsWith( "Format:" ) ) {
					continue;
				}
				servers_allowed.add(servers[i]);
			}
			servers = new String[servers_allowed.size()];
			for( int j = 0; j < servers.length; j++){
				servers[j] = (String)servers_allowed.get(j);
			}
			allServers = servers;
			return allServers;
		}
	}
	
	/**
	 * Pulls the port out of the server type's spec value. For "tcp port 8080:x" it cuts from
	 * "port" to get "port 8080:x", keeps the text after the first space, "8080:x", and cuts at the
	 * colon, giving "8080".
	 */
	public String getPortForServerTypes( String name ) {
		checkForUpdate();
		
		String port=null;
		synchronized( Ipsection ){
			port=  servicesFilePtr.getValue(discSpecSection,name);					
		}
		if ( port!= null && !port.trim().equals("")){
			if (port.length() > 0 )	{
				if(port.indexOf("port") >= 0){
					port=port.substring(port.indexOf("port"));
				}
				// When the text has no space, indexOf gives -1 and the +1 makes the substring
				// start at 0, keeping the whole string.
				port=port.substring(( port.indexOf( ' ' ))+1);
				int indexOfColon = port.indexOf(':');
				if(indexOfColon >=0){
					port = port.substring(0,indexOfColon);
				}
			}
		}
		return port;
	}

	public String	getSslSetting() {
		checkForUpdate();
		
		String ssl=null;
		synchronized( Ipsection ){
			ssl=servicesFilePtr.getValue("START MANAGER", "SSL");
		}
		return ssl;
	}

	public String getTestDeleteHint() {
		checkForUpdate();
		
		String deleteHint=null;
		synchronized( Ipsection ){
			deleteHint=servicesFilePtr.getValue("MISC_ARGS", "TestDeleteHint");
		}
		return deleteHint;
	}
	/**
	 * Only y, yes or true, in any case, enable multiple thresholds.
	 */
	public boolean getMultiThresholds() {
		checkForUpdate();
		boolean thresh = false;
		synchronized( Ipsection ){

			String multiThresh=servicesFilePtr.getValue("MISC_ARGS", "MultiThresholds");
			if ( multiThresh.equalsIgnoreCase("y") || multiThresh.equalsIgnoreCase("yes") || multiThresh.equalsIgnoreCase("true")){
				thresh = true;
			}
		}
		return thresh;
	}
	/**
	 * Uses the same y/yes/true rule as MultiThresholds, applied to LogAccesses.
	 */
	public boolean getLogAccesses() {
		checkForUpdate();
		boolean access = false;
		synchronized( Ipsection ){
			
			String multiThresh=servicesFilePtr.getValue("MISC_ARGS", "LogAccesses");
			if ( multiThresh.equalsIgnoreCase("y") || multiThresh.equalsIgnoreCase("yes") || multiThresh.equalsIgnoreCase("true")){
				access = true;
			}
		}
		return access;
	}

	/**
	 * AccessLogMaxSize parsed as a double; null, empty or unparsable values give 1000.0.
	 */
	public double getAccessLogMaxSize(){
		checkForUpdate();
		String accesslogSize = null;
		double size = 1000.0;
		synchronized( Ipsection ){
			accesslogSize = servicesFilePtr.getValue(miscArgsSection, "AccessLogMaxSize");	
			if( accesslogSize == null || accesslogSize.length() == 0 ){
				return size;
			}
			try{
				size = Double.parseDouble(accesslogSize);
			}catch(Exception e){
				size  = 1000.0;
			}
			return size;
		}
	}
	public ArrayList getDailyTrendHours() {
		return getDailyTrendHours(true);
	}

	/**
	 * Splits DailyTrendHours on commas and keeps the first occurrence of each token in order, so
	 * "0,6,6,12" gives [0, 6, 12]. Tokens are not trimmed, so "6, 6" keeps both "6" and " 6". Null
	 * or empty values return null.
	 */
	public ArrayList getDailyTrendHours(boolean needCheck) {
		if( needCheck ) {
			checkForUpdate();
		}
		String hoursString = null;
		synchronized( Ipsection ){
			hoursString=servicesFilePtr.getValue("MISC_ARGS", "DailyTrendHours");
		}
		if( hoursString == null || hoursString.length() == 0 ) {
			return null;
		}
		StringTokenizer tokenizer = new StringTokenizer( hoursString, "," );
		ArrayList hours = new ArrayList();
		while( tokenizer.hasMoreTokens() ) {
			String token = tokenizer.nextToken();
			if( !hours.contains(token) ) {
				hours.add(token);
			}
		}
		return hours;
	}

	
	/**
	 * ReporterSleepRatio as a double; null, empty or unparsable values give 2.0.
	 */
	public double getReporterSleepRatio() {
		checkForUpdate();
		String ratio = null;
		synchronized( Ipsection ){
			ratio=servicesFilePtr.getValue(miscArgsSection, "ReporterSleepRatio");
		}
		if( ratio == null || ratio.length() == 0 ) {
			return 2.0;
		}
		double r = 2.0;
		try {
			r = Double.parseDouble( ratio );
		}catch( Exception e ) {
			 r = 2.0;
		}		
		return r;
	}

	/**
	 * Converts TrendCleanUpMaxTime from minutes to milliseconds after trimming: 30 gives 1800000.
	 * A null or empty value gives 72000000 ms (20 hours), -1 is passed through as -1, and a parse
	 * failure prints the trace and gives 72000000.
	 */
	public long getTrendCleanUpMaxTime() {
		checkForUpdate();
		long maxTime = -1;	
		String value = null;	 	
		synchronized( Ipsection ){
			value = servicesFilePtr.getValue(miscArgsSection, "TrendCleanUpMaxTime");
		}

		if ( value!= null ){
			value = value.trim();
		}
			if ( value == null || value.length() == 0 ) {
				return 72000000;
			}
			try 	{
				long iMaxTimeInMin = Long.parseLong( value );
				if ( iMaxTimeInMin == -1 ) {
					return -1;
				}else{
					maxTime = iMaxTimeInMin * 60 * 1000 ;
				}
			} catch ( Exception e ) {
				e.printStackTrace();
				maxTime = 72000000;
			 }
		return maxTime;
	}

	/**
	 * TrendDaysBack trimmed and returned as a count of days; null, empty, -1 or unparsable all
	 * give 2.
	 */
	public long getTrendDaysBack() {
		checkForUpdate();
		long maxTime = -1;	
		String value = null;	 	
		synchronized( Ipsection ){
			value = servicesFilePtr.getValue(miscArgsSection, "TrendDaysBack");
		}
		if ( value!= null ){
			value = value.trim();
		}
		if ( value == null || value.length() == 0 ) {
			return 2;
		}
		try {
			long iMaxTimeInMin = Long.parseLong( value );
			if ( iMaxTimeInMin == -1 ) {
				return 2;
			}else{
				maxTime = iMaxTimeInMin;				
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			maxTime = 2;
		}
		return maxTime;
	}

	/**
	 * MsmtTimeFrequencyCheck trimmed and parsed; null, empty, 0, -1 or unparsable give 23, and any
	 * other integer is returned as is.
	 */
	public int getMsmtTimeFrequencyCheck() {
		checkForUpdate();
		int freq = 23;
		String value = null;	 	
		synchronized( Ipsection ){
			value = servicesFilePtr.getValue(miscArgsSection, "MsmtTimeFrequencyCheck");
		}
		if ( value!= null ){
			value = value.trim();
		}
		if ( value == null || value.length() == 0 ) {
			return 23;
		}
		try {
			int iFreq = Integer.parseInt( value );
			if ( (iFreq == -1) || (iFreq == 0) ) {
				return 23;
			}else{
				freq = iFreq;				
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			freq = 23;
		}
		return freq;
	}

	/**
	 * Trimmed MaxRowsToDelete as an int; null, empty or unparsable gives -1.
	 */
	public int getMaxRowsToDelete(){
		checkForUpdate();

		String maxRowsToDeleteStr = null;
		synchronized(Ipsection){
			maxRowsToDeleteStr = servicesFilePtr.getValue(miscArgsSection,"MaxRowsToDelete");
		}
		if(maxRowsToDeleteStr != null)
			maxRowsToDeleteStr = maxRowsToDeleteStr.trim();
		if(maxRowsToDeleteStr == null || maxRowsToDeleteStr.length() == 0)
			return -1;
		else
		try{
			return Integer.parseInt(maxRowsToDeleteStr);
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Only "yes" in any case counts; "true" returns false here.
	 */
	public boolean isUniqueHostSystemData(){
		checkForUpdate();	   						
		String s ;
		synchronized( Ipsection ){	
			s = servicesFilePtr.getValue("MISC_ARGS", "uniqueHostSystemData");
		}
		if(s != null){
			if(s.equalsIgnoreCase("yes"))
			return true;
		} 
		return false;
		
	}

	/**
	 * Asks the shared EgSpecsInfo for the tests of the Host_system server type, under the lock,
	 * and returns them as a Vector; a null list gives an empty Vector. No reload check is made.
	 */
	public Vector getHostSysTest(){
		
		Vector hostTest = new Vector();
		synchronized( Ipsection ){
			String[] testNames = specInfo.getTestsForServer("Host_system");
		
		if( testNames != null ){
			for( int i = 0; i < testNames.length; i++ ){
				hostTest.add(testNames[i]);
			}
		}
		}
		return hostTest;
	}
	
	/**
	 * Builds a fresh EgExternalInfo for "manager" on each call. compInfo is replaced by its mapped
	 * agent value only when the map has it as a key, hostTests contains splitTest, and the mapped
	 * value is non-empty; otherwise compInfo comes back unchanged.
	 */
	public String getCoreComponent(Vector hostTests,String compInfo,String splitTest){
		
		EgExternalInfo externalInfo = new EgExternalInfo("manager");
		String core = compInfo;
		Hashtable htAgent = externalInfo.getInternalAgentMap();
		if(htAgent.containsKey(core) && hostTests.contains(splitTest)){
			String getCore = (String) htAgent.get(core);
			if(getCore != null && !getCore.equals("")){
				core = getCore;
			}
		}
		
		return core;
	}

	/**
	 * Null or empty values give false; only y, yes or true, in any case, give true.
	 */
	public boolean getUseBetweenForTrends() {
		checkForUpdate();
		synchronized( Ipsection ){
			String s=servicesFilePtr.getValue("MISC_ARGS", "UseBetweenForTrends");
			if (s == null||  s.length() == 0){
					return false;
			}else if ( s.equalsIgnoreCase("y") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("true")){
				return true;
			}
			return false;
		}
	}	
	
	/**
	 * StateManagerSleepRatio as a double; null, empty or unparsable values give 1.0.
	 */
	public double getStateManagerSleepRatio() {
		checkForUpdate();
		synchronized( Ipsection ){

			String ratio =servicesFilePtr.getValue(miscArgsSection, "StateManagerSleepRatio");
			if( ratio == null || ratio.length() == 0 ) {
				return 1.0;
			}
		
			double r = 1.0;
			try {
				r = Double.parseDouble( ratio );
			}catch( Exception e ) {
				r = 1.0;
			}
			return r;
		}
	}
	/**
	 * Thread count read as a double and raised to at least 1: "0.5" and "0" give 1.0, "4" gives
	 * 4.0, and null, empty or unparsable values give 1.0.
	 */
	public double getThresholdMgrThreads() {
		checkForUpdate();
		synchronized( Ipsection ){		
			String threadCount =servicesFilePtr.getValue(miscArgsSection, "ThresholdMgrThreads");
			if( threadCount == null || threadCount.length() == 0 ) {
				return 1.0;
			}
			double r = 1.0;
			try {
				r = Double.parseDouble( threadCount );
				if ( r < 1 ){
					r = 1.0;
				}
			}catch( Exception e ) {
				r = 1.0;
			}		
			return r;
		}
	}
	
	
	/**
	 * MaxTestUploadThreads as a long; null, empty or unparsable gives -1. The value is not
	 * trimmed.
	 */
	public long getMaxTestUploadThreads(){
		checkForUpdate();
		String maxThreadCount = null;
		synchronized(Ipsection){
			maxThreadCount =servicesFilePtr.getValue(miscArgsSection, "MaxTestUploadThreads");
		}
		
		long r = -1;
		if(maxThreadCount==null || maxThreadCount.length()==0){
		
			return r;
		}else{
			try{
				r = Long.parseLong(maxThreadCount);
				
			}catch( Exception e ) {
				r = -1;
			}	
		}
		
		return r;
	}	
	
	/**
	 * Returns the key names of SUPERMANAGER_IP as a Vector; null or empty key arrays give an empty
	 * Vector.
	 */
	public Vector getSuperManagerIPs(){
		checkForUpdate();
		Vector vec = new Vector();												
		String values[] = null;
		synchronized( Ipsection ){		
			values =servicesFilePtr.getVariables(supermanagerSec);
		}
		if( values == null || values.length <= 0 ) {
			return vec;
		}
		for(int i=0;i<values.length;i++){	
			vec.add(values[i].toString());
		}
		return vec;
	}
	
	/**
	 * MetatestUpdateFactor as an int; null, empty or unparsable values give 3.
	 */
	public int getFactorForMetatestUpdation( ) {
		checkForUpdate();										
		String fctr;
		int factor = 3;
		synchronized( Ipsection ){		
			fctr =servicesFilePtr.getValue(miscArgsSection,"MetatestUpdateFactor");
		}
		if ( fctr != null && !fctr.equals("")){
			try{
				factor = Integer.parseInt(fctr);
			}catch(Exception e){
				factor = 3;
			}
		}
		return factor;
	}		
	
	/**
	 * Only true or yes, in any case, allow a component in several groups; any other value gives
	 * false.
	 */
	public boolean getStatusForCompInMultiGroup() {								
		checkForUpdate();		
		String value = null;
		boolean retVal = false;
		synchronized( Ipsection ){		
			value = servicesFilePtr.getValue(miscArgsSection,"AllowComponentsInMultipleGroups");
		}
		if(value!= null && !value.equals(""))	{
			if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")){
				retVal = true;
			}
		}
		return retVal;
	}
	
	/**
	 * Returns null when the key array is null; otherwise a list of the ISPASSIVE_SERVERS key
	 * names, possibly empty.
	 */
	public ArrayList getPassiveServers(){
		
		checkForUpdate();
		String passiveServers[] = null;
		synchronized(Ipsection){
			passiveServers = servicesFilePtr.getVariables("ISPASSIVE_SERVERS");
		}
		ArrayList compList = null;
		if(passiveServers != null){
			compList = new ArrayList();
			for(int i=0;i<passiveServers.length;i++){
				compList.add(passiveServers[i]);
			}
		}
		
		return compList;
		
	}
	/**
	 * Only true or yes, in any case, turn ComputeTopMetrics on; null or anything else gives false.
	 */
	public boolean computeTopMetrics() {
		checkForUpdate();
		String value = null;
		boolean retVal = false;
		synchronized( Ipsection ){		
			value = servicesFilePtr.getValue(miscArgsSection,"ComputeTopMetrics");
		}
		if( value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")))	{
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Only true or yes, in any case, turn LockDuringDelete on.
	 */
	public boolean lockDuringDelete() {
		checkForUpdate();
		String value = null;
		boolean retVal = false;
		synchronized( Ipsection ){		
			value = servicesFilePtr.getValue(miscArgsSection,"LockDuringDelete");
		}
		if( value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")))	{
			retVal = true;
		}
		return retVal;
	}
	
	public boolean correlateServices( ) {
		return correlateServices(true);
	}
	/**
	 * With isCheckUpdate false the cached file is read as is; only true or yes enable correlation.
	 */
	public boolean correlateServices(boolean isCheckUpdate) {
		if( isCheckUpdate ){
			checkForUpdate();
		}
		String value = null;
		boolean retVal = false;
		synchronized( Ipsection ){		
			value = servicesFilePtr.getValue(miscArgsSection,"CorrelateServices");
		}
		if( value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")))	{
			retVal = true;
		}
		return retVal;
	}
	/**
	 * ThresholdRunDuration in minutes converted to milliseconds: 15 gives 900000, and null, empty
	 * or unparsable values use 60, giving 3600000.
	 */
	public long getThresholdRunDuration(){
		checkForUpdate();
		String thresholdRunDuration = null;
		synchronized(Ipsection){
			thresholdRunDuration =servicesFilePtr.getValue(miscArgsSection, "ThresholdRunDuration");
	
		}
		int runFrequency = 60;
		if(thresholdRunDuration==null || thresholdRunDuration.length()==0){
			return runFrequency*60*1000;
		}else{
			try{
				runFrequency  = Integer.parseInt(thresholdRunDuration);
			}catch(Exception e){
				runFrequency = 60;
			}
		}
		return runFrequency*60*1000;
	}
	
	/**
	 * ThresholdAdjustPeriod in minutes converted to milliseconds; the default of 5 minutes gives
	 * 300000.
	 */
	public long getThresholdAdjustmentTime(){
		checkForUpdate();
		String adjustmentDuration = null;
		synchronized(Ipsection){
			adjustmentDuration =servicesFilePtr.getValue(miscArgsSection, "ThresholdAdjustPeriod");
	
		}
		
		int adjustFrequency = 5;
		if(adjustmentDuration==null || adjustmentDuration.length()==0){
			return adjustFrequency*60*1000;
		}else{
			try{
				adjustFrequency  = Integer.parseInt(adjustmentDuration);
			}catch(Exception e){
				adjustFrequency = 5;
			}
		}
		return adjustFrequency*60*1000;
	}	
	
	public boolean getTrendLog() {
		return getTrendLog(true);
	}
	/**
	 * Null, empty, no or false, in any case, give false; any other value gives true.
	 */
	public boolean getTrendLog( boolean needCheck ) {
		if( needCheck ) {
			checkForUpdate();
		}
		String s = null;								   							
		synchronized( Ipsection ){			
			s =servicesFilePtr.getValue(miscArgsSection,"TrendLog");
		}
		if( s == null || s.length() == 0 || s.equalsIgnoreCase("No") || s.equalsIgnoreCase("false")) {
			return false;
		}
		return true;
	}		
	
	/**
	 * Defaults to true: null, empty, yes or true give true, and any other value gives false.
	 */
	public boolean isNewTestsUnknown() {
		checkForUpdate();
		String s = null;
		synchronized( Ipsection ){
			s =servicesFilePtr.getValue(miscArgsSection,"NewTestsUnknown");
		}
		if( s == null || s.length() == 0 || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("true") ) {
			return true;
		}
		return false;
	}	
	
	/**
	 * Same clamping as getThresholdMgrThreads: a parsed value below 1 becomes 1.0, and a null,
	 * empty or unparsable value also gives 1.0.
	 */
	public double getTrendMgrThreads() {
		checkForUpdate();
		synchronized( Ipsection ){
			String threadCount =servicesFilePtr.getValue(miscArgsSection, "TrendMgrThreads");
			if( threadCount == null || threadCount.length() == 0 ) {
				return 1.0;
			}
			double r = 1.0;
			try {
				r = Double.parseDouble( threadCount );
				if ( r < 1 ){
					r = 1.0;
				}
			}catch( Exception e ) {
				r = 1.0;
			}		
			return r;
		}
	}
		
/**
 * Reads the same UseIpInSnmpTraps key with the same rule as needSnmpAgentIp, so the two always
 * agree.
 */
public boolean getIpInSnmpTraps( ) {
	checkForUpdate();
 	
	String getIp = null;
	synchronized( Ipsection ){
		getIp = servicesFilePtr.getValue(miscArgsSection,"UseIpInSnmpTraps");
	}							
		if( getIp == null || getIp.length() == 0 || getIp.equalsIgnoreCase("No")|| getIp.equalsIgnoreCase("false")) {
			return false;
		}
		return true;
}
	public boolean getIndividualTraps( ) {
		return getIndividualTraps(true);
	}
	/**
	 * Defaults to true: null, empty, yes or true enable individual traps, and any other value
	 * disables them.
	 */
	public boolean getIndividualTraps( boolean needCheck ) {
		if( needCheck ){
			checkForUpdate();
		}
		String s  = null;
		synchronized( Ipsection ){
			s =servicesFilePtr.getValue(miscArgsSection,"SnmpIndividualTraps");
		}
		
			if( s == null || s.length() == 0 || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("true")) {
				return true;
			}
			return false;
	}		
	public boolean getSystemTraps( ) {
		return getSystemTraps(true);
	}
	/**
	 * Defaults to true on the same rule as SnmpIndividualTraps.
	 */
	public boolean getSystemTraps( boolean needCheck ) {
		if( needCheck ) {
			checkForUpdate();
		}
		String s  = null;
		synchronized( Ipsection ){
			s =servicesFilePtr.getValue(miscArgsSection,"SnmpSystemTraps");
		}
		if( s == null || s.length() == 0 || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("true") ) {
			return true;
		}
		return false;
	}		

	public long getSystemStateCheckPeriod( ) {
		return getSystemStateCheckPeriod(true);
	}
	/**
	 * SystemStateCheckPeriod in seconds returned as milliseconds: 30 gives 30000. Null, empty or
	 * unparsable values give -1.
	 */
	public long getSystemStateCheckPeriod( boolean needCheck ) {
		if( needCheck ) {
			checkForUpdate();
		}
		String checkPeriod = null;
		synchronized( Ipsection ){
			checkPeriod =servicesFilePtr.getValue(miscArgsSection, "SystemStateCheckPeriod");
		}
		if( checkPeriod == null || checkPeriod.length() == 0 ) {
			return -1 ;
		}
		long period = 60;
		try {
			period = 1000* Long.parseLong( checkPeriod ); 
		}catch( Exception e ) {
			period = -1;
		}
		return period;
	}	
	
	/**
	 * DesktopAgentReportingDuration as an int; null, empty or unparsable values give 48.
	 */
	public int getDesktopAgentReportingDuration() {
		checkForUpdate();
		String s = null;
		synchronized( Ipsection ){
			s =servicesFilePtr.getValue(miscArgsSection,"DesktopAgentReportingDuration");
		}
		if( s == null || s.length() == 0 ) {
			return 48;
		}
		try {
			return Integer.parseInt( s );
		}catch( Exception e ) {
			return 48;
		}
	}
	
	/**
	 * DesktopAgentRunningDuration as an int; null, empty or unparsable values give 15.
	 */
	public int getDesktopAgentRunningDuration() {
		checkForUpdate();
		String s = null;
		synchronized( Ipsection ){ 
			s=servicesFilePtr.getValue(miscArgsSection,"DesktopAgentRunningDuration");
		}
		if( s == null || s.length() == 0 ) {
			return 15;
		}
		try {
			return Integer.parseInt( s );
		}catch( Exception e ) {
			return 15;
		}
	}
	
	
	/**
	 * Parses RelativeThresholdHours "HH:MM-HH:MM" into {startHour, startMin, endHour, endMin};
	 * "08:30-17:00" gives {8, 30, 17, 0}. Null, empty, the full day "00:00-24:00", a missing dash,
	 * or a side without exactly two colon parts give null.
	 */
	public final int[] getRange() {
		  String range = null;
		 
		  checkForUpdate();
		  synchronized( Ipsection ){
		  range =servicesFilePtr.getValue(miscArgsSection, "RelativeThresholdHours");		
		  }
		  if ( range == null || range.length() == 0 || range.equals("00:00-24:00")) {
			return null;
		  }
		  int rangeTimes[] = null;
		  int startHour=0, startMin=0, endHour=24, endMin=0;	
		  StringTokenizer st;
		  int len;
		  int index = range.indexOf ( "-" );	
		  if( index < 0 ) {
			return null;
		  } 
		  String startPart = range.substring( 0, index );
		  String endPart = range.substring( index + 1 );
		  
		  st 	= new StringTokenizer( startPart, ":" );
		  len 	= st.countTokens();
		  if ( len != 2) {
			return null;
		  }
		  // A part that is not a number makes Integer.parseInt throw NumberFormatException to the
		  // caller.
		  startHour = Integer.parseInt( st.nextToken() );
		  startMin = Integer.parseInt( st.nextToken() );
		  
		  st = new StringTokenizer( endPart, ":" );
		  len = st.countTokens();
		  if ( len != 2 ) {
			return null;
		  }
		  endHour = Integer.parseInt( st.nextToken() );
		  endMin = Integer.parseInt( st.nextToken() );	
		  
		  
		  rangeTimes = new int[4];
		  rangeTimes[0] = startHour;
		  rangeTimes[1] = startMin;
		  rangeTimes[2] = endHour;
		  rangeTimes[3] = endMin;
		  return rangeTimes;
	}

	/**
	 * Tells whether an "HH:MM" time lies in the RelativeThresholdHours window, both ends
	 * inclusive. An unset or full-day window returns true at once. With "08:30-17:00", "08:29" and
	 * "17:01" are false, while "08:30" and "17:00" are true.
	 */
	public final boolean checkRange( String time ) {
		checkForUpdate();	
		String range = null;
		synchronized( Ipsection ){

		range =servicesFilePtr.getValue(miscArgsSection, "RelativeThresholdHours");		
		}
		if ( range == null || range.length() == 0 || range.equals("00:00-24:00")) {
			return true;
		}
		// need to compute the range now..
		// 1. Start Time  2. - 3. End Time
		// Both values are to be in 24 hour format....	
		StringTokenizer st;
		int len;
		int hour, min, startHour, startMin, endHour, endMin;
		if( range != null && range.length() > 0 ) {  
		   
			// The dash must come after the first character; a range that starts with a dash or has
			// none falls through to the final false.
			if ( range.indexOf( "-" ) > 0 ) {
		  
					st = new StringTokenizer( range, "-" );
					len = st.countTokens();
					if ( len != 2 ) {
				  		return false;
					}					
					// Start Time
					String temp_st = st.nextToken();
					StringTokenizer sst;
					sst = new StringTokenizer( temp_st, ":" );
					len = sst.countTokens();
					if ( len != 2 ) {
				  		return false;
					}
					startHour 	= Integer.parseInt( sst.nextToken() );
					startMin 	= Integer.parseInt( sst.nextToken() );

				   // End Time
					temp_st = st.nextToken();
					sst = new StringTokenizer( temp_st, ":" );
					len = sst.countTokens();
					if ( len != 2 ) {
				  		return false;
					}
					endHour 	= Integer.parseInt( sst.nextToken() );
					endMin 		= Integer.parseInt( sst.nextToken() );

					// Time String.......
					sst = new StringTokenizer( time, ":" );
					// The time argument is split the same way; each of its two parts must be an
					// integer or parseInt throws.
					hour 	= Integer.parseInt( sst.nextToken() );
					min 	= Integer.parseInt( sst.nextToken() );
					// Start and end are checked against the same day: the time must be at or after
					// the start and at or before the end, comparing hours first and minutes only
					// when the hours are equal.
					if ( hour < startHour ) {
						return false;
					} else if ( hour == startHour ) {
						if ( min < startMin ) {
							return false;
						} else {
							if ( hour > endHour ) {
								return false;
							} else if ( hour == endHour ) {
								if ( min > endMin ) {
									return false;
								} else {
									return true;
								}
							} else {
								return true;
							}
						}
					} else {
						if ( hour > endHour ) {
							return false;
						} else if ( hour == endHour ) {
							if ( min > endMin ) {
								return false;
							} else {
								return true;
							}
						} else {
							return true;
						}
					}  
			  }
		}	
	return false; 
	}	

	/**
	 * Only true or yes, in any case, select rowid-based deletion.
	 */
	public boolean getDeleteUsingRowid() {
		checkForUpdate();
		String value = null;
		boolean retVal = false;
		synchronized( Ipsection ){		
			value = servicesFilePtr.getValue(miscArgsSection,"DeleteUsingRowid");
		}
		if( value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")))	{
			retVal = true;
		}
		return retVal;
	}
		
	/**
	 * Null, empty or "No" (any case) return false; any other value returns true.
	 */
	public boolean getMailLastValue() {
		checkForUpdate();	   						
		String s = null;
		synchronized( Ipsection ){		
			s  =servicesFilePtr.getValue(miscArgsSection,"MailLastValue");
		}
		if( s == null || s.length() == 0 || s.equalsIgnoreCase("No") ) {
			return false;
		} 
		return true;
	}

	public boolean isScheduleBeforeTrend( ) {
		return isScheduleBeforeTrend(true);
	}

	/**
	 * Null, empty, no or false, in any case, give false; any other value gives true.
	 */
	public boolean isScheduleBeforeTrend(boolean performCheck) {
		if( performCheck ){
			checkForUpdate();
		}			
		String s ;
		synchronized( Ipsection ){		
			s 	= servicesFilePtr.getValue(miscArgsSection,"ScheduleReportsBeforeTrend");
		}
		if( s == null || s.length() == 0 || s.equalsIgnoreCase("No")||s.equalsIgnoreCase("false") ){
			return false;
		}
		else{
			return true;
		}
	}
	
	/**
	 * Splits NetworkNodeType on commas and trims each entry, for example "router, switch" gives
	 * [router, switch]. No reload check is made.
	 */
	public ArrayList getNetworkNodeTypes() {
		ArrayList nodeTypes = new ArrayList();
		String s = "";
		
		synchronized( Ipsection ){		
			s= servicesFilePtr.getValue(miscArgsSection,"NetworkNodeType");
		}
		StringTokenizer st = new StringTokenizer(s,",");
		while(st.hasMoreTokens()){
			String values = st.nextToken().trim();
			nodeTypes.add(values);
		}
		return nodeTypes;
	}
	
        /**
         * Reads the key spelled "NumberOfTimesTestFrequecy". Null or empty gives 0, while
         * unparsable text gives 2.
         */
        public int getNumberOfTimesTestFrequency( ) {
		checkForUpdate();	   						
		String s ;
		synchronized( Ipsection ){		
			s  =servicesFilePtr.getValue(miscArgsSection,"NumberOfTimesTestFrequecy");
		}
		if( s == null || s.length() == 0 ) {	
			return 0;
		} 
		int number;
		try {
			number = Integer.parseInt(s);
		}catch(Exception e) {
			number = 2;
		}
		return number;
	}

	/**
	 * Null or empty is treated as "Yes", so the default is true; otherwise only True or Yes,
	 * trimmed and in any case, give true.
	 */
	public boolean getAutoAllowRegisteredDesktops(){
		checkForUpdate();	   						
		String s ;
		synchronized( Ipsection ){		
			s  =servicesFilePtr.getValue(miscArgsSection,"AutoAllowRegisteredDesktops");
		}
		if( s == null || s.length() == 0 ) {	
			s = "Yes";
		} 
		s = s.trim();
		return (s.equalsIgnoreCase("True") || s.equalsIgnoreCase("Yes"));
	}
	
	/**
	 * Reads ManagerUrl from eg_db.ini under the install directory, opening that file anew on every
	 * call. Changes to it are not tracked by checkForUpdate, which only watches the services file.
	 */
	public String getManagerUrl(){
		checkForUpdate();
		String managerUrl = null;	
		synchronized( Ipsection ){		
			IniFile dbPtr = new IniFile( EgInstallInfo.getInstallDir() + "/manager/config/eg_db.ini");
			managerUrl = dbPtr.getValue("DB_PROPERTIES","ManagerUrl");
		}
		return managerUrl;
	}
	
		
	/**
	 * Trimmed value; null, empty, no or false give false, and anything else turns debug on.
	 */
	public boolean getMailManagerDebug() {
		checkForUpdate();	   						
		String debug_str = null;
		synchronized( Ipsection ){	
			debug_str  =servicesFilePtr.getValue(miscArgsSection,"MailManagerDebug");
		}
		if( debug_str == null || debug_str.length() == 0 || debug_str.trim().equalsIgnoreCase("no") ||debug_str.trim().equalsIgnoreCase("false") ) {
			return false;
		} 
		return true;
	}	

	/**
	 * Trimmed value; null, empty, no or false give false, and anything else turns append mode on.
	 */
	public boolean getMailManagerDebugAppend() {
		checkForUpdate();	   						
		String debug_str = null;
		synchronized( Ipsection ){	
			debug_str  =servicesFilePtr.getValue(miscArgsSection,"MailManagerDebugAppend");
		}
		if( debug_str == null || debug_str.length() == 0 || debug_str.trim().equalsIgnoreCase("no") ||debug_str.trim().equalsIgnoreCase("false") ) {
			return false;
		} 
		return true;
	}	

	/**
	 * Uses the same trimmed no/false rule as the mail manager debug flags, applied to
	 * SMSAuditLogs.
	 */
	public boolean getSMSAuditLogs() {
		checkForUpdate();	   						
		String debug_str = null;
		synchronized( Ipsection ){	
			debug_str  =servicesFilePtr.getValue(miscArgsSection,"SMSAuditLogs");
		}
		if( debug_str == null || debug_str.length() == 0 || debug_str.trim().equalsIgnoreCase("no") ||debug_str.trim().equalsIgnoreCase("false") ) {
			return false;
		} 
		return true;
	}
	
/**
 * Uses the same trimmed no/false rule, applied to SplitLongSMS.
 */
public boolean getSplitLongSMS() {
	checkForUpdate();	   						
	String debug_str = null;
	synchronized( Ipsection ){	
		debug_str  =servicesFilePtr.getValue(miscArgsSection,"SplitLongSMS");
	}
	if( debug_str == null || debug_str.length() == 0 || debug_str.trim().equalsIgnoreCase("no") ||debug_str.trim().equalsIgnoreCase("false") ) {
		return false;
	} 
	return true;
}

	/**
	 * SMSLength trimmed and parsed as a long; null, empty or unparsable values give 160.
	 */
	public long getSMSLength(){
		checkForUpdate();	   						
		String smsLen = null;
		synchronized( Ipsection ){	
			smsLen  =servicesFilePtr.getValue(miscArgsSection,"SMSLength");
		}
		long length = 160;
		if(smsLen == null || smsLen.length() == 0){
			return length;
		}
		try{
			length = Long.parseLong(smsLen.trim());
		}catch(Exception e){
			length = 160;
		}
		return length;
	}
	/**
	 * MaxRecordsToCommit trimmed and parsed: "0" or "-5" become 1, unparsable text gives 10, and
	 * null or empty gives 10.
	 */
	public long getMaxRecordsToCommit(){
		checkForUpdate();	   						
		String maxrec = null;
		synchronized( Ipsection ){	
			maxrec  =servicesFilePtr.getValue(miscArgsSection,"MaxRecordsToCommit");
		}
		long records = 10;
		if(maxrec == null || maxrec.length() == 0){
			return records;
		}
		try{
			records = Long.parseLong(maxrec.trim());
			if(records <=0){
				records = 1;
			}
		}catch(Exception e){
			records = 10;
		}
		
		return records;
	}
	
	/**
	 * Any value other than no or false, in any case, runs cleanup as a separate process.
	 */
	public boolean isCleanupExec() {
		checkForUpdate();	   						
		String debug_str = null;
		synchronized( Ipsection ){	
			debug_str  =servicesFilePtr.getValue(miscArgsSection,"ExecuteCleanupAsProcess");
			
		}
		if( debug_str.equalsIgnoreCase("no") || debug_str.equalsIgnoreCase("false") ) {
			return false;
		} 
		return true;
	}
	
	public boolean getTrendDedicatedConnection( ) {
		return getTrendDedicatedConnection(true);
	}
	
	/**
	 * Only yes or true, in any case, turn the dedicated trend connection on.
	 */
	public boolean getTrendDedicatedConnection(boolean needCheck) {
		if(needCheck) {
			checkForUpdate();
		}
		String value =null;
		synchronized( Ipsection ){
			value = servicesFilePtr.getValue(miscArgsSection,"TrendWithDedicatedConnection");
		}
		if( value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true"))	{
				return true;
			} else {
			  	return false;
			}
	}
	
	/**
	 * Only yes or true, in any case, enable the audit log.
	 */
	public boolean isAuditlogEnabled(){
		checkForUpdate();	   						
		String debug_str = null;
		synchronized( Ipsection ){	
			debug_str  =servicesFilePtr.getValue(miscArgsSection,"AuditlogEnabled");
		}
		if(debug_str.equalsIgnoreCase("yes") || debug_str.equalsIgnoreCase("true") ) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Only yes or true, in any case, enable auto configuration.
	 */
	public boolean isAutoConfigureEnabled(){
		checkForUpdate();	   						
		String debug_str = null;
		synchronized( Ipsection ){	
			debug_str  =servicesFilePtr.getValue(miscArgsSection,"AutoConfigureEnabled");
		}
		if(debug_str.equalsIgnoreCase("yes") || debug_str.equalsIgnoreCase("true") ) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Only yes or true, in any case, turn RunThreshForMetaTestUpdate on.
	 */
	public boolean runThreshForMetaTestUpdate(){
		
		checkForUpdate();	   						
		String value = null;
		synchronized( Ipsection ){	
			value  =servicesFilePtr.getValue(miscArgsSection,"RunThreshForMetaTestUpdate");
		}
		if(value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true") ) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Only yes or true, in any case, select AES encryption for test configuration.
	 */
	public boolean isAesEncryptForTestConfig(){
		
		checkForUpdate();	   						
		String value = null;
		synchronized( Ipsection ){	
			value  =servicesFilePtr.getValue(miscArgsSection,"AesEncryptForTestConfig");
		}
		if(value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true") ) {
			return true;
		} 
		return false;
		
	}
	/**
	 * Only TRUE or YES, in any case, enable shift periods; null or anything else gives false.
	 */
	public boolean isShiftPeriodsEnabled(){
		checkForUpdate();	   						
		 String s = null;
		 synchronized( Ipsection ){		
			 s  =servicesFilePtr.getValue(miscArgsSection,"ShiftPeriodsEnabled");
		 }
		 if(s != null && (s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("YES"))){
			 return true;
		 }else{
			 return false;
		 }
	}
	/**
	 * AllowQualifiedHostNames is trimmed before the TRUE/YES test, so " yes" counts.
	 */
	public boolean isAllowHostNames(){
		
		checkForUpdate();	   						
		 String s = null;
		 synchronized( Ipsection ){		
			 s  =servicesFilePtr.getValue(miscArgsSection,"AllowQualifiedHostNames");
		 }
		 if( s != null ){
			s = s.trim(); 
		 }
		 if(s != null && (s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("YES"))){
			 return true;
		 }else{
			 return false;
		 }
		
	}
	/**
	 * Reads the key named isAllowIPChange; only yes or true enable IP modification.
	 */
	public boolean isAllowIPModification(){
		checkForUpdate();	   								
		String s = null;
			synchronized( Ipsection ){		
				s =servicesFilePtr.getValue(miscArgsSection,"isAllowIPChange");
			}
			if(s != null && (s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("true"))){
				return true;
			}else{
				return false;
			}
		
	}
	/**
	 * The log size and log file settings below are returned as raw strings, leaving parsing and
	 * defaults to their callers.
	 */
	public String getMailManagerLogMaxFiles(){
		checkForUpdate();
		String value = null;
		synchronized( Ipsection ){
		
			value  =servicesFilePtr.getValue(miscArgsSection,"Mailmanager_log_max_files");
		}
		return value;
	}
	public String getConfigMailManagerLogMaxFiles(){
		checkForUpdate();
		String value = null;
		synchronized( Ipsection ){
		
			value  =servicesFilePtr.getValue(miscArgsSection,"ConfigMailmanager_log_max_files");	
		}
		return value;	
		}
	public String getAlarmLogMaxLines(){
		
		checkForUpdate();
		String value = null;
		synchronized( Ipsection ){
		
			value  =servicesFilePtr.getValue(miscArgsSection,"ALARM_LOG_MAX_SIZE");	
		}
		return value;	
	}

	public String getAlarmLogMaxFiles(){
		
		checkForUpdate();
		String value = null;
		synchronized( Ipsection ){
		
			value  =servicesFilePtr.getValue(miscArgsSection,"ALARM_LOG_MAX_FILES");
		}
		return value;			
	}

	public String isAlarmLogEnabled(){
		
		checkForUpdate();
		String value = null;
		synchronized( Ipsection ){
			
			value  =servicesFilePtr.getValue(miscArgsSection,"NEED_ALARMLOG");
		}
		return value;			
	
	}

	public String getAlarmLogFormat(){
		checkForUpdate();
		String value = null;
		synchronized( Ipsection ){
			
			value  =servicesFilePtr.getValue(miscArgsSection,"ALARMLOG_FORMAT");
		}
		return value;		
	}
	
	public String getAlarmLogSeparator(){
		checkForUpdate();
		String value = null;
		synchronized( Ipsection ){
			
			value  =servicesFilePtr.getValue(miscArgsSection,"ALARMLOG_SEPRT");
		}
		return value;		
	}
	/**
	 * Set once, by the constructor, from ALARM_LOG_REFRESH_INTERVAL; 0 when that value is null,
	 * empty, "No" or not a whole number.
	 */
	private static long alarmLogSettingRefresh =0;
	/**
	 * Returns the cached interval after the reload check; the value itself is computed in the
	 * constructor.
	 */
	public long getAlarmLogSettingRefresh(){
		checkForUpdate();
		return alarmLogSettingRefresh;
	}

	public String getMailManagerLogMaxRollSize(){
 		checkForUpdate();
		String value = null;
		synchronized( Ipsection ){
	
			value  =servicesFilePtr.getValue(miscArgsSection,"MailmanagerLogMaxRollSize");	
		}
		return value;
	}
	
	public String getConfigMailManagerLogMaxRollSize(){
		checkForUpdate();
		String value = null;
		synchronized( Ipsection ){
	
			value  =servicesFilePtr.getValue(miscArgsSection,"ConfigMailmanagerLogMaxRollSize");
		}
		return value;	
	}
	/**
	 * Only true or yes, in any case, send mail alerts as attachments.
	 */
	public boolean isMailAlertAsAttachment(){
		checkForUpdate();
		String value = null;
		synchronized( Ipsection ){
	
			value  =servicesFilePtr.getValue(miscArgsSection,"SendMailAlertAsAttachment");
		}
		if(value!= null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"))){
			return true;
		}else{
			return false;
		}			
	}
	
	/**
	 * Only true or yes, in any case, send configuration mails as attachments.
	 */
	public boolean isConfigMailAlertAsAttachment(){
		checkForUpdate();
		String value = null;
		synchronized( Ipsection ){
	
			value  =servicesFilePtr.getValue(miscArgsSection,"SendConfigMailAsAttachment");
		}
		if(value!= null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"))){
			return true;
		}else{
			return false;
		}			
	}
	
	/**
	 * Only yes or true, in any case, allow measures in SNMP traps.
	 */
	public boolean allowMeasureInSnmpTraps(){
		checkForUpdate();	   						
		String allowvalues= null;
		synchronized( Ipsection ){	
			allowvalues  =servicesFilePtr.getValue(miscArgsSection,"AllowMeasureInSnmpTraps");
		}
		if(allowvalues.equalsIgnoreCase("yes") || allowvalues.equalsIgnoreCase("true") ) {
			return true;
		} 
		return false;
	}
	/**
	 * Null or empty values give false; only yes or true give true.
	 */
	public boolean isFilterMailAlertsEnabled(){
			checkForUpdate();	   						
			String b = null;
			synchronized( Ipsection ){	
				b = servicesFilePtr.getValue(miscArgsSection,"FilterMailAlerts");
			}
			if( b == null || b.length() == 0 ) {
				return false;
			}
			if(b.equalsIgnoreCase("yes") || b.equalsIgnoreCase("true") ){
				return true;
			}
			return false;
	}
	/**
	 * Reads the AllowedForNonAdmins key; null or empty gives false, and only yes or true give
	 * true.
	 */
	public boolean isFilterMailAlertsEnabledForOther(){
					checkForUpdate();	   						
					String b = null;
					synchronized( Ipsection ){	
				 		b = servicesFilePtr.getValue(miscArgsSection,"AllowedForNonAdmins");
					}
					if( b == null || b.length() == 0 ) {
						return false;
					}
					if(b.equalsIgnoreCase("yes") || b.equalsIgnoreCase("true") ){
						return true;
					}
				return false;
		}
	/**
	 * Only yes or true, in any case, enable the report.
	 */
	public boolean isWyseReportEnabled( ){
		checkForUpdate();
		String wyseReport = null;
		
		synchronized( Ipsection ){
		 wyseReport= servicesFilePtr.getValue(miscArgsSection,"WyseReportEnabled");
		}
		if( wyseReport!=null && (wyseReport.equalsIgnoreCase("yes") || wyseReport.equalsIgnoreCase("true")) ){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Lists DISCOVERY_SPECIFICATION keys, skipping those starting with "#" or "Format:". It builds
	 * a new Vector on every call, and returns null when the section has no keys.
	 */
	public Vector getDiscoveryServers(){
		checkForUpdate();
		String [] servers = null;
		synchronized( Ipsection ){
			servers = servicesFilePtr.getVariables(discSpecSection);
		}
		if( servers == null || servers.length == 0 ) {
			return null;
		}
		Vector serverVect = new Vector();
		int len = servers.length;
		for ( int i = 0; i < len ; i++ ) {
			if((servers[i]).startsWith("#")){
				continue;
			}
			if ( (servers[i]).startsWith( "Format:" ) ) {
				continue;
			}
			serverVect.add(servers[i]);
		}
		return serverVect;
	}

	/**
	 * Defaults to true: null, empty or TRUE give true, and any other value, including "yes", gives
	 * false.
	 */
	public boolean isBillingDataEnabled( ){
		checkForUpdate();
		String isBilling = null;
		synchronized( Ipsection ){
			isBilling = servicesFilePtr.getValue(miscArgsSection,"BillingData");
		}
		if( isBilling == null || isBilling.length() == 0 || isBilling.equalsIgnoreCase("TRUE") ) {	
			return true;
		} 
		return false;
	}

	/**
	 * Null, empty, false or no, in any case, give false; any other value gives true.
	 */
	public boolean isAutoTestConfigurationEnabled( ) {
		checkForUpdate();	   						
		
		String getStatus  = null;
		synchronized( Ipsection ){								   							
			getStatus = servicesFilePtr.getValue(miscArgsSection,"AutoTestConfiguration");
		}

			if( getStatus == null || getStatus.length() == 0 || getStatus.equalsIgnoreCase("false")|| getStatus.equalsIgnoreCase("no")) {
				return false;
			}
		
		return true;
	}

	/**
	 * Always returns an array of five. It stays all nulls unless a key matches the name
	 * case-insensitively and its value splits on '#' into exactly six tokens; the fourth token is
	 * skipped, so "h#u#p#x#d#e" gives [h, u, p, d, e].
	 */
	public String[] getCrendentialsofRHEVManager(String management){
		checkForUpdate();
		String credentials[];
		synchronized(Ipsection){								   							
			String i[]=  servicesFilePtr.getVariables("RHEV");
			credentials=new String[5];
			for(int k=0;k<i.length;k++)
			{
				if(i[k].equalsIgnoreCase(management))
				{
					String credent=servicesFilePtr.getValue("RHEV", i[k]);
					// StringTokenizer merges adjacent '#' characters, so an empty field such as
					// "a##b" lowers the token count and the entry is not used.
					StringTokenizer sttoken=new StringTokenizer(credent,"#");
					if(sttoken.countTokens()==6)
					{
						credentials[0]=sttoken.nextToken();
						credentials[1]=sttoken.nextToken();
						credentials[2]=sttoken.nextToken();
						sttoken.nextToken();
						credentials[3]=sttoken.nextToken();
						credentials[4]=sttoken.nextToken();
						break;	
					}
				}
			}
			return credentials;
		}
	}

	/**
	 * Returns null unless a case-insensitive key match has a value of exactly five '#' tokens; it
	 * then returns tokens one to three and five, skipping the fourth.
	 */
	public String[] getCredentialsOfVCenter(String vcentername){
		checkForUpdate();
		synchronized(Ipsection){								   							
			String i[]=  servicesFilePtr.getVariables("VIRTUAL_CENTER");
			String credentials[] = null;
			for(int k=0;k<i.length;k++)
			{
				if(i[k].equalsIgnoreCase(vcentername))
				{
					String vcp=servicesFilePtr.getValue("VIRTUAL_CENTER", i[k]);
					StringTokenizer sttoken=new StringTokenizer(vcp,"#");
					if(sttoken.countTokens()==5)
					{
						credentials=new String[4];
						credentials[0]=sttoken.nextToken();
						credentials[1]=sttoken.nextToken();
						credentials[2]=sttoken.nextToken();
						sttoken.nextToken();
						credentials[3]=sttoken.nextToken();
						break;		
					}
				}
			}
			return credentials;
		}
	}
	
	/**
	 * Always returns an array of four, all null when nothing matches. The value is looked up with
	 * the caller's name as given, and needs exactly five '#' tokens, of which the fourth is
	 * skipped.
	 */
	public String[] getCredentialsOfHMC( String hmcname ){
		checkForUpdate();
		synchronized(Ipsection){								   							
			String  i[]=  servicesFilePtr.getVariables("HMC");
			String credentials[] = new String[4];
			for(int k=0;k<i.length;k++)
			{
				if(i[k].equalsIgnoreCase(hmcname))
				{
					String hmc=servicesFilePtr.getValue("HMC", hmcname);
					StringTokenizer sttoken=new StringTokenizer(hmc,"#");
					if(sttoken.countTokens()==5)
					{
						credentials[0]=sttoken.nextToken();
						credentials[1]=sttoken.nextToken();
						credentials[2]=sttoken.nextToken();
						sttoken.nextToken();
						credentials[3]=sttoken.nextToken();
						break;						
					}
				}
			}
			return credentials;
		}
	}	
	
	/**
	 * Looks the cloud name up directly as a key and returns null for a null or blank value. It
	 * takes the first two '#' tokens; with fewer than two tokens it returns an array of two nulls.
	 */
	public String[] getCredentialsOfCloud( String cloudname){
		checkForUpdate();
		synchronized(Ipsection){								   							
			String credentials[]= new String[2];
			String  cloud=  servicesFilePtr.getValue("PUBLIC_CLOUDS", cloudname);
			if(cloud==null || cloud.trim().length()==0){
				return null;
			}
			StringTokenizer st = new StringTokenizer(cloud,"#");
			if(st.countTokens()>=2){
				credentials[0]=st.nextToken();
				credentials[1]=st.nextToken();
			}
			return credentials;
		}
		
	}
	
	/**
	 * Same shape as the vCenter lookup: exactly five '#' tokens, fourth skipped, null when nothing
	 * matches.
	 */
	public String[] getCredentialsOfNutanix( String nutanixname ){
		
		checkForUpdate();
		synchronized(Ipsection){								   							
			String  i[]=  servicesFilePtr.getVariables("NUTANIX");
			String credentials[] = null;
			for(int k=0;k<i.length;k++)
			{
				if(i[k].equalsIgnoreCase(nutanixname))
				{
					String nutanix=servicesFilePtr.getValue("NUTANIX", i[k]);
					StringTokenizer sttoken=new StringTokenizer(nutanix,"#");
					if(sttoken.countTokens()==5)
					{
						credentials = new String[4];
						credentials[0]=sttoken.nextToken();
						credentials[1]=sttoken.nextToken();
						credentials[2]=sttoken.nextToken();
						sttoken.nextToken();
						credentials[3]=sttoken.nextToken();
						break;				
					}
				}
			}
			return credentials;
		}		
	} 
	
	/**
	 * Same shape as the vCenter lookup for CTX_XEN_POOL: five '#' tokens are required, four are
	 * kept with the fourth skipped, and the result is null when nothing matches.
	 */
	public String[] getCredentialsOfCitrixXenServer( String poolName ){
		checkForUpdate();
		synchronized(Ipsection){								   							
			String  i[]=  servicesFilePtr.getVariables("CTX_XEN_POOL");
			String credentials[] = null;
			for(int k=0;k<i.length;k++)
			{
				if(i[k].equalsIgnoreCase( poolName ))
				{
					String cloud=servicesFilePtr.getValue("CTX_XEN_POOL", i[k]);
					StringTokenizer sttoken=new StringTokenizer(cloud,"#");
					if(sttoken.countTokens()==5)
					{
						credentials = new String[4];
						credentials[0]=sttoken.nextToken();
						credentials[1]=sttoken.nextToken();
						credentials[2]=sttoken.nextToken();
						sttoken.nextToken();
						credentials[3]=sttoken.nextToken();
						break;				
					}
				}
			}
			return credentials;
		}		
		
	}
	
	/**
	 * Requires exactly four '#' tokens and returns the first three, or null when no key matches
	 * with that shape.
	 */
	public String[] getCredentialsOfNetScaler( String netscalerName)
	{
		checkForUpdate();
		synchronized(Ipsection){								   							
			String  i[]=  servicesFilePtr.getVariables("NETSCALER");
			String credentials[] = null;
			for(int k=0;k<i.length;k++)
			{
				if(i[k].equalsIgnoreCase( netscalerName ))
				{
					String cloud=servicesFilePtr.getValue("NETSCALER", i[k]);
					StringTokenizer sttoken=new StringTokenizer(cloud,"#");
					if(sttoken.countTokens()==4)
					{
						credentials = new String[3];
						credentials[0]=sttoken.nextToken();
						credentials[1]=sttoken.nextToken();
						credentials[2]=sttoken.nextToken();
						break;				
					}
				}
			}
			return credentials;
		}		
		
	}
		
	/**
	 * Requires exactly five '#' tokens but keeps only the first three; the result is null when
	 * nothing matches.
	 */
	public String[] getCredentialsOfvCloud( String vCloudName)
	{
		checkForUpdate();
		synchronized(Ipsection){								   							
			String  i[]=  servicesFilePtr.getVariables("VCLOUD_DIRECTOR");
			String credentials[] = null;
			for(int k=0;k<i.length;k++)
			{
				if(i[k].equalsIgnoreCase( vCloudName ))
				{
					String cloud=servicesFilePtr.getValue("VCLOUD_DIRECTOR", i[k]);
					StringTokenizer sttoken=new StringTokenizer(cloud,"#");
					if(sttoken.countTokens()==5)
					{
						credentials = new String[3];
						credentials[0]=sttoken.nextToken();
						credentials[1]=sttoken.nextToken();
						credentials[2]=sttoken.nextToken();
						break;				
					}
				}
			}
			return credentials;
		}		
		
	}

	/**
	 * Requires exactly four '#' tokens and keeps the first three; the result is null when nothing
	 * matches.
	 */
	public String[] getCredentialsOfXtremIoXms(String xmsAddress){
		checkForUpdate();
		synchronized(Ipsection){								   							
			String  i[]=  servicesFilePtr.getVariables("EMC_XtremIO_4x");
			String credentials[] = null;
			for(int k=0;k<i.length;k++)
			{
				if(i[k].equalsIgnoreCase( xmsAddress ))
				{
					String xmsConfig=servicesFilePtr.getValue("EMC_XtremIO_4x", i[k]);
					StringTokenizer sttoken=new StringTokenizer(xmsConfig,"#");
					if(sttoken.countTokens()==4)
					{
						credentials = new String[3];
						credentials[0]=sttoken.nextToken();
						credentials[1]=sttoken.nextToken();
						credentials[2]=sttoken.nextToken();
						break;				
					}
				}
			}
			return credentials;
		}		
	}

	/**
	 * Returns a new list of the AUTO_TEST_CONFIG_SERVERS key names, empty when the section has
	 * none.
	 */
	public ArrayList getServersForAutoTestConfig() {

		checkForUpdate();
		synchronized(Ipsection){								   							
			ArrayList serviceList = new ArrayList();
				String  i[]=  servicesFilePtr.getVariables("AUTO_TEST_CONFIG_SERVERS");
				
				if(i != null && i.length > 0){
					serviceList = new ArrayList(Arrays.asList(i));
				}
				
			return serviceList;
		}		
	}
	
	/**
	 * The getAll methods below return the raw key arrays of their sections, as given by
	 * IniFile.getVariables.
	 */
	public String[] getAllRHEVManagers()	{
		checkForUpdate();
		synchronized(Ipsection){								   							
			String  i[]=  servicesFilePtr.getVariables("RHEV");
			return i;
		}
	}
	
	public String[] getAllVCenters(){
		checkForUpdate();
		synchronized(Ipsection){								   							
			String  i[]=  servicesFilePtr.getVariables("VIRTUAL_CENTER");
			return i;
		}
	}
	
	public String[] getAllHMCs()
	{
		checkForUpdate();
		synchronized(Ipsection){								   							
			String  i[]=  servicesFilePtr.getVariables("HMC");
			return i;
		}
	}

	public String[] getAllCloudDetails(){
		checkForUpdate();
		synchronized(Ipsection){								   							
			String  i[]=  servicesFilePtr.getVariables("PUBLIC_CLOUDS");
			return i;
		}
		
	}
	public String[] getAllCtxNetScalerDetails()
	{
		checkForUpdate();
		synchronized(Ipsection){								   							
			String  i[]=  servicesFilePtr.getVariables("NETSCALER");
			return i;
		}
		
	}
	public String[] getAllNutanixManagers()
	{
		checkForUpdate();
		synchronized(Ipsection){								   							
			String  i[]=  servicesFilePtr.getVariables("NUTANIX");
			return i;
		}
		
	}
	public String[] getAllvCloudDetails(){
		checkForUpdate();
		synchronized(Ipsection){								   							
			String  i[]=  servicesFilePtr.getVariables("VCLOUD_DIRECTOR");
			return i;
		}
		
	}
	/**
	 * Always returns an array of six; it is filled only when a key matches the name
	 * case-insensitively and its value splits on commas into exactly six tokens.
	 */
	public String []getDefaultAgentlessServerDetails(String name){
		checkForUpdate();
		
		synchronized(Ipsection){								   							
			String  i[]=  servicesFilePtr.getVariables("DEFAULT_AGENTLESS_SETTINGS");
			String agentlessDetails[];
			agentlessDetails=new String[6];
			for(int k=0;k < i.length;k++)
			{
				if(i[k].equalsIgnoreCase(name))
				{
							String value = servicesFilePtr.getValue("DEFAULT_AGENTLESS_SETTINGS", name);
							StringTokenizer sttoken=new StringTokenizer(value,",");
							if(sttoken.countTokens()==6)
							{
								agentlessDetails[0]=sttoken.nextToken();
								agentlessDetails[1]=sttoken.nextToken();		   						
								agentlessDetails[2]=sttoken.nextToken();
								agentlessDetails[3]=sttoken.nextToken();
								agentlessDetails[4]=sttoken.nextToken();
								agentlessDetails[5]=sttoken.nextToken();
								break;	
							}
				}
					
			}
			return agentlessDetails;
		}
		
	}
	
	/**
	 * True when DISCOVERY_SPECIFICATION has a key exactly equal to "Generic_server"; the match is
	 * case-sensitive because ArrayList.contains uses equals.
	 */
	public boolean isGenericChosenForDiscovery(){
		
		boolean isGeneric = false;
		checkForUpdate();
		synchronized(Ipsection){								   							
			String[] servers = servicesFilePtr.getVariables(discSpecSection);
			if(servers != null){
				ArrayList list = new ArrayList(Arrays.asList(servers));
				if(list.contains("Generic_server")){
				isGeneric = true;		
				}
			}
			
		}
		
		return isGeneric;
	}
	
	/**
	 * Null, empty, false or no, in any case, give false; any other value enables child domain
	 * discovery.
	 */
	public boolean isAutoDiscoverChild() {
		checkForUpdate();	   						
		String bool = null;
		synchronized( Ipsection ){
			bool =servicesFilePtr.getValue(miscArgsSection, "AutoDiscoverChildDomains");
		}
		if( bool == null || bool.length() == 0 ||  bool.equalsIgnoreCase("false") || bool.equalsIgnoreCase("no")) {
			return false;
		}
		return true;
	}
	
	/* setting for Allowing/Disallowing Pre defined Types in Importing Component*/
	public boolean isAllowExistingTypesInIC(){
		// Only true or yes, in any case, allow predefined types when importing components.
		checkForUpdate();
		String value = null;
		synchronized( Ipsection ){
			value = servicesFilePtr.getValue(miscArgsSection,"AllowPreDefinedTypesInIC");
		}
		if(value!= null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"))){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * The four EXEC flags here each read their own key, and only yes or true, in any case, select
	 * running as a separate process.
	 */
	public boolean  isThresholdExec() {
		checkForUpdate();	   						
		String debug_str = null;
		synchronized( Ipsection ){	
			debug_str  =servicesFilePtr.getValue(execSection,"ExecuteThresholdAsProcess");
			
		}
		if( debug_str.equalsIgnoreCase("yes") || debug_str.equalsIgnoreCase("true") ) {
			return true;
		} 
		return false;
	}
public boolean  isTrendExec() {
	checkForUpdate();	   						
	String debug_str = null;
	synchronized( Ipsection ){	
		debug_str  =servicesFilePtr.getValue(execSection,"ExecuteTrendAsProcess");
		
	}
	if( debug_str.equalsIgnoreCase("yes") || debug_str.equalsIgnoreCase("true") ) {
		return true;
	} 
	return false;
}
public boolean  isMailExec() {
	checkForUpdate();	   						
	String debug_str = null;
	synchronized( Ipsection ){	
		debug_str  =servicesFilePtr.getValue(execSection,"ExecuteMailAsProcess");
		
	}
	if( debug_str.equalsIgnoreCase("yes") || debug_str.equalsIgnoreCase("true") ) {
		return true;
	} 
	return false;
}

public boolean  isConfigMailExec() {
	checkForUpdate();	   						
	String debug_str = null;
	synchronized( Ipsection ){	
		debug_str  =servicesFilePtr.getValue(execSection,"ExecuteConfigMailAsProcess");
		
	}
	if( debug_str.equalsIgnoreCase("yes") || debug_str.equalsIgnoreCase("true") ) {
		return true;
	} 
	return false;
}

/**
 * Returns Thresh_java_options from EXEC, or two spaces when it is null or empty, so the result is
 * never null or empty.
 */
public String getThresholdMgrJavaOptions(){
	checkForUpdate();
			 		
			 	String s = null;
			 	
			 	synchronized( Ipsection ){	
			 		s =servicesFilePtr.getValue(execSection,"Thresh_java_options");
			 	}
			 
	if( s != null && s.length() > 0 ) {		
		return s;
	} 
	return "  ";

}

/**
 * Returns Mail_java_options from EXEC, falling back to two spaces when it is null or empty.
 */
public String getMailMgrJavaOptions(){
	checkForUpdate();
			 		
			 	String s = null;
			 	
			 	synchronized( Ipsection ){	
			 		s =servicesFilePtr.getValue(execSection,"Mail_java_options");
			 	}
			 
	if( s != null && s.length() > 0 ) {		
		return s;
	} 
	return "  ";

} 

/**
 * Returns Trend_java_options from EXEC, falling back to two spaces when it is null or empty.
 */
public String getTrendMgrJavaOptions(){
	checkForUpdate();
			 		
			 	String s = null;
			 	
			 	synchronized( Ipsection ){	
			 		s =servicesFilePtr.getValue(execSection,"Trend_java_options");
			 	}
			 
	if( s != null && s.length() > 0 ) {		
		return s;
	} 
	return "  ";

}

	/**
	 * Only yes or true, in any case, enable capacity reports.
	 */
	public boolean isCapacityReportEnabled() {
	checkForUpdate();	   						
	String debug_str = null;
	synchronized( Ipsection ){	
		debug_str  =servicesFilePtr.getValue(miscArgsSection,"CapacityReportEnabled");
	}
	if( debug_str.equalsIgnoreCase("yes") || debug_str.equalsIgnoreCase("true") ) {
		return true;
	} 
	return false;
}
	
	/**
	 * Only yes or true, in any case, enable capacity trends.
	 */
	public boolean isCapacityTrendEnabled() {
	checkForUpdate();	   						
	String debug_str = null;
	synchronized( Ipsection ){	
		debug_str  =servicesFilePtr.getValue(miscArgsSection,"CapacityTrendEnabled");
	}
	if( debug_str.equalsIgnoreCase("yes") || debug_str.equalsIgnoreCase("true") ) {
		return true;
	} 
	return false;
	}

	/**
	 * Reads the "Default" percentile entry, skipping the reload check when flag is false.
	 */
	public int[] getDefaultPercentileForCapacity(boolean flag) {
	return getPercentileForCapacity("Default", flag);
	}
	
	/**
	 * Only yes or true, in any case, allow forced capacity cleanup.
	 */
	public boolean canForceCapacityCleanup(  ) {
		checkForUpdate();	   						
		String debug_str = null;
		synchronized( Ipsection ){
			debug_str  =servicesFilePtr.getValue(miscArgsSection,"CanForceCapacityCleanup");
		}
		if( debug_str.equalsIgnoreCase("yes") || debug_str.equalsIgnoreCase("true") ) {
			return true;
		} 
		return false;
	}
	
	public int[] getDefaultPercentileForCapacity() {
		return getPercentileForCapacity( "Default" );
	}
	public int[] getPercentileForCapacity(String type) {
		return getPercentileForCapacity( type, true );
	}
	/**
	 * Reads "low,high" for the given type from CAPACITY_PLANNING_PERCENTILE: "10,90" gives {10,
	 * 90}. A null or empty value, or any parse or token error, gives {5, 95}. With "10" alone the
	 * second nextToken throws, so both entries are reset to 5 and 95.
	 */
	public int[] getPercentileForCapacity(String type, boolean checkIt) {
		int percentile[] = new int[2];
		if ( checkIt ) {
			checkForUpdate();	   						
		}
		synchronized( Ipsection ){
			String value = servicesFilePtr.getValue("CAPACITY_PLANNING_PERCENTILE",type);
			if ( value != null && value.length() > 0 ) {
				try {
					StringTokenizer st = new StringTokenizer( value, "," );
					percentile[0] = Integer.parseInt( st.nextToken() );
					percentile[1] = Integer.parseInt( st.nextToken() );
				}catch(Exception e ) {
					percentile[0] = 5;
					percentile[1] = 95;
				}
			} else {
				percentile[0] = 5;
				percentile[1] = 95;
			}
		}
		return percentile;
	}	
    
    public boolean isExcludeWeekendForCapacity( ) {	
	    return isExcludeWeekendForCapacity( true );
    }
    /**
     * Only "Yes" in any case excludes weekends; "true" does not.
     */
    public boolean isExcludeWeekendForCapacity( boolean flag ) {
	    boolean returnvalue = false;
	    if ( flag ) {
		    checkForUpdate();
	    }
	    synchronized( Ipsection ){
	    	String s = servicesFilePtr.getValue("CAPACITY_PLANNING","ExcludeWeekends");
		    if ( s != null && s.equalsIgnoreCase( "Yes" ) ) {
			    returnvalue = true;
		    } 
	    }
	    return returnvalue;
    }

    public String getWeekendsForCapacity( ) {
	    return getWeekendsForCapacity( true );
    }
    /**
     * Returns the Weekends text as stored, or an empty string when it is null or empty.
     */
    public String getWeekendsForCapacity( boolean flag ) {
	    if ( flag ) {
		    checkForUpdate();
	    }
	    synchronized( Ipsection ){
	    	String s = servicesFilePtr.getValue("CAPACITY_PLANNING","Weekends");
		    if ( s != null && s.length() > 0) {
			    return s;
		    } 
	    }
	    return "";
    }

    public String getWorkHoursForCapacity( ) {
	    return getWorkHoursForCapacity( true );
    }
    /**
     * Returns WorkHours as stored, or an empty string when it is null or empty.
     */
    public String getWorkHoursForCapacity( boolean flag ) {
	    if ( flag ) {
		    checkForUpdate();
	    }
	    synchronized( Ipsection ){
	    	String s = servicesFilePtr.getValue("CAPACITY_PLANNING","WorkHours");
		    if ( s != null && s.length() > 0) {
			    return s;
		    } 
	    }
	    return "";
    }
	
	/**
	 * Maps the four manager class names, matched exactly and case-sensitively, to their EXEC log
	 * keys. Any other name, null or empty returns false; the matched key must be yes or true.
	 */
	public boolean isExecManagerDebugOn(String mgr) {
		checkForUpdate();
		if ( mgr == null || mgr.length() <= 0 ) {
			return false;
		}
		String section = null;
		if ( mgr.equals( "EgMailManager" ) ) {
			section = "ExecMailLog";
		} else if ( mgr.equals( "EgThresholdManager" ) ) {
			section = "ExecThreshLog";
		} else if ( mgr.equals ( "EgTrendManager" ) ) {
			section = "ExecTrendLog";
		} else if ( mgr.equals ( "EgConfigMailManager" ) ) {
			section = "ExecConfigMailLog";
		}
		if ( section == null ) {
			return false;
		}
		synchronized( Ipsection ){
			String value = servicesFilePtr.getValue(execSection, section);
			if ( value != null && (value.equalsIgnoreCase( "yes" ) || value.equalsIgnoreCase( "true" ) ) ) {
				return true;
			}
			return false;
		}
	}
	public boolean getDoubleCorrelation( ) {
		return getDoubleCorrelation(true);
	}
	/**
	 * Null or empty values give false; only yes or true give true.
	 */
	public boolean getDoubleCorrelation( boolean flag) {
		
		if(flag) {
			checkForUpdate();
		}
		synchronized( Ipsection ){
			String b =servicesFilePtr.getValue(miscArgsSection,"DoubleCorrelation");
			if( b == null || b.length() == 0 ) {
				return false;
			}
			if(b.equalsIgnoreCase("yes") || b.equalsIgnoreCase("true") ){
				return true;
			}
			return false;
		}
	}	
	public boolean getTurnOffCorrelation( ) {
		return getTurnOffCorrelation(true);
	}
	/**
	 * Null or empty values give false; only yes or true turn correlation off.
	 */
	public boolean getTurnOffCorrelation( boolean flag) {
		
		if(flag) {
			checkForUpdate();
		}
		synchronized( Ipsection ){
			String b =servicesFilePtr.getValue(miscArgsSection,"TurnOffCorrelation");
			if( b == null || b.length() == 0 ) {
				return false;
			}
			if(b.equalsIgnoreCase("yes") || b.equalsIgnoreCase("true") ){
				return true;
			}
			return false;
		}
	}
	/**
	 * Null or empty values give false; only yes or true give true.
	 */
	public boolean getADIntegrationOnWindowsUsingCommand( ) {
		
		checkForUpdate();
		synchronized( Ipsection ){
			String b =servicesFilePtr.getValue(miscArgsSection,"ADIntegrationOnWindowsUsingCommand");
			if( b == null || b.length() == 0 ) {
				return false;
			}
			if(b.equalsIgnoreCase("yes") || b.equalsIgnoreCase("true") ){
				return true;
			}
			return false;
		}
	}	
	/**
	 * When PD4ML runs as a process this returns false before its own key is read. The nested
	 * isPD4MLExec call re-enters the lock already held and runs the reload check again.
	 */
	public  boolean isBackgroundReportExec() {
        checkForUpdate();	
        synchronized( Ipsection ){
        	if(isPD4MLExec())
        		return false;
		String value = servicesFilePtr.getValue(execSection,"ExecuteBackgroundReportAsProcess");
		if(value != null && (value.equalsIgnoreCase( "yes" ) || value.equalsIgnoreCase( "true" ) ) ) {
		   return true;
		} 
        }
		return false;
	}

	/**
	 * Returns the background report Java options from EXEC, falling back to two spaces when null
	 * or empty.
	 */
	public  String getBackgroundReportJavaOptions() {
	 	checkForUpdate();
	 	String s = null;	
	 	synchronized( Ipsection ){
	 		s = servicesFilePtr.getValue(execSection,"BackgroundReport_java_options");
	 	}	 
        if( s != null && s.length() > 0 ) {		
            return s;
        } 
	 	return "  ";
	}
	
	/**
	 * Only yes or true, in any case, run PD4ML as a separate process.
	 */
	public  boolean isPD4MLExec() {
        checkForUpdate();	
        synchronized( Ipsection ){
        	String value = servicesFilePtr.getValue(execSection,"PD4MLAsProcess");
		if(value != null && (value.equalsIgnoreCase( "yes" ) || value.equalsIgnoreCase( "true" ) ) ) {
		   return true;
		} 
        }
		return false;
	}
	public  String getPD4MLJavaOptions() {
	 	checkForUpdate();
	 	String s = null;	
	 	synchronized( Ipsection ){
	 		s = servicesFilePtr.getValue(execSection,"PD4ML_java_options");
	 	}	 
        if( s != null && s.length() > 0 ) {		
            return s;
        } 
	 	return "  ";
	}
	
	/**
	 * Defaults to "25" when MailPort is null or empty; the value is returned as a string.
	 */
	public String getMailHostPort(){
		checkForUpdate();
		
		String port = null;
		synchronized( Ipsection ){
			port = servicesFilePtr.getValue(miscArgsSection,"MailPort");
			if( port == null || port.equals("")   ) {		  
			   port = "25";
			}
		}
	  return port;
	}	  

	/**
	 * Defaults to "SMTP" when MailHostProtocol is null or empty.
	 */
	public String getMailHostProtocol(){
		checkForUpdate();
		  		
		String protocol = null;
		synchronized( Ipsection ){
			protocol = servicesFilePtr.getValue(miscArgsSection,"MailHostProtocol");
			if( protocol == null || protocol.equals("") ) {		  
				protocol = "SMTP";
			}
		}
		return protocol;
	}
	
	/**
	 * Reads from the TTMAIL section; only Yes or true, in any case, enable the integration.
	 */
	public boolean isTroubleTicketTrapsEnabled() {	
		checkForUpdate();
		String state="false";
		synchronized(Ipsection){
			state=servicesFilePtr.getValue("TTMAIL","EnableTTIntegrationForSNMPTraps");
			if(state!=null&&(state.equalsIgnoreCase("Yes")||state.equalsIgnoreCase("true"))){
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Returns NATests as stored, or "all" when it is null or empty.
	 */
	public String getNATests(boolean flag ){
		
		
			String defaultValue = "all";
			if(flag){
				checkForUpdate();
			}
			synchronized(Ipsection){
				String s = servicesFilePtr.getValue(miscArgsSection,"NATests");
				if(s != null && s.length() > 0){
					return s;
				}
			}
			return defaultValue;
	}
	
	/**
	 * Returns the LdapReadTimeout text from LDAP_OPERATIONS, or "0" when it is null or empty.
	 */
	public String getLdapReadTimeout(){
		
		checkForUpdate();
		String s = null;
		synchronized(Ipsection){
			s = servicesFilePtr.getValue("LDAP_OPERATIONS","LdapReadTimeout");
		}
		if(s == null || s.length() <= 0){
			return "0";
		}else{
			return s;
		}
		
	}
	
	/**
	 * Splits the component's Blocked_Sections value on commas without trimming; null or empty
	 * values give an empty list.
	 */
	public ArrayList getBlockedSectionsFor(String comp){
		
		ArrayList sections = new ArrayList();
		checkForUpdate();
		synchronized(Ipsection){
			String s = servicesFilePtr.getValue("Blocked_Sections",comp);
			if(s != null && s.length() > 0){
				StringTokenizer st = new StringTokenizer(s,",");
				while(st.hasMoreTokens()){
					sections.add(st.nextToken());
				}
			}
		}
		return sections;
		
	}
	
	/**
	 * Only Yes or true, in any case, disable host tests across the same nick names.
	 */
	public boolean isDisableHostTestsAcrossSameNicks(){
		checkForUpdate();	   						
		String s =null;
		synchronized( Ipsection ){	
			s  =servicesFilePtr.getValue("MISC_ARGS","DisableHostTestsAcrossSameNicks");
		}
		if(s!= null && s.equalsIgnoreCase("Yes"))
			return true;
		else if(s != null && s.equalsIgnoreCase("true"))
			return true;  
		return false;
	}
	
	/**
	 * Only Yes or true, in any case, enable test auto configuration.
	 */
	public boolean isTestsAutoConfigureEnabled(){
		checkForUpdate();	   						
		String s =null;
		synchronized( Ipsection ){	
			s  =servicesFilePtr.getValue("MISC_ARGS","TestsAutoConfigure");
		}
		if(s!= null && s.equalsIgnoreCase("Yes"))
			return true;
		else if(s != null && s.equalsIgnoreCase("true"))
			return true;  
		return false;
	}
	
	/**
	 * InformToOtherManagers is read in seconds and stored in the shared field as milliseconds: 30
	 * gives 30000. Any exception, a null value included, stores 120000, and the finally block
	 * returns whatever the field then holds.
	 */
	public long getInformToOtherManagersTimeout() {
		checkForUpdate();
		synchronized(Ipsection) {
			try {
				secMgrTimeOutInSec = Long.parseLong(servicesFilePtr.getValue("MISC_ARGS","InformToOtherManagers"));
				secMgrTimeOutInSec = secMgrTimeOutInSec*1000;
			} catch (Exception e) {
				secMgrTimeOutInSec = 120*1000;
			} finally {
				return secMgrTimeOutInSec;
			}	
		}
	}
	
		private static String UploadDebugCount = null;
		/**
		 * Stores the raw UploadDebugCount in a shared static field under the lock and returns it.
		 */
		public String getUploadDebugCount(){
			checkForUpdate();
			synchronized(Ipsection){
				UploadDebugCount = servicesFilePtr.getValue("MISC_ARGS","UploadDebugCount");
			}
			return UploadDebugCount;
		}
		
	private static boolean ResendEscalationOnTransition=false;
	public boolean getResendEscalationOnTransition(){
		checkForUpdate();
		return ResendEscalationOnTransition;
	}
	/**
	 * Recomputes the cached flag from key SendEscalation in section ResendEscalationOnTransition;
	 * only true or yes set it. The load paths call this, and the public getter just returns the
	 * cached result.
	 */
	public boolean getResendEscalation(){
		synchronized(Ipsection) {
			String value = servicesFilePtr.getValue("ResendEscalationOnTransition","SendEscalation");
			if(value!= null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"))) ResendEscalationOnTransition = true;
			else	ResendEscalationOnTransition = false;
			return ResendEscalationOnTransition;
		}
	 }
	
	private static boolean AckDetailsWithEmailAlerts = false;
	
	public boolean getAckDetailsWithEmailAlerts(){
		checkForUpdate();
		return AckDetailsWithEmailAlerts;
	}
	
	/**
	 * Refreshes the cached flag from AckDetailsWithEmailAlerts; only true or yes set it. Load and
	 * reload both call it.
	 */
	public boolean getAckDetailsWithEmail(){
		synchronized(Ipsection) {
			String value = servicesFilePtr.getValue("MISC_ARGS","AckDetailsWithEmailAlerts");
			if(value!= null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"))) AckDetailsWithEmailAlerts = true;
			else AckDetailsWithEmailAlerts = false;
			
		}
		return AckDetailsWithEmailAlerts;
	 }
	
	private static boolean StopEscalationOnAlarmAck = false;
	
	public boolean getStopEscalationOnAlarmAck(){
		checkForUpdate();
		return StopEscalationOnAlarmAck;
	}
	
	/* Reads "StopEscalationOnAlarmAck" to stop escalation when an alarm is acknowledged */
	public boolean getStopEscalationOnAlarm(){
		// Refreshes the cached flag under the lock during load and reload; only true or yes, in
		// any case, set it.
		synchronized(Ipsection) {
			String value = servicesFilePtr.getValue("MISC_ARGS","StopEscalationOnAlarmAck");
			if(value!= null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"))) StopEscalationOnAlarmAck = true;
			else StopEscalationOnAlarmAck = false;
		}
		return StopEscalationOnAlarmAck;
	 }
	
	private static String noOfAcknowledgementsInMail = "";

	public String getNoOfAcknowledgementsInMail(){
		checkForUpdate();
		return noOfAcknowledgementsInMail;
	}
	
	/**
	 * Stores the raw NoOfAcknowledgementsInMail value in the field that
	 * getNoOfAcknowledgementsInMail returns; load and reload both call it.
	 */
	public void getNoOfAcknowledgements(){
		synchronized(Ipsection) {
			noOfAcknowledgementsInMail=  servicesFilePtr.getValue("MISC_ARGS","NoOfAcknowledgementsInMail");
			
		}
	 }
	

		
		private static String timeOutValue = "";

		public String getsessionIdleTime(){
			checkForUpdate();
			return timeOutValue;
		}
		
		/**
		 * Caches Max_Idle_Time from the Session_Idle_Time section for getsessionIdleTime; load and
		 * reload both call it.
		 */
		public void sessionIdleTime(){
			synchronized(Ipsection) {
				timeOutValue=  servicesFilePtr.getValue("Session_Idle_Time","Max_Idle_Time");
				
			}
		 }
	
	/**
	 * Only true or yes, in any case, mark a DHCP environment.
	 */
	public boolean isDHCPEnvironment(){
		checkForUpdate();	   								
		String s = null;
			synchronized( Ipsection ){		
				s =servicesFilePtr.getValue(miscArgsSection,"DHCPEnvironment");
			}
			if(s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes"))){
				return true;
			}else{
				return false;
			}
		
	}
	
	/**
	 * Only true or yes, in any case, request fully qualified host names.
	 */
	public boolean isNeedFullyQualifiedHostName(){
		checkForUpdate();	   								
		String s = null;
			synchronized( Ipsection ){		
				//Property used to decide whether its required to use fully qualified host name for resolving hostnames or not.
				s =servicesFilePtr.getValue(miscArgsSection,"NeedFullyQualifiedHostName");
			}
			if(s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes"))){
				return true;
			}else{
				return false;
			}
		
	}
	
	/**
	 * A colon anywhere routes the text to the IPv6 validator, and anything else goes to the IPv4
	 * check; both come from IPV6Helper.
	 */
	public boolean isIP(String ip) {
		if(ip.indexOf(":") > -1){
			return IPV6Helper.validateIPV6(ip);
		}
		return IPV6Helper.validateIPV4(ip);
	}
	
	/**
	 * Returns the cached clubbedAlarm flag after the reload check.
	 */
	public boolean clubbedAlarm(){
		checkForUpdate();
		return clubbedAlarm;
	}
	
	private static String siteTestsSection = "SITE_TESTS";
	
	/**
	 * Case-insensitive match of the test name against the SITE_TESTS keys; a null or blank name
	 * returns false before the reload check.
	 */
	public boolean isSiteOrientedTest(String test){
		
		if(test == null || test.trim().length()==0){
			return false;
		}
		boolean isSite = false;
		checkForUpdate();
		
			String[] tests = servicesFilePtr.getVariables(siteTestsSection);
			if(tests != null && tests.length > 0){
				for(int i=0;i<tests.length;i++){
					if(tests[i].equalsIgnoreCase(test)){
						isSite = true;
						break;
					}
				}
			}
			
		return isSite;
	}
	
	/**
	 * ICUploadFileSize as an int; null or unparsable values give 5.
	 */
	public int maxFileUploadSizeForIC(){
		checkForUpdate();
		
		synchronized( Ipsection ) {
			String fileSize = servicesFilePtr.getValue(miscArgsSection,"ICUploadFileSize");
			int size = 5;
			if(fileSize != null){
				try{
					size = Integer.parseInt(fileSize);
				}catch(Exception e){
					size = 5;
				}
			}
			
			return size;
		}
	}
	/**
	 * A null value gives 0, while unparsable text gives 5; a valid integer is returned as is.
	 */
	public int getMeasurePeriodToMakeTestsUnknown(){
		checkForUpdate();
		
		String strMeasurePeriod = null;
		int iMeasurePeriod = 0;
		synchronized(Ipsection){
			strMeasurePeriod=  servicesFilePtr.getValue("MISC_ARGS","MeasurePeriodToMakeTestsUnknown");
		}
		if(strMeasurePeriod==null){
			
		}else{
			try{
				iMeasurePeriod = Integer.parseInt(strMeasurePeriod);
			}catch(Exception e){
				iMeasurePeriod = 5;
			}
		}
		return iMeasurePeriod;
	}
	
	/**
	 * A null value gives 0, while unparsable text gives 3.
	 */
	public int getMeasurePeriodToMakeHighFreqTestsUnknown(){
		checkForUpdate();
		
		String strMeasurePeriod = null;
		int iHighFreqMeasurePeriod = 0;
		synchronized(Ipsection){
			strMeasurePeriod=  servicesFilePtr.getValue("MISC_ARGS","MeasurePeriodToMakeHighFreqTestsUnknown");
		}
		if(strMeasurePeriod==null){
			
		}else{
			try{
				iHighFreqMeasurePeriod = Integer.parseInt(strMeasurePeriod);
			}catch(Exception e){
				iHighFreqMeasurePeriod = 3;
			}
		}
		return iHighFreqMeasurePeriod;
	}

	/**
	 * Only true or yes, in any case, send agent and manager status mails to several recipients.
	 */
	public boolean sendAgentManagerStatusToMultipleUsers() {
		checkForUpdate();
		synchronized( Ipsection ){		
			String s =servicesFilePtr.getValue(miscArgsSection,"sendManagerAndAgentstatusMailtoMultipleIds");
			if(s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes"))){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * Returns UserMailIds as stored, with no splitting or defaults.
	 */
	public String getMailIDstoSendAgentManagertatus() {
		checkForUpdate();
		synchronized( Ipsection ){		
			String Value = null;
			Value =servicesFilePtr.getValue(miscArgsSection,"UserMailIds");
			return Value;
		}
}
	/**
	 * Reads the loaded copy without a reload check or lock; only Yes in any case enables custom
	 * alert messages.
	 */
	public boolean isCustomizableProblemAlertDescriptionEnabled(){
		String value = null;
		boolean IsCustom = false;
		value = servicesFilePtr.getValue("MISC_ARGS","EnableCustomAlertMessages");
		if(value != null && value.equalsIgnoreCase("Yes")){
			IsCustom = true;
		}
		return IsCustom;
	}

	/* user configurable settings for SNMP Trap logs roll size and log max files*/
	public String getSnmpTrapLogMaxRollSize() {
		// Returns SnmpTrapLogMaxRollSize as a raw string for the caller to parse.
		checkForUpdate();
		synchronized(Ipsection) {
				return servicesFilePtr.getValue(miscArgsSection, "SnmpTrapLogMaxRollSize");
		}

	}
	/* user configurable settings for SNMP Trap logs roll size and log max files*/
	public String getSnmpTrapLogMaxFiles() {
		// Returns SnmpTrap_log_max_files as a raw string.
		checkForUpdate();
		synchronized(Ipsection) {
				return servicesFilePtr.getValue(miscArgsSection, "SnmpTrap_log_max_files");
		}

	}
	/* user configurable settings for SNMP Trap logs roll size and log max files*/
	public boolean isSnmpTrapLogEnabled(){
		// Only true or yes, in any case, enable SNMP trap logs.
		checkForUpdate();
		synchronized( Ipsection ){
	
			String value = servicesFilePtr.getValue(miscArgsSection,"SnmpTrapLogsEnabled");
			if(value!= null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"))){
				return true;
			}else{
				return false;
			}			
		}	
	}
		
	/* user configurable settings for TT logs roll size and log max files*/
	public String getTTSnmpTrapLogMaxRollSize() {
		// Reads LogFileMaxSize from the TT_COMMON_SETTINGS section rather than MISC_ARGS.
		checkForUpdate();
		synchronized(Ipsection) {
			return servicesFilePtr.getValue("TT_COMMON_SETTINGS", "LogFileMaxSize");			
		}
       }
	      
	/* user configurable settings for TT logs roll size and log max files*/
	public String getTTSnmpTrapLogMaxFiles() {
		// Reads logMaxFiles from TT_COMMON_SETTINGS, returned as stored.
		checkForUpdate();
		synchronized(Ipsection) {
			return servicesFilePtr.getValue("TT_COMMON_SETTINGS", "logMaxFiles");
		}       
	}

	//Procedure based deletion..
	public boolean getDeleteUsingProcedure( ) {
		// The value is trimmed before the true/yes test, so " yes " enables procedure-based
		// deletion.
		checkForUpdate();
		String value = null;
		boolean retVal = false;
		synchronized( Ipsection ){		
			value = servicesFilePtr.getValue(miscArgsSection,"enableProcedureDeletion");
		}
		if( value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("yes")))	{
			retVal = true;
		}
				
		return retVal;
	  }
	
	
		/**
		 * Reads UseNsLookupDNS from DISCOVERY_SETTINGS, trimmed; only true or yes enable it.
		 */
		public boolean getUseNslookupValue( ) {
			checkForUpdate();
			String value = null;
			boolean retVal = false;
			synchronized( Ipsection ){		
				value = servicesFilePtr.getValue("DISCOVERY_SETTINGS","UseNsLookupDNS");
			}
			if( value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("yes")))	{
				retVal = true;
			}
					
			return retVal;
		  }
	
}
