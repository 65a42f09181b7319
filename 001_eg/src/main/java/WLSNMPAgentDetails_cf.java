/*
 * Collects one WebLogic SNMP agent configuration report as 12-value rows. The lines come either
 * from a configuration JSP on the server or from WLCommandExecute using weblogic.jar. The
 * constructor reads and normalizes parameters, and computeMeasures then sets the access mode, SSL
 * flag, protocol and URL in fields before calling returnValues. returnValues reads those fields,
 * so it depends on that order. Failures set configError instead of adding rows.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

//####################################################################
//This test returns the WL conf details of SNMPAgent.. 
public class WLSNMPAgentDetails_cf extends GenericTest{

	private String jspPath = "egurkha/WeblogicConfig.jsp";
	private String host = "", port="";
    private String user = "weblogic", password = "weblogic";
    private String url = "";
    private int    version = 0;
    private boolean isSsl = false;	          
	
	//Note--If this field is 'yes' (or missing) then jsp will be used to read the configuration.
	//If this field is 'no', WLCommandExecute will be used.
	private String s_useWarFile="Yes";
	private boolean b_useWarFile=true;
	
	//Used only when s_useWarFile=="No" in such case WLCommandExecute is used.
		private String weblogicJarLoc="";
		
		private String encryptPass="";
		private String ssl="", protocol="t3", tempHost="";  
		private String reportAndTestName=null;
		/**
		 * Makes the URL and protocol print only on the first computeMeasures call of this
		 * instance.
		 */
		private boolean isFirstTimeForDisplay=true;
		private String  adminServerHost=null,adminServerPort=null;
		
//#############################################################################################################        
	    public WLSNMPAgentDetails_cf( String argParams[] )
	    {
	    	super( argParams);
	        // Built before the try so that messages logged in the constructor and later methods
	        // are tagged with it; it reads inherited fields only after super has run.
	        reportAndTestName=reportingName+":"+entity;
	        try
	        {	
	        		//#Number of SNMPAgent measures= 12 
	        		setMeasureCount(12);
	                setConfigInfoTestFlag( false );
	                user 		= getValueForParam("user");
	        	    password    = getValueForParam("password");
	        	    
	        	    s_useWarFile = getValueForParam("useWarFile");
	        	    
					host        = getValueForParam("trgtHost");
	                port        = getValueForParam("port");
					
					weblogicJarLoc = getValueForParam("weblogicJarLocation");
	                encryptPass    = getValueForParam("encryptPass");
	                
	                // Only the text true, in any case, triggers encryption; the encrypted value is
	                // then what both access paths send.
	                if ( encryptPass != null && encryptPass.equalsIgnoreCase("true"))
	                    password = EgCrypt.encrypt( password, true );
	                
					ssl = getValueForParam("ssl");	                
	                url = getValueForParam("url");
	                
	                //admin server host and port fall back to the target host and port
	                adminServerHost     = getValueForParam("adminServerHost");
	            	adminServerPort     = getValueForParam("adminServerPort");
	            	
	            	 if( adminServerHost!=null && (adminServerHost.trim().length() !=0) && !adminServerHost.equalsIgnoreCase("none") )
	            		 System.out.println(reportAndTestName+" adminServerHost:"+adminServerHost);
	                else
	              	{	
	                	 adminServerHost=host;
	                	 System.out.println(reportAndTestName+" adminServerHost value is null,So host value "+host +"  is assigned as adminServerHost "+adminServerHost);
	                }
	                 
	              if(  adminServerPort!=null && (adminServerPort.trim().length() !=0) && !adminServerPort.equalsIgnoreCase("none") )
	            	  System.out.println(reportAndTestName+"  adminServerPort :"+adminServerPort);
	                else
            		{	
	              	  adminServerPort=port;
            		  System.out.println(reportAndTestName+" adminServerPort value is null,So port value "+port +"  is assigned as adminServerPort "+adminServerPort);
	                }
	              
	                System.out.println(reportAndTestName+"  Inside constructor  =====>  s_useWarFile :"+s_useWarFile+"  trgtHost:"+host+" port :"+port+"  weblogicJarLoc :"+weblogicJarLoc+"   encryptPass :"+encryptPass+" ssl :"+ssl+"  url :"+url);
				}
				catch( Exception e ){
					// Only the message is logged; fields assigned before the failing call keep
					// their new values, the rest keep their defaults, and the object is still
					// built.
					logToErrorFile("ERROR",reportAndTestName, e.getMessage() );
				}
	        
	    }
