/*
 * Adds one measure per virtual host address and setting from the Apache configuration file named
 * by ApacheConfig_File. ApacheParser is built for local reading in the constructor and rebuilt for
 * perfmon, SSH or rexec agentless runs. getAllVirtualHostInfo returns a table keyed by address
 * text, whose values map each setting to a value list. Keys starting with "<" are skipped, and an
 * empty or null result sets configError.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class ApacheVirtualHostTest_cf extends GenericTest 
{
	String 	configFile = "";
    ApacheParser ap = null; 
	
	public ApacheVirtualHostTest_cf(String []args )
    {
        super( args );
        setMeasureCount( 2 );
		
        configFile = getValueForParam("ApacheConfig_File");
        ap = new ApacheParser(configFile);
		setConfigInfoTestFlag( true );
    }
	
	public void computeMeasures( Hashtable params )
    {
		
		Hashtable allVHInfo = new Hashtable();
		if(!meAgentless) {
	    	ap.parseConfig();	
			allVHInfo = ap.getAllVirtualHostInfo();
		}else if(isPerfmon) {
			ap = new ApacheParser(configFile, "perfmon", targetHost);
			ap.parseConfig();	
			allVHInfo = ap.getAllVirtualHostInfo();
		}else if(isSSH || isRexec){
			if(aluser.equalsIgnoreCase("NONE") || alpassword.equalsIgnoreCase("none")) {
				errorMsg =  "Apache Server info is configured in Agentless and os/aluser can't be NONE for " + targetHost;
				logToErrorFile("ERROR", entity, errorMsg);
				configError = true;
				return;
			}
			String mode="";
			if(isSSH) mode = "ssh";
			else if(isRexec) mode = "rexec";
	    	ap = new ApacheParser(configFile, mode, targetHost, sshPort, aluser, alpassword);
	    	ap.parseConfig();	
			allVHInfo = ap.getAllVirtualHostInfo();

		}
		if(allVHInfo == null || allVHInfo.isEmpty()) {configError = true;return;}
		Set ips = allVHInfo.keySet();
		for ( Iterator it =ips.iterator(); it.hasNext(); )
		{
			String vhIp = (String)it.next();
			Hashtable vh = (Hashtable)allVHInfo.get(vhIp);
			Set keys = vh.keySet();


			// A key may hold several space-separated addresses. Each address gets its own copy of
			// the settings, named address~M~key.
			StringTokenizer st = new StringTokenizer(vhIp.trim()," ");
			while (st.hasMoreTokens()) {
				String vHost = st.nextToken();
				Iterator kit = keys.iterator();

				while ( kit.hasNext() )
				{
					String key = (String)kit.next();
					key = key.trim();
					
					if ( key.startsWith("<") )
							continue;
					addNewMeasure(vHost.trim()+"~M~"+key,(ArrayList)vh.get(key));
				}
				
			}
		}

        
    }

    public static void main( String args[] )
    {
        ApacheVirtualHostTest_cf obj = new ApacheVirtualHostTest_cf( args );
		obj.computeMeasures( new Hashtable() ); 
    }
}
