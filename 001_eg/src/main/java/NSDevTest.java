import java.util.ArrayList;
import java.util.Hashtable;
import com.eg.EgInstallInfo;

/**
 * Sorts new log lines into one list per event keyword, and reports the size of each list as a
 * measure.
 */
public class NSDevTest extends NSLogBase{

	
	String logFilePath = "";
	String searchString = "";
	String searchStringIdx = "";
	int searchIdx = 0;
	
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
	ArrayList deviceDown = new ArrayList();
	ArrayList deviceOutOffService = new ArrayList();
	ArrayList deviceUpEvent = new ArrayList();
	ArrayList NSSysStopped = new ArrayList();
	ArrayList NSSysStarted = new ArrayList();
	ArrayList CPUstarted = new ArrayList();
	ArrayList route6Down = new ArrayList();
	ArrayList route6Up = new ArrayList();
	ArrayList snmpStartedAlarm = new ArrayList();
	ArrayList snmpStoppedAlarm = new ArrayList();
	ArrayList NSStartedReadConf = new ArrayList();
	ArrayList NSCompleteReadConf = new ArrayList();
	
	public NSDevTest(String[] args){
		super(args);
		isNewDynamicInfoTest = true; //test uses new scheme for showing #of lines/measures
		needAgentlessDD = true;
		fixedTestPeriod = true;
		
		logFilePath = getValueForParam("log_file_path");
		searchString = getValueForParam("search_string").trim();
		searchStringIdx = getValueForParam("search_string_index").trim();
		try{
			// A missing, empty or non-numeric index leaves searchIdx at 0.
			searchIdx = Integer.parseInt(searchStringIdx);
		}catch(Exception ex){
			//keep the default index
		}
		
		// A bad path is only logged, and the test is still built. The failure then shows up when
		// collectValues is called with that path.
		if((this.logFilePath == null) || (this.logFilePath.trim().length() == 0) || (this.logFilePath.equalsIgnoreCase("NULL")) || (this.logFilePath.equalsIgnoreCase("none")) ){
			logToErrorFile("Error", entity, "NetScalar : logFilePath is not valid ..");
		}
	}
	
