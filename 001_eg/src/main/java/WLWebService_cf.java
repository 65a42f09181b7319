/*
 * Collects rows of seven measures from an application server, either by running a command through
 * its weblogic.jar via WLCommandExecute or by calling a JSP over HTTP or HTTPS. The constructor
 * reads the connection settings once and falls back to the target host and port when no admin
 * server is given. computeMeasures then picks the transport, builds a URL if none was supplied,
 * calls returnValues and groups the returned marker lines into rows of seven for addNewMeasure.
 * The url, protocol, isSsl and b_useWarFile fields carry over between calls, so a URL built on the
 * first call is reused on later ones.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

public class WLWebService_cf extends GenericTest
{
	/**
	 * JSP path, relative to url, that is queried when the WAR path is used.
	 */
	private String jspPath = "egurkha/WeblogicConfig.jsp";
        private String host ="";
        private String port ="";
        private String user = "weblogic";
        private String password = "weblogic";
        private String url = "";
        private int version = 0;
        private boolean isSsl = false;
        
		/**
		 * "Yes" or "true" in any case selects the JSP path; any other non-null value selects the
		 * jar path, and computeMeasures records the choice in b_useWarFile.
		 */
		private String s_useWarFile = "Yes";
		private boolean b_useWarFile = true;
		private String weblogicJarLoc = "";
		private String encryptPass = "";
		private String ssl = "";
		/**
		 * Passed to the jar command: t3s when SSL is on, otherwise t3.
		 */
		private String protocol = "t3";
		private String tempHost = "";

        private String reportAndTestName = null;
        /**
         * Lets computeMeasures print the URL and protocol only on its first call.
         */
        private boolean isFirstTimeForDisplay = true;
        
		private String adminServerHost = null;
		private String adminServerPort = null;
        
    public WLWebService_cf(String[] args)
    {
      super(args);
      
      // Prefix for every log line; reportingName and entity are already set once the super
      // constructor has run.
      reportAndTestName = reportingName + ":" + entity;
      
      // Parse any command line arguments.
            try{
		      // Seven must match the row size that computeMeasures groups values into.
		      setMeasureCount(7);
		      setConfigInfoTestFlag(false);
		      user = getValueForParam("user");
		      password = getValueForParam("password");

		      s_useWarFile = getValueForParam("useWarFile"); 
		      host = getValueForParam("trgtHost");
		      port= getValueForParam("port");
		      weblogicJarLoc = getValueForParam("weblogicJarLocation"); 
		      encryptPass = getValueForParam("encryptPass");
		      // When encryptPass is true, the password is replaced by EgCrypt.encrypt's output
		      // before it is used anywhere.
		      if(encryptPass  != null && encryptPass.equalsIgnoreCase("true"))
		      {
			  	password = EgCrypt.encrypt(password, true);
		      }
		      
		      ssl = getValueForParam("ssl"); 
		      url = getValueForParam("url");
				adminServerHost = getValueForParam("adminServerHost");
				adminServerPort= getValueForParam("adminServerPort");
				
				// A null, blank or "none" admin host falls back to the target host, so the JSP
				// query gets the target host instead; the admin port below follows the same rule.
				if( (adminServerHost == null) ||(adminServerHost.trim().length()==0)||(adminServerHost.equalsIgnoreCase("none") )){
                                    adminServerHost = host;
                                    System.out.println(reportAndTestName + " adminServerHost value is null,So host value "+ host +"  is assigned as adminServerHost "+ adminServerHost);
				}else{
                                    System.out.println(reportAndTestName +" adminServerHost:"+ adminServerHost);
				}
				
				 
				if( (adminServerPort == null) ||(adminServerPort.trim().length()==0)||(adminServerPort.equalsIgnoreCase("none") )){
                                    adminServerPort = port;
                                    System.out.println(reportAndTestName+" adminServerPort value is null,So port value " + port + "  is assigned as adminServerPort "+ adminServerPort);
				}else{
                                    System.out.println(reportAndTestName+"  adminServerPort :" + adminServerPort);
				}
				
				System.out.println(reportAndTestName + "  Inside constructor  =====>  s_useWarFile :"+ s_useWarFile +"  trgtHost:" + host + " port :"+ port +"  weblogicJarLoc :"+weblogicJarLoc +"   encryptPass :" + encryptPass + " ssl :" +ssl +"  url :" + url);
                
                }catch(Exception e){
				// A failure here is only logged, and any field not yet read keeps its default.
				logToErrorFile("ERROR",reportAndTestName,e.getMessage()); 
		}
		   
    }
    
    public void computeMeasures(Hashtable params)
    {
    	try 
    	{
			// Only a non-null value other than Yes or true selects jar mode; null keeps the WAR
			// path.
			if(  (s_useWarFile != null)
					&&
					((!s_useWarFile.equalsIgnoreCase("Yes")) && (!s_useWarFile.equalsIgnoreCase("true")))
				)
			{
				b_useWarFile = false;
				// normalise the jar location and point it at weblogic.jar
				if( (weblogicJarLoc == null) || (weblogicJarLoc.trim().length() == 0) )
				{
					weblogicJarLoc = "";
				}				
				// Backslashes become forward slashes, and /weblogic.jar is appended unless the
				// path already ends with it, e.g. C:\bea\lib becomes C:/bea/lib/weblogic.jar,
				// while a blank location becomes /weblogic.jar.
				weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\", "/");
				if(!weblogicJarLoc.endsWith("/weblogic.jar"))
				{
					weblogicJarLoc = weblogicJarLoc+"/weblogic.jar";
				}
			}
			else
			{
				b_useWarFile = true;
			}


 			// Boolean(String) is true only for "true" in any case, so a value such as "yes" leaves
 			// SSL off; the protocol below is set from this flag on every call, so it matches SSL
 			// even when a url was supplied.
 			if(this.ssl != null){
                        this.isSsl = new Boolean(this.ssl).booleanValue();
            }
			//  If url is not passed as parameter, calculate based on SSL and port passed 

			protocol = isSsl ? "t3s" : "t3";
			// The built URL is stored in the field, so later calls skip this branch and reuse the
			// first URL.
			if( (url == null) || url.equals("") || url.equalsIgnoreCase("none") )
			{
				// Decide the actual URL to use depending on whether they are using SSL or not
				tempHost=IPV6Helper.getValidIPAddress(host);
				if(this.isSsl){
					url = "https://"+ tempHost + ":"+this.port;
					protocol = "t3s";
				}else{
					url = "http://"+ tempHost + ":"+this.port;
					protocol = "t3";
				}
			}
			
			// Print out the URL the first time only.
			if(isFirstTimeForDisplay){
				System.out.println("URL :" + this.url);	
				System.out.println(reportAndTestName + " : protocol "+ protocol + "  isSsl"+isSsl);
				isFirstTimeForDisplay = false;
			}

           // Null means the transport failed or its arguments were invalid, and it leads to
           // configError below.
           ArrayList measureList = returnValues();
           
            if(measureList != null )
            {	
            		int iListSize = measureList.size();
                    
                    ArrayList singleRow = new ArrayList();
                    int index = -1;
                    int count = 0; 
                    for(int m = 0; m < iListSize; m++){
                            // Lines without the marker are ignored; marker lines lose their first
                            // 12 characters, which is the length of the marker tag.
                            String thisLine = ((String)measureList.get(m)).trim();
                            int oneLineLength = thisLine.length();
                            
                            if(thisLine.startsWith("[eG_Measure]"))
                            {
                                singleRow.add (thisLine.substring(12,oneLineLength));
                                count++;
                                // Every seven marker values form one row, e.g. 14 marker lines
                                // give two rows, while 10 give one row and the last three values
                                // are dropped.
                                if(count == 7)
                                {
					System.out.println(reportAndTestName + " =====>  "+singleRow);
                                        addNewMeasure(singleRow);
                                        // A fresh list is started so the row just passed to
                                        // addNewMeasure is not changed afterwards.
                                        singleRow = new ArrayList();
                                        count = 0; 
                                }                            	
                            }
                    }
            }
            else
            {
                      this.configError=true;
                      System.out.println("ConfigError : "+reportAndTestName+" =====>  measureList = " + measureList);
            }
      }
      catch (Exception e)
      {
		// Any failure marks the test as a configuration error and is both printed and logged.
		configError = true;
    	    System.out.println("Exception: "+entity+".computeMeasures():"+e.toString());
        	logToErrorFile("ERROR", reportAndTestName + ": in computeMeasures() ", e.toString());
        	e.printStackTrace();
      }
    }
    
    private ArrayList returnValues()
    {
   	   ArrayList list = new ArrayList();

		try
		{
		        // Jar mode needs a non-blank host, port and user and a non-null password;
		        // otherwise the error is logged and null is returned.
		        if(!b_useWarFile)
		        {        
                    if (
                    		(host != null) 
								&& 
							(host.trim().length() != 0) 
							&&
							(port != null) 
								&& 
							(port.trim().length() != 0) 
							&&
							(user != null) 
								&& 
							(user.trim().length() != 0) 
							&&
							(password != null)
						)
                    {                
                    	WLCommandExecute ce = new WLCommandExecute();
                    	System.out.println(reportAndTestName + "  ===> calling WLCommandExecute  ");
		        		// Jar mode connects to the target host and port, not to the admin server
		        		// values.
		        		return (ce.executeProgramWL(weblogicJarLoc,host,port,user,password,protocol, "getWLWebService_cf"));  
                    }
                    else
                    {
						logToErrorFile("Error",reportAndTestName,"Invalid arguments "+host+" "+port+" "+user);        
                      	return null;
                    }
                }   
		        else
		        {  

				        String queryURL = "";
				        String displayUrl = "";
				        // The query passes the admin host and port, the user, this method name and
				        // the password; only the password is URL-encoded, as UTF-8.
				        String method = "getWLWebService_cf";
					
						System.out.println(reportAndTestName + "  ===> calling jsp");	
                   			HitJSP_cf hitJSP = new HitJSP_cf();
				   			hitJSP.setReportAndTestName(reportAndTestName);
		 
							// set more information in query string to be appended to URL
						 queryURL = url + "/" +jspPath+"?host=" + adminServerHost + "&port="+adminServerPort+"&userName=" + user+"&password="+ EgURLEncoder.encode(password,"UTF-8") + "&method="+ method;
		                         
						 // same URL with the password masked, for logging
						 displayUrl = url + "/" +jspPath+"?host=" + adminServerHost + "&port="+adminServerPort+"&userName=" + user+"&password=*********&method="+ method;
						 System.out.println(reportAndTestName + "  Measure URL to hit manually in browser (replace password chars) :" +displayUrl);
		   
					   // Returns the JSP output lines as collected by HitJSP_cf, using the SSL
					   // flag and the timeout.
					   return hitJSP.hitJSP(queryURL, "WLWebService_cf", isSsl, timeout) ; 
                }                  

		}
		catch (Exception e)
	      	{
			System.out.println("Exception: WLWebService_cf.returnValues():"+e.toString());
		    	e.printStackTrace();
			// Any exception, including a bad encoding name, yields null, which computeMeasures
			// treats as a configuration error.
			return null;
		}
    }  
    
       
    public static void main(String[] args)
    {
        // The empty table is never read, since this computeMeasures takes its settings from fields
        // filled by the constructor.
        new WLWebService_cf(args).computeMeasures(new Hashtable());       
    }
    
}
