/*
 * Reads cluster pairs from the ListClusterPairs API and reports two values per pair, a connection
 * status code and the latency, under the pair's cluster name. It also keeps a per-cluster detail
 * line in solidFirePairedClustersDDHT, which SolFirePCluTest_DD reads when it uploads details for
 * a cluster. The field separator for that line is read once per process from EgTesterInfo in the
 * constructor. freeTest replaces the detail table, while debugComputeMeasures only adds to it or
 * overwrites entries.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolFirePCluTest extends SolidFireBase{
	private String methodName = null;
	private String requestString = null;
	private String responseString = null;
	/**
	 * Shared by all instances; an empty value means the separator has not been loaded yet.
	 */
	private static String fieldSep = new String("");
	/**
	 * Lock object guarding the one-time load of fieldSep.
	 */
	private static String sync0 = new String("x");
	private static final int SOLIDFIRE_PAIRED_CLUSTER_MEASURE_COUNT = 2;
	/**
	 * Maps a cluster name to a one-element list holding its detail line;
	 * SolFirePCluTest_DD.status_dd reads it directly.
	 */
	Hashtable solidFirePairedClustersDDHT = new Hashtable();

	
	 public SolFirePCluTest(String[] args) {
	        super(args);
	        setMeasureCount(SOLIDFIRE_PAIRED_CLUSTER_MEASURE_COUNT);
	        // Checked once outside and again inside the lock, so only the first constructor to get
	        // there creates EgTesterInfo and later ones skip the lock.
	        if (fieldSep.length() == 0) {
	            synchronized (sync0) {
	                if (fieldSep.length() == 0) {
	                    EgTesterInfo agent = null;
	                    agent = new EgTesterInfo("agent");
	                    fieldSep = agent.getDDSeparator1();
	                }
	            }
	        }
	    }

	 public void computeMeasures(Hashtable params)
	 {		
		debugComputeMeasures(params,false);
	 }

	 public void debugComputeMeasures(Hashtable params, boolean dryRun)
	 {		
		 // Rebuilt on each call, so only pairs in this response are reported.
		 Hashtable pairedClustersInfoHTFromAPI = new Hashtable();
		 double connectedStatus = 0.0;
		 double latency = 0.0;
		 String clusterName ="";
		 String status = "";
		 String remoteClusterID = "";
		 String remoteClusterUUID = "";
		 String remoteMVip = "";
		 String remoteClusterVersion = "";
		 String remoteClusterPairID = "";
		 
		 /*************      ListClusterPairs  API execution        ***********************/

		 methodName="ListClusterPairs"; 
		 requestString= generateRequestString(methodName);
		 printOut("Method name :"+methodName+",   request String  :"+requestString);
		 responseString= executeAPIRequest(requestString);

		 if( (responseString == null) || (responseString.trim().length()==0) )
		 {
			 logMessage = "Response for the method "+methodName+" is null or empty";
			 printOut(logMessage);
			 putWarningMessageToLogfile(logMessage);
			 logMessage = "";
		 } else {
			 JSONObject jsonResponse = null;
			 JSONObject resultObject = null;
			 JSONArray clusterPairArray= null;
			
			 //************ jsonResponse object ****************//
			 try{
				 jsonResponse = new JSONObject(responseString);
			 }catch (JSONException jsone) {
				 logMessage = ">> JSONException while parsing ListClusterPairs : responseString : "+jsone.toString();
				 printOut(logMessage);
				 putErrorMessageToLogfile(logMessage);
				 logMessage = "";
				 jsone.printStackTrace();
			 }
			 checkForError(methodName, jsonResponse);

			 //************ resultObject ****************//
			 try{
				 resultObject= (JSONObject) jsonResponse.get("result");
				 printOut("API Result  for "+methodName+"  : "+resultObject);
			 }catch (JSONException jsone) {
				 logMessage = ">> JSONException while parsing ListClusterPairs : responseString : result : "+jsone.toString();
				 printOut(logMessage);
				 putErrorMessageToLogfile(logMessage);
				 logMessage = "";
				 jsone.printStackTrace();
			 }	
			
			 //************ clusterPairArray ****************//
			 try{
				 clusterPairArray = (JSONArray) resultObject.get("clusterPairs");
				 printOut("API Result  for "+methodName+"  : "+clusterPairArray);
			 }catch (JSONException jsone) {
				 logMessage = ">> JSONException while parsing ListClusterPairs : responseString : result :clusterPairs  "+jsone.toString();
				 printOut(logMessage);
				 putErrorMessageToLogfile(logMessage);
				 logMessage = "";
				 jsone.printStackTrace();
			 }
			 /********************         Parsing cluster pair array   and storing into Hash table   ********************/
			 for(int i=0;i<clusterPairArray.length();i++){
				try{
					ArrayList measureList = new ArrayList();
					ArrayList ddDataList = new ArrayList();
					String stringValue = "";
					JSONObject clusterPair = null;
					clusterPair= clusterPairArray.getJSONObject(i);
					clusterName = clusterPair.get("clusterName") +"";
					status = clusterPair.getString("status");
					// Turns the status text into a numeric code through checkclusterStatus.
					connectedStatus = checkclusterStatus(status);
					latency = getValueFromJSONObject(clusterPair,"latency");
					// The ID passes through a double, so its text form has a decimal part: an ID
					// of 5 becomes "5.0".
					remoteClusterPairID = getValueFromJSONObject(clusterPair,"clusterPairID") +"";	
					remoteClusterUUID = clusterPair.get("clusterPairUUID") +"";
					remoteMVip = clusterPair.get("mvip") +"";
					remoteClusterVersion = clusterPair.get("version") +"";
					
					// Joins the pair ID, UUID, mvip and version with fieldSep into one line.
					stringValue = remoteClusterPairID + fieldSep +remoteClusterUUID + fieldSep  + remoteMVip+ fieldSep +remoteClusterVersion;
					ddDataList.add(stringValue);
					// Both tables are keyed by clusterName, so of two pairs with the same name
					// only the later one is kept; a JSONException in any read above skips the pair
					// before either table is written.
					solidFirePairedClustersDDHT.put(clusterName, ddDataList);
					measureList.add(new Double(connectedStatus));
					measureList.add(new Double(latency));

					pairedClustersInfoHTFromAPI.put(clusterName, measureList);
				}catch(JSONException jsone)
				{
					 logMessage = ">> JSONException while parsing ListClusterPairs : responseString : result :clusterPairs :JSON Arrays "+jsone.toString();
					 printOut(logMessage);
					 putErrorMessageToLogfile(logMessage);
					 logMessage = "";
					jsone.printStackTrace();
				}
			 }//end of for

	 	}
		 Enumeration ddEnum;
		 ddEnum = pairedClustersInfoHTFromAPI.keys();
		 /*************iterating current HT***********************************************************************/
		 while(ddEnum != null && ddEnum.hasMoreElements()) {
			 String key = (String)ddEnum.nextElement();
			 ArrayList valueList = new ArrayList();
			 valueList = (ArrayList) pairedClustersInfoHTFromAPI.get(key);
			 printOut("Key :"+key+" ,MeasureArrayList  :"+valueList);
			 printOut("Key :"+key+" ,  :DD List :"+solidFirePairedClustersDDHT.get(key));
			 if(dryRun) {
				 continue;
			 }
			 // Dry runs stop before this point, so nothing is reported.
			 addMeasures(key, valueList);
		 }
	 }
		 				
	/**
	 * Maps Connected to 0, Misconfigured to 1 and Disconnected to 2, ignoring case, so
	 * "misconfigured" also gives 1; any other text, such as "Unknown", gives -1.
	 */
	private double checkclusterStatus(String status) {
		double returnStatus =0.0;
		if (status.equalsIgnoreCase("Connected"))
			returnStatus = 0.0;
		else if (status.equalsIgnoreCase("Misconfigured"))
			returnStatus = 1.0;
		else if (status.equalsIgnoreCase("Disconnected"))
			returnStatus = 2.0;
		else 
			returnStatus = -1.0;
		
		return returnStatus;
	}

	
	/**
	 * Clears the detail table, the only place where this happens; entries for pairs that vanish
	 * from the API remain until this runs.
	 */
	public void freeTest() {
		solidFirePairedClustersDDHT = new Hashtable();
	}
	
	/**
	 * Makes one dry run, which prints the measures and detail lines without reporting them.
	 */
	public static void main(String[] args) {
		SolFirePCluTest solFirePeredClusters = new SolFirePCluTest(args);
		Hashtable measuretable = new Hashtable();
		solFirePeredClusters.debugComputeMeasures(measuretable,true);
	}
}
