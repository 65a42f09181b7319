import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 
 * This Agent monitors the Storage controllers Node health states
 * 
 * @see XtremIOBase
 */
public class XIOSCNodeTest extends XtremIOBase {
	
	/**
	 * Five numeric measures; the list from scNodedata also carries two reason strings after them
	 * at indices 5 and 6.
	 */
	private static final int XTREM_IO_SC_NODE_MEASURE_COUNT=5;
	public Hashtable xioNMConnMgrErrDDHashtable=new java.util.Hashtable();
	public Hashtable xioNodeStopDDHashtable	= new java.util.Hashtable();
	
	/**
	 * Static, so the separator is read once and shared by every instance.
	 */
	private static String fieldSep = new String("");
	private static String lock = new String("x");
	/**
	 * Constructor
	 * 
	 * @param args
	 */
	public XIOSCNodeTest(String[] args) {
		super(args);
		try{
			//save measure count 
			setMeasureCount(XTREM_IO_SC_NODE_MEASURE_COUNT);
			
			/**
	    	 * Getting Field Separator
	    	 */
	    	EgTesterInfo ti = null;
	    	if(fieldSep.length() == 0){
	    		
	    		synchronized(lock){
	    			// Checked again inside the lock so only the first constructor to get here
	    			// loads the separator.
	    			if(fieldSep.length() == 0){
						ti = new EgTesterInfo("agent");
						fieldSep = ti.getDDSeparator1();
	    			}
	    		}

			}
		}catch (Exception e) {
			printOut("Error in constructor "+e.toString());
			putErrorMessageToLogfile("Error in constructor "+e.toString());
		}
		
	}
	
	/**
	 * 
	 * To run test in debug mode and dry run
	 * 
	 * @param argHash
	 * @param dryRun
	 */
	public void debugComputeMeasures(Hashtable argHash,boolean dryRun){
		
		//if xioAPIVersion <= 1.0, then test should not be run
		if(xioAPIVersion<=1.0){
			printOut("This test supports EMC XtremIO API version 2 and above only ");
			putWarningMessageToLogfile("This test supports EMC XtremIO API version 2 and above only ");
			return;
		}
		
		//Get all the Storage controller name and href
		Hashtable scNode=getStorageControllers();
		
		// Skips the run when no controller is known.
		if(scNode==null ||scNode.isEmpty() || scNode.size()==0){
			printOut("Could not collect the  data ,so test returing ");
			putWarningMessageToLogfile("Could not collect the  data ,so test returing ");
			return;
		}
		
		printOut("SC Node  : "+scNode,debug);
		
		Enumeration keys=scNode.keys();
		while(keys!=null && keys.hasMoreElements()){
			String scnodeName=(String)keys.nextElement();
			String scNodeHref=(String)scNode.get(scnodeName);
			
			//example: If scNodeHref is "https://<MGMT_IP>/api/json/v2/types/storage-controllers/1"
			//Construct new  URL like this https://<MGMT_IP>/api/json/v2/types/storage-controllers?name=<storage controller name>&cluster-name=<cluster name>
			if(scNodeHref.lastIndexOf("/")>-1 && xioAPIVersion>1.0){
				String temp=scNodeHref.substring(0,scNodeHref.lastIndexOf("/"));
				printOut("Temp href :"+temp);
				scNodeHref=temp+"?name="+scnodeName+"&cluster-name="+monitoredCluster;
			}
			printOut("SC Node Name  :"+scnodeName+ " href  :"+scNodeHref);
			
			//Get SC Node data from EMC XtremIO API , build in JSON format
			ArrayList scNodedata=scNodedata(scNodeHref);
			
			// With no data the controller is still reported, with -5 for all five measures.
			if(scNodedata==null || scNodedata.isEmpty() || scNodedata.size()<=0){
				//No measure values from scNodedata then set measure value '-5"
				ArrayList measureArrayList=new ArrayList();
				String defaultValue = "-5";
				for(int i=0;i<XTREM_IO_SC_NODE_MEASURE_COUNT;i++){
					measureArrayList.add(new Double(defaultValue));
				}
				if(!dryRun)
					addNewMeasure(scnodeName,measureArrayList);
				
				printOut("SC Node Name  :"+scnodeName+" measureArrayList(Passing defaultvalues) :"+measureArrayList, true);
				continue;	
			}
		
			ArrayList measureArrayList=new ArrayList();
			ArrayList ddArrayList  = new ArrayList();
			
			//measure values
			for(int i=0;i<XTREM_IO_SC_NODE_MEASURE_COUNT;i++){
				measureArrayList.add((Double)scNodedata.get(i));
			}
			
			//dd values
			//get Storage Controller node-mgr-conn-error-reason
			String ndMgrConnErrReason = (String)scNodedata.get(XTREM_IO_SC_NODE_MEASURE_COUNT);
			// "-" and "none" mean there is no reason, so no detail entry is recorded for this
			// controller.
			if (!ndMgrConnErrReason.equalsIgnoreCase("-") && !ndMgrConnErrReason.equalsIgnoreCase("none")){
				ddArrayList.add(ndMgrConnErrReason+fieldSep+"-");
				xioNMConnMgrErrDDHashtable.put(scnodeName,ddArrayList);
			}
			printOut("SC Node  Name    :"+scnodeName+" Node manager connection error ddArrayList  :"+ddArrayList, true);
			
			//get Storage Controller node-stop-reason
			ArrayList ddArrayListns  = new ArrayList();
			String nodeStopReason = "-";
			// The detail line holds "-" then the node stop reason taken from index 6.
			ddArrayListns.add(nodeStopReason+fieldSep+(String)scNodedata.get(XTREM_IO_SC_NODE_MEASURE_COUNT+1));
			// Index 4 is node-stop-type; any value other than 0 (none), including -1 and -5,
			// records the stop reason as detail.
			Double nodeStop = (Double)measureArrayList.get(4);

			if (nodeStop.doubleValue()!=0.0)
				xioNodeStopDDHashtable.put(scnodeName,ddArrayListns);
			printOut("SC Node  Name    :"+scnodeName+" Node manager stop reason ddArrayList  :"+ddArrayListns, true);
			
			
			printOut("SC Node Name  :"+scnodeName+" measureArrayList  :"+measureArrayList, true);
			//if debug flag is true(i.e dryRun),SC node data will not get insert in KPI DB
			if(!dryRun) {
				addNewMeasure(scnodeName, measureArrayList);
			}
		}//end of while
		
	}
	
	
	/**
	 * to free test parameter
	 */
	public void freeTest() {
		// New tables each time, so detail entries from one run are not reported in the next.
		xioNMConnMgrErrDDHashtable=new java.util.Hashtable();
		xioNodeStopDDHashtable=new java.util.Hashtable();
	}
	
