/*
 * Collects one WebLogic SSL configuration report as 24-value rows. The lines come either from a
 * configuration JSP on the server or from WLCommandExecute using weblogic.jar. The constructor
 * reads parameters, encrypts the password when asked and fills in the admin host and port.
 * computeMeasures then sets the mode, SSL flag, protocol and URL fields that returnValues reads,
 * so returnValues must run after them. Failures set configError and add no rows.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

//####################################################################
//This test returns the WL conf details of SSLDetails.. 
public class WLSSLDetails_cf extends GenericTest{

	private String jspPath = "egurkha/WeblogicConfig.jsp";
	private String host = "", port="";
    private String user = "weblogic", password = "weblogic";
    private String url = "";
    private int    version = 0;
    private boolean isSsl = false;	          
	
	//Note--If this field is 'yes' (or missing) then jsp will be used to read the configuration.
	//If this field is 'no', WLCommandExecute will be used.
	private String s_useWarFile="Yes";
	/**
	 * Recomputed from s_useWarFile at the start of every computeMeasures call; returnValues
	 * branches on it.
	 */
	private boolean b_useWarFile=true;
	
	//Used only when s_useWarFile=="No" in such case WLCommandExecute is used.
		private String weblogicJarLoc="";
		
		private String encryptPass="";
		private String ssl="", protocol="t3", tempHost="";  
		private String reportAndTestName=null;
		private boolean isFirstTimeForDisplay=true;
		/**
		 * Only the JSP request uses these, as its host and port query values.
		 */
		private String  adminServerHost=null,adminServerPort=null;
		
//#############################################################################################################        
	    public WLSSLDetails_cf( String argParams[] )
	    {
	    	super( argParams);
	        // Set before the try so messages logged during construction and later are tagged with
	        // the reporting name and entity.
	        reportAndTestName=reportingName+":"+entity;
	        try
	        {	
	        		//#Number of SSLDetails measures= 24 
	        		setMeasureCount(24);
	                setConfigInfoTestFlag( false );
	                user 		= getValueForParam("user");
	        	    password    = getValueForParam("password");
	        	    
	        	    s_useWarFile = getValueForParam("useWarFile");
	        	    
					host        = getValueForParam("trgtHost");
	                port        = getValueForParam("port");
					
					weblogicJarLoc = getValueForParam("weblogicJarLocation");
	                encryptPass    = getValueForParam("encryptPass");
	                
	                // Encryption happens only for the text true, in any case; the result is what
	                // both access paths later send.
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
					// Only the message is logged and construction still completes, with unread
					// fields left at their defaults.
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
					// Any value other than null, Yes or true, in any case, such as No, selects the
					// weblogic.jar path.
					b_useWarFile=false;
					
					//if b_useWarFile is false, weblogic.jar is used to read configuration and weblogic.jar is read from this path. 
					if(weblogicJarLoc ==null || (weblogicJarLoc.trim()).length() == 0)
							weblogicJarLoc = "";
						
					// E.g. D:\wl\lib becomes D:/wl/lib/weblogic.jar, and an empty location becomes
					// /weblogic.jar; a path already ending in /weblogic.jar is kept.
					weblogicJarLoc=WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\","/");
					if(!weblogicJarLoc.endsWith("/weblogic.jar"))
						weblogicJarLoc=weblogicJarLoc+"/weblogic.jar";
				}	
			
				// Only true, in any case, enables SSL; a null ssl keeps the previous isSsl.
				if(ssl!=null)
					isSsl= new Boolean(ssl).booleanValue();
				
				// A supplied URL is used as given; protocol follows the SSL setting either way.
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
				// Prints the chosen URL and protocol on the first cycle only.
				if(isFirstTimeForDisplay){
					System.out.println("URL :"+ url);
					System.out.println(reportAndTestName+" : protocol "+protocol+"  isSsl"+isSsl);
					isFirstTimeForDisplay=false;
				}
				
				measureList = returnValues();
				
				if( measureList != null ){
		            int size = measureList.size();
					int counter = 0;
					ArrayList oneCycleList = new ArrayList(  );
					int indexLimit = -1, index = 0;			
					for ( ; index < size; index++ ){
						// Elements are cast to String and trimmed; lines without the marker prefix
						// are skipped and not counted.
						String measure = ( (String)measureList.get( index ) ).trim();
						int measureLen = measure.length();
						
						if ( measure.startsWith( "[eG_Measure]" ) ){
							// Cuts the 12-character marker prefix and keeps the rest of the line
							// as is.
							measure=measure.substring(12,measureLen);
							oneCycleList.add( measure );
							counter++;
							// Each 24 marked lines make one row for addNewMeasure, matching
							// setMeasureCount(24); e.g. 50 marked lines give two rows, and the
							// last 2 values are not added.
							if ( counter == 24 ) {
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
			ArrayList measureList = new ArrayList();
			try
			{  
				if(!b_useWarFile)
				{   
						// Requires a non-blank host, port and user and a non-null password before
						// the command path runs; otherwise null is returned.
						if( (host == null || ( host.trim() ).length() == 0 ) ||  
								(port == null  || ( port.trim() ).length() == 0 ) ||  
								(user == null || ( user.trim() ).length() == 0) ||  (password == null ) )
						{
							logToErrorFile("Error",reportAndTestName, "Invalid arguments " + host + " " +  port +" "+ user);
							return null;
						}    		
						WLCommandExecute wlCommandExecute = new WLCommandExecute();	
						System.out.println(reportAndTestName +"  ===> calling WLCommandExecute  "  );
						// Uses the target host and port with the protocol set in computeMeasures
						// and this report's method name.
						measureList = wlCommandExecute.executeProgramWL(weblogicJarLoc, host, port, user, password, protocol,"getWLSSLDetails_cf"); 
							
				}
				else
				{
					System.out.println(reportAndTestName +"  ===> calling jsp"  );
					HitJSP_cf jspHit = new HitJSP_cf();
					jspHit.setReportAndTestName(reportAndTestName);
					
					// Appends the admin host and port, the user name, the UTF-8 URL-encoded
					// password and the method name to the base url and jspPath.
					String url_to_hit=url+"/"+jspPath+"?host="+adminServerHost+"&port="+adminServerPort+"&userName="+user+"&password="+ EgURLEncoder.encode(password, "UTF-8")+"&method=getWLSSLDetails_cf";
					String url_to_hit_print=url+"/"+jspPath+"?host="+adminServerHost+"&port="+adminServerPort+"&userName="+user+"&password=*********&method=getWLSSLDetails_cf";
					System.out.println(reportAndTestName+"  Measure URL to hit manually in browser (replace password chars) :"+url_to_hit_print);
					
					// isSsl and the inherited timeout go to HitJSP_cf with this test's name.
					measureList = jspHit.hitJSP(url_to_hit,"WLSSLDetails_cf",isSsl, timeout);
				}
			}
			catch(Exception e)
			{
				System.out.println("Exception: WLSSLDetails_cf.returnValues():"+e.toString());
				e.printStackTrace();
				// Any exception becomes null, which computeMeasures reports as configError.
				measureList = null;
			}                
			return measureList;
		}

//#############################################################################################################    
	    public static void main( String args[] )
	    {
	        // Runs one cycle from command-line parameters; computeMeasures does not read the
	        // Hashtable it is given.
	        WLSSLDetails_cf monitor = new WLSSLDetails_cf( args );
	        monitor.computeMeasures( new Hashtable(  ) );
	    }

}
