/*
 * Polls a SolidFire cluster over its JSON API and turns each volume into eighteen numeric measures
 * plus one row of descriptive text per volume. Each poll first caches the account list (only on
 * the first call), then calls ListVolumes, then GetVolumeStats and GetVolumeEfficiency for every
 * volume ID found. For each volume it builds a 23-element list in a fixed order, which later code
 * reads back by index. The table of these lists is kept until the next call, so byte and operation
 * counters can be turned into per-second rates.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	public class SolFireVolTest extends SolidFireBase{
    
	    private String methodName = null;
	    private String requestString = null;
	    private String responseString = null;
	    /**
	     * Per-volume raw lists from the previous call, keyed like the current table
	     * ("volumeID:<n>"). It is replaced wholesale at the end of each debugComputeMeasures call.
	     * Only indexes 16 to 19 (the byte and op counters) are read from it.
	     */
	    Hashtable prevSolidFireVolumeHT = new Hashtable();
	    /**
	     * Separator placed between the fields of each descriptive row. It is static, so it is
	     * shared by all instances and filled once by the constructor from EgTesterInfo.
	     */
	    private static String fieldSep = new String("");
	    /**
	     * Static lock object that serializes the one-time fill of fieldSep across instances.
	     */
	    private static String sync0 = new String("x");
	    /**
	     * Must equal the number of Doubles put into each measure list: 8 gauges, 6 rates and 4
	     * efficiency values, 18 in all.
	     */
	    private static final int SOLIDFIRE_VOULME_MEASURE_COUNT= 18;

	    /**
	     * Descriptive rows, keyed by "status/name" (the same key passed to addNewMeasure). Each
	     * value is a one-element list holding the fieldSep-joined row string.
	     */
	    public Hashtable solidFireVolumeDDHT = new Hashtable();
		/**
		 * Cleared after the first call, so ListAccounts is requested only once per instance.
		 */
		boolean isFirstTime = true;
	    /**
	     * Maps accountID (as text) to account username. It is filled once from ListAccounts and
	     * reused by every later call.
	     */
	    Hashtable listAllAccountNamesHT = new Hashtable();

	    /**
	     * Passes the arguments to the base class and declares the measure count. It then sets the
	     * shared field separator if no earlier instance has done so.
	     */
	    public SolFireVolTest(String args[]) {
	      super(args);
	      setMeasureCount(SOLIDFIRE_VOULME_MEASURE_COUNT);
	      // initialize the Dimension delimiter only once
	      if(fieldSep.length() == 0) 
	    	synchronized(sync0) {
	          // Second length check inside the lock, so two constructors racing past the outer
	          // check do not both query EgTesterInfo.
	          if(fieldSep.length() == 0) {
	        	  EgTesterInfo my_agentinfo = new EgTesterInfo("agent");
	        	  fieldSep = my_agentinfo.getDDSeparator1();
	          }  		  
	        }      
	    }

	     /**
	      * Production entry point. It runs the full poll with test_mode false, so measures are
	      * handed to addNewMeasure. The passed table is not read.
	      */
	     public void computeMeasures(Hashtable ignore_ret_val) {
		      debugComputeMeasures(ignore_ret_val, false);
		    }
	    /**
	     * Runs one full poll. Any volume whose raw list was built is turned into measures and a
	     * row. The order of the per-volume API calls fixes the index layout: 0 to 9 from
	     * ListVolumes, 10 to 19 from GetVolumeStats, 20 to 22 from GetVolumeEfficiency. In test
	     * mode the interval is forced to 60 seconds and addNewMeasure is skipped, but rows are
	     * still stored.
	     */
	    public void debugComputeMeasures(Hashtable ignore_ret_val,boolean test_mode) {
	    Hashtable  currSolidFireVolumeHT = new Hashtable();
  		// Used only to strip the "volumeID:" head from table keys later; its length plus one
  		// covers the colon.
  		String prefix = "volumeID";
		
			// Fixes the divisor used for rates, so a local run yields deterministic per-second
			// values.
			if(test_mode) {
		      timeSinceLastTest = 60;
		    }
			//Send a Request to retrieve account data only  onetime

			if (isFirstTime) {
				// Done before ListVolumes so that accountID lookups have a map to read. If the
				// request fails, the empty map is still cached and isFirstTime stays false.
				listAllAccountNamesHT = listAllAccountNamesDataHT();
				isFirstTime = false;
			}
          	methodName= "ListVolumes";
	    	requestString = generateRequestString(methodName);
	    	printOut("Method name :"+methodName +",   request String  :"+requestString);
	    	responseString = executeAPIRequest( requestString);

	    	JSONObject ListVolumeObject = null;
	    	// With no ListVolumes response, the whole volume section is skipped. The current table
	    	// stays empty, no measures are emitted, and the stored previous table becomes empty
	    	// too.
	    	if (responseString == null || (responseString.trim().length() == 0)) {
	    		logMessage = "Response for the method "+methodName+" is null or empty";
	    		printOut(logMessage);
		        putWarningMessageToLogfile(logMessage);
		        logMessage = "";
	    	} else {
	 
	    		//Create JSONObject here
	    		try{
	    			ListVolumeObject = new JSONObject(responseString);
	    		} catch (JSONException je2) {
	    			logMessage = ">> JSONException while parsing "+methodName+" : responseString : "+je2.toString();
	    		      printOut(logMessage);
	    		        putErrorMessageToLogfile(logMessage);
	    		        logMessage = "";
	    			je2.printStackTrace();  
	    			// The empty object keeps later steps running. Its missing "result" key makes
	    			// the next get throw, which is caught and logged, so jsonVolumeArrays stays
	    			// null and the volume loop does nothing.
	    			ListVolumeObject = new JSONObject();
	    		}

	    	// Runs even when parsing failed, so it is then handed an empty object.
	    	checkForError(methodName,ListVolumeObject);
	    	
	    	JSONArray jsonVolumeArrays = null;
	    	ArrayList volumeIdAndNameAL= new ArrayList();
	    	try{
	    		// Any JSONException here or on "volumes" leaves jsonVolumeArrays null. That ends
	    		// in the "Could not get the volume id list" warning below.
	    		JSONObject listVolumeResult =(JSONObject) ListVolumeObject.get("result");
		    	try{
		    		jsonVolumeArrays = listVolumeResult.getJSONArray("volumes");
			    	} catch (JSONException je5) {
			    		logMessage = ">> JSONException while parsing ListVolumes : responseString : "+"result :volumes :"+je5.toString();
			    	      printOut(logMessage);
			    	        putErrorMessageToLogfile(logMessage);
			    	        logMessage = "";
			    	        je5.printStackTrace();
			    	}
	    	} catch (JSONException je4) {
	    		
	    		logMessage = ">> JSONException while parsing ListVolumes : responseString : "+"result :"+je4.toString();
	    	      printOut(logMessage);
	    	        putErrorMessageToLogfile(logMessage);
	    	        logMessage = "";
	    	        je4.printStackTrace();
	    	}
		    	String volumeName = null;
		    	String volumeStatus = null;
		    	String volumeAccess = null;
		    	String totalSize = null;
		    	String volumePairs = null;
		    	String accountID = null;
		    	String createTime = null;
		    	String deleteTime = null;
		    	String volumeIQN = null;
		    	String volumeEfficiency512e = null;
		    	

		    	// The null check in the loop condition makes a failed parse skip the loop instead
		    	// of failing.
		    	for(int i=0; jsonVolumeArrays != null && i<jsonVolumeArrays.length(); i++){
		    		try{
		    			JSONObject jsonVolumeArrayObject = jsonVolumeArrays.getJSONObject(i);
		    			// volumeID may arrive as a JSON number or string, so it is turned into
		    			// text and parsed. A volume whose fields throw JSONException is logged and
		    			// left out of both the table and the ID list.
		    			int volumeNumeric = Integer.parseInt(jsonVolumeArrayObject.get("volumeID")+"");
		    			String vID = "volumeID"+":"+volumeNumeric;
		    			printOut("API Result inside jsonVolumeArrays  for "+vID+"  ===>  "+jsonVolumeArrayObject);
		    			ArrayList currentVolumeStatus = new ArrayList();

		    			volumeName =jsonVolumeArrayObject.get("name")+"" ;
		    			volumeStatus= jsonVolumeArrayObject.get("status")+"";
		    			volumeAccess = jsonVolumeArrayObject.get("access")+"";
		    			totalSize= jsonVolumeArrayObject.get("totalSize")+"";
		    			JSONArray volumePairsJSONAray = (JSONArray) jsonVolumeArrayObject.get("volumePairs");
		    			// Stored as "Yes" when the volumePairs array has any entries and "No" when
		    			// it is empty. isVolumePaired later maps these to 0.0 and 1.0.
		    			volumePairs = "No";
		    			if(volumePairsJSONAray.length() > 0){
		    				volumePairs = "Yes";
		    			}
		    			accountID= jsonVolumeArrayObject.get("accountID")+"";
		    			createTime= jsonVolumeArrayObject.get("createTime")+"";
		    			deleteTime= jsonVolumeArrayObject.get("deleteTime")+"";
		    			volumeIQN= jsonVolumeArrayObject.get("iqn")+"";
		    			volumeEfficiency512e= jsonVolumeArrayObject.get("enable512e")+"";

		    			// Layout of the first ten elements: 0 name, 1 status, 2 access, 3 paired
		    			// flag, 4 totalSize, 5 accountID, 6 create time, 7 delete time, 8 IQN, 9
		    			// enable512e. The emit code reads them back by these exact positions.
		    			currentVolumeStatus.add(volumeName);
		    			currentVolumeStatus.add(volumeStatus);
		    			currentVolumeStatus.add(volumeAccess);
		    			currentVolumeStatus.add(volumePairs);
		    			currentVolumeStatus.add(totalSize);
		    			
		    			//convert the create and delete time stamps
		    			String createTimeForEG =convertTimeStampForEG(createTime);
		    			String deleteTimeForEG =convertTimeStampForEG(deleteTime);
		    			currentVolumeStatus.add(accountID);
		    			currentVolumeStatus.add(createTimeForEG);
		    			currentVolumeStatus.add(deleteTimeForEG);
		    			currentVolumeStatus.add(volumeIQN);
		    			currentVolumeStatus.add(volumeEfficiency512e);
		    			// Key format "volumeID:<n>", for example "volumeID:7". The emit code
		    			// strips the head again to get "7".
		    			currSolidFireVolumeHT.put(vID,currentVolumeStatus);
		    			// Holds only IDs whose ListVolumes entry parsed fully, so each ID here has
		    			// a list in currSolidFireVolumeHT.
		    			volumeIdAndNameAL.add(new Integer(volumeNumeric));
		    		} catch (JSONException je) {
		    			logMessage = ">> JSONException while parsing ListVolumes : responseString : "+"result :"+"JSON ARRAY "+je.toString();
		    		      printOut(logMessage);
		    		        putErrorMessageToLogfile(logMessage);
		    		        logMessage = "";
		    			je.printStackTrace();
		    		}


		    	}

		    	// Entered when at least one volume parsed. Per-volume stats and efficiency calls
		    	// happen only inside it.
		    	if (volumeIdAndNameAL !=null && (!volumeIdAndNameAL.isEmpty()) &&  volumeIdAndNameAL.size() > 0){
		    		int arrsize = volumeIdAndNameAL.size();
		    		int volumeId = -1;

		    		if (!volumeIdAndNameAL.isEmpty() &&  arrsize > 0){

		    			for(int i=0; i<arrsize; i++){
		    				volumeId =((Integer)volumeIdAndNameAL.get(i)).intValue();

		    				String vID = "volumeID"+":"+volumeId;

		    				// Two requests are made per volume, stats first and then efficiency.
		    				// Swapping them would shift the indexes 10 to 22 that the emit code
		    				// relies on.
		    				requestString = generateRequestStringForVolume( volumeId);
			    	    	printOut ("Request string for GetVolumeStats with volume ID :"+requestString);
					    	responseString = executeAPIRequest( requestString);
					    	printOut("<==================>responseString  for the volume "+volumeId+"   : "+responseString);	
					    	
					    	if (responseString == null || (responseString.trim().length() == 0)) {
					    		logMessage = "Response for the method GetVolumeStats is null or empty";
					    		if (currSolidFireVolumeHT.containsKey(vID)) {
					    			ArrayList volumeStatsAL = (ArrayList) currSolidFireVolumeHT.get(vID);
					    			// Ten nulls keep the efficiency values at indexes 20 to 22
					    			// even when stats are missing.
					    			for (int k = 0; k < 10; k++) volumeStatsAL.add(null);
					    		}
					    		printOut(logMessage);
						        putWarningMessageToLogfile(logMessage);
						        logMessage = "";
					    	}else {
						    	JSONObject getVolumeStatsObject = null;
						    	try{
						    		getVolumeStatsObject = new JSONObject(responseString);
						    	} catch (JSONException je3) {
						    		logMessage = ">> JSONException while parsing GetVolumeStats : responseString  : "+je3.toString();
						    	      printOut(logMessage);
						    	        putErrorMessageToLogfile(logMessage);
						    	        logMessage = "";
						    		je3.printStackTrace();
						    		getVolumeStatsObject = new JSONObject();
						    	}
						    	// A parse failure again leaves an empty object here, so the
						    	// "result" lookup below throws and all ten stat strings stay null.
						    	checkForError(methodName,getVolumeStatsObject);
						    	JSONObject volumeStatObject = null;
						    	String clientQueueDepth = null;
						    	String volumeSize = null;
						    	String volumeUtilization = null;
						    	String latencyUSec = null;
						    	String readLatencyUSec   = null;
						    	String writeLatencyUSec   = null;
						    	String readBytes = null;
						    	String writeBytes = null;
						    	String readOps= null;
						    	String writeOps = null;

						    	try{
									 // If any key is missing, the JSONException stops the
									 // extraction partway. The fields not yet read stay null, but
									 // all ten are still appended below, so the list length stays
									 // fixed.
									 volumeStatObject  = (JSONObject)((JSONObject)getVolumeStatsObject.get("result")).get("volumeStats");
							    	 clientQueueDepth= volumeStatObject.get("clientQueueDepth")+"";
							    	 volumeSize= volumeStatObject.get("volumeSize")+"";
							    	 volumeUtilization= volumeStatObject.get("volumeUtilization")+"";
							    	 latencyUSec= volumeStatObject.get("latencyUSec")+"";
							    	 readLatencyUSec   =volumeStatObject.get("readLatencyUSec")+"" ;
							    	 writeLatencyUSec   = volumeStatObject.get("writeLatencyUSec")+"";
							    	 readBytes = volumeStatObject.get("readBytes")+"";
							    	 writeBytes=volumeStatObject.get("writeBytes")+"";
							    	 readOps=  volumeStatObject.get("readOps")+"";
							    	 writeOps=  volumeStatObject.get("writeOps")+"";
								} catch (JSONException je6) {
									logMessage = ">> JSONException while parsing GetVolumeStats : responseString  : "+"result :"+"volumeStats  "+je6.toString();
							    	      printOut(logMessage);
							    	        putErrorMessageToLogfile(logMessage);
							    	        logMessage = "";
							    	        je6.printStackTrace();
								}

						    	// Appends exactly ten entries (indexes 10 to 19), whether they
						    	// were parsed or left null.
						    	if (currSolidFireVolumeHT.containsKey(vID)) {
						    		ArrayList volumeStatsAL = (ArrayList) currSolidFireVolumeHT.get(vID);

						    		//add the volume statistics
						    		volumeStatsAL.add(clientQueueDepth);
						    		volumeStatsAL.add(volumeSize);
						    		volumeStatsAL.add(volumeUtilization);
						    		volumeStatsAL.add(latencyUSec);
						    		volumeStatsAL.add(readLatencyUSec);
						    		volumeStatsAL.add(writeLatencyUSec);
						    		volumeStatsAL.add(readBytes);
						    		volumeStatsAL.add(writeBytes);
						    		volumeStatsAL.add(readOps);
						    		volumeStatsAL.add(writeOps);	    		
					    		} //end of if

				    		}// end of else

				    	   // *******************************************************
				    	   // Retrieve Volume Efficiency Measures -- start
				    	   // *******************************************************
					    	requestString = generateRequestStringForVolumeEfficiency( volumeId);
				    	    printOut ("Request string for GetVolumeEfficiency with volume ID :"+requestString);
				    	     responseString = executeAPIRequest( requestString);
					    	printOut("<==================>responseString  for the volume "+volumeId+"   : "+responseString);	
					    	if (responseString == null || (responseString.trim().length() == 0)) {
					    		logMessage = "Response for the method GetVolumeEfficiency is null or empty";
					    		if (currSolidFireVolumeHT.containsKey(vID)) {
					    			ArrayList volumeEfficiencyAL = (ArrayList) currSolidFireVolumeHT.get(vID);
					    			// Three nulls fill indexes 20 to 22, so every processed volume
					    			// ends with 23 elements.
					    			for (int k = 0; k < 3; k++) volumeEfficiencyAL.add(null);
					    		}
					    		printOut(logMessage);
						        putErrorMessageToLogfile(logMessage);
						        logMessage = "";
					    	} else {
						    	//Create JSONObject here
						    	JSONObject getVolumeEfficiencyObject = null;
						    	try{
						    		getVolumeEfficiencyObject = new JSONObject(responseString);
						    	} catch (JSONException je3) {
						    		je3.printStackTrace();
						    		// The parse error is only printed. The empty object makes the
						    		// "result" lookup below throw, which is logged, and the three
						    		// values stay null.
						    		getVolumeEfficiencyObject = new JSONObject();
						    	}		    	
						    	checkForError(methodName,getVolumeEfficiencyObject);
						    	String compression     = null;
						    	String deduplication = null;
						    	String thinProvisioning = null;       	
								JSONObject VolumeEfficiencyObject        = null;
										
						    	try{
						    		VolumeEfficiencyObject  = (JSONObject)getVolumeEfficiencyObject.get("result");
						    		// These three values are later rounded to two places and
						    		// summed into the efficiency measure.
						    		compression = VolumeEfficiencyObject.get("compression")+"";
						    		deduplication = VolumeEfficiencyObject.get("deduplication")+"";
						    		thinProvisioning = VolumeEfficiencyObject.get("thinProvisioning")+"";
								} catch (JSONException je7 ) {
									logMessage = ">> JSONException while parsing GetVolumeEfficiency :"+"result : "+je7.toString();
							    	      printOut(logMessage);
							    	        putErrorMessageToLogfile(logMessage);
							    	        logMessage = "";
							    	        je7.printStackTrace();
										}
						    	if (currSolidFireVolumeHT.containsKey(vID)) {
						    		ArrayList volumeEfficiencyAL = (ArrayList) currSolidFireVolumeHT.get(vID);
						    		//add the efficiency values
						    		volumeEfficiencyAL.add(compression);
						    		volumeEfficiencyAL.add(deduplication);
						    		volumeEfficiencyAL.add(thinProvisioning);
					    		}
					    	} //end of else
			    	 // *******************************************************
			    	 // Retrieve Volume Efficiency Measures -- end 
			    	// *******************************************************
		    			
		       		} // end of for loop  ========================>
		    		}
		    	}
		    	else{
		    		// Reached when ListVolumes gave no volume that parsed. The current table is
		    		// then empty, so the emit loop below does nothing.
		    		logMessage = "Could not get the volume id list ";
		    		  printOut(logMessage);
			    	  putWarningMessageToLogfile(logMessage);
			    	  logMessage  = "";
		    	}
		    	
		        printOut("currSolidFireVolumeHT   :"+currSolidFireVolumeHT);
	    	}
	    	
		        // Builds measures and a row for each volume in the current table, in Hashtable key
		        // order. When it finishes, the current table becomes the previous one for the next
		        // call, even if it is empty.
		        if (currSolidFireVolumeHT !=null && (!currSolidFireVolumeHT.isEmpty()) &&  currSolidFireVolumeHT.size() > 0){
		        Enumeration volumesEnum =currSolidFireVolumeHT.keys();
			    	while (volumesEnum.hasMoreElements()) {
			    	    String currentVolumeID= (String) volumesEnum.nextElement();

			    		 // A non-empty previous table means an earlier poll succeeded, so real
			    		 // rates can be computed. A volume absent from the previous table gets no
			    		 // measures and no row in this call.
			    		 if (prevSolidFireVolumeHT !=null && (!prevSolidFireVolumeHT.isEmpty()) &&  prevSolidFireVolumeHT.size() > 0){
				    		 ArrayList  prevVolumeStatsAL = (ArrayList) prevSolidFireVolumeHT.get(currentVolumeID);
				    		 ArrayList  currVolumeStatsAL = (ArrayList) currSolidFireVolumeHT.get(currentVolumeID);
				    		 if (prevVolumeStatsAL !=null && currVolumeStatsAL!=null ){
				    		
				    		 String volumeName       = (String)currVolumeStatsAL.get(0);
				    		 String volumeStatus     = (String)currVolumeStatsAL.get(1);
				    		 double volumeAccess     = volumeAccess(currVolumeStatsAL.get(2)+"");
				    		 double isVolumePaired = isVolumePaired(currVolumeStatsAL.get(3)+"");
				    		 // sizes are converted from bytes to GB
				    		 double volumeTotalSize=  roundDouble(stringToDouble((String)currVolumeStatsAL.get(4))/1.073741824E09,2);
				    		 // Element 5 holds the accountID, which is used below as the key into
				    		 // the account name map.
				    		 String accountName = (String)currVolumeStatsAL.get(5);
			    			 String createTime = (String)currVolumeStatsAL.get(6);
			    			 String deleteTime = (String)currVolumeStatsAL.get(7);
			    			 String volumeIQN = (String)currVolumeStatsAL.get(8);
			    			 // Element 9 is the enable512e value taken from ListVolumes. It is
			    			 // shown as the sixth field of the row.
			    			 String burstIOPS = (String)currVolumeStatsAL.get(9);
				    		 double clientQueueDepth = stringToDouble((String)currVolumeStatsAL.get(10));
				    		 double volumeSize =  roundDouble(stringToDouble((String)currVolumeStatsAL.get(11))/1.073741824E09,2);
				    		 double volumeUtilization = stringToDouble((String)currVolumeStatsAL.get(12));
				    		 double latencyUSec = stringToDouble((String)currVolumeStatsAL.get(13));
				    		 double readLatencyUSec = stringToDouble((String)currVolumeStatsAL.get(14));
				    		 double writeLatencyUSec = stringToDouble((String)currVolumeStatsAL.get(15));
				    		 double readBytes =   stringToDouble((String)currVolumeStatsAL.get(16));
				    		 double writeBytes =  stringToDouble((String)currVolumeStatsAL.get(17));
				    		 double readOps =   stringToDouble((String)currVolumeStatsAL.get(18));
				    		 double writeOps =  stringToDouble((String)currVolumeStatsAL.get(19));
				    		 
				    		 // Only the four counters are read from the previous list. The other
				    		 // fields always come from the current poll.
				    		 double prevReadBytes =  stringToDouble((String)prevVolumeStatsAL.get(16));
				    		 double prevWriteBytes =  stringToDouble((String)prevVolumeStatsAL.get(17));
				    		 double prevReadOps =  stringToDouble((String)prevVolumeStatsAL.get(18));
				    		 double prevWriteOps =  stringToDouble((String)prevVolumeStatsAL.get(19));
							 // round compression, deduplication and thin provisioning to 2 decimals
				    		 double compression =  stringToDouble((String)currVolumeStatsAL.get(20));
					    	 compression= roundDouble(compression,2);
				    		 double deduplication =  stringToDouble((String)currVolumeStatsAL.get(21));
					    	 deduplication= roundDouble(deduplication,2);
				    		 double thinProvisioning =  stringToDouble((String)currVolumeStatsAL.get(22));
					    	 thinProvisioning= roundDouble(thinProvisioning,2);
				    		 // The efficiency measure is the plain sum of the three rounded
				    		 // values, for example 1.5 + 2.0 + 3.25 = 6.75.
				    		 double efficiency = compression+deduplication+thinProvisioning;
					    	 efficiency= roundDouble(efficiency,2);

					    	 // difference to the previous values
				    		 double readBytesDiff = readBytes-prevReadBytes;
				    		 double writeBytesDiff   = writeBytes-prevWriteBytes;
				    		 double readOpsDiff = readOps-prevReadOps;
				    		 double writeOpsDiff = writeOps-prevWriteOps;	
				    		   // now compute the rates
				    		 double readBytesRate = readBytesDiff/timeSinceLastTest;
				    		 readBytesRate = roundDouble(readBytesRate,2);
				    		 double writeBytesRate = writeBytesDiff/timeSinceLastTest;
				    		 writeBytesRate = roundDouble(writeBytesRate,2);
				    		 double totalBytesRate = readBytesRate+writeBytesRate;
		
				    		 double readOpsRate = readOpsDiff/timeSinceLastTest;
				    		 readOpsRate = roundDouble(readOpsRate,2);

				    		 double writeOpsRate = writeOpsDiff/timeSinceLastTest;
				    		 writeOpsRate = roundDouble(writeOpsRate,2);
				    		 double totalOpsRate = readOpsRate+writeOpsRate;
		
				    	     // The order must stay fixed: access, paired, total size, queue depth,
				    	     // size, three latencies, six rates, then compression, deduplication,
				    	     // thin provisioning and efficiency. This gives 18 entries, matching
				    	     // the declared measure count.
				    	     ArrayList measureArrayList = new ArrayList(); 
				    	      
				    		 measureArrayList.add(new Double(volumeAccess));
				    		 measureArrayList.add(new Double(isVolumePaired));
				    		 measureArrayList.add(new Double(volumeTotalSize));
				    		 measureArrayList.add(new Double(clientQueueDepth));
				    		 measureArrayList.add(new Double(volumeSize));
				    		 measureArrayList.add(new Double(latencyUSec));
				    		 measureArrayList.add(new Double(readLatencyUSec));
				    		 measureArrayList.add(new Double(writeLatencyUSec));
				    		 
				    		 measureArrayList.add(new Double( readBytesRate));
				    		 measureArrayList.add(new Double( writeBytesRate));
				    		 measureArrayList.add(new Double( totalBytesRate));
				    		 measureArrayList.add(new Double( readOpsRate));
				    		 measureArrayList.add(new Double( writeOpsRate));
				    		 measureArrayList.add(new Double( totalOpsRate));

				    		 measureArrayList.add(new Double(compression));
				    		 measureArrayList.add(new Double(deduplication));
				    		 measureArrayList.add(new Double(thinProvisioning));
				    		 measureArrayList.add(new Double(efficiency));
		
				    			// Key joins status and name with a slash, for example
				    			// "active/vol1". The same key is used for the measures and the
				    			// descriptive row.
				    			String volNamewithDeviceIDExtracted = volumeStatus+"/"+volumeName;		    			
								// In test mode measures are only printed. The row is still stored
								// below.
								if(!test_mode) {
									addNewMeasure(volNamewithDeviceIDExtracted,measureArrayList);
								}

				    			// Removes "volumeID:" from the key, so "volumeID:7" gives "7".
				    			String volumeIDExtracted = currentVolumeID.substring(prefix.length()+1);
				    			String volumeStatusExtracted = volumeUtilizationState(volumeUtilization);
				    		 	// An accountID missing from the cached map yields null, which
				    		 	// string joining writes as the text "null".
				    		 	String accountInfo = (String)listAllAccountNamesHT.get(accountName);
				    			// Row fields in order: volume ID, account username, create time,
				    			// delete time, IQN, enable512e value, and utilization text.
				    			String rowContent = volumeIDExtracted+ fieldSep+ accountInfo+ fieldSep+ createTime+ fieldSep+deleteTime+fieldSep+volumeIQN+fieldSep+burstIOPS+fieldSep+volumeStatusExtracted;
				    				
				    		    ArrayList dimArrayList = new ArrayList();
							    dimArrayList.add(rowContent);

							    // A second volume with the same status and name replaces the
							    // earlier row under that key.
							    solidFireVolumeDDHT.put(volNamewithDeviceIDExtracted, dimArrayList);
				    		 
				    		 printOut ("Info  :"+volNamewithDeviceIDExtracted+" Measure ArrayList :"+ measureArrayList);
				    		 printOut ("Info  :"+volNamewithDeviceIDExtracted+" DD ArrayList :"+ dimArrayList);

				    	 }//end of if
				     }
				     else{

			    		 // First successful poll, or the poll after an empty one. All volumes are
			    		 // emitted, with the six rate slots set to -5.0 because there are no
			    		 // earlier counters to subtract.
			    		 ArrayList  currVolumeStatsAL = (ArrayList) currSolidFireVolumeHT.get(currentVolumeID);

			    		 String volumeName       = (String)currVolumeStatsAL.get(0);
			    		 String volumeStatus     = (String)currVolumeStatsAL.get(1);
			    		 double volumeAccess     = volumeAccess(currVolumeStatsAL.get(2)+"");
			    		 double isVolumePaired = isVolumePaired(currVolumeStatsAL.get(3)+"");
			    		 // sizes are converted from bytes to GB
			    		 double volumeTotalSize=  roundDouble(stringToDouble((String)currVolumeStatsAL.get(4))/1.073741824E09,2);
			    		 String accountName = (String)currVolumeStatsAL.get(5);
		    			 String createTime = (String)currVolumeStatsAL.get(6);
		    			 String deleteTime = (String)currVolumeStatsAL.get(7);
		    			 String volumeIQN = (String)currVolumeStatsAL.get(8);
		    			 String burstIOPS = (String)currVolumeStatsAL.get(9);
			    		 double clientQueueDepth = stringToDouble((String)currVolumeStatsAL.get(10));
			    		 double volumeSize =  roundDouble(stringToDouble((String)currVolumeStatsAL.get(11))/1.073741824E09,2);
			    		 double volumeUtilization = stringToDouble((String)currVolumeStatsAL.get(12));
			    		 double latencyUSec = stringToDouble((String)currVolumeStatsAL.get(13));
			    		 double readLatencyUSec = stringToDouble((String)currVolumeStatsAL.get(14));
			    		 double writeLatencyUSec = stringToDouble((String)currVolumeStatsAL.get(15));
			    		    		 double compression =  stringToDouble((String)currVolumeStatsAL.get(20));
			    		    			 // round compression, deduplication and thin provisioning to 2 decimals
			    		    				 compression= roundDouble(compression,2);
			    		    					double deduplication =  stringToDouble((String)currVolumeStatsAL.get(21));
			    		    				 deduplication= roundDouble(deduplication,2);
			    		    					double thinProvisioning =  stringToDouble((String)currVolumeStatsAL.get(22));
			    		    				 thinProvisioning= roundDouble(thinProvisioning,2);
			    		    					double efficiency = compression+deduplication+thinProvisioning;
			    		    				 efficiency= roundDouble(efficiency,2);

			    		    				     ArrayList measureArrayList = new ArrayList(); 
			    		    				      
			    		    					 measureArrayList.add(new Double(volumeAccess));
			    		    					 measureArrayList.add(new Double(isVolumePaired));
			    		    					 measureArrayList.add(new Double(volumeTotalSize));
			    		    					 measureArrayList.add(new Double(clientQueueDepth));
			    		    					 measureArrayList.add(new Double(volumeSize));
			    		    					 measureArrayList.add(new Double(latencyUSec));
			    		    					 measureArrayList.add(new Double(readLatencyUSec));
			    		    					 measureArrayList.add(new Double(writeLatencyUSec));
			    		    					 
			    		    					 // no previous values yet, so the rates are reported as -5
			    		    					 measureArrayList.add(new Double( -5.0));
			    		    					 measureArrayList.add(new Double( -5.0));
			    		    					 measureArrayList.add(new Double( -5.0));
			    		    					 measureArrayList.add(new Double( -5.0));
			    		    					 measureArrayList.add(new Double( -5.0));
			    		    					 measureArrayList.add(new Double( -5.0));

			    		    					 measureArrayList.add(new Double(compression));
			    		    					 measureArrayList.add(new Double(deduplication));
			    		    					 measureArrayList.add(new Double(thinProvisioning));
			    		    					 measureArrayList.add(new Double(efficiency));
			    				
		    					    			// Same key form and row layout as the branch above,
		    					    			// so rows from either branch look the same.
		    					    			String volNamewithDeviceIDExtracted = volumeStatus+"/"+volumeName;		    			
		    					    					if(!test_mode) {
		    			    		             	addNewMeasure(volNamewithDeviceIDExtracted,measureArrayList);
		    			    					}
		    					    		 printOut ("Else Info :"+volNamewithDeviceIDExtracted+"  MeasureArrayList :"+ measureArrayList);

		    					    			String volumeIDExtracted = currentVolumeID.substring(prefix.length()+1);
		    					    			String volumeStatusExtracted = volumeUtilizationState(volumeUtilization);
		    					    		 	String accountInfo = (String)listAllAccountNamesHT.get(accountName);
		    					    			String rowContent = volumeIDExtracted+ fieldSep+ accountInfo+ fieldSep+ createTime+ fieldSep+deleteTime+fieldSep+volumeIQN+fieldSep+burstIOPS+fieldSep+volumeStatusExtracted;
		    					    				
		    					    		    ArrayList dimArrayList = new ArrayList();
		    								    dimArrayList.add(rowContent);
		    								    solidFireVolumeDDHT.put(volNamewithDeviceIDExtracted, dimArrayList);
		    					    		 
		    					    		 printOut ("Else Info :"+volNamewithDeviceIDExtracted+"  DD ArrayList :"+ dimArrayList);


				    	 }//end of else
		    		 
				  } // end of while loop
		     }
	    	  // now put the currentVolumeHT into prevSolidFireVolumeHT to be used next check
		         prevSolidFireVolumeHT = currSolidFireVolumeHT;
		    	
		    }// end of debugComputeMeasures
		// retrieving the entire account information from Solidfire
		private Hashtable listAllAccountNamesDataHT(){
				Hashtable accountsNamesHT = new Hashtable();
			    String methodName = "ListAccounts";
				 //generate Request String for ListAccounts
			    String requestString = generateRequestString(methodName);
			    	printOut("Method name :"+methodName +",   request String  :"+requestString);
			    //execute Request to get data form solidFire
			    String responseString = executeAPIRequest( requestString);
			    
			    // check for null or empty
			    	if (responseString == null || (responseString.trim().length() == 0)) {
			    		logMessage = "Response for the method "+methodName+" is null or empty";
			    		printOut(logMessage);
				        putWarningMessageToLogfile(logMessage);
				        logMessage = "";
			    		
			    	} else {
			 
			    		//Create JSONObject here
			    		JSONObject ListAccountObject = null;
			    		try{
			    			// Unlike the ListVolumes parse, a failure here leaves the object null.
			    			// The null checks below then skip the lookups.
			    			ListAccountObject = new JSONObject(responseString);
			    		} catch (JSONException je2) {
			    			logMessage = ">> JSONException while parsing "+methodName+":responseString : "+je2.toString();
			    		      printOut(logMessage);
			    		        putErrorMessageToLogfile(logMessage);
			    		        logMessage = "";		    			
			    			je2.printStackTrace();  
			    		}
			    	// May be handed null when parsing failed above.
			    	checkForError(methodName,ListAccountObject);
			    	JSONObject listAccountResult = null;
			    	try{
				    	 // The null guard lets a failed parse fall through to an empty map.
				    	 if (ListAccountObject != null) listAccountResult = (JSONObject) ListAccountObject.get("result");
				    	 printOut("API Result  for"+1+" "+methodName+"  : "+listAccountResult);
			    	} catch (JSONException je) {
			    		logMessage = ">> JSONException while parsing ListAccounts:responseString :result  "+je.toString();
			    	      printOut(logMessage);
			    	        putErrorMessageToLogfile(logMessage);
			    	        logMessage = "";
			    		je.printStackTrace();
			    	}
			    	JSONArray jsonAccountArrays = null;
			    	try{
			    		// Skipped if "result" could not be read above.
			    		if (listAccountResult != null) jsonAccountArrays = listAccountResult.getJSONArray("accounts");
			    	} catch (JSONException  e) {
			    		logMessage = ">> JSONException while parsing ListAccounts:responseString :result :accounts "+e.toString();
			    	      printOut(logMessage);
			    	        putErrorMessageToLogfile(logMessage);
			    	        logMessage = "";
			    		e.printStackTrace();
			    	}
			    	String accountID = null;
			    	String accountName=null;

			    	for(int i=0; jsonAccountArrays != null && i<jsonAccountArrays.length(); i++){
			    		try{
				    		JSONObject jsonAccountArrayObject = jsonAccountArrays.getJSONObject(i);
			    			// Both fields are turned into text, so the keys match the text
			    			// accountID stored at index 5 of each volume list. A later account
			    			// with the same ID overwrites the earlier one.
			    			accountID = jsonAccountArrayObject.get("accountID")+"";
							accountName = jsonAccountArrayObject.get("username")+"";
					    	// Put account number AccountName into accountsNameHT
							accountsNamesHT.put(accountID,accountName);
				    		
			    		} catch (JSONException je) {
			    			logMessage = ">> JSONException while parsing ListAccounts:responseString :result :accounts  :"+"JSON Arrays "+je.toString();
			    		      printOut(logMessage);
			    		        putErrorMessageToLogfile(logMessage);
			    		        logMessage = "";
			    			je.printStackTrace();
			    		}

			    	}// end of for loop to extract all account information	
			    	} // end of else
			 	 printOut ("accountsNameHT  :"+accountsNamesHT);
				 // The caller caches this map for the lifetime of the instance.
				 return 	accountsNamesHT;

		} 
		    
		    /**
		     * Drops all collected rows by swapping in a new table. The previous-poll table is
		     * untouched, so rates can still be computed on the next call.
		     */
		    public void freeTest() {
		    	solidFireVolumeDDHT = new Hashtable();
		    }

		    
		    
		    //********************* Get Values Helper Methods - start ***********************//
		    private String volumeUtilizationState(double volumeUtilizationDouble) {
		    	// Exactly 0.0 and exactly 1.0 get their own texts, and any value above 1.0 means
		    	// burst. Anything else, such as 0.5 or a negative value, keeps "-".
		    	String volumeUtilization ="-";
		    	/*
		    	 * above 1: burst
		    	 * 1: max
		    	 * 0: not used
		    	 */
		    	if(volumeUtilizationDouble
		    			 == 0.0){
		    		volumeUtilization = "Client is not using the volume";
		    	}
		    	else if(volumeUtilizationDouble
		    			 == 1.0){
		    		volumeUtilization = "Client is using their max";
		    	}
		    	else if(volumeUtilizationDouble > 1.0){
		    		volumeUtilization = "Client is using their burst";
		    	}
		     return volumeUtilization;
		    }
		   
		    /**
		     * Maps "active", "init" and "deleted" (case ignored) to 0.0, 1.0 and 2.0. Any other
		     * trimmed text gives -1.0.
		     */
		    private double volumeCurrentStatus(String currentStatus) {
		    	double currStatus;
		    	if((currentStatus != null) && currentStatus.trim().length() != 0)
		    	    try {
		    		currentStatus = currentStatus.trim();
		    	} catch (Exception e) {
		    		currStatus = -1.0;
		    	    }
		    	else
		    	    currStatus = -1.0;
		    	if(currentStatus.equalsIgnoreCase("active"))
		    	    currStatus = 0.0;
		    	else
		    	if(currentStatus.equalsIgnoreCase("init"))
		    	    currStatus = 1.0;
		    	else
		    	if(currentStatus.equalsIgnoreCase("deleted"))
		    	    currStatus = 2.0;
		    	else
		    	    currStatus = -1.0;
		    	return currStatus;
		    }
		    
		    /**
		     * Maps readWrite, readOnly, locked and replicationTarget (case ignored) to 0.0 through
		     * 3.0, and other text to -1.0. The caller always passes element+"", so a null element
		     * arrives as "null" and maps to -1.0.
		     */
		    private double volumeAccess(String volumeaccess) {
		    	double volAccess;
		    	if((volumeaccess != null) && volumeaccess.trim().length() != 0)
		    	    try {
		    	    volumeaccess=volumeaccess.trim();
		    	} catch (Exception e) {
		    	    volAccess = -1.0;
		    	    }
		    	else
		    	    volAccess = -1.0;
		    	if(volumeaccess.equalsIgnoreCase("readWrite"))
		    	    volAccess = 0.0;
		    	else
		    	if(volumeaccess.equalsIgnoreCase("readOnly"))
		    	    volAccess = 1.0;
		    	else
		    	if(volumeaccess.equalsIgnoreCase("locked"))
		    	    volAccess = 2.0;
		    	else
		    	if(volumeaccess.equalsIgnoreCase("replicationTarget"))
		    	    volAccess = 3.0;
		    	else
		    	    volAccess = -1.0;
		    	return volAccess;
		    }
		    
		    /**
		     * "Yes" maps to 0.0 and "No" to 1.0, case ignored. Any other text, including "null"
		     * from a missing element, gives -1.0.
		     */
		    private double isVolumePaired(String isvolumepaired) {
		    	double isVolumePaired;
		    	if((isvolumepaired != null) && isvolumepaired.trim().length() != 0)
		    	    try {
		    	    isvolumepaired=isvolumepaired.trim();
		    	} catch (Exception e) {
		    		isVolumePaired = -1.0;
		    	    }
		    	else
		    	    isVolumePaired = -1.0;
		    	if(isvolumepaired.equalsIgnoreCase("Yes"))
		    	    isVolumePaired = 0.0;
		    	else
		    	if(isvolumepaired.equalsIgnoreCase("No"))
		    	    isVolumePaired = 1.0;
		    	else
		    	    isVolumePaired = -1.0;
		    	return isVolumePaired;
		    }
		   
		    //## For Testing the code locally during development
		    public static void main(String argv[]) {
		      // Two test-mode polls: the first reports -5.0 for every rate, and the second divides
		      // the counter changes by the fixed 60 seconds.
		      SolFireVolTest stest = new SolFireVolTest(argv);
		      stest.debugComputeMeasures(new Hashtable(), true);    
		      stest.debugComputeMeasures(new Hashtable(), true); // second run computes the rates against the first
		    }
		    
		 }// end of class <SolFireVolTest>
