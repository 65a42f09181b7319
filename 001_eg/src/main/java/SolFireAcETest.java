/*
 * Collects per-account storage statistics from a SolidFire cluster in two API passes and reports
 * seven values per account username. The ListAccounts call yields, for each account, its username,
 * status text and volume count, stored under an 'accountID:<id>' key. The second pass parses each
 * id back out and calls GetAccountEfficiency. It then joins the listing with the compression,
 * deduplication and thin-provisioning figures. Results gather in a Hashtable keyed by username, so
 * accounts sharing a username leave only the last one processed. They are passed to addNewMeasure
 * at the end unless running in debug mode.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolFireAcETest extends SolidFireBase {
	private String methodName = null;
	private String requestString = null;
	private String responseString = null;
	/**
	 * Field separator shared by all instances; it stays empty until the first constructor loads
	 * it.
	 */
	private static String fieldSep = new String("");
	private static String sync0=new String("x");
	private static final int SOLIDFIRE_USER_ACCOUNTS_MEASURE_COUNT =7;

	public SolFireAcETest(String[] passedParams) {

		super(passedParams);
		this.setMeasureCount(SOLIDFIRE_USER_ACCOUNTS_MEASURE_COUNT);

		//Extended Schema. Get the Separator in string.
		if (  fieldSep.length() == 0 ) {
			// Double-checked under the shared sync0 lock, so that constructors starting at once do
			// not all read the separator. The inner check stops a thread that waited on the lock
			// from loading it a second time.
			synchronized (sync0) {
				if (  fieldSep.length() == 0 ) {
					EgTesterInfo egtInfo = new EgTesterInfo("agent");
					fieldSep = egtInfo.getDDSeparator1();
				}
			}
		}
	}

	public void computeMeasures(Hashtable params) {

    	// Normal cycles run with debug false, so the values are reported.
    	debugComputeMeasures(params, false);

	}

	//Collects the account statistics; when debug is true the values are only printed, not reported.
	public void debugComputeMeasures(Hashtable params, boolean debug) {

		// Start time for the elapsed-time line printed at the end of the cycle.
		long start_time = System.currentTimeMillis();

		// measureHT maps username to the seven reported values. accountIDsHT maps 'accountID:<id>'
		// to [username, status text, volume count] from ListAccounts.
		Hashtable measureHT = new Hashtable();
		Hashtable accountIDsHT = new Hashtable();
  	    Object _userNameOb = null;
  	    int accountID = -1;
  	    ArrayList list = null;

		/*=====================================================================*/
  	    /* Getting the all accountIDs from their respective list ListAccounts  */
		/*=====================================================================*/
		 methodName = "ListAccounts";

		 requestString = generateRequestStringForListAccounts(methodName);

		 printOut("Method name :" + methodName + ",   request String  :" + requestString);

		 //Collecting the responce string as a json formated from successful method call
		 responseString = executeAPIRequest(requestString);
		 //Check API result for the list accounts method
		 if(( responseString == null ) || ( responseString.trim().length() == 0 )) {

			 // A null or empty reply is only logged as a warning. accountIDsHT then stays empty,
			 // so the later branch logs that no account list was found and nothing is reported.
			 logMessage = new StringBuffer().append("Response for the method ").
		     append(methodName).append(" is null or empty").toString();
		     printOut(logMessage);
		     putWarningMessageToLogfile(logMessage);
		     logMessage = "";

		 } else {

			JSONObject responseObj = null;

		    try {
		     responseObj = new JSONObject(responseString);

		    } catch (JSONException exception) {

		      logMessage = new StringBuffer().append(">> JSONException while parsing responseString : ").append(exception.toString()).toString();
		      printOut(logMessage);
		      putErrorMessageToLogfile(logMessage);
		      logMessage = "";
		      exception.printStackTrace();
		    }

		    //Check the result and error for api request
		    checkForError(methodName, responseObj);

			 JSONObject resultObj = null;
			 try {

				resultObj = (JSONObject) responseObj.get("result");
			 } catch (JSONException exception) {

			 logMessage = new StringBuffer().append(">> JSONException while parsing result : ").append(exception.toString()).toString();
			 printOut(logMessage);
			 putErrorMessageToLogfile(logMessage); logMessage = "";
			 exception.printStackTrace();
			 }
			 JSONArray accountIDsArray = null;

			 try {
			    // The account entries sit under result.accounts in the reply.
			    accountIDsArray = (JSONArray)resultObj.get("accounts");
			 } catch (JSONException exception) {

				 logMessage = new StringBuffer().append(">> JSONException while parsing accounts : ").append(exception.toString()).toString();
				 printOut(logMessage);
				 putErrorMessageToLogfile(logMessage); logMessage = "";
			 }

			/*========================*/
			/* Parsing the JSON array */
			/*========================*/
    	    for (int i = 0; i < accountIDsArray.length(); i++) {
    	      try {
    		    // A JSONException on one entry is logged, and only that account is left out; the
    		    // loop goes on to the next.
    		    JSONObject jsonObject = accountIDsArray.getJSONObject(i);

    		    /* Collecting the all required informations from the one response of API method.
    		     * parsing the each and every element by using String.valueOf(Object). because
    		     * this coming string. so, we need to convert into a respective data type.
    		     */

    		    accountID = Integer.parseInt(String.valueOf(jsonObject.get("accountID")));
    		    // The id is kept in the key behind a fixed prefix, which is stripped later to
    		    // rebuild the number for the efficiency call.
    		    String accID = "accountID:" + accountID;
    		    String userAccountStatus = String.valueOf(jsonObject.get("status"));
    	    	String username = String.valueOf(jsonObject.get("username"));
    		    JSONArray jsonArray = jsonObject.getJSONArray("volumes");
    		    // Only the number of entries in volumes is kept.
    		    int virtualVolumes =jsonArray.length();
    		    list = new ArrayList();
    		    list.add(username);
    		    list.add(userAccountStatus);
    			list.add(new Double(virtualVolumes));
    			// Each list has three items in fixed order (username, status text, volume count),
    			// and the second pass reads them by index.
    			accountIDsHT.put(accID, list);
    	     } catch (JSONException exception) {
    	        logMessage = new StringBuffer().append(">> JSONException while parsing jsonArrays : ").append(exception.toString()).toString();
    	        printOut(logMessage);
    	        putErrorMessageToLogfile(logMessage);
    	        logMessage = "";
    	        exception.printStackTrace();
    	    	}
           }
		 }
    	   printOut("ListAccounts accountIDsHT  :" + accountIDsHT);

		/*-----------------------------*/
		/* End of ListAccounts API Call*/
		/*-----------------------------*/

 		//Call the GetAccountEfficiency for each account Id and collected values and sending to centerale.
		 if (accountIDsHT !=null && !accountIDsHT.isEmpty() && accountIDsHT.size() > 0 )
		 {
			 Enumeration accountIDsKeys = accountIDsHT.keys();

			 String username = "" ;
			 String virtualVolumes = "";
			 while (accountIDsKeys !=null && accountIDsKeys.hasMoreElements()) {

				 // -5 is the value kept when the status text is missing or not a known state.
				 double  tempUserAccountStatus = -5;

				 String accountIDAndUserStatus = (String)accountIDsKeys.nextElement();


				 list = (ArrayList)accountIDsHT.get(accountIDAndUserStatus);
				
				 username = (String)list.get(0);
				 String userAccountStatus = (String)list.get(1);
				 // Example: 'Locked' maps to 1, and an unknown word maps to -5.
				 tempUserAccountStatus = getUserAccountStatus(userAccountStatus);
				 // The volume count, stored as a Double, goes through text and back: 3.0 becomes
				 // '3.0' and parses to 3.0. A failed parse leaves 0.0.
				 virtualVolumes = ""+list.get(2);
			  
				 double _virtualVolumes = 0.0;
		        
				 if (virtualVolumes != null && virtualVolumes.trim().length() > 0 ) {
		            	try {
		            	_virtualVolumes = Double.parseDouble(virtualVolumes);
		            	} catch (Exception exception) { }
		           }

				int _accountID = 0;
				// Example: the key 'accountID:17' yields '17'.
				String accountIDStr = accountIDAndUserStatus.substring("accountID:".length());

				printOut("After parse the accountID :" + accountIDStr);
				printOut("Username :" + username	);
				printOut("User account status : " + userAccountStatus);
				printOut("No of volumes owned by this account :" + _virtualVolumes);

				if (accountIDStr != null && accountIDStr.trim().length() > 0 ) {
					try {
						// If parsing fails, _accountID stays 0 and that value is still used in the
						// request below.
						_accountID = Integer.parseInt(accountIDStr);
					} catch (Exception exception) {
						logMessage = new StringBuffer().append(">> Exception while parsing account ID : ").append(exception.toString()).toString();
						printOut(logMessage);
						putErrorMessageToLogfile(logMessage);
						logMessage = "";
					}

					/*---------------------------------------------*/
		        /*Call the GetAccountEfficiency with accountID's.*/
		        /*---------------------------------------------*/
		        //generate a Request string with AccountID
		        requestString = generateRequestStringForGetAccountEfficiency(_accountID);

				printOut("Request string for GetAccountEfficiency with account ID :" + requestString);
				//Make api call  by passing request string and collecting the corresponding respose string
				responseString = executeAPIRequest(requestString);
				printOut("<==================>responseString  for the account " + _accountID + "   : " + responseString);
				//Check for API validation
				if((responseString == null) || (responseString.trim().length() == 0)) {

					logMessage = "Response for the method GetAccountEfficiency is null or empty";
				 	printOut(logMessage);
				 	putErrorMessageToLogfile(logMessage);
				 	logMessage = "";
				 	// With no efficiency reply, the account is still reported. It gets status and
				 	// volume count from the listing, then -5 for the five efficiency values,
				 	// keeping the seven-item layout.
				 	list = new ArrayList();
				 	list.add(tempUserAccountStatus);
					list.add(_virtualVolumes);
					list.add(-5.0);
					list.add(-5.0);
					list.add(-5.0);
					list.add(-5.0);
					list.add(-5.0);

				 measureHT.put(username,list);
				 printOut("Response for the method " + methodName + " is null or empty ,so collecting list accounts and added default values :" + measureHT);

				 } else {

					 JSONObject accountEfficiencyObj = null;
					 try {

						 accountEfficiencyObj = new JSONObject(responseString);

					 } catch (JSONException exception) {

						 logMessage = new StringBuffer().append(">> JSONException while parsing GetAccountEfficiency : ").append(exception.toString()).toString();
						 printOut(logMessage);
						 putErrorMessageToLogfile(logMessage);
						 logMessage = "";
						 exception.printStackTrace();
						 // An unparsable reply skips the account entirely, so it gets no measure
						 // this cycle.
						 continue;
					 }

					 //Check for  er or errors
					 checkForError(methodName, accountEfficiencyObj);

					 JSONObject resultObj = null;
					 JSONObject spaceEfficiencyObj = null;
					 // These 0.0 defaults are never reported on their own, because a JSONException
					 // in the block below leaves the account out of measureHT.
					 double compression = 0.0;
					 double compressionPer = 0.0;
					 double deduplication = 0.0;
					 double deduplicationPer = 0.0;
					 double thinProvisioning = 0.0;
					 double thinProvisioningPer = 0.0;
					 double overallEfficiency = 0.0;
					 double missingVolumes =0.0;
					 try {

			    	    JSONObject spaceEfficiency = (JSONObject)accountEfficiencyObj.get("result");
			    	    printOut("API Result   [resultObj] for " + methodName + "  : " + spaceEfficiency);

			    	    // Parsing space efficiency elements.
			    	    String compressionStr = String.valueOf(spaceEfficiency.get("compression"));
			    	    String deDuplicationStr = String.valueOf(spaceEfficiency.get("deduplication"));
			    	    String thinProvisioningStr = String.valueOf(spaceEfficiency.get("thinProvisioning"));
			    	    JSONArray volumes = spaceEfficiency.getJSONArray("missingVolumes");
			    	    // Only the count of missing volumes is reported, not the entries
			    	    // themselves.
			    	    missingVolumes = (long)volumes.length();
			    	    // Repleasing the null data
			    		compression = stringToDouble(compressionStr);
			    		deduplication = stringToDouble(deDuplicationStr);
			    		thinProvisioning = stringToDouble(thinProvisioningStr);
			    		compression = roundDouble(compression, 2);
			    	    deduplication = roundDouble(deduplication, 2);
			    	    thinProvisioning = roundDouble(thinProvisioning, 2);//round off to 2 decimals

			    	    // Negative results, whatever their source, are clamped to 0 before
			    	    // summing.
			    	    if (compression < 0) {compression = 0;}
			    	    if (deduplication < 0) {deduplication = 0;}
			    	    if (thinProvisioning < 0) {thinProvisioning = 0;}

			    	    // Overall efficiency is the plain sum of the three figures; for example
			    	    // 1.5, 2.25 and 3.0 give 6.75.
			    	    overallEfficiency = compression +deduplication + thinProvisioning;

			    	    printOut("compression :" + compression);
					    printOut("deduplication :" +deduplication);
					    printOut("thinProvisioning :" + thinProvisioning);
					    printOut("overAllEfficiency :" + overallEfficiency);
					 	ArrayList listTemp = new ArrayList();
					 	// The order must match the seven measures: status code, volumes, missing
					 	// volumes, compression, deduplication, thin provisioning, overall.
					 	listTemp.add(new Double(tempUserAccountStatus));
					 	listTemp.add(new Double(_virtualVolumes));
					 	listTemp.add(new Double(missingVolumes));
					 	listTemp.add(new Double(compression));
					 	listTemp.add(new Double(deduplication));
					 	listTemp.add(new Double(thinProvisioning));
					 	listTemp.add(new Double(overallEfficiency));
	       	            // Keyed by username rather than account id, so the username becomes the
	       	            // reported instance name.
	       	            measureHT.put(username,listTemp);

			        } catch (JSONException exception) {
			        	logMessage = new StringBuffer().append(">> JSONException while parsing GetAccountEfficiency  : result: ")
			        	.append(exception.toString()).toString();
			        	printOut(logMessage);
			        	putErrorMessageToLogfile(logMessage);
			        	logMessage = "";
			        	exception.printStackTrace();
			        }
				}
				} else {
					// Reached only when the text after the prefix is blank; no measure is added
					// for that account.
					logMessage = "Could not parse the account id ";
					printOut(logMessage);
					putWarningMessageToLogfile(logMessage);
					logMessage = "";
				}
			}
			/*-------------------------------------------------------*/
			/* End of GetAccountEfficiency with account Id's Api Call*/
			/*-------------------------------------------------------*/

		} else { //Default code if accountID's is null
			// No account entries were parsed, so measureHT stays empty and nothing is reported
			// this cycle.
			logMessage = "Could not get the account id list ";
			printOut(logMessage);
			putWarningMessageToLogfile(logMessage);
			logMessage = "";
		}
		printOut("measureHT  values  :" + measureHT);
		//Check the Object is not null and empty
		if (measureHT !=null && !measureHT .isEmpty() && measureHT.size() > 0 ) {

			// Hashtable enumeration order is not fixed, so the order in which measures are
			// reported may differ between cycles.
			Enumeration measureHTKeys = measureHT.keys();
			String key = "";
			//collecting and sending collected values to the center with its instance name
			while (measureHTKeys !=null && measureHTKeys.hasMoreElements()) {

				key = (String)measureHTKeys.nextElement();
				list =(ArrayList)measureHT.get(key);
				printOut("Key :" + key + "  ====> Measure arraylist :" + list);
				//Report the values only when not debugging.
				if (!debug) {
					addNewMeasure(key, list);
				}
			}
		}

		long end_time = System.currentTimeMillis();
		// Elapsed wall-clock time covers both API passes, including one efficiency call per
		// account.
		printOut("Total time to took the computeMeasure call for this cycle :" + (end_time - start_time) + " milliseconds");

	}

	//This method used for parse and converting respective value  text string into double.
	private double getUserAccountStatus(String status) {

		// Maps status text case-insensitively: active gives 0, locked 1 and removed 2. Null, blank
		// or any other text gives -5.
		double userStatus = -5; //Defaulted value.

		if (status == null || status.trim().length() == 0) {

			return userStatus;
		}
		if (status.equalsIgnoreCase("active")) {

			userStatus = 0;

		} else if (status.equalsIgnoreCase("locked")) {

				userStatus = 1;

		} else if (status.equalsIgnoreCase("removed")) {

			userStatus = 2;
		}

		return userStatus;
	}

	//Runs the test in debug mode, printing the values without reporting them.
	public static void main(String[] args) {

		// Runs one debug cycle: everything is printed, and nothing is passed to addNewMeasure.
		SolFireAcETest obj = new SolFireAcETest(args);
		obj.debugComputeMeasures(new Hashtable(),true);
	}
}
