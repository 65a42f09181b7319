/*
 * Collects JDBC connection-pool measures for a WebLogic server and reports twelve values per pool
 * through addNewMeasure. computeMeasures reads its parameters and settles the WebLogic major
 * version, either by parsing the version parameter or by calling discovery. It then takes one of
 * three sources: an SNMP walk via WLJDBCTestUsingSNMP for versions below 6, an external program
 * run against weblogic.jar, or a JSP fetched through getMeasuresFromJSP. Cumulative counters
 * become per-interval rates because each pool's previous totals are kept in lastMeasures.
 * populateLastMeasures loads those totals before a pool is reported, saveLastMeasures writes them
 * to newLastMeasures afterwards, and newLastMeasures becomes lastMeasures after a full pass.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class WLJDBCTest extends WLBaseTest
{
	/**
	 * Previous cumulative totals of the pool being processed, loaded by populateLastMeasures; -5
	 * means no earlier sample exists, which makes all three rate measures report -5.
	 */
	private double connectionsTotalCount_last=-5;
	private double leakedConnectionCount_last=-5;
	private double failuresToReconnectCount_last=-5;
	
	/**
	 * Maps pool name to the previous pass's "total,leaked,failures" string; it is replaced by
	 * newLastMeasures after a full pass and emptied on early failures, so every pool then restarts
	 * without rates.
	 */
	private Hashtable lastMeasures = new Hashtable();
	/**
	 * Filled during the current pass by saveLastMeasures; only pools reported successfully in this
	 * pass are carried to the next one.
	 */
	private Hashtable newLastMeasures = new Hashtable();
	private String s_useWarFile = "Yes";
	private String protocol = "t3";
	
	private boolean b_useWarFile = true; 
    private String weblogicJarLoc = "";

	public WLJDBCTest (String args[])
	{
		super(args);
		// Twelve matches the length of every measure list built in computeMeasures.
		setMeasureCount(12);
		isDynamicInfoTest = true;
	}
	public void computeMeasures(Hashtable params){
		user = getValueForParam("user");
		password = getValueForParam("password");
		server = getValueForParam("server");
		ssl = getValueForParam("ssl");
		url = getValueForParam("url");
		s_useWarFile = getValueForParam("useWarFile");
		// A missing useWarFile parameter counts as Yes, so the JSP path is the default.
		if(s_useWarFile == null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true")){
			b_useWarFile = true;
		}else{
			b_useWarFile = false;
			weblogicJarLoc = getValueForParam("weblogicJarLocation");
	        if(weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0){
	            weblogicJarLoc = "";
	        }
	        // Backslashes become forward slashes and the jar name is appended, e.g. C:\bea\lib
	        // gives C:/bea/lib/weblogic.jar; an empty location gives /weblogic.jar.
	        weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\", "/");
	        weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
		}
		String encryptPass = getValueForParam("encryptPass");
		if(encryptPass != null && encryptPass.equalsIgnoreCase("true")){
			password = EgCrypt.encrypt(password,true);
			String key = entity + ":" + reportingName;
			System.out.println(key+" Password encrypted");
		}
		String snmpPort = getValueForParam("snmpPort");
		String community = getValueForParam("community");
		
		// Reset on each call so that pools which no longer appear lose their saved totals once
		// this pass completes.
		newLastMeasures = new Hashtable();
		
		// The version is resolved only while weblogicVersion is still 0, so later calls keep the
		// value found first.
		if(weblogicVersion == 0)
		{
			String version = getValueForParam("version");
			if(!version.equalsIgnoreCase("none"))
			{
				// Only the major part is kept, e.g. 8.1 becomes 8; an unparseable value leaves 0
				// and falls back to discovery().
				int index = version.indexOf(".");
				if(index >=0)
				{
					version = version.substring(0,index);
				}
				try
				{
					weblogicVersion = Integer.parseInt(version);
				} catch (Exception e){weblogicVersion=0; }
			}
			if(weblogicVersion == 0)
				discovery();
		}
		String _useJMX = getValueForParam("useJMX");		
		if(_useJMX == null || _useJMX.trim().length() == 0 || 
			_useJMX.equalsIgnoreCase("none") || _useJMX.equalsIgnoreCase("No")
			|| _useJMX.equalsIgnoreCase("false"))
		{
			useJMX = false;
		}else{
			useJMX = true;
		}
		
		// Versions below 6 are read over SNMP and return here; the saved totals are not touched
		// unless the walk returns nothing.
		if(weblogicVersion < 6)
		{
			WLJDBCTestUsingSNMP snmpTest = new WLJDBCTestUsingSNMP(this,targetHost,portNo,siteName,siteAndInfoSeparator,infoFieldSeparator,snmpPort,community);
			Hashtable measures = snmpTest.getMeasures();
			if(measures == null)
			{
				lastMeasures = new Hashtable();
				logToErrorFile("Error","WLJDBCTest.computeMeasures","Unable to get measures using SNMP");
				return;
			}else{
				Enumeration e = measures.keys();
				while(e.hasMoreElements())
				{
					String poolName = (String)e.nextElement();
					String mesStr = (String)measures.get(poolName);
					// Each SNMP value is "a,b,c" in the order built by
					// WLJDBCTestUsingSNMP.getMeasures, and the third field fills the free-elements
					// slot.
					int index = mesStr.indexOf(",");
					Double maxPoolSize = new Double(mesStr.substring(0,index));
					mesStr = mesStr.substring(index+1);
					index = mesStr.indexOf(",");
					Double noOfAllocations = new Double(mesStr.substring(0,index));
					mesStr = mesStr.substring(index+1);
					Double noOfFreePoolElements = new Double(mesStr);
						
					// -3 fills the slots SNMP cannot supply, including the availability slot at
					// position 0.
					Double n5 = new Double(-3);
					// E.g. 4 allocations of a maximum of 10 gives 40; a maximum of 0 yields
					// Infinity or NaN under double division.
					Double pctConnectionsInuse = new Double((noOfAllocations.doubleValue()/maxPoolSize.doubleValue())*100);
					Double n1 = maxPoolSize;
					Double n2 = noOfAllocations;
					Double n3 = noOfFreePoolElements;
					Double n6 = n5;
					Double n7 = n5;
					Double n8 = n5;
					Double n9 = n5;
					Double n10 = n5;
					Double n11 = n5;
					Double n12 = n5;
					ArrayList measureList = new ArrayList();
					measureList.add(n5);
					measureList.add(pctConnectionsInuse);
					measureList.add(n1);
					measureList.add(n2);
					measureList.add(n3);
					measureList.add(n6);
					measureList.add(n7);
					measureList.add(n8);
					measureList.add(n9);
					measureList.add(n10);
					measureList.add(n11);
					measureList.add(n12);
					System.out.println(poolName + measureList);
					addNewMeasure(poolName,measureList);
				}
			}
			return;
		}
		boolean sslEnabled;
		if(ssl != null && (ssl.trim().equalsIgnoreCase("true") || ssl.trim().equalsIgnoreCase("yes")))
			sslEnabled = true;
		else
			sslEnabled = false;
		// t3s is chosen when ssl is true or yes, ignoring case and surrounding spaces.
		if(sslEnabled)
			protocol = "t3s";
		else
			protocol = "t3";
		
		ArrayList unparsedMeasures = null;
		if(!b_useWarFile){
			
			// Every connection parameter must be non-blank (the password only non-null) before the
			// external program runs; otherwise saved totals are dropped and addNewMeasure(null) is
			// reported.
			if(targetHost == null || targetHost.trim().length() == 0 || portNo == null || portNo.trim().length() == 0
				|| server == null || server.trim().length() == 0 || user == null || user.trim().length() == 0 
				|| password == null){
				logToErrorFile("Error","WLJDBCTest.computeMeasures","Invalid arguments "+targetHost+" "+portNo+" "+server+" "+user);
				lastMeasures = new Hashtable();
				addNewMeasure(null);
				return;
			}
			WLCommandExecute wlCommandExecute = new WLCommandExecute();
			unparsedMeasures = wlCommandExecute.executeProgram(weblogicJarLoc, targetHost, portNo, user, password, server, protocol, "getWLJDBCTest");
		}else{
			if(useJMX){
				System.out.println("useJMX flag is "+useJMX+" so calling WLJDBCTestUsingJMX.jsp ");
				unparsedMeasures = getMeasuresFromJSP("WLJDBCTestUsingJMX");
			}else{
				System.out.println("useJMX flag is "+useJMX+" so calling WLJDBCTest.jsp ");
				unparsedMeasures = getMeasuresFromJSP("WLJDBCTest");
			}
		}
		// A missing or empty result drops all saved totals, so rates restart at -5 on the next
		// successful pass.
		if(unparsedMeasures == null || unparsedMeasures.size() ==0 ){
			System.out.println("Unparsed measures is null");
			lastMeasures = new Hashtable();
			addNewMeasure(null);
			return;
		}
		
		String nextMeasure;
		int unparsedMesasureCount = unparsedMeasures.size(); 
	
		for(int k=0; k<unparsedMesasureCount; k++){
		
			nextMeasure = (String)unparsedMeasures.get(k);
			if(nextMeasure == null)
				continue;
			
			// Each record reads
			// "prefix:pool,free,max,allocations,state,failuresToReconnect,totalConnections,failureNotReconnectDelay,leaked,connectionDelay,averageConnectionDelay,last";
			// everything up to the first colon is discarded, and a record with fewer commas is
			// skipped entirely.
			int keyIndex = nextMeasure.indexOf(":");
			if(keyIndex == -1){
				continue;
			}else{
				nextMeasure = nextMeasure.substring(keyIndex+1);
			}
			
			int index = nextMeasure.indexOf(",");
	
			if(index == -1)
				continue;
	
			String poolName = nextMeasure.substring(0,index);
	
			nextMeasure = nextMeasure.substring(index+1);
	
			// A non-numeric field aborts only this pool; its totals are not saved, so its rates
			// restart at -5 next pass.
			try{
				index = nextMeasure.indexOf(",");
				if(index == -1)
					continue;
	
				double noOfFreePoolElements = Double.parseDouble(nextMeasure.substring(0,index));
				nextMeasure = nextMeasure.substring(index+1);
				index = nextMeasure.indexOf(",");
				if(index == -1)
					continue;
				double maxPoolSize = Double.parseDouble(nextMeasure.substring(0,index));
				nextMeasure = nextMeasure.substring(index+1);
				index = nextMeasure.indexOf(",");
				if(index == -1)
					continue;
	
				double noOfAllocations = Double.parseDouble(nextMeasure.substring(0,index));
				nextMeasure = nextMeasure.substring(index+1);
	
				index = nextMeasure.indexOf(",");
				if(index == -1)
					continue;
	
				String poolState = nextMeasure.substring(0,index);
	
				nextMeasure = nextMeasure.substring(index+1);
	
				index = nextMeasure.indexOf(",");
				if(index == -1)
					continue;
				double failuresToReconnectCount = Double.parseDouble(nextMeasure.substring(0,index));
				nextMeasure = nextMeasure.substring(index+1);
				index = nextMeasure.indexOf(",");
				if(index == -1)
					continue;
				double connectionsTotalCount = Double.parseDouble(nextMeasure.substring(0,index));
				nextMeasure = nextMeasure.substring(index+1);

				index = nextMeasure.indexOf(",");
				if(index == -1)
					continue;
	
				double failureNotReconnectDelayTime = Double.parseDouble(nextMeasure.substring(0,index));
				nextMeasure = nextMeasure.substring(index+1);
	
				index = nextMeasure.indexOf(",");
				if(index == -1)
					continue;
	
				double leakedConnectionCount = Double.parseDouble(nextMeasure.substring(0,index));
				nextMeasure = nextMeasure.substring(index+1);
	
				index = nextMeasure.indexOf(",");
				if(index == -1)
					continue;
	
				double connectionDelayTime = Double.parseDouble(nextMeasure.substring(0,index));
				nextMeasure = nextMeasure.substring(index+1);
	
				index = nextMeasure.indexOf(",");
				if(index == -1)
					continue;
	
				double averageConnectionDelayTime = Double.parseDouble(nextMeasure.substring(0,index));
	
				double lastFieldValue = Double.parseDouble(nextMeasure.substring(index+1));
				
				// Loads this pool's previous totals into the _last fields before they are compared
				// with the current ones.
				populateLastMeasures(poolName);
				double connectionsTotalCountPerMin=0;
				double leakedConnectionCountPerMin=0;
				double failuresToReconnectCountPerMin=0;
	
				ArrayList measureList = new ArrayList();
				System.out.println("poolState" + " " + " ================> :" + poolState );
					// Availability is 100 when the state reads true or Running in any case,
					// otherwise 0.
					if(poolState.equalsIgnoreCase("true") || poolState.equalsIgnoreCase("Running"))
						measureList.add(new Double(100));
					else
						measureList.add(new Double(0));
					
					measureList.add(new Double((noOfAllocations/maxPoolSize)*100));
					measureList.add(new Double(maxPoolSize));
					measureList.add(new Double(noOfAllocations));
					measureList.add(new Double(noOfFreePoolElements));
					measureList.add(new Double(connectionDelayTime));
					measureList.add(new Double(averageConnectionDelayTime));
						// The three rate slots are filled in order: total connections, leaked
						// connections, failures to reconnect.
						if(connectionsTotalCount_last==-5){
							measureList.add(new Double(-5));
							measureList.add(new Double(-5));
							measureList.add(new Double(-5));
						}else{
							// Each rate is the counter difference divided by timeSinceLastTest,
							// e.g. totals 120 then 150 over 5 gives 6; index is non-negative here,
							// so only a non-positive timeSinceLastTest yields 0.
							connectionsTotalCountPerMin = connectionsTotalCount-connectionsTotalCount_last;
							if(index >= 0 && timeSinceLastTest > 0)
								measureList.add(new Double(connectionsTotalCountPerMin/(timeSinceLastTest)));
							else
							    measureList.add(new Double(0));
							leakedConnectionCountPerMin = leakedConnectionCount-leakedConnectionCount_last;
							if(index >= 0 && timeSinceLastTest > 0)
								measureList.add(new Double(leakedConnectionCountPerMin/(timeSinceLastTest)));
							else
							    measureList.add(new Double(0));
							failuresToReconnectCountPerMin = failuresToReconnectCount-failuresToReconnectCount_last;
							if(index >= 0 && timeSinceLastTest > 0)
								measureList.add(new Double(failuresToReconnectCountPerMin/(timeSinceLastTest)));
							else
							    measureList.add(new Double(0));
						}
						// Current totals are stored whether or not a rate was computed, giving the
						// next pass its baseline.
						connectionsTotalCount_last=connectionsTotalCount;
						leakedConnectionCount_last=leakedConnectionCount;
						failuresToReconnectCount_last=failuresToReconnectCount;
						
						
					// The failure-not-reconnect delay is scaled down by 1000, while the other two
					// delays are reported unscaled.
					measureList.add(new Double(failureNotReconnectDelayTime/1000));
					measureList.add(new Double(lastFieldValue));
					System.out.println("WLJDBCTest : "+poolName+":"+measureList);
					addNewMeasure(poolName,measureList);
					// Must follow the _last assignments above, because it saves those fields
					// rather than the local totals.
					saveLastMeasures(poolName);
			}catch(NumberFormatException ne){logToErrorFile("Error","WLJDBCTest.computeMeasures ",poolName+" : "+ne.toString());ne.printStackTrace();}
		}//End of for
		// Only the pools saved during this pass survive into the next one.
		lastMeasures = newLastMeasures;
	}
	
	/**
	 * Sets the three _last fields for poolName from lastMeasures, or to -5 when the map is empty
	 * or lacks the pool; the stored string must hold the two commas written by saveLastMeasures.
	 */
	private void populateLastMeasures(String poolName){
		int index = -1;
		if(lastMeasures.isEmpty()){
			connectionsTotalCount_last = -5;
			leakedConnectionCount_last = -5;
			failuresToReconnectCount_last = -5;
			return;
		}
		
		if(lastMeasures.containsKey(poolName)){
			String mesStr = (String)lastMeasures.get(poolName);
			index = mesStr.indexOf(",");
			connectionsTotalCount_last = Double.parseDouble(mesStr.substring(0,index));
			mesStr=mesStr.substring(index+1);
			index = mesStr.indexOf(",");
			leakedConnectionCount_last = Double.parseDouble(mesStr.substring(0,index));
			failuresToReconnectCount_last = Double.parseDouble(mesStr.substring(index+1));
		}else{
			connectionsTotalCount_last = -5;
			leakedConnectionCount_last = -5;
			failuresToReconnectCount_last = -5;
		}
	}
	/**
	 * Writes totals as "total,leaked,failures", e.g. "150.0,2.0,0.0", keyed by pool name, which is
	 * the format populateLastMeasures parses.
	 */
	private void saveLastMeasures(String poolName){
		String mesStr = connectionsTotalCount_last+","+leakedConnectionCount_last+","+failuresToReconnectCount_last;
		newLastMeasures.put(poolName,mesStr);
	}
}
