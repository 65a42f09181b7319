/*
 * Collects WebLogic file store configuration measures. The constructor reads all parameters once
 * and uses the target host and port as admin host and port when those are blank or "none". Each
 * computeMeasures call normalises the jar location, picks t3 or t3s and builds a URL if none is
 * given. It then calls returnValues, which runs getWLFileStore_cf through WLCommandExecute or hits
 * WeblogicConfig.jsp through HitJSP_cf. The returned lines are parsed into groups: an "[eG_Info]"
 * line names the current component, and every six "[eG_Measure]" values are added as one set.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Hashtable;

public class WLFileStore_cf extends GenericTest
{
	/**
	 * This path is relative to url and is used only on the JSP route.
	 */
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
	private String protocol="t3";
	private String tempHost = "";
	private String reportAndTestName=null;
	private boolean isFirstTimeForDisplay=true;
	private String adminServerHost=null;
	private String adminServerPort=null;

	public WLFileStore_cf(String[] arguments)
	{
		super(arguments);
		// Used as a log prefix and built from inherited fields before any parameter is read.
		this.reportAndTestName=this.reportingName+":"+this.entity;

		try
		{
			setMeasureCount(7);
			setConfigInfoTestFlag(true);

			this.user = getValueForParam("user");
			this.password = getValueForParam("password");
			this.s_useWarFile = getValueForParam("useWarFile");
			this.host = getValueForParam("trgtHost");
			this.port = getValueForParam("port");
			this.weblogicJarLoc = getValueForParam("weblogicJarLocation");
			this.encryptPass = getValueForParam("encryptPass");
			if(this.encryptPass != null && this.encryptPass.equalsIgnoreCase("true"))
			{
				this.password = EgCrypt.encrypt(password,true);
			}
			this.ssl = getValueForParam("ssl");
			this.url = getValueForParam("url");
			this.adminServerHost=getValueForParam("adminServerHost");
			this.adminServerPort=getValueForParam("adminServerPort");
			

			// A blank or "none" admin host falls back to the target host; the admin port below
			// follows the same rule.
			if(adminServerHost != null && adminServerHost.trim().length() != 0 && !(adminServerHost.equalsIgnoreCase("none")))
			{
				System.out.println(reportAndTestName+" adminServerHost:"+adminServerHost);
			}
			else
			{
				adminServerHost=host;
				System.out.println(reportAndTestName+" adminServerHost value is null,So host value "+host+"  is assigned as adminServerHost "+adminServerHost);
			}

			if( adminServerPort != null && adminServerPort.trim().length() != 0 && !(adminServerPort.equalsIgnoreCase("none")))
			{
				System.out.println(reportAndTestName+"  adminServerPort :"+adminServerPort);
			}
			else
			{
				adminServerPort=port;
				System.out.println(reportAndTestName+" adminServerPort value is null,So port value "+port+"  is assigned as adminServerPort "+adminServerPort);
			}

			System.out.println(reportAndTestName+"  Inside constructor  =====>  s_useWarFile :"+s_useWarFile+"  trgtHost:"+host+" port :"+port+"  weblogicJarLoc :"+weblogicJarLoc+"   encryptPass :"+encryptPass+" ssl :"+ssl+"  url :"+url);
		}
		catch(Exception ex)
		{
			logToErrorFile("ERROR",reportAndTestName,ex.getMessage());
		}
	}

	public void computeMeasures(Hashtable params)
	{



		try
		{
			// The same rule applies: null or Yes/true selects the JSP route, and anything else
			// selects the jar route.
			if( (this.s_useWarFile != null) && (!this.s_useWarFile.equalsIgnoreCase("Yes") && !this.s_useWarFile.equalsIgnoreCase("true")))
			{

				this.b_useWarFile = false;
				if( (this.weblogicJarLoc == null) || ( (this.weblogicJarLoc.trim()).length() == 0) ) // If there is no value for weblogicJarloc, then by default it is blank
				{
					this.weblogicJarLoc = "";
				}
				this.weblogicJarLoc = WLCommandExecute.findAndReplaceString(this.weblogicJarLoc,"\\","/");
				// The jar location field persists across runs, so this check stops "/weblogic.jar"
				// from being appended again each time. For example, "D:\wl\lib" becomes
				// "D:/wl/lib/weblogic.jar" once.
				if(!this.weblogicJarLoc.endsWith("/weblogic.jar"))
				{
					this.weblogicJarLoc = this.weblogicJarLoc+"/weblogic.jar";
				}
			}
			else
			{

				this.b_useWarFile = true;
			}

			if(ssl != null)
			{
				// Boolean(String) is true only for "true" in any case, so "yes" leaves SSL off.
				this.isSsl = new Boolean(ssl).booleanValue();
			}
			
			
			protocol = isSsl ? "t3s" : "t3";
			if(this.url == null
				|| this.url.equals("")
				|| this.url.equalsIgnoreCase("none"))
			{
				tempHost = com.eg.IPV6Helper.getValidIPAddress(host);
				if(isSsl)
				{
					this.url = "https://"+tempHost+":"+port;
					protocol="t3s";
				}
				else
				{
					this.url = "http://"+tempHost+":"+port;
					protocol="t3";
				}
			}

			// The URL and protocol are printed only on the first run.
			if(this.isFirstTimeForDisplay)
			{
				System.out.println("URL :"+url);
				System.out.println(reportAndTestName+" : protocol "+protocol+"  isSsl"+isSsl);
				this.isFirstTimeForDisplay=false;
			}

			ArrayList measureList = returnValues();
			if(measureList != null)
			{
				int size = measureList.size();
				ArrayList tempDetails=new ArrayList();
				String tempStr =null;
				String currentInfo=null;
				int l = -1;
				int measurePos=0;
				for(int i=0;i<size;i++)
				{
					tempStr = ((String)measureList.get(i)).trim();
					l = tempStr.length();
					// The prefixes are 9 and 12 characters long, so "[eG_Measure]42" yields "42".
					// Lines with neither prefix are ignored.
					if(tempStr.startsWith("[eG_Info]"))
					{
						currentInfo=tempStr.substring(9,l);
					}
					else if(tempStr.startsWith("[eG_Measure]"))
					{

						tempDetails.add(tempStr.substring(12,l));
						measurePos++;
					}

					// Every sixth value flushes a set under the last info name seen. Fewer than
					// six values left at the end are never added.
					if(measurePos==6)
					{
						measurePos=0;

						System.out.println(reportAndTestName+" =====> "+currentInfo+" = "+tempDetails);

						this.addNewMeasure(currentInfo,tempDetails);

						tempDetails=new ArrayList();
					}
				}
			}
			else
			{
				// A null list means returnValues failed, so the run is flagged as a configuration
				// error.
				this.configError=true;
				System.out.println("ConfigError : "+reportAndTestName+" =====>  measureList = "+measureList);
				return;
			}
		}
		catch(Exception ex)
		{
			configError = true;
			System.out.println("Exception: "+entity+".computeMeasures():"+ex.toString());
			logToErrorFile("ERROR",reportAndTestName+": in computeMeasures() ",ex.toString());
			ex.printStackTrace();
			return;
		}
	}

	private ArrayList returnValues()
	{
		ArrayList measureValues = new ArrayList();
		WLCommandExecute wlce = null;
		
		try
		{
			if( (!this.b_useWarFile) )
			{
				// The jar route needs a non-blank host, port and user; the password may be empty
				// but not null. Returning null makes computeMeasures set configError.
				if( host == null ||
				        host.trim().length() == 0 ||
				        port == null ||
				        port.trim().length() == 0 ||
				        user == null ||
				        user.trim().length() == 0 ||
				        password == null )
				{
					logToErrorFile("Error", "getWLFileStore_cf.computeMeasures",
					               "Invalid arguments "+host+" "+port+" "+user);
					return null;
				}
				else
				{
					wlce = new WLCommandExecute();
					System.out.println(reportAndTestName+"  ===> calling WLCommandExecute  ");

					measureValues = wlce.executeProgramWL(weblogicJarLoc,host,port,user,password,protocol,"getWLFileStore_cf");
				}
			}
			else
			{

				System.out.println(reportAndTestName+"  ===> calling jsp");

				HitJSP_cf hjsp = new HitJSP_cf();
				hjsp.setReportAndTestName(reportAndTestName);

				// Only the password is URL-encoded. displayURL masks it so the logged URL does not
				// show it.
				String strURL = url+"/"+jspPath+"?host="+adminServerHost+"&port="+adminServerPort+"&userName="+user+"&password="+EgURLEncoder.encode(password, "UTF-8")+"&method=getWLFileStore_cf";
				String displayURL    = url+"/"+jspPath+"?host="+adminServerHost+"&port="+adminServerPort+"&userName="+user+"&password="+"*********&method=getWLFileStore_cf";
				System.out.println(reportAndTestName+"  Measure URL to hit manually in browser (replace password chars) :"+displayURL);
				// The timeout field is inherited and is passed along with the SSL flag.
				measureValues = hjsp.hitJSP(strURL,"WLFileStore_cf",isSsl,timeout);
			}
		}
		catch(Exception ex)
		{
			System.out.println("Exception: WLFileStore_cf.returnValues():"+ex.toString());
			ex.printStackTrace();
			return null;
		}

		return measureValues;
	}

	public static void main(String[] args)
	{
		WLFileStore_cf wlfs = new WLFileStore_cf(args);
		wlfs.computeMeasures(new Hashtable());
	}
}
