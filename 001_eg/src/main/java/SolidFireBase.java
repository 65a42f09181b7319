/*
 * Base class for monitoring tests that query a cluster's JSON-RPC API over HTTPS, with methods
 * such as GetDriveStats and GetVolumeStats. The constructor reads the host, API version and
 * credentials from test parameters and builds one Basic auth header. Subclasses build request
 * bodies with the generateRequestString* helpers, pass them to executeAPIRequest, and turn the
 * returned JSON text into numbers and times with getValueFromJSONObject, stringToDouble,
 * roundDouble and convertTimeStampForEG. executeAPIRequest hands the write and read to a
 * SolidFireConnectionThread and polls its done flag through checkForTimeout. When the lab
 * simulator flag is set, the response is cut down to one array entry by getStatsInLocalSimulator.
 */
import com.eg.EgDbInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds connection settings and shared helpers; subclasses supply the API calls and read the
 * parsed values.
 */
public class SolidFireBase extends GenericTest {

	/**
	 * Host part of every endpoint URL, taken from the inherited targetHost.
	 */
	protected String solidFireMVIP = null;
	/**
	 * Path segment after /json-rpc/; the constructor replaces this default with the
	 * solidFire_API_Version parameter.
	 */
	protected String solidFireAPIVersion = "8.0";
	protected String solidFireUserName = null;
	protected String solidFirePassword = null;
	
