/*
 * Collects the max-threads-constraint settings of a WebLogic server and turns them into measures.
 * The constructor reads the connection parameters once, and fills in the admin host and port from
 * the target when they are unset. Each computeMeasures call then works out the fetch mode, jar
 * path, SSL flag, protocol and URL, and calls returnValues. returnValues either runs the command
 * helper against weblogic.jar or requests a JSP on the server, and both routes return a list of
 * tagged text lines. computeMeasures groups those lines into rows of six values under the latest
 * info name and adds each row as a measure; when no list comes back it sets configError.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

public class WLMaxThreadsConstraints_cf extends GenericTest{

    /**
     * Path appended to url on the JSP route; the request carries host, port, user name, password
     * and method as query parameters.
     */
    private String jspPath = "egurkha/WeblogicConfig.jsp";
    private String host = "";
    private String port = "";
    private String user = "weblogic";
    private String password = "weblogic";
    private String url = "";
    private int version = 0;
    private boolean isSsl = false;
    /**
     * Raw setting only; computeMeasures derives b_useWarFile from it on every call, and null, Yes
     * or true selects the JSP route.
     */
    private String s_useWarFile = "Yes";
    private boolean b_useWarFile = true;
    private String weblogicJarLoc = "";
    private String encryptPass = "", ssl = "";
    /**
     * Recomputed from isSsl on each computeMeasures call (t3s with SSL, t3 without) and passed to
     * the jar route only.
     */
    private String protocol = "t3";
    private String tempHost = "";
    private String reportAndTestName = null;
    /**
     * Cleared after the first computeMeasures call, so the URL and protocol are printed once per
     * instance.
     */
    private boolean isFirstTimeForDisplay = true;
    
    /**
     * Used only in the JSP query; the constructor replaces a null, blank or none value with the
     * target host or port.
     */
    private String adminServerHost = null;
    private String adminServerPort = null;
	
