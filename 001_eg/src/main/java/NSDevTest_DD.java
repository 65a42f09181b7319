/*
 * Turns the event lines that NSDevTest.computeMeasures collected into detailed-diagnosis output.
 * Each of the twelve public methods is named for one event type with a _dd suffix. Each one casts
 * the passed EgTest to NSDevTest, reads the matching ArrayList field, trims every stored remainder
 * and hands it to addLine, then calls uploadResults with the caller's parameters. The methods
 * share only the uploadStatus field and the NSDevTest lists they read. Those lists are filled by
 * computeMeasures and replaced with new empty ones by NSDevTest.freeTest, so nothing is added when
 * computeMeasures has not run.
 */
import java.util.ArrayList;
import com.eg.EgInstallInfo;

/**
 * addLine, uploadResults and logToErrorFile are called unqualified, so they come from EgTest_DD or
 * a class above it; every method here adds lines first and uploads second.
 */
public class NSDevTest_DD extends EgTest_DD {
	
	/**
	 * Holds the result of the most recent uploadResults call from any method of this instance;
	 * each call overwrites it, and when uploadResults throws, the earlier value stays, which is
	 * false before any upload has returned.
	 */
	boolean uploadStatus = false;

	/**
	 * Passes the single argument string straight to EgTest_DD; no state of its own is set beyond
	 * the uploadStatus default.
	 */
	public NSDevTest_DD(String args){
		super(args);
	}

	/**
	*	device_down               EVENT
    #                 The device identified by IP address %s has been brought down. 
    	
	*	device_out_off_service    EVENT
	*		The device identified by IP address %s is out of service. 
		
	*	device_up_event           EVENT
	*		The device identified by IP address %s has been brought up. 
			
	*	ns_sys_stopped            EVENT
	#		NetScaler is stopping. 
	
	*	ns_sys_started            EVENT
	#		NetScaler is starting...
	
		cpu_started               EVENT
	#		CPU %d started 
	
	*	route6_down               EVENT
	#		Route %s has been down. %s. 
			monitor down due to 
			Monitor server state down events
	
	*	route6_up                 EVENT
	#		Route %s has been up. 
	
	*	snmp_start_alarm          EVENT
	#		Alarm got started for oid %s. 
	
	*	snmp_stop_alarm           EVENT
	#		Alarm got expired/cleared for oid %s. 
	
	*	ns_start_read_conf        EVENT
	#		System: starting to read in config 
	
	*	ns_compt_read_conf        EVENT
	#		System: finished reading in config 
	
	 */
	
