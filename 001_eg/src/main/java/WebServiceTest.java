/*
 * Probes SOAP web services described by WSDL URLs. For each configured server id it checks raw TCP
 * reachability of the host and port, fetches the WSDL with an HttpHelper polled under a time
 * limit, and parses it with EgWebServiceBase. When operations are configured for that server, it
 * invokes each one with a SOAP request body read from eg_webservices.ini. Results become 12-value
 * lists handed to addNewMeasure, keyed by server id or by each "serverId:operation" token. Faulted
 * operations are kept in ddHash for getFaultOperations, and proxy-related system properties are
 * saved before each fetch and restored by resetHttpProps.
 */
import com.eg.IniFile;
import com.eg.SSLWebServerHelperThread;
import com.eg.webservice.EgWebServiceBase;
import com.eg.webservice.util.EgSOAPUtil;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

/**
 * A single computeMeasures call walks every configured WSDL entry in order, reusing the instance
 * fields below as scratch state from one entry to the next, so a field not reassigned for an entry
 * keeps the previous entry's value.
 */
public class WebServiceTest extends GenericTest {
  /**
   * Maps a WSDL server id to its list of "operationName~faultText" strings collected during the
   * first operation pass; a new table is created at the start of each computeMeasures call.
   */
  private Hashtable ddHash = null;
  String wsdl_url = "";
  String operations = "";
  String userName = "";
  String pwd = "";
  String credentials = "";
  boolean debug = false;
  
  /**
   * Positional lists: the entry at position n of credentials, content and encoding applies to the
   * nth WSDL_URL token, and is read with listIndex.
   */
  ArrayList credentialList = new ArrayList();
  ArrayList contentList = new ArrayList();
  ArrayList encodingList = new ArrayList();
  
  //HTTP TRANSACTION HELPERS
  int responseCode = 0;
  double StartTime, GetTime, FirstRespTime, LastRespTime;
  double contentLength;
  /**
   * -1 means content not yet judged; the include or exclude check replaces it with 0 or 100.
   */
  int contentValidity = -1;
  int tcpConnectionAvailability = 0;
  
  /**
   * -5 is written into every measure slot that a given path does not produce, such as the
   * operation figures when no operations are tested for a server.
   */
  int operationStatus = -5;
  double operationResponseTime = -5;
  int portStatus = -5;
  int webServiceAvailability = -5;
  int serviceAvailable = 0;
  URL url = null;
  private String urlString = null;
  /**
   * Seconds allowed for the WSDL fetch helper; converted to milliseconds for the wait loop in
   * computeMeasures.
   */
  int timeout = 60;

  double totalResponseTime = -1, tcpConnectTime, serverResponseTime,
  	dataXferTime, uptoFirstResponseTime;
  int availability;

  private String index = null;
  private int availabilityIndex = 0, totalResponseTimeIndex = 1,
  	tcpConnectionAvailabilityIndex = 2, tcpConnectTimeIndex = 3,
  	serverResponseTimeIndex = 4, contentValidityIndex = 5,
  	responseCodeIndex = 6, contentLengthIndex = 7, dataXferIndex = 8;
  
  String sysHttpsProxyHost, sysHttpsProxyPort, sysProxyHost, sysProxyPort;
  Boolean sysHttpsProxySet, sysProxySet;
  //Save java.protocol.handler.pkgs system property for SSL urls
  String sysPackage;
  
  //contentMode starting with "i" does an include match, starting with "e"
  //an exclude match, and "none" no match. For an include match,
  //contentValidity is set to 100 if contentValue is found in the
  //response, else 0. The reverse is true for an exclude match.
  private String contentMode = "none", content = "", encoding = "",
  	contentValue = "", encodeValue = "";
  String hostname = "";  // generic host name
  int portNo = 0;
  /**
   * Milliseconds passed to the TCP check thread; doesConnectionExist waits up to twice this value,
   * or four times it when it is 1000 or less.
   */
  private int timeOut = 15000;

  TcpHelperThread ph;
  SSLWebServerHelperThread sh;

  
  /**
   * Reads the raw comma-separated parameters once; every '!' in content becomes a space before it
   * is split, so a match value needing spaces can be written with '!' in the parameter.
   */
  public WebServiceTest(String argument[]) {
		super(argument);
		this.wsdl_url = getValueForParam("WSDL_URL");
		this.operations = getValueForParam("Operations");
		this.credentials = getValueForParam("credentials");
		this.content = getValueForParam("content");
		this.encoding = getValueForParam("encoding");
		if (this.content != null)
			this.content = this.content.replace('!', ' ');
	}

