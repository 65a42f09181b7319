/*
 * Collects WebLogic web application container measures and reports them in rows of 26 values. The
 * constructor reads the test parameters, and computeMeasures then picks the URL and protocol on
 * each run. The measure lines come from returnValues, which gets them either by calling a JSP on
 * the server over HTTP(S) or by running a WebLogic jar through WLCommandExecute.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

public class WLWebAppContainer_cf extends GenericTest 
{
	/**
	 * Path of the JSP, relative to url, that the HTTP route calls.
	 */
	private String jspPath = "egurkha/WeblogicConfig.jsp";

	private String host = "";
	private String port = "";
	private String user = "weblogic";
	private String password = "weblogic";
	private String url = "";
	/**
	 * Not read by any of the code shown here.
	 */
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
	 * Set to false after the first computeMeasures call, so the URL and protocol are printed only
	 * once.
	 */
	private boolean isFirstTimeForDisplay = true; 
	private String adminServerHost = null;	
	private String adminServerPort = null;	
	/* Constructor */
	public WLWebAppContainer_cf(String[] args) 
	{
		super(args);
		
		reportAndTestName = reportingName +":"+ entity;
		try
		{
			
			// The 26 here matches the 26 values per row that computeMeasures groups before calling
			// addNewMeasure.
			setMeasureCount(26);
			setConfigInfoTestFlag(false);
			
			user            = getValueForParam("user"); 
			password        = getValueForParam("password");
			s_useWarFile    = getValueForParam("useWarFile");
			host 	          = getValueForParam("trgtHost");
			port            = getValueForParam("port");
			weblogicJarLoc  = getValueForParam("weblogicJarLocation");
			encryptPass     = getValueForParam("encryptPass");
      
            // Only the exact text "true" (in any case) turns this on; after it, the password field
            // holds the output of EgCrypt.encrypt rather than the value typed in.
            if (encryptPass != null && encryptPass.equalsIgnoreCase("true")) {
                password = EgCrypt.encrypt(password,true);
            }   
              
			ssl             = getValueForParam("ssl");
			url             = getValueForParam("url");	
			adminServerHost     = getValueForParam("adminServerHost");	
			adminServerPort     = getValueForParam("adminServerPort");	
			
			
			if(adminServerHost != null && adminServerHost.trim().length() != 0 && !adminServerHost.equalsIgnoreCase("none"))
			{
				System.out.println( reportAndTestName + " adminServerHost:" +adminServerHost); 
			}else{
				adminServerHost = host;
				System.out.println( reportAndTestName + " adminServerHost value is null,So host value " + host + "  is assigned as adminServerHost " + adminServerHost);
			}
			
			if(adminServerPort != null && adminServerPort.trim().length() != 0 && !adminServerPort.equalsIgnoreCase("none"))
			{
				System.out.println( reportAndTestName + "  adminServerPort :" +adminServerPort); 
			}else{
				adminServerPort = port;
				System.out.println( reportAndTestName + " adminServerPort value is null,So port value " + port + "  is assigned as adminServerPort " + adminServerPort);
			}
			

			System.out.println( reportAndTestName + "  Inside constructor  =====>  s_useWarFile :" +s_useWarFile+ "  trgtHost:" + host + " port :" + port + "  weblogicJarLoc :" + weblogicJarLoc  +"   encryptPass :" + encryptPass + " ssl :" + ssl +"  url :"+ url); 
			
		}
		catch(Exception ex)
		{
			// Errors are only logged, so any fields not read yet keep their field defaults.
			logToErrorFile( "ERROR" ,  reportAndTestName, ex.getMessage());
		}
	}

	public void computeMeasures(java.util.Hashtable possibleValues) 
	{
		try
		{
				// A null value, "Yes" or "true" keeps the JSP route. Any other value switches to
				// the jar route and builds the jar path.
				if(s_useWarFile!=null && !s_useWarFile.equalsIgnoreCase("Yes") && !s_useWarFile.equalsIgnoreCase("true") ) 
				{
					b_useWarFile = false;
					if(weblogicJarLoc==null || weblogicJarLoc.trim().length()==0)
					{
						weblogicJarLoc = "";
					}
					// The path goes through findAndReplaceString with "\\" and "/" before the
					// suffix check. For example, "C:/bea/lib" becomes "C:/bea/lib/weblogic.jar",
					// and a blank value becomes "/weblogic.jar".
					weblogicJarLoc =  WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\","/");
					if(!weblogicJarLoc.endsWith("/weblogic.jar"))
						weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
				}else{
					b_useWarFile = true;
				}
				if(ssl!=null)
						isSsl = new Boolean(ssl).booleanValue();
				
				// The protocol is set here even when a url is supplied, so the jar route always
				// follows the ssl flag.
				protocol = isSsl ? "t3s" : "t3";
				if ((url == null) || (url.equals("")) || (url.equalsIgnoreCase("none")) )
				{
					tempHost = IPV6Helper.getValidIPAddress(host);
					if(isSsl){

						url = "https://"+ tempHost+":"+port;
						protocol = "t3s";					
					}
					else
					{
						url = "http://"+ tempHost+":"+port;
						protocol = "t3";
					}
				}
				
				if(isFirstTimeForDisplay)
				{
					System.out.println( "URL :" +url); 
					System.out.println( reportAndTestName +" : protocol "+protocol+"  isSsl"+ isSsl ); 
					isFirstTimeForDisplay = false;
				}
				
				// A null result means the collection failed and sets configError. An empty list
				// adds no rows.
				ArrayList outList = returnValues();
			
				if(outList!=null)	
				{
					int size=outList.size();
					
					ArrayList measureList = new ArrayList();
					String linestr="";
					int line = -1;
					int counter = 0;
					for(int i=0; i<size; i++)
					{
						linestr = ((String)outList.get(i)).trim();
						line = linestr.length();
					
						 if (linestr.startsWith("[eG_Measure]"))
						 {					
						 		 
						 		 // 12 is the length of the "[eG_Measure]" prefix, so only the
						 		 // value after it is kept.
						 		 measureList.add(linestr.substring(12,line));
								 counter++;
								 // every 26 values form one measure row
								 if(counter==26)
								 {
									 	System.out.println(reportAndTestName +" =====> "+ measureList);
									 	addNewMeasure(measureList);
								 		measureList = new ArrayList();
								 		counter = 0;
								 }
						}
					}
				}else{
						// configError also covers the case where returnValues caught an exception.
						configError = true;
						System.out.println("ConfigError : " + reportAndTestName +" =====>  measureList = "+ outList); 
				}
			}//end of try
			catch(Exception ex)
			{
				configError = true;
				System.out.println("Exception: "+entity+".computeMeasures():"+ex.toString());
				logToErrorFile( "ERROR" ,  reportAndTestName +": in computeMeasures() ", ex.toString());
				ex.printStackTrace();
			}//end of catch
		}//end of computeMeasures()
	

	private ArrayList returnValues() 
	{
		ArrayList po = new ArrayList();
		try
		{
			if ( b_useWarFile )
			{
				System.out.println( reportAndTestName+"  ===> calling jsp" );
				HitJSP_cf lhj = new HitJSP_cf();
				lhj.setReportAndTestName(reportAndTestName);
				// The host, user and password are URL-encoded as UTF-8 because they go into the
				// query string. The port is added without encoding.
				String uriForJMX =   url + "/"+ this.jspPath +
														 "?host="+ EgURLEncoder.encode(adminServerHost, "UTF-8") +
														 "&port="+ adminServerPort +
														 "&userName="+EgURLEncoder.encode(user, "UTF-8")+
														 "&password="+ EgURLEncoder.encode(password, "UTF-8")+
														 "&method=getWLWebAppContainer_cf";
														 
				// Builds a copy of the URL just for the log, with the password masked and nothing
				// encoded.
				String target = url + "/"+ this.jspPath +
														 "?host="+ adminServerHost +
														 "&port="+ adminServerPort +
														 "&userName="+user+
														 "&password=*********"+
														 "&method=getWLWebAppContainer_cf";
				System.out.println( reportAndTestName+"  Measure URL to hit manually in browser (replace password chars) :"+target );
				po = lhj.hitJSP(uriForJMX, "WLWebAppContainer_cf", isSsl, timeout);
				
			}else
			{
				// An empty password is accepted; only null is turned away.
				if(host!=null && host.trim().length()!=0 && 
				port!=null && port.trim().length()!=0  &&
				user!=null && user.trim().length()!=0 && 
				password!=null)
				{
					WLCommandExecute  wlc = new WLCommandExecute();
				  System.out.println( reportAndTestName+"  ===> calling WLCommandExecute  " );
				  po = wlc.executeProgramWL(weblogicJarLoc,host,port,user,password,protocol,"getWLWebAppContainer_cf");
				}else{
					logToErrorFile("Error",reportAndTestName,"Invalid arguments "+host+" "+ port+" "+  user);
					// Returning null makes computeMeasures set configError.
					po = null;
				}
			}
			
		}
		catch(Exception ex)
		{
			System.out.println("Exception: WLWebAppContainer_cf.returnValues():"+ex.toString());
			po = null;
			ex.printStackTrace();
		}//end catch block
		
		return po;
	}//end of returnValues()

	/**
	 * Runs one collection directly from the command line with an empty values table.
	 */
	public static void main(String args[]) 
  {
    WLWebAppContainer_cf app = new WLWebAppContainer_cf(args);
    Hashtable ht = new Hashtable();
    app.computeMeasures(ht);
  }
}// main class
