import java.util.ArrayList;
import java.util.Hashtable;
import com.eg.EgInstallInfo;

/**
 * Works like NSDevTest, with five event lists for HA and cluster keywords.
 */
public class NSHATest extends NSLogBase{

	
	String logFilePath = "";
	String searchString = "";
	String searchStringIdx = "";
	int searchIdx = 0;
	
	/**
	*	ha_nstrace_prop_fail      EVENT 
	#		Failed to propagate nstrace configuration to secondary node 
		
	*	ha_nstrace_prop_succ      EVENT 
	#		Successfully propagated nstrace configuration to secondary node 
			
	*	ns_ha_state               EVENT 
		High Availability (HA) state of NetScaler has been changed to %s. 
	
	*	ha_failed                 EVENT 
	#		High Availability (HA) failover from peer has been initiated. Peer is no longer in service. 
	
	*	ha_version_mismatch       EVENT 
	#		Failed to form High Availability (HA) pair with remote peer due to version mismatch. Local node is in version %s. Remote node is in version %s. 
	
	*	ns_cluster_state          EVENT 
	#		Cluster is operationally ok. 
	
	*	ns_devsup_state_changed   EVENT 
	#		High Availability Device score for this node %d% changed to %d%. 
			Device score is a value between 0-100 used to decide if master node needs to failover to a slave node. 
			Device score value decreases when the node has issues related to all health-checks that are configured on the system or the node has crashed due to an assert fail.
	
	*	ns_oos_propagate          EVENT 
	#		Entity [%s] marked out of service as part of propagation from high availability peer. 
	
	*	vpn_license_expire        EVENT 
	#		%d%% of current SSL VPN license usage reached. 
	
	 */
	ArrayList dd_NSSysStopped = new ArrayList();
	ArrayList dd_haFailed = new ArrayList();
	ArrayList dd_haSuccess = new ArrayList();
	ArrayList dd_haStateChanged = new ArrayList();
	ArrayList dd_clusterStateChanged = new ArrayList();
	
	public NSHATest(String[] args){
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
		
		// A bad path is only logged, and construction goes on.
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
			// As in NSDevTest, a failed collection returns before any measure is added.
			boolean validUpdate = collectValues(logFilePath, searchString, searchIdx);
			if(validUpdate == false){
				System.out.println(reportingName+"[NSHATest] Unable to collect data");
				return;
			}
			
			ArrayList linesList = getNewUpdatedLines(reportingName);
			if((linesList != null) && (linesList.size() > 0)){
				String rec = "";
				for(int i=0; i<linesList.size(); i++){
					rec = (String) linesList.get(i);
					String remLine = "";
					//find out the string type
					if(rec.indexOf("STOPSYS")>-1){
						//dd_NSSysStopped line found, get the string after "STOPSYS" word
						remLine = rec.substring(rec.indexOf("STOPSYS")+"STOPSYS".length());
						dd_NSSysStopped.add(remLine);
					}else if(rec.indexOf("PROPFAIL")>-1){
						//dd_haFailed line found, get the string after "PROPFAIL" word
						remLine = rec.substring(rec.indexOf("PROPFAIL")+"PROPFAIL".length());
						dd_haFailed.add(remLine);
					}else if(rec.indexOf("PROPSUCCESS")>-1){
						//dd_haSuccess line found, get the string after "PROPSUCCESS" word
						remLine = rec.substring(rec.indexOf("PROPSUCCESS")+"PROPSUCCESS".length());
						dd_haSuccess.add(remLine);
					}else if(rec.indexOf("STATECHANGE")>-1 && rec.indexOf("CLSTATECHANGE")<0){
						//dd_haStateChanged line found, get the string after "STATECHANGE" word
						remLine = rec.substring(rec.indexOf("STATECHANGE")+"STATECHANGE".length());
						dd_haStateChanged.add(remLine);
					}else if(rec.indexOf("CLSTATECHANGE")>-1){
						//dd_clusterStateChanged line found, get the string after "CLSTATECHANGE" word
						remLine = rec.substring(rec.indexOf("CLSTATECHANGE")+"CLSTATECHANGE".length());
						dd_clusterStateChanged.add(remLine);
					}
				} //end for
			} //end if
		}catch(Exception ex){
			String errorStr = EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile("Error", entity, errorStr);
		}
		//now populate the measureStructList
		if(dd_NSSysStopped != null && dd_NSSysStopped.size() > 0){
			measureStructList.add(new Double(dd_NSSysStopped.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		if(dd_haFailed != null && dd_haFailed.size() > 0){
			measureStructList.add(new Double( dd_haFailed.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		if(dd_haSuccess != null && dd_haSuccess.size() > 0){
			measureStructList.add(new Double(dd_haSuccess.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		if(dd_haStateChanged != null && dd_haStateChanged.size() > 0){
			measureStructList.add(new Double(dd_haStateChanged.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		if(dd_clusterStateChanged != null && dd_clusterStateChanged.size() > 0){
			measureStructList.add(new Double(dd_clusterStateChanged.size()));
		}else{
			measureStructList.add(new Double(0.0));
		}
		addNewMeasure(measureStructList);
	}

	public static void main(String[] args) {
		NSHATest dhcps1 = new NSHATest(args);
		Hashtable prevTestHash = new Hashtable();
		dhcps1.computeMeasures(prevTestHash);
	}
	
	/**
	 * Fresh lists are assigned so that the next run's counts start at zero. Until this is called,
	 * the lists keep growing.
	 */
	public void freeTest(){
		dd_NSSysStopped = new ArrayList();
		dd_haFailed = new ArrayList();
		dd_haSuccess = new ArrayList();
		dd_haStateChanged = new ArrayList();
		dd_clusterStateChanged = new ArrayList();
	}

}