  /**
   * It first collects the distinct server ids from WSDL_URL and Operations and splits credentials,
   * content and encoding into lists. It then handles each WSDL token in turn: save proxies, set up
   * SSL, fetch the WSDL, parse it, and emit either one server-level row or one row per configured
   * operation.
   */
  public void computeMeasures(Hashtable params) {
		ddHash = new Hashtable();
		IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_webservices.ini");
		EgWebServiceBase egServiceBase = null;
		ArrayList wsdlArray = new ArrayList();
		StringTokenizer contStrTkn = new StringTokenizer(wsdl_url, ",");
		while(contStrTkn.hasMoreTokens()) {
			String temp = contStrTkn.nextToken();
			String wsdl_Url = temp.substring(temp.indexOf(":") + 1);
			String wsdlServerId = temp.substring(0, temp.indexOf(":"));
			if (!wsdlArray.contains(wsdlServerId))
				wsdlArray.add(wsdlServerId);
		}
		ArrayList serverArray = new ArrayList();
		// serverArray records which server ids have at least one operation listed; a server
		// missing from it gets a single WSDL-level row instead of per-operation rows.
		if (operations != null && !operations.equals("") && !operations.equals("None")) {
			contStrTkn = new StringTokenizer(operations, ",");
			while(contStrTkn.hasMoreTokens()) {
				String temp = contStrTkn.nextToken();
				String wsdlUrl = "";
				String serverId = temp.substring(0, temp.indexOf(":"));
				if (!serverArray.contains(serverId))
					serverArray.add(serverId);
			}
		}
		if (credentials != null && !credentials.equals("")) {
			contStrTkn = new StringTokenizer(credentials, ",");
			while(contStrTkn.hasMoreTokens()) {
				String temp = contStrTkn.nextToken();
				credentialList.add(temp);
			}
		}
		if (content != null && !content.equals("")) {
			contStrTkn = new StringTokenizer(content, ",");
			while(contStrTkn.hasMoreTokens()) {
				String temp = contStrTkn.nextToken();
				contentList.add(temp);
			}
		}
		
		if (encoding != null && !encoding.equals("")) {
			contStrTkn = new StringTokenizer(encoding, ",");
			while(contStrTkn.hasMoreTokens()) {
				String temp = contStrTkn.nextToken();
				encodingList.add(temp);
			}
		}
		
		int listIndex = 0;
		// Second pass over the same tokens; listIndex advances once per token so it lines up with
		// the positional credential, content and encoding lists.
		contStrTkn = new StringTokenizer(wsdl_url, ",");
		while(contStrTkn.hasMoreTokens()) {
			ArrayList faultOps = new ArrayList();
			String temp = contStrTkn.nextToken();
			String wsdl_Url = temp.substring(temp.indexOf(":") + 1);
			String wsdlServerId = temp.substring(0, temp.indexOf(":"));
			
			// A "user:pass" entry is split at the first colon, so the password may itself contain
			// colons. An empty list leaves userName and pwd unchanged, and a list shorter than the
			// WSDL tokens makes get(listIndex) throw for the later tokens.
			if (credentialList!=null && credentialList.size()>0) {
				String createStringString =  (String)credentialList.get(listIndex);
				userName = createStringString.substring(0, createStringString.indexOf(":"));
				pwd = createStringString.substring(createStringString.indexOf(":") + 1);
			}
			
			// Content entries are "mode:value"; "include:Hello" sets contentMode "include" and
			// contentValue "Hello". Only the first letter of the mode is tested later.
			if (contentList!=null && contentList.size()>0) {
				String createStringString =  (String)contentList.get(listIndex);
				contentMode = createStringString.substring(0, createStringString.indexOf(":"));
				contentValue = createStringString.substring(createStringString.indexOf(":") + 1);
			}
			
			if (encodingList!=null && encodingList.size()>0) {
				String createStringString =  (String)encodingList.get(listIndex);
				encodeValue = createStringString;
			}
			
			urlString = wsdl_Url;
			
			// Saves the current proxy and protocol handler properties so resetHttpProps can put
			// them back after this fetch; the https ones are saved only for https URLs. A cast
			// that does not match the stored type throws and is swallowed by the catch.
			try {
				if (urlString.startsWith("https")) {
					//Save old https system properties
					sysHttpsProxyHost =((String)System.getProperties().get("https.proxyHost"));
					sysHttpsProxyPort = ((String)System.getProperties().get("https.proxyPort"));
					sysHttpsProxySet = ((Boolean)System.getProperties().get("https.proxySet"));
					sysPackage = ((String)System.getProperties().get("java.protocol.handler.pkgs"));
				}
				//Save the system properties for the system proxy host/port
				sysProxyHost =((String)System.getProperties().get("proxyHost"));
				sysProxyPort =((String)System.getProperties().get("proxyPort"));
				sysProxySet =((Boolean)System.getProperties().get("proxySet"));
			}
			catch (Exception exception) { if (debug) { System.out.println(" Stage1"); exception.printStackTrace(); } 
			}
			
			// For https URLs, points java.protocol.handler.pkgs at the com.sun.net.ssl handler and
			// installs an SSL context built with MyX509TrustManager and MyHostnameVerifier as
			// process-wide defaults for com.sun.net.ssl.HttpsURLConnection. Any failure here is
			// swallowed and the fetch still proceeds.
			if (urlString.startsWith("https:")) {
				System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
				SSLSocketFactory sPort= (SSLSocketFactory)SSLSocketFactory.getDefault();
				
				SSLContext tls = null;
				try {
					MyX509TrustManager ketStore = new MyX509TrustManager();
					KeyManager keyManagers[] = null;
					TrustManager x509TrustManager[] = {ketStore};
					tls = SSLContext.getInstance("SSL");
					tls.init(keyManagers, x509TrustManager, new SecureRandom());
					HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
					HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
				}
				catch (Exception exception) { if (debug) { System.out.println(" Stage2"); exception.printStackTrace(); } }
			}
			
			// A malformed URL returns from computeMeasures at once, so no rows are produced for
			// this or any later WSDL token.
			try {
				url = new URL(urlString);
			} catch (MalformedURLException e1) {
				e1.printStackTrace(); 
				return;
			}
			
			HttpURLConnection uc = null;
			try {
				long start = System.currentTimeMillis();
				// The connection is only configured here; HttpHelper, built below with it, carries
				// out the request while the loop polls its done flag and public fields.
				uc = (HttpURLConnection) url.openConnection();
				uc.setRequestMethod("GET");
				uc.setDoOutput(true);
				uc.setDoInput(true);
				uc.setRequestProperty("Content-Type","text/xml");
				
				hostname = url.getHost();
				portNo = url.getPort();
				// URL.getPort returns -1 when the URL omits a port, so the scheme's default of 80
				// or 443 is substituted for the TCP check.
				if (portNo == -1) {
					if (urlString.startsWith("http:"))
					portNo = 80;
					else if (urlString.startsWith("https:"))
						portNo = 443;
				}
				
				// An unknown host throws UnknownHostException, an IOException, which skips the
				// fetch and lands in the catch below, leaving the timing fields as they were.
				String ipAddress = InetAddress.getByName(hostname).getHostAddress();
				
				// portStatus is 1 when the separate TCP check succeeds within its limit, else 0;
				// it is reported as its own measure beside the HTTP result.
				boolean connectionExists = doesConnectionExist(hostname, portNo);
				if (connectionExists)
					portStatus =1;
				else
					portStatus = 0;
				HttpHelper hh;
				// The content-matching HttpHelper constructor is used only when a real match value
				// is set; "none" or empty uses the plain one.
				if (contentValue!=null && !contentValue.equals("none") && !contentValue.equals("")) {
					hh = new HttpHelper(uc, null, contentMode, contentValue,encodeValue);
				} else {
					hh = new HttpHelper(uc,null,encodeValue);
				}
				
				// Polls the helper in 250 ms slices up to timeLimit, 60000 ms for timeout 60.
				// internalTime is a running sum of slices, resynchronised with the wall clock on
				// every fifth poll to absorb loop overhead, and the last slice is shortened so the
				// total lands on the limit.
				long internalTime = 0;
				long timeLimit = timeout * 1000;
				long timeSlice = 250;
				
				int roundedSeconds = 0;
				long start_time = System.currentTimeMillis();
				while (true) {
					suspendForPeriod(timeSlice);
					if (hh.done) {
						if (debug)
							System.out.println("HELPER DONE IS TRUE!!!");
						GetTime = hh.getTime;
						StartTime = hh.startTime;
						responseCode = hh.responseCode;
						FirstRespTime = hh.firstRespTime;
						LastRespTime = hh.lastRespTime;
						tcpConnectionAvailability = hh.tcpConnectionAvailability;
						if (debug)
							System.out.println("HELPER STATUS IS " + hh.status);
						if (hh.status == false)
							resetHttpProps();
						if (debug)
							System.out.println(urlString + " RESPONSE CODE " +
								responseCode);
						// Any 2xx code counts as available; a code of 0 also counts as available,
						// so a helper that finished without setting a response code is not
						// reported as down.
						if (responseCode >= 200 && responseCode < 300)
							availability = 100;
						else availability = 0;
						if (responseCode == 0)
							availability = 100;
						if (debug)
							System.out.println("AVAILABILITY " + availability);
						// Each difference is divided by 1000. For StartTime 0, GetTime 120,
						// FirstRespTime 400 and LastRespTime 900: tcpConnectTime 0.12,
						// serverResponseTime 0.28, dataXferTime 0.5, uptoFirstResponseTime 0.4 and
						// totalResponseTime 0.9.
						if (availability > 0) {
							totalResponseTime = LastRespTime - StartTime;
							uptoFirstResponseTime = FirstRespTime - StartTime;
							tcpConnectTime = (GetTime - StartTime) / 1000;
							serverResponseTime = (FirstRespTime - GetTime) /
								1000;
							dataXferTime = (LastRespTime - FirstRespTime) /
								1000;
							uptoFirstResponseTime /= 1000;
							totalResponseTime /= 1000; }
						else
							if (availability == 0) {
							totalResponseTime = -1;
							tcpConnectTime = -1;
							serverResponseTime = -1;
							tcpConnectionAvailability = 0;
							} 
						// Properties are restored whenever the helper finishes, whatever its
						// status.
						resetHttpProps();
						break;
					}
					if (++roundedSeconds >= 5) {
						roundedSeconds = 0;
						//account for the loop overhead as well
						internalTime = System.currentTimeMillis() - start_time;
					} else
						internalTime += timeSlice;
					// While time remains the loop sleeps again; otherwise it falls through to stop
					// the helper.
					if (internalTime < timeLimit && timeSlice > 0) {
						long finalSlice = timeLimit - internalTime;
						if (finalSlice < timeSlice)
							timeSlice = finalSlice;
						continue;
					}
					if (debug)
						System.out.println("INTERRUPTING HELPER THREAD!");
					// On timeout the helper's partial connection availability and response code
					// are kept, the helper is interrupted and stopped, and availability becomes 0
					// with the timing measures at -1.
					tcpConnectionAvailability = hh.tcpConnectionAvailability;
					responseCode = hh.responseCode;
					hh.interrupt(); Thread.currentThread().yield();
					hh.stop(); hh = null;
					resetHttpProps();
					availability = 0;
					totalResponseTime = -1;
					tcpConnectTime = -1;
					serverResponseTime = -1;
					break;
				}
				
			}
			catch (IOException ex) { ex.printStackTrace(); }
			catch (Exception ex) { ex.printStackTrace(); }
			
			ArrayList serviceName = null;
			HashMap services  = null;
			HashMap operationResults  = null;
			String operationName = "";
			// The WSDL is parsed whether or not the HTTP fetch succeeded. As read below,
			// getWsdlOperations gives maps with "OperationName" and "SOAPAction", and
			// getWsdlServices maps a service key to a map whose values are lists of maps holding
			// "SOAP URI".
			egServiceBase = new EgWebServiceBase(wsdl_Url, userName, pwd);
			serviceName = egServiceBase.getWsdlOperations();
			services = egServiceBase.getWsdlServices();
			// Final availability needs both a successful fetch and at least one parsed service;
			// either failing gives 0.
			if (services != null && services.size() > 0 && availability == 100) {
				availability = 100;
			} else {
				availability = 0;
			}
			// Servers without configured operations get one row keyed by the server id, with every
			// operation slot set to -5.
			if (!serverArray.contains(wsdlServerId)) {
				// When both the WSDL and the port were unreachable, portStatus, the connection
				// timings and responseCode all become -5 instead of 0 or -1, so the row carries no
				// partial figures.
				if (availability == 0 && portStatus == 0) {
					portStatus =-5;
					totalResponseTime = portStatus;
					tcpConnectionAvailability = portStatus;
					tcpConnectTime = portStatus;
					serverResponseTime =portStatus;
					responseCode = portStatus;
				}
				operationStatus = -5;
				operationResponseTime = -5;
				contentValidity = -5;
				contentLength = -5;
				serviceAvailable = -5;
				// Row order, which every branch below repeats: availability, totalResponseTime,
				// portStatus, tcpConnectionAvailability, tcpConnectTime, serverResponseTime,
				// responseCode, serviceAvailable, operationStatus, contentLength, contentValidity,
				// operationResponseTime.
				ArrayList measureVal = new ArrayList();
				measureVal.add(new Double(availability));
				measureVal.add(new Double(totalResponseTime));
				measureVal.add(new Double(portStatus));
				measureVal.add(new Double(tcpConnectionAvailability));
				measureVal.add(new Double(tcpConnectTime));
				measureVal.add(new Double(serverResponseTime));
				measureVal.add(new Double(responseCode));
				measureVal.add(new Double(serviceAvailable));
				measureVal.add(new Double(operationStatus));
				measureVal.add(new Double(contentLength));
				measureVal.add(new Double(contentValidity));
				measureVal.add(new Double(operationResponseTime));
				addNewMeasure(wsdlServerId, measureVal);
			} else {
				// Two passes over the Operations tokens follow. The first invokes each operation
				// of this server to count those without a SOAP fault, giving serviceAvailable as a
				// percentage; the second invokes them again, timing each call, and emits one row
				// per operation. Both passes must keep the same lookup steps so the percentage and
				// the rows describe the same set.
				if (!operations.equals("None")) {
					int operationCount = 0;
					ArrayList operations1 = new ArrayList();
					ArrayList operations2 = new ArrayList();
					StringTokenizer opStrTkn = new StringTokenizer(operations, ",");
					while(opStrTkn.hasMoreTokens()) {
						String operatonUri = "";
						String operation = "";
						String temp1 = opStrTkn.nextToken();
						// Tokens are "serverId:serviceKey<separator>operation"; tokens for other
						// servers are skipped.
						String serverId = temp1.substring(0, temp1.indexOf(":"));
						String operationName1 = temp1.substring(temp1.indexOf(":") + 1);
						String serviceNS = "";
						String service = "";
						if (serverId.equals(wsdlServerId)) {
							// Searches the parsed services for an inner key equal to its service
							// key that prefixes operationName1, and takes the first "SOAP URI" in
							// that key's list as the endpoint; serviceNS remembers the key so its
							// length can be cut off.
							if (services !=null && services.size()>0) {
								Set keys = services.keySet();
								if (keys!=null && keys.size()>0) {
									Iterator iterb = keys.iterator();
									while (iterb.hasNext()) {
										String serviceKey = (String)iterb.next();
										HashMap aHash = (HashMap)services.get(serviceKey);
										if (aHash!=null && aHash.size()>0) {
											keys = aHash.keySet();
											Iterator iter1 = keys.iterator();
											while (iter1.hasNext()) {
												String aKey = (String)iter1.next();
												if (aKey.equals(serviceKey) && operationName1.startsWith(aKey)) {
													ArrayList wrapper = (ArrayList)aHash.get(aKey);
													if (wrapper!=null && wrapper.size()>0) {
														for (int index=0; index < wrapper.size(); index++) {
															HashMap nestedHash = (HashMap)wrapper.get(index);
															if (nestedHash!=null && nestedHash.containsKey("SOAP URI")) {
																operatonUri = (String)nestedHash.get("SOAP URI");
																serviceNS = aKey;
																break;
															}
														}
													}
												}
											}
										}
									}
								}
							}
							// Drops serviceNS plus one separator character: with serviceNS "Calc"
							// and operationName1 "Calc.add", operationName becomes "add". When no
							// service matched, serviceNS is empty and only the first character is
							// dropped.
							int count = 0;
							if (serviceNS!=null)
							count = serviceNS.length();
							operationName = operationName1.substring((count+1));
							// If several WSDL operations share the name, the last one's SOAPAction
							// wins; no match leaves operation empty.
							if (serviceName!=null) {
								for (int i=0;i<serviceName.size();i++) {
									HashMap entryInstance = (HashMap)serviceName.get(i);
									String aOperationName = (String)entryInstance.get("OperationName");
									if (aOperationName.equals(operationName))
									operation = (String)entryInstance.get("SOAPAction");
								}
							}
							String invokeMethodContent = "";
							// INI keys are read as "...:serverId:operationName1": the part after
							// the last colon is the operation, and the part before it back to the
							// previous colon is the server id, so key "req:s1:Calc.add" gives "s1"
							// and "Calc.add". A later matching key overwrites an earlier one.
							String[] keys = iniFile.getVariables("ASSOCIATED_SOAP_REQUEST");
							if (keys!=null && keys.length>0) {
								for (int index =0; index<keys.length; index++) {
									String aKey = keys[index];
									String temp2 = aKey.substring(0, aKey.lastIndexOf(":"));
									String serverId1 = temp2.substring(temp2.lastIndexOf(":")+1);
									String operation1 = aKey.substring(aKey.lastIndexOf(":")+1);
									if (serverId1.equals(wsdlServerId) && operation1.equals(operationName1) ) {
										invokeMethodContent = iniFile.getValue("ASSOCIATED_SOAP_REQUEST", aKey);
									}
								}
							}
							// The CONFIGURED_SOAP_REQUEST section is consulted only when
							// ASSOCIATED_SOAP_REQUEST gave no body for this operation.
							if (invokeMethodContent==null || invokeMethodContent.equals("")) {
								keys = iniFile.getVariables("CONFIGURED_SOAP_REQUEST");
								if (keys!=null && keys.length>0) {
									for (int index =0; index<keys.length; index++) {
										String aKey = keys[index];
										String temp2 = aKey.substring(0, aKey.lastIndexOf(":"));
										String serverId1 = temp2.substring(temp2.lastIndexOf(":")+1);
										String operation1 = aKey.substring(aKey.lastIndexOf(":")+1);
										if (serverId1.equals(wsdlServerId) && operation1.equals(operationName1) ) {
											invokeMethodContent = iniFile.getValue("CONFIGURED_SOAP_REQUEST", aKey);
										}
									}
								}
							}
							// An operation is invoked only when it has both an endpoint and a
							// request body; otherwise it still adds to operationCount but to
							// neither result list, which lowers the percentage.
							if (operatonUri!=null && !operatonUri.equals("") && !invokeMethodContent.equals("") && invokeMethodContent!=null) {
								if (operation == null)
									operation = "";
								String contentResult = EgSOAPUtil.invokeOperation(invokeMethodContent, operation, operatonUri);
								// A non-empty reply that does not start with "<Error>" was
								// serviced; it counts as a success unless it contains "faultcode".
								if (contentResult!=null && !contentResult.equals("") && !contentResult.startsWith("<Error>")) {
									//Request Serviced
									if (contentResult.indexOf("faultcode")==-1) {
										operations1.add(operationName);
									} else if (contentResult.indexOf("faultcode")>-1) {
										operations2.add(operationName);
										String faultString = "";
										//<faultstring xml:lang='en'>javax.xml.rpc.ServiceException: Unexpected exception during Invocation service</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>
										faultString = contentResult.substring(contentResult.indexOf("<faultstring"), contentResult.lastIndexOf("</faultstring>"));
										if (faultString.startsWith("<faultstring") || faultString.startsWith("faultstring>"))
											faultString = faultString.substring(faultString.indexOf(">") + 1);
										faultOps.add(operationName + "~" + faultString);
										ddHash.put(wsdlServerId, faultOps);
									}
								} else {
									String faultString = "";
									operations2.add(operationName);
									// For an "<Error>" reply the text between the first '>' and
									// the first ':' is kept, so "<Error>Timeout: read" yields
									// "Timeout"; empty or null replies get a fixed message.
									if (contentResult != null && contentResult.startsWith("<Error>")) {
										faultString = contentResult.substring(contentResult.indexOf(">") + 1, contentResult.indexOf(":"));
									} else {
										faultString = "Error ocurred while invoking operation";
									}
									faultOps.add(operationName + "~" + faultString);
									ddHash.put(wsdlServerId, faultOps);
								}
							}
							operationCount += 1;
						}
					}
					// Integer percentages: with 3 operations counted and 2 without faults, 2*100/3
					// gives 66. A server in serverArray always reaches here with at least one
					// counted operation, since serverArray was built from these same tokens.
					int operationAvailability = operations1.size()*100 / operationCount;
					int faultedPercentage = operations2.size()*100 / operationCount;
					opStrTkn = new StringTokenizer(operations, ",");
					while(opStrTkn.hasMoreTokens()) {
						String operatonUri = "";
						String operation = "";
						String temp1 = opStrTkn.nextToken();
						String serverId = temp1.substring(0, temp1.indexOf(":"));
						String operationName1 = temp1.substring(temp1.indexOf(":") + 1);
						String serviceNS = "";
						String service = "";
						if (serverId.equals(wsdlServerId)) {
							if (services !=null && services.size()>0) {
								Set keys = services.keySet();
								if (keys!=null && keys.size()>0) {
									Iterator iterb = keys.iterator();
									while (iterb.hasNext()) {
										String serviceKey = (String)iterb.next();
										HashMap aHash = (HashMap)services.get(serviceKey);
										if (aHash!=null && aHash.size()>0) {
											keys = aHash.keySet();
											Iterator iter1 = keys.iterator();
											while (iter1.hasNext()) {
												String aKey = (String)iter1.next();
												if (aKey.equals(serviceKey) && operationName1.startsWith(aKey)) {
													ArrayList wrapper = (ArrayList)aHash.get(aKey);
													if (wrapper!=null && wrapper.size()>0) {
														for (int index=0; index < wrapper.size(); index++) {
															HashMap nestedHash = (HashMap)wrapper.get(index);
															if (nestedHash!=null && nestedHash.containsKey("SOAP URI")) {
																operatonUri = (String)nestedHash.get("SOAP URI");
																serviceNS = aKey;
																break;
															}
														}
													}
												}
											}
										}
									}
								}
							}
							int count = 0;
							if (serviceNS!=null)
							count = serviceNS.length();
							operationName = operationName1.substring((count+1));
							if (serviceName!=null) {
								for (int i=0;i<serviceName.size();i++) {
									HashMap entryInstance = (HashMap)serviceName.get(i);
									String aOperationName = (String)entryInstance.get("OperationName");
									if (aOperationName.equals(operationName))
									operation = (String)entryInstance.get("SOAPAction");
								}
							}
							String invokeMethodContent = "";
							String[] keys = iniFile.getVariables("ASSOCIATED_SOAP_REQUEST");
							if (keys!=null && keys.length>0) {
								for (int index =0; index<keys.length; index++) {
									String aKey = keys[index];
									String temp2 = aKey.substring(0, aKey.lastIndexOf(":"));
									String serverId1 = temp2.substring(temp2.lastIndexOf(":")+1);
									String operation1 = aKey.substring(aKey.lastIndexOf(":")+1);
									if (serverId1.equals(wsdlServerId) && operation1.equals(operationName1) ) {
										invokeMethodContent = iniFile.getValue("ASSOCIATED_SOAP_REQUEST", aKey);
									}
								}
							}
							if (invokeMethodContent==null || invokeMethodContent.equals("")) {
								keys = iniFile.getVariables("CONFIGURED_SOAP_REQUEST");
								if (keys!=null && keys.length>0) {
									for (int index =0; index<keys.length; index++) {
										String aKey = keys[index];
										String temp2 = aKey.substring(0, aKey.lastIndexOf(":"));
										String serverId1 = temp2.substring(temp2.lastIndexOf(":")+1);
										String operation1 = aKey.substring(aKey.lastIndexOf(":")+1);
										if (serverId1.equals(wsdlServerId) && operation1.equals(operationName1) ) {
											invokeMethodContent = iniFile.getValue("CONFIGURED_SOAP_REQUEST", aKey);
										}
									}
								}
							}
							if (operatonUri!=null && !operatonUri.equals("") && !invokeMethodContent.equals("") && invokeMethodContent!=null) {
								if (operation == null)
									operation = "";
								// Wall-clock milliseconds are measured around invokeOperation
								// only.
								long operationTime = System.currentTimeMillis();
								String contentResult = EgSOAPUtil.invokeOperation(invokeMethodContent, operation, operatonUri);
								long operationTime2 = System.currentTimeMillis();
								// Per-operation rows carry operation figures only when the WSDL
								// check passed; otherwise the else branch reports the server as
								// unavailable with -5 operation slots.
								if (availability == 100) {
									ArrayList measureVal = new ArrayList();
									measureVal.add(new Double(availability));
									measureVal.add(new Double(totalResponseTime));
									measureVal.add(new Double(portStatus));
									measureVal.add(new Double(tcpConnectionAvailability));
									measureVal.add(new Double(tcpConnectTime));
									measureVal.add(new Double(serverResponseTime));
									measureVal.add(new Double(responseCode));
									if (contentResult!=null && !contentResult.equals("") && !contentResult.startsWith("<Error>")) {
										// A null or "none" contentMode means no matching is
										// wanted, so content is valid at 100. Any other mode
										// starts at -1 and is judged below, and a mode beginning
										// with neither i nor e stays -1.
										boolean containsKey = false;
										if (contentMode != null && !contentMode.equals("none"))
											containsKey = true;
										if (containsKey)
											contentValidity = -1;
										else
											contentValidity = 100;
										boolean containsValue = false;
										boolean includeValue = false;
										boolean excludeValue = false;
										if (containsKey) {
											if (contentMode.startsWith("i") || contentMode.startsWith("I"))
												includeValue = true;
										}
										if (containsKey) {
											if (contentMode.startsWith("e") || contentMode.startsWith("E"))
												excludeValue = true;
										}
										boolean faultedResponse = false;
										boolean successResponse = false;
										// The flag named faultedResponse is set when the reply has
										// no "faultcode", and that branch records operationStatus
										// 1 with timing and size; the flag named successResponse
										// marks a reply containing "faultcode", recorded as
										// operationStatus 0.
										if (contentResult.indexOf("faultcode")==-1)
										faultedResponse = true;
										else if (contentResult.indexOf("faultcode")>-1)
										successResponse = true;
										//Request Serviced
										if (faultedResponse) {
											operationResponseTime =(operationTime2-operationTime);
											operationStatus = 1;
											// Size is the reply's character count divided by 1024,
											// so 2048 characters gives 2.0.
											contentLength = contentResult.length();
											if (contentLength > 0)
												contentLength = contentLength / 1024;
											// Include mode gives 100 when contentValue occurs in
											// the reply; exclude mode gives 100 when it does not.
											if (contentValidity < 0) {
												if (includeValue) {
													contentValidity = contentResult.indexOf(contentValue) >= 0
													? 100 : 0;
												} else if (excludeValue) {
													containsValue = contentResult.indexOf(contentValue) >= 0;
													contentValidity = containsValue ? 0 : 100;
												}
											}
											serviceAvailable = operationAvailability;
											measureVal.add(new Double(serviceAvailable));
											measureVal.add(new Double(operationStatus));
											measureVal.add(new Double(contentLength));
											measureVal.add(new Double(contentValidity));
											// Milliseconds are divided by 1000 here, so a 350 ms
											// call reports 0.35.
											measureVal.add(new Double(operationResponseTime/1000));	
										} else if (successResponse) {
											operationStatus = 0;
											operationResponseTime = -5;
											contentLength = -5;
											contentValidity = -5;
											String faultString = "";
											//<faultstring xml:lang='en'>javax.xml.rpc.ServiceException: Unexpected exception during Invocation service</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>
											faultString = contentResult.substring(contentResult.indexOf("<faultstring"), contentResult.lastIndexOf("</faultstring>"));
											if (faultString.startsWith("<faultstring") || faultString.startsWith("faultstring>"))
												faultString = faultString.substring(faultString.indexOf(">") + 1);
											serviceAvailable = operationAvailability;
											measureVal.add(new Double(serviceAvailable));
											measureVal.add(new Double(operationStatus));
											measureVal.add(new Double(contentLength));
											measureVal.add(new Double(contentValidity));
											measureVal.add(new Double(operationResponseTime));	
										}
									} else {
										operationStatus = 0;
										operationResponseTime = -5;
										contentLength = -5;
										contentValidity = -5;
										serviceAvailable = operationAvailability;
										measureVal.add(new Double(serviceAvailable));
										measureVal.add(new Double(operationStatus));
										measureVal.add(new Double(contentLength));
										measureVal.add(new Double(contentValidity));
										measureVal.add(new Double(operationResponseTime));
									}
									// Each operation's row is keyed by its full Operations token,
									// such as "s1:Calc.add", not by the server id.
									addNewMeasure(temp1, measureVal);
								} else {
									// availability is already 0 on this branch; the check below
									// applies the same -5 rules as the server-level rows.
									availability = 0;
									if (availability == 0 && portStatus == 0) {
										portStatus =-5;
										totalResponseTime = portStatus;
										tcpConnectionAvailability = portStatus;
										tcpConnectTime = portStatus;
										serverResponseTime =portStatus;
										responseCode = portStatus;
									}
									contentLength = -5;
									contentValidity = -5;
									serviceAvailable = -5;
									operationStatus = -5;
									operationResponseTime = -5;
									ArrayList measureVal = new ArrayList();
									measureVal.add(new Double(availability));
									measureVal.add(new Double(totalResponseTime));
									measureVal.add(new Double(portStatus));
									measureVal.add(new Double(tcpConnectionAvailability));
									measureVal.add(new Double(tcpConnectTime));
									measureVal.add(new Double(serverResponseTime));
									measureVal.add(new Double(responseCode));	
									measureVal.add(new Double(serviceAvailable));
									measureVal.add(new Double(operationStatus));
									measureVal.add(new Double(contentLength));
									measureVal.add(new Double(contentValidity));
									measureVal.add(new Double(operationResponseTime));
									addNewMeasure(temp1, measureVal);
								}
							} else {
								// Without an endpoint or request body the operation is not
								// invoked. If the server is up, the row shows the server-wide
								// percentage with operationStatus 0; if it is down, it follows the
								// same -5 rules as above.
								if (availability == 0) {
									if (portStatus == 0) {
										portStatus =-5;
										totalResponseTime = portStatus;
										tcpConnectionAvailability = portStatus;
										tcpConnectTime = portStatus;
										serverResponseTime =portStatus;
										responseCode = portStatus;
									}
									contentLength = -5;
									contentValidity = -5;
									serviceAvailable = -5;
									operationStatus = -5;
									operationResponseTime = -5;
								} else {
									serviceAvailable = operationAvailability;
									operationStatus = 0;
									operationResponseTime = -5;
									contentLength = -5;
									contentValidity = -5;
								}
								ArrayList measureVal = new ArrayList();
								measureVal.add(new Double(availability));
								measureVal.add(new Double(totalResponseTime));
								measureVal.add(new Double(portStatus));
								measureVal.add(new Double(tcpConnectionAvailability));
								measureVal.add(new Double(tcpConnectTime));
								measureVal.add(new Double(serverResponseTime));
								measureVal.add(new Double(responseCode));
								
								measureVal.add(new Double(serviceAvailable));
								measureVal.add(new Double(operationStatus));
								measureVal.add(new Double(contentLength));
								measureVal.add(new Double(contentValidity));
								measureVal.add(new Double(operationResponseTime));
								addNewMeasure(temp1, measureVal);
							}
						}
					}
				} else if (operations.equalsIgnoreCase("None")) {
					if (availability == 0 && portStatus == 0) {
						portStatus =-5;
						totalResponseTime = portStatus;
						tcpConnectionAvailability = portStatus;
						tcpConnectTime = portStatus;
						serverResponseTime =portStatus;
						responseCode = portStatus;
					}
					operationStatus = -5;
					operationResponseTime = -5;
					contentLength = -5;
					contentValidity = -5;
					serviceAvailable = -5;
					ArrayList measureVal = new ArrayList();
					measureVal.add(new Double(availability));
					measureVal.add(new Double(totalResponseTime));
					measureVal.add(new Double(portStatus));
					measureVal.add(new Double(tcpConnectionAvailability));
					measureVal.add(new Double(tcpConnectTime));
					measureVal.add(new Double(serverResponseTime));
					measureVal.add(new Double(responseCode));
					measureVal.add(new Double(serviceAvailable));
					measureVal.add(new Double(operationStatus));
					measureVal.add(new Double(contentLength));
					measureVal.add(new Double(contentValidity));
					measureVal.add(new Double(operationResponseTime));
					addNewMeasure(wsdlServerId, measureVal);
				}
			}
			// Moves to the next positional credential, content and encoding entry.
			listIndex += 1;
		}
	}
  /**
   * Returns the "operationName~faultText" list recorded for the server id during the last
   * computeMeasures call, or a new empty list when that server had no faulted operations.
   */
  public ArrayList getFaultOperations(String id) {
		ArrayList faultedOperations = new ArrayList();
		if (ddHash.containsKey(id)) {
			faultedOperations = (ArrayList)ddHash.get(id);
		}
		return faultedOperations;
	}

