/*
 * Lists the LoadModule directives of an Apache configuration file as one measure per module, with
 * the module file path as its value. An ApacheParser is built for the access mode in use: local,
 * perfmon, or ssh/rexec with credentials. It parses the file named by ApacheConfig_File and
 * returns the directive lines, and each line is then split into name and path.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/*
 * Purpose         :  Used to collect List of Apache Loaded Modules
 */
public class ApacheLoadedModulesTest_cf extends GenericTest{
	
	String configFile = "";
	ApacheParser ap = null;
	
	public ApacheLoadedModulesTest_cf(String params[]){
		super(params);
		setMeasureCount(2);
		configFile = getValueForParam("ApacheConfig_File");
		setConfigInfoTestFlag(true);
	}		
	
	public void computeMeasures(Hashtable params){
  		
		try{
			    
			String status = "-";
			ArrayList tmpStatus = new ArrayList();
  			ArrayList allInfoVector = new ArrayList();
			
   			//per entity code...
  			if(!meAgentless){
  				ap = new ApacheParser(configFile);
  				ap.parseConfig();
  				allInfoVector = ap.getAttribute("LoadModule");
  			}else if(isPerfmon){
  				ap = new ApacheParser(configFile,"perfmon",targetHost);
				ap.parseConfig();
				allInfoVector = ap.getAttribute("LoadModule");
			}else if(isSSH || isRexec){
				
				// Remote access needs real credentials; a "none" user or password records an error
				// and stops before any parse.
				if (aluser.equalsIgnoreCase("NONE") || alpassword.equalsIgnoreCase("none")) {
					errorMsg = "Apache Loaded modules  is configured in Agentless and os/aluser can't be NONE for "+targetHost;
  					logToErrorFile("ERROR", entity, errorMsg);
  					configError = true;	
  					return;	
				}
  				String type = "";
				if(isSSH)	
		   			type = "ssh";
	   			else if(isRexec)
  					type = "rexec";
  				ap = new ApacheParser(configFile,type,targetHost,sshPort,aluser,alpassword);
    			ap.parseConfig();
    			allInfoVector = ap.getAttribute("LoadModule");
  				
			}
  			
  			// No LoadModule lines, including the case where no access branch ran, marks a
  			// configuration error rather than reporting nothing.
  			if(allInfoVector == null || allInfoVector.isEmpty()){
  				configError = true;	
  				return ;	
	  		}
  			
  			for(int i=0;i<allInfoVector.size();i++){
  				String  modsPathLine = (String)allInfoVector.get(i);
  				modsPathLine = modsPathLine.trim();
  				// Splits at the last space, so "rewrite_module modules/mod_rewrite.so" gives name
  				// "rewrite_module" and path "modules/mod_rewrite.so". A line with no space makes
  				// substring throw, and the outer catch then sets configError.
  				int indx = modsPathLine.lastIndexOf(" ");
  				String  modName = modsPathLine.substring(0,indx);
  				String modsPath = modsPathLine.substring(indx+1);
  				ArrayList modVec = new ArrayList();
  				modVec.add(modsPath);
  				addNewMeasure(modName,modVec);
  			}
			
	   			
			
		}catch(Exception e){ configError = true; e.printStackTrace();}
		
		}
	
	/**
	 * Joins the values with commas in list order; a null or empty list gives "-".
	 */
	public String getMeasureValue(ArrayList arrObj){
		if(arrObj == null || arrObj.isEmpty()) return "-";
		String status = "-";
    		for(int i=0;i<arrObj.size();i++){
      	 		String tmpVal = (String)arrObj.get(i);
	       	 	if(i == 0) status = tmpVal;
	       	 	else status += ","+tmpVal;
      		}
      	return status;
  	}
  	
  	public static void main(String arg[]){
  			
  			ApacheLoadedModulesTest_cf ts = new ApacheLoadedModulesTest_cf(arg);
  			ts.computeMeasures(new Hashtable());
  			
  			
  			return;
  		
  	}
		
}
