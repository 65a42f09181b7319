/*
 * Turns the server table kept under reportingName in authTacacsServersHash into one six-column row
 * per server key, after collectMetrics() runs. Text fields become "-" when null or empty, and the
 * Integer port and Long timeout become "-" when null or negative. Lists shorter than 6 are
 * skipped. Any exception, such as a wrong element type at a cast, ends the pass and sets
 * configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAuthTacacsServer_cf extends CtxNsConfigTestBase{

	public CtxNsAuthTacacsServer_cf(String argv[]){
		super(argv);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params){
		try{
			collectMetrics();	// Get server current statistics
			Hashtable tempHash = null;
			if(authTacacsServersHash != null && authTacacsServersHash.containsKey(reportingName)){
				tempHash = (Hashtable)authTacacsServersHash.get(reportingName);
			}
			// null check
			if(tempHash == null || tempHash.size() == 0){
				return;
			}
			Enumeration serversList = tempHash.keys();
			while(serversList.hasMoreElements()){
				String server = (String)serversList.nextElement();
				ArrayList aList = (ArrayList) tempHash.get(server);
				// null check
				if(aList != null && aList.size() >= 6){
					String name = (String) aList.get(0);
					
					Integer serverPort = (Integer) aList.get(1);
					
					Long timeout = (Long) aList.get(2);
					
					String state = (String)aList.get(3);
					
					String tacacsServerTrafficDomain = (String)aList.get(4);
					
					String groupedServerGroupName = (String) aList.get(5);
										
					if(name==null||name.length()<=0){
						name="-";
					}
					
					String serverPortStr="-";
					// -5 lets a null port take the "-" branch. Port 49 gives "49", and port -1
					// gives "-".
					int serverPortValue = -5;
					if(serverPort!=null){
						serverPortValue = serverPort.intValue();
					}
					if(serverPortValue>=0){
						serverPortStr=serverPortValue+"";
					}
					
					String timeoutStr="-";
					int timeoutValue = -5;
					if(timeout!=null){
						timeoutValue = timeout.intValue();
					}
					if(timeoutValue>=0){
						timeoutStr=timeoutValue+"";
					}
					
					if(state==null||state.length()<=0){
						state="-";
					}
					
					if(tacacsServerTrafficDomain==null||tacacsServerTrafficDomain.length()<=0){
						tacacsServerTrafficDomain="-";
					}
					
					if(groupedServerGroupName==null||groupedServerGroupName.length()<=0){
						groupedServerGroupName="-";
					}
					
					ArrayList valuesList = new ArrayList();
					valuesList.add(name); //1
					valuesList.add(serverPortStr); //2
					valuesList.add(timeoutStr);//3
					valuesList.add(state); //4
					valuesList.add(tacacsServerTrafficDomain); //5
					valuesList.add(groupedServerGroupName); //6

					// Keyed by the table key, not by name, with columns in index order 0 to 5.
					addNewMeasure(server, valuesList);
				}
			}			
		} catch(Exception e){
			configError = true;
		}
	}

	public static void main(String s[]){
		Hashtable settingsHash = new Hashtable();
		new CtxNsAuthTacacsServer_cf(s).computeMeasures(settingsHash);
	}
}
