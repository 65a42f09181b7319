/*
 * Collects security configuration values for a WebLogic target and reports them as rows of sixteen
 * measures. The constructor reads its parameters once. It falls back to the target host and port
 * when no admin server is given, and can encrypt the password. Each computeMeasures call chooses
 * between the jar path and the JSP path, settles the protocol and URL, and then calls returnValues
 * for the raw lines. returnValues runs a command through WLCommandExecute against weblogic.jar, or
 * requests a JSP over HTTP or HTTPS through HitJSP_cf. computeMeasures keeps only lines with the
 * measure prefix and adds each complete group of sixteen as one row.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

public class WLSecurityConfiguration_cf extends GenericTest
 {

    /**
     * To define the location of the JSP file.
     */
    private String jspPath = "egurkha/WeblogicConfig.jsp";

    /**
     * stores the target host names
     */

    private String host = "";

    /**
     *  stores the port number of the target host
     */

    private String port = "";

    /**
     * stores the user name
     */

    private String user = "weblogic";

    /**
     * stores the password for the weblogic server.
     */
    private String password = "weblogic";

    /**
     * stores the URL of the target
     */

    private String url = "";

    /**
     * stores the version of weblogic server
     */
    private int version = 0;

    /**
     * to define whether server uses ssl or not.
     */
    private boolean isSsl = false;

    private String s_useWarFile = "Yes";
    private boolean b_useWarFile = true;
    private String weblogicJarLoc = "";
    private String encryptPass = "";
    private String ssl = "";
    private String protocol = "t3";
    private String tempHost = "";
    private String reportAndTestName = null;
    private boolean isFirstTimeForDisplay = true;
    /**
     * stores the admin server host
     */
    private String adminServerHost = null;
    /**
     * stores the admin server port
     */
    private String adminServerPort = null;

    public WLSecurityConfiguration_cf(String[] args)
     {
        super(args);
    	// reportingName and entity are only usable after super(args), so this tag is built here
    	// and then prefixes every log line of this object.
    	reportAndTestName = reportingName+":"+entity;
       try{
        // Sixteen matches the group size that computeMeasures waits for before adding a row.
        setMeasureCount(16);
        setConfigInfoTestFlag(false);

        user = getValueForParam("user");
        password = getValueForParam("password");
        s_useWarFile = getValueForParam("useWarFile");
        host = getValueForParam("trgtHost");
        port = getValueForParam("port");
        weblogicJarLoc = getValueForParam("weblogicJarLocation");
        encryptPass = getValueForParam("encryptPass");
        // Only the text "true", in any case, turns encryption on; null or any other value leaves
        // the password as read.
        if(encryptPass != null && encryptPass.equalsIgnoreCase("true"))
        {
            password = EgCrypt.encrypt(password,true);
        }
        ssl = getValueForParam("ssl");
    	url = getValueForParam("url");
        adminServerHost = getValueForParam("adminServerHost");
		adminServerPort = getValueForParam("adminServerPort");

		// A null, blank or "none" admin host or port falls back to the target's, so the JSP query
		// always carries both; e.g. adminServerHost "none" with trgtHost "srv1" sends host=srv1.
		if(adminServerHost == null || adminServerHost.trim().length()==0 || adminServerHost.equalsIgnoreCase("none") )
		{
			adminServerHost = host;
			System.out.println(reportAndTestName+" adminServerHost value is null,So host value "+host+"  is assigned as adminServerHost "+adminServerHost );
		}else{
			System.out.println(reportAndTestName+" adminServerHost:"+adminServerHost);
		}
		if(adminServerPort == null || adminServerPort.trim().length()==0|| adminServerPort.equalsIgnoreCase("none"))
		{
			adminServerPort = port;
			System.out.println(reportAndTestName+" adminServerPort value is null,So port value "+port+"  is assigned as adminServerPort "+adminServerPort );
		}else{
			System.out.println(reportAndTestName+"  adminServerPort :"+adminServerPort);
		}
        System.out.println(reportAndTestName+"  Inside constructor  =====>  s_useWarFile :"+s_useWarFile+"  trgtHost:"+host+" port :"+port+"  weblogicJarLoc :"+weblogicJarLoc+"   encryptPass :"+encryptPass+" ssl :"+ssl+"  url :"+url);
       }catch(Exception e)
       {
    	   // A failure here is only logged, so fields read before it keep their new values and the
    	   // rest keep their defaults.
    	   logToErrorFile("ERROR",reportAndTestName,e.getMessage());
       }
    }

    /**
     * Computes values for all of the measures in this group and adds the measure to the
     * measureList for this group.
     */
    public void computeMeasures( Hashtable params )
    {
        try
        {
        	// A null useWarFile counts as Yes, so the JSP path is the default; any value other
        	// than yes or true selects the jar path.
        	if(s_useWarFile == null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true"))
			{
        		b_useWarFile = true;
			}
			else
			{
				b_useWarFile = false;
			 if(weblogicJarLoc == null || weblogicJarLoc.trim().length() ==0)
			  {
				weblogicJarLoc = "";
			  }
			  // Backslashes become slashes and "/weblogic.jar" is added unless already present;
			  // e.g. "C:\bea\lib" becomes "C:/bea/lib/weblogic.jar", and an empty location gives
			  // "/weblogic.jar".
			  weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\","/");
			  if(!weblogicJarLoc.endsWith("/weblogic.jar"))
				weblogicJarLoc = weblogicJarLoc+"/weblogic.jar";
			}
            if( ssl != null )
            {
                // new Boolean(String) is true only for "true" ignoring case, so any other ssl text
                // keeps plain t3.
                isSsl = (new Boolean(ssl)).booleanValue();
            }

    		protocol = isSsl ? "t3s" : "t3";
    		// A configured url is used as is; only a null, empty or "none" one is built from the
    		// address form IPV6Helper returns for host and the port, and since the field is then
    		// set, later runs reuse it.
    		if(url == null || url.equals("") || url.equalsIgnoreCase("none"))
    		{
    			tempHost = IPV6Helper.getValidIPAddress(host);
    			if(isSsl){
    				url = "https://"+tempHost+":"+port;
    				protocol = "t3s";
    			}else{
    				url = "http://"+tempHost+":"+port;
    				protocol = "t3";
    			}
    		}
    		// The flag limits this URL and protocol printout to the first run of this object.
    		if(isFirstTimeForDisplay )
    		{
    			System.out.println("URL :"+url );
    			System.out.println(reportAndTestName + " : protocol "+protocol+"  isSsl"+isSsl);
    			isFirstTimeForDisplay = false;
    		}


            // returnValues gives null on invalid arguments or any exception, which leads to the
            // config error branch below.
            ArrayList measureList = returnValues();
            if( measureList != null )
            {
               int size  = measureList.size();
               ArrayList measures = new ArrayList();
               int count = -1;
               int max = 0;
               for ( int i = 0; i < size; i++)
               {
                   String s = (String)measureList.get(i);
                   s = s.trim();
                   int length = s.length();

                   // Only lines with the "[eG_Measure]" prefix count, and substring(12) strips
                   // that 12-character prefix.
                   if (s.startsWith("[eG_Measure]"))
                   {
                       measures.add(s.substring(12, length));
                       max++;
                       if (max == 16)
                       {
						   String encrptPassword = (String)measures.get(12);
						   EgCrypt.oldencrypt(encrptPassword);
                           System.out.println(reportAndTestName +" =====>  "+measures);
                           // After a row is added the list and counter restart, so 32 prefixed
                           // lines give two rows and 40 give two rows with the last eight dropped.
                           addNewMeasure(measures);
                           measures = new ArrayList();
                           max = 0;
                       }
                   }
               }
            }
            else
            {
               configError = true;
               System.out.println("ConfigError : "+	reportAndTestName +" =====>  measureList = "+measureList);
            }
        }catch(Exception e)
        {
            configError = true;
            System.out.println("Exception: "+ entity+ ".computeMeasures():"+ e.toString());
		    logToErrorFile("ERROR",reportAndTestName+": in computeMeasures() ",e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw response lines, or null when the jar path lacks arguments or when anything
     * throws.
     */
    private ArrayList returnValues()
    {
        ArrayList measureList = new ArrayList();
        try
        {
        	if(!b_useWarFile)
			{
        		 // The jar path needs a non-blank host, port and user; the password only has to be
        		 // non-null, so an empty one passes.
        		 if(( host == null ) || (host.trim().length()==0) ||(port == null ) || (port.trim().length()==0) || (user == null) || (user.trim().length()==0) || (password == null))
		    	  {

					logToErrorFile("Error",reportAndTestName,"Invalid arguments "+host+" "+port+" "+user);
			        return null;
				  }
        		 WLCommandExecute cmdExecute = new WLCommandExecute();
        		 System.out.println(reportAndTestName+"  ===> calling WLCommandExecute  ");
        	    return cmdExecute.executeProgramWL(weblogicJarLoc, host, port, user, password, protocol,"getWLSecurityConfiguration_cf");
			}
			else{
				System.out.println(reportAndTestName+"  ===> calling jsp");
				HitJSP_cf hitjsp = new HitJSP_cf();
			   	hitjsp.setReportAndTestName(reportAndTestName);
				 // Only the password is URL-encoded in UTF-8; host, port and user go in raw, and
				 // the masked copy below is built only for the log.
				 String tmpURL = url + "/" + jspPath + "?host=" + adminServerHost+ "&port=" + adminServerPort + "&userName="+user + "&password=" + EgURLEncoder.encode(password, "UTF-8")+"&method=getWLSecurityConfiguration_cf";
				String tmpURLToHit = url + "/" + jspPath + "?host=" + adminServerHost+ "&port=" + adminServerPort + "&userName="+user + "&password=*********&method=getWLSecurityConfiguration_cf";
				System.out.println(reportAndTestName+"  Measure URL to hit manually in browser (replace password chars) :"+tmpURLToHit);
			    measureList =  hitjsp.hitJSP( tmpURL,"WLSecurityConfiguration_cf", isSsl, timeout );

			}
        }catch(Exception e)
        {
            System.out.println("Exception: WLSecurityConfiguration_cf.returnValues():"+e.toString());
            e.printStackTrace();
			// Null rather than a partial list, so computeMeasures flags a config error.
			measureList = null;
		}
        return measureList;
    }

    /**
     * Runs one collection from command-line arguments; computeMeasures does not read the empty
     * table.
     */
    public static void main(String arr[])
    { new WLSecurityConfiguration_cf(arr).computeMeasures(new Hashtable());
    }
}
