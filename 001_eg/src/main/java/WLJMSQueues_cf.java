/*
 * Collects configuration details about JMS queues from a WebLogic server and records them as
 * measures. The constructor reads the connection parameters and fills in defaults for the admin
 * host and port. computeMeasures must run after it: it works out the jar path, SSL flag, protocol
 * and URL, then calls returnValues. returnValues fetches raw lines either by running
 * WLCommandExecute against weblogic.jar or by requesting WeblogicConfig.jsp through HitJSP_cf.
 * computeMeasures then groups those lines into records for addNewMeasure, and a null result sets
 * configError instead.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

	public class WLJMSQueues_cf extends GenericTest {
	
		/**
		 * Appended to url on the JSP route; the request asks the JSP for its getWLJMSQueues_cf
		 * method.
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
		 * Lets the resolved URL and protocol be printed only on the first computeMeasures call of
		 * this instance.
		 */
		private boolean isFirstTimeForDisplay = true;	
        private String adminServerHost = null;
		private String adminServerPort = null;
		
		
		public WLJMSQueues_cf(String[] parArr) {
			
			super(parArr);
			// Prefix for every log line of this test, built from inherited fields, so it must come
			// after super.
			reportAndTestName = reportingName + ":" + entity;
			
			try {
					setMeasureCount( 18 ) ;
					
					setConfigInfoTestFlag( true ) ;
					
					user = getValueForParam( "user" );
					password = getValueForParam("password");
					s_useWarFile = getValueForParam("useWarFile");
				    host = getValueForParam( "trgtHost" );
					port = getValueForParam( "port" );
					
					weblogicJarLoc=getValueForParam("weblogicJarLocation");
					encryptPass = getValueForParam("encryptPass");
                    // When encryptPass is "true" in any case, the password is replaced by the
                    // result of EgCrypt.encrypt, and both routes later send that value.
                    if(encryptPass!= null && encryptPass.equalsIgnoreCase("true"))
                    {
                           password = EgCrypt.encrypt(password,true);
                    }
					ssl=getValueForParam("ssl");
					
					url = getValueForParam("url");
					
					adminServerHost = getValueForParam("adminServerHost");
					adminServerPort = getValueForParam("adminServerPort");
					 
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
						// A failure is only logged, so fields assigned before it keep their values
						// and later ones keep their defaults.
						logToErrorFile("ERROR", reportAndTestName , e.getMessage());
					}
		}		

		public void computeMeasures(Hashtable params) {

			try {
					// A null useWarFile, or "Yes" or "true" in any case, chooses the JSP route;
					// any other value chooses the weblogic.jar command route.
					if(s_useWarFile == null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true"))
					      b_useWarFile=true;
					else{
							b_useWarFile=false;
							if(weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0)
							{
									weblogicJarLoc = "";
							}
							// Backslashes are swapped for slashes and "/weblogic.jar" is added
							// unless already present, so C:\bea\lib becomes
							// C:/bea/lib/weblogic.jar and an empty location becomes /weblogic.jar.
							weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\","/");
							if(!weblogicJarLoc.endsWith("/weblogic.jar"))
								weblogicJarLoc+="/weblogic.jar";
						}
					
					// new Boolean(String) is true only for "true" ignoring case, so any other ssl
					// value turns SSL off; a null ssl keeps the earlier isSsl.
					if(ssl!=null)
						isSsl=new Boolean(ssl);
					
					// A configured url is kept as given; protocol follows ssl either way.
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
								// "[eG_Info]" is 9 characters long, so the rest of the line
								// becomes the key for the measure lines that follow it.
								key = ( value.substring (9, valueLength));

							}else {
								
								if(value.startsWith("[eG_Measure]")) {

									// "[eG_Measure]" is 12 characters long; an empty remainder is
									// stored as "-" so that every slot holds text.
									value = value.substring (12, valueLength);
									if(value == null || (value !=null && value.length()==0))
									{
										value = "-";
									}
									record.add(value );
									pointer ++;
								}
								// Once 17 values have been added, the record goes to addNewMeasure
								// under the latest key and a new list starts. For example, one
								// info line followed by 17 measure lines yields one record of 17
								// values. Lines with neither prefix are ignored, and values after
								// the last full group of 17 are not added.
								if(pointer==17){
									pointer=0;
									
									System.out.println(reportAndTestName + " =====> "+key+" = "+record);
									addNewMeasure(key,record);
									record = new ArrayList();
								}
							}
						}
					}else {
							// Null comes from returnValues after invalid arguments or an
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

							// The command route needs a non-blank host, port and user and a
							// non-null password; otherwise it logs an error and returns null,
							// which computeMeasures treats as a config error.
							if(( host != null) && ( host.trim().length() != 0)
									&&( port != null) && ( port.trim().length() != 0)
									&& ( user != null) && ( user.trim().length() != 0)
										&& ( password != null)) {
			
										WLCommandExecute weblogicCmdExecuteObj = new WLCommandExecute();
										System.out.println(reportAndTestName +"  ===> calling WLCommandExecute  ");
										retVal = weblogicCmdExecuteObj.executeProgramWL(weblogicJarLoc,host, port, user,password,protocol,"getWLJMSQueues_cf");
							}else {
										logToErrorFile("Error",reportAndTestName ,"Invalid arguments "+host+" "+port+" "+ user);							
										return null ;
								}
						}else {
							System.out.println(reportAndTestName +"  ===> calling jsp");
							HitJSP_cf hitJspObj = new HitJSP_cf();
							hitJspObj.setReportAndTestName(reportAndTestName) ; 
							
							// Only the password is URL-encoded, as UTF-8. The JSP connects to
							// adminServerHost and adminServerPort, while url addresses the server
							// that serves the JSP.
							String strURL = url +"/"+ jspPath +"?host="+ adminServerHost +"&port="+ adminServerPort + "&userName=" + user + "&password=" + EgURLEncoder.encode(password,"UTF-8") + "&method=getWLJMSQueues_cf";
						    
						    // Same request with the password masked, used only for the log line.
						    String strUrlToPrint =  url +"/"+ jspPath +"?host="+ adminServerHost +"&port="+ adminServerPort + "&userName=" + user + "&password=*********&method=getWLJMSQueues_cf";
						    
						    System.out.println(reportAndTestName +"  Measure URL to hit manually in browser (replace password chars) :"+strUrlToPrint);
						    
							retVal = hitJspObj.hitJSP(strURL,"WLJMSQueues_cf", isSsl,timeout) ;
						} 
				} catch (Exception e) {
										System.out.println( "Exception: " + "WLJMSQueues_cf.returnValues():" + e.toString() );
										e.printStackTrace();
										// Any exception yields null, so computeMeasures flags a
										// config error instead of adding partial records.
										return null;
								}
	
			return retVal;
	    }

	/**
	 * Runs one collection from the command line; computeMeasures never reads its Hashtable
	 * argument, so an empty one is enough.
	 */
	public static void main(String[] args) {
	
			WLJMSQueues_cf b = new WLJMSQueues_cf(args);
			b.computeMeasures(new Hashtable());
		}
}
