/*
 * Gathers WebLogic JMS server configuration and records it as measures. The constructor stores the
 * connection parameters and defaults the admin host and port. computeMeasures, called afterwards,
 * settles the jar path, SSL flag, protocol and URL, then asks returnValues for raw lines. These
 * come either from WLCommandExecute with weblogic.jar or from WeblogicConfig.jsp through
 * HitJSP_cf. computeMeasures cuts the lines into fixed-size records keyed by info lines and passes
 * them to addNewMeasure, and a null from returnValues marks a config error.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

	public class WLJMSServer_cf extends GenericTest {

		/**
		 * Joined to url on the JSP route, with the getWLJMSServer_cf method named in the query.
		 */
		private String jspPath = "egurkha/WeblogicConfig.jsp";

		private String  host="";
		private String  port="";
		private String  user="weblogic";
		private String  password="weblogic";
		private String  url="";
		private int version=0;
		private boolean isSsl=false;
		private String s_useWarFile="Yes",weblogicJarLoc="",encryptPass="",ssl="";
		private boolean b_useWarFile=true;
		private String protocol="t3";
		private String tempHost = "";
		private String reportAndTestName = null; 
		
		/**
		 * Limits printing of the resolved URL and protocol to the first computeMeasures call on
		 * this instance.
		 */
		private boolean isFirstTimeForDisplay = true;
		
		private String adminServerHost = null;
		private String adminServerPort = null;

		
		public WLJMSServer_cf(String[] parArr) {
			
			super(parArr);
			// Built from inherited fields, so it can only be set after super and is used as the
			// prefix of every log line.
			reportAndTestName = reportingName + ":" + entity;
			
			try {
					setMeasureCount( 24 ) ;
					
					setConfigInfoTestFlag( true ) ;
					
					user = getValueForParam( "user" );
					password = getValueForParam("password");
					s_useWarFile = getValueForParam("useWarFile");
				    host = getValueForParam( "trgtHost" );
					port = getValueForParam( "port" );
					
					weblogicJarLoc=getValueForParam("weblogicJarLocation");
					encryptPass = getValueForParam("encryptPass");
                    // If encryptPass equals "true" ignoring case, the password becomes the result
                    // of EgCrypt.encrypt, and that value is sent on both routes.
                    if(encryptPass!= null && encryptPass.equalsIgnoreCase("true"))
                    {
                           password = EgCrypt.encrypt(password,true);
                    }
					ssl=getValueForParam("ssl");
					
					url = getValueForParam("url");
					
					adminServerHost = getValueForParam("adminServerHost");
					adminServerPort = getValueForParam("adminServerPort");
					 
					 // A null, blank or "none" admin host is replaced by trgtHost, and the admin
					 // port below likewise falls back to port, so an empty adminServerPort with
					 // port 7001 yields 7001.
					 if(adminServerHost == null || adminServerHost.trim().length() == 0 || (adminServerHost != null && adminServerHost.equalsIgnoreCase("none")))
		              {
							adminServerHost = host;
							System.out.println(reportAndTestName + " adminServerHost value is null,So host value "+host+"  is assigned as adminServerHost "+adminServerHost);
						}
						else{
						 
						 System.out.println(reportAndTestName + " adminServerHost:"+adminServerHost);
						 }
					 if(adminServerPort == null || adminServerPort.trim().length() == 0 || (adminServerPort != null && adminServerPort.equalsIgnoreCase("none")))
						{
							adminServerPort = port;
							System.out.println(reportAndTestName + " adminServerPort value is null,So port value "+port+"  is assigned as adminServerPort "+adminServerPort);
						}
						else {
							 
							 System.out.println(reportAndTestName + "  adminServerPort :"+adminServerPort);
						 }
					 
					System.out.println(reportAndTestName +"  Inside constructor  =====>  s_useWarFile :"+s_useWarFile+"  trgtHost:"+host+" port :"+port+"  weblogicJarLoc :"+weblogicJarLoc+"   encryptPass :"+encryptPass+" ssl :"+ssl+"  url :"+url);
				} catch (Exception e) {
						// Exceptions are only logged, so any field not reached yet keeps its
						// initial value.
						logToErrorFile("ERROR", reportAndTestName , e.getMessage());
					}
		}		

		public void computeMeasures(Hashtable params) {

			try {
					// Null, "Yes" or "true" in any case keep the JSP route; anything else switches
					// to running commands against weblogic.jar.
					if(s_useWarFile == null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true"))
					      b_useWarFile=true;
					else{
							b_useWarFile=false;
							if(weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0)
							{
									weblogicJarLoc = "";
							}
							// Backslashes become slashes and "/weblogic.jar" is appended if
							// missing; D:\wl\lib becomes D:/wl/lib/weblogic.jar, and a blank
							// location ends up as /weblogic.jar.
							weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\","/");
							if(!weblogicJarLoc.endsWith("/weblogic.jar"))
								weblogicJarLoc+="/weblogic.jar";
							
						}
					
					// Boolean(String) yields true only for "true" ignoring case; a null ssl leaves
					// isSsl as it was.
					if(ssl!=null)
						isSsl=new Boolean(ssl);
					
					// A url supplied in the parameters is used unchanged; protocol follows SSL
					// either way.
					protocol = isSsl ? "t3s" : "t3";
					if((url==null)||(url.equals(""))||(url.equalsIgnoreCase("none"))) {
						
						tempHost = IPV6Helper.getValidIPAddress(host);

						if(isSsl)
						{
							url="https://"+tempHost+":"+port;
							protocol="t3s";
						}
						else {
							url="http://"+tempHost+":"+port;
							protocol="t3";
						 }
					}
					
					if(isFirstTimeForDisplay) {
						System.out.println( "URL :"+url);
						System.out.println(reportAndTestName +" : protocol "+protocol+"  isSsl"+isSsl);
						isFirstTimeForDisplay = false;
					}
					
					ArrayList measureList = returnValues();

					if(measureList !=null) {	

						int totalSizeOfMeasureList = measureList.size();				
						ArrayList record = new ArrayList();
						String key = null;
						String value = null ;
						int keyIndex = -1 ;
						int pointer =0;

						// An [eG_Info] line names the entry; the [eG_Measure] lines after it carry its values
						for( int i=0; i< totalSizeOfMeasureList; i++){
							
							value = ((String ) measureList.get(i)).trim();
							int valueLength = value.length();
							if(value.startsWith("[eG_Info]")) {

								// The key is what follows the 9-character "[eG_Info]" prefix and
								// names the record filled by the next measure lines.
								key = ( value.substring (9, valueLength));
							}else {      
									if(value.startsWith("[eG_Measure]")) {

										// The text after the 12-character "[eG_Measure]" prefix is
										// stored as is, even when empty.
										value = value.substring (12, valueLength);
										record.add(value );
										pointer ++;
								}
								
								// Every 23 measure values, the record is passed to addNewMeasure
								// under the current key and a new list is begun. An info line plus
								// 46 measure lines therefore adds two records under that one key.
								// Leftover values short of 23 are not added, and unprefixed lines
								// are skipped.
								if(pointer==23){
									pointer=0;
									
									System.out.println(reportAndTestName + " =====> "+key+" = "+record);
									addNewMeasure(key,record);
									record = new ArrayList();
								}
							}
						}
					}else {
							// A null list means returnValues rejected its arguments or caught an
							// exception.
							configError=true;
							System.out.println("ConfigError : "+reportAndTestName+" =====>  measureList = "+measureList);
						}
				} catch (Exception e) { 
										configError=true;
										System.out.println( "Exception: " + entity + ".computeMeasures():" + e.toString() );
										logToErrorFile( "ERROR", reportAndTestName + ": in computeMeasures() ", e.toString() );
										e.printStackTrace();
									}
		}
		
		private ArrayList returnValues() {

			ArrayList retVal = new ArrayList();

				try {
						if(!b_useWarFile) {

							// The command route requires a non-blank host, port and user and a
							// non-null password; otherwise it logs and returns null.
							if(( host != null) && ( host.trim().length() != 0)
									&&( port != null) && ( port.trim().length() != 0)
									&& ( user != null) && ( user.trim().length() != 0)
										&& ( password != null)) {
			
										WLCommandExecute weblogicCmdExecuteObj = new WLCommandExecute();
										System.out.println(reportAndTestName +"  ===> calling WLCommandExecute  ");
										retVal = weblogicCmdExecuteObj.executeProgramWL(weblogicJarLoc,host, port, user,password,protocol,"getWLJMSServer_cf");
							}else {
										logToErrorFile("Error","getWLJMSServer_cf.computeMeasures","Invalid arguments "+host+" "+port+" "+ user);							
										return null ;
								}
						}else {
							System.out.println(reportAndTestName +"  ===> calling jsp");
							HitJSP_cf hitJspObj = new HitJSP_cf();
							hitJspObj.setReportAndTestName(reportAndTestName) ; 
							
							// Only the password is URL-encoded as UTF-8; the admin host and port
							// tell the JSP which server to query.
							String strURL = url +"/"+ jspPath +"?host="+ adminServerHost +"&port="+ adminServerPort + "&userName=" + user + "&password=" + EgURLEncoder.encode(password,"UTF-8") + "&method=getWLJMSServer_cf";
							// Masked copy of the request URL, used only for the log line.
							String strUrlToPrint =  url +"/"+ jspPath +"?host="+ adminServerHost +"&port="+ adminServerPort + "&userName=" + user + "&password=*********&method=getWLJMSServer_cf";
						    
						    System.out.println(reportAndTestName +"  Measure URL to hit manually in browser (replace password chars) :"+strUrlToPrint);
							retVal = hitJspObj.hitJSP(strURL,"WLJMSServer_cf", isSsl,timeout) ;
						} 
				} catch (Exception e) {
										System.out.println( "Exception: " + "WLJMSServer_cf.returnValues():" + e.toString() );
										e.printStackTrace();
										// Returning null on any exception makes computeMeasures
										// set configError rather than record partial data.
										return null;
								}
	
			return retVal;
	    }

	/**
	 * Runs a single collection from the command-line arguments; the empty Hashtable is fine
	 * because computeMeasures ignores it.
	 */
	public static void main(String[] args) {
	
			WLJMSServer_cf b = new WLJMSServer_cf(args);
			b.computeMeasures(new Hashtable());
		}
}
