/*
 * Turns the per-server table kept under reportingName in authRadiusServersHash into one measure
 * row per server key. computeMeasures calls collectMetrics() first, then looks up the table, then
 * reads each entry's 18-item list by position. Empty text and null or negative numbers become "-",
 * and an 18-string row goes to addNewMeasure. Any exception ends the pass and sets configError,
 * and rows already added stay. main runs a single pass.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAuthRadiusServer_cf extends CtxNsConfigTestBase{

	/**
	 * Hands the arguments to the base, passes the inherited measureCount to setMeasureCount and
	 * sets the config-info test flag to true.
	 */
	public CtxNsAuthRadiusServer_cf(String argv[]){
		super(argv);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params){
		try{
			collectMetrics();	// Get server current statistics
			Hashtable tempHash = null;
			// A missing top-level table or no entry for reportingName leaves tempHash null, and
			// the check below then returns without adding rows or setting configError.
			if(authRadiusServersHash != null && authRadiusServersHash.containsKey(reportingName)){
				tempHash = (Hashtable)authRadiusServersHash.get(reportingName);
			}
			// null check
			if(tempHash == null || tempHash.size() == 0){
				return;
			}
			// Hashtable key enumeration has no defined order, so servers may be reported in any
			// order.
			Enumeration serversList = tempHash.keys();
			while(serversList.hasMoreElements()){
				String server = (String)serversList.nextElement();
				ArrayList aList = (ArrayList) tempHash.get(server);
				// null check
				if(aList != null && aList.size() >= 18){
					String name = (String) aList.get(0);
					
					String ipaddress = (String) aList.get(1);
					
					Integer port = (Integer) aList.get(2);
					
					Long timeout = (Long)aList.get(3);
					
					String defaultauthenticationgroup = (String) aList.get(4);
					
					String secret = (String)aList.get(5);
					
					String state = (String)aList.get(6);
					
					Long authtimeout = (Long)aList.get(7);
					
					String responseCode = (String) aList.get(8);
					
					Long sessiontimeout = (Long) aList.get(9);
					
					String sessiontimeoutLeft = (String) aList.get(10);
					
					Long totalConnections = (Long) aList.get(11);
					
					Long openConnections = (Long) aList.get(12);
					
					Long totalRequests = (Long) aList.get(13);
					
					Long totalResponse = (Long) aList.get(14);
					
					String accountingPort = (String) aList.get(15);
					
					String accountSessionID = (String) aList.get(16);
					
					String acctserverstatus = (String) aList.get(17);
					
					if(name==null||name.length()<=0){
						name="-";
					}
					
					if(ipaddress==null||ipaddress.length()<=0){
						ipaddress="-";
					}
					
					String portStr="-";
					// -5 is a negative start value, so a null port takes the "-" branch. Example:
					// port 1812 gives "1812", while null or -1 gives "-".
					int portValue = -5;
					if(port!=null){
						portValue = port.intValue();
					}
					if(portValue>=0){
						portStr=portValue+"";
					}
					
					String timeoutStr="-";
					// The Long timeout is narrowed with intValue(), and the same null-or-negative
					// rule as port applies. The same pattern repeats for the other five numeric
					// fields below.
					int timeoutValue = -5;
					if(timeout!=null){
						timeoutValue = timeout.intValue();
					}
					if(timeoutValue>=0){
						timeoutStr=timeoutValue+"";
					}
					
					if(defaultauthenticationgroup==null||defaultauthenticationgroup.length()<=0){
						defaultauthenticationgroup="-";
					}
					
					if(secret==null||secret.length()<=0){
						secret="-";
					}
					
					if(state==null||state.length()<=0){
						state="-";
					}
					
					String authtimeoutStr="-";
					int authtimeoutValue = -5;
					if(authtimeout!=null){
						authtimeoutValue = authtimeout.intValue();
					}
					if(authtimeoutValue>=0){
						authtimeoutStr=authtimeoutValue+"";
					}
					
					if(responseCode==null||responseCode.length()<=0){
						responseCode="-";
					}
					
					String sessiontimeoutStr="-";
					int sessiontimeoutValue = -5;
					if(sessiontimeout!=null){
						sessiontimeoutValue = sessiontimeout.intValue();
					}
					if(sessiontimeoutValue>=0){
						sessiontimeoutStr=sessiontimeoutValue+"";
					}
					
					if(sessiontimeoutLeft==null||sessiontimeoutLeft.length()<=0){
						sessiontimeoutLeft="-";
					}
					
					String totalConnectionsStr="-";
					int totalConnectionsValue = -5;
					if(totalConnections!=null){
						totalConnectionsValue = totalConnections.intValue();
					}
					if(totalConnectionsValue>=0){
						totalConnectionsStr=totalConnectionsValue+"";
					}
					
					String openConnectionsStr="-";
					int openConnectionsValue = -5;
					if(openConnections!=null){
						openConnectionsValue = openConnections.intValue();
					}
					if(openConnectionsValue>=0){
						openConnectionsStr=openConnectionsValue+"";
					}
					
					String totalRequestsStr="-";
					int totalRequestsValue = -5;
					if(totalRequests!=null){
						totalRequestsValue = totalRequests.intValue();
					}
					if(totalRequestsValue>=0){
						totalRequestsStr=totalRequestsValue+"";
					}
					
					String totalResponseStr="-";
					int totalResponseValue = -5;
					if(totalResponse!=null){
						totalResponseValue = totalResponse.intValue();
					}
					if(totalResponseValue>=0){
						totalResponseStr=totalResponseValue+"";
					}
					
					if(accountingPort==null||accountingPort.length()<=0){
						accountingPort="-";
					}
					
					if(accountSessionID==null||accountSessionID.length()<=0){
						accountSessionID="-";
					}
					
					if(acctserverstatus==null||acctserverstatus.length()<=0){
						acctserverstatus="-";
					}
					
					// Position n of this row comes from index n-1 of aList, so a new field has to
					// go in at the same place in both lists.
					ArrayList valuesList = new ArrayList();
					valuesList.add(name);  // 1
					valuesList.add(ipaddress); //2
					valuesList.add(portStr); //3
					valuesList.add(timeoutStr); //4
					valuesList.add(defaultauthenticationgroup); //5
					valuesList.add(secret); //6
					valuesList.add(state); //7
					valuesList.add(authtimeoutStr); //8
					valuesList.add(responseCode); //9
					valuesList.add(sessiontimeoutStr); //10
					valuesList.add(sessiontimeoutLeft); //11
					valuesList.add(totalConnectionsStr); //12
					valuesList.add(openConnectionsStr); //13
					valuesList.add(totalRequestsStr); //14
					valuesList.add(totalResponseStr); //15
					valuesList.add(accountingPort); //16
					valuesList.add(accountSessionID); //17
					valuesList.add(acctserverstatus); //18
					
					// The row is keyed by the server key from tempHash, not by the name read from
					// index 0.
					addNewMeasure(server, valuesList);
				}
			}			
		} catch(Exception e){
			// The exception is not logged, so configError is the only trace, and servers not yet
			// reached get no row.
			configError = true;
		}
	}

	/**
	 * Runs one pass from the command line with an empty settings table.
	 */
	public static void main(String s[]){
		Hashtable settingsHash = new Hashtable();
		new CtxNsAuthRadiusServer_cf(s).computeMeasures(settingsHash);
	}
}
