/*
 * Collects the JDBC store settings of a WebLogic server as measures. The constructor reads the
 * parameters once. Each computeMeasures call settles the transport, either a deployed JSP over
 * HTTP or HTTPS or a command run against a weblogic.jar. returnValues then fetches raw lines, and
 * computeMeasures cuts them into named rows of 21 values for addNewMeasure. The url,
 * weblogicJarLoc and isSsl set on the first call are reused by later calls.
 */
import com.eg.EgURLEncoder;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Configuration test that reads the JDBC store details of a WebLogic server,
 * either through the deployed WeblogicConfig.jsp or through WLCommandExecute.
 */
public class WLJDBCStoreDetails_cf extends GenericTest
{
	private String jspPath = "egurkha/WeblogicConfig.jsp";
	private String host = "";
	private String port = "";
	private String user = "weblogic";
	private String password = "weblogic";
	private String url = "";
	private int version = 0;
	private boolean isSsl = false;
	/**
	 * Raw parameter; computeMeasures turns it into b_useWarFile, treating null, "Yes" or "true" in
	 * any case as JSP mode.
	 */
	private String s_useWarFile = "Yes";
	private boolean b_useWarFile = true;
	private String weblogicJarLoc = "";
	private String encryptPass = "";
	private String ssl="";
	private String protocol = "t3";
	private String reportAndTestName=null;
	/**
	 * Cleared after the first computeMeasures, so the URL and protocol are printed once per
	 * instance.
	 */
	private boolean isFirstTimeForDisplay=true;
	/**
	 * Placed in the JSP query; the constructor falls back to trgtHost and port when these are
	 * blank or "none".
	 */
	private String adminServerHost = null;
	private String adminServerPort = null;


	/**
	 * Reads the test parameters; the admin server host and port fall back
	 * to the target host and port when they are not set.
	 * @param args
	 */
	public WLJDBCStoreDetails_cf(String[] args)
	{
		super(args);
		reportAndTestName = reportingName + ":" + entity ;
		
		// An exception here is only logged, so parameters after the failing one keep their field
		// defaults.
		try 
		{		
			setMeasureCount(22);		
			setConfigInfoTestFlag(true);			
			user = getValueForParam("user");
			password  = getValueForParam("password");
			s_useWarFile  = getValueForParam("useWarFile");
			host = getValueForParam("trgtHost");
			port = getValueForParam("port");
			weblogicJarLoc  = getValueForParam("weblogicJarLocation");
			encryptPass = getValueForParam("encryptPass");
			// Only "true", in any case, replaces the password with the EgCrypt.encrypt result, and
			// that value is what later goes into the query or command.
			if ( encryptPass != null && encryptPass.equalsIgnoreCase( "true" ) ) {
				password = EgCrypt.encrypt( password, true );
			}
			ssl  = getValueForParam("ssl");
			url  = getValueForParam("url");
			adminServerHost = getValueForParam("adminServerHost");
			adminServerPort = getValueForParam("adminServerPort");

			if( ( adminServerHost!=null &&  adminServerHost.trim().length() != 0) && !adminServerHost.equalsIgnoreCase("none") )	
				System.out.println(reportAndTestName + " "+"adminServerHost:" + adminServerHost);
			else
			{
				adminServerHost = host;
				System.out.println(reportAndTestName + " " + "adminServerHost value is null,"+
					"So host value " + host + "  is assigned as adminServerHost " + adminServerHost);
			}
	
			if( ( adminServerPort !=null && adminServerPort.trim().length() != 0 ) && !adminServerPort.equalsIgnoreCase("none") )	
				System.out.println(reportAndTestName + " " + " adminServerPort :" + adminServerPort);
			else
			{
				adminServerPort = port;
				System.out.println(reportAndTestName + " " +"adminServerPort value is null,"+
					"So port value " + port + "  is assigned as adminServerPort " + adminServerPort);
			}
	
			System.out.println(reportAndTestName + " " + " Inside constructor "+
							" =====>  s_useWarFile :" + s_useWarFile + "  trgtHost:"+
							host + " port :" + port + "  weblogicJarLoc :" + weblogicJarLoc +
							"   encryptPass :" +encryptPass +  " ssl :"+ssl+"  url :"+url);
		}
		catch (Exception e) 
		{			
			logToErrorFile("ERROR", reportAndTestName, e.getMessage());
		}
	}

