/*
 * Collects the deployment settings of WebLogic applications as config measures, either by running
 * a command through WLCommandExecute against weblogic.jar or by requesting a JSP over HTTP or
 * HTTPS. The constructor reads the parameters. computeMeasures then settles the mode, protocol and
 * URL, calls returnValues, and groups the tagged output lines into measure rows. Each [eG_Info]
 * line names a metric, and each run of 20 [eG_Measure] values becomes one row under that name.
 * Mode, URL and the display flag are kept in fields, so later calls reuse what the first call set.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

public class WLAppDeployments_cf extends GenericTest
{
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
	private String weblogicJarLoc = ""; //required if not using war file
	private String encryptPass = "";
	private String ssl = "";
	private String protocol="t3";
	private String tempHost="";
	private String reportAndTestName = null ;
	private boolean isFirstTimeForDisplay = true;
	private String adminServerHost = null;
	private String adminServerPort = null;

	public WLAppDeployments_cf(String[] args)
	{
		super(args);
		reportAndTestName = reportingName+":"+entity;
		try
		{
			setMeasureCount(21);
			setConfigInfoTestFlag(true); //set flag which says that it is test configuration
			user = getValueForParam("user");
			password = getValueForParam("password");

			s_useWarFile = getValueForParam("useWarFile");
			host = getValueForParam("trgtHost");
			port = getValueForParam("port");
			weblogicJarLoc = getValueForParam("weblogicJarLocation");
			encryptPass = getValueForParam("encryptPass");
			if(encryptPass != null && encryptPass.equalsIgnoreCase("true"))
			{
				// Encryption happens once, here, so both the JSP query and the jar command later
				// receive the encrypted form of the password.
				password = EgCrypt.encrypt(password, true);
			}

			ssl = getValueForParam("ssl");
			url = getValueForParam("url");

			adminServerHost = getValueForParam("adminServerHost");
			adminServerPort = getValueForParam("adminServerPort");

			// Fall back to the target host and port when no admin server is given
			if(adminServerHost!=null && adminServerHost.trim().length()!=0 && !adminServerHost.equalsIgnoreCase("none")){
				System.out.println(reportAndTestName + " adminServerHost:" + adminServerHost);
			}else{
				adminServerHost = host;
				System.out.println(reportAndTestName + " adminServerHost value is null,"+"So host value " + host +  "  is assigned as adminServerHost " + adminServerHost);
			}
			if(adminServerPort!=null && adminServerPort.trim().length()!=0 && !adminServerPort.equalsIgnoreCase("none")){
				System.out.println(reportAndTestName + "  adminServerPort :" + adminServerPort);
			}else{
				adminServerPort = port;
				System.out.println(reportAndTestName + " adminServerPort value is null,"+"So port value " + port+ "  is assigned as adminServerPort " + adminServerPort);
			}

			System.out.println(reportAndTestName +"  Inside constructor  =====>" + "  s_useWarFile :"+s_useWarFile + "  trgtHost:"+host + " port :"+port + "  weblogicJarLoc :"+weblogicJarLoc +
					   "   encryptPass :"+encryptPass + " ssl :"+ssl + "  url :"+url);
			
		}
		catch(Exception e)
		{
			logToErrorFile("ERROR",reportAndTestName, e.getMessage()); 
		}
	}

	public void computeMeasures(Hashtable config)
	{
		try
		{

			// A null setting selects JSP mode, and so do Yes and true; any other value selects jar
			// mode.
			if((s_useWarFile == null) || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true"))
			{
				b_useWarFile = true; //if it is yes
			}
			else
			{
				b_useWarFile = false;
				if(weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0)
					weblogicJarLoc = "";

				weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\", "/");
				// A location not ending in /weblogic.jar is treated as a directory and gets the
				// file name appended, so an empty location becomes /weblogic.jar.
				if(!weblogicJarLoc.endsWith("/weblogic.jar"))
					weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
			}
	
			if(encryptPass != null &&  encryptPass.equalsIgnoreCase("true"))
			{
				System.out.println(reportAndTestName +" Encrypted password :"+"*********");
			}

			// new Boolean(String) is true only for "true" in any case, so values such as yes or
			// none give plain t3 and http.
			if(ssl != null)
				isSsl = new Boolean(ssl).booleanValue();

			// The URL is built from host and port only when none is given; protocol follows ssl
			// either way.
			protocol = isSsl ? "t3s" : "t3";
			// After the first build, url is no longer empty, so later calls keep the same address.
			if(url == null || url.equals("") || url.equalsIgnoreCase("none"))
			{
				tempHost = IPV6Helper.getValidIPAddress(host);
				if(isSsl)
				{
					url = "https://" + tempHost + ":" + port;
					protocol="t3s";
				}
				else
				{
					url = "http://" + tempHost + ":" + port;
				protocol="t3";
				}
			}

			// The flag limits this output to the first call.
			if(isFirstTimeForDisplay)
			{
				System.out.println("URL :" + url);
				System.out.println(reportAndTestName+" : protocol "+protocol +"  isSsl"+ isSsl);
				isFirstTimeForDisplay = false;
			}
	
			ArrayList measureList = returnValues();
			
	
			if(measureList != null)
			{
				int arrayListSize = measureList.size();
				ArrayList dataList = new ArrayList();
				String metricName = null;
				int measurecount = -1, actualcount = 0;

				for(int i=0; i<arrayListSize; i++)
				{
					String output = ((String)measureList.get(i)).trim();
					int outputLength = output.length();
					// "[eG_Info]" is 9 characters long and "[eG_Measure]" is 12, so each substring
					// drops the tag and keeps only the text after it.
					if(output.startsWith("[eG_Info]"))
					{
						metricName = output.substring(9, outputLength);

					}
					else if(output.startsWith("[eG_Measure]"))
					{
						dataList.add(output.substring(12, outputLength));
						actualcount++;
					}


					// After the 20th value the row is added under the latest metric name and a new
					// list starts. Values left over at the end of the output, fewer than 20, are
					// not added, and untagged lines count toward nothing.
					if(actualcount == 20)
					{
					actualcount=0;
					System.out.println(reportAndTestName +" =====> "+metricName+" = "+dataList);
					addNewMeasure(metricName,dataList);
					dataList = new ArrayList();
					}
			
				}
			}
			else
			{
				// A null result from returnValues marks a config error instead of adding measures.
				configError = true;
				System.out.println("ConfigError : "+ reportAndTestName+ " =====>  measureList = "+measureList);

			}
		}
		catch(Exception e)
		{
			configError = true;
			System.out.println("Exception: " + entity + ".computeMeasures():" + e.toString());
			logToErrorFile("ERROR",reportAndTestName +": in computeMeasures() " , e.toString() );
	        e.printStackTrace();
		}
	}

	private ArrayList returnValues()
	{
		WLCommandExecute cmd = null;
		HitJSP_cf jsp = null;
		ArrayList result = new ArrayList();
		try
		{
			// Jar mode needs host, port, user and a password; if any is missing, returning null
			// makes computeMeasures set configError.
			if(!b_useWarFile)
			{
				if(host == null || host.trim().length() ==0 || port == null || port.trim().length() ==0|| user == null || user.trim().length() ==0  || password == null )
				{
					logToErrorFile("Error",reportAndTestName,"Invalid arguments "+host+" "+port+" "+user);
					return null;
				}
				 
				cmd = new WLCommandExecute();
				System.out.println(reportAndTestName+"  ===> calling WLCommandExecute  ");
				result = cmd.executeProgramWL(weblogicJarLoc, host, port, user, password, protocol,"getWLAppDeployments_cf");
			}
			else
			{
			System.out.println(reportAndTestName+"  ===> calling jsp");
			jsp = new HitJSP_cf();
			jsp.setReportAndTestName(reportAndTestName);
			// The password is URL-encoded as UTF-8 so characters such as & or = cannot split the
			// query string. The admin server host and port are sent as parameters, while url
			// itself points at the target server. url1Manual is the same address with the password
			// masked, used only for the log line.
			String url1 =  url + "/" + jspPath + "?host=" + adminServerHost + "&port=" + adminServerPort + "&userName=" + user + "&password=" + EgURLEncoder.encode(password,"UTF-8") +"&method=getWLAppDeployments_cf";
			String url1Manual =  url + "/" + jspPath + "?host=" + adminServerHost + "&port=" + adminServerPort + "&userName=" + user + "&password=*********&method=getWLAppDeployments_cf";
			System.out.println(reportAndTestName+"  Measure URL to hit manually in browser (replace password chars) :"+url1Manual);
			result = jsp.hitJSP(url1, "WLAppDeployments_cf", isSsl, timeout);
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception: WLAppDeployements1.returnValues():" + e.toString());
			e.printStackTrace();
			// Any exception gives null, which computeMeasures treats as a config error.
			return null;
		}
		return result;
	}

	public static void main(String[] args)
	{
		WLAppDeployments_cf processor = new WLAppDeployments_cf(args);
		Hashtable h = new Hashtable();
		processor.computeMeasures(h);
	}
}