	/**
	 * To collect and populate the data 
	 * 
	 * @param argHash
	 */
	public void computeMeasures(Hashtable argHash){
		
		debugComputeMeasures(argHash,false);
		
	}
	
	
	
	/**
	 * Main method
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		XIOSCNodeTest obj=new XIOSCNodeTest(args);
		obj.debugComputeMeasures(new Hashtable(),true);
	}
	
	
	
	/**
	 * This method reads the SC Node data, returned in JSON format
	 * 
	 * example SC Node JSON format is
	 * 
	 * 					{
	 * 					"content": {
	 *					"node-battery-back-up-power-state": "healthy",
	 *					"node-fp-temperature-state": "normal",
	 *					"node-health-state": "healthy",
	 *					"node-journaling-health-state": "healthy",
	 *					"node-mgr-conn-state": "connected",
	 *					"node-stop-type": "none"
	 *           	  }
	 *					}
	 *					
	 * here we are extract
	 * 
     * index 	measure name	
	 *	0	node-fp-temperature-state
	 *	1	node-health-state
	 *	2	node-journaling-health-state
	 *	3	node-mgr-conn-state
	 *	4	node-stop-type
	 *	5	node-mgr-conn-error-reason
	 *	6	node-stop-reason
	 *	
	 * 	and add to ArrayList
	 * 
	 * @param scNodeHref
	 * 
	 * @return sc node data
	 */
	private ArrayList scNodedata(String scNodeHref) {
		//Array to hold all the Storage controllers information
		ArrayList metrcis_values=new ArrayList();
		
		//Get All the data from href in JSON format per storage controllers
		String jsonStr = getJSONDataFromURL(scNodeHref);
		
		JSONObject jOBj=null;
		if(jsonStr!=null  && jsonStr.length()>0){
			JSONParser parser = new JSONParser();
			
			try {	
				jOBj= (JSONObject) parser.parse(jsonStr);
			}catch (ParseException pe) {
				pe.printStackTrace();
				return metrcis_values;
			}
			
			//Returns contents key data from JSON string
			JSONObject contentOBj=(JSONObject) jOBj.get("content");
			
			//get node-fp-temperature-state
			//values are normal - warning - high - invalid
			String fpTemperature=((String)(contentOBj.get("node-fp-temperature-state")));
			// The five state values are added in the order of indices 0 to 4 that the caller
			// reads.
			double fpTemp=nodeFPTemperatureState(fpTemperature);
			//add to array list
			metrcis_values.add(new Double(fpTemp));
			
			//get node-health-state
			//values are 
			//healthy - partial_fault - degraded - failed
			String ndHealthState=((String)(contentOBj.get("node-health-state")));
			double ndHeathStateValue=nodeHealthState(ndHealthState);
			//add to array list
			metrcis_values.add(new Double(ndHeathStateValue));
			
			//get node-journaling-health-state
			//values are 
			//healthy - dumping - ready - fault
			String ndJournalingHealthState=((String)(contentOBj.get("node-journaling-health-state")));
			double ndJournalingHealthStateValue=nodeJournalingHealthState(ndJournalingHealthState);
			//add to array list
			metrcis_values.add(new Double(ndJournalingHealthStateValue));
			
			//get node-mgr-conn-state
			//values are connected controlled_disconnect disconnected
			String ndMgrConnState=((String)(contentOBj.get("node-mgr-conn-state")));
			double  ndMgrConnStateValue=nodeMgrConnState(ndMgrConnState);
			//add to array list
			metrcis_values.add(new Double(ndMgrConnStateValue));
			
			//get node-stop-type
			//values are 
			//none replaced dae_stopping dae_stopped stopping stopped failed_stop
			String ndStopType=((String)(contentOBj.get("node-stop-type")));
			double  ndStopTypeValue=nodeStopTypeInSC(ndStopType);
			//add to array list
			metrcis_values.add(new Double(ndStopTypeValue));
			
			//get node-mgr-conn-error-reason
			String connErrorReason = ((String)(contentOBj.get("node-mgr-conn-error-reason")));
			// A missing, blank or literal "null" reason becomes "-", so the caller always gets a
			// string it can compare.
			if(connErrorReason==null || connErrorReason.trim().length()==0 || connErrorReason.equalsIgnoreCase("null"))
				connErrorReason = "-";
			metrcis_values.add(connErrorReason);
			printOut("Node-mgr-conn-error-reason  :"+connErrorReason);

			//get node-stop-reason
			String nodeStopReason = ((String)(contentOBj.get("node-stop-reason")));
			// Same normalization for the stop reason, which the caller writes into the detail
			// line.
			if(nodeStopReason==null || nodeStopReason.trim().length()==0 || nodeStopReason.equalsIgnoreCase("null"))
				nodeStopReason = "-";
			printOut("Node-stop-reason  :"+nodeStopReason);
			metrcis_values.add(nodeStopReason);
			
		}
		
		return metrcis_values;
	}//end of scNodedata()
	
	
	

