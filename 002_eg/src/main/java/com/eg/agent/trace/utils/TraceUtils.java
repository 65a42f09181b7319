/*
 * Gathers tracing details from objects of the host application through reflection, so this code
 * has no compile-time link to servlet, SOAP, HTTP-client or EJB classes. requestDetails turns an
 * incoming servlet request into a map of URI, session, headers, GUID and matched transaction
 * pattern. It drops 404 pages and excluded URIs, and records per context path whether a servlet
 * context was returned, which isCachedContext later reads. The outgoing-call methods read the
 * target URL and HTTP method, reuse a GUID header or take one from MethodEventProcessor, and
 * derive the next node key from the RequestIdentifier. They then write the updated GUID back as a
 * request header and record the URL under that key. Other helpers turn EJB endpoints, response
 * status and stack traces into maps or strings.
 */
package com.eg.agent.trace.utils;

import com.eg.methodtrace.BtmLog;
import com.eg.methodtrace.CommonUtils;
import com.eg.methodtrace.MethodEventProcessor;
import com.eg.methodtrace.PropsManager;
import com.eg.methodtrace.RequestIdentifier;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Every member is static; the only state shared between calls and threads is the date formatter
 * and the context cache.
 */
public class TraceUtils {

	/**
	 * Two-digit day, month and year with a 12-hour clock and an AM/PM marker; used for the time
	 * part of requestID.
	 */
	private static final String DATE_PATTERN = "dd/MM/yy hh:mm:ss a";

	/**
	 * One formatter shared by all threads; requestDetails formats only while holding its lock.
	 */
	private static final SimpleDateFormat dateFormat;
	/**
	 * Maps a context path value to whether getServletContext returned a real object for it.
	 * Hashtable gives synchronized access from concurrent request threads.
	 */
	private static final Hashtable<Object, Boolean> contextCache;
	
	public static final int STACK_TRACE_LINES = 10;

	/**
	 * Appended after every stack trace line kept by formatStackTrace, so the whole trace fits on
	 * one line.
	 */
	public static final String SEPARATOR = "?^?";

	private static final String ADD_HEADER_METHOD = "addHeader";

	private static final String ADD_REQUEST_HEADER_METHOD = "addRequestHeader";

	private static final String UNKNOWN_HOST_VALUE = "UNKNOWN_HOST";

	/**
	 * Placeholder stored whenever a value cannot be read or is null, so the maps never hold null
	 * for these fields.
	 */
	private static final String DEFAULT_VALUE = "-";

	private static final String ERROR_EXCEPTION_ATTR = "javax.servlet.error.exception";

	private static final String ERROR_STATUS_CODE_ATTR = "javax.servlet.error.status_code";

	private static final String ERROR_REQUEST_URI_ATTR = "javax.servlet.error.request_uri";

