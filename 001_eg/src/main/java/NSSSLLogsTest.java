/*
 * Counts SSL handshake, certificate-expiry, CRL-update and license-limit events in a NetScaler log
 * and keeps a parsed row for each event. computeMeasures first replaces all six lists and has the
 * base class collect the log. It then scans each new line for its keywords, cutting fields out at
 * fixed offsets after known labels. Every row is ten fields joined by "~!~", and each event type
 * fills only its own columns, so rows from different lists share one layout. The six list sizes
 * become the measures; the lists are public and stay filled until freeTest or the next run
 * replaces them.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class NSSSLLogsTest extends NSLogBase{
	// variables for initializing the parameters
	String 		logFilePath = "";
	String searchString = "";
	String searchStringIdx = "";
	/**
	 * Remains 0 if search_string_index does not parse, since that exception is dropped.
	 */
	int searchIdx = 0;
	
	//Variables needed for the log files
	
	public ArrayList ssl_success = new ArrayList();					// SSL_HANDSHAKE_SUCCESS
	public ArrayList ssl_failure = new ArrayList();					// SSL_HANDSHAKE_FAILURE
	public ArrayList ssl_cert_expiry = new ArrayList();				// SSL_CERT_EXPIRY_IMMINENT
	public ArrayList ssl_CRL_update_success = new ArrayList();     // SSL_CRL_UPDATE_SUCCESS
	public ArrayList ssl_CRL_update_failed  = new ArrayList(); 	//SSL_CRL_UPDATE_FAILURE
	
	/**
	 * The six lists give six measures, added in the same order as these fields are declared.
	 */
	public ArrayList ssl_VPN_LicenseLimit_reached  = new ArrayList(); // LICLMT_REACHED
	

	

	

	//The constructor
	public NSSSLLogsTest(String[] params){
		super(params);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest=true;
		needAgentlessDD = true;
		fixedTestPeriod = true;
		
		searchString = getValueForParam("search_string").trim();
		searchStringIdx = getValueForParam("search_string_index").trim();

		try {
			searchIdx   = Integer.parseInt(searchStringIdx);
		}catch (Exception e) {}

		// A null path is logged and left null; any other value is trimmed.
		logFilePath = getValueForParam("log_File_Path"); 
		if (logFilePath != null){
			logFilePath = logFilePath.trim();
		}else{
			logToErrorFile(entity, "Error", "please enter the log file path");
		}
 	}

	/**
	 * This method computes the measures needed for the test
	 */
	public void computeMeasures(Hashtable params) {

		ArrayList newLines = null;
		int ssl_failed =0;
		int expiry = 0;;
		int computeSize=0;
		int computeSizeSuccess = 0;
		int computeSizeFailed = 0;
		int computeSizeLicenLimReached = 0;
		
			String nextLine = "";
		try {
			
			ssl_success = new ArrayList();				
			ssl_failure = new ArrayList();				
			ssl_cert_expiry = new ArrayList();			
			ssl_CRL_update_success = new ArrayList();
			ssl_CRL_update_failed  =  new ArrayList(); 
			// Resetting the lists here makes each measure count only the lines read in this run.
			ssl_VPN_LicenseLimit_reached  = new ArrayList();
			
			
			
			
			// collect values for the test from the log file; stop if they
			// could not be collected.
			if(!collectValues(logFilePath, searchString,searchIdx)) {
				// No measures are reported for this run when collection fails.
				return;
			}
			 newLines = getNewUpdatedLines(reportingName);
					if (newLines!= null && newLines.size()!=0) {
					String aLogData = "";
					for (int idx = 0; idx <newLines.size(); idx++) {
						nextLine = (String) newLines.get(idx);
						if (nextLine == null || nextLine.trim().length() == 0){
							continue;
						}
						///SSL sucess/failure measures
						if(nextLine.indexOf("SSL_HANDSHAKE_SUCCESS")>=0 || nextLine.indexOf("SSL_HANDSHAKE_FAILURE")>=0 ){
							
						// A handshake line with no "CipherSuite" is parsed as a whole line.
						int cipherIdx = nextLine.indexOf("CipherSuite");
						// Only the text before "CipherSuite" is split on "-", so dashes in the
						// cipher part cannot shift the token positions. Without that label, the
						// whole line is split.
						String handshakeInfo = cipherIdx >= 0 ? nextLine.substring(0,cipherIdx) : nextLine;
						StringTokenizer nextToken = new StringTokenizer(handshakeInfo,"-");	
						String clientIP = "";
						String clientPort = "";
						String VserverIP = "";
						String VserverPort= "";
						String clientVersion ="";
						
						
						
						// Lines with fewer than ten dash-separated tokens add no row and so are
						// not counted; tokens six to ten hold the client and server fields.
						if(nextToken.countTokens() >= 10){
							// skip the first five tokens
							nextToken.nextToken();
							nextToken.nextToken();
							nextToken.nextToken();
							nextToken.nextToken();
							nextToken.nextToken();
							
							String temp = nextToken.nextToken().trim();
							// Each offset is the label length plus one separator character. For
							// example, "ClientIP" is 8 characters, so +9 starts at the value;
							// likewise 10+1, 16+1 and 18+1 for the next three labels.
							clientIP = temp.substring(temp.indexOf("ClientIP")+9);
								
							temp = nextToken.nextToken().trim();
							clientPort = temp.substring(temp.indexOf("ClientPort")+11);
								
							temp = nextToken.nextToken().trim();
							VserverIP = temp.substring(temp.indexOf("VserverServiceIP")+17);
							
							temp = nextToken.nextToken().trim();
							VserverPort = temp.substring(temp.indexOf("VserverServicePort")+19);
								
							temp = nextToken.nextToken().trim();
							clientVersion =temp.substring(temp.indexOf("ClientVersion")+"ClientVersion".length()+1);
							
							//clientIP,clientPort, VserverIP,VsverServerPort, ClientVersion, followed by five empty fields
							aLogData = clientIP+"~!~"+clientPort+"~!~"+VserverIP+"~!~"+
							VserverPort+"~!~"+clientVersion      							
									+ "~!~" +  "~!~" + "~!~"+  "~!~"+"~!~"+""
									;
							// Both handshake keywords share this parsing, and the failure keyword
							// decides the list, so a line holding both keywords goes to
							// ssl_failure.
							if(nextLine.indexOf("SSL_HANDSHAKE_FAILURE")>=0){
								
								ssl_failure.add(aLogData);
								}
							else{
								
								ssl_success.add(aLogData);
							}
						} 
						
					} //sucess/failiure
						// These checks are separate ifs, not else-if, so one line can add rows to
						// several lists.
						if(nextLine.indexOf("SSL_CERT_EXPIRY_IMMINENT")>=0){
							try{
								
							String CertificatePairs ="";
							String dateExpiry ="";
							String temp = nextLine.substring(nextLine.indexOf("CertificateKeyPair")+"CertificateKeyPair".length()+1);
							// The value ends one character before the next "-". With no "-", the
							// index is negative, substring throws, and the catch drops the line
							// without counting it.
							CertificatePairs =temp.substring(0,temp.indexOf("-")-1);
							
							temp = nextLine.substring(nextLine.indexOf("DaysToExpire")+"DaysToExpire".length()+1);
							dateExpiry =temp.substring(0,temp.indexOf("-")-1);
							
							aLogData = ""+"~!~"+""+"~!~"+""+"~!~"+""+"~!~"+
							""+"~!~"+CertificatePairs+ "~!~"+ dateExpiry+ "~!~"+
									""+ "~!~"+ ""+ "~!~"+""; 
							
							
							ssl_cert_expiry.add(aLogData);
							} catch(Exception e){
								
							}
							
						}//nextLine.indexOf("SSL_CERT_EXPIRY_IMMINENT")
						
						
						if(nextLine.indexOf("SSL_CRL_UPDATE_SUCCESS")>=0 ||  nextLine.indexOf("SSL_CRL_UPDATE_FAILURE") >=0 ){
							
							try{
							System.err.println("*[NSSSLLogsTest]CRL Success/failure SSL");
							String CertificatePairs ="";
							String temp = nextLine.substring(nextLine.indexOf("crl_name")+"crl_name".length()+1);
							// Each CRL value runs up to the next space after its label. A value
							// with no space after it throws, and the catch prints the trace and
							// skips the line.
							CertificatePairs =temp.substring(0,temp.indexOf(" "));
							
							String serverIP = nextLine.substring(nextLine.indexOf("server_ip")+"server_ip".length()+1);
							serverIP =serverIP.substring(0,serverIP.indexOf(" "));
							
							String serverPort = nextLine.substring(nextLine.indexOf("server_port")+"server_port".length()+1);
							serverPort =serverPort.substring(0,serverPort.indexOf(" "));
							
							String ldapScope = nextLine.substring(nextLine.indexOf("methodLDAPldapscope")+"methodLDAPldapscope".length()+1);
							ldapScope =ldapScope.substring(0,ldapScope.indexOf(" "));
							
							//IP,port,crl,LdapScope//
							
							aLogData = ""+"~!~"+""+"~!~"+ serverIP
							+"~!~"+serverPort+ "~!~"+""+"~!~"+""+"~!~"
							+""+ "~!~"+ CertificatePairs+ "~!~"+ ldapScope+"~!~"
							+""; 
							
							if(nextLine.indexOf("SSL_CRL_UPDATE_SUCCESS")>=0){
								
								ssl_CRL_update_success.add(aLogData);
								}
							else{
								
								ssl_CRL_update_failed.add(aLogData);
								}
							
							}catch(Exception e){
								e.printStackTrace();
							}
							
					
						}
						
						if(nextLine.indexOf("LICLMT_REACHED")>=0 ){
							
							try{
							 System.err.println("*[NSSSLLogsTest]Limit Reached");
							 String CertificatePairs ="";
								String temp = nextLine.substring(nextLine.indexOf("Vserver")+"Vserver".length()+1);
								CertificatePairs =temp.substring(0,temp.indexOf(" "));
								
								String licenseLimit = nextLine.substring(nextLine.indexOf("License_limit")+"License_limit".length()+1);
								licenseLimit =licenseLimit.substring(0,licenseLimit.indexOf(" "));
								
								// The Vserver name goes into the third column, the same one that
								// server IPs use in other rows, and the limit goes into the tenth.
								aLogData=""+"~!~"+""+"~!~"+CertificatePairs+"~!~"+""+"~!~"+""+
								"~!~"+""+"~!~"+""+"~!~"+""+"~!~"+""+"~!~"+licenseLimit;
								
								ssl_VPN_LicenseLimit_reached.add(aLogData);
								
								
								}catch(Exception e){
									e.printStackTrace();
								}
							
						}
						
						
					}	
					}
								
					
					else{
						System.out.println("[NSSSLLogsTest] No new lines in the NetScaler log file");
					}
					// The measures follow the order of these lines: handshake success, handshake
					// failure, certificate expiry, CRL success, CRL failure, license limit. Each
					// variable holds the size of the list passed on its own line.
					computeSize = computeSize(ssl_success);
					computeSizeSuccess = computeSize(ssl_failure);
					ssl_failed = computeSize(ssl_cert_expiry);
					computeSizeFailed = computeSize(ssl_CRL_update_success);
					expiry= computeSize(ssl_CRL_update_failed);
					computeSizeLicenLimReached = computeSize(ssl_VPN_LicenseLimit_reached);
				
				ArrayList measures = new ArrayList();
				measures.add(new Double(computeSize));
				measures.add(new Double(computeSizeSuccess));
				measures.add(new Double(ssl_failed));
				measures.add(new Double(computeSizeFailed));
				measures.add(new Double(expiry));
				measures.add(new Double(computeSizeLicenLimReached));
				// An exception anywhere earlier skips this call, because the outer catch is empty.
				addNewMeasure(measures);
		} catch (Exception e) {
		}
	
	}
	
	/**
	 * Replacing the lists rather than clearing them leaves any earlier reference to the old lists
	 * unchanged.
	 */
	public void freeTest() {
		ssl_success = new ArrayList();				
		ssl_failure = new ArrayList();				
		ssl_cert_expiry = new ArrayList();			
		ssl_CRL_update_success = new ArrayList();
		ssl_CRL_update_failed  =  new ArrayList(); 
		ssl_VPN_LicenseLimit_reached  = new ArrayList();
		
		
	}
		
	/**
	 * Returns 0 for a null or empty list, otherwise its size.
	 */
	private int computeSize(ArrayList ssl_success) {
		int computeSize = 0;
		if(ssl_success != null && ssl_success.size()>0){
			computeSize = ssl_success.size();
		}
		return computeSize ;
	}
	
	
	
	
}
