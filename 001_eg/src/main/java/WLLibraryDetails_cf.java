import com.eg.EgURLEncoder;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Configuration test reporting the library details of a Weblogic server
 */
public class WLLibraryDetails_cf extends GenericTest {
	
	/**
	 * Path of the JSP, relative to url, that serves the library details when the WAR route is
	 * used.
	 */
	private String jspPath = "egurkha/WeblogicConfig.jsp";
	private String host =  "";	  //Weblogic Server host name or IP
	private String port = ""; 	  //Weblogic Server port
	private String user = "weblogic"; //Weblogic user name
	private String password = "weblogic"; //password	
	private String url = "";
	private int version = 0;
	private boolean isSsl = false;
	private String s_useWarFile = "Yes";
	private boolean b_useWarFile = true;
	private String weblogicJarLoc = "";
	private String encryptPass = "";
	private String ssl = "";
	private String protocol = "t3";
	

	/** Creates a new instance of WLLibraryDetails_cf */
	public WLLibraryDetails_cf(String[] args) {
		super(args);
		setMeasureCount(26);
		setConfigInfoTestFlag(true);
		user = getValueForParam("user");
		password = getValueForParam("password");
		s_useWarFile = getValueForParam("useWarFile");
		host = getValueForParam("trgtHost");
		port = getValueForParam("port");
		weblogicJarLoc = getValueForParam("weblogicJarLocation");
		encryptPass = getValueForParam("encryptPass");		
		ssl = getValueForParam("ssl");
		url = getValueForParam("url");
		
	}

	/**
	 * computeMeasures(): computes ConfigurationDetails
	 */
	public void computeMeasures(java.util.Hashtable hashtable) {
		try {
			// A missing useWarFile value also selects the JSP route. Only "Yes" or "true" (any
			// case) keep it; any other value switches to weblogic.jar.
			if(s_useWarFile==null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true")) 
				b_useWarFile = true;
			else{
				b_useWarFile = false;
				// A blank location collapses to "", so the jar path below becomes just
				// "/weblogic.jar".
				if(weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0)
					weblogicJarLoc = "";
				// Backslashes become forward slashes, so "C:\bea\lib" ends up as
				// "C:/bea/lib/weblogic.jar".
				weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\", "/");
				if(!weblogicJarLoc.endsWith("/weblogic.jar"))
					weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
				
			}
			// The ssl parameter is read only when encryptPass is "true"; otherwise isSsl stays
			// false. Only "true" (any case) gives true.
			if(encryptPass!=null && encryptPass.equalsIgnoreCase("true")){
				if(ssl != null)
				isSsl = new Boolean(ssl).booleanValue();				
			}
			
			// A url is built only when none is given or it is "none". The t3s protocol follows
			// isSsl whether or not a url is supplied.
			if(isSsl==true)
				protocol = "t3s";
			if(url==null || url.equals("")|| url.equalsIgnoreCase("none")){
				if(isSsl==true){
				url="https://"+host+":"+port;
				protocol = "t3s";}
				else{
				url="http://"+host+":"+port;	
				protocol = "t3";}
			}						
			
		       
			ArrayList measures1 = returnValues();
			
			if(measures1 != null) {
				int validValues = measures1.size();				
				ArrayList values = new ArrayList();
				String categoryName = null;
				int state = -1;
				int countTokens = 0;
				
				for(int i = 0; i < validValues; i++) {
					String data = ((String) measures1.get(i)).trim();
					int length = data.length();
					// substring(9) drops the "[eG_Info]" prefix and substring(12) drops
					// "[eG_Measure]". A category applies to every measure line after it.
					if(data.startsWith("[eG_Info]")) {
						categoryName = data.substring(9, length);
					} 
					else if(data.startsWith("[eG_Measure]")) {
						values.add(data.substring(12, length));
						countTokens++;
					}//end of else if		
					// Each run of 25 measure values becomes one row under the latest category.
					// Values after the last full group of 25 are not added.
					if(countTokens==25){
						countTokens=0;
						addNewMeasure(categoryName, values);	
						values = new ArrayList();
						
					}
				}//end of for
				
			} else {
				// A null from returnValues means the data could not be fetched.
				configError = true;
			}//end of else-if
		
		} catch(Exception e) {
			configError = true;
			System.out.println("Exception: WLLibraryDetails_cf.computeMeasures():" + e.toString());
			e.printStackTrace();
		}//end of catch
	}//end of computeMeasures(java.util.Hashtable hashtable)

	/**
	 * returnValues(): fetches the raw lines either through the JSP or through weblogic.jar
	 */
	private ArrayList returnValues() {
		ArrayList results = new ArrayList();
		try {
			if (b_useWarFile){				
				HitJSP_cf hjsp = new HitJSP_cf();
				results = hjsp.hitJSP(url + "/" + jspPath + "?host=" + host + "&port=" + port + "&userName=" + user + "&password=" + EgURLEncoder.encode(password,"UTF-8") +
						"&method=getWLLibraryDetails_cf", "WLLibraryDetails_cf",isSsl,timeout);
			} else {
				// The password may be empty but not null. Returning null here makes
				// computeMeasures set configError.
				if(host == null || host.trim().length() == 0 || port == null || port.trim().length() == 0 || user == null || user.trim().length() == 0 || password == null)
				{
					logToErrorFile("Error","getThreadStats.computeMeasures","Invalid arguments " + host + " " + port + " " + user) ;
					return null;					
				}
				WLCommandExecute wec = new WLCommandExecute();
				results = wec.executeProgramWL(weblogicJarLoc,host,port,user,password,protocol,"getWLLibraryDetails_cf");				
			}//end of else 
		} catch(Exception e) {
			System.out.println("Exception: WLLibraryDetails_cf.returnValues():" + e.toString());
			e.printStackTrace();
			// Any failure yields null, so the caller flags a config error.
			return null;
		}//end of catch

		return results;
	}//end of returnValues()

	//Main function for test purposes
	public static void main(String[] args) {
		WLLibraryDetails_cf lbd = new WLLibraryDetails_cf(args);		
		lbd.computeMeasures(new Hashtable());		
	}//end of main(String[] args)

}//end of class WLLibraryDetails_cf
