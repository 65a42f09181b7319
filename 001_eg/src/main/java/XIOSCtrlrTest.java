/*
 * Collects thirteen state measures for each storage controller of the monitored cluster through
 * its JSON interface. debugComputeMeasures takes the controller name-to-link table from
 * getStorageControllers and rewrites each link into a name and cluster query. It then calls
 * getStorageControllerdata, which reads fixed keys from the "content" object and turns each text
 * state into a number through the small mapping methods. Their fixed order decides which measure
 * each list position is. The list is reported under the controller name through addNewMeasure, or
 * replaced by thirteen -5.0 values when nothing could be read.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class XIOSCtrlrTest extends XtremIOBase{
	

	/**
	 * Measures per controller. It is passed to setMeasureCount and bounds both the copy loop and
	 * the default fill, so it must equal the number of values getStorageControllerdata appends.
	 */
	private static final int XTREM_IO_STORAGE_CONTROLLERS_MEASURE_COUNT = 13;
	
	//Test Constructor
	public XIOSCtrlrTest(String[] args0) {
		super(args0);
		try{
			setMeasureCount(XTREM_IO_STORAGE_CONTROLLERS_MEASURE_COUNT);
		}catch (Exception e) {
			printOut("Error in constructor " + e.toString() );
			putErrorMessageToLogfile("Error in constructor " + e.toString() );
		}
	}	
	
	/**
	 * Runs one collection pass. With dryRun true the values are computed and printed but
	 * addNewMeasure is never called, which is how main exercises it. The table t is not read here.
	 */
	public void debugComputeMeasures(Hashtable t, boolean dryRun) {
		
		// Versions 1.0 and below end the pass before any request, so that run reports no measures
		// at all, not even defaults.
		if(xioAPIVersion <= 1.0){
			printOut("This test supports EMC XtremIO API version 2 and above only ");
			putWarningMessageToLogfile("This test supports EMC XtremIO API version 2 and above only ");
			return;
		}		
		Hashtable storageControllersHashtable = getStorageControllers();
		
		// A missing or empty controller table also ends the pass without reporting anything.
		if (storageControllersHashtable == null ||storageControllersHashtable.isEmpty() 
				 || storageControllersHashtable.size() == 0 ) {
			printOut("Could not collect the  data ,so test returing ");
			putWarningMessageToLogfile("Could not collect the  data ,so test returing ");
			return;
		}		
		printOut("Storage Controllers Hashtable " + storageControllersHashtable,debug);
		//Iterate over Storage Controllers  
		Enumeration eKeysScs = storageControllersHashtable.keys();
		ArrayList measureArrayList = null;
		while (eKeysScs != null && eKeysScs.hasMoreElements()) {
			//get Storage Controllers  Name 
			String scsName = (String)eKeysScs.nextElement();
			//Get Storage Controllers  link
			String scsNameLink = (String)storageControllersHashtable.get(scsName);
			// Builds a query link from the parent of the stored link, e.g. link "a/b/7" for
			// controller "sc1" in cluster "c1" becomes "a/b?name=sc1&cluster-name=c1". Links
			// without a slash are used as given. The version test already holds here because of
			// the early return above.
			if(scsNameLink.lastIndexOf("/") > -1 && xioAPIVersion > 1.0){
				String temp = scsNameLink;
				temp = temp.substring(0, temp.lastIndexOf("/"));
				printOut("Temp href :" + temp);
				StringBuilder sb = new StringBuilder();
				sb.append(temp);
				sb.append("?name=");
				sb.append(scsName);
				sb.append("&cluster-name=");
				sb.append(monitoredCluster);
				scsNameLink = sb.toString();
			}
			
			printOut("Storage controllers name  :" + scsName + " href  :" + scsNameLink);
			// An empty list here means the response was empty or could not be parsed.
			ArrayList  storageControllerdataList = getStorageControllerdata(scsNameLink);
			//Check measure arraylist is null or empty
			if(storageControllerdataList != null && !storageControllerdataList.isEmpty() 
					&& storageControllerdataList.size() > 0){
				
				// A fresh list for each controller, because addNewMeasure receives the list object
				// itself.
				measureArrayList = new ArrayList();
				ArrayList measurenameList = new ArrayList();
				int i = 0;
				// Copies the first thirteen values by position. On success
				// getStorageControllerdata appends exactly that many, so each index is one fixed
				// measure.
				for(; i < XTREM_IO_STORAGE_CONTROLLERS_MEASURE_COUNT; i++){						
					measureArrayList.add(storageControllerdataList.get(i));						
				}

				if (!dryRun) {
					addNewMeasure(scsName, measureArrayList);
				}	
		
			}else{
				// Every controller in the table is reported even without data. All thirteen
				// measures become -5.0, the same value the mapping methods use for a missing
				// state.
				measureArrayList = new ArrayList();
				for(int i=0; i< XTREM_IO_STORAGE_CONTROLLERS_MEASURE_COUNT; i++){						
					measureArrayList.add(new Double(-5.0));						
				}
				if (!dryRun) {
					addNewMeasure(scsName, measureArrayList);
				}
				printOut("Storage controller Name  :" + scsName + " measureArrayList(Passing defaultvalues) :" + measureArrayList,true);

			}
		
		}
				
		return; //End computerMeasures
		
	}
	
	public void computeMeasures(Hashtable t) {
		debugComputeMeasures(t,false);
	}
	
	public static void main(String[] args) {
		XIOSCtrlrTest tmpObj = new XIOSCtrlrTest(args);

		tmpObj.debugComputeMeasures(new Hashtable(),true);
		
	}
	
	/**
	 * To get Storage Controllers data 
	 * @param storageControllerURL
	 * @return
	 */
