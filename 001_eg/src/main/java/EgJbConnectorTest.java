/*
 * Polls one or more JSON endpoints for per-connector counters and reports six measures per
 * connector. computeMeasures resolves the URI list and server type once. It then passes each
 * fetched response to ProcessingJson, with a flag that picks the WildFly key names or the
 * alternative ones. ProcessingJson reads six values per entry, turns five cumulative counters into
 * per-poll differences using the lastMeasure map kept across calls, scales units and hands the
 * list to addNewMeasure keyed by connector name. convertDouble maps unparsable numbers to -5.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class EgJbConnectorTest extends EgJbBase {
	
	/**
	 * Keyed by counter prefix plus connector name (for example "reqCount" + name), it holds the
	 * last raw value as a String so the next poll can subtract it; it lives as long as the
	 * instance.
	 */
	private Hashtable lastMeasure = new Hashtable();
	/**
	 * Cleared after the first computeMeasures call, so the URI lookup runs once; if that lookup
	 * yields no URI, every later call returns early.
	 */
	boolean isfirstTime = true;
	String server_type_name = null;
	String uri = null;
	ArrayList uris = new ArrayList();
    

	public EgJbConnectorTest(String[] arg) {
		super(arg, true);
		// Six matches the length of the list built per connector in ProcessingJson.
		setMeasureCount(6);
		isNewDynamicInfoTest = true;
	}
	
    public void computeMeasures(Hashtable params) {
    	
           try {                         
           	   	boolean isWildFly = false;
           	
           	if(isfirstTime){
           		// Only the "URI" and "ServerType" entries of this map are read; the URI string may
           		// hold several endpoints separated by "#~#".
           		Hashtable serverMap = getWildFlyURIAndServerType();
	   			uri = (String)serverMap.get("URI");
	   			server_type_name = (String)serverMap.get("ServerType");
	   			isfirstTime = false;
	   			if(uri != null){
	   				uris = myTokenizer(uri, "#~#");
	   			}
           	}
           	
   			// Re-evaluated on every call from the cached type; only the exact string "WildFly"
   			// selects the hyphenated key names.
   			if(server_type_name != null && server_type_name.equals("WildFly")){
   				isWildFly = true;
   			}

           	if(uri == null){
           		return;
           	}
           	
   			if(uris != null && uris.size() > 0 ){
   				for(int i=0; i<uris.size(); i++){	    
   				  // Each endpoint's response is processed on its own, but all of them share
   				  // lastMeasure, so a connector name appearing under two endpoints would share one
   				  // baseline.
   				  ProcessingJson(getDataFromUrlConnection(uris.get(i).toString()) , isWildFly);  
   				}
   			}

           } catch (Exception e) {
              e.printStackTrace();
           }
    }
	  
	  
	  /**
	   * Expects a JSON array whose elements carry a "result" object; entries without it, or
	   * without a non-empty name, are skipped.
	   */
	  public void ProcessingJson(String jsonResponseDate, boolean isWildFly){
		 try{		 if(jsonResponseDate != null && jsonResponseDate.length() > 0){          	
 	     JSONArray  jsonArray = (JSONArray)JSONValue.parse(jsonResponseDate);
 	     for(Iterator iterator = jsonArray.iterator(); iterator.hasNext();) {
	     // -5 marks a value that was absent or could not be parsed; all six are reset for every
	     // entry.
	     double activeCount = -5, requestCount = -5, maxTimeTaken = -5, byteSent = -5, byteReceive = -5, totalProcTime = -5;
        	 JSONObject log = (JSONObject)iterator.next();
        	 if(log == null){
        		 continue;
        	 }
  
        	 JSONObject qdata = (JSONObject)log.get("result");
     		 if(qdata == null){
         		 continue;
         	 }
     		 String des = null;
     		 Object acc, mac, rc, bs, br, tpt;
		// The two branches differ only in key spelling (hyphenated versus camelCase); des becomes
		// the measure key in both.
		if (isWildFly) {
			 des =(String)qdata.get("socket-binding");
			if (des == null || des.length() == 0) {
				continue;
			}
			 acc = qdata.get("error-count");
			 rc=qdata.get("request-count");
			 mac=qdata.get("max-processing-time");//max processing time 
			 bs=qdata.get("bytes-sent");
			 br=qdata.get("bytes-received");
			 tpt=qdata.get("processing-time");
			 
		} else {
			 des =(String)qdata.get("name");
			if (des == null || des.length() == 0) {
				continue;
			}
			 acc=qdata.get("errorCount");
			 rc=qdata.get("requestCount");
			 mac=qdata.get("maxTime");
			 bs=qdata.get("bytesSent");
			 br=qdata.get("bytesReceived");
             tpt = qdata.get("processingTime");  
	         }

	if (acc != null)
		activeCount = convertDouble((acc.toString()));
	if (rc != null)
		requestCount = convertDouble((rc.toString()));
	if (mac != null)
		maxTimeTaken = convertDouble((mac.toString()));
	if (bs != null)
		byteSent = convertDouble((bs.toString()));
	if (br != null)
		byteReceive = convertDouble((br.toString()));
	if (tpt != null)
		totalProcTime = convertDouble((tpt.toString()));

	// The first poll for a name stores the raw total and reports it unchanged. Later polls report
	// current minus stored when current is not lower, e.g. stored 100, now 130 gives 30. If the
	// total drops, say to 40, then 40 is reported and becomes the new baseline. The same scheme
	// repeats for the next four counters.
	double tmpErrorCnt = activeCount;
	if (lastMeasure == null || !lastMeasure.containsKey("ErrorCount" + des)) {
		lastMeasure.put(("ErrorCount" + des), String.valueOf(tmpErrorCnt));
	} else {
		String strPrevValue = (String) lastMeasure.get("ErrorCount" + des);
		if (strPrevValue != null && strPrevValue.length() > 0) {
			double dPrev = convertDouble(strPrevValue);
			if (tmpErrorCnt >= dPrev) {
				activeCount = tmpErrorCnt - dPrev;
			}
			lastMeasure.put(("ErrorCount" + des), String.valueOf(tmpErrorCnt));
		}
	}

	double tmpReqCnt = requestCount;
	if (lastMeasure == null || !lastMeasure.containsKey("reqCount" + des)) {
		lastMeasure.put(("reqCount" + des), String.valueOf(tmpReqCnt));
	} else {
		String strPrevValue = (String) lastMeasure.get("reqCount" + des);
		if (strPrevValue != null && strPrevValue.length() > 0) {
			double dPrev = convertDouble(strPrevValue);
			if (tmpReqCnt >= dPrev) {
				requestCount = tmpReqCnt - dPrev;
			}
			lastMeasure.put(("reqCount" + des), String.valueOf(tmpReqCnt));
		}
	}

	double tmpByteSent = byteSent;
	if (lastMeasure == null || !lastMeasure.containsKey("byteSent" + des)) {
		lastMeasure.put(("byteSent" + des), String.valueOf(tmpByteSent));
	} else {
		String strPrevValue = (String) lastMeasure.get("byteSent" + des);
		if (strPrevValue != null && strPrevValue.length() > 0) {
			double dPrev = convertDouble(strPrevValue);
			if (tmpByteSent >= dPrev) {
				byteSent = tmpByteSent - dPrev;
			}
			lastMeasure.put(("byteSent" + des), String.valueOf(tmpByteSent));
		}
	}

	double tmpByteRec = byteReceive;
	if (lastMeasure == null || !lastMeasure.containsKey("bytereceive" + des)) {
		lastMeasure.put(("bytereceive" + des), String.valueOf(tmpByteRec));
	} else {
		String strPrevValue = (String) lastMeasure.get("bytereceive" + des);
		if (strPrevValue != null && strPrevValue.length() > 0) {
			double dPrev = convertDouble(strPrevValue);
			if (tmpByteRec >= dPrev) {
				byteReceive = tmpByteRec - dPrev;
			}
			lastMeasure.put(("bytereceive" + des), String.valueOf(tmpByteRec));
		}
	}

	double tmptotalProcTime = totalProcTime;
	if (lastMeasure == null
			|| !lastMeasure.containsKey("totalProcTime" + des)) {
		lastMeasure.put(("totalProcTime" + des),
				String.valueOf(tmptotalProcTime));
	} else {
		String strPrevValue = (String) lastMeasure.get("totalProcTime" + des);
		if (strPrevValue != null && strPrevValue.length() > 0) {
			double dPrev = convertDouble(strPrevValue);
			if (tmptotalProcTime >= dPrev) {
				totalProcTime = tmptotalProcTime - dPrev;
			}
			lastMeasure.put(("totalProcTime" + des),
					String.valueOf(tmptotalProcTime));
		}
	}

	// Bytes to kilobytes, e.g. 2048 gives 2.0.
	double byteSentinKB = byteSent / 1024;
	double byteReciveinKB = byteReceive / 1024;

	// Both times are divided by 1000, e.g. 2500 becomes 2.5; only the total processing time was
	// differenced, the maximum is reported as read.
	double maxActiveCountIns = maxTimeTaken / 1000;
	double fractionProcessingTime = totalProcTime / 1000;

	// The order here fixes which measure slot each value lands in: requests, processing time, max
	// time, KB sent, KB received, errors.
	ArrayList tempList = new ArrayList();
	tempList.add(new Double(requestCount));
	tempList.add(new Double(fractionProcessingTime));
	tempList.add(new Double(maxActiveCountIns));
	tempList.add(new Double(byteSentinKB));
	tempList.add(new Double(byteReciveinKB));
	tempList.add(new Double(activeCount));
	
	 addNewMeasure(des, tempList);
	         }
		 
		 }
		 
		 } catch (Exception e) {
               e.printStackTrace();
          }
}
	  
	 public void discriptConnector(JSONObject jo, String port){
			
	}
	  
	  /**
	   * Any parse failure, including a null argument, yields -5 instead of throwing.
	   */
	  public double convertDouble(String dblValStr){
		   double dblVal = -5;
			try{
				dblVal = Double.parseDouble(dblValStr);
			}catch(Exception err){
				dblVal = -5 ;
			}
			return dblVal;
	  } 
	  
	  public static void main(String args[]) {	    
		  // Runs a single poll with empty parameters.
		  EgJbConnectorTest EgJbConnectorTest = new EgJbConnectorTest(args);
          EgJbConnectorTest.computeMeasures(new Hashtable());
	  }
	
	
}
