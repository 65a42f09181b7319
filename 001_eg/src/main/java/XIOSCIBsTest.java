import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 
 * This Agent monitors the Storage controllers  InfiniBand Links
 * 
 * There are two IB ports for each storage controller: ib-port-1 (ib1) and ib-port-2 (ib2).
 * 
 * @see XtremIOBase
 */
public class XIOSCIBsTest extends XtremIOBase {
	/**
	 * Nine values per port, matching the nine-entry lists built for ib1 and ib2 below.
	 */
	private static final int XTREM_IO_STORAGE_CONTROLLERS_IB_MEASURE_COUNT=9;
	
	/**
	 * Constructor
	 * 
	 * @param args
	 */
	public XIOSCIBsTest(String[] args) {
		super(args);
		try{
			setMeasureCount(XTREM_IO_STORAGE_CONTROLLERS_IB_MEASURE_COUNT);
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
     * @throws none
	 */
	public void debugComputeMeasures(Hashtable argHash,boolean dryRun){
		//if xioAPIVersion <= 1.0, then test should not be run
		if(xioAPIVersion<=1.0){
			printOut("This test supports EMC XtremIO API version 2 and above only ");
			putWarningMessageToLogfile("This test supports EMC XtremIO API version 2 and above only ");
			return;
		}
		
		//Get all the storage controller name and href
		Hashtable storageCtrl=getStorageControllers();
		
		// Skips the run when no controller is known.
		if(storageCtrl==null ||storageCtrl.isEmpty() || storageCtrl.size()==0){
			printOut("Could not collect the  data ,so test returing ");
			putWarningMessageToLogfile("Could not collect the  data ,so test returing ");
			return;
		}
		
		printOut("Storage controrllers IBs "+storageCtrl,debug);
		
		Enumeration keys=storageCtrl.keys();
		while(keys!=null && keys.hasMoreElements()){
			String ibName=(String)keys.nextElement();
			String ibHref=(String)storageCtrl.get(ibName);
			
			//example: If ibHref is "https://<MGMT_IP>/api/json/v2/types/storage-controllers/1"
			//Construct new  URL like this https://<MGMT_IP>/api/json/v2/types/storage-controllers?name=<ib name>&cluster-name=<cluster name>
			if(ibHref.lastIndexOf("/")>-1 && xioAPIVersion>1.0){
				String temp=ibHref.substring(0,ibHref.lastIndexOf("/"));
				printOut("Temp href :"+temp);
				ibHref=temp+"?name="+ibName+"&cluster-name="+monitoredCluster;
			}
			printOut("Storage controllers name  :"+ibName+ " href  :"+ibHref);
			
			//Get Storage controllers  IBs data from EMC XtremIO API , build in JSON format
			ArrayList ibdata=getSCIBsdata(ibHref);
			
			//IB1 Name and IB2 Name
			String ibOneName=ibName+"/"+"ib1";
			String ibTwoName=ibName+"/"+"ib2";
			
			// getSCIBsdata returns either an empty list or all 18 values, so a non-empty list is
			// read below as exactly 18 entries.
			if(ibdata==null || ibdata.isEmpty() || ibdata.size()<=0){
				printOut("Could not get the Storage controller IBs data ");
				putWarningMessageToLogfile("Could not get the Storage controller IBs data ");
				continue;	
			}
		
			
			//Get first 9 index value and populate 
			ArrayList ib1=new ArrayList();
			ArrayList ib2=new ArrayList();
			// Indices 0 to 8 are the ib1 values and 9 to 17 the ib2 values, in the order
			// getSCIBsdata adds them; reordering either side mixes the ports.
			for(int i=0;i<9;i++){
				ib1.add(ibdata.get(i));
			}
			
			//Get second  9 index value  and populate 
			for(int i=9;i<18;i++){
				ib2.add(ibdata.get(i));
			}
			
			//if debug flag is true(i.e dryRun),IB data will not get insert in KPI DB
			if(!dryRun) {
				addNewMeasure(ibOneName, ib1);
				addNewMeasure(ibTwoName,ib2);
			}
		}//end of while
		
	}
	
	/**
	 * To collect and populate the data 
	 * 
     * @param argHash
     * @throws none
     */
	public void computeMeasures(Hashtable argHash){
		debugComputeMeasures(argHash,false);
	}
	
	
	/**
	 * Main method
	 * 
     * @param args
     * @throws none
     */
	public static void main(String[] args) {
		XIOSCIBsTest obj=new XIOSCIBsTest(args);
		// Runs as a dry run, so nothing is stored from the command line.
		obj.debugComputeMeasures(new Hashtable(),true);
	}
	
	
	
	/**
	 * This method reads the Storage controllers IB information, returned in JSON format,
	 * and converts it into measure values
	 * 
	 * example SC IB JSON format is  
	 * 		{
	 *		"content": {
	 *			"guid": "0x0002c90300284701",
	 *			"index": "1",
	 *			"ib1-link-health-level": "level_1_clear",
	 *			"ib1-port-state": "up",
	 *			"ib1-port-misconnection": "healthy",
	 *			"ib1-link-downed": "0",
	 *			"ib1-link-error-recoveries": "0",
	 *			"ib1-local-link-integrity-errors": "0",
	 *			"ib1-port-rcv-errors": "0",
	 *			"ib1-port-rcv-remote-physical-errors": "0",
	 *			"ib1-symbol-errors": "0",
	 *			"ib2-link-health-level": "level_1_clear",
	 *			"ib2-port-state": "down",
	 *			"ib2-port-misconnection": "healthy",
	 *			"ib2-link-downed": "0",
	 *			"ib2-link-error-recoveries": "0",
	 *			"ib2-local-link-integrity-errors": "0",
	 *			"ib2-port-rcv-errors": "0",
	 *			"ib2-port-rcv-remote-physical-errors": "0",
	 *			"ib2-symbol-errors": "0"
	 *		}
	 *	}
	 *	
	 *	 Here we are extarcting Storage controllers IBs :
	 *	 
	 *	"ib1-link-health-level": "level_1_clear",
	 *	"ib1-port-state": "up",
	 *	"ib1-port-misconnection": "healthy",
	 *	"ib1-link-downed": "0",
	 *	"ib1-link-error-recoveries": "0",
	 *	"ib1-local-link-integrity-errors": "0",
	 *	"ib1-port-rcv-errors": "0",
	 *	"ib1-port-rcv-remote-physical-errors": "0",
	 *	"ib1-symbol-errors": "0",
	 *	"ib2-link-health-level": "level_1_clear",
	 *	"ib2-port-state": "down",
	 *	"ib2-port-misconnection": "healthy",
	 *	"ib2-link-downed": "0",
	 *	"ib2-link-error-recoveries": "0",
	 *	"ib2-local-link-integrity-errors": "0",
	 *	"ib2-port-rcv-errors": "0",
	 *	"ib2-port-rcv-remote-physical-errors": "0",
	 *	"ib2-symbol-errors": "0"
	 * 
	 *  and 
	 *  
	 *   store into ArrayList
	 * 
	 * ArrayList index position is 
	 * 
	 * 0	ib1-link-health-level
	 * 1	ib1-port-state
	 * 2	ib1-port-misconnection
	 * 3 	ib1-link-downed
	 * 4	ib1-link-error-recoveries
	 * 5	ib1-local-link-integrity-errors
	 * 6	ib1-port-rcv-errors
	 * 7	ib1-port-rcv-remote-physical-errors
	 * 8	ib1-symbol-errors
	 * 9	ib2-link-health-level
	 * 10 	ib2-port-state
	 * 11	ib2-port-misconnection
	 * 12	ib2-link-downed
	 * 13	ib2-link-error-recoveries
	 * 14 	ib2-local-link-integrity-errors
	 * 15   ib2-port-rcv-errors
	 * 16	ib2-port-rcv-remote-physical-errors
	 * 17 	ib2-symbol-errors
	 * 
	 * @param ibHref
     * @throws none
	 * @return IB measure values, empty if no data was returned
	 */
	private ArrayList getSCIBsdata(String ibHref) {
		//Array to hold all the IB information
		ArrayList metrcis_values=new ArrayList();
		
		//Get All the data from href in JSON format per storage controllers IB
		String jsonStr=getJSONDataFromURL(ibHref);
		
		JSONObject jOBj=null;
		// A null or empty response yields an empty list, which the caller treats as no data for
		// this controller.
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
			
			
			
			//	---------------------------IB-1-------------------------------	
			
			
			//get ib1 Link Health Level
			//	value is
			//	level_1_clear, level_2_unknown, level_3_warning, 
			//	level_4_minor, level_5_major, level_6_critical
			String ib1LinkHealthLevel=((String)(contentOBj.get("ib1-link-health-level")));
			// Each port adds nine values in a fixed order: health level, port state,
			// misconnection, then six counters; the index table above must stay in step with these
			// adds.
			double ib1LHL=ibHealthLevel(ib1LinkHealthLevel);
			printOut("Storage controllers ib1 Link Health Level:"+ib1LHL);
			//add to array list
			metrcis_values.add(new Double(ib1LHL));
			
			//get Storage controller  ib1 port state
			// value is  up/down/unknown
			String ib1PortState=((String)(contentOBj.get("ib1-port-state")));
			double ib1PS=ibPortState(ib1PortState);
			printOut("Storage controllers ib1 Port State:"+ib1PS);
			//add to array list
			metrcis_values.add(new Double(ib1PS));
			
			//get Storage controller ib1 Port MisConnection 
			// value is healthy, not_node, wrong_port
			String ib1PortMisConnection=((String)(contentOBj.get("ib1-port-misconnection")));
			double ib1PMC=ibPortConnection(ib1PortMisConnection);
			printOut("Storage controllers ib1 Port MisConnection:"+ib1PMC);
			//add to array list
			metrcis_values.add(new Double(ib1PMC));
			
			//get Storage controllers ib1 Link Downed
			double ib1LD=getValueFromJSONObject(contentOBj,"ib1-link-downed");
			printOut("Storage controllers ib1 Link Downed:"+ib1LD);
			//add to array list
			metrcis_values.add(new Double(ib1LD));
			
			//get Storage controllers ib1 Link Error Recoveries
			double ib1LER=getValueFromJSONObject(contentOBj,"ib1-link-error-recoveries");
			printOut("Storage controllers ib1 Link Error Recovery:"+ib1LER);
			//add to array list
			metrcis_values.add(new Double(ib1LER));
			
			//get Storage controllers ib1 Local Link Integrity Errors
			double ib1LLIE=getValueFromJSONObject(contentOBj,"ib1-local-link-integrity-errors");
			printOut("Storage controllers ib1 Local Link Integrity Error:"+ib1LLIE);
			//add to array list
			metrcis_values.add(new Double(ib1LLIE));
			
			//get Storage controllers ib1 Port Rcv Errors
			double ib1PRE=getValueFromJSONObject(contentOBj,"ib1-port-rcv-errors");
			printOut("Storage controllers ib1 Port Rcv Error:"+ib1PRE);
			//add to array list
			metrcis_values.add(new Double(ib1PRE));
			
			//get Storage controllers ib1 Port Rcv Remote Physical Errors
			double ib1PRRPE=getValueFromJSONObject(contentOBj,"ib1-port-rcv-remote-physical-errors");
			printOut("Storage controllers ib1 Port Rcv Remote Physical Errors:"+ib1PRRPE);
			//add to array list
			metrcis_values.add(new Double(ib1PRRPE));
			
			//get Storage controllers ib1 Symbol Errors
			double ib1SE=getValueFromJSONObject(contentOBj,"ib1-symbol-errors");
			printOut("Storage controllers ib1 Symbol Errors:"+ib1SE);
			//add to array list
			metrcis_values.add(new Double(ib1SE));	
		
			
			
			//	---------------------------IB-2-------------------------------	
			
			
			//get ib2  Link Health Level
			//	value is
			//	level_1_clear, level_2_unknown, level_3_warning, 
			//	level_4_minor, level_5_major, level_6_critical
			String ib2LinkHealthLevel=((String)(contentOBj.get("ib2-link-health-level")));
			// ib2 values are added in the same order as ib1, so index n+9 holds the ib2
			// counterpart of index n.
			double ib2LHL=ibHealthLevel(ib2LinkHealthLevel);
			printOut("Storage controllers ib2 Link Health Level:"+ib2LHL);
			//add to array list
			metrcis_values.add(new Double(ib2LHL));
			
			//get Storage controller  ib2 port state
			// value is  up/down/unknown
			String ib2PortState=((String)(contentOBj.get("ib2-port-state")));
			double ib2PS=ibPortState(ib2PortState);
			printOut("Storage controllers ib2 Port State:"+ib2PS);
			//add to array list
			metrcis_values.add(new Double(ib2PS));
			
			//get Storage controller ib2 Port MisConnection 
			// value is healthy, not_node, wrong_port
			String ib2PortMisConnection=((String)(contentOBj.get("ib2-port-misconnection")));
			double ib2PMC=ibPortConnection(ib2PortMisConnection);
			printOut("Storage controllers ib2 Port MisConnection:"+ib2PMC);
			//add to array list
			metrcis_values.add(new Double(ib2PMC));
			
			//get Storage controllers ib2 Link Downed
			double ib2LD=getValueFromJSONObject(contentOBj,"ib2-link-downed");
			printOut("Storage controllers ib2 Link Downed:"+ib2LD);
			//add to array list
			metrcis_values.add(new Double(ib2LD));
			
			//get Storage controllers ib2 Link Error Recoveries
			double ib2LER=getValueFromJSONObject(contentOBj,"ib2-link-error-recoveries");
			printOut("Storage controllers ib2 Link Error Recovery:"+ib2LER);
			//add to array list
			metrcis_values.add(new Double(ib2LER));
			
			//get Storage controllers ib2 Local Link Integrity Errors
			double ib2LLIE=getValueFromJSONObject(contentOBj,"ib2-local-link-integrity-errors");
			printOut("Storage controllers ib2 Local Link Integrity Error:"+ib2LLIE);
			//add to array list
			metrcis_values.add(new Double(ib2LLIE));
			
			//get Storage controllers ib2 Port Rcv Errors
			double ib2PRE=getValueFromJSONObject(contentOBj,"ib2-port-rcv-errors");
			printOut("Storage controllers ib2 Port Rcv Error:"+ib2PRE);
			//add to array list
			metrcis_values.add(new Double(ib2PRE));
			
			//get Storage controllers ib2 Port Rcv Remote Physical Errors
			double ib2PRRPE=getValueFromJSONObject(contentOBj,"ib2-port-rcv-remote-physical-errors");
			printOut("Storage controllers ib2 Port Rcv Remote Physical Errors:"+ib2PRRPE);
			//add to array list
			metrcis_values.add(new Double(ib2PRRPE));
			
			//get Storage controllers ib2 Symbol Errors
			double ib2SE=getValueFromJSONObject(contentOBj,"ib2-symbol-errors");
			printOut("Storage controllers ib2 Symbol Errors:"+ib2SE);
			//add to array list
			metrcis_values.add(new Double(ib2SE));
		
		}
		
		return metrcis_values;
	}//end of getSCIBsdata()
	
	
	
	
	
	
	/**
	 * This method returns value for  ib-port-state
	 *    
	 *   	ib-port-state
	 *  
	 *  	XtremIO storage controller IB states:
	 *  
	 *  	up/down/unknown
	 * 
	 * @param portStateStr
     * @throws none
	 * @return double value for a storage controller  ib-port-state
	 */
	private double ibPortState(String portStateStr) {
		// Returns -5 for a null or blank state, 0 for up, 1 for down, and -1 for unknown or any
		// unrecognized text.
		double ibPortState=-5;
		if(portStateStr!=null && portStateStr.trim().length()!=0){
			if(portStateStr.equalsIgnoreCase("up")) 						ibPortState=0;
			else if(portStateStr.equalsIgnoreCase("down")) 					ibPortState=1;
			else if(portStateStr.equalsIgnoreCase("unknown"))				ibPortState=-1; 
			else ibPortState=-1;
		}
		return ibPortState;
	}
	
	/**
	 * This method returns value for Storage controller IB port-misconnection
	 *    
	 *   	port-misconnection
	 *  
	 *  	XtremIO Storage controller IB port-misconnection states:
	 *  
	 *  	healthy, not_node, wrong_port 
	 * 
	 * @param SCIBportMisConnection
     * @throws none
	 * @return double value for a storage controller IB port-misconnection
	 */
	private double ibPortConnection(String SCIBportMisConnection) {
		// Returns -5 for a null or blank value, 0 healthy, 1 not_node, 2 wrong_port, -1 for
		// anything else.
		double ibPortConnection=-5;
		if(SCIBportMisConnection!=null && SCIBportMisConnection.trim().length()!=0){
			if(SCIBportMisConnection.equalsIgnoreCase("healthy")) 						ibPortConnection=0;
			else if(SCIBportMisConnection.equalsIgnoreCase("not_node")) 				ibPortConnection=1;
			else if(SCIBportMisConnection.equalsIgnoreCase("wrong_port"))				ibPortConnection=2; 
			else ibPortConnection=-1;
		}
		return ibPortConnection;
	}
	
	
	/**
	 * This method returns storage controller IB link health level value
	 *    
	 *		link-health-level
	 *  
	 *  	XtremIO Storage controller link-health-level states:
	 *  
	 *  	level_1_clear, level_2_unknown, level_3_warning, 
	 *  	level_4_minor, level_5_major, level_6_critical
	 * 
	 * @param SCIBHealthLevel
     * @throws none
	 * @return double value for a storage controller ib link-health-level
	 */
	private double ibHealthLevel(String SCIBHealthLevel) {
		// Returns -5 for a null or blank value, 0 to 5 for level_1 to level_6 in order, -1 for
		// anything else.
		double ibHealthLevel=-5;
		if(SCIBHealthLevel!=null && SCIBHealthLevel.trim().length()!=0){
			if(SCIBHealthLevel.equalsIgnoreCase("level_1_clear")) 						ibHealthLevel=0;
			else if(SCIBHealthLevel.equalsIgnoreCase("level_2_unknown")) 				ibHealthLevel=1;
			else if(SCIBHealthLevel.equalsIgnoreCase("level_3_warning"))				ibHealthLevel=2; 
			else if(SCIBHealthLevel.equalsIgnoreCase("level_4_minor"))					ibHealthLevel=3;
			else if(SCIBHealthLevel.equalsIgnoreCase("level_5_major"))					ibHealthLevel=4;
			else if(SCIBHealthLevel.equalsIgnoreCase("level_6_critical"))				ibHealthLevel=5;
			else ibHealthLevel=-1;
		}
		return ibHealthLevel;
	}
	
}//end of class
