/*
 * Collects per-node statistics from the ListNodeStats API and reports 19 values per node through
 * addNewMeasure. computeMeasures runs debugComputeMeasures for real, while main calls it twice in
 * dry-run mode, which only prints. Each call parses result.nodeStats.nodes into a table of ten raw
 * values per node. It then pairs each node with its entry from the previous call, kept in
 * prevSolidFireNodeHT, to turn cumulative byte counters into per-interval MB and MB/s figures. The
 * current table replaces the previous one at the end of every call, so the results depend on calls
 * coming in sequence on the same object.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolFireNodeTest extends SolidFireBase{
	private String methodName = null;
	private String requestString = null;
	private String responseString = null;
	/**
	 * Raw value lists from the previous call, keyed "nodeID:<id>"; empty until the first call
	 * finishes, so that first call has no baseline for differences.
	 */
	Hashtable prevSolidFireNodeHT =  new Hashtable();
	/**
	 * Must equal the length of the list built in the difference branch: four gauges plus, for each
	 * of three networks, received MB, sent MB, received MB/s, sent MB/s and a total.
	 */
	private static final int SOLIDFIRE_NODE_MEASURE_COUNT = 19;


	public SolFireNodeTest(String[] args)
	{
		super(args);
		// Tells the base class how many values each reported node carries.
		setMeasureCount(SOLIDFIRE_NODE_MEASURE_COUNT);
	}

	public void computeMeasures(Hashtable params)
	{		
		debugComputeMeasures(params, false);
	}

	/**
	 * When dryRun is true the interval is forced to 60 seconds and nothing is passed to
	 * addNewMeasure; results are only printed.
	 */
	public void debugComputeMeasures(Hashtable params, boolean dryRun)
	{
		if(dryRun) {
			// Gives the rate division a positive interval in a dry run; main sleeps only 5 s
			// between calls, yet the rates are still divided by 60.
			timeSinceLastTest=60.0;
		}
		// Built fresh on every call and stored as the baseline at the end, so an empty or failed
		// response leaves the next call with no previous values.
		Hashtable currSolidFireNodeHT = new Hashtable();
		JSONArray nodesArray = null; 
		double nodeInfoUpdated = 0.0;
		double nodeInfoNew = 0.0; 
		double nodeInfoRemoved = 0.0;
		double nodeInfoSame = 0.0;
		/*
		 * Executes the ListNodeStats API and stores the raw values of every node keyed by its node ID.
		 * For nodes that were also present in the previous run, the byte counters are turned into
		 * MB differences and per second rates. Nodes missing from the previous run are skipped.
		 */
		Enumeration ddEnum;

		/*************      listNodeStats  API execution        ***********************/
		methodName="ListNodeStats"; 
		requestString= generateRequestString(methodName);
		printOut("Method name :"+methodName+",   request String  :"+requestString);
		responseString= executeAPIRequest(requestString);

		// Nothing is parsed on an empty response, so the current table stays empty.
		if( (responseString == null) || (responseString.trim().length()==0) )
		{
			logMessage = "Response for the method "+methodName+" is null or empty";
			printOut(logMessage);
			putWarningMessageToLogfile(logMessage);
			logMessage = "";
		} else {
			JSONObject jsonResponse = null;
			JSONObject resultObject = null;
			JSONObject nodeStatsObject = null;
			String nodeKey = null;
			
			//************ jsonResponse object ****************//
			try{
				jsonResponse = new JSONObject(responseString);
			}catch (JSONException jsone) {
				logMessage = ">> JSONException while parsing ListNodeStats: responseString : "+jsone.toString();
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage = "";
				jsone.printStackTrace();
			}
			// Runs even when parsing failed, so a null response is passed on here; each later step
			// is skipped when the previous one is null.
			checkForError(methodName, jsonResponse);

			//************ resultObject ****************//
			try{
				if(jsonResponse != null) resultObject= (JSONObject) jsonResponse.get("result");
				printOut("API Result  for1 "+methodName+"  : "+resultObject);
			}catch (JSONException jsone) {
				logMessage = ">> JSONException while parsing ListNodeStats: responseString : result :"+jsone.toString();
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage = "";
				jsone.printStackTrace();
			}	
			
			//************ nodeStatsObject ****************//
			try{
				if(resultObject != null) nodeStatsObject= (JSONObject) resultObject.get("nodeStats");
				printOut("API Result  for2 "+methodName+"  : "+nodeStatsObject);
			}catch (JSONException jsone) {
				logMessage = ">> JSONException while parsing ListNodeStats: responseString : result : nodeStats :"+jsone.toString();
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage = "";
				jsone.printStackTrace();
			}	

			//************ nodesArray ****************//
			try{
				if(nodeStatsObject != null) nodesArray = (JSONArray) nodeStatsObject.get("nodes");
				printOut("API Result  for3 "+methodName+"  : "+nodesArray);
			}catch (JSONException jsone) {
				logMessage = ">> JSONException while parsing ListNodeStats: responseString : result : nodeStats : nodes :"+jsone.toString();
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage = "";
				jsone.printStackTrace();
			}

			double cpu = 0.0;
			double networkUtilizationCluster = 0.0;
			double networkUtilizationStorage = 0.0;
			double usedMemory = 0.0;
			double cBytesIn = 0.0;
			double cBytesOut = 0.0;
			double sBytesIn = 0.0;
			double sBytesOut = 0.0;
			double mBytesIn = 0.0;
			double mBytesOut = 0.0;
			/********************         Parsing nodes array and storing into Hash table   ********************/
			for(int i=0;nodesArray != null && i<nodesArray.length();i++){
				try{
					ArrayList measureList = new ArrayList();
					JSONObject node = nodesArray.getJSONObject(i);
					// A node lacking nodeID makes get throw, and the broad catch below drops just
					// that node.
					String nodeKeyID = node.get("nodeID") +"";
					cpu = getValueFromJSONObject(node,"cpu");
					networkUtilizationCluster = getValueFromJSONObject(node,"networkUtilizationCluster"); 
					networkUtilizationStorage = getValueFromJSONObject(node,"networkUtilizationStorage");
					usedMemory = getValueFromJSONObject(node,"usedMemory");
					cBytesIn = getValueFromJSONObject(node,"cBytesIn");
					cBytesOut = getValueFromJSONObject(node,"cBytesOut");
					sBytesIn = getValueFromJSONObject(node,"sBytesIn");
					sBytesOut = getValueFromJSONObject(node,"sBytesOut");
					mBytesIn = getValueFromJSONObject(node,"mBytesIn");
					mBytesOut = getValueFromJSONObject(node,"mBytesOut");
					
					// The order of these ten additions is the index order, 0 to 9, that the
					// comparison loop reads back.
					measureList.add(new Double(cpu));
					measureList.add(new Double(networkUtilizationCluster));
					measureList.add(new Double(networkUtilizationStorage));
					measureList.add(new Double(usedMemory));
					measureList.add(new Double(cBytesIn));
					measureList.add(new Double(cBytesOut));
					measureList.add(new Double(sBytesIn));
					measureList.add(new Double(sBytesOut));
					measureList.add(new Double(mBytesIn));
					measureList.add(new Double(mBytesOut));

					// A node ID of 3 yields the key "nodeID:3"; a repeated ID in one response
					// overwrites the earlier entry.
					nodeKey = "nodeID:"+nodeKeyID;
					currSolidFireNodeHT.put(nodeKey, measureList);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}//end of for
		}
		printOut("currSolidFireNodeHT size ==========>"+currSolidFireNodeHT.size());
		printOut("prevSolidFireNodeHT size ------->"+prevSolidFireNodeHT.size());
		ArrayList currNodeInfo =null;
		ArrayList prevNodeInfo =null;
		/***********************************************************************************************************************/
		if(currSolidFireNodeHT != null && !currSolidFireNodeHT.isEmpty() && currSolidFireNodeHT.size() > 0) {
			ddEnum = currSolidFireNodeHT.keys();
			/*************iterating current HT***********************************************************************/
			while(ddEnum != null && ddEnum.hasMoreElements()) {
				// Hashtable enumeration order is unspecified, so nodes are reported in no fixed
				// order.
				String key = (String)ddEnum.nextElement();//returns nodeid with info key
				
				if(prevSolidFireNodeHT != null && !prevSolidFireNodeHT.isEmpty() && prevSolidFireNodeHT.size() > 0 ){
					// The same "nodeID:<id>" key is used in both tables, so the previous and
					// current lists of one node line up.
					prevNodeInfo = (ArrayList) prevSolidFireNodeHT.get(key);//key is node id with Info 
					currNodeInfo = (ArrayList) currSolidFireNodeHT.get(key);
					//note: if node was not present in the previous ListNodeStats run then just skip that node measures

					if(prevNodeInfo != null && currNodeInfo != null){

						//value order: cpu, networkUtilizationCluster, networkUtilizationStorage, usedMemory, then c, s and m bytes in/out
						double currcpu = ((Double)currNodeInfo.get(0)).doubleValue();
						double currnetworkUtilCluster = ((Double)currNodeInfo.get(1)).doubleValue();
						double currnetworkUtilStorage = ((Double)currNodeInfo.get(2)).doubleValue();
						double currmemoryUsed = ((Double)currNodeInfo.get(3)).doubleValue();
						
						double currcBytesInNow = ((Double)currNodeInfo.get(4)).doubleValue();
						double currcBytesOutNow = ((Double)currNodeInfo.get(5)).doubleValue();
						double currsBytesInNow = ((Double)currNodeInfo.get(6)).doubleValue();
						double currsBytesOutNow = ((Double)currNodeInfo.get(7)).doubleValue();
						double currmBytesInNow = ((Double)currNodeInfo.get(8)).doubleValue();
						double currmBytesOutNow = ((Double)currNodeInfo.get(9)).doubleValue();
						
						// Only the six byte counters need their previous values; the gauges at
						// indexes 0 to 3 are reported as read.
						double pcBytesInPrev = ((Double)prevNodeInfo.get(4)).doubleValue();
						double pcBytesOutPrev = ((Double)prevNodeInfo.get(5)).doubleValue();
						double psBytesInPrev = ((Double)prevNodeInfo.get(6)).doubleValue();
						double psBytesOutPrev = ((Double)prevNodeInfo.get(7)).doubleValue();
						double pmBytesInPrev = ((Double)prevNodeInfo.get(8)).doubleValue();
						double pmBytesOutPrev = ((Double)prevNodeInfo.get(9)).doubleValue();
						
						// Converts bytes to GB through 1024^3: 8589934592 bytes gives 8.0 before
						// roundDouble.
						double pmemoryUsed_GB = roundDouble((currmemoryUsed/(1024.0*1024.0*1024.0)),2);
						
						// The counters are cumulative, so the difference is the traffic since the
						// previous call: going from 104857600 to 209715200 bytes gives 104857600 /
						// 1048576 = 100.0 MB. A counter that is lower than before gives a negative
						// value.
						double pCnetworkRcv_MB = roundDouble((currcBytesInNow-pcBytesInPrev)/(1024.0*1024.0),2);
						double pCnetworkSend_MB = roundDouble((currcBytesOutNow-pcBytesOutPrev)/(1024.0*1024.0),2);
						double pSnetworkRcv_MB = roundDouble((currsBytesInNow-psBytesInPrev)/(1024.0*1024.0),2);
						double pSnetworkSend_MB = roundDouble((currsBytesOutNow-psBytesOutPrev)/(1024.0*1024.0),2);
						double pMnetworkRcv_MB = roundDouble((currmBytesInNow-pmBytesInPrev)/(1024.0*1024.0),2);
						double pMnetworkSend_MB = roundDouble((currmBytesOutNow-pmBytesOutPrev)/(1024.0*1024.0),2);
						
						double networkRcv_MBps = 0.0;
						double networkSend_MBps = 0.0;			
						double tot_MBps = 0.0;
						double networkRcvStorage_MBps = 0.0;
						double networkSendStorage_MBps = 0.0;
						double tot_Storage_MB = 0.0;
						double networkRcvMgmt_MBps = 0.0;
						double networkSendMgmt_MBps = 0.0;
						double tot_Mgmt_MB = 0.0;
						
						// With a non-positive interval, every rate and total stays at 0.0 and no
						// division is done.
						if(timeSinceLastTest > 0)
						{
							// 100.0 MB over 60 s gives about 1.667 before roundDouble; the cluster
							// total then adds the two rates.
							networkRcv_MBps = roundDouble((pCnetworkRcv_MB/timeSinceLastTest),2);
							networkSend_MBps = roundDouble((pCnetworkSend_MB/timeSinceLastTest),2);
							tot_MBps = networkRcv_MBps + networkSend_MBps;
							
							networkRcvStorage_MBps = roundDouble((pSnetworkRcv_MB/timeSinceLastTest),2);
							networkSendStorage_MBps = roundDouble((pSnetworkSend_MB/timeSinceLastTest),2);
							// Unlike the cluster total, the storage and management totals add the
							// MB differences, not the per-second rates.
							tot_Storage_MB = pSnetworkRcv_MB + pSnetworkSend_MB;
							
							networkRcvMgmt_MBps = roundDouble((pMnetworkRcv_MB/timeSinceLastTest),2);
							networkSendMgmt_MBps = roundDouble((pMnetworkSend_MB/timeSinceLastTest),2);
							tot_Mgmt_MB = pMnetworkRcv_MB + pMnetworkSend_MB;
						}

						// Values go in the order that the 19-slot measure count expects; swapping
						// any two changes what each reported measure means.
						ArrayList measurearrayList = new ArrayList();
						measurearrayList.add(new Double(currcpu));
						measurearrayList.add(new Double(currnetworkUtilCluster));
						measurearrayList.add(new Double(currnetworkUtilStorage));
						measurearrayList.add(new Double(pmemoryUsed_GB));
						measurearrayList.add(new Double(pCnetworkRcv_MB));
						measurearrayList.add(new Double(pCnetworkSend_MB));
						measurearrayList.add(new Double(networkRcv_MBps));
						measurearrayList.add(new Double(networkSend_MBps));
						measurearrayList.add(new Double(tot_MBps));
						measurearrayList.add(new Double(pSnetworkRcv_MB));
						measurearrayList.add(new Double(pSnetworkSend_MB));
						measurearrayList.add(new Double(networkRcvStorage_MBps));
						measurearrayList.add(new Double(networkSendStorage_MBps));
						measurearrayList.add(new Double(tot_Storage_MB));
						measurearrayList.add(new Double(pMnetworkRcv_MB));
						measurearrayList.add(new Double(pMnetworkSend_MB));
						measurearrayList.add(new Double(networkRcvMgmt_MBps));
						measurearrayList.add(new Double(networkSendMgmt_MBps));
						measurearrayList.add(new Double(tot_Mgmt_MB));
						
						// Strips the "nodeID:" prefix and rebuilds the name as "Node ID:<id>", so
						// "nodeID:3" becomes "Node ID:3".
						String newKeyID = key.substring("nodeID:".length());
						String addKey = "Node ID:"+newKeyID;
						printOut("Info  :"+addKey+"  with diff Measure ArrayList :"+measurearrayList);
						// A dry run prints the values but must not report them.
						if(dryRun) {
							continue;
						}
						addNewMeasure(addKey, measurearrayList);
					} else {
						continue;
					}
				
				}else {
					currNodeInfo = (ArrayList) currSolidFireNodeHT.get(key);
					if(currNodeInfo != null && !currNodeInfo.isEmpty() && currNodeInfo.size() <= 0)
					{
						double currcpu = ((Double)currNodeInfo.get(0)).doubleValue();
						double currnetworkUtilCluster = ((Double)currNodeInfo.get(1)).doubleValue();
						double currnetworkUtilStorage = ((Double)currNodeInfo.get(2)).doubleValue();
						double currmemoryUsed_GB = roundDouble((((Double)currNodeInfo.get(3)).doubleValue()/(1024.0*1024.0*1024.0)),2);
						
						ArrayList measurearrayList = new ArrayList();
						measurearrayList.add(new Double(currcpu));
						measurearrayList.add(new Double(currnetworkUtilCluster));
						measurearrayList.add(new Double(currnetworkUtilStorage));
						measurearrayList.add(new Double(currmemoryUsed_GB));
						
						for(int MCount=4;MCount<SOLIDFIRE_NODE_MEASURE_COUNT;MCount++)
						{
							measurearrayList.add(new Double(-5.0));
						}
						
						String newKeyID = key.substring("nodeID:".length());
						String addKey = "Node ID:"+newKeyID;
						printOut("Info  :"+addKey+"  First time Measure ArrayList : :"+measurearrayList);
						if(!dryRun) {
							addNewMeasure(addKey, measurearrayList);
						}
					}
				}
			}//end of ddEnum while loop

		}

		// Replacing the table rather than merging it means a node absent from this response loses
		// its baseline and is skipped again the next time it appears.
		prevSolidFireNodeHT=currSolidFireNodeHT;
	}
	
	 public static void main(String[] args) {
		SolFireNodeTest solFireNodeObj = new SolFireNodeTest(args);
        int i = 0;
        // Two passes are needed: the first only fills the baseline, and the second can compute
        // differences against it.
        while (i < 2) {
            try {
            	Hashtable measuretable = new Hashtable();
            	solFireNodeObj.debugComputeMeasures(measuretable,true);
            	Thread.sleep(5000);
                i++;
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }
}
