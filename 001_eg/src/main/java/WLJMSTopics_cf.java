/*
 * Gathers configuration details for each WebLogic JMS topic. The constructor reads all settings
 * once and falls back to the target host and port when no admin server is given. computeMeasures
 * derives the jar path, SSL flag, protocol and URL, then returnValues fetches lines through
 * WLCommandExecute or through HitJSP_cf against WeblogicConfig.jsp on the admin server.
 * "[eG_Info]" lines name the current topic and "[eG_Measure]" lines supply its values; every 17
 * values are reported under the latest name. A null result or any exception sets configError.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class WLJMSTopics_cf extends GenericTest{

		private String jspPath = "egurkha/WeblogicConfig.jsp";
		private String host = "";
		private String port = "";
		private String user = "weblogic";
		private String password = "weblogic";
		private String url = "";
		private int version = 0;
		private boolean isSsl = false;
		private String s_useWarFile = "Yes";
		private boolean b_useWarFile = true;
		private String weblogicJarLoc = "";
		private String encryptPass = "";
		private String ssl = "";
		private String protocol = "t3";
		private String tempHost = "";
		private String reportAndTestName = null;
		/**
		 * Limits the URL and protocol printout to the first computeMeasures call.
		 */
		private boolean isFirstTimeForDisplay = true;
		private String adminServerHost = null;
		private	String	adminServerPort	=	null;
		

		public WLJMSTopics_cf(String arr[]) {
			super(arr);
			// A "reportingName:entity" prefix used in every log line.
			reportAndTestName = new StringBuffer().append( reportingName ).append(":").append(entity).toString();
			try{
				setMeasureCount(18);
				setConfigInfoTestFlag(true);
				user = getValueForParam("user");
				password = getValueForParam("password");
				s_useWarFile = getValueForParam("useWarFile");
				host = getValueForParam("trgtHost");
				port = getValueForParam("port");
				weblogicJarLoc = getValueForParam("weblogicJarLocation");
				encryptPass = getValueForParam("encryptPass");
				if (encryptPass != null && encryptPass.equalsIgnoreCase("true")) {
					// The password is encrypted here once, not on each measure call.
					password = EgCrypt.encrypt(password, true);
				}
				ssl =  getValueForParam("ssl");
				url = getValueForParam("url");
				adminServerHost = getValueForParam("adminServerHost");
				adminServerPort = getValueForParam("adminServerPort");
				// A null, blank or "none" admin host falls back to the target host; the port below
				// follows the same rule.
				if(adminServerHost	==	null || adminServerHost.trim().length() ==	0	||	adminServerHost.equalsIgnoreCase("none")){
					adminServerHost = host;
					System.out.println( reportAndTestName + " adminServerHost value is null,So host value "+host+"  is assigned as adminServerHost "+adminServerHost);
				}else{
					System.out.println( reportAndTestName + " adminServerHost:"+adminServerHost);
				}
				if(adminServerPort	==	null || adminServerPort.trim().length() ==	0	||	adminServerPort.equalsIgnoreCase("none")){
					adminServerPort = port;
					System.out.println(reportAndTestName+ " adminServerPort value is null,So port value "+port+"  is assigned as adminServerPort "+adminServerPort);
				}else{
					System.out.println(reportAndTestName+"  adminServerPort :"+adminServerPort);
				}
				System.out.println(reportAndTestName+"  Inside constructor  =====>  s_useWarFile :"+s_useWarFile+
				"  trgtHost:"+host+" port :"+port+"  weblogicJarLoc :"+weblogicJarLoc+"   encryptPass :"+encryptPass+" ssl :"+ssl+"  url :"+url );	
			}catch( Exception  ex){ 
				// A failure is only logged, so fields read before it keep their values and the
				// rest keep their defaults.
				logToErrorFile("ERROR",reportAndTestName, ex.getMessage() );
			}
		}

		public void computeMeasures(Hashtable ht) {
			try{
				if( s_useWarFile == null ||  s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true") ){
					b_useWarFile = true;
				}else{
					b_useWarFile = false;
					if( weblogicJarLoc == null  ||  weblogicJarLoc.trim().length() == 0 ){
						weblogicJarLoc = "";
					}
					weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\","/");
					// The jar name is appended only when missing, e.g. "C:\bea\lib" becomes
					// "C:/bea/lib/weblogic.jar", while "/opt/wl/weblogic.jar" stays as it is.
					if(!weblogicJarLoc.endsWith("/weblogic.jar"))
						weblogicJarLoc = weblogicJarLoc+"/weblogic.jar";
				}
				if(ssl != null){
					isSsl = new Boolean(ssl).booleanValue();
				}
				protocol = isSsl ? "t3s" : "t3";
				if (url == null || url.equals("") || url.equalsIgnoreCase("none")) {
					tempHost = com.eg.IPV6Helper.getValidIPAddress(host);
					if (isSsl) {
						url = "https://" + tempHost + ":" + port ;
						protocol = "t3s";
					} else {
						url = "http://" + tempHost + ":" +port ;
						protocol = "t3";
					}
				} 
				if(isFirstTimeForDisplay){
					System.out.println("URL :"+url);
					System.out.println(reportAndTestName+" : protocol "+protocol+"  isSsl"+isSsl);
					isFirstTimeForDisplay = false;
				}
				
				ArrayList values = returnValues();
				if(values != null){
					int size = values.size();
					ArrayList al	=	new ArrayList();
					String 	temp 	=	null;
					int tempInt = -1;
					String info = null;
					int k=0;
					for(int i=0; i < size ; i++){
						temp = (String)values.get(i);
						temp = temp.trim();
						tempInt = temp.length();
						
						if( temp.startsWith("[eG_Info]")){
							// 9 is the length of "[eG_Info]", so only the topic name remains.
							info = temp.substring( 9 , tempInt);
						}else{
							if( temp.startsWith("[eG_Measure]")){
								// 12 is the length of "[eG_Measure]"; an empty value is stored as
								// "-".
								temp = temp.substring( 12 , tempInt );
								if( temp == null || temp.length() == 0 ){
									temp = "-";
								}
								al.add(temp);
								k = k+1;
							}
							// Each group of 17 values is flushed under the latest info name.
							// Values seen before any info line go under a null name, and a
							// trailing group of fewer than 17 is dropped.
							if(k == 17){
								k=0;
								System.out.println(reportAndTestName + " =====> " + info + " = " + al);
								addNewMeasure(info , al);
								al = new ArrayList();
							}
						}
					}
				}else{
					// A null result from returnValues marks the test as misconfigured.
					configError = true;
					System.out.println("ConfigError : "+reportAndTestName+ " =====>  measureList = "+values);
				} 
			}catch(Exception ex){ 
				configError = true;
				System.out.println("Exception: "+ entity+ ".computeMeasures():" + ex.toString());
				logToErrorFile("ERROR", reportAndTestName + ": in computeMeasures() " , ex.toString());
				ex.printStackTrace(); 
			}
		}


		private ArrayList returnValues(){
			ArrayList al = new ArrayList();
			try{
				if( !b_useWarFile ){
					
					// The jar path needs a non-blank host, port and user; the password may be
					// empty but not null.
					if( host == null  || host.trim().length() == 0 ||
						port == null  ||	port.trim().length() == 0 ||
						user == null   || user.trim().length() == 0   ||
						password == null  ){
						logToErrorFile("Error", "getWLJMSTopics_cf.computeMeasures","Invalid arguments "+host+" "+port+" "+user);
						return null;
					}
					WLCommandExecute wcExec = new WLCommandExecute();
					System.out.println(reportAndTestName+"  ===> calling WLCommandExecute  ");
					// The command-line path uses the target host and port, not the admin server
					// values.
					al = wcExec.executeProgramWL(weblogicJarLoc, host, port, user, password, protocol,"getWLJMSTopics_cf");
					return 	al;
				}else {
					System.out.println(reportAndTestName+"  ===> calling jsp");
					HitJSP_cf obj	=	new HitJSP_cf();
					obj.setReportAndTestName(reportAndTestName);
					// The JSP is queried on the admin host and port with a URL-encoded password;
					// the printed copy below masks it.
					String urlString = new StringBuffer().append(url).append("/").append(jspPath).append("?host=").append(adminServerHost).append("&port=").append(adminServerPort).append("&userName=").append(user).append("&password=").append(com.eg.EgURLEncoder.encode(password, "UTF-8") ).append("&method=getWLJMSTopics_cf").toString();
					String printString = new StringBuffer().append(url).append("/").append(jspPath).append("?host=").append(adminServerHost).append("&port=").append(adminServerPort).append("&userName=").append(user).append("&password=").append("*********").append("&method=getWLJMSTopics_cf").toString();
					System.out.println(reportAndTestName+"  Measure URL to hit manually in browser (replace password chars) :"+printString);
					al	=	obj.hitJSP(urlString, "WLJMSTopics_cf",isSsl,timeout);
					return al;
				}
			}catch(Exception ex){
				System.out.println("Exception: WLJMSTopics_cf.returnValues():" + ex.toString());
				ex.printStackTrace();
				// Any exception gives null, which computeMeasures treats as a configuration error.
				return null;
			}
		} 
	
	/*-----------------------------Will be used for testing locally------*/
	public static void main (String[] a) 
	{
		WLJMSTopics_cf cf = new WLJMSTopics_cf(a);
		Hashtable ht = new Hashtable();
		// The table passed in is empty; computeMeasures in this class does not read it.
		cf.computeMeasures(ht);
	}
}
