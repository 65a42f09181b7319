/*
 * Reports the modules listed under each Location block of every Apache virtual host as config-info
 * measures. The parser is re-parsed locally, or replaced by a perfmon, ssh or rexec parser when
 * agentless, and its vhost → location → module → value-list tables are walked. Each module becomes
 * one text measure named vhost~M~location~M~module, with the text built by getMeasureValue.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class VirtualHostModules_cf extends GenericTest {

	String configFile="";
	ApacheParser ap=null;
	public VirtualHostModules_cf(String argv[]) {
		super(argv);
		setMeasureCount(2);
		configFile=getValueForParam("ApacheConfig_File");
		ap = new ApacheParser(configFile);
		setConfigInfoTestFlag(true);  //Set this flag to flag test as a Config Info Test
	}
	
	public void computeMeasures(Hashtable options) {
		// Starts empty, so an agentless run that is neither perfmon, ssh nor rexec reaches the
		// config-error branch below.
		Hashtable vhostLocModules=new Hashtable();
		ArrayList al =new ArrayList();

		if (!meAgentless){
			ap.parseConfig();
			vhostLocModules=ap.getAllVirtualHostLocationModules();
			
		}else { 
			
			if (isPerfmon){
				 ap = new ApacheParser (configFile, "perfmon", targetHost);
				 ap.parseConfig();
				 vhostLocModules= ap.getAllVirtualHostLocationModules();
			}else if((isSSH)||(isRexec)){
				// The check ignores case. A "NONE" user or password logs an error, flags a config
				// error and returns before any measure is added.
				if ((aluser.equalsIgnoreCase("NONE")) || (alpassword.equalsIgnoreCase("none"))) {
					errorMsg="Apache Host Module test is configured in Agentless and os/aluser can't be NONE for "+targetHost;
					logToErrorFile("ERROR",entity,errorMsg);
					configError=true;
					return;
				}else{
					String method="";
					if (isSSH){
						method="ssh";
					}else if(isRexec){
						method="rexec";
					}
					
					 ap = new ApacheParser(configFile, method,targetHost, sshPort, aluser, alpassword);
					 ap.parseConfig();
					 vhostLocModules= ap.getAllVirtualHostLocationModules();
					
				}
				
			}
		}
		
		// A null or empty table flags a config error instead of reporting measures.
		if((vhostLocModules==null) || (vhostLocModules.isEmpty())){
			configError=true;
		}else{
			Iterator vhostIt=vhostLocModules.keySet().iterator();
			while(vhostIt.hasNext()){
				String vhost=(String)vhostIt.next();
				Hashtable allLocation=(Hashtable)vhostLocModules.get(vhost);
				Iterator allLocIt=allLocation.keySet().iterator();
				String location="";
				String measurevalue="-";
				while(allLocIt.hasNext()){
					location=(String)allLocIt.next();
					// A location key beginning with "<" is skipped together with all of its
					// modules.
					if(location.startsWith("<")){
						continue;
					}
					Hashtable locModules=(Hashtable)allLocation.get(location);
					Iterator allloclModuleIt=locModules.keySet().iterator();
					String module="";
					while(allloclModuleIt.hasNext()){
						module=(String)allloclModuleIt.next();
						// The whole vhost key is used, trimmed but not split on spaces.
						String measure=vhost.trim()+"~M~"+location.trim()+"~M~"+module.trim();
						measurevalue=getMeasureValue((ArrayList)locModules.get(module));
						al=new ArrayList();			
						al.add(measurevalue);
						addNewMeasure(measure,al);
					}
				}
			}
		}
	}
	
	/**
	 * Joins the list with commas in order, or returns "-" for a null or empty list. For example,
	 * ["a","b","c"] gives "a,b,c".
	 */
	public String getMeasureValue(ArrayList values){
		String value="";
		String measurevalue="-";
		if((values!=null)&&(!values.isEmpty())){
			for(int i=0;i<values.size();i++){
				value=(String) values.get(i);
				if(i==0){
					measurevalue=value;
				}else{
					measurevalue=measurevalue+","+value;
				}
			}
		}
		return measurevalue;
	}
	
	public static void main(String argv[]) {
		Hashtable arg=new Hashtable();
		VirtualHostModules_cf test=new VirtualHostModules_cf(argv);
		test.computeMeasures(arg);
	}

}