	/**
	 * This method returns value for  node-stop-type
	 * 
	 * 
	 * values are 
	 * none replaced dae_stopping dae_stopped stopping stopped failed_stop
	 *
	 * 
	 * @param nodeStopType
	 * @return double value for a XtremIO node-stop-type
	 */
	private double nodeStopTypeInSC(String nodeStopType) {
		// Returns -5 for a null or blank value, 0 none, 1 to 6 for replaced through failed_stop in
		// listed order, -1 for anything else.
		double storageControllerNodeStopType=-5;
		if(nodeStopType!=null && nodeStopType.trim().length()!=0){
			if(nodeStopType.equalsIgnoreCase("none")) 							storageControllerNodeStopType=0;
			else if(nodeStopType.equalsIgnoreCase("replaced")) 					storageControllerNodeStopType=1;
			else if(nodeStopType.equalsIgnoreCase("dae_stopping"))				storageControllerNodeStopType=2; 
			else if(nodeStopType.equalsIgnoreCase("dae_stopped"))				storageControllerNodeStopType=3;
			else if(nodeStopType.equalsIgnoreCase("stopping"))					storageControllerNodeStopType=4;
			else if(nodeStopType.equalsIgnoreCase("stopped"))					storageControllerNodeStopType=5;
			else if(nodeStopType.equalsIgnoreCase("failed_stop"))				storageControllerNodeStopType=6;
			else storageControllerNodeStopType=-1;
		}
		return storageControllerNodeStopType;
	}
	

