/*
 * Reports the user and the group named in the Apache configuration file given by the
 * ApacheConfig_File parameter, each "-" when not found. With a local agent it reads the file
 * through EgHttpdConfig, except when the OS name contains "win" or "microsoft", in which case both
 * stay "-". For SSH or rexec agentless runs it parses the file remotely through ApacheParser. Any
 * exception sets configError.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class ApacheUserInfo_cf extends GenericTest 
{
	String 	configFile = "";
	
	public ApacheUserInfo_cf(String []args )
    {
        super( args );
        setMeasureCount( 2 );
		
        configFile = getValueForParam("ApacheConfig_File");
		setConfigInfoTestFlag( false );
    }
	
	public void computeMeasures( Hashtable params )
    {
        try {

			String user = "-";
			String group = "-";

			String OS = System.getProperty("os.name").toLowerCase();
			ArrayList result = new ArrayList();
			// Agentless runs that are neither SSH nor rexec add no measure.
			if(!meAgentless){
				if ( OS == null || OS.startsWith("win") || OS.indexOf("win") >= 0 ||
				OS.indexOf("microsoft")>=0)
				{
					// Windows reports placeholder values
					user = "-";
					group = "-";
				}
				else
				{
					EgHttpdConfig ehc = new EgHttpdConfig();
					ehc.readConfFile(configFile);
					if ( ehc.configParams.containsKey("User"))
						user = (String)ehc.configParams.get("User");
					if ( ehc.configParams.containsKey("Group"))
						group = (String)ehc.configParams.get("Group");
				}
					result.add(user);
					result.add(group);
					addNewMeasure(result);
                }
			else if(isSSH || isRexec) {
				// A user or password equal to none, in any letter case, is logged as a
				// configuration error and nothing is measured.
				if(aluser.equalsIgnoreCase("NONE") || alpassword.equalsIgnoreCase("none")) {
					errorMsg =  "Apache Server info is configured in Agentless and os/aluser can't be NONE for " + targetHost;
					logToErrorFile("ERROR", entity, errorMsg);
					configError = true;
					return;
				}
				String mode="";
				if(isSSH) mode = "ssh";
				else if(isRexec) mode = "rexec";
				ApacheParser ap = new ApacheParser(configFile, mode, targetHost, sshPort, aluser, alpassword);
				ap.parseConfig();	
				Hashtable uaHt = ap.getUser();

				if ( uaHt.containsKey("User"))
					user = (String)uaHt.get("User");
				if ( uaHt.containsKey("Group"))
					group = (String)uaHt.get("Group");
				result.add(user);
				result.add(group);
				addNewMeasure(result);
			}

        }catch(Exception ex){ 
		 	configError = true;
			ex.printStackTrace(); }
		
    }

    public static void main( String args[] )
    {
        ApacheUserInfo_cf obj = new ApacheUserInfo_cf( args );
	obj.computeMeasures( new Hashtable() ); 
    }
}