	public void computeMeasures(Hashtable params){
		/*
		 * computeMeasuresMethod
		 * ---------------------
		 * 
		 * Collect the Measures.
		 * Add each measure to its own ArrayList.
		 * Measures may be of type Integer, Float, String etc OR lines of string.
		 * Add the last ArrayList to measureStructList and call addNewMeasure(measureStructList) at the end of computeMeasures call
		 * 
		 */
		
		ArrayList measureStructList = new ArrayList();
		try{
			// When collection fails, the method returns before addNewMeasure, so no measures at
			// all are reported for this run, not even zeros.
			boolean validUpdate = collectValues(logFilePath, searchString, searchIdx);
			if(validUpdate == false){
				System.out.println(reportingName+"[NSDevTest] Unable to collect data");
				return;
			}
			
			ArrayList linesList = getNewUpdatedLines(reportingName);
			if((linesList != null) && (linesList.size() > 0)){
				String rec = "";
				for(int i=0; i<linesList.size(); i++){
					rec = (String) linesList.get(i);
					String remLine = "";
					//find out the string type
					if(rec.indexOf("DEVICEDOWN")>-1){
						//deviceDown line found, get the string after "DEVICEDOWN" word
						remLine = rec.substring(rec.indexOf("DEVICEDOWN")+"DEVICEDOWN".length());
						// Entries pile up across runs until freeTest replaces the lists, so the
						// counts cover everything since the last freeTest.
						deviceDown.add(remLine);
					}else if(rec.indexOf("DEVICEOFS")>-1){
						//deviceOutOffService line found, get the string after "DEVICEOFS" word
						remLine = rec.substring(rec.indexOf("DEVICEOFS")+"DEVICEOFS".length());
						deviceOutOffService.add(remLine);
					}else if(rec.indexOf("DEVICEUP")>-1){
						//deviceUpEvent line found, get the string after "DEVICEUP" word
						remLine = rec.substring(rec.indexOf("DEVICEUP")+"DEVICEUP".length());
						deviceUpEvent.add(remLine);
					}else if(rec.indexOf("STOPSYS")>-1){
						//NSSysStopped line found, get the string after "STOPSYS" word
						remLine = rec.substring(rec.indexOf("STOPSYS")+"STOPSYS".length());
						NSSysStopped.add(remLine);
					}else if(rec.indexOf("STARTSYS")>-1){
						//NSSysStarted line found, get the string after "STARTSYS" word
						remLine = rec.substring(rec.indexOf("STARTSYS")+"STARTSYS".length());
						NSSysStarted.add(remLine);
					}else if(rec.indexOf("STARTCPU")>-1){
						//CPUstarted line found, get the string after "STARTCPU" word
						remLine = rec.substring(rec.indexOf("STARTCPU")+"STARTCPU".length());
						CPUstarted.add(remLine);
					}else if(rec.indexOf("ROUTE6DOWN")>-1){
						//route6Down line found, get the string after "ROUTE6DOWN" word
						remLine = rec.substring(rec.indexOf("ROUTE6DOWN")+"ROUTE6DOWN".length());
						route6Down.add(remLine);
					}else if(rec.indexOf("ROUTE6UP")>-1){
						//route6Up line found, get the string after "ROUTE6UP" word
						remLine = rec.substring(rec.indexOf("ROUTE6UP")+"ROUTE6UP".length());
						route6Up.add(remLine);
					}else if(rec.indexOf("ALERTSTARTED")>-1){
						//snmpStartedAlarm line found, get the string after "ALERTSTARTED" word
						remLine = rec.substring(rec.indexOf("ALERTSTARTED")+"ALERTSTARTED".length());
						snmpStartedAlarm.add(remLine);
					}else if(rec.indexOf("ALERTENDED")>-1){
						//snmpStoppedAlarm line found, get the string after "ALERTENDED" word
						remLine = rec.substring(rec.indexOf("ALERTENDED")+"ALERTENDED".length());
						snmpStoppedAlarm.add(remLine);
					}else if(rec.indexOf("CONFIGSTART")>-1){
						//NSStartedReadConf line found, get the string after "CONFIGSTART" word
						remLine = rec.substring(rec.indexOf("CONFIGSTART")+"CONFIGSTART".length());
						NSStartedReadConf.add(remLine);
					}else if(rec.indexOf("CONFIGEND")>-1){
						//NSCompleteReadConf line found, get the string after "CONFIGEND" word
						remLine = rec.substring(rec.indexOf("CONFIGEND")+"CONFIGEND".length());
						NSCompleteReadConf.add(remLine);
					}
				} //end for
			} //end if
		}catch(Exception ex){
			String errorStr = EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile("Error", entity, errorStr);
		}
		//now populate the measureStructList
		if(deviceDown != null && deviceDown.size() > 0){
			measureStructList.add(new Double(deviceDown.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		if(deviceOutOffService != null && deviceOutOffService.size() > 0){
			measureStructList.add(new Double( deviceOutOffService.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		if(deviceUpEvent != null && deviceUpEvent.size() > 0){
			measureStructList.add(new Double(deviceUpEvent.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		if(NSSysStopped != null && NSSysStopped.size() > 0){
			measureStructList.add(new Double(NSSysStopped.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		if(NSSysStarted != null && NSSysStarted.size() > 0){
			measureStructList.add(new Double(NSSysStarted.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		if(CPUstarted != null && CPUstarted.size() > 0){
			measureStructList.add(new Double(CPUstarted.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		if(route6Down != null && route6Down.size() > 0){
			measureStructList.add(new Double(route6Down.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		if(route6Up != null && route6Up.size() > 0){
			measureStructList.add(new Double(route6Up.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		if(snmpStartedAlarm != null && snmpStartedAlarm.size() > 0){
			measureStructList.add(new Double(snmpStartedAlarm.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		if(snmpStoppedAlarm != null && snmpStoppedAlarm.size() > 0){
			measureStructList.add(new Double(snmpStoppedAlarm.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		if(NSStartedReadConf != null && NSStartedReadConf.size() > 0){
			measureStructList.add(new Double(NSStartedReadConf.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		if(NSCompleteReadConf != null && NSCompleteReadConf.size() > 0){
			measureStructList.add(new Double(NSCompleteReadConf.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		addNewMeasure(measureStructList);
	}

	/**
	 * Runs one collection cycle from the command line, with an empty previous-results table.
	 */
	public static void main(String[] args) {
		NSDevTest dhcps1 = new NSDevTest(args);
		Hashtable prevTestHash = new Hashtable();
		dhcps1.computeMeasures(prevTestHash);
	}
	
	/**
	 * New lists are assigned here rather than clearing the old ones, which starts the next run's
	 * counts at zero.
	 */
	public void freeTest(){
		deviceDown = new ArrayList();
		deviceOutOffService = new ArrayList();
		deviceUpEvent = new ArrayList();
		NSSysStopped = new ArrayList();
		NSSysStarted = new ArrayList();
		CPUstarted = new ArrayList();
		route6Down = new ArrayList();
		route6Up = new ArrayList();
		snmpStartedAlarm = new ArrayList();
		snmpStoppedAlarm = new ArrayList();
		NSStartedReadConf = new ArrayList();
		NSCompleteReadConf = new ArrayList();
	}

}