//#############################################################################################################
	    public void computeMeasures( Hashtable params )
		{
			ArrayList measureList = null ; 
	        
			try{
				//find will useWar file parameter.
				if(s_useWarFile==null || s_useWarFile.equalsIgnoreCase("Yes")||s_useWarFile.equalsIgnoreCase("true"))
					b_useWarFile=true;
				else{
					b_useWarFile=false;
					
					//if b_useWarFile is false, weblogic.jar is used to read configuration and weblogic.jar is read from this path. 
					if(weblogicJarLoc ==null || (weblogicJarLoc.trim()).length() == 0)
							weblogicJarLoc = "";
						
					// Backslashes become slashes and /weblogic.jar is appended unless already
					// present, so C:\bea\lib becomes C:/bea/lib/weblogic.jar and an empty location
					// becomes /weblogic.jar.
					weblogicJarLoc=WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\","/");
					if(!weblogicJarLoc.endsWith("/weblogic.jar"))
						weblogicJarLoc=weblogicJarLoc+"/weblogic.jar";
				}	
			
				// Boolean parsing gives true only for true in any case, so yes or 1 mean no SSL; a
				// null ssl leaves isSsl as it was.
				if(ssl!=null)
					isSsl= new Boolean(ssl).booleanValue();
				
				// A URL is built only when none is given; protocol follows SSL either way.
				protocol = isSsl ? "t3s" : "t3";
				if( url==null || url.equals("") || url.equalsIgnoreCase("none"))
				{
					tempHost = IPV6Helper.getValidIPAddress(host); 
					if(isSsl){
						url="https://"+tempHost+":"+port;
						protocol="t3s";
					}
					else{
						url="http://"+tempHost+":"+port;
						protocol="t3";
					}
				}
				if(isFirstTimeForDisplay){
					System.out.println("URL :"+ url);
					System.out.println(reportAndTestName+" : protocol "+protocol+"  isSsl"+isSsl);
					isFirstTimeForDisplay=false;
				}
				
				// Null here comes from invalid command-path arguments or any exception, and the
				// else branch below reports it as configError.
				measureList = returnValues();
				
				if( measureList != null ){
		            int size = measureList.size();
					int counter = 0;
					ArrayList oneCycleList = new ArrayList(  );
					int indexLimit = -1, index = 0;			
					for ( ; index < size; index++ ){
						String measure = ( (String)measureList.get( index ) ).trim();
						int measureLen = measure.length();
						
						if ( measure.startsWith( "[eG_Measure]" ) ){
							// Removes the 12-character marker prefix; trim ran before the cut, so
							// any space right after the prefix stays in the value.
							measure=measure.substring(12,measureLen);
							oneCycleList.add( measure );
							counter++;
							// Every 12 marked lines form one row passed to addNewMeasure; e.g. 30
							// marked lines give two rows, and the last 6 values stay in
							// oneCycleList and are not added. This 12 matches setMeasureCount in
							// the constructor.
							if ( counter == 12 ) {
								System.out.println( reportAndTestName+" =====> "+oneCycleList);
								addNewMeasure( oneCycleList );
								oneCycleList = new ArrayList(  );
								counter = 0;
							}
						}
					}
				}//end of if
				else{
					configError = true;
					System.out.println( "ConfigError : "+reportAndTestName+" =====>  measureList = "+measureList);
				}
			}catch( Exception e ){
				configError = true;
				System.out.println("Exception: "+entity+".computeMeasures():"+e.toString());
				logToErrorFile("ERROR",reportAndTestName+": in computeMeasures() ", e.toString());
				e.printStackTrace();
			}
		}
//#############################################################################################################
		private ArrayList returnValues(){
			// Either branch replaces this empty list with the callee's result, so the caller sees
			// that result, or null after an early return or exception.
			ArrayList measureList = new ArrayList();
			try
			{  
				if(!b_useWarFile)
				{   
						// The command path needs a non-blank host, port and user and a non-null
						// password; an empty password passes this check.
						if( (host == null || ( host.trim() ).length() == 0 ) ||  
								(port == null  || ( port.trim() ).length() == 0 ) ||  
								(user == null || ( user.trim() ).length() == 0) ||  (password == null ) )
						{
							logToErrorFile("Error",reportAndTestName, "Invalid arguments " + host + " " +  port +" "+ user);
							return null;
						}    		
						WLCommandExecute wlCommandExecute = new WLCommandExecute();	
						System.out.println(reportAndTestName +"  ===> calling WLCommandExecute  "  );
						// Passes the target host and port, not the admin server values, plus the
						// protocol chosen in computeMeasures and the method name for this report.
						measureList = wlCommandExecute.executeProgramWL(weblogicJarLoc, host, port, user, password, protocol,"getWLSNMPAgentDetails_cf"); 
							
				}
				else
				{
					System.out.println(reportAndTestName +"  ===> calling jsp"  );
					HitJSP_cf jspHit = new HitJSP_cf();
					jspHit.setReportAndTestName(reportAndTestName);
					
					// The query carries the admin host and port, the user name as is, the password
					// URL-encoded as UTF-8, and the method name, after the base url and jspPath.
					String url_to_hit=url+"/"+jspPath+"?host="+adminServerHost+"&port="+adminServerPort+"&userName="+user+"&password="+ EgURLEncoder.encode(password, "UTF-8")+"&method=getWLSNMPAgentDetails_cf";
					String url_to_hit_print=url+"/"+jspPath+"?host="+adminServerHost+"&port="+adminServerPort+"&userName="+user+"&password=*********&method=getWLSNMPAgentDetails_cf";
					System.out.println(reportAndTestName+"  Measure URL to hit manually in browser (replace password chars) :"+url_to_hit_print);
					
					measureList = jspHit.hitJSP(url_to_hit,"WLSNMPAgentDetails_cf",isSsl, timeout);
				}
			}
			catch(Exception e)
			{
				System.out.println("Exception: WLSNMPAgentDetails_cf.returnValues():"+e.toString());
				e.printStackTrace();
				// Any exception on either path becomes null, so computeMeasures flags configError.
				measureList = null;
			}                
			return measureList;
		}

//#############################################################################################################    
	    public static void main( String args[] )
	    {
	        // Runs a single cycle from command-line parameters; computeMeasures never reads the
	        // Hashtable it is given.
	        WLSNMPAgentDetails_cf monitor = new WLSNMPAgentDetails_cf( args );
	        monitor.computeMeasures( new Hashtable(  ) );
	    }

}