	public void device_down_event_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, 
			EgTest testObj){
		
		//extract the readings from testObj
		try{
			// A testObj that is not an NSDevTest throws ClassCastException here, and a null
			// testObj fails one line later with NullPointerException; the catch below logs either,
			// no lines are added, and the upload step still runs.
			NSDevTest testObject = (NSDevTest) testObj;
			
			ArrayList readList = testObject.deviceDown;
			// An empty list skips the loop, and uploadResults below is still called.
			if(readList != null && readList.size() >= 0){
				int lsize = readList.size();
				for(int i=0; i<lsize; i++){
					String writelineStr = (String) readList.get(i);
					writelineStr = writelineStr.trim();
					addLine(writelineStr);
				}
			}
		}catch(Exception ex){
			// Logs the full stack trace and carries on, so an Exception while reading does not
			// stop the upload attempt.
			logToErrorFile("Error", (EgInstallInfo.getStackTraceAsString(ex)));
		}
		
		// Kept in its own try so a failure in the reading step cannot prevent the upload, and an
		// upload failure is logged separately.
		try{
			//send to the superClass
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
		}catch(Exception ex){
			// Only a fixed message is logged, without the exception's stack trace, and
			// uploadStatus keeps its previous value.
			logToErrorFile("Error", "Exception while uploading NSDevTest_DD Test");
		}
		
	}
	
	/**
	 * Same two steps as device_down_event_dd, reading deviceOutOffService, which holds the text
	 * after DEVICEOFS from lines that did not contain DEVICEDOWN.
	 */
	public void device_out_off_service_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, 
			EgTest testObj){
		
		//extract the readings from testObj
		try{
			NSDevTest testObject = (NSDevTest) testObj;
			
			ArrayList readList = testObject.deviceOutOffService;
			if(readList != null && readList.size() >= 0){
				int lsize = readList.size();
				for(int i=0; i<lsize; i++){
					String writelineStr = (String) readList.get(i);
					writelineStr = writelineStr.trim();
					addLine(writelineStr);
				}
			}
		}catch(Exception ex){
			logToErrorFile("Error", (EgInstallInfo.getStackTraceAsString(ex)));
		}
		
		try{
			//send to the superClass
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
		}catch(Exception ex){
			logToErrorFile("Error", "Exception while uploading NSDevTest_DD Test");
		}
		
	}
	
	/**
	 * Reads deviceUpEvent; because computeMeasures tests DEVICEDOWN and DEVICEOFS first, a line
	 * carrying both DEVICEDOWN and DEVICEUP is listed only in deviceDown and does not reach this
	 * method.
	 */
	public void device_up_event_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, 
			EgTest testObj){
		
		//extract the readings from testObj
		try{
			NSDevTest testObject = (NSDevTest) testObj;
			
			ArrayList readList = testObject.deviceUpEvent;
			if(readList != null && readList.size() >= 0){
				int lsize = readList.size();
				for(int i=0; i<lsize; i++){
					String writelineStr = (String) readList.get(i);
					writelineStr = writelineStr.trim();
					addLine(writelineStr);
				}
			}
		}catch(Exception ex){
			logToErrorFile("Error", (EgInstallInfo.getStackTraceAsString(ex)));
		}
		
		try{
			//send to the superClass
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
		}catch(Exception ex){
			logToErrorFile("Error", "Exception while uploading NSDevTest_DD Test");
		}
		
	}
	
	/**
	 * Reads NSSysStopped, filled from the text after STOPSYS in lines that matched none of the
	 * three device keywords.
	 */
	public void ns_sys_stopped_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, 
			EgTest testObj){
		
		//extract the readings from testObj
		try{
			NSDevTest testObject = (NSDevTest) testObj;
			
			ArrayList readList = testObject.NSSysStopped;
			if(readList != null && readList.size() >= 0){
				int lsize = readList.size();
				for(int i=0; i<lsize; i++){
					String writelineStr = (String) readList.get(i);
					writelineStr = writelineStr.trim();
					addLine(writelineStr);
				}
			}
		}catch(Exception ex){
			logToErrorFile("Error", (EgInstallInfo.getStackTraceAsString(ex)));
		}
		
		try{
			//send to the superClass
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
		}catch(Exception ex){
			logToErrorFile("Error", "Exception while uploading NSDevTest_DD Test");
		}
		
	}
	
	/**
	 * Reads NSSysStarted; STOPSYS is tested before STARTSYS, so a line holding both is listed
	 * under NSSysStopped instead.
	 */
	public void ns_sys_started_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, 
			EgTest testObj){
		
		//extract the readings from testObj
		try{
			NSDevTest testObject = (NSDevTest) testObj;
			
			ArrayList readList = testObject.NSSysStarted;
			if(readList != null && readList.size() >= 0){
				int lsize = readList.size();
				for(int i=0; i<lsize; i++){
					String writelineStr = (String) readList.get(i);
					writelineStr = writelineStr.trim();
					addLine(writelineStr);
				}
			}
		}catch(Exception ex){
			logToErrorFile("Error", (EgInstallInfo.getStackTraceAsString(ex)));
		}
		
		try{
			//send to the superClass
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
		}catch(Exception ex){
			logToErrorFile("Error", "Exception while uploading NSDevTest_DD Test");
		}
		
	}
	
	/**
	 * Reads CPUstarted, the text after STARTCPU; lines are added in the order getNewUpdatedLines
	 * returned them, since computeMeasures appends and this loop walks by index.
	 */
	public void cpu_started_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, 
			EgTest testObj){
		
		//extract the readings from testObj
		try{
			NSDevTest testObject = (NSDevTest) testObj;
			
			ArrayList readList = testObject.CPUstarted;
			if(readList != null && readList.size() >= 0){
				int lsize = readList.size();
				for(int i=0; i<lsize; i++){
					String writelineStr = (String) readList.get(i);
					writelineStr = writelineStr.trim();
					addLine(writelineStr);
				}
			}
		}catch(Exception ex){
			logToErrorFile("Error", (EgInstallInfo.getStackTraceAsString(ex)));
		}
		
		try{
			//send to the superClass
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
		}catch(Exception ex){
			logToErrorFile("Error", "Exception while uploading NSDevTest_DD Test");
		}
		
	}
	
	/**
	 * Reads route6Down, the remainder after ROUTE6DOWN, which computeMeasures tests before
	 * ROUTE6UP.
	 */
	public void route6_down_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, 
			EgTest testObj){
		
		//extract the readings from testObj
		try{
			NSDevTest testObject = (NSDevTest) testObj;
			
			ArrayList readList = testObject.route6Down;
			if(readList != null && readList.size() >= 0){
				int lsize = readList.size();
				for(int i=0; i<lsize; i++){
					String writelineStr = (String) readList.get(i);
					writelineStr = writelineStr.trim();
					addLine(writelineStr);
				}
			}
		}catch(Exception ex){
			logToErrorFile("Error", (EgInstallInfo.getStackTraceAsString(ex)));
		}
		
		try{
			//send to the superClass
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
		}catch(Exception ex){
			logToErrorFile("Error", "Exception while uploading NSDevTest_DD Test");
		}
		
	}
	
	/**
	 * Reads route6Up; entries stay in the list across computeMeasures calls until freeTest
	 * replaces it, and every entry present at call time is added.
	 */
	public void route6_up_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, 
			EgTest testObj){
		
		//extract the readings from testObj
		try{
			NSDevTest testObject = (NSDevTest) testObj;
			
			ArrayList readList = testObject.route6Up;
			if(readList != null && readList.size() >= 0){
				int lsize = readList.size();
				for(int i=0; i<lsize; i++){
					String writelineStr = (String) readList.get(i);
					writelineStr = writelineStr.trim();
					addLine(writelineStr);
				}
			}
		}catch(Exception ex){
			logToErrorFile("Error", (EgInstallInfo.getStackTraceAsString(ex)));
		}
		
		try{
			//send to the superClass
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
		}catch(Exception ex){
			logToErrorFile("Error", "Exception while uploading NSDevTest_DD Test");
		}
		
	}
	
	/**
	 * Reads snmpStartedAlarm, the text after ALERTSTARTED.
	 */
	public void snmp_start_alarm_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, 
			EgTest testObj){
		
		//extract the readings from testObj
		try{
			NSDevTest testObject = (NSDevTest) testObj;
			
			ArrayList readList = testObject.snmpStartedAlarm;
			if(readList != null && readList.size() >= 0){
				int lsize = readList.size();
				for(int i=0; i<lsize; i++){
					String writelineStr = (String) readList.get(i);
					writelineStr = writelineStr.trim();
					addLine(writelineStr);
				}
			}
		}catch(Exception ex){
			logToErrorFile("Error", (EgInstallInfo.getStackTraceAsString(ex)));
		}
		
		try{
			//send to the superClass
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
		}catch(Exception ex){
			logToErrorFile("Error", "Exception while uploading NSDevTest_DD Test");
		}
		
	}
	
	/**
	 * Reads snmpStoppedAlarm, the text after ALERTENDED; a line with both alert keywords goes to
	 * snmpStartedAlarm instead.
	 */
	public void snmp_stop_alarm_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, 
			EgTest testObj){
		
		//extract the readings from testObj
		try{
			NSDevTest testObject = (NSDevTest) testObj;
			
			ArrayList readList = testObject.snmpStoppedAlarm;
			if(readList != null && readList.size() >= 0){
				int lsize = readList.size();
				for(int i=0; i<lsize; i++){
					String writelineStr = (String) readList.get(i);
					writelineStr = writelineStr.trim();
					addLine(writelineStr);
				}
			}
		}catch(Exception ex){
			logToErrorFile("Error", (EgInstallInfo.getStackTraceAsString(ex)));
		}
		
		try{
			//send to the superClass
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
		}catch(Exception ex){
			logToErrorFile("Error", "Exception while uploading NSDevTest_DD Test");
		}
		
	}
	
	/**
	 * Reads NSStartedReadConf, the text after CONFIGSTART.
	 */
	public void ns_start_read_conf_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, 
			EgTest testObj){
		
		//extract the readings from testObj
		try{
			NSDevTest testObject = (NSDevTest) testObj;
			
			ArrayList readList = testObject.NSStartedReadConf;
			if(readList != null && readList.size() >= 0){
				int lsize = readList.size();
				for(int i=0; i<lsize; i++){
					String writelineStr = (String) readList.get(i);
					writelineStr = writelineStr.trim();
					addLine(writelineStr);
				}
			}
		}catch(Exception ex){
			logToErrorFile("Error", (EgInstallInfo.getStackTraceAsString(ex)));
		}
		
		try{
			//send to the superClass
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
		}catch(Exception ex){
			logToErrorFile("Error", "Exception while uploading NSDevTest_DD Test");
		}
		
	}
	
	/**
	 * Reads NSCompleteReadConf, the text after CONFIGEND, the last keyword computeMeasures tests;
	 * a line matching none of the twelve keywords lands in no list and is added by no method here.
	 */
	public void ns_compt_read_conf_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, 
			EgTest testObj){
		
		//extract the readings from testObj
		try{
			NSDevTest testObject = (NSDevTest) testObj;
			
			ArrayList readList = testObject.NSCompleteReadConf;
			if(readList != null && readList.size() >= 0){
				int lsize = readList.size();
				for(int i=0; i<lsize; i++){
					String writelineStr = (String) readList.get(i);
					writelineStr = writelineStr.trim();
					addLine(writelineStr);
				}
			}
		}catch(Exception ex){
			logToErrorFile("Error", (EgInstallInfo.getStackTraceAsString(ex)));
		}
		
		// Runs whether or not any line was added above, so each call reaches uploadResults unless
		// an Error rather than an Exception is thrown earlier.
		try{
			//send to the superClass
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
		}catch(Exception ex){
			logToErrorFile("Error", "Exception while uploading NSDevTest_DD Test");
		}
		
		
	}
	
}