private ArrayList getStorageControllerdata(String storageControllerURL) {
		
		// The result is either empty (no data or a parse failure) or holds thirteen Doubles in the
		// order of the METRIC blocks below, and the caller depends on that order.
		ArrayList storageControllerdata = new ArrayList();
		
		String jsStringData =  getJSONDataFromURL(storageControllerURL);

		JSONObject tempJSONObj = null;
		
		if(jsStringData != null && jsStringData.length() > 0){
		
			JSONParser parser = new JSONParser();
			try {
				// A parse failure returns the empty list, so the caller reports default values.
				tempJSONObj = (JSONObject) parser.parse(jsStringData);
			} catch (ParseException e1) {
				e1.printStackTrace();
				return storageControllerdata;
			}
		
			// Every state comes from the "content" object. Each block reads one key, maps it and
			// appends the result, so reordering the blocks reorders the measures.
			JSONObject contentObj = (JSONObject)tempJSONObj.get("content");
					
			
			//*******************  METRIC 1.Health status *********************
			String storagecontrollerCurHealthStat = (String)contentObj.get("current-health-state");
			// The same level mapping is used for five more keys below, e.g. "level_3_warning"
			// gives 2.0 and a missing key gives -5.0.
			double storagecontrollerHealthStatus  = healthState(storagecontrollerCurHealthStat);
			printOut("Storage controllers current health state:" + storagecontrollerHealthStatus);
			storageControllerdata.add(new Double(storagecontrollerHealthStatus));
			
			//*******************  METRIC 2. Enabled state *********************
			String storagecontrollerEnabledStatus = (String)contentObj.get("enabled-state");
			double storagecontrollerEnabledState = scEnabledState(storagecontrollerEnabledStatus);
			printOut("Storage controllers enabled state:" + storagecontrollerEnabledState);
			storageControllerdata.add(new Double(storagecontrollerEnabledState));

			//*******************  METRIC 3.Health status *********************
			String storagecontrollerFANHealth = (String)contentObj.get("fan-health-state"); 
			double storagecontrollerFANHealthState  = healthState(storagecontrollerFANHealth);
			printOut("Storage controllers fan health state:" + storagecontrollerFANHealthState);
			storageControllerdata.add(new Double(storagecontrollerFANHealthState));
			
			//*******************  METRIC 4.FRU Life cycle state *********************
			String storagecontrollerFRUState = (String)contentObj.get("fru-lifecycle-state");
			double storagecontrollerFRULCState  = fruLifeCycleState(storagecontrollerFRUState);
			printOut("Storage controllers fru Life Cycle State:" + storagecontrollerFRULCState);
			storageControllerdata.add(new Double(storagecontrollerFRULCState));

			//*******************  METRIC 5.Health status *********************
			String storagecontrollerSensorHealth = (String)contentObj.get("internal-sensor-health-state");
			double storagecontrollerSensorHealthState  = healthState(storagecontrollerSensorHealth);
			printOut("Storage controllers internal sensor health state:" + storagecontrollerSensorHealthState);
			storageControllerdata.add(new Double(storagecontrollerSensorHealthState));			

			//******************* METRIC 6.ISCSI Daemon state *********************
			String storagecontrollerISCSIDStatus = (String)contentObj.get("iscsi-daemon-state");
			double storagecontrollerISISDState  = iscsiDaemonState(storagecontrollerISCSIDStatus);
			printOut("Storage controllers iscsi Daemon State:" + storagecontrollerISISDState);
			storageControllerdata.add(new Double(storagecontrollerISISDState));
					
			//*******************  METRIC 7. Journal state*********************
			String storagecontrollerJSState = (String)contentObj.get("journal-state");
			double storagecontrollerJournalState  = journalState(storagecontrollerJSState);
			printOut("Storage controllers journal State:" + storagecontrollerJournalState);
			storageControllerdata.add(new Double(storagecontrollerJournalState));
			
			//*******************  METRIC 8.Low RAM state*********************
			String storagecontrollerLRState = (String)contentObj.get("low-ram-level");
			double storagecontrollerLowRamState  = lowRAMLevel(storagecontrollerLRState);
			printOut("Storage controllers low Ram Level:" + storagecontrollerLowRamState);
			storageControllerdata.add(new Double(storagecontrollerLowRamState));

			//*******************  METRIC 9.Health status *********************
			String storagecontrollerMLState = (String)contentObj.get("mgmt-link-health-level");
			double storagecontrollerMgmtLinkHealth  = healthState(storagecontrollerMLState);
			printOut("Storage controllers mgmt Link Health:" + storagecontrollerMgmtLinkHealth);
			storageControllerdata.add(new Double(storagecontrollerMgmtLinkHealth));
			
			//*******************  METRIC 10.Remote journal state*********************
			String storagecontrollerRHState = (String)contentObj.get("remote-journal-health-state");
			double storagecontrollerRmtJournalHealthState  = journalState(storagecontrollerRHState);
			printOut("Storage controllers remote Journal Health State:" + storagecontrollerRmtJournalHealthState);
			storageControllerdata.add(new Double(storagecontrollerRmtJournalHealthState));
			
			//*******************  METRIC 11.Health status *********************
			String storagecontrollerTHState = (String)contentObj.get("temperature-health-state");
			double storagecontrollerTempHealthState  = healthState(storagecontrollerTHState);
			printOut("Storage controllers temperature Health State:" + storagecontrollerTempHealthState);
			storageControllerdata.add(new Double(storagecontrollerTempHealthState));
			
			//*******************  METRIC 12.Health status *********************
			String storagecontrollerVhealthState = "" + contentObj.get("voltage-health-state");
			// The "" + concatenation turns a missing key into the text "null", so this value
			// becomes -1.0, the unmatched-level code, instead of -5.0.
			double storagecontrollerVoltageHealthState  = healthState(storagecontrollerVhealthState);
			printOut("Storage controllers voltage Health state:" + storagecontrollerVoltageHealthState);
			storageControllerdata.add(new Double(storagecontrollerVoltageHealthState));

			 //*******************  METRIC 13.MGMT port state *********************
			String storagecontrollerMgmtPS = "" + contentObj.get("mgmt-port-state");
			// Here the text "null" matches none of the port states and keeps the -5.0 default.
			double storagecontrollerMgmtPortState  = mgmtPortState(storagecontrollerMgmtPS);
			printOut("Storage controllers mgmt Port State:" + storagecontrollerMgmtPortState);
			storageControllerdata.add(new Double(storagecontrollerMgmtPortState));
		
		}
		
		return storageControllerdata;
	}
	
	/**
	 * Maps the management port state to a measure value
	 * @param valInst
	 * @return
	 */
	private double mgmtPortState(String valInst) {
		// Unlike the other mappings this one has no else branch. Up gives 0.0, down 1.0 and
		// unknown -1.0, ignoring case. Any other value stays -5.0, the same as a missing one.
		double mgmtPortState = -5.0;
		
		if(valInst == null || valInst.trim().length() == 0) {
			return -5;
		}
		
		if(valInst.equalsIgnoreCase("up")){
			mgmtPortState = 0.0;
		}
		if(valInst.equalsIgnoreCase("down")){
			mgmtPortState = 1.0;
		}
		if(valInst.equalsIgnoreCase("unknown")){
			mgmtPortState = -1.0;
		}
		
		
		return mgmtPortState;
	}

	/**
	 * Maps a journal state to a measure value
	 * @param valInst
	 * @return
	 */
	private double journalState(String valInst) {
		// Only "healthy" maps to 0.0, any other non-blank text to -1.0, and null or blank to -5.0.
		// It is used for both the local and the remote journal keys.
		double journalState = -5.0;
		
		if(valInst == null || valInst.trim().length() == 0) {
			return -5.0;
		}
		
		if(valInst.equalsIgnoreCase("healthy")){
			journalState =  0.0;
		}else{
			journalState = -1.0;
		}
		
		return journalState;
	}
	
	/**
	 * Maps the low RAM level to a measure value
	 * @param valInst
	 * @return
	 */
	private double lowRAMLevel(String valInst) {
		// Only "ok" maps to 0.0, any other non-blank value to -1.0, and null or blank to -5.0.
		double lowRAMLevel = -5;
		
		if(valInst == null || valInst.trim().length() == 0) {
			return -5.0;
		}
		
		if(valInst.equalsIgnoreCase("ok")){
			lowRAMLevel = 0.0;
		}else{
			lowRAMLevel = -1.0;
		}
		
		return lowRAMLevel;
	}

	/**
	 * Maps the iSCSI daemon state to a measure value
	 * @param valInst
	 * @return
	 */
	private double iscsiDaemonState(String valInst) {
		// "healthy" gives 0.0 and "failed" 1.0. Other non-blank text gives -1.0, and null or blank
		// -5.0.
		double iscsiDaemonState = -5.0;
		
		if(valInst == null || valInst.trim().length() == 0) {
			return -5.0;
		}
		
		if(valInst.equalsIgnoreCase("healthy")){
			iscsiDaemonState =0.0;
		}else if (valInst.equalsIgnoreCase("failed")){
			iscsiDaemonState =1.0;
		}else{
			iscsiDaemonState =-1.0;
		}
		
		return iscsiDaemonState;
	}
	
	/**
	 * Maps the enabled state to a measure value
	 * @param valInst
	 * @return
	 */
	private double scEnabledState(String valInst) {
		// "enabled", "user_disabled" and "system_disabled" map to 0.0, 1.0 and 2.0. Other text
		// gives -1.0, and null or blank -5.0.
		double enabledState = -5.0;
		
		if(valInst == null || valInst.trim().length() == 0) {
			return -5.0;
		}
		
		if(valInst.equalsIgnoreCase("enabled")){
			enabledState = 0.0;
		}else if (valInst.equalsIgnoreCase("user_disabled")){
			enabledState = 1.0;
		}else if(valInst.equalsIgnoreCase("system_disabled")){
			enabledState = 2.0;	
		}else{
			enabledState = -1.0;	
		}
		
		return enabledState;
	}	

	/**
	 * Maps a health level string to a measure value
	 * @param valInst
	 * @return
	 */
	private double healthState(String valInst) {
		
		// The six levels map in order to 0.0 through 5.0, so a larger value is a more severe
		// level, e.g. "LEVEL_5_MAJOR" gives 4.0 because case is ignored. Unrecognised text gives
		// -1.0, while null or blank gives -5.0, which keeps the two cases apart.
		double healthState = -5.0;
		
		if(valInst == null || valInst.trim().length() == 0) {
			return -5.0;
		}
		
		if(valInst.equalsIgnoreCase("level_1_clear")){
			healthState = 0.0;
		}else if (valInst.equalsIgnoreCase("level_2_unknown")){
			healthState = 1.0;
		}else if(valInst.equalsIgnoreCase("level_3_warning")){
			healthState = 2.0;	
		}else if(valInst.equalsIgnoreCase("level_4_minor")){
			healthState = 3.0;	
		}else if(valInst.equalsIgnoreCase("level_5_major")){
			healthState = 4.0;	
		}else if(valInst.equalsIgnoreCase("level_6_critical")){
			healthState = 5.0;	
		}else{
			healthState = -1.0;	
		}
		
		return healthState;
	}

}
