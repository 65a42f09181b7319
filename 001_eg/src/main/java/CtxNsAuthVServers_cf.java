/*
 * Turns the virtual-server table kept under reportingName in authVServersHash into one 39-column
 * row per table key, after collectMetrics() runs. Each entry's list is read by position. Text
 * becomes "-" when null or empty, Integer and Long numbers become "-" when null or negative (Longs
 * go through getLongAsString), and Booleans become "true", "false" or "-". Missing data prints a
 * message and returns without setting configError. An exception prints a message, sets configError
 * and drops the remaining entries.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAuthVServers_cf extends CtxNsConfigTestBase{

	public CtxNsAuthVServers_cf(String argv[]){
		super(argv);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params){
		try{
			collectMetrics();	// Get server current statistics
			Hashtable tempHash = null;
			if(authVServersHash != null && authVServersHash.containsKey(reportingName)){
				tempHash = (Hashtable)authVServersHash.get(reportingName);
			}
			// null check
			if(tempHash == null || tempHash.size() == 0){
				// This return leaves configError untouched, so an empty or absent table is not
				// counted as an error.
				System.out.println("["+entity+"] vServersHash is null or vServersHash Size is zero, So return!");
				return;
			}
			// Hashtable key enumeration order is undefined, so rows are added in no fixed order.
			Enumeration serversList = tempHash.keys();
			while(serversList.hasMoreElements()){
				String vservername = (String)serversList.nextElement();
				ArrayList aList = (ArrayList) tempHash.get(vservername);
				// null check
				if(aList != null && aList.size() >= 39){
					String name = (String) aList.get(0);
					
					String stateStr = (String) aList.get(1);
					
					// The casts fix the type per index: 2 and 6 are Integer; 16, 19, 21, 23, 24,
					// 28, 33, 35 and 36 are Long; 37 and 38 are Boolean; the rest are String. A
					// wrong type throws ClassCastException and ends the pass.
					Integer port = (Integer) aList.get(2);
					
					String ipaddress = (String) aList.get(3);
					
					String protocol = (String)aList.get(4);
					
					String type = (String)aList.get(5);
					
					Integer health = (Integer)aList.get(6);
					
					String vsvrIPPort = (String) aList.get(7);
					
					String vsvrServiceType = (String) aList.get(8);
					
					String primaryIP = (String) aList.get(9);
					
					String state = (String)aList.get(10);
					
					String vServerCharacteristics = (String) aList.get(11);
					
					String vsvrServiceState = (String) aList.get(12);
					
					String svrState = (String) aList.get(13);
					
					String bindedServices = (String) aList.get(14);
					
					String totalBindedServices = (String) aList.get(15);
					
					// Long fields are converted as they are read, so they need none of the "-"
					// checks below, because getLongAsString already returns "-" for null or
					// negative.
					String totalDownBindedServices = getLongAsString((Long) aList.get(16));
					
					String routeStatus = (String)aList.get(17);
					
					String totalBoundServices = (String)aList.get(18);
					
					String flags = getLongAsString((Long)aList.get(19));
					
					String totalNonFunctionActiveBindedServices = (String)aList.get(20);
					
					String tcpProfileName = getLongAsString((Long)aList.get(21));
					
					String totalInactiveServices = (String)aList.get(22);
					
					String vServerConfiguration = getLongAsString((Long)aList.get(23));
					
					String remoteLoggingServer = getLongAsString((Long)aList.get(24));
					
					String certificateDetails = (String)aList.get(25);
					
					String vServerServiceGroupType = (String)aList.get(26);
					
					String persistenceMode = (String)aList.get(27);
					
					String totalactiveservicegroups = getLongAsString((Long)aList.get(28));
					
					String directDomain = (String)aList.get(29);
					
					String policies = (String)aList.get(30);
					
					String portRangeStart = (String)aList.get(31);
					
					String portRangeEnd = (String)aList.get(32);
					
					String lastTransitionTime = getLongAsString((Long)aList.get(33));
					
					String vServerIDLE = (String)aList.get(34);
					
					String effectiveNoAuthItems = getLongAsString((Long)aList.get(35));
					
					String effectiveTotalItems = getLongAsString((Long)aList.get(36));
					
					Boolean httpsredirecturlflag = (Boolean)aList.get(37);
					Boolean where = (Boolean)aList.get(38);
					
					if(name==null||name.length()<=0){
						name="-";
					}
					
					if(stateStr==null||stateStr.length()<=0){
						stateStr="-";
					}
					
					String portStr="-";
					// -5 is a negative start value, so a null port lands on "-". Port 443 gives
					// "443".
					int portValue = -5;
					if(port!=null){
						portValue = port.intValue();
					}
					if(portValue>=0){
						portStr=portValue+"";
					}
					
					if(ipaddress==null||ipaddress.length()<=0){
						ipaddress="-";
					}
					
					if(protocol==null||protocol.length()<=0){
						protocol="-";
					}
					
					if(type==null||type.length()<=0){
						type="-";
					}
					
					String healthStr="-";
					// Health follows the same rule: 100 gives "100", 0 is kept as "0", and null or
					// -1 gives "-".
					int healthValue = -5;
					if(health!=null){
						healthValue = health.intValue();
					}
					if(healthValue>=0){
						healthStr=healthValue+"";
					}
					
					
					if(vsvrIPPort==null||vsvrIPPort.length()<=0){
						vsvrIPPort="-";
					}
					
					if(vsvrServiceType==null||vsvrServiceType.length()<=0){
						vsvrServiceType="-";
					}
					
					if(primaryIP==null||primaryIP.length()<=0){
						primaryIP="-";
					}
					
					if(state==null||state.length()<=0){
						state="-";
					}
					
					if(vServerCharacteristics==null||vServerCharacteristics.length()<=0){
						vServerCharacteristics="-";
					}
					
					if(vsvrServiceState==null||vsvrServiceState.length()<=0){
						vsvrServiceState="-";
					}
					
					if(svrState==null||svrState.length()<=0){
						svrState="-";
					}
					
					if(bindedServices==null||bindedServices.length()<=0){
						bindedServices="-";
					}
					
					if(totalBindedServices==null||totalBindedServices.length()<=0){
						totalBindedServices="-";
					}
					
					if(routeStatus==null||routeStatus.length()<=0){
						routeStatus="-";
					}
					
					if(totalBoundServices==null||totalBoundServices.length()<=0){
						totalBoundServices="-";
					}
					
					if(totalNonFunctionActiveBindedServices==null||totalNonFunctionActiveBindedServices.length()<=0){
						totalNonFunctionActiveBindedServices="-";
					}
					
					if(totalInactiveServices==null||totalInactiveServices.length()<=0){
						totalInactiveServices="-";
					}
					
					if(certificateDetails==null||certificateDetails.length()<=0){
						certificateDetails="-";
					}
					
					if(vServerServiceGroupType==null||vServerServiceGroupType.length()<=0){
						vServerServiceGroupType="-";
					}
					
					if(persistenceMode==null||persistenceMode.length()<=0){
						persistenceMode="-";
					}
					
					if(directDomain==null||directDomain.length()<=0){
						directDomain="-";
					}
					
					if(policies==null||policies.length()<=0){
						policies="-";
					}
					
					if(portRangeStart==null||portRangeStart.length()<=0){
						portRangeStart="-";
					}
					
					if(portRangeEnd==null||portRangeEnd.length()<=0){
						portRangeEnd="-";
					}
					
					if(vServerIDLE==null||vServerIDLE.length()<=0){
						vServerIDLE="-";
					}
					
					// Boolean.toString gives "true" or "false", and a null Boolean gives "-".
					String httpsredirecturlflagStr = (httpsredirecturlflag!=null)?httpsredirecturlflag.toString():"-";
					String whereStr = (where!=null)?where.toString():"-";
					
					// Column n of the row comes from index n-1 of aList, so a new field has to go
					// in at the same position in both lists.
					ArrayList valuesList = new ArrayList();
					valuesList.add(name); //1
					valuesList.add(stateStr); //2
					valuesList.add(portStr); //3
					valuesList.add(ipaddress); //4
					valuesList.add(protocol); //5
					valuesList.add(type); //6
					valuesList.add(healthStr); //7
					valuesList.add(vsvrIPPort); //8
					valuesList.add(vsvrServiceType);//9
					valuesList.add(primaryIP); //10
					valuesList.add(state); //11
					valuesList.add(vServerCharacteristics); //12
					valuesList.add(vsvrServiceState); //13
					valuesList.add(svrState); //14
					valuesList.add(bindedServices); //15
					valuesList.add(totalBindedServices); //16
					valuesList.add(totalDownBindedServices); //17
					valuesList.add(routeStatus);  // 18
					valuesList.add(totalBoundServices);// 19
					valuesList.add(flags); //20
					valuesList.add(totalNonFunctionActiveBindedServices); //21
					valuesList.add(tcpProfileName); // 22
					valuesList.add(totalInactiveServices); //23
					valuesList.add(vServerConfiguration); // 24
					valuesList.add(remoteLoggingServer); // 25
					valuesList.add(certificateDetails); // 26
					valuesList.add(vServerServiceGroupType);// 27
					valuesList.add(persistenceMode); //28
					valuesList.add(totalactiveservicegroups); //29
					valuesList.add(directDomain); //30
					valuesList.add(policies); // 31
					valuesList.add(portRangeStart); //32
					valuesList.add(portRangeEnd); //33
					valuesList.add(lastTransitionTime); //34
					valuesList.add(vServerIDLE); //35
					valuesList.add(effectiveNoAuthItems); // 36
					valuesList.add(effectiveTotalItems); //37
					valuesList.add(httpsredirecturlflagStr); //38
					valuesList.add(whereStr); //39
					
					// Keyed by the table key vservername, not by the name read from index 0.
					addNewMeasure(vservername, valuesList);									
				}
			}			
		} catch(Exception e){
			// The exception text and entity go to standard output, and entries not yet reached get
			// no row.
			System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time "+e);
			configError = true;
		}
	}
	
	/**
	 * Formats a Long as decimal text, or "-" when it is null or negative. Example: 0 gives "0",
	 * 3600 gives "3600", and -1 gives "-". The catch only prints a message, and the method still
	 * returns the current returnStr.
	 */
	private String getLongAsString(Long trafficDomain){
		String returnStr = "-";
		try{
			long longValue = -5;
			if(trafficDomain != null){
				longValue = trafficDomain.longValue();
			}
			if(longValue >= 0){
				returnStr = longValue+"";
			}
		}catch(Exception e){
			System.out.println("["+entity+"] Exception occur will running getLongAsString() method. \n"+e);
		}
		return returnStr;
	}

	/**
	 * Runs one pass from the command line with an empty settings table.
	 */
	public static void main(String s[]){
		Hashtable settingsHash = new Hashtable();
		new CtxNsAuthVServers_cf(s).computeMeasures(settingsHash);
	}
}