  /**
   * Starts an SSLWebServerHelperThread for the host and port and polls its done flag with slices
   * of 5, 10, then 15 ms. internalTime counts those slices while suspendForPeriod sleeps at least
   * 25 ms per call, so the wall-clock wait exceeds timeLimit, which is 30000 for timeOut 15000. On
   * expiry the thread is interrupted, sh is cleared and false is returned; otherwise the thread's
   * status is the result.
   */
  private boolean doesConnectionExist(String hostname, int portNo) {
		sh = new SSLWebServerHelperThread(hostname, portNo, timeOut);
		long internalTime = 0;
		long timeSlice = 5;
		long timeLimit = timeOut;
		if (timeLimit <= 1000)
			timeLimit *= 4;
		else timeLimit *= 2;
		
		while (true) {
			suspendForPeriod(timeSlice);
			if (sh.done)
				break;
			internalTime += timeSlice;
			if (internalTime < timeLimit) {
				timeSlice *= 2;
				if (timeSlice > 15)
					timeSlice = 15;
				if ((timeLimit - internalTime) < timeSlice) {
					timeSlice = timeLimit - internalTime;
				}
				if (timeSlice > 0)
					continue;
			}
			sh.interrupt();
			Thread.currentThread().yield();
			sh = null;
			return false;
		}
		return sh.status;
	}

