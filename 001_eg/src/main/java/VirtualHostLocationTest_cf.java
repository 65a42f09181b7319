/*
 * Reports the values listed under each Location block of every Apache virtual host as config-info
 * measures. The constructor builds a parser on the configured file. computeMeasures re-parses it
 * locally, or swaps in a perfmon, ssh or rexec parser when agentless, then walks the nested tables
 * vhost → location → name → value list. Each list becomes one text measure named
 * token~M~location~M~name.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class VirtualHostLocationTest_cf extends GenericTest {

	String configFile="";
	ApacheParser ap=null;
	public VirtualHostLocationTest_cf(String argv[]) {
		super(argv);
		setMeasureCount(2);
		configFile=getValueForParam("ApacheConfig_File");
		ap = new ApacheParser(configFile);
		setConfigInfoTestFlag(true);  //Set this flag to flag test as a Config Info Test
	}
	
	public void computeMeasures(Hashtable options) {
		// When agentless but neither perfmon, ssh nor rexec applies, this lookup on the
		// constructor's unparsed parser is the table used below.
		Hashtable all=ap.getAllVirtualHostLocation();
		ArrayList al =new ArrayList();

		if (!meAgentless){
			ap.parseConfig();
			all=ap.getAllVirtualHostLocation();
			
		}else { 
			
			if (isPerfmon){
				 ap = new ApacheParser (configFile, "perfmon", targetHost);
				 ap.parseConfig();
				 all= ap.getAllVirtualHostLocation();
			}else if((isSSH)||(isRexec)){
				// The check ignores case. A user or password of "NONE" logs an error, flags a
				// config error and returns with no measures.
				if ((aluser.equalsIgnoreCase("NONE")) || (alpassword.equalsIgnoreCase("none"))) {
					errorMsg="Apache VirtualHost location is configured in Agentless and os/aluser can't be NONE for "+targetHost;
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
					 all= ap.getAllVirtualHostLocation();
					
				}
				
			}
		}
		
		if((all==null) || (all.isEmpty())){
			configError=true;
		}else{
			Iterator vhostIt=all.keySet().iterator();
			while(vhostIt.hasNext()){
				String vhost=(String)vhostIt.next();
				Hashtable allLoc=(Hashtable)all.get(vhost);
				
				// A vhost key holding several space-separated tokens is split, and each token gets
				// its own copy of every location measure. For example, key "a:80 b:80" with one
				// location and two names gives four measures.
				StringTokenizer st=new StringTokenizer(vhost.trim()," "); 
				while (st.hasMoreTokens()){
					String token=st.nextToken();
					Iterator allLocIt=allLoc.keySet().iterator();
					while(allLocIt.hasNext()){
						String loc=(String)allLocIt.next();
						Hashtable locVal=(Hashtable)allLoc.get(loc);
						String measurevalue="-";
						Iterator locValIt=locVal.keySet().iterator();
						while(locValIt.hasNext()){
							String nam=(String)locValIt.next();
							// Keys beginning with "<" produce no measure.
							if(nam.startsWith("<")){
								continue;
							}
							String measure=token.trim()+"~M~"+loc.trim()+"~M~"+nam.trim();
							ArrayList values=(ArrayList)locVal.get(nam);
							al=new ArrayList();
							// Reset for each name, so a null or empty list reports "-" rather than
							// the previous name's text.
							measurevalue="-";
							if((values!=null)&&(!values.isEmpty())){
								// Values are joined with commas in list order, so ["GET","POST"]
								// gives "GET,POST".
								for(int i=0;i<values.size();i++){
									String value=(String) values.get(i);
									if(i==0){
										measurevalue=value;
									}else{
										measurevalue=measurevalue+","+value;
									}
								}
							}
							al.add(measurevalue);
							addNewMeasure(measure,al);
						}
						
					}
					
				}
			}
		}
	}
	
	public static void main(String argv[]) {
		Hashtable arg=new Hashtable();
		VirtualHostLocationTest_cf test=new VirtualHostLocationTest_cf(argv);
		test.computeMeasures(arg);
	}

}
