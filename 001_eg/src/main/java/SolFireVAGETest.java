/*
 * Collects per-group measures for storage volume access groups through an HTTP-style JSON API. One
 * ListVolumeAccessGroups call gives each group's name and its counts of deleted volumes, volumes
 * and initiators, which are stored under a prefixed group ID. For each stored group, a second
 * efficiency request adds the missing-volume count and the compression, deduplication and
 * thin-provisioning figures, producing an eight-value list keyed by group name. When that second
 * call gives nothing usable, the last five values become -5. Lists go to addNewMeasure only when
 * debug is false.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolFireVAGETest extends SolidFireBase 
{

  /**
   * Shared by both phases: after a run, requestString and responseString hold the last per-group
   * efficiency call, while methodName stays "ListVolumeAccessGroups" and also appears in the
   * per-group log messages.
   */
  private String methodName = null;
  private String requestString = null;
  private String responseString = null;
  /**
   * Static and loaded at most once from the agent's detailed-diagnosis separator; it starts empty
   * so the constructor can tell that it has not been loaded yet.
   */
  private static String fieldSep = new String("");
  /**
   * Lock object used only to guard the one-time load of fieldSep.
   */
  private static String sync0 = new String("x");

  /**
   * Matches the eight entries of every list built in debugComputeMeasures: three counts, missing
   * volumes, three efficiency figures and their sum.
   */
  private static final int SOLIDFIRE_VOLUME_ACCESS_GROUPS_MEASURE_COUNT = 8;

    
  public SolFireVAGETest(String[] args) 
  {
    super(args);
    setMeasureCount(SOLIDFIRE_VOLUME_ACCESS_GROUPS_MEASURE_COUNT);
    
    // The outer check avoids taking the lock once the separator is loaded; the inner check stops a
    // second constructor that was waiting on the lock from loading it again.
    if (fieldSep.length() == 0) {
      synchronized (sync0) {
        if (fieldSep.length() == 0) {
          fieldSep = new EgTesterInfo("agent").getDDSeparator1();
        }
      }
    }
  }

	
  
  public void computeMeasures(Hashtable params) 
  {
    
    debugComputeMeasures(params, false);
  }


  public void debugComputeMeasures(Hashtable params, boolean debug) 
  {  
   	
    // Maps "volumeAccessGroupID:<id>" to a list of the group name and three Double counts, filled
    // from the first API call and read back in the second phase.
    Hashtable accountIDsHT = new Hashtable();
    
    // Keyed by group name, so if two groups share a name, the one processed later replaces the
    // earlier list.
    Hashtable measureHT = new Hashtable();

    methodName = "ListVolumeAccessGroups";
    
   
    requestString = generateRequestStringForListVolumeAccessGroup (methodName);
    printOut(new StringBuffer().append("Method name :").append(methodName).append(",   request String  :").
							  append(requestString).toString());
    
    // A null or blank reply leaves accountIDsHT empty, so the method ends with the "Could not get
    // the volumeAccessGroupID list" warning.
    responseString =  executeAPIRequest(requestString);      

    if((responseString == null) || (responseString.trim().length() == 0)) {
      logMessage =  new StringBuffer().append("Response for the method ").append(methodName).append(" is null or empty")
	.toString();
      printOut(logMessage);
      putWarningMessageToLogfile(logMessage);
      logMessage = "";
    }
    else {

      JSONObject responseString_obj = null;

      try {
	responseString_obj  = new JSONObject(responseString);
      } 
      catch(JSONException exception) {
	logMessage = new StringBuffer().append(">> JSONException while parsing ListVolumeAccessGroups : responseString : ")
	  .append(exception.toString()).toString();
	printOut(logMessage);
	putErrorMessageToLogfile(logMessage);
	logMessage = "";
	exception.printStackTrace();
      }


      // Runs the inherited error check on the parsed reply before the "result" object is read.
      checkForError(methodName,responseString_obj);


      JSONObject  result_obj = null;
		
      try {
	// Expected reply shape: {"result": {"volumeAccessGroups": [ ... ]}}, with one object per
	// group.
	result_obj = (JSONObject) responseString_obj.get("result");
      }    
      catch(JSONException exception) {
	logMessage = new StringBuffer().append(">> JSONException while parsing ListVolumeAccessGroups : responseString :result ")
	  .append(exception.toString()).toString();
	printOut(logMessage);
	putErrorMessageToLogfile(logMessage);
	logMessage = "";
	exception.printStackTrace();
      }

      JSONArray  volumeAccountGroups_jsonArray = null;

      try {
	volumeAccountGroups_jsonArray  = (JSONArray) result_obj.get("volumeAccessGroups");
      }
      catch(JSONException exception) {
	logMessage = new StringBuffer().append(">> JSONException while parsing ListVolumeAccessGroups : responseString :result :volumeAccessGroups ")
	  .append(exception.toString()).toString();
	printOut(logMessage);
	putErrorMessageToLogfile(logMessage);
	logMessage = "";
	exception.printStackTrace();
      }



      for(int i=0; i < volumeAccountGroups_jsonArray.length(); i++) {  
		                  
	// Set to -5 before parsing; each successfully parsed group overwrites it.
	int volumeAccountGroupsID = -5;
				
	try {
	  JSONObject volumeAccountGroups_JSONObj = volumeAccountGroups_jsonArray.getJSONObject(i);
			
	  // The ID goes through a StringBuffer, so a JSON number 7 becomes the text "7" before
	  // parsing, and the key becomes "volumeAccessGroupID:7".
	  volumeAccountGroupsID = Integer.parseInt(new StringBuffer().
						   append(volumeAccountGroups_JSONObj.get("volumeAccessGroupID")).toString());

	  String  volumeAccountID_KEY = new StringBuffer().append("volumeAccessGroupID:").append(volumeAccountGroupsID).toString();

	  String volumeAccountUserName = new StringBuffer().append(volumeAccountGroups_JSONObj.get("name")).toString();
				
	  JSONArray deletedVolume_jsonArray  = volumeAccountGroups_JSONObj.getJSONArray("deletedVolumes");
	  // Holds the number of entries in deletedVolumes; the list stores it first.
	  int deviceVolume = deletedVolume_jsonArray.length();
				
	  JSONArray active_Volumes_jsonArray  = volumeAccountGroups_JSONObj.getJSONArray("volumes");
	  int activeVolumeCount = active_Volumes_jsonArray.length();
				
	  JSONArray initiator_jsonArray  = volumeAccountGroups_JSONObj.getJSONArray("initiators");
	  int initiatorsCount = initiator_jsonArray.length();

	  // The entries must stay in the order name, deleted, volumes, initiators, because the second
	  // phase reads them back by index 0 to 3.
	  ArrayList volumeAccountData = new ArrayList();
	  volumeAccountData.add(volumeAccountUserName);
	  volumeAccountData.add(new Double(deviceVolume));
	  volumeAccountData.add(new Double(activeVolumeCount));
	  volumeAccountData.add(new Double(initiatorsCount));
	  accountIDsHT.put(volumeAccountID_KEY,volumeAccountData);
	} 
	catch(JSONException exception) {
	  logMessage = new StringBuffer().append(">> JSONException while parsing ListVolumeAccessGroups : responseString :result :volumeAccessGroups :JSON Arrays ")
	    .append(exception.toString()).toString();
	  printOut(logMessage);
	  putErrorMessageToLogfile(logMessage);
	  logMessage = "";
	  exception.printStackTrace();
	}
      }
	
    }

    printOut(new StringBuffer().append("ListVolumeAccessGroup accountIDsHT  :").append(accountIDsHT).toString());
		
    if((accountIDsHT != null) && (!accountIDsHT.isEmpty()) && (accountIDsHT.size() > 0)) {
			
      // Hashtable enumeration follows hash order, not reply order, so groups are queried and
      // reported in no fixed sequence.
      Enumeration accountKeysEnumeration = accountIDsHT.keys();
			
      while((accountKeysEnumeration != null) && (accountKeysEnumeration.hasMoreElements())) {


	String volumeAccountID_KEYStr = (String) accountKeysEnumeration.nextElement();
	ArrayList accountData_arrayList = (ArrayList) accountIDsHT.get(volumeAccountID_KEYStr);
	String volumeAccountUserName = (String) accountData_arrayList.get(0);
	double deviceVolume = ((Double)accountData_arrayList.get(1)).doubleValue();
	double activeVolumeCount = ((Double)accountData_arrayList.get(2)).doubleValue();
	double initiatorsCount = ((Double) accountData_arrayList.get(3)).doubleValue();
				
	// Strips the prefix added when the key was built, turning "volumeAccessGroupID:7" back into
	// "7".
	String volumeAccountGroupsIDStr = volumeAccountID_KEYStr.substring("volumeAccessGroupID:".length());
				
	printOut(new StringBuffer().append("After parse the volumeAccessGroupID :").append(volumeAccountGroupsIDStr).toString());
	printOut(new StringBuffer().append("Username :").append(volumeAccountUserName).toString());
	printOut(new StringBuffer().append("Deleted volumes : ").append(deviceVolume).toString());
	printOut(new StringBuffer().append("No of volumes owned by this account :").append(activeVolumeCount).toString());
	printOut(new StringBuffer().append("No of initiators by this account :").append(initiatorsCount).toString());
				
	// Keeps 0 if the ID text fails to parse; the efficiency request below is still sent with that
	// value.
	int accountIDInt = 0;
				
	if((volumeAccountGroupsIDStr != null) && (volumeAccountGroupsIDStr.trim().length() > 0)) {
	  try {
	    accountIDInt  = Integer.parseInt(volumeAccountGroupsIDStr);
	  }
	  catch(Exception e) {
	    logMessage = new StringBuffer().append(">> Exception while parsing the account ID : ").append(e.toString()).toString();
	    printOut(logMessage);
	    putErrorMessageToLogfile(logMessage);
	    logMessage = "";
					
	  }
					
	  // Builds the per-group efficiency request; its reply supplies the last five of the eight
	  // values.
	  requestString = generateRequestStringForGetVolumeAccountGroupEfficiency(accountIDInt);
					
	  printOut(new StringBuffer().append("Request string for GetVolumeAccountGroupEfficiency with account ID :")
		   .append(requestString).toString());
					
	  responseString =  executeAPIRequest(requestString);
					
	  printOut(new StringBuffer().append("<==================>responseString  for the account ").
		   append(accountIDInt).append("   : ").append(responseString).toString());
					
					
	  // With no reply, the group still gets a full eight-value list: its three known counts
	  // followed by five -5 placeholders. The continue skips the parsing below.
	  if((responseString == null) || (responseString.trim().length() == 0)) {
	    printOut(new StringBuffer().append("Response for the method ").append(methodName)
	      .append(" is null or empty").toString());
	    putWarningMessageToLogfile(new StringBuffer().append("Response for the method ").append(methodName)
	      .append(" is null or empty").toString());
						 
	    ArrayList measureList = new ArrayList();
	    measureList.add(new Double(deviceVolume));
	    measureList.add(new Double(activeVolumeCount));
	    measureList.add(new Double(initiatorsCount));
		    
	    measureList.add(new Double(-5));
	    measureList.add(new Double(-5));
	    measureList.add(new Double(-5));
	    measureList.add(new Double(-5));
	    measureList.add(new Double(-5));

	    measureHT.put(volumeAccountUserName,measureList);

	    printOut(new StringBuffer().append("Response for the method ").append(methodName).append(" is null or empty ,so collecting list accounts and added default values :").append(measureHT).toString());
	    continue;
	  }
	  else {
	    JSONObject GetVolumeAccountEfficiencyresponseString_obj = null;
		 
		    
	    try{
	      // If the reply cannot be parsed, continue skips the group, and no list is stored for it.
	      GetVolumeAccountEfficiencyresponseString_obj  = new JSONObject(responseString);
	    }	
	    catch(JSONException exception) {
	      logMessage = new StringBuffer().append(">> JSONException while parsing GetVolumeAccountGroupEfficiency : responseString : ")
		.append(exception.toString()).toString();
	      printOut(logMessage);
	      putErrorMessageToLogfile(logMessage);
	      logMessage = "";
	      exception.printStackTrace();
	      continue;
	    }


	    checkForError(methodName,GetVolumeAccountEfficiencyresponseString_obj);


	    // A "message" field is handled as an API error: it is logged, and the group gets the same
	    // three counts plus five -5 placeholders.
	    if (GetVolumeAccountEfficiencyresponseString_obj.has("message")) {
	      try{
		logMessage = new StringBuffer().append("API Error for the method ").append(methodName).append("   : ").
		  append(GetVolumeAccountEfficiencyresponseString_obj.get("message")).toString();
		printOut(logMessage);
		putErrorMessageToLogfile(logMessage);
		logMessage = "";

		ArrayList measureList = new ArrayList();
				
		measureList.add(new Double(deviceVolume));
		measureList.add(new Double(activeVolumeCount));
		measureList.add(new Double(initiatorsCount));
		  
		measureList.add(new Double(-5));
		measureList.add(new Double(-5));
		measureList.add(new Double(-5));
		measureList.add(new Double(-5));
		measureList.add(new Double(-5));
				
		measureHT.put(volumeAccountUserName,measureList);

		printOut(new StringBuffer().append("Response for the method ").append(methodName).append(" is null or empty or unknown method  ,so collecting list accounts and added default values :").append(measureHT).toString());
		continue;
	      }
	      catch(JSONException exception) {
		logMessage = new StringBuffer().append(">> JSONException while parsing GetVolumeAccountGroupEfficiency :  Message responseString : ")
		  .append(exception.toString()).toString();
		printOut(logMessage);
		putErrorMessageToLogfile(logMessage);
		logMessage = "";
		exception.printStackTrace();
		continue;
	      }
	    }
			    
			    
	    try{
	      // Each efficiency field is read as text, converted with stringToDouble and rounded to
	      // two decimal places.
	      JSONObject resultObj  = (JSONObject) GetVolumeAccountEfficiencyresponseString_obj.get("result");
	      printOut(new StringBuffer().append("API Result   [resultObj] for ").append(methodName)
		       .append("  : ").append(resultObj).toString());
					
	      String compressionStr = new StringBuffer().append(resultObj.get("compression")).toString();
	      String deduplicationStr = new StringBuffer().append(resultObj.get("deduplication")).toString();
	      String thinProvisioningStr = new StringBuffer().append(resultObj.get("thinProvisioning")).toString();
		
	      JSONArray missingVolume_jsonArray  = resultObj.getJSONArray("missingVolumes");
	      double missingVolumes = missingVolume_jsonArray.length();
		    
	      double compressionDbl = stringToDouble(compressionStr);
	      double deduplicationDbl = stringToDouble(deduplicationStr);
	      double thinProvisionDbl = stringToDouble(thinProvisioningStr);

	      double compression = roundDouble(compressionDbl, 2);
	      double deduplication = roundDouble(deduplicationDbl, 2);
	      double thinProvision = roundDouble(thinProvisionDbl, 2);
				    
	      // Negative figures are raised to 0 before they are summed. For example, compression 1.5,
	      // deduplication -1 and thin provisioning 2.0 give 1.5 + 0 + 2.0 = 3.5.
	      if(compression < 0) 
		compression = 0;
	      if(deduplication < 0) 
		deduplication = 0;
	      if(thinProvision < 0) 
		thinProvision = 0;
					    
	      double overAllEfficiency = compression + deduplication + thinProvision;
					    
	      printOut(new StringBuffer().append("compression :").append(compression).toString());
	      printOut(new StringBuffer().append("deduplication :").append(deduplication).toString());
	      printOut(new StringBuffer().append("thinProvisioning :").append(thinProvision).toString());
	      printOut(new StringBuffer().append("overAllEfficiency :").append(overAllEfficiency).toString());		  
		    
	      // Full list in measure order: deleted, volumes, initiators, missing volumes,
	      // compression, deduplication, thin provisioning, overall.
	      ArrayList measureList = new ArrayList();
	      measureList.add(new Double(deviceVolume));
	      measureList.add(new Double(activeVolumeCount));
	      measureList.add(new Double(initiatorsCount));
	      measureList.add(new Double(missingVolumes));
	      measureList.add(new Double(compression));
	      measureList.add(new Double(deduplication));
	      measureList.add(new Double(thinProvision));
	      measureList.add(new Double(overAllEfficiency));
		    
	      measureHT.put(volumeAccountUserName,measureList);
	    }
	    catch(JSONException exception) {
	      logMessage = new StringBuffer().append(">> JSONException while parsing GetVolumeAccountGroupEfficiency : responseString :result : ").
		append(exception.toString()).toString();
	      printOut(logMessage);
	      putErrorMessageToLogfile(logMessage);
	      logMessage = "";
	      exception.printStackTrace();
	    }
					
	  }
				
	}else {
	  putWarningMessageToLogfile("Could not parse the volumeAccessGroupID  ");
	  printOut("WARNING : Could not parse volumeAccessGroupID ");
	}
      }
    }
    else {
      putWarningMessageToLogfile("Could not get the volumeAccessGroupID list ");
      printOut("WARNING : Could not get volumeAccessGroupID list ");
    }

		
		
    printOut(new StringBuffer().append("measureHT  values  :").append(measureHT).toString());
		
    // Every collected list is printed; each is also reported with the group name as its key unless
    // debug is set.
    if((measureHT != null) && (!measureHT.isEmpty()) && (measureHT.size() > 0)) { 
			       
      for(Enumeration e = measureHT.keys();e.hasMoreElements();){
	Object obj =  e.nextElement();
	ArrayList measureList = (ArrayList) measureHT.get(obj);
	printOut(new StringBuffer().append("Key :").append((String)obj).append("  ====> Measure arraylist :").append(measureList).toString());
	if (debug == false){
	  addNewMeasure((String) obj,measureList);
	}
      }
			 
    }

		  
  }
    
  
  public static void main(String[] args) 
  {
    // Runs with debug true, so results are printed and not reported.
    SolFireVAGETest instance = new SolFireVAGETest(args);
    Hashtable  hashTable = new Hashtable();
    instance.debugComputeMeasures(hashTable, true);
  }
}