  /**
   * Sleeps until millisecs have passed on the wall clock, sleeping again after an early wake or a
   * swallowed interrupt. Any positive request sleeps at least 25 ms, so a 5 ms request takes about
   * 25 ms, and zero or negative returns at once.
   */
  private void suspendForPeriod(long millisecs) {
		long start = System.currentTimeMillis();
		long endSleep = start + millisecs;
		long timeLeft = millisecs;
		while (timeLeft > 0) {
			if (timeLeft < 25)
				timeLeft = 25;
			try {
				Thread.sleep(timeLeft);
			} catch (Exception e) {}
			timeLeft = endSleep - System.currentTimeMillis();
		}
	}

  /**
   * Puts back the properties saved in computeMeasures. Only non-null saved values are written, so
   * a property that was absent before the fetch keeps whatever was set during it, such as the
   * handler package set for https.
   */
  private void resetHttpProps() {
		try {
			if (urlString.startsWith("https")) { //Reset the original https proxies
				if (sysHttpsProxyHost != null)
					System.getProperties().put("https.proxyHost", sysHttpsProxyHost);
				if (sysHttpsProxyPort != null)
					System.getProperties().put("https.proxyPort", sysHttpsProxyPort);
				if (sysHttpsProxySet != null)
					System.getProperties().put("https.proxySet", sysHttpsProxySet);
				if (sysPackage != null)
					System.getProperties().put("java.protocol.handler.pkgs", sysPackage);
			}
			//Restore the old system properties for the system proxy
			if (sysProxyHost != null)
				System.getProperties().put("proxyHost", sysProxyHost);
			if (sysProxyPort != null)
				System.getProperties().put("proxyPort", sysProxyPort);
			if (sysProxySet != null)
				System.getProperties().put("proxySet", sysProxySet);
		}
		catch (Exception exception) { if (debug) { System.out.println("Stage 6"); exception.printStackTrace(); } }
	}
  
  /**
   * Runs one probe from the command line, using the arguments as the test parameters and an empty
   * params table.
   */
  public static void main(String args[]) {
		WebServiceTest ws = new WebServiceTest(args);
		ws.computeMeasures(new Hashtable());
	}
}
