/*
 * Tracks how many responses of each HTTP status code the server returned between polls, as a
 * difference and as a rate per 60 units of timeSinceLastTest. Each debugComputeMeasures call reads
 * every response-code counter and turns it into a descriptor built from its group key and a
 * readable code label. Any new descriptor is added to a list that persists across calls. The first
 * call only saves the readings as the baseline; later calls walk the whole sorted list, report two
 * values per descriptor and then replace the baseline. computeMeasures runs it for real, while
 * main runs a test mode that injects changes and only prints.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

public  class HttpResponsesTest extends SapWasGenericTest{

	private static final String RESPONSE_CODES_BASE = "\"/Services/Http Provider/Returned Response Codes/";
	private static final String RESPONSE_CODES_RESPONSE_COUNT = "/ResponsesCount" +"\"";
	
	/**
	 * Counts every debugComputeMeasures call, including the first; only the test branch reads it.
	 */
	int computeMeasuresCallCount= 0;

	/**
	 * Every descriptor seen since construction; entries are never removed, so a code that stops
	 * appearing keeps being reported with zero values.
	 */
	private ArrayList allResponseCodeArrayList = new ArrayList();

	/**
	 * Maps a three-digit code string to its label; any other code gets a generated "Description
	 * not available" label.
	 */
	public static final Hashtable respCodeDescMap = new Hashtable();

	ArrayList keysList;

	private Hashtable prevHash = new Hashtable();



	static {
		respCodeDescMap.put("100", "Continue (Code 100)");
		respCodeDescMap.put("101", "Switching Protocols (Code 101)");
		respCodeDescMap.put("200", "OK  : (Code 200)");
		respCodeDescMap.put("201", "Created : (Code 201)");
		respCodeDescMap.put("202", "Accepted : (Code 202)");
		respCodeDescMap.put("203",	"Non-Authoritative Information (Code 203)");
		respCodeDescMap.put("204", "No Content (Code 204)");
		respCodeDescMap.put("205", "Reset Content (Code 205)");
		respCodeDescMap.put("206", "Partial Content (Code 206)");
		respCodeDescMap.put("300", "Multiple Choices (Code 300)");
		respCodeDescMap.put("301", "Moved Permanently (Code 301)");
		respCodeDescMap.put("302", "Found : (Code 302)");
		respCodeDescMap.put("303", "See Other (Code 303)");
		respCodeDescMap.put("304", "Not Modified : (Code 304)");
		respCodeDescMap.put("305", "Use Proxy (Code 305)");
		respCodeDescMap.put("306", "Unused (Code 306)");
		respCodeDescMap.put("307", "Temporary Redirect (Code 307)");
		respCodeDescMap.put("400", "Bad Request (Code 400)");
		respCodeDescMap.put("401", "Unauthorized (Code 401)");
		respCodeDescMap.put("402", "Payment Required (Code 402)");
		respCodeDescMap.put("403", "Forbidden (Code 403)");
		respCodeDescMap.put("404", "Not Found : (Code 404)");
		respCodeDescMap.put("405", "Method Not Allowed (Code 405)");
		respCodeDescMap.put("406", "Not Acceptable (Code 406)");
		respCodeDescMap.put("407",
				"Proxy Authentication Required (Code 407)");
		respCodeDescMap.put("408", "Request Timeout (Code 408)");
		respCodeDescMap.put("409", "Conflict (Code 409)");
		respCodeDescMap.put("410", "Gone (Code 410)");
		respCodeDescMap.put("411", "Length Required (Code 411)");
		respCodeDescMap.put("412", "Precondition Failed (Code 412)");
		respCodeDescMap.put("413", "Request Entity Too Large (Code 413)");
		respCodeDescMap.put("414", "Request-URI Too Long (Code 414)");
		respCodeDescMap.put("415", "Unsupported Media Type (Code 415)");
		respCodeDescMap.put("416",
				"Requested Range Not Satisfiable (Code 416)");
		respCodeDescMap.put("417", "Expectation Failed (Code 417)");
		respCodeDescMap.put("500", "Internal Server Error (Code 500)");
		respCodeDescMap.put("501", "Not Implemented (Code 501)");
		respCodeDescMap.put("502", "Bad Gateway (Code 502)");
		respCodeDescMap.put("503", "Service Unavailable (Code 503)");
		respCodeDescMap.put("504", "Gateway Timeout (Code 504)");
		respCodeDescMap.put("505", "HTTP Version Not Supported (Code 505)");
	}

	public HttpResponsesTest(String[] argList){
		super(argList);
		setMeasureCount(measureCount);
		isDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params){
		debugComputeMeasures(params,false);
	}
	
	
	public void debugComputeMeasures(Hashtable params,boolean test){

	boolean infoListUpdated = false;
	computeMeasuresCallCount++;
	Hashtable hash = new Hashtable();

	Hashtable	tempHash =null;
	try {
		storeMeasures();
        tempHash = getMeasures("/Services/Http Provider/Returned Response Codes/");
        printOut("allServerResponseCountHash   : "+tempHash);

		// The result is two levels deep: each outer key maps to a table from full counter name to
		// its value string.
		Enumeration tk = tempHash.keys();
		String tempKey = null;
		Hashtable tmpHashReturnCodes=null;
		while (tk != null && tk.hasMoreElements()) {
			
			 tempKey = (String) tk.nextElement();
			tmpHashReturnCodes = (Hashtable) tempHash.get(tempKey);
			Enumeration keys = tmpHashReturnCodes.keys();
			while(keys !=null && keys.hasMoreElements()){
				 String tempReturnCodeKey = (String)keys.nextElement();
				 String tempValue = (String) tmpHashReturnCodes.get(tempReturnCodeKey);
				if(tempReturnCodeKey== null || tempReturnCodeKey.trim().length()<= 0)
					continue;

				// Cuts the base prefix, which starts with a quote, and keeps the next three
				// characters: the base followed by 404/ResponsesCount gives "404". A shorter name
				// throws, and the outer catch ends the whole call.
				String tempStr = tempReturnCodeKey.substring(RESPONSE_CODES_BASE
						.length());
				tempStr = tempStr.substring(0, 3);
                printOut("Key only tempStr  :"+tempStr);
                String responseCodeDescription = (String) respCodeDescMap.get(tempStr);
                if (responseCodeDescription == null) {
                    responseCodeDescription = "Description not available (Code "+ tempStr +")";
                }

				

				// For outer key K and code 404 the descriptor is "K/Not Found : (Code 404)".
				String responseCodeKey = tempKey+"/"+responseCodeDescription;
				
				if (!allResponseCodeArrayList.contains(responseCodeKey)){
					allResponseCodeArrayList.add(responseCodeKey);
					// Marks that the list must be resorted before reporting.
					infoListUpdated = true;
					printOut("infoListUpdated for tempKey "+responseCodeKey);
					
				}
			
				
				// Each reading is a one-element list, so index 0 of the diff list is that
				// counter's change.
				ArrayList tempArrayList = new ArrayList();
				tempArrayList.add(tempValue);

				// Test mode simulates changes: on the second call the 304 entry is left out of
				// this poll, and on the third a 500 entry with value 20 is added, so the
				// missing-reading and new-code paths both run.
				if(test){
					
					String key2 = tempKey+ "/"+(String) respCodeDescMap.get("304");
					if(computeMeasuresCallCount==2 && responseCodeKey.equalsIgnoreCase(key2)){
						printOut("inside computeMeasuresCallCount  2 current hash value : "+hash);
						continue;
					}else if(computeMeasuresCallCount==3 ){
					
						ArrayList tempArrayList2 = new ArrayList();
						tempArrayList2.add("20");
						String key3 = tempKey + "/"+(String) respCodeDescMap.get("500");
						if (!allResponseCodeArrayList.contains(key3)){
							allResponseCodeArrayList.add(key3);
						}

						hash.put(key3, tempArrayList2);
						
						printOut("inside computeMeasuresCallCount  3 current hash value(new key added ) : "+hash);
					}
					
				}
				hash.put(responseCodeKey, tempArrayList);
			}
			
		}

		printOut("currHash  with tempKeys : " + hash);

		procHash(hash);
		printOut("After process currHash  with tempKeys :" + hash);
		// With no baseline, this poll becomes the baseline and nothing is reported; an empty poll
		// keeps prevHash empty, so this branch repeats until a counter appears.
		if (prevHash == null || prevHash.isEmpty()  || prevHash.size() == 0) {
			prevHash = hash;
			printOut("Set prevHash for first time. Returning.");
			return;
		}

			String key = null;
          Enumeration tk2 = hash.keys();
          // Reached only once a baseline exists; a warning is logged and the baseline is left
          // unchanged.
          if (allResponseCodeArrayList == null || allResponseCodeArrayList.isEmpty()  || allResponseCodeArrayList.size() == 0) {
			printOut("There is no repsonse code available in this server ,So test returning..");
			logToErrorFile("WARNING",entity + ":" + reportingName, "There is no repsonse code available in this server ,So test returning..");
			return;
		}
		// Plain string order groups descriptors by outer key, then by label text rather than
		// numeric code: "K/Accepted : (Code 202)" precedes "K/Bad Request (Code 400)".
		if(infoListUpdated)
			Collections.sort(allResponseCodeArrayList);
		for(int j=0;j<allResponseCodeArrayList.size();j++){
			
			ArrayList tempMeasures = new ArrayList();
			key = (String) allResponseCodeArrayList.get(j);

			ArrayList prevMeasures = (ArrayList) prevHash.get(key);
			ArrayList newMeasures = (ArrayList) hash.get(key);

			ArrayList effectiveMeasures = new ArrayList();
			
			double diffValue = 0.0;
			double ratioValue = 0.0;
			
			// A descriptor missing from either poll, such as a code first seen this time, reports
			// 0 and 0; its real difference appears on the next call.
			if(prevMeasures == null || prevMeasures.isEmpty()  || prevMeasures.size() <= 0
					|| newMeasures == null || newMeasures.isEmpty()  || newMeasures.size() <= 0){
				
				printOut("key " + key +" not found  for this measure period or first time available to " +
						"measureArraList" +
						"  ,So adding default values");
				
			}else{
				
				effectiveMeasures = new ArrayList();
				
				diffValue = 0.0;
				
				ratioValue = 0.0;
				
				printOut("key " + key + "  oldMeasure :" + prevMeasures);
				printOut("key " + key + "  newMeasure :" + newMeasures);

				ArrayList tempMeasureList	= returnDiffMeasures(prevMeasures, newMeasures);

				printOut("Diff measure for the key " + key+ " diff value ArrayList  :" + tempMeasureList);

				if(tempMeasureList !=null && !tempMeasureList.isEmpty()  && tempMeasureList.size() != 0 ){

					Double doubleDiffValue = (Double) tempMeasureList.get(0);
					diffValue =doubleDiffValue.doubleValue();

					if(test){
						
						// Forcing 60 makes the rate equal the difference in test mode.
						timeSinceLastTest = 60;

						printOut("Testing in local environment ,so timeSinceLastTest is set to 60");
					}
					printOut(" timeSinceLastTest is  "+timeSinceLastTest);
					// Diff 30 with timeSinceLastTest 120 gives 30 / 2.0 = 15; a zero or negative
					// interval leaves the rate at 0.
					if (timeSinceLastTest > 0) {
						ratioValue = diffValue / (timeSinceLastTest / 60.0);
					}

				}else{

					printOut("Diff ArrayList value is null ,So adding default values for this key");
				}
			}
			
			// Every descriptor in the list gets exactly two values, difference then rate.
			effectiveMeasures.add(new Double(diffValue));
			effectiveMeasures.add(new Double(ratioValue));
			

			// Test mode never calls addNewMeasure; results are only printed.
			if (!test ) {
				
				printOut("Inside !debugFlag  measure adding ");
				
				if(effectiveMeasures != null && !effectiveMeasures.isEmpty()  && effectiveMeasures.size() > 0){
					
				addNewMeasure(key, effectiveMeasures);
				
				}

			}


			printOut("Added new measure for descriptor " + key
					+ ", MeasureArrayList : " + effectiveMeasures);
		
		}
		// Reached only after a full pass, so a failure keeps the previous baseline for the next
		// call.
		prevHash = hash;

	} catch (Exception e) {
		printOut("ERROR : Error in computeMeasures() : "+e.toString());
		logToErrorFile("ERROR", entity, "Error in computeMeasures() : "+e.toString());
		e.printStackTrace();
	}

	}
	
	public static void main(String argList[]){
		HttpResponsesTest r = new HttpResponsesTest(argList);
		r.decryptPassword();
		
		
		// Six test cycles, three seconds apart; an interrupted sleep repeats the same cycle
		// because calls is not advanced.
		int calls = 1;
		while(calls<=6){
			try{
				if(calls!=1)
					Thread.sleep(3000);
					
				r.debugComputeMeasures(new Hashtable(),true);
				
				System.out.println("Completed the test cycle" + "   " + calls);
				calls++;
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	}