	/**
	 * This method returns value for XtremIO Storage controllers node-mgr-conn-state
	 * 
	 * 
	 * values 
	 * 		connected controlled_disconnect disconnected
	 *
	 * 
	 * @param nodeMgrConnState
	 * @return double value for a storage controllers node-mgr-conn-state
	 */
	private double nodeMgrConnState(String nodeMgrConnState) {
		// Returns -5 for a null or blank value, 0 connected, 1 controlled_disconnect, 2
		// disconnected, -1 for anything else.
		double storageControllerNodeMgrConnState=-5;
		if(nodeMgrConnState!=null && nodeMgrConnState.trim().length()!=0){
			if(nodeMgrConnState.equalsIgnoreCase("connected")) 							storageControllerNodeMgrConnState=0;
			else if(nodeMgrConnState.equalsIgnoreCase("controlled_disconnect")) 		storageControllerNodeMgrConnState=1;
			else if(nodeMgrConnState.equalsIgnoreCase("disconnected"))					storageControllerNodeMgrConnState=2; 
			else storageControllerNodeMgrConnState=-1;
		}
		return storageControllerNodeMgrConnState;
	}
	
	/**
	 * This method returns value for a abstracted health state of the XtremIO 
	 * Storage controllers-journaling subsystem
	 * 
	 * 
	 * @param nodeJournalingHealthState
	 * @return double value for a storage controllers node-journaling-health-state
	 */
	private double nodeJournalingHealthState(String nodeJournalingHealthState) {
		// Returns -5 for a null or blank value, 0 to 3 for healthy, dumping, ready, fault, -1 for
		// anything else.
		double storageControllerNodeJournaling=-5;
		if(nodeJournalingHealthState!=null && nodeJournalingHealthState.trim().length()!=0){
			//healthy dumping ready fault
			if(nodeJournalingHealthState.equalsIgnoreCase("healthy")) 							storageControllerNodeJournaling=0;
			else if(nodeJournalingHealthState.equalsIgnoreCase("dumping")) 						storageControllerNodeJournaling=1;
			else if(nodeJournalingHealthState.equalsIgnoreCase("ready"))						storageControllerNodeJournaling=2; 
			else if(nodeJournalingHealthState.equalsIgnoreCase("fault"))						storageControllerNodeJournaling=3;
			else storageControllerNodeJournaling=-1;
		}
		return storageControllerNodeJournaling;
	}
	
	/**
	 * This method returns value for a abstracted health state of the XtremIO store controllers.
	 * 
	 * 
	 * @param nodeHealthState
	 * @return double value for a storage controllers node-health-state
	 */
	private double nodeHealthState(String nodeHealthState) {
		// Returns -5 for a null or blank value, 0 to 3 for healthy, partial_fault, degraded,
		// failed, -1 for anything else.
		double storageControllerHealthStateNode=-5;
		if(nodeHealthState!=null && nodeHealthState.trim().length()!=0){
			//healthy partial_fault degraded failed
			if(nodeHealthState.equalsIgnoreCase("healthy")) 							storageControllerHealthStateNode=0;
			else if(nodeHealthState.equalsIgnoreCase("partial_fault")) 					storageControllerHealthStateNode=1;
			else if(nodeHealthState.equalsIgnoreCase("degraded"))						storageControllerHealthStateNode=2; 
			else if(nodeHealthState.equalsIgnoreCase("failed"))							storageControllerHealthStateNode=3;
			else storageControllerHealthStateNode=-1;
		}
		return storageControllerHealthStateNode;
	}
	
	/**
	 * This method returns value for the storage controller front plane temperature state
	 * 
	 * @param nodeFPTemperatureState
	 * @return double value for a storage controllers fp temperature state
	 */
	private double nodeFPTemperatureState(String nodeFPTemperatureState) {
		// Returns -5 for a null or blank value, 0 to 3 for normal, warning, high, invalid, -1 for
		// anything else.
		double fptemp=-5;
		if(nodeFPTemperatureState!=null && nodeFPTemperatureState.trim().length()!=0){
			//The possible values are:
			//  normal - warning - high - invalid
			if(nodeFPTemperatureState.equalsIgnoreCase("normal")) 				fptemp=0;
			else if(nodeFPTemperatureState.equalsIgnoreCase("warning")) 		fptemp=1;
			else if(nodeFPTemperatureState.equalsIgnoreCase("high"))			fptemp=2; 
			else if(nodeFPTemperatureState.equalsIgnoreCase("invalid"))			fptemp=3;
			else fptemp=-1;
		}
		return fptemp;
	}
	
	
}//end of class