	/**
	 * This method will find the remote server details and assign to measures
	 */
	public void computeMeasures(Hashtable params) 
	{
		try {			
			if(s_useWarFile == null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true"))
				b_useWarFile = true;
			else
			{
				b_useWarFile = false;			
				// Backslashes become slashes and the jar name is appended once, so "C:\bea\lib"
				// becomes "C:/bea/lib/weblogic.jar" and an empty value becomes "/weblogic.jar".
				if ( weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0  )
					weblogicJarLoc = "";
				weblogicJarLoc = WLCommandExecute.findAndReplaceString ( weblogicJarLoc, "\\", "/" );
				if ( !weblogicJarLoc.endsWith("/weblogic.jar") )
					weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
			}			
			// Boolean parsing gives true only for "true" in any case; a null ssl leaves isSsl
			// unchanged.
			if ( ssl != null )
				isSsl = new Boolean(ssl).booleanValue();			
			protocol = isSsl ? "t3s" : "t3";
			if ( url == null || url.equals("") || url.equalsIgnoreCase( "none" ) )
			{
				if(isSsl){
					url = "https://"+host+":"+port;
					protocol="t3s";
				}
				else{
					url = "http://"+host+":"+port;
					protocol="t3";
				}
			}
			if (isFirstTimeForDisplay)
			{
				System.out.println("URL :"+url);
				System.out.println(reportAndTestName + " : protocol "+protocol+"  isSsl"+isSsl);
				isFirstTimeForDisplay=false;
			}

			// A null result, from invalid arguments or a failed fetch, marks the test as a
			// configuration error below.
			ArrayList measureList = returnValues();
			String entityName = null;
			if( measureList != null )
			{										
				int size = measureList.size();

				ArrayList array = new ArrayList();

				String eachLine = null;
				int eachLength = -1;
				int count = 0;
				for( int i = 0; i < size; i++)
				{
					eachLine = (((String)measureList.get(i)).trim());
					eachLength = eachLine.length();

					// "[eG_Info]" is 9 characters, so the rest of the line names the entity for
					// the rows that follow; a row before any such line gets a null name.
					if( (eachLine).startsWith("[eG_Info]") )
					{
						entityName = (eachLine).substring(9, eachLength);
					}
					else
					{
						// Lines with neither prefix are skipped; "[eG_Measure]" is 12 characters
						// and its remainder is one value.
						if( eachLine.startsWith("[eG_Measure]") )
						{
							array.add(eachLine.substring(12, eachLength));
							count++;
						}

						// Every 21 values form one row; indexes 8 and 17 go through
						// EgCrypt.oldencrypt before the row is added, and a new list is started. A
						// trailing group of fewer than 21 values is not added.
						if( count == 21 )
						{
							count = 0;
							String tmp8 = (String)array.get(8);
							String tmp17 = (String)array.get(17);
							String deTmp8=EgCrypt.oldencrypt(tmp8);
							String deTmp17=EgCrypt.oldencrypt(tmp17);
							array.set(8,deTmp8);
							array.set(17,deTmp17);
							addNewMeasure(entityName, array);
							array = new ArrayList();
						}
					}	
				}
			}
			else
			{
				configError = true;
				System.out.println("ConfigError : " + reportAndTestName + " =====>  measureList = " + measureList);
			}
		}
		catch (Exception e) 
		{
			configError = true;
			System.out.println("Exception: " + entity + ".computeMeasures():" + e.toString());			
			logToErrorFile("ERROR", reportAndTestName + ": in computeMeasures() ", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * This program will used to retun the mesure values
	 * @return
	 */
	private ArrayList returnValues() {
		new ArrayList();
		String  urlToHit = null;
		String  jspPathOnly = null;

		try {

			// Command mode needs a non-blank host, port and user and a non-null password;
			// otherwise it logs and returns null.
			if(!b_useWarFile){				
				if( (host==null || host.trim().length()==0) || (port==null || port.trim().length()==0)|| (user==null || user.trim().length()==0 ) || password==null) {
					logToErrorFile("Error", reportAndTestName,"Invalid arguments "+host+" "+port+" "+user);
					return null;
				}
				WLCommandExecute wlcommand = new WLCommandExecute();
				System.out.println(reportAndTestName + "  ===> calling WLCommandExecute  ");
				return wlcommand.executeProgramWL(weblogicJarLoc, host, port, user, password,protocol,"getWLJDBCStoreDetails_cf");
			} 
			System.out.println(reportAndTestName + "  ===> calling jsp");
			HitJSP_cf hitJsp = new HitJSP_cf();
			hitJsp.setReportAndTestName(reportAndTestName);
			jspPathOnly = url+"/"+jspPath;
			// The query carries the admin host and port, not trgtHost, and the password is encoded
			// as UTF-8; the printed copy shows asterisks instead.
			urlToHit = jspPathOnly + "?host="+adminServerHost+"&port="+adminServerPort+"&userName=" + user + "&password="+ EgURLEncoder.encode(password,"UTF-8") +"&method=getWLJDBCStoreDetails_cf";

			String  urlToHitForDisplay = jspPathOnly + "?host="+adminServerHost+"&port="+adminServerPort+"&userName=" + user + "&password="+ "*********"+"&method=getWLJDBCStoreDetails_cf";
			System.out.println(reportAndTestName + "  Measure URL to hit manually in browser (replace password chars) :" + urlToHitForDisplay);
			return hitJsp.hitJSP(urlToHit , "WLJDBCStoreDetails_cf", isSsl, timeout);
		} 
		catch (Exception e ) 
		{			
			System.out.println("Exception: WLJDBCStoreDetails_cf.returnValues():" + e.toString());			
			e.printStackTrace();	
		}
		return null;
	}

	/**
	 * Runs the test once with the given arguments.
	 * @param args
	 */
	public static void main(String args[])
	{	
		// Runs one collection; computeMeasures does not read the Hashtable, so an empty one is
		// enough.
		WLJDBCStoreDetails_cf obj = new WLJDBCStoreDetails_cf(args);
		obj.computeMeasures(new Hashtable());
	}
}