	static {
		try {
			// Locale.US keeps the AM/PM text the same whatever the default locale of the JVM is.
			dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.US);
			contextCache = new Hashtable<Object, Boolean>();
		} catch (UtilsRuntimeException e) {
            throw e;
		}
	}
	
	public static final Object[] EMPTY_ARGS = new Object[]{};

	// Servlet request methods invoked by reflection, looked up by index
	private static final String[] REQUEST_GETTERS = new String[] { "getRequestURI", "getRemoteAddr",
			"getQueryString", "getRequestedSessionId", "getContextPath", "getMethod", "getServletContext",
			"getAttribute" };

	/**
     * This method returns SOAP Call information by using reflection. The
     * return value hashmap will contain OperationName, TargetUrl attribute
     * values.
     * 
     * @param messageObject
     * @param targetUrl
     * @return
     */
	public static HashMap getSOAPCallInfo(Object messageObject, Object targetUrl) {
		// The result always holds OperationName and TargetUrl; both stay "-" if the reflective
		// reads fail, because the exception is only logged.
		HashMap hashMap = new HashMap();
		// The SOAP classes are loaded through the message's own class loader so that the Class
		// used for getMethod matches the copy the application loaded.
		ClassLoader classLoader = messageObject.getClass().getClassLoader();
		Object soapBody = null;
		Object targetURL = DEFAULT_VALUE;
		Object operationName = DEFAULT_VALUE;
		try {
			if (targetUrl != null) {
				targetURL = targetUrl;
			}
			Method method = messageObject.getClass().getMethod("getSOAPBody");
			method.setAccessible(true);
			soapBody = method.invoke(messageObject, EMPTY_ARGS);
			if (soapBody != null) {
				Object node = null;
				Class soapBodyClass = null;
				// A null loader means the message class came from the bootstrap loader, so
				// Class.forName, which uses this class's loader, is the fallback.
				if(classLoader != null){
					soapBodyClass = classLoader
					        .loadClass("javax.xml.soap.SOAPBody");
				}else{
					soapBodyClass = Class.forName("javax.xml.soap.SOAPBody");
				}
				method = soapBodyClass.getMethod("getFirstChild");
				method.setAccessible(true);
				node = method.invoke(soapBody, EMPTY_ARGS);
				Class nodeClass = null;
				if(classLoader != null){
					nodeClass = classLoader
					        .loadClass("org.w3c.dom.Node");
				}else{
					nodeClass = Class.forName("org.w3c.dom.Node");
				}
				method = nodeClass.getMethod("getLocalName");
				method.setAccessible(true);
				// The operation name is the local name of the first child element of the SOAP
				// body.
				operationName = method.invoke(node, EMPTY_ARGS);
				if (operationName == null) {
					operationName = DEFAULT_VALUE;
				}
			}
		} catch (Exception e) {
			BtmLog.logger.logError("[TraceUtils - getSOAPCallInfo] Exception Occured ", e);
		}
		hashMap.put("OperationName", operationName.toString());
		hashMap.put("TargetUrl", targetURL.toString());
		BtmLog.logger.logDebug(" getSOAPCallInfo :"+ hashMap);
		return hashMap;
	}

	/**
     * This method returns Http Call information. 
     * The return value will contain the details of the previous entry parent
     * node order, current entry node order, target URL and HTTP method
     * information used in the Http Call.
     * 
     * @param connectionObject
     * @param requestIdentifier
     * @return
     */
	public static HashMap getHttpCallInfo(Object connectionObject, RequestIdentifier requestIdentifier) {
		// Returns null when either argument is null or the connection is not an HttpURLConnection;
		// otherwise a map with at least EXTURL and METHOD, except in the already-connected branch
		// below.
		if (requestIdentifier == null || connectionObject == null) {
			return null;
		} 
			if (!(connectionObject instanceof HttpURLConnection)) {
				return null;
			} 
				HttpURLConnection conn = (HttpURLConnection) connectionObject ;

				String extUrl = conn.getURL().toString();
				String methodType = conn.getRequestMethod();
				HashMap retrieveTable = new HashMap();
				
				boolean isNotConnected = false;
				boolean isUrlConnection = false;
				// URLConnection keeps its connected flag in a field that is not exposed publicly,
				// so the code climbs the superclass chain until it reaches java.net.URLConnection
				// and reads the field from that class.
				Class clazz = connectionObject.getClass();
				try {
					while(!isUrlConnection ) {
						String className = clazz.getName();
						// The instanceof check above ensures URLConnection is an ancestor, so the
						// walk stops there. The Object test only ends the loop if it is ever
						// reached.
						if (className.equals("java.net.URLConnection") || className.equals("java.lang.Object")) {
							isUrlConnection = true;
							Field connectedField = clazz.getDeclaredField("connected");
							connectedField.setAccessible(true);
							Object connectedObject = connectedField.get(connectionObject);
							// isNotConnected is true only when the flag reads false. If the field
							// lookup fails, it stays false and the call is handled as already
							// connected.
							isNotConnected  = (Boolean)connectedObject ? false : true; 
							BtmLog.logger.logDebug("connected  "+connectedObject+" for the Arguments :"+connectionObject+"  "+isNotConnected+"  "+requestIdentifier);
							
						} else {
							clazz = clazz.getSuperclass();
						}
					}				
				} catch (Exception e) {
					BtmLog.logger.logWarning("Exception occured when retriving connected for the Arguments :"+connectionObject+"  "+isNotConnected+"  "+requestIdentifier, e);
				}
				
				// A GUID header can be added only before the connection opens, so only this branch
				// tags the request.
				if (isNotConnected) {
						// A GUID already set on the connection wins; a missing or blank one is
						// replaced by the GUID of the current trace.
						String guidString = conn.getRequestProperty("eG-GUID");
						if(guidString == null || guidString.trim().length() == 0){
							guidString = MethodEventProcessor.getGuid();
						}
						
						// With no GUID at all there is nothing to propagate, so only URL and
						// method are reported.
						if (guidString == null) {
							retrieveTable.put("EXTURL", extUrl);
							retrieveTable.put("METHOD", methodType);
							BtmLog.logger.logDebug("[TraceUtils - getHttpCallInfo] guidString is null, returning " + retrieveTable);
							return retrieveTable;
						}
		
						// The GUID must contain "#~#". The part before the last "#~#" is kept, and
						// the part after it is the caller's node order. For example, "abc#~#1.2"
						// splits into "abc" and "1.2".
						String firstPart = guidString.substring(0, guidString
								.lastIndexOf("#~#"));
						String secondPart = guidString.substring(guidString
								.lastIndexOf("#~#")
								+ 3);
						// With no previous key, the first child key is the caller's order plus
						// ".1" (for "1.2", that is "1.2.1"). The key is then read back from the
						// identifier.
						String lastKey = requestIdentifier.getLastKey();
						if (lastKey == null) {
							if (secondPart != null) {
								requestIdentifier.putFormParam(secondPart + ".1", extUrl);
							}
							lastKey = requestIdentifier.getLastKey();
						} else {
							// If the last key already has a URL recorded, the same key is reused,
							// so repeated connect or stream calls on one connection keep one node.
							if (requestIdentifier.containsFormParam(lastKey)) {
								BtmLog.logger.logInfo("Already one of the method - Connect / getInputStream / getOutputStream - is called "+lastKey);
							}else {
								// Otherwise the last numeric segment is incremented, so "1.2.3"
								// becomes "1.2.4". A non-numeric segment is logged and the key is
								// left unchanged.
								String lastNumber = lastKey.substring(lastKey.lastIndexOf(".") + 1);
									String firstVal = lastKey.substring(0, lastKey.lastIndexOf("."));
									try {
										lastKey = firstVal + "." + (Integer.parseInt(lastNumber) + 1);
									} catch (Exception e) {
										BtmLog.logger.logError("[TraceUtils - getHttpCallInfo] Exception Occured ", e);
									}
							}
						}
						
						// The header becomes firstPart, "#~#" and the new key, for example
						// "abc#~#1.2.4". The URL is recorded under that key and returned as
						// NODE_ORDER.
						try {						
							guidString = firstPart + "#~#"	+ lastKey;
							conn.setRequestProperty("eG-GUID", guidString);
							requestIdentifier.putFormParam(lastKey, extUrl);						
							retrieveTable.put("NODE_ORDER", lastKey);
							BtmLog.logger.logDebug(" Added Successfully tag and follow header :"+guidString);
						} catch (Throwable e) {
							// setRequestProperty throws once the connection has opened. That case
							// is reported as CONNECTED=ALREADY, and the just-recorded entry is
							// removed; HTTP is added when it held a URL.
							if (e.getMessage().equals("Already connected")) {
								retrieveTable.put("CONNECTED", "ALREADY"); 
								String httpCall = requestIdentifier.removeFormParam(lastKey);
								if ((httpCall != null) && httpCall.length() > 0) {
									retrieveTable.put("HTTP", "HTTP");
								}
							}
						}
		
						retrieveTable.put("EXTURL", extUrl);
						retrieveTable.put("METHOD", methodType);
						
						// When tagging failed, NODE_ORDER falls back to the identifier's current
						// last key.
						if (!retrieveTable.containsKey("NODE_ORDER")
								&& requestIdentifier != null
								&& requestIdentifier.getLastKey() != null) {
							retrieveTable.put("NODE_ORDER",
									requestIdentifier.getLastKey());
						}
					} else {
						// The connection is already open, so no header can be set. The URL
						// recorded under the last key by an earlier call is removed and returned,
						// and this call is reported as that node.
						String lastKey = requestIdentifier.getLastKey();
						BtmLog.logger.logDebug("[TraceUtils - getHttpCallInfo] Already HTTP Connection is established !!!"+lastKey);
						String httpCall = requestIdentifier
								.removeFormParam(lastKey);
						if ((httpCall != null) && httpCall.length() > 0) {
							retrieveTable.put("NODE_ORDER", lastKey);
							retrieveTable.put("EXTURL", httpCall);
							retrieveTable.put("METHOD", methodType);
							retrieveTable.put("HTTP", "HTTP");
						}
					}
									
					// In the already-connected branch the map stays empty when nothing was
					// recorded under the last key.
					BtmLog.logger.logDebug("[TraceUtils - getHttpCallInfo] Final Result : "+ retrieveTable+"  "+isNotConnected);
					return retrieveTable;
				
	}

	/**
     * This method returns Http call information.
     * The return value will contain the details of the previous entry
     * parent node order, current entry node order, target URL and HTTP method
     * information used in the Http Call.
     * 
     * @param uriObject
     * @param httpRequest
     * @param requestIdentifier
     * @return
     */
	public static Map getApacheHttpCallInfo(Object uriObject, Object httpRequest,
			RequestIdentifier requestIdentifier) {
		// Returns null only when the request is null. The map always holds EXTURL and METHOD,
		// which fall back to "-" when reflection fails.
		if (httpRequest == null) {
			return null;
		}
		HashMap map = new HashMap();
		String extUrl = DEFAULT_VALUE;
		String methodType = DEFAULT_VALUE;
		
		
		
		Class reqClass = httpRequest.getClass();
		String guidString = null;

		try {
			Method method = reqClass.getMethod("getMethod");
			method.setAccessible(true);
			methodType = (String) method.invoke(httpRequest, EMPTY_ARGS);
			// A separate URI object, when given, supplies the target through toURI(); otherwise
			// the request's own getURI() is used.
			if (uriObject == null) {
				method = reqClass.getMethod("getURI");
				method.setAccessible(true);
				extUrl = method.invoke(httpRequest, EMPTY_ARGS).toString();
			} else {
				method = uriObject.getClass().getMethod("toURI");
				method.setAccessible(true);
				extUrl = method.invoke(uriObject, EMPTY_ARGS).toString();
			}
			// An existing GUID header on the request is reused; otherwise the current trace's GUID
			// is taken. Unlike the other paths, a blank header value is not replaced here.
			method = reqClass.getMethod("containsHeader", new Class[] { String.class });
			method.setAccessible(true);
			boolean containsHeader = ((Boolean) method.invoke(httpRequest, new Object[] { new String("eG-GUID")})).booleanValue();
			if (containsHeader) {
              guidString = getEgGuidFromHeader(httpRequest);
			} else {
				guidString = MethodEventProcessor.getGuid();
			}
		} catch (Exception e) {
			BtmLog.logger.logError("[TraceUtils - getApacheHttpCallInfo] Exception Occured ", e);
		}

		// Without a GUID no header is added, so the node order is never computed.
		if (guidString == null) {
			map.put("EXTURL", extUrl);
			map.put("METHOD", methodType);
			return map;
		}
		// Adds the header with the request's addHeader(String, String) method and fills NODE_ORDER
		// or CONNECTED in the map.
		addEgGuidToRequestHeader(guidString, httpRequest, map,
		        EMPTY_ARGS, extUrl, methodType, requestIdentifier, reqClass,
		        ADD_HEADER_METHOD);
		map.put("EXTURL", extUrl);
		map.put("METHOD", methodType);

		// NODE_ORDER falls back to the identifier's last key when adding the header did not set
		// it.
		if (!map.containsKey("NODE_ORDER")
		        && requestIdentifier != null
		        && requestIdentifier.getLastKey() != null) {
			map.put("NODE_ORDER", requestIdentifier.getLastKey());
		}
		return map;
	}

    /**
     * This method returns HTTP call information.
     * The return value hash map will holds the following keys
     * parent node order, current entry node order, target URL and HTTP method
     * information used in the Http Call.
     * 
     * @param httpRequest
     * @param requestIdentifier
     * @return
     */
	public static Map getApacheHttpCommonCallInfo(Object httpRequest,
			RequestIdentifier requestIdentifier) {
		// Both arguments are required. The request is read through getName for the HTTP method and
		// getURI for the target; a missing method or header aborts the remaining reads with "-"
		// kept.
		if (requestIdentifier == null || httpRequest == null) {
			return null;
		}
		HashMap map = new HashMap();

		String extUrl = DEFAULT_VALUE;
		String methodType = DEFAULT_VALUE;
		Class reqClass = httpRequest.getClass();
		String guidString = null;

		try {
			Method method = reqClass.getMethod("getName");
			method.setAccessible(true);
			methodType = (String) method.invoke(httpRequest, EMPTY_ARGS);

			method = reqClass.getMethod("getURI");
			method.setAccessible(true);
			extUrl = method.invoke(httpRequest, EMPTY_ARGS).toString();
			// getRequestHeaders(String) returns an array of header objects. The GUID is the value
			// of the first one, when any exist.
			method = reqClass.getMethod("getRequestHeaders", new Class[] { String.class });
			method.setAccessible(true);
			Object[] header = (Object[]) method.invoke(httpRequest,  new Object[]{new String("eG-GUID")});
			if (header.length != 0) {
				method = header[0].getClass().getMethod("getValue");
				method.setAccessible(true);
				guidString = (String) method.invoke(header[0], EMPTY_ARGS);
			}
			// A missing or blank header value is replaced by the current trace's GUID.
			if (guidString == null || guidString.trim().length() == 0) {
				guidString = MethodEventProcessor.getGuid();
			}

			// This return sits inside the try, so it only runs when every read above succeeded.
			// After an exception, execution continues to addEgGuidToRequestHeader with a null
			// GUID, which fails there and is logged.
			if (guidString == null) {
				map.put("EXTURL", extUrl);
				map.put("METHOD", methodType);
				return map;
			}

		} catch (Exception e) {
			BtmLog.logger.logError("[TraceUtils - getApacheHttpCommonCallInfo] Exception Occured ", e);
		}

		// The header is added with addRequestHeader(String, String), the setter name this request
		// type uses.
		addEgGuidToRequestHeader(guidString, httpRequest, map,
		        EMPTY_ARGS, extUrl, methodType, requestIdentifier, reqClass,
		        ADD_REQUEST_HEADER_METHOD);
		map.put("EXTURL", extUrl);
		map.put("METHOD", methodType);

		if (!map.containsKey("NODE_ORDER")
		        && (requestIdentifier != null)
		        && requestIdentifier.getLastKey() != null) {
			map.put("NODE_ORDER", requestIdentifier.getLastKey());
		}
		return map;
	}

    /**
     * This method adds the eG-GUID to local RequestHeader using reflection. 
     * @param guidString
     * @param httpRequest
     * @param map
     * @param emptyObjectArray
     * @param extUrl
     * @param methodType
     * @param requestIdentifier
     * @param reqClass
     * @param methodName
     */
	private static void addEgGuidToRequestHeader(String guidString,
	        Object httpRequest, HashMap map, Object[] emptyObjectArray, String extUrl,
	        String methodType, RequestIdentifier requestIdentifier, Class reqClass, String methodName) {
		// Shared by both client paths. It derives the child node key from the GUID and the
		// identifier, writes the rebuilt GUID through the named two-String setter, and records
		// extUrl under the key. Every failure is logged rather than thrown.
		try {
			// A GUID without "#~#" makes substring throw here. The outer catch logs it, and the
			// map then has neither NODE_ORDER nor CONNECTED.
			String firstPart = guidString.substring(0, guidString
			        .lastIndexOf("#~#"));
			String secondPart = guidString.substring(guidString
			        .lastIndexOf("#~#")
			        + 3);
			String lastKey = requestIdentifier.getLastKey();
			// As in getHttpCallInfo, the first child is the caller's order plus ".1"; for example,
			// "abc#~#4" records "4.1".
			if (lastKey == null) {
				if (secondPart != null) {
					requestIdentifier.putFormParam(secondPart + ".1", extUrl);
				}
				lastKey = requestIdentifier.getLastKey();
			} else {
				// A key that already has a recorded URL is reused as is, so a second call on the
				// same request keeps the same node.
				if (requestIdentifier.containsFormParam(lastKey)) {
					BtmLog.logger.logInfo("Already " + lastKey
					        + " is present for the GUID " + guidString);
				} else {
					// Otherwise the trailing number is incremented, so "4.1" becomes "4.2". A
					// parse failure is logged and the key is kept.
					String lastNumber = lastKey.substring(lastKey
					        .lastIndexOf(".") + 1);
					String firstVal = lastKey.substring(0, lastKey
					        .lastIndexOf("."));
					try {
						lastKey = firstVal + "."
						        + (Integer.parseInt(lastNumber) + 1);
					} catch (Exception e) {
						BtmLog.logger.logError("[TraceUtils - addEgGuidToRequestheader] Exception Occured ", e);
					}
				}
			}
			try {				
				guidString = firstPart + "#~#" + lastKey;
				// The setter is looked up by name on the runtime class with two String parameters,
				// so either addHeader or addRequestHeader can be used.
				Method method = reqClass.getMethod(methodName, new Class[] {
				        String.class, String.class });
				method.setAccessible(true);
				method.invoke(httpRequest, new Object[] { new String("eG-GUID"),
				        new String(guidString) });
				// The URL is recorded only after the header was set successfully, so a failing
				// setter leaves no entry.
				requestIdentifier.putFormParam(lastKey, extUrl);
				map.put("NODE_ORDER", lastKey);
				BtmLog.logger.logDebug(" Added Successfully tag and follow header :" + guidString);
			} catch (Throwable e) {
				// An "Already connected" failure marks the map with CONNECTED=ALREADY and drops
				// any entry under this key.
				if (e.getMessage().equals("Already connected")) {
					map.put("CONNECTED", "ALREADY");
					requestIdentifier.removeFormParam(lastKey);
				}
			}

		} catch (Exception e) {
			BtmLog.logger.logError("[TraceUtils - addEgGuidToRequestheader] Exception Occured ", e);
		}
	}

    /**
     * This method returns eG-GUID from the local Class Object
     * @param requestOrResponse
     * @return
     */
	private static String getEgGuidFromHeader(Object requestOrResponse) {
		// Assumes at least one GUID header exists, as the caller checked with containsHeader. It
		// returns the first header's value, or null after logging any failure.
		Class reqClass = requestOrResponse.getClass();
		String egGuidFromHead = null;
		try {
			Method method = reqClass.getMethod("getHeaders", new Class[] { String.class });
			method.setAccessible(true);
			Object[] guidHeader = (Object[]) method.invoke(requestOrResponse, new String[]{new String("eG-GUID")});
			method = guidHeader[0].getClass().getMethod("getValue");
			method.setAccessible(true);
			egGuidFromHead = (String) method.invoke(guidHeader[0], EMPTY_ARGS);
		} catch (Exception e) {
			BtmLog.logger.logErrorMessage(" [TraceUtils - getEgGuidFromHeader] Exception Occured "+ e);
		}
		return egGuidFromHead;
	}

	/**
     * This method returns target URL and Operation Name informaion by
     * using reflection. The return value hashmap will holds the target URL
     * and Operation Name values attributes.
     * 
     * @param call
     * @return
     */
	public static HashMap getAxisCallInfo(Object call) {
		HashMap hashMap = new HashMap();
		// Reads the call's target endpoint and operation name; each one stays "-" when null or
		// when reflection fails.
		ClassLoader classLoader = call.getClass().getClassLoader();
		Object operationQName = null;
		Object targetUrl = DEFAULT_VALUE;
		Object operationName = DEFAULT_VALUE;
		try {
			Class callClass =  call.getClass();
			Method method = callClass.getMethod("getTargetEndpointAddress");
			method.setAccessible(true);
			targetUrl = method.invoke(call, EMPTY_ARGS);
			if (targetUrl == null) {
				targetUrl = DEFAULT_VALUE;
			}
			method = callClass.getMethod("getOperationName");
			method.setAccessible(true);
			operationQName = method.invoke(call, EMPTY_ARGS);

			// The operation name is a QName, and only its local part is reported. QName is loaded
			// through the call's class loader so that getMethod targets the application's copy.
			if (operationQName != null) {
				Class qnameClass = null;
				if(classLoader != null){
					qnameClass = classLoader
					        .loadClass("javax.xml.namespace.QName");
				}else{
					qnameClass = Class.forName("javax.xml.namespace.QName");
				}
				method = qnameClass.getMethod("getLocalPart");
				method.setAccessible(true);
				operationName = method.invoke(operationQName, EMPTY_ARGS);
				if (operationName == null) {
					operationName = DEFAULT_VALUE;
				}
			}
		} catch (Exception e) {
			BtmLog.logger.logError("[TraceUtils - getAxisCallInfo] Exception Occured ", e);
		}
		hashMap.put("OperationName", operationName.toString());
		hashMap.put("TargetUrl", targetUrl.toString());
		BtmLog.logger.logDebug(" getAxisCallInfo :"+ hashMap);
		return hashMap;
	}

    /**
     * This method returns Servlet entry information by using reflection.
     * The return value holds eG-GUID, THREAD, SESSIONID, CONTEXT, QUERYSTRING,
     * REFERER and MATCH details. If it is related to Keybusiness Transaction,
     * KEY_TRANSACTION is also set. Returns null for excluded requests and
     * 404 error pages.
     * 
     * @param servletRequest
     * @return
     */
	public static HashMap requestDetails(Object servletRequest) {
		List matchList = null;
		Class requestClass = null;
		// A null request makes getClass throw; the exception is logged and null is returned.
		try {			
			requestClass = servletRequest.getClass();
		}catch (Exception e) {
			BtmLog.logger.logError("Exception while getting the Class Object using reflection", e);			
			return null;
		}
		// invokeGetter never throws and falls back to "-", so the URI is always a usable object.
		Object requestURI = invokeGetter(servletRequest,requestClass, REQUEST_GETTERS[0], DEFAULT_VALUE);
		
		// Error-page requests carrying a 404 status attribute are not traced.
		if (hasErrorAttribute(servletRequest, requestClass,ERROR_STATUS_CODE_ATTR)) {
			String threadName = Thread.currentThread().getName()+'.'+Thread.currentThread().getId();
			BtmLog.logger.logWarningMessage("Status code 404 Found for the URL :"+requestURI.toString()+"  Thread ID :"+threadName);
			return null;
		}
		
		HashMap map = new HashMap();
		boolean keyTxnExists = false;
		
				// Skip requests whose URI contains an excluded character or matches an excluded pattern
				try {
					// The URI is checked in turn against excluded substrings, excluded wildcard
					// patterns and manually configured excluded patterns. The first hit returns
					// null, and a failure during the checks is only logged, so tracing goes on.
					Iterator iterator =  PropsManager.getExcludeChars().iterator();
					while (iterator.hasNext()) {
						String excludeChar = (String) iterator.next();
						if (requestURI.toString().indexOf(excludeChar) > -1) {
							BtmLog.logger.logDebug("Excluded character is found in the Request URI, Hence not tracing this request. URI is "+requestURI.toString()+" \t Excluded charater is "+excludeChar);
							return null;
						}
					}
					iterator = PropsManager.excludedPatterns.iterator();					
					while (iterator.hasNext()) {
						String excludePpattern = (String) iterator.next();
						if(CommonUtils.wildcardMatch(requestURI.toString(),excludePpattern)){
							BtmLog.logger.logDebug("Excluded pattern from Business Transaction Test is found in the Request URI, Hence not tracing this request. URI is "+requestURI.toString()+" \t Excluded pattern is "+excludePpattern);
							return null;
						}									
					}
					Iterator queueIterator = PropsManager.manualExcludedPatterns.iterator();
					while (queueIterator.hasNext()) {
						String exKeyPattern = (String) queueIterator.next();
						if(CommonUtils.wildcardMatch(requestURI.toString(),exKeyPattern)){
							BtmLog.logger.logDebug("Excluded pattern from Key Business Transaction Test is found in the Request URI, Hence not tracing this request. URI is "+requestURI.toString()+" \t Excluded pattern is "+exKeyPattern);
							return null;
						}								
					}					
				}catch (Exception e) {
					BtmLog.logger.logError("Exception while exclude pattern and exclude char check. ", e);
				}
				
				try {
                    
					// An unknown remote address becomes UNKNOWN_HOST; other missing values become
					// "-".
					Object remoteHost = invokeGetter(servletRequest,requestClass, REQUEST_GETTERS[1],UNKNOWN_HOST_VALUE);
					Object queryString = invokeGetter(servletRequest,requestClass, REQUEST_GETTERS[2],DEFAULT_VALUE);
					Object requestedSessionId = invokeGetter(servletRequest,requestClass, REQUEST_GETTERS[3],DEFAULT_VALUE);
					Object context = invokeGetter(servletRequest,requestClass, REQUEST_GETTERS[4],DEFAULT_VALUE);
					Object methodType = invokeGetter(servletRequest,requestClass, REQUEST_GETTERS[5],DEFAULT_VALUE);
					
					// The check runs once per context path. The value is TRUE when
					// getServletContext returned an object and FALSE when it failed or returned
					// null, which makes invokeGetter give "-".
					if (contextCache.get(context) == null) {
						Object serveletContext = invokeGetter(servletRequest,requestClass, REQUEST_GETTERS[6],DEFAULT_VALUE);
						if (serveletContext.equals(DEFAULT_VALUE)) {
							contextCache.put(context, Boolean.FALSE);
						} else {
							contextCache.put(context, Boolean.TRUE);
						}
					}
														
					// One getHeader Method object is reused for the GUID, the marker header, the
					// referer and every captured header.
					Method method = requestClass.getMethod("getHeader", new Class[] { String.class });
		            method.setAccessible(true);
		            Object guidString = method.invoke(servletRequest, new Object[]{"eG-GUID"});
		            Object egrumAjax = method.invoke(servletRequest, new Object[] {"EGRUM"});
		            Object refererString = null;
		            // The two settings select which headers go into HEADERS. With neither, no
		            // HEADERS entry is stored and only referer is read. With both, every header is
		            // kept. With headers only, all but cookie are kept. With cookies only, just
		            // cookie and referer are kept.
		            boolean headersEnabled = PropsManager.isHttpHeadersEnabled();
		            boolean cookiesEnabled = PropsManager.isHttpCookiesEnabled();
		            if (!headersEnabled && !cookiesEnabled) {
		            	refererString = method.invoke(servletRequest, new Object[] {"referer"});		            		
		            } else {
		                Method headerNamesMethod = requestClass.getMethod("getHeaderNames");
		                headerNamesMethod.setAccessible(true);
		                Object headerNames = headerNamesMethod.invoke(servletRequest, EMPTY_ARGS);
		                Hashtable hashtable = new Hashtable();
		                if (headerNames != null) {
		                    Enumeration headerNamesEnum = (Enumeration)headerNames;
		                    // Header names from the enumeration are used as keys, and each value
		                    // is fetched separately through getHeader.
		                    if (headersEnabled && cookiesEnabled) {
		                        while (headerNamesEnum.hasMoreElements()) {
		                            String accessName = (String)headerNamesEnum.nextElement();
		                            hashtable.put(accessName, method.invoke(servletRequest, new Object[]{ accessName }));
		                        }
		                    } else if (headersEnabled) {
		                        while (headerNamesEnum.hasMoreElements()) {
		                            String accessName = (String)headerNamesEnum.nextElement();
		                            if (accessName.equalsIgnoreCase("cookie")) {
		                                continue;
		                            }
		                            hashtable.put(accessName,method.invoke(servletRequest, new Object[]{ accessName }));
		                        }
		                    } else {
		                        while (headerNamesEnum.hasMoreElements()) {
		                            String accessName = (String)headerNamesEnum.nextElement();
		                            // Only cookie and referer pass this filter in the cookies-only
		                            // mode.
		                            if (!accessName.equalsIgnoreCase("cookie") && !accessName.equalsIgnoreCase("referer")) {		                                    
		                            	continue;
		                            }
		                            hashtable.put(accessName,method.invoke(servletRequest, new Object[]{ accessName }));
		                        }		                            
		                    }
		                    // Referer is taken out of the captured table so it is stored only as
		                    // REFERER. The removal matches the exact lower-case key "referer".
		                    refererString = hashtable.remove("referer");
		                }
		                map.put("HEADERS",hashtable);
		            }
					
					// The marker header counts only when its value is exactly "isAjax:true".
					if(egrumAjax != null && egrumAjax.toString().equals("isAjax:true")){
						map.put("AJAX","true");
					}

		            if(guidString != null){
		            	String guid = guidString.toString();
		            	// A GUID arriving on a request that carries a servlet error exception gets
		            	// ".E.1" appended, so "abc#~#1.2" becomes "abc#~#1.2.E.1".
		            	if (hasErrorAttribute(servletRequest, requestClass,ERROR_EXCEPTION_ATTR)) {
		            		guid += ".E.1";
		            		BtmLog.logger.logDebug("Given HTTP Request is ErrorPage Redirect Page, So adding GUID with '.E' "+guid);
		            	}
						map.put("eG-GUID", guid);
					}
					
					// A missing referer, from the header or the captured table, is stored as "-".
					if (refererString == null) {
						refererString = DEFAULT_VALUE;
					}
					String threadName = Thread.currentThread().getName() + "["	+ Thread.currentThread().getId()+"]";
					map.put("QUERYSTRING", queryString);
					map.put("THREAD", threadName);
					map.put("SESSIONID", requestedSessionId);
					map.put("CONTEXT", context.toString());
					map.put("REFERER", refererString);
					map.put("DEVICE", DEFAULT_VALUE);
					map.put("OS", DEFAULT_VALUE);
					map.put("BROWSER", DEFAULT_VALUE);
					map.put("METHODTYPE", methodType);

					String reqURI = requestURI.toString();
					
					// Key transaction patterns are tried against the URI plus "?" plus the query
					// string. For example, "/shop/buy" with no query is matched as "/shop/buy?-".
					// The first matching key becomes the only entry in MATCH, and KEY_TRANSACTION
					// is set.
					boolean csBased = (PropsManager.patternValues.size() > 0);

					if (csBased) {
						Enumeration keyEnum = PropsManager.patternValues.keys();
						if (keyEnum.hasMoreElements()) {
							matchList = (List) (new ArrayList());
							while (keyEnum.hasMoreElements()) {
								Object key = keyEnum.nextElement();
								// Enumeration order of the pattern table decides which key wins
								// when several patterns match.
								if (CommonUtils.wildcardMatch(reqURI + "?"+ queryString, PropsManager.patternValues.get(key))) {
									keyTxnExists = true;
									matchList.add(key);
									break;
								}
							}
						}
					}
					if (keyTxnExists) {
						map.put("KEY_TRANSACTION", "TRUE");
					} else {
						// Without a key transaction match, MATCH holds the URI cut to the
						// configured depth, and any earlier empty list is replaced.
						reqURI = truncatePath(reqURI);
						matchList =  (List)(new ArrayList());
						matchList.add(reqURI);
					}
					map.put("MATCH", matchList);
					
					// SimpleDateFormat is not thread-safe, so this one shared instance is used
					// from request threads only while holding its lock.
					String dateString;
					synchronized (dateFormat) {
						dateString = dateFormat.format(new Date());
					}
					StringBuffer strbuf = new StringBuffer();
					// requestID joins the full URI, the configured separator and the formatted
					// current time.
					strbuf.append(requestURI.toString()).append(PropsManager.separator).append(dateString);
					map.put("requestID", strbuf.toString());
					map.put("Thread_GUID", DEFAULT_VALUE);	                
	                map.put("RequestURI", requestURI.toString());
                    map.put("remoteHost", remoteHost);
	                
				} catch (SecurityException e) {
					BtmLog.logger.logError("[TraceUtils - requestDetails] SecurityException Occured ", e);
				}  catch (NoSuchMethodException e) {
					BtmLog.logger.logError("[TraceUtils - requestDetails] NoSuchMethodException Occured ", e);
				}  catch (Exception e) {
					BtmLog.logger.logError("[TraceUtils - requestDetails] Exception Occured ", e);
				}
		BtmLog.logger.logDebug("NEW REQUEST FOUND !!! Details =  :"+ map);
		return map;
	}

	 /**
	  * For the status code attribute, true only when the value is an Integer equal to 404; for any
	  * other attribute, true when it is non-null. Any reflection failure gives false.
	  */
	 private static boolean hasErrorAttribute(Object httpRequest,
				Class requestClass, String attrName) {
			boolean hasAttribute = false;
			try {
				Method method = requestClass.getMethod(REQUEST_GETTERS[7], new Class[] { String.class });
				method.setAccessible(true);
				Object object = method.invoke(httpRequest, new Object[]{ attrName });
				if (object != null) {
					if (attrName.equals(ERROR_STATUS_CODE_ATTR)) {
						try {
							// A status value that is not an Integer fails the cast, and the inner
							// catch treats it as no match.
							if(((Integer)object).intValue() == 404){
								hasAttribute = true;	
							}							
						} catch (Exception e2) {
							// Do Nothing
						}
					}else {
						hasAttribute = true;
					}					
				}
			} catch (Exception e) {
				BtmLog.logger.logWarningMessage("Exception occured while invoking "+REQUEST_GETTERS[7] +"  with attribute "+ERROR_STATUS_CODE_ATTR);
				BtmLog.logger.logError("", e);
				hasAttribute = false;

			}
			return hasAttribute;
		}

	/**
	 * Calls a no-argument getter by name and returns defaultValue both when the result is null and
	 * when the lookup or call throws, so callers never see null from it.
	 */
	private static Object invokeGetter(Object httpRequest, Class requestClass,
			String methodName, String defaultValue) {
		Object object = null;
		try {
			Method method = requestClass.getMethod(methodName);
			method.setAccessible(true);
			object = method.invoke(httpRequest, EMPTY_ARGS);
			if (object == null) {
				object = defaultValue;
			}
		} catch (Exception e) {
			object = defaultValue;
		}
		return object;
	}

    /**
     * This method returns the Servlet response status.
     * 
     * @param servletResponse
     * @return
     */
	public static Object getResponseStatus(Object servletResponse)	{		
		// Returns the status value from getStatus(), or null after logging when the method is
		// missing or the call fails.
		Object responseStatus = null;
		Object object = null;
		try {
			Method method = servletResponse.getClass().getMethod("getStatus");
			method.setAccessible(true);
			responseStatus = method.invoke(servletResponse, EMPTY_ARGS);
		} catch (SecurityException e) {
			BtmLog.logger.logError("[TraceUtils - responseDetails] SecurityException Occured ", e);
		} catch (NoSuchMethodException e) {
			BtmLog.logger.logError("[TraceUtils - responseDetails] NoSuchMethodException Occured ", e);
		} catch (Exception e) {
			BtmLog.logger.logError("[TraceUtils - responseDetails] Exception Occured ", e);
		}
		return responseStatus;
	}

    /**
     * True only when requestDetails recorded TRUE for this context value, that is, when
     * getServletContext returned an object for it. A FALSE entry gives false.
     */
    public static boolean isCachedContext(String contextKey) {
        try {
			// requestDetails caches the context of every request before its trace starts, so the
			// context of a traced request is always found here.
			if (contextCache.get(contextKey).booleanValue()) {
				return true;
			}			
		} catch (UtilsRuntimeException e) {
			return false;
		}
		return false;
	}

    /**
     * This method truncates the URI to the configured number of path
     * segments and removes the ;jsessionid part
     * @param reqURI
     * @return
     */
	private static String truncatePath(String reqURI) {
		// Example with a configured depth of 2: "/app/shop/item;jsessionid=9" has three tokens, so
		// it becomes "/app/shop/". "/app/x;jsessionid=9" has two tokens, so only the session part
		// is cut, giving "/app/x".
		if (reqURI != null) {
			
		    StringTokenizer stok = new StringTokenizer(reqURI, "/");
			int tokenCount = stok.countTokens();
			String path = reqURI;
			// StringTokenizer skips empty segments, so repeated or leading slashes do not count
			// toward the depth.
			if (tokenCount <= PropsManager.getSlowCheckCount()) {
				int idx2 = path.indexOf(";jsessionid=");
				if (idx2 > 0) {
					path = path.substring(0, idx2);
				}
			} else {
				// The truncated path always begins and ends with "/". A session suffix is cut only
				// if it falls inside the kept segments.
				StringBuffer sbuf = new StringBuffer();
				sbuf.append("/");
				for (int i = 0; i < PropsManager.getSlowCheckCount(); i++) {
					sbuf.append(stok.nextToken());
					sbuf.append("/");
				}
				path = sbuf.toString();
				int idx2 = path.indexOf(";jsessionid=");
				if (idx2 > 0) {
					path = path.substring(0, idx2);
				}
			}
			return path;
		}
		return reqURI;
	}
	/**
     * This method returns the invoked method and the channel of a JBoss EJB call.
	 * @param context 
	 * @param invocation
	 * @param receiver 
	 * @param requestIdentifier 
     * @return
     */
	public static HashMap getJbossEjbCallInfo(Object context, Object invocation, Object receiver, RequestIdentifier requestIdentifier){
		// Always returns a map, which is empty unless both the invoked method and the channel were
		// found. Any reflection failure is logged without its exception and leaves the map empty.
		HashMap map = new HashMap();
		Object remoteHost= null;
		try {										
            Method method;
			Class invocationClass = invocation.getClass();
			method = invocationClass.getMethod( "getInvokedMethod");
			method.setAccessible(true);
			Object methodName = method.invoke(invocation, EMPTY_ARGS);
			method = invocationClass.getMethod("getContextData");
			method.setAccessible(true);
			Object contextData = method.invoke(invocation, EMPTY_ARGS);
			// The receiver's context object is the key into the context's channelAssociations map,
			// which is read from a declared field.
			method = receiver.getClass().getMethod("getEjbReceiverContext");
			method.setAccessible(true);
			Object connectionKey = method.invoke(receiver, EMPTY_ARGS);						
			Field  field = context.getClass().getDeclaredField("channelAssociations");
			field.setAccessible(true);
			Object channelAssociations = field.get(context);
			// A missing association gives a null entry, and the getClass call on it throws into
			// the catch.
			if(channelAssociations instanceof Map){
				Map map2 = (Map)channelAssociations;
				Object channelEntry =map2.get(connectionKey);
				field = channelEntry.getClass().getDeclaredField("channel");
				field.setAccessible(true);
				Object channel= field.get(channelEntry);							
				if(methodName != null &&  channel != null ){
					map.put("method",methodName.toString() );
					map.put("ejbhost",channel.toString() );							
				}
			}			
		} catch (Exception e) {			
			BtmLog.logger.logErrorMessage("Error occured while getting jboss ejb exit point cut details...");
		}	
		return map;
	}		
	
	/**
	 * Returns null unless the remote reference's class name is one of the three listed. In that
	 * case the map may stay empty when the channel could not be read.
	 */
	public static HashMap getWeblogicEjbCallInfo(Object remoteRef,Object method,RequestIdentifier requestIdentifier) {
		HashMap map = null;       
		Class refClass = remoteRef.getClass();
		String className = refClass.getName();
		Object channel = null;
		Object PublicPort = null;
		Object ProtocolPrefix = null;
        Object hostAddress = null;
        if((className.equals( "weblogic.rmi.internal.BasicRemoteRef")) || (className.equals("weblogic.rmi.internal.activation.ActivatableRemoteRef"))
            || (className.equals( "weblogic.rmi.cluster.ClusterableRemoteRef"))){
            try {
            	map = new HashMap();
            	Method methodRef = refClass.getMethod("getChannel");
            	methodRef.setAccessible(true);
            	channel = methodRef.invoke(remoteRef, EMPTY_ARGS);
            	Class channelClass = channel.getClass();
            	methodRef = channelClass.getMethod("getInetAddress");
            	methodRef.setAccessible(true);
                Object address = methodRef.invoke(channel, EMPTY_ARGS);
                methodRef = channelClass.getMethod("getPublicPort");
                methodRef.setAccessible(true);
            	PublicPort = methodRef.invoke(channel, EMPTY_ARGS);
                methodRef = channelClass.getMethod("getProtocolPrefix");
                methodRef.setAccessible(true);
                ProtocolPrefix = methodRef.invoke(channel, EMPTY_ARGS);
                methodRef = address.getClass().getMethod("getHostAddress");
                methodRef.setAccessible(true);
                hostAddress = methodRef.invoke(address, EMPTY_ARGS);
            }            
            catch (Exception e) {
            	BtmLog.logger.logErrorMessage("Error occured while getting weblogic ejb exit point cut details...");
            }
            if(ProtocolPrefix != null && hostAddress != null && PublicPort != null){
            	map.put("method",method.toString() );
            	map.put("ejbhost",ProtocolPrefix+"://"+hostAddress+":"+PublicPort);
            } else if(channel != null){
            	map.put("method",method.toString() );
            	map.put("ejbhost",channel.toString());
            }
        }        
		return map;
	}
	
    /**
     * Always returns a map, which is empty on any reflection or name-resolution failure.
     */
    public static HashMap getWebsphereEjbCallInfo(Object context, Object invocation, RequestIdentifier requestIdentifier){
        HashMap map = new HashMap();
        try {                                      
        	//Request Info
            
            Class invocationClass = invocation.getClass();
            Method method = invocationClass.getMethod("target");
            method.setAccessible(true); 
			Object target = method.invoke(invocation, EMPTY_ARGS);
			method = invocationClass.getMethod("operation");
			method.setAccessible(true); 
			Object operation = method.invoke(invocation, EMPTY_ARGS);
			
			//Socket Info
            method = invocationClass.getMethod("getConnectionData");
        	method.setAccessible(true);                            	
            Object websphereSocketInfo = method.invoke(invocation, EMPTY_ARGS);
            Class SocketInfoClass = websphereSocketInfo.getClass();												
		    method = SocketInfoClass.getMethod("getRemoteHost");
		    method.setAccessible(true); 
			Object remoteHost = method.invoke(websphereSocketInfo, EMPTY_ARGS);
			// The remote host is resolved through InetAddress, so a host name becomes its IP text
			// and an unknown host throws into the catch.
			String hostaddress = InetAddress.getByName(remoteHost.toString()).getHostAddress();
            method = SocketInfoClass.getMethod("getRemotePort");
            method.setAccessible(true); 
			Object remotePort = method.invoke(websphereSocketInfo, EMPTY_ARGS);			
			// ejbhost takes the form "//address:port", and method is the target's class name plus
			// "." plus the operation plus "()".
			if(target != null && operation != null && hostaddress != null){
				map.put("ejbhost","//"+hostaddress+":"+remotePort);
				map.put("method",target.getClass().getName().toString()+"."+operation.toString()+"()");
			}			
        } catch (Exception e) {
			BtmLog.logger.logErrorMessage( "Error occured while getting websphere ejb exit point cut details...");			
        }
        return map;
    }
	
    /**
     * This method returns the full Stack trace details.
     * 
     * @param t Throwable object
     * @return
     */
	public static String getStackTrace(Throwable t) {
		// A lines value of -1 means every line of the trace is kept.
		try {
			return formatStackTrace(t, -1);		
		} catch (UtilsRuntimeException e) {
			return null;			
		}		
	}
	
	/**
     * Get Limited No.OF Stack Trace
     * 
     * @param t Exception Object
     * @return
     */
	public static String getStackTraceLimited(Throwable t) {
		// The trace is capped through STACK_TRACE_LINES.
		try {
			return formatStackTrace(t, STACK_TRACE_LINES);
		} catch (UtilsRuntimeException e) {
			return null;			
		}		
	}
	
    /**
     * This method returns stack trace of exception by using 
     * No.of Stack trace lines 
     * @param t Throwable object
     * @param lines No.of stack trace lines
     * @return
     */
	public static String formatStackTrace(Throwable t, int lines) {
		String str = null;
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The printed trace is captured as text and then split into lines.
		t.printStackTrace(pw);
		StringBuffer sbuf = new StringBuffer();

		str = sw.toString().trim();
		StringTokenizer stok = new StringTokenizer(str, "\n");
		StringBuffer buf = new StringBuffer();
		int noOfTokens = stok.countTokens();
		// A limit below 1 or above the number of lines means the whole trace is used.
		if (lines < 1 || lines > noOfTokens) {
			lines = noOfTokens;
		}
		while (stok.hasMoreTokens() && lines >= 0) {
			String tempStr = stok.nextToken();
			// Lines containing "...", such as the "... n more" summaries of chained causes, are
			// skipped and do not count against the limit.
			if (tempStr.indexOf("...") > -1) {
				continue;
			}
			if (tempStr != null && tempStr.length() > 0) {
				buf.append(tempStr.trim());
				buf.append(SEPARATOR);
				lines--;
			}
		}
		sbuf.append(buf);
		return sbuf.toString();
	}

}