public WLMaxThreadsConstraints_cf(String args[])   // Constructor
    {
        // reportAndTestName joins the inherited reportingName and entity and prefixes every log
        // line from this class.
        super(args);
        reportAndTestName =reportingName+":"+entity;
        try
        {
        	setMeasureCount(7);
          	setConfigInfoTestFlag(true);
            // If any read here throws, the catch below logs only the message and does not rethrow,
            // so the fields after the failing read keep the defaults declared above.
            user = getValueForParam("user");
            password = getValueForParam("password");
            s_useWarFile = getValueForParam("useWarFile");
            host = getValueForParam("trgtHost");
          port = getValueForParam("port");
            weblogicJarLoc = getValueForParam("weblogicJarLocation");
            encryptPass = getValueForParam("encryptPass");
            // When encryptPass is true in any case, the stored password is replaced by its
            // EgCrypt.encrypt result before either route uses it.
            if(encryptPass!=null && encryptPass.equalsIgnoreCase("true"))
                password = EgCrypt.encrypt(password, true);
            ssl = getValueForParam("ssl");
            url = getValueForParam("url");
            
            adminServerHost = getValueForParam("adminServerHost");
            adminServerPort = getValueForParam("adminServerPort");
            
            // Fall back to the target host/port when no admin server is configured
            if(adminServerHost == null || adminServerHost.trim().length() == 0 || adminServerHost.equalsIgnoreCase("none")){
            	adminServerHost = host;
            	System.out.println(reportAndTestName+" adminServerHost value is null,So host value "+ host+"  is assigned as adminServerHost "+ adminServerHost);
            }else{
            	System.out.println(reportAndTestName+" adminServerHost:"+adminServerHost);
            }
            if(adminServerPort == null || adminServerPort.trim().length() == 0 || adminServerPort.equalsIgnoreCase("none")){
            	adminServerPort = port;
            	System.out.println(reportAndTestName+" adminServerPort value is null,So port value "+ port+"  is assigned as adminServerPort "+ adminServerPort);
            }else{
            	System.out.println(reportAndTestName+"  adminServerPort :"+adminServerPort);
            }    
            
            
            System.out.println(reportAndTestName+"  Inside constructor  =====>  s_useWarFile :"+ s_useWarFile + "  trgtHost:"+host+" port :"+port+"  weblogicJarLoc :"+weblogicJarLoc+"   encryptPass :"+encryptPass+" ssl :"+ssl+"  url :"+url);
        }
        catch(Exception ee)
        {
            logToErrorFile("ERROR",reportAndTestName, ee.getMessage());
        }
    }

    /**
     * The params table is not read; every input comes from the fields set in the constructor.
     */
    public void computeMeasures(Hashtable params){
        try
        {
            
            
        	// Any value other than null, Yes or true (in any case) selects the jar route.
        	if(s_useWarFile == null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true"))
        		b_useWarFile = true;
            else
            {
            	b_useWarFile = false;
            	if(weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0)
            			weblogicJarLoc = "";
                // Backslashes become forward slashes, and weblogic.jar is appended unless the path
                // already ends with it in any case. For example, D:\wls\lib becomes
                // D:/wls/lib/weblogic.jar, and a null or empty location becomes /weblogic.jar.
                // Because the field keeps the suffix, later calls do not append it again.
                weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\","/");
                String file = "weblogic.jar";
                if(!weblogicJarLoc.toLowerCase().endsWith(file))
                    weblogicJarLoc = weblogicJarLoc + "/" + file;
            }
        	// Boolean parsing gives true only for true in any case, so yes or 1 means no SSL; a
        	// null ssl leaves isSsl as it was.
        	if(ssl != null)
                isSsl = new Boolean(ssl).booleanValue();
            // The URL is built only when none is configured; protocol follows SSL either way.
            protocol = isSsl ? "t3s" : "t3";
            // A configured url is used as given. Otherwise it is built from the host, passed
            // through IPV6Helper.getValidIPAddress, and the port, then kept in the field, so later
            // calls skip this block. For example, SSL with port 7002 gives an https URL ending in
            // :7002.
            if(url == null || url.equals("") || url.equalsIgnoreCase("none"))
            {
               tempHost = IPV6Helper.getValidIPAddress(host);
               if(isSsl)
                {
                    url = "https://"+tempHost+":"+port;
                    protocol = "t3s";
                }
                else
                {
                    url = "http://"+tempHost+":"+port;
                    protocol = "t3";
                }
           }
           if(isFirstTimeForDisplay)
           {
        	   System.out.println("URL :"+url);
        	   System.out.println(reportAndTestName+" : protocol "+ protocol + "  isSsl"+ isSsl );
        	   isFirstTimeForDisplay = false;
           }
            
           // A null list means returnValues rejected its inputs or hit an exception; that case
           // sets configError below.
           ArrayList measureList = returnValues();
            if(measureList != null)
            {
                int noOfRows = measureList.size();
                String line = "";
                String infoName = null;

                int index = -1;
                int rows = 0;
                ArrayList measureList_tempArr = new ArrayList();
                // Each [eG_Info] line names a row; every 6 [eG_Measure] lines complete it
                for(int i=0; i < noOfRows; i++)
                {
                    // The info marker is 9 characters and the measure marker 12, so each substring
                    // keeps only the text after its marker. A line with neither marker adds
                    // nothing but still reaches the row check.
                    line = ((String)measureList.get(i)).trim();
                    int lineLength = line.length();
                    if(line.startsWith("[eG_Info]"))
                    {
                        index = 9;
                        infoName = line.substring(index,lineLength);
                    }else
                    if(line.startsWith("[eG_Measure]"))
                    {
                        measureList_tempArr.add(line.substring(12,lineLength));
                        rows++;
                    }
                    // The counter resets only at six, so 12 measures under one info line produce
                    // two rows with the same name, and a final run of fewer than six values is
                    // never added. A new list is created after each add, so the list just passed
                    // to addNewMeasure is not changed afterwards.
                    if(rows == 6)
                    {
                       rows = 0;
                       System.out.println(reportAndTestName+" =====> "+infoName+" = "+measureList_tempArr);
                       addNewMeasure(infoName,measureList_tempArr);

                       measureList_tempArr = new ArrayList();
                    }
                }
            }else
            {
                configError = true;
                System.out.println("ConfigError : "+reportAndTestName+" =====>  measureList = "+ measureList );
            }
            
        }catch(Exception ree)
        {
            // An exception here marks the run as a config error; rows added before the failure
            // stay added.
            configError = true;
            System.out.println("Exception: "+ entity + ".computeMeasures():" + ree.toString());
            logToErrorFile("ERROR",reportAndTestName+": in computeMeasures() ",ree.toString());
            ree.printStackTrace();
        }

    }
               

    /**
     * Returns the tagged output lines, or null when the jar-route arguments are invalid or any
     * exception occurs.
     */
    private ArrayList returnValues()
    {
        ArrayList ar = new ArrayList();
        try{
            if(!b_useWarFile)
            {
                // The jar route needs a non-blank host, port and user and a non-null password; it
                // connects to the target host and port directly, not to the admin server.
                if(host != null && host.trim().length() != 0 && port != null && port.trim().length() != 0 && user != null && user.trim().length() != 0 && password != null)
                {
                   WLCommandExecute commandUtil = new WLCommandExecute();
                   System.out.println(reportAndTestName+"  ===> calling WLCommandExecute  ");
                   String method = "getWLMaxThreadsConstraints_cf";
                   return commandUtil.executeProgramWL(weblogicJarLoc,host,port,user,password,protocol,method);
                }
                else
                {
                    logToErrorFile("Error",reportAndTestName, "Invalid arguments "+ host +" "+ port +" "+user);
                    return null;
                }
            }
            else
            {
            	 System.out.println(reportAndTestName+"  ===> calling jsp");
                HitJSP_cf hitjsp = new HitJSP_cf();
                hitjsp.setReportAndTestName(reportAndTestName);
                String method = "getWLMaxThreadsConstraints_cf";
                // The password is URL-encoded in UTF-8 so characters such as & or = cannot split
                // the query string; the query names the admin server host and port.
                String weblogicURL2 = (url+"/"+jspPath+"?host="+adminServerHost+"&port="+adminServerPort+"&userName=" + user  + "&password=" + EgURLEncoder.encode(password,"UTF-8")+"&method="+method);
                
                // Same URL with the password masked, for logging
                String url = (this.url+"/"+jspPath+"?host="+adminServerHost+"&port="+adminServerPort+"&userName=" + user  + "&password=*********&method="+method);
                // The local url shadows the field, so the masked line reads its base through
                // this.url.
                System.out.println(reportAndTestName+"  Measure URL to hit manually in browser (replace password chars) :"+ url);

                // The class name, isSsl and the timeout field are passed to HitJSP_cf along with
                // the full URL.
                return hitjsp.hitJSP(weblogicURL2 ,"WLMaxThreadsConstraints_cf",isSsl,timeout);
            }

        }
        catch(Exception exception)
        {
            System.out.println("Exception: WLMaxThreadsConstraints_cf.returnValues():" + exception.toString());
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Runs one collection from the command line; computeMeasures ignores the empty table.
     */
    public static void main(String[] args)
    {
    	WLMaxThreadsConstraints_cf configJvm = new WLMaxThreadsConstraints_cf(args);
        configJvm.computeMeasures(new Hashtable());
    }
}
