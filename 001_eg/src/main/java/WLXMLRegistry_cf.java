/*
 * Collects WebLogic XML registry measures in one of two ways: through a WebLogic command run by
 * WLCommandExecute, or through an HTTP or HTTPS call to a JSP. Every eight collected values are
 * reported as one unnamed measure row. The constructor reads the connection parameters and fills
 * in defaults. Each computeMeasures call settles the collection mode, URL and protocol, then asks
 * returnValues for the raw output lines. A null list or any exception sets configError; otherwise
 * the lines are parsed and passed to addNewMeasure.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

public class WLXMLRegistry_cf extends GenericTest {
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
  private boolean isFirstTimeForDisplay = true;

  private String adminServerHost = null;
  private String adminServerPort = null;
  
  public WLXMLRegistry_cf(String args[]) {
    super(args);
    reportAndTestName = reportingName + ":" + entity;
    
    try
    {
      // Eight matches the row size checked in computeMeasures. Unlike the work-manager test, this
      // one passes false to setConfigInfoTestFlag.
      this.setMeasureCount(8); 
      setConfigInfoTestFlag (false); 
      
      user = getValueForParam("user");
      password = getValueForParam("password");
      s_useWarFile = getValueForParam("useWarFile");
      host = getValueForParam("trgtHost");
      port = getValueForParam("port");
      weblogicJarLoc = getValueForParam("weblogicJarLocation");
      encryptPass = getValueForParam("encryptPass");
      // With encryptPass set to "true", ignoring case, the stored password is the EgCrypt.encrypt
      // result rather than the raw parameter.
      if (encryptPass != null && encryptPass.equalsIgnoreCase("true"))
      {
    	  password = EgCrypt.encrypt(password, true);
      }
      ssl = getValueForParam("ssl");
      url = getValueForParam("url");

      
      adminServerHost = getValueForParam("adminServerHost");  
	  adminServerPort = getValueForParam("adminServerPort");
	    
	  // A null, blank or "none" admin host or port falls back to the target host or port. These
	  // two values go only into the JSP query.
	  if ( adminServerHost != null && adminServerHost.trim().length() != 0 && !adminServerHost.equalsIgnoreCase("none") ) {
	      System.out.println(reportAndTestName + " adminServerHost:" + adminServerHost);
	    } else {
	      adminServerHost = host;
	      System.out.println(reportAndTestName + " adminServerHost value is null,So host value " + host + "  is assigned as adminServerHost " + adminServerHost);
	    }
	    
	  if ( adminServerPort != null && adminServerPort.trim().length() != 0 && !adminServerPort.equalsIgnoreCase("none") ) {
	      System.out.println(reportAndTestName + "  adminServerPort :" + adminServerPort);
	    } else {
	      adminServerPort = port;
	      System.out.println(reportAndTestName + " adminServerPort value is null,So port value " + port + "  is assigned as adminServerPort " + adminServerPort);
	    }


      System.out.println(reportAndTestName + "  Inside constructor  =====>  s_useWarFile :" 
          + s_useWarFile  + "  trgtHost:" + host + " port :" 
          + port + "  weblogicJarLoc :" + weblogicJarLoc 
          + "   encryptPass :" + encryptPass + " ssl :" + ssl  + "  url :" + url);
    }
    catch (Exception e)
    {
      // A failure while reading parameters is only logged. The object is still built with whatever
      // fields were set before the failure.
      logToErrorFile("ERROR", reportAndTestName, e.getMessage());
    }
  }


  @SuppressWarnings({ "unused", "rawtypes" })
public void computeMeasures(Hashtable hash)
  {
    try
    {
      // s_useWarFile is set to something other than Yes or true
      if (s_useWarFile != null && ( !s_useWarFile.equalsIgnoreCase("Yes") && !s_useWarFile.equalsIgnoreCase("true"))) {

        b_useWarFile = false;
        if (weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0) {
          weblogicJarLoc = "";
        }
        // For example, "D:\wl\server\lib" turns into "D:/wl/server/lib/weblogic.jar". A location
        // already ending in "/weblogic.jar" is kept as it is, so the path stays the same across
        // calls.
        weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\", "/");
        if (!weblogicJarLoc.endsWith("/weblogic.jar")) {
          weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
        }
      } else {
        b_useWarFile = true;
      }

      if (ssl != null)
      {
        // Only "true" in any case enables SSL, which selects "t3s" and, when the URL is built
        // here, an https URL.
        isSsl = (new Boolean(ssl)).booleanValue();
      }        
      protocol = isSsl ? "t3s" : "t3";

      // The URL is built from host and port only when the url parameter is null, empty or "none".
      // The stored field is then reused on later calls.
      if (url == null || url.equals("") || url.equalsIgnoreCase("none"))
      {
        tempHost = IPV6Helper.getValidIPAddress(host);

        if (isSsl)
        {
          url = "https://" + tempHost + ":" + port;
          protocol = "t3s";
        } else {
          url = "http://" + tempHost + ":" + port;
          protocol = "t3";
        }
      }

      if (isFirstTimeForDisplay)
      {
        System.out.println("URL :" + url);
        System.out.println(reportAndTestName + " : protocol " + protocol + "  isSsl"  + isSsl);

        isFirstTimeForDisplay = false;
      }
      
      ArrayList routerValueList = returnValues();
      
      
      if (routerValueList != null ) {
        int dataSize = routerValueList.size();
      
        ArrayList data = new ArrayList();
        int i = -1;
        int measCount = 0;
        // Only "[eG_Measure]" lines count, with their 12-character prefix cut off; other lines are
        // skipped without resetting the count. After eight values the row is reported and the list
        // restarts. So 16 measure lines give two rows, and 11 give one row, with the last three
        // values not reported.
        for (int count = 0; count < dataSize; count ++) {
          String message = (String) routerValueList.get(count);
          message = message.trim();
          int len = message.length();
          if (message.startsWith("[eG_Measure]")) {
            data.add(message.substring(12, len));
            measCount ++;
          }
          if (measCount == 8) {
        	  System.out.println(reportAndTestName + " =====> " + data);
              addNewMeasure(data);
              data = new ArrayList();
              measCount = 0;
          }
        }   
      } else {
        configError = true;
        System.out.println("ConfigError : " + reportAndTestName + " =====>  measureList = " + routerValueList);
      }
      
    }
    catch (Exception e)
    {
      System.out.println("Exception: " + entity + ".computeMeasures():" + e.toString());
      logToErrorFile("ERROR", reportAndTestName + ": in computeMeasures() ", e.toString());
      e.printStackTrace();
      configError = true;
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
private ArrayList returnValues()
  {
    ArrayList measureList = new ArrayList();
    try {
      if (!b_useWarFile) {

        // A missing host, port or user, or a null password, logs "Invalid arguments" and falls
        // through to return null, which computeMeasures reports as a config error.
        if (host != null && host.trim().length() != 0  && port != null
            && port.trim().length() != 0  && user != null
            && user.trim().length() != 0  && password != null ) {

          WLCommandExecute WLCommandExecute = new WLCommandExecute();
          System.out.println(reportAndTestName + "  ===> calling WLCommandExecute  ");
          return WLCommandExecute.executeProgramWL(weblogicJarLoc,host,port,user,password,protocol,"getWLXMLRegistry_cf");    

        } else {

          logToErrorFile("Error",reportAndTestName,"Invalid arguments " + host + " " + port + " " + user);
        }

      } else {

        System.out.println(reportAndTestName + "  ===> calling jsp");

        HitJSP_cf HitJSP_cf = new HitJSP_cf();
        HitJSP_cf.setReportAndTestName(reportAndTestName);
        // The query carries the admin host and port, the user, the UTF-8 URL-encoded password and
        // the method name. tempURLPrint is the same URL with the password masked, for the log
        // only.
        String tempUrl = url + "/"  + jspPath 
        						+ "?host="+adminServerHost
								+ "&port="+adminServerPort
								+"&userName=" + user +"&password="+EgURLEncoder.encode(password, "UTF-8")   
                    			+ "&method=getWLXMLRegistry_cf";
        String tempURLPrint = url + "/"  + jspPath 
        						+ "?host="+adminServerHost
								+ "&port="+adminServerPort
								+"&userName=" + user +"&password="+"*********"   
                    			+ "&method=getWLXMLRegistry_cf";
        System.out.println(reportAndTestName + "  Measure URL to hit manually in browser (replace password chars) :" + tempURLPrint);
        // The returned list, or null, goes straight back to computeMeasures for parsing.
        return HitJSP_cf.hitJSP(tempUrl,"WLXMLRegistry_cf",isSsl,timeout);

      }
    } catch (Exception e)
    {
      // Any exception yields null, so computeMeasures flags a config error instead of throwing.
      System.out.println("Exception: WLXMLRegistry_cf.returnValues():" + e.toString());
      e.printStackTrace();
      return null;
    }
    return null;
  } 
  
  public static void main(String args[])
  {
    // Runs one collection with an empty table; computeMeasures never reads the table it is given.
    WLXMLRegistry_cf test = new WLXMLRegistry_cf(args);
    test.computeMeasures(new Hashtable());
  }


}