	/**
	 * Pattern for the timestamp in printOut: two-digit year and 12-hour clock with an AM/PM
	 * marker.
	 */
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	/**
	 * Static, so one formatter is shared by all instances and by the connection threads that call
	 * printOut.
	 */
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);	
	private final String SOLIDFIRE_ISO_8601_TIME_FORMAT_1   = "yyyy-MM-dd'T'HH:mm:ssZ";  // '2010-03-09T02:15:39Z'
	/**
	 * Parse pattern used by convertTimeStampForEG after the 'T' separator has been replaced with a
	 * space and the trailing zone letter dropped.
	 */
	private static final String SOLIDFIRE_ISO_8601_TIME_FORMAT_2 = "yyyy-MM-dd HH:mm:ss"; // '2010-03-09 02:15:39'
	/**
	 * Output pattern of convertTimeStampForEG: month first, 24-hour clock.
	 */
	private final String EG_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss";
	/**
	 * Milliseconds allowed to open the TCP/TLS connection, set on each connection before the
	 * worker thread starts.
	 */
	protected static final int DEFAULT_CONNECTION_TIMEOUT = 15000;  
	/**
	 * Milliseconds a single socket read may block; separate from the overall wait limit that
	 * checkForTimeout enforces.
	 */
	protected static final int DEFAULT_READ_TIMEOUT = 60000;  
	protected static final int DEFAULT_MINUS_ONE = -1;
	/**
	 * Sentinel that getValueFromJSONObject and stringToDouble return when no number can be read,
	 * so callers must test for -5.0 before using a value.
	 */
	protected static final double DEFAULT_MINUS_FIVE = -5.0;
	/**
	 * Divisors are powers of 1024, so 1073741824 bytes divided by BYTES_TO_GB gives 1.0.
	 */
	protected static final double BYTES_TO_KB = 1024.0;
	protected static final double BYTES_TO_MB = 1024.0 * 1024.0;
	protected static final double BYTES_TO_GB = 1024.0 * 1024.0 * 1024.0;
	protected static final double BYTES_TO_TB = 1024.0 * 1024.0 * 1024.0 * 1024.0;
	
	/**
	 * Rebuilt on every executeAPIRequest call from the current host, version and simulator flag.
	 */
	private URL endpoint = null;
	
	/**
	 * Complete Authorization header value, "Basic " plus the base64 text, computed once in the
	 * constructor.
	 */
	protected String token = null;
	long startTimeInMillis = System.currentTimeMillis() ;
	long endTimeInMillis = 0 ;
	/**
	 * Per instance: the first executeAPIRequest call on each instance installs the TLS defaults,
	 * and a failed attempt leaves it false so the next call tries again.
	 */
	private boolean isFirstTimeSSLEnabled = false;
	/**
	 * Switches the endpoint to the .jsp path and turns on response narrowing in executeAPIRequest.
	 */
	protected boolean localTestingFlag = false;
	
	/**
	 * Shared scratch buffer for log text; each user sets it, logs it and resets it to empty. The
	 * caller and the connection thread both write it.
	 */
	protected String logMessage = "";
	
	public SolidFireBase(String[] args) {
		  super(args);
		  
		  // The target host is used as the API host directly; no port is set, so URLs use the
		  // https default port.
		  solidFireMVIP = targetHost;
		  solidFireAPIVersion = getValueForParam("solidFire_API_Version");
		  solidFireUserName = getValueForParam("solidFire_Username");
		  solidFirePassword = getValueForParam("solidFire_Password");
		  
		  // Only "yes" or "true", in any case, enables simulator mode; null, blank or any other
		  // text leaves it off.
		  String isEgLabSimulator = getValueForParam("is_eG_Lab_Simulator");
		  
		  if ( isEgLabSimulator == null || isEgLabSimulator.trim().length() == 0 ) {
			  
			  localTestingFlag = false; 
			  
		  }else {
			  
			  if ( isEgLabSimulator.equalsIgnoreCase("yes") || isEgLabSimulator.equalsIgnoreCase("true") ) {
				  
				  localTestingFlag = true; 
				  
			  }else {
				  
				  localTestingFlag = false; 
				  
			  }
		  }
		  
		  
		  
		  // Built from the parameter values read above, so the header does not change for the life
		  // of the instance.
		  token = createBasicAuthToken(solidFireUserName, solidFirePassword);
		  
		  needAgentlessDD =true;
		  fixedTestPeriod = true;
		  isNewDynamicInfoTest = true;
	  }


	
	
	/**
	 * Posts one JSON-RPC request string and returns the raw response body, or null when no
	 * non-blank body arrives. Failures are logged, not thrown. A body read from the error stream
	 * on a non-200 status is still returned as-is. In simulator mode the body is replaced by one
	 * entry of its result array.
	 */
	protected String executeAPIRequest(String requestString) {
		
		
		
		HttpsURLConnection connection = null;
		String responseString = null;
		JSONObject json  = null;
		String methodName = null;
		try {
			// The request is parsed only to get its "method" value. If parsing fails, methodName
			// stays null and is used that way in logs and in the simulator branch.
			json =  new JSONObject(requestString);
			methodName = (String)json.get("method");
			
		} catch (JSONException e1) {
			logMessage="Exception while collect to method name from requestString   :"+requestString;
			putErrorMessageToLogfile(logMessage);
			printOut(logMessage);
			logMessage="";
			e1.printStackTrace();
		}
		
		
		try {
			if(!isFirstTimeSSLEnabled)  {
			 try {
				 // The provider and handler-package property are process-wide. The
				 // HttpsURLConnection cast further down depends on this legacy handler being
				 // registered.
				 Security.addProvider(new Provider());
					// Register the legacy Sun https protocol handler
					System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
					SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
					SSLContext sc = null;
					
					// The context has no key managers and a single trust manager from
					// MyX509TrustManager. Its socket factory and MyHostnameVerifier become
					// JVM-wide defaults for this HttpsURLConnection type, so they apply to later
					// connections from every instance.
					MyX509TrustManager yesManager = new MyX509TrustManager();
					KeyManager[] keyManagers = null;
					TrustManager[] trustManagers = new TrustManager[]{ yesManager };
					
					 sc = SSLContext.getInstance("SSL");
					 sc.init(keyManagers, trustManagers, new SecureRandom());
					HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
					HttpsURLConnection.setDefaultHostnameVerifier( new MyHostnameVerifier());
					// Set only after every step above has succeeded, so a partial setup is retried
					// on the next call.
					isFirstTimeSSLEnabled = true;
			
	 }catch(Exception  e) {
		 logMessage ="Exception raised while establishing the SSL setting for the first time "+e.toString();
		 printOut(logMessage);
		 putErrorMessageToLogfile(logMessage);
		 logMessage="";
	 }
			}
			try {
				
				// With version 8.0 the path is /json-rpc/8.0. The simulator variant below is
				// /json-rpc/8.0.jsp.
				endpoint = new URL("https",
						solidFireMVIP,
						"/json-rpc/"+solidFireAPIVersion);
				if ( localTestingFlag ) {
					endpoint = new URL("https",
							solidFireMVIP,
							"/json-rpc/"+solidFireAPIVersion+".jsp");
					
				}
				
			}catch(MalformedURLException e) {
				logMessage ="MalformedURLException  in constructor "+e.toString();
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage="";
				e.printStackTrace();
			}
			
                byte[] encodedRequest = requestString.getBytes();
			                
			printOut("Endpoint URL  :"+endpoint);
	
			try {
				// If opening fails, connection stays null. The following calls then throw, and the
				// outer catch logs the error and the method returns null.
				connection = (HttpsURLConnection) endpoint.openConnection();
				
				
			} catch (IOException e) {
				logMessage ="HttpsURLConnection  error :"+e;
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage="";
				e.printStackTrace();
				
			}
			try {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
			} catch (ProtocolException e) {
				logMessage ="Your HTTP connection does not support  POST "+e;
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage="";
				
			}
			

			// setting connection timeouts here
			connection.addRequestProperty("Accept", "application/json-rpc");
			connection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT); 
			connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
			connection.addRequestProperty("Authorization", token);

			// The constructor starts the thread at once; the request body is written from that
			// thread, not here.
			SolidFireConnectionThread solidFireConnectionThread = new SolidFireConnectionThread(connection,requestString, methodName);
			int responseCode = 0;
			
			// Blocks the caller, polling the worker's done flag until it is set or the wait limit
			// passes; a timed-out worker has already been stopped when this returns.
			boolean finished = checkForTimeout(solidFireConnectionThread);
			              
			if(finished) {
				
				// The worker's public fields are read only after done is seen, so a stopped
				// worker's partial results are never used.
				responseCode = solidFireConnectionThread.code;  
				
				if(responseCode != HttpURLConnection.HTTP_OK) {
					logMessage ="Error in executeAPIRequest method REST url connection .Response code :"+responseCode;
					putErrorMessageToLogfile(logMessage);
					printOut(logMessage);
					logMessage="";
				}
				             
				responseString = solidFireConnectionThread.responseString;
			}
			 
			// On timeout responseCode is still 0, so the warning reads "invalid response code:0".
			if(! finished || responseCode != HttpURLConnection.HTTP_OK) {
				logMessage ="Timing out or invalid response code:"+responseCode;
				putWarningMessageToLogfile(logMessage);
				printOut(logMessage);
				logMessage="";
			}
			// Parsing here only logs API errors and the result; it does not change what is
			// returned. A JSONException from parsing or a missing "result" key reaches the outer
			// catch, which still returns the body already stored.
			if(responseString != null && responseString.trim().length() > 0) {
				JSONObject result  = null;
				try {
					result = new JSONObject(responseString);
					checkForError(methodName, result);
					// The result is echoed to the console for every method except
					// ListISCSISessions.
					if (!methodName.equalsIgnoreCase("ListISCSISessions")) {
					printOut("API Result  for "+methodName +"  : "+result.get("result"));
					}
				} catch (ClassCastException e ) {
					
					// Pulls the text of the first <p> element from an HTML body and logs it
					// alongside the method name.
					Pattern p = Pattern.compile("<p> (.*?)</p>");
					Matcher m = p.matcher(responseString);
					if (m.find()) {
						logMessage ="Method :  "+methodName + "  Not Found"+ "404" +m.group(1);
						printOut(logMessage);
						putErrorMessageToLogfile(logMessage);
						logMessage="";
					}
					logMessage ="Method :  "+methodName + " There was a problem parsing the response from the server.  Response  Exception  :"+e;
					printOut(logMessage);
					putErrorMessageToLogfile(logMessage);
					logMessage="";
				}catch (NullPointerException e ) {
					logMessage ="Method :  "+methodName + "  There was a problem parsing the response from the server.  Response   Exception  :"+e;
					printOut(logMessage);
					putErrorMessageToLogfile(logMessage);
					logMessage="";
				}catch (JsonParseException e ){
					logMessage ="Method :  "+methodName + "  There was a problem parsing the response from the server.  Response  Exception  :"+e;
					printOut(logMessage);
					putErrorMessageToLogfile(logMessage);
					logMessage="";
				}
			}else {
				
				// A whitespace-only body is turned into null, so callers get null both for no body
				// and for a blank one.
				responseString = null;
				logMessage ="Method :  "+methodName + "  response is null ,could not parse the data  ";
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
			}
						
			// Nulling the reference after disconnecting keeps the finally block from disconnecting
			// again; the finally block only acts when an exception skipped this step.
			connection.disconnect();
			connection = null;
			
		
		} catch (Exception e) {
			logMessage ="Method :  "+methodName + " Error while connecting "+e;
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage);
			logMessage="";
			e.printStackTrace();
		}finally {
			if(connection != null) {
				try {
					connection.disconnect();
					connection = null;
				}catch(Exception e) {
					
				}
			}
		}
		
		// The lab simulator returns every entry; pick the one matching the requested id
		if( localTestingFlag ) {
			// Runs after the connection is closed and works on the raw body. Methods other than
			// the five below are returned unchanged in simulator mode.
			String idValueStr = null;
			String arrayKey = null;
			
			// Each of the five methods maps to the params key holding the requested id and to the
			// result array to pick from.
			if ( methodName.equalsIgnoreCase("GetDriveStats") || methodName.equalsIgnoreCase("GetVolumeStats") ||
					methodName.equalsIgnoreCase("GetAccountEfficiency")  || methodName.equalsIgnoreCase("GetVolumeAccountGroupEfficiency")  ||
					methodName.equalsIgnoreCase("GetVolumeEfficiency")) {
				
				String idKey = null	;
				
				if ( methodName.equalsIgnoreCase("GetDriveStats") ) {
					idKey = "driveID";
					arrayKey = "drives";
					
				}else if ( methodName.equalsIgnoreCase("GetVolumeStats") ) {
					idKey = "volumeID";
					arrayKey = "volumes";
					
				}else if ( methodName.equalsIgnoreCase("GetAccountEfficiency") ) {
					idKey = "accountID";
					arrayKey = "accounts";
					
				}else if ( methodName.equalsIgnoreCase("GetVolumeAccountGroupEfficiency") ) {
					idKey = "volumeAccessGroupID";
					arrayKey = "volumeAccessGroups";
					
				}else if ( methodName.equalsIgnoreCase("GetVolumeEfficiency") ) {
					idKey = "volumeID";
					arrayKey = "volumes";
					
				}
				printOut("localTestingFlag   inside  GetDriveStats || GetVolumeStats || GetAccountEfficiency || GetVolumeAccountGroupEfficiency||GetVolumeEfficiency"  );
				try {

					printOut("methodObj in side local testing "+json);
					// The id comes from the original request's params. Concatenating with "" turns
					// any JSON type into text, so {"driveID":3} gives "3".
					JSONObject paramsObj = (JSONObject)json.get("params");
					
					idValueStr =  ""+paramsObj.get(idKey);
					
				} catch (JSONException e2) {
					
					e2.printStackTrace();
				}
				// An id that cannot be parsed stays 0, which selects the first array entry.
				int idValue = 0;
				
				if(idValueStr != null && idValueStr.trim().length() > 0 ) {
					try {
						
						idValue = Integer.parseInt(idValueStr);
						
					}catch (Exception e) {
						
					}
				}
				// The id is used as a zero-based array position, not matched against an id field,
				// so volumeID 2 returns the third entry of "volumes".
				responseString = getStatsInLocalSimulator(methodName, responseString, arrayKey, idValue);
				
			}
			
			
		}
		
		
		return responseString;
	}
	
	public static void main(String[] args) {
		
		
	}

	// Returns the array entry at the given index from the simulator's result
	protected String getStatsInLocalSimulator(String methodName, String responseString,String arrayKey,int index ) {
		
		String output = null;
		
		if(responseString != null && responseString.trim().length() != 0) {
			
			
			JSONObject result  = null;
			
			try {
				result = new JSONObject(responseString);
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			// A null result, left by a parse failure, is ignored by checkForError.
			checkForError(methodName, result);
			
			JSONArray jArray = null;
			
			try {
				JSONObject lResult = (JSONObject) result.get("result");
				printOut("API Result inside getStatsInLocalSimulator  for  "+methodName +"  : "+lResult);
				try {
					
					jArray = lResult.getJSONArray(arrayKey);
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			} catch (JSONException e) {

			
				e.printStackTrace();
			}
			
			 output = null;
			// The scan returns as soon as i reaches index; if it never does, the loop ends and the
			// null output is returned.
			for (int i=0;i < jArray.length();i++) {
				try {
					if( i == index) {
						 
						return ""+jArray.getJSONObject(i);			        	 
					}
					
				}catch (JSONException e) {
					e.printStackTrace();
				}

			}	

		}else {
			logMessage ="Response for the method "+methodName + " is null or empty";	
			printOut(logMessage);
			putWarningMessageToLogfile(logMessage);
			logMessage="";
		}
		
		
		return output;
		
	}

	/**
	 * Example: user "admin" with password "pw" gives "admin:pw", encoded as "YWRtaW46cHc=",
	 * returned as "Basic YWRtaW46cHc=". getBytes uses the platform default charset, which matters
	 * for non-ASCII credentials.
	 */
	private String createBasicAuthToken(String username, String password)
    {
        // the header format for basic authentication is "Authorization: Basic <base64 encoded authStringEnc>".
        // authStringEnc is simply a base64 encoded string of username:password
        byte[] encoded = Base64.encodeBase64((username + ":" + password).getBytes()); 
        String authStringEnc = new String(encoded);
        return "Basic " + authStringEnc;
    }
	
	/**
	 * Only logs the "error" member; it neither throws nor returns a status, so callers cannot tell
	 * from this call that the API reported an error. A null object is ignored.
	 */
	protected void checkForError(String methodName, JSONObject resultObj)
	{
		printOut("checkForError  calling ");
		if (resultObj != null && resultObj.has("error")) {
	
			try {
				logMessage ="API Error for the method "+methodName + "   : " + resultObj.get("error");
				
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage="";
				
			} catch (JSONException e) {

				e.printStackTrace();
			}
        
		}
	}
	
	/**
	 * With no parameter name and id -1, no condition in the four-argument form matches, so params
	 * is an empty object: {"id":1,"method":"M","params":{}}.
	 */
	protected String generateRequestString(String methodName) {
		
		return 		generateRequestString(  methodName,  null,  -1);
	}
	
	/**
	 * Passing a null input selects the numeric branch of the four-argument form when deviceID is
	 * zero or more.
	 */
	protected String generateRequestString(String methodName, String paramName, int deviceID){
		
		return  generateRequestString(  methodName,  paramName,  deviceID,  null);
		
	}

	
	/**
	 * Gson's JsonParser.parse(String) is lenient, so the unquoted key in "{ driveID: 5 }" is
	 * accepted and the body becomes {"id":1,"method":"M","params":{"driveID":5}}. The same
	 * technique is used by every builder below. Any exception is logged and null is returned.
	 */
	protected String generateRequestStringForDrive(String methodName, int driveId){
		
		String requestString=null;
						
		try{
			Gson gson = new Gson();
			
			JsonObject request = new JsonObject();
			
			request.addProperty("id", new Integer(1));
			request.addProperty("method", methodName);

			StringBuilder temp = new StringBuilder();
			temp.append("{ ");
			temp.append( new StringBuffer().append("driveID: "  ).append( driveId ).toString() );
			temp.append(" }");
			request.add("params",  new JsonParser().parse(temp.toString()) );
			requestString = gson.toJson(request).toString();
		}catch (Exception e) {
			
			logMessage = new StringBuffer().append( "Exception raised in generateRequestStringForDrive  >> Method name : " ).append(methodName).append(" >>  Exception : ").append(e.toString()).toString();
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage);
			logMessage = "";
			e.printStackTrace();
		}
		
		return requestString;
	}
	
	
	/**
	 * The method name is fixed to GetVolumeStats; volumeId 7 gives params {"volumeID":7}.
	 */
	protected String generateRequestStringForVolume(int volumeId){
		
		String methodName = "GetVolumeStats";
		
		String requestString=null;
		
		try{
			Gson gson = new Gson();
			
			JsonObject request = new JsonObject();
			
			request.addProperty("id", new Integer(1));
			request.addProperty("method", methodName);

			StringBuilder temp = new StringBuilder();
			temp.append("{ ");
			temp.append( new StringBuffer().append("volumeID: "  ).append( volumeId ).toString() );
			temp.append(" }");
			request.add("params",  new JsonParser().parse(temp.toString()) );
			requestString = gson.toJson(request).toString();
		}catch (Exception e) {
			logMessage = new StringBuffer().append( "Exception raised in generateRequestStringForVolume  >> Method name : " ).append(methodName).append(" >> Volume ID :").append(volumeId).append("  Exception : ").append(e.toString()).toString();
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage);
			logMessage = "";
			e.printStackTrace();
		}
		
		return requestString;
	}
	
	/**
	 * Same shape as the volume-stats request, with the method fixed to GetVolumeEfficiency.
	 */
	protected String generateRequestStringForVolumeEfficiency(int volumeId){
		
		String methodName = "GetVolumeEfficiency";
		
		String requestString=null;
		
		try{
			Gson gson = new Gson();
			
			JsonObject request = new JsonObject();
			
			request.addProperty("id", new Integer(1));
			request.addProperty("method", methodName);

			StringBuilder temp = new StringBuilder();
			temp.append("{ ");
			temp.append( new StringBuffer().append("volumeID: "  ).append( volumeId ).toString() );
			temp.append(" }");
			request.add("params",  new JsonParser().parse(temp.toString()) );
			requestString = gson.toJson(request).toString();
		}catch (Exception e) {
			logMessage = new StringBuffer().append( "Exception raised in generateRequestStringForVolumeEfficiency  >> Method name : " ).append(methodName).append(" >> Volume ID :").append(volumeId).append("  Exception : ").append(e.toString()).toString();
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage);
			logMessage = "";
			e.printStackTrace();
		}
		
		return requestString;
	}
	
	/**
	 * The argument is used as the method name, and params is always {"force":true}.
	 */
	protected String generateRequestStringForNetworkInterface(String networkInterface){
		
		
		
		String requestString=null;
		
		try{
			
			
			Gson gson = new Gson();
			
			JsonObject request = new JsonObject();
			
			boolean force = true;
			request.addProperty("id", new Integer(1));
			request.addProperty("method", networkInterface);

			StringBuilder temp = new StringBuilder();
			temp.append("{ ");
			temp.append( new StringBuffer().append("force: "  ).append( force ).toString() );
			temp.append(" }");
			request.add("params",  new JsonParser().parse(temp.toString()) );
			requestString = gson.toJson(request).toString();
		}catch (Exception e) {
			logMessage = new StringBuffer().append( "Exception raised in generateRequestStringForNetworkInterface  >> Method name : " ).append(networkInterface ).append(" >>  Exception : ").append(e.toString()).toString();
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage);
			logMessage = "";
			e.printStackTrace();
		}
		
		return requestString;
	}
	
	/**
	 * The argument is used as the method name. The lenient parser reads the unquoted word current
	 * as the string "current", giving params {"faultTypes":"current"}.
	 */
	protected String generateRequestStringForClusterFaults(String networkInterface){
		
		
		
		String requestString=null;
		
		try{
			
			
			Gson gson = new Gson();
			
			JsonObject request = new JsonObject();
			
			String faultType = "current";
			request.addProperty("id", new Integer(1));
			request.addProperty("method", networkInterface);

			StringBuilder temp = new StringBuilder();
			temp.append("{ ");
			temp.append( new StringBuffer().append("faultTypes: "  ).append( faultType ).toString() );
			temp.append(" }");
			request.add("params",  new JsonParser().parse(temp.toString()) );
			requestString = gson.toJson(request).toString();
		}catch (Exception e) {
			logMessage = new StringBuffer().append( "Exception raised in generateRequestStringForClusterFaults  >> Method name : " ).append(networkInterface ).append(" >>  Exception : ").append(e.toString()).toString();
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage);
			logMessage = "";
			e.printStackTrace();
		}
		
		return requestString;
	}
	
	
		
	/**
	 * Adds at most one parameter. A numeric value is added when paramName is non-blank, deviceID
	 * is above -1 and input is null. A text value is added when paramName is non-blank, deviceID
	 * is exactly -1 and input is non-blank. Any other mix, including deviceID -2, yields empty
	 * params.
	 */
	protected String generateRequestString(String methodName, String paramName, int deviceID,String input){
			
			String requestString=null;
			
			try{
				Gson gson = new Gson();
				
				JsonObject request = new JsonObject();
				
				request.addProperty("id", new Integer(1));
				request.addProperty("method", methodName);

				StringBuilder temp = new StringBuilder();
				temp.append("{ ");
				if(paramName != null && paramName.trim().length() > 0 && deviceID > -1 && input == null) {
					temp.append( new StringBuffer().append(paramName).append(": "  ).append( deviceID ).toString() );
				}
				if(paramName != null && paramName.trim().length() > 0 && deviceID == -1 && input != null && input.trim().length() > 0) {
					// input is inserted unquoted, so it must itself be a value the lenient parser
					// accepts. "[1,2]" becomes an array, while text containing spaces or commas
					// makes parsing fail, and the method then returns null.
					temp.append( new StringBuffer().append(paramName).append(": "  ).append( input ).toString() );
			    }
				
				temp.append(" }");
				
				request.add("params",  new JsonParser().parse(temp.toString()) );
				requestString = gson.toJson(request).toString();
			}catch (Exception e) {
				logMessage = new StringBuffer().append( "Exception raised in generateRequestString  >> Method name : " ).append(methodName ).append(" >> Input parameter : ").append(paramName ).append(" >> Device ID :").append(deviceID ).append(" >> Input :" ).append( input ).append("  >>  Exception : ").append(e.toString()).toString();
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage = "";
				e.printStackTrace();
			}
			
			return requestString;
		}
	
	/**
	 * Builds two parameters separated by a comma. For ("M","nodeID",2,"force",true) the params are
	 * {"nodeID":2,"force":true}.
	 */
	protected String generateNodeFibreChannelPortRequestString(String methodName, String paramName, int deviceID,String forceStr,boolean force){
		
		String requestString=null;
		
		try{
			Gson gson = new Gson();
			
			JsonObject request = new JsonObject();
			
			
			request.addProperty("id", new Integer(1));
			request.addProperty("method", methodName);

			StringBuilder temp = new StringBuilder();
			temp.append("{ ");
			temp.append( new StringBuffer().append(paramName).append(": "  ).append( deviceID ).append(",").toString() );
			temp.append( new StringBuffer().append(forceStr).append(": "  ).append( force ).toString() );
			temp.append(" }");
			
			request.add("params",  new JsonParser().parse(temp.toString()) );
			requestString = gson.toJson(request).toString();
		}catch (Exception e) {
			logMessage = new StringBuffer().append( "Exception raised in generateNodeFibreChannelPortRequestString  >> Method name :  >> Input parameter : " ).append(paramName ).append(" >> Device ID :").append(deviceID ).append(" >> Input :" ).append( paramName ).append("  Force String  :" ).append(forceStr ).append("  Force :" ).append(force ).append("  >>  Exception : ").append(e.toString()).toString();
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage);
			logMessage = "";
			e.printStackTrace();
		}
		
		return requestString;
	}
	
	/**
	 * Builds a single request for accounts starting at id 0 with a limit of 1000; there is no
	 * paging loop here.
	 */
	protected String generateRequestStringForListAccounts(String methodName){
		
		String requestString=null;
		int startAccountID = 0;
		int limit = 1000;
		
		try{
			Gson gson = new Gson();
			
			JsonObject request = new JsonObject();
			
			request.addProperty("id", new Integer(1));
			request.addProperty("method", methodName);
			
			StringBuilder temp = new StringBuilder();
			temp.append("{ ");
			temp.append( new StringBuffer().append("startAccountID: "  ).append( startAccountID ).append(",").toString() );
			temp.append( new StringBuffer().append("limit: "  ).append( limit ).toString() );
			temp.append(" }");
			request.add("params",  new JsonParser().parse(temp.toString()) );
			requestString = gson.toJson(request).toString();
		}catch (Exception e) {
			logMessage = new StringBuffer().append( "Exception raised in generateRequestStringForListAccounts  >> Method name : " ).append(methodName).append(" >>  Exception : ").append(e.toString()).toString();
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage);
			logMessage = "";
			e.printStackTrace();
		}

		return requestString;
	}
	
	/**
	 * The method is fixed to GetAccountEfficiency; accountId 4 gives params {"accountID":4}.
	 */
	protected String generateRequestStringForGetAccountEfficiency(int accountId){
		
		String methodName = "GetAccountEfficiency";
		String requestString=null;
		
		try{
			Gson gson = new Gson();
			
			JsonObject request = new JsonObject();
			
			request.addProperty("id", new Integer(1));
			request.addProperty("method", methodName);
			
			StringBuilder temp = new StringBuilder();
			temp.append("{ ");
			temp.append( new StringBuffer().append("accountID: "  ).append( accountId ).toString() );
			temp.append(" }");
			request.add("params",  new JsonParser().parse(temp.toString()) );
			requestString = gson.toJson(request).toString();
		}catch (Exception e) {
			logMessage = new StringBuffer().append( "Exception raised in generateRequestStringForGetAccountEfficiency  >> Method name : " ).append(methodName).append(" >> Account ID :").append(accountId).append(" >> Exception : ").append(e.toString()).toString();
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage);
			logMessage = "";
			e.printStackTrace();
		}
		
		return requestString;
	}
	
	
	/**
	 * Same paging values as the account list: start id 0, limit 1000, a single request.
	 */
	protected String generateRequestStringForListVolumeAccessGroup(String methodName){
		
		String requestString=null;
		int startVolumeAccessGroupID = 0;
		int limit = 1000;
		
		try{
			Gson gson = new Gson();
			
			JsonObject request = new JsonObject();
			
			request.addProperty("id", new Integer(1));
			request.addProperty("method", methodName);
			
			StringBuilder temp = new StringBuilder();
			temp.append("{ ");
			temp.append( new StringBuffer().append("startVolumeAccessGroupID: "  ).append( startVolumeAccessGroupID ).append(",").toString() );
			temp.append( new StringBuffer().append("limit: "  ).append( limit ).toString() );
			temp.append(" }");
			request.add("params",  new JsonParser().parse(temp.toString()) );
			requestString = gson.toJson(request).toString();
		}catch (Exception e) {
			logMessage = new StringBuffer().append( "Exception raised in generateRequestStringForListVolumeAccessGroup  >> Method name : " ).append(methodName).append(" >>  Exception : ").append(e.toString()).toString();
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage);
			logMessage = "";
			e.printStackTrace();
		}

		return requestString;
	}
	
	/**
	 * The method is fixed to GetVolumeAccountGroupEfficiency, keyed by volumeAccessGroupID.
	 */
	protected String generateRequestStringForGetVolumeAccountGroupEfficiency(int volumeAccessGroupId){
		
		String methodName = "GetVolumeAccountGroupEfficiency";
		String requestString=null;
		
		try{
			Gson gson = new Gson();
			
			JsonObject request = new JsonObject();
			
			request.addProperty("id", new Integer(1));
			request.addProperty("method", methodName);
			
			StringBuilder temp = new StringBuilder();
			temp.append("{ ");
			temp.append( new StringBuffer().append("volumeAccessGroupID: "  ).append( volumeAccessGroupId ).toString() );
			temp.append(" }");
			request.add("params",  new JsonParser().parse(temp.toString()) );
			requestString = gson.toJson(request).toString();
		}catch (Exception e) {
			logMessage = new StringBuffer().append( "Exception raised in generateRequestStringForGetVolumeAccountGroupEfficiency  >> Method name : " ).append(methodName).append(" >> Account ID :").append(volumeAccessGroupId).append(" >>  Exception : ").append(e.toString()).toString();
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage);
			logMessage = "";
			e.printStackTrace();
		}
		
		return requestString;
	}
	
	// Reads a numeric Integer, Long or Double value as a double; returns DEFAULT_MINUS_FIVE otherwise
	protected double getValueFromJSONObject( JSONObject object, String arrayKey ) {
		double result = DEFAULT_MINUS_FIVE;		
		String valueClass = "";
		boolean isInt = false;
		boolean isLong = false;
		boolean isDouble = false;
		
		
		try {
			// The type is chosen by the stored object's class name, so String, Boolean,
			// BigInteger, BigDecimal and JSON null values all fall through and return -5.0. A
			// missing key throws JSONException here, which is printed and also yields -5.0.
			valueClass = object.get(arrayKey).getClass().getName();
			if ( valueClass.equalsIgnoreCase("java.lang.Integer") ) 
				isInt = true;
			else if ( valueClass.equalsIgnoreCase("java.lang.Double") ) 
				isDouble = true;
			else if ( valueClass.equalsIgnoreCase("java.lang.Long") )
				isLong = true;	
		} catch (JSONException e1) {
			
			e1.printStackTrace();
		}   

		// An Integer 12 returns 12.0, a Long is widened the same way, and the string "12" returns
		// -5.0.
		if ( isDouble ) {
			try {
				result = (Double)object.get( arrayKey );			
			} catch (NumberFormatException e ) { 
				logMessage = new StringBuffer().append(">> NumberFormatException while parsing the value in fromFloat flag : "  ).append( e.toString()).toString();
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage = "";
				e.printStackTrace();
			}catch (JSONException e ) { 
				logMessage = new StringBuffer().append(">> JSONException while parsing the value in fromFloat flag : "  ).append( e.toString()).toString();
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage = "";
				e.printStackTrace();
			}

		} else if ( isLong ) {
			
			try {
				result = ( (Long)object.get( arrayKey )).doubleValue();
			} catch (NumberFormatException e) {
				logMessage = new StringBuffer().append(">> NumberFormatException while parsing the value in isLong flag : "  ).append( e.toString()).toString();
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage = "";
				e.printStackTrace();
			}catch (JSONException e) {
				logMessage = new StringBuffer().append(">> JSONException while parsing the value in isLong flag : "  ).append( e.toString()).toString();
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage = "";
				e.printStackTrace();
			}
		}
		else if ( isInt ) {
			
			try {
				result = ((Integer)object.get( arrayKey )).doubleValue();
			} catch (NumberFormatException e) {
				logMessage = new StringBuffer().append(">> NumberFormatException while parsing the value in isInt flag : "  ).append( e.toString()).toString();
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage = "";
				e.printStackTrace();
			}catch (JSONException e) {
				logMessage = new StringBuffer().append(">> JSONException while parsing the value in isInt flag : "  ).append( e.toString()).toString();
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage = "";
				e.printStackTrace();
			}
		}		
		return result ;
	}

	/**
	 * Null or blank text returns -5.0, as does text Double.parseDouble rejects, which is also
	 * logged. "3.5" returns 3.5, and forms such as "1e3" or " 7 " are accepted by parseDouble.
	 */
	protected double stringToDouble( String value ) {
		double result = DEFAULT_MINUS_FIVE;
		
		if( value == null || value.trim().length() == 0 ) {		
			return DEFAULT_MINUS_FIVE;
		}
		
		try {
			 result = Double.parseDouble(value);  
		} catch (Exception e) {
			logMessage = new StringBuffer().append(">> Exception while parsing the value in stringToDouble method : "  ).append( e.toString()).toString();
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage);
			logMessage = "";
		}
		return result;
	}
	
	/**
	 * Rounds to four decimal places.
	 */
	protected double roundDouble( double d ) {
		double result = 0;
		return roundDouble( d , 4 ); 
	}
	
	/**
	 * Builds the rounded number as text, then parses it back. Precision 0 or below rounds half
	 * away from zero to an integer via an int cast, so 2.5 gives 3 and -2.5 gives -3.
	 */
	protected double roundDouble(double d, int precision) {        
        double result = 0;
        String value = "";
        String temp = "";
        if (precision <= 0) {
            temp += (int) (d + (d > 0 ? 0.5 : -0.5));
        }else {
        	 temp = "";

	         // The sign is stripped first so that the half-unit added next rounds the magnitude,
	         // making rounding symmetric for negative numbers.
	         if (d < 0) {
	            temp += "-";
	            d = -d;
	         }
	
	         // Worked example with d=3.14159 and precision 4: adding 0.00005 gives 3.14164. The
	         // integer part "3" is taken, leaving 0.14164 for the fraction step.
	         d += 0.5 * Math.pow(10, -precision);
	
	         if (d >= 1) {
	            int intPart = (int) d;
	            temp += intPart;
	            d -= intPart;
	         } else {
	            temp += "0";
	         }
	
	         if (d > 0) {
	            // Adding 1 before scaling keeps leading zeros. 1.14164*10^4 truncates to 11416,
	            // and dropping the leading "1" leaves "1416", giving "3.1416". For 0.05 at
	            // precision 2 this gives "05" and "0.05".
	            String result1 = "" + (int)((d + 1) * Math.pow(10, precision));
	            temp += "." + result1.substring(1);
        }
	         
	         // The text is passed through EgDbInfo.formatValue and replaced by its output only
	         // when that output is non-blank.
	         value = EgDbInfo.formatValue(temp);
			if ( value != null && value.trim().length() != 0 ) {
				temp = value;
			}
		}
        
        Double res = new Double(temp);
        
        // A NaN parse result is reported as 0.0.
        if( res.isNaN() ) {
			result = 0.0d;
		}else {
			result = res;
		}
        
        return result;
        
    }
	
	
	/*** This method convert the time stamp to available time formatting in EG ****/
	protected String convertTimeStampForEG(String timeStamp) {
		
		String formattedDate = "-";
		if ( timeStamp.trim().length() == 0 ) {
			return formattedDate;
		}
		

		SimpleDateFormat targetTimeFormat = null;
		String str = null;
		Date date = null;
		
		
		str = replaceAll(timeStamp.substring(0, timeStamp.length()-1), "T", " ");
		
		targetTimeFormat = new SimpleDateFormat(SOLIDFIRE_ISO_8601_TIME_FORMAT_2);
	
		
		SimpleDateFormat sdf2 = new SimpleDateFormat(EG_TIME_FORMAT);
		try {
			date = targetTimeFormat.parse(str);			
			
			formattedDate = sdf2.format(date);
			
			
		} catch (Exception e) {
			logMessage = new StringBuffer().append(">> Error  in convertTimeStampForEG()  :").append(e.getMessage().toString()).toString();
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage);
			logMessage ="";
			
		}


		
	
		printOut("formattedDate   :"+formattedDate);
		
		return formattedDate;
	}
	
	 /**
	 * replaceAll Method
	 *
	 * @param The input string
	 * @param The string to be replaced
	 * @param The string to replace with
	 * @return String
	 */
	public static String replaceAll(String sInput, String sRemove,
			String sAdd) {
		// Initialize
		String sBuffer = new String("");
		// Declare a string tokenizer
		StringTokenizer st = new StringTokenizer(sInput, sRemove);

		try {
			sBuffer = st.nextToken();
			// check for remaining tokens
			while (st.hasMoreTokens()) {
				sBuffer += sAdd + st.nextToken();
			}
		} catch (NoSuchElementException ex) {
			return sInput;
		}
		// Return the string
		return sBuffer;
	}
	
	/**
	 * Polls the worker's done flag between sleeps and returns true as soon as it is set. timeTaken
	 * adds the requested sleep lengths, not measured wall time. When the sum reaches the limit,
	 * the worker is interrupted, then stopped, and false is returned.
	 */
	private boolean checkForTimeout(SolidFireConnectionThread solidFireConnectionThread) {
		long timeTaken = 0L;
		long TIMESLEEP = 250L;
		long timeout = 2*EgConfigInfo.msecPerMin; // 2 Mins
		do{
			
			// The step never goes below EgAgentCommon.minimumSleep, and this check also applies to
			// a step already trimmed for the last wait.
			if(TIMESLEEP < EgAgentCommon.minimumSleep)
				TIMESLEEP = EgAgentCommon.minimumSleep;
				
			suspendForPeriod(TIMESLEEP);
			if(solidFireConnectionThread.done )
				return true;
			timeTaken += TIMESLEEP;
			if (timeTaken >= timeout) {
				logMessage ="Timed out and hence going to kill the thread :"+System.currentTimeMillis();
				printOut(logMessage);
				putWarningMessageToLogfile(logMessage);
				logMessage="";
				
				solidFireConnectionThread.interrupt();
				Thread.currentThread();
				Thread.yield();
				logMessage =" Timed out and killed the thread :"+System.currentTimeMillis();
				printOut(logMessage);
				putWarningMessageToLogfile(logMessage);
				logMessage="";
				solidFireConnectionThread.stop();
				return false;
			}
			
			//No need to sleep after a timeout, at next opportunity return immediately.  
			if(timeout - timeTaken < TIMESLEEP )
				TIMESLEEP = timeout - timeTaken;
			
		} while(TIMESLEEP > 0);
		// Reached only when the step falls to zero or below; the worker is ended the same way as
		// on a timeout.
		logMessage =" sleepTime less than zero in checkForTimeout :"+System.currentTimeMillis();
		printOut(logMessage);
		putWarningMessageToLogfile(logMessage);
		logMessage="";
		solidFireConnectionThread.interrupt();
		Thread.currentThread();
		Thread.yield();
		solidFireConnectionThread.stop();
		return false;
	} 

	
	/**
	 * Sleeps until the wall clock reaches the wake-up time, going back to sleep for the remainder
	 * after an early wake or an interrupt. An interrupt is printed and otherwise ignored.
	 */
	private void suspendForPeriod( long timePeriod) {

		long wakeUpTime =  System.currentTimeMillis() + timePeriod;

		while ( timePeriod > 0 ) {
			try {
				Thread.sleep(timePeriod);
			}
			catch (Exception e) {
				System.out.println(e);
			}
			timePeriod = wakeUpTime - System.currentTimeMillis();
		}
	}
	
	/**
	 * Inner class, so it logs through the enclosing instance and writes its shared logMessage
	 * field. The caller reads its public code, responseString and done fields after done is set.
	 */
	class SolidFireConnectionThread extends Thread {

		  private HttpsURLConnection connection;
		  private byte[] encodedRequest = null;
		  private String methodName = null;
		  public String responseString = null;
		  public boolean done = false;
		  public int code = 0;
		  
		  public SolidFireConnectionThread(HttpsURLConnection connection, String requestString, String methodName ) {
		    this.connection = connection;
		    this.encodedRequest = requestString.getBytes();
		    this.methodName = methodName;
		    // Starting inside the constructor means the request is in flight as soon as the object
		    // exists.
		    this.start(); 
		  } 
		   
		  
		   /**
		    * Writes the body, which opens the connection, logs the status, then reads the full
		    * body from the input or error stream. done is set at the end even after caught
		    * IOExceptions. An unchecked exception escaping run leaves done false, so the caller
		    * waits until the time limit.
		    */
		   public void run() {
			 
				OutputStream dataOutputStream = null;
				try {
					dataOutputStream = this.connection.getOutputStream();
					dataOutputStream.write(encodedRequest);
					dataOutputStream.flush();
				} catch (IOException e) {

					e.printStackTrace();
				}
				
				try {
					
					
					 // The status is read here only for logging; the later getResponseCode call
					 // returns the same status without another request.
					 logMessage = new StringBuffer().append( "Method "  ).append( this.methodName ).append( " [executeAPIRequest]   and its Response code :"  ).append( connection.getResponseCode()).toString();
					
						printOut(logMessage);
						putInfoMessageToLogfile(logMessage); 
						logMessage = "";
				} catch (IOException e) {
					logMessage = new StringBuffer().append(">> Error  in SolidFireConnectionThread.run()  :").append(e.getMessage().toString()).toString();
					printOut(logMessage);
					putErrorMessageToLogfile(logMessage);
					logMessage ="";
					e.printStackTrace();

				}
				
							
				// Read the response
				InputStream stream = null;
				try {
					code = connection.getResponseCode();
					// Only status 200 reads the normal stream. Any other status uses the error
					// stream, which may be null, and then responseString stays null.
					stream = code == 200 ? this.connection.getInputStream()
							: this.connection.getErrorStream();
					
				} catch (IOException e) {

					e.printStackTrace();
					printOut("Method :  "+this.methodName + " response  exception  :"+e);
					putErrorMessageToLogfile("Method :  "+this.methodName + " response  exception  :"+e);
				}

				try{
					this.responseString  = stream == null ? null : decodeResponse(stream);
				}catch (IOException e) {
					logMessage =" >> Method :  "+this.methodName + "  response after decode , Error :"+e;
					printOut(logMessage);
					putErrorMessageToLogfile(logMessage);
					logMessage="";
					e.printStackTrace();
				} finally {
					if (null != stream) {
						try {
							stream.close();
						} catch (IOException e) {
							logMessage =" >> Method :  "+this.methodName + "  response close error :"+e;
							printOut(logMessage);
							putErrorMessageToLogfile(logMessage);
							logMessage="";
							e.printStackTrace();
						}
					}
				}
				// Set last, after responseString and code are assigned, since the caller reads
				// those fields once it sees this flag.
				done = true;				
		   }
		protected String decodeResponse(InputStream in) throws IOException {
			Scanner s = new Scanner(in);
			// The \A delimiter matches only at the start of input, so the single token is the
			// whole stream; an empty stream returns "". Bytes are decoded with the platform
			// default charset.
			s.useDelimiter("\\A");
		   return s.hasNext() ? s.next() : "";
		}	   
	}



	
	public void printOut( String message ) {
		printOut( message, true);
	}
	
	public void printOut( String message, boolean isEnabled ) {

		if (isEnabled) {
			// Every line is prefixed with the test's entity, its reportingName and the local time
			// in the shared format.
			System.out.println(" >> [ "   + this.entity +" ] : [ "  + this.reportingName +" ] : [ "  + mySDF.format(new Date()) +" ] : >> "+message);			
		} 		
	}
	
	public void putErrorMessageToLogfile( String message ) {

		// The three log helpers differ only in the level prefix; each sends "reportingName :
		// entity" as the source to logToErrorFile.
		logToErrorFile("ERROR :", new StringBuffer().append(this.reportingName).append(" : ").append(this.entity).toString(), message);			
	}
	
	public void putInfoMessageToLogfile( String message ) {

		logToErrorFile("INFO :", new StringBuffer().append(this.reportingName).append(" : ").append(this.entity).toString(), message);			
	}
	
	public void putWarningMessageToLogfile( String message ) {

		logToErrorFile("WARNING :", new StringBuffer().append(this.reportingName).append(" : ").append(this.entity).toString(), message);			
	}


}
