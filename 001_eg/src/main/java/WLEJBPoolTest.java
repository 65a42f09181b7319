/*
 * Collects pool figures from a WebLogic server at version 6 or later on each computeMeasures run,
 * through an external program or a JSP, and emits four measures per resource. Three values are
 * passed through as read, and the fourth is a rate derived from the change in a timed-out total
 * since the previous run. That previous total is kept per resource name in lastMeasures:
 * populateLastMeasures loads it before the delta, and saveLastMeasures records the current one in
 * newLastMeasures, which becomes lastMeasures once all output is processed. Bad arguments or empty
 * output clear the baseline and report addNewMeasure(null).
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class WLEJBPoolTest extends WLBaseTest_F {

	// 	Information about previous measure that this class stores for purpose of delta calculation
	private double timedoutTotalCount_last = -5.0;

	/**
	 * Maps a resource name to the prior run's timed-out total as a single number string; the
	 * current run only reads it.
	 */
	private Hashtable lastMeasures = new Hashtable();
	/**
	 * Filled during the run and swapped in at its end, so a resource that is missing from this
	 * run's output loses its baseline.
	 */
	private Hashtable newLastMeasures = new Hashtable();
	private String s_useWarFile="Yes";
	private boolean b_useWarFile=true;
	private String protocol = "t3";
	private String weblogicJarLoc="";
	private boolean useJMX=false;

	public WLEJBPoolTest(String[] args) {
		super(args);
		setMeasureCount(4);
		isDynamicInfoTest = true;
		needToStoreMeasuresForDD = true;
		doNotTakeAverageList.add(new Integer(1));
		doNotTakeAverageList.add(new Integer(2));
		doNotTakeAverageList.add(new Integer(3));
	}

	public void computeMeasures(Hashtable parameters) {
		int numCoorelations = 0;
		user = getValueForParam("user");
		password  = getValueForParam("password");
		server  = getValueForParam("server");
		ssl = getValueForParam("ssl");
                url=getValueForParam("url");
		s_useWarFile=getValueForParam("useWarFile");
                // Any value other than null, "Yes" or "true" selects the external program and
                // builds the path to weblogic.jar.
                if( (s_useWarFile!=null) && (! (s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true") ) ))  {
                  b_useWarFile=false;
                  weblogicJarLoc=getValueForParam("weblogicJarLocation");
                  if ((weblogicJarLoc == null) || (weblogicJarLoc.trim().length() == 0))
	          {
		      weblogicJarLoc="";
         	  }
		  // For example, "C:\wl\lib" becomes "C:/wl/lib/weblogic.jar".
		  weblogicJarLoc=WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\","/");
		  weblogicJarLoc=weblogicJarLoc+"/weblogic.jar";
                }
                else
                  b_useWarFile=true;
		String showServerName = getValueForParam("showServerName");
		if (showServerName!=null && showServerName.equalsIgnoreCase("false"))
			showServer = false;

		// decrypting password
		String encryptPass = getValueForParam("encryptPass");
		if (encryptPass!=null && encryptPass.equalsIgnoreCase("true"))
			password = EgCrypt.encrypt(password, true);

		newLastMeasures = new Hashtable();

		// Only the text before the first dot is parsed, so "12.1.3" gives 12. "none" or an
		// unparsable value leaves 0 and triggers discovery().
		if (weblogicVersion == 0) {
			String v = getValueForParam("version");
			if (!v.equalsIgnoreCase("none")) {
				int temp = v.indexOf(".");
				if (temp >= 0) v = v.substring(0, temp);
				try { weblogicVersion = Integer.parseInt(v); }
				catch (Exception e) { weblogicVersion = 0; }
			}

			if(weblogicVersion == 0)
				discovery();
		}

		System.out.println(entity + ":" + reportingName + " weblogicVersion:" + weblogicVersion);

		if(weblogicVersion < 6) {
			lastMeasures = new Hashtable();
			logToErrorFile ("Error", "WLEJBPoolTest", "WebLogic version number is " + weblogicVersion + ". Can't monitor WebLogic Server version prior to 6");
			return;
		}

		String temp = null;
		boolean isSsl = ((temp=ssl)!=null && (temp.trim().equalsIgnoreCase("true")|| temp.trim().equalsIgnoreCase("yes")));
		if (isSsl) protocol = "t3s";
		else  protocol = "t3";
		// Version 12 and later use the JMX names.
		if(weblogicVersion>=12)
		{
			useJMX=true;
		}

		ArrayList output=null;
		if(!b_useWarFile)
                {
			// An empty password is accepted; only null fails this check.
			if (targetHost==null || targetHost.trim().length()==0 ||
					portNo==null || portNo.trim().length()==0 ||
					server==null || server.trim().length()==0 ||
					user==null || user.trim().length()==0 ||
					password==null)
			{
				logToErrorFile("Error", "getWLEJBPoolTest.computeMeasures", "Invalid arguments");
				lastMeasures = new Hashtable();
				// Reports a null measure list rather than returning with nothing added.
				addNewMeasure(null);
				return;
			}
			WLCommandExecute wlCommandExecute = new WLCommandExecute();
			if(useJMX)
				output = wlCommandExecute.executeProgram(weblogicJarLoc,targetHost,portNo,user,password,server,protocol,"getWLEJBPoolTestUsingJMX");
			else
				output = wlCommandExecute.executeProgram(weblogicJarLoc,targetHost,portNo,user,password,server,protocol,"getWLEJBPoolTest");
		}
		else
		{
			if(useJMX)
				output = getMeasuresFromJSP("WLEJBPoolTestUsingJMX");
			else
				output=getMeasuresFromJSP("WLEJBPoolTest");
		}

		if (output!=null && (output.size() != 0) ) {	// We got the data
			Vector componentsToBeFilteredInOrOut = getComponentsToBeMonitored();
			String serverSelected = server+"_";
			int lengthOfServer = serverSelected.length();
			int outputSize = output.size();
			for(int i=0; i<outputSize; i++)
			{
				String measureWithResourceName=(String)output.get(i);

				if(measureWithResourceName==null)
					continue;

				// Expected form is "anything:resource,connections,inUse,timedOut,max". Note that
				// the fourth field is the timed-out total and the last one is the maximum, so
				// "x:srv1_Pool,10,4,7,20" yields measures 10, 4 and 20 followed by the rate.
				int temp2 = measureWithResourceName.indexOf(":");
				if(temp2==-1)
					continue;
				measureWithResourceName = measureWithResourceName.substring(temp2+1);
				temp2 = measureWithResourceName.indexOf(",");
				if(temp2==-1)
					 continue;
				String resourceName = measureWithResourceName.substring(0,temp2);
                        /* If the resource name is of form server_resourceName
                           and server names are hidden, store only the resourceName
                         */
				if(!showServer)
				{
					if(resourceName.startsWith(serverSelected))
					{
						resourceName = resourceName.substring(lengthOfServer);
					}
				}

				measureWithResourceName = measureWithResourceName.substring(temp2+1);
				// A resource passes in auto mode, with no or an empty component list, or when the
				// list contains its name after any server prefix was stripped.
				if (isAuto || componentsToBeFilteredInOrOut==null || componentsToBeFilteredInOrOut.size()<=0 || componentsToBeFilteredInOrOut.contains(resourceName))
				{
					try {
						temp2 = measureWithResourceName.indexOf(",");
						if (temp2==-1)
							continue;
						String tempres= measureWithResourceName.substring(0,temp2);
						double connectionsCount = Double.parseDouble(tempres);
						measureWithResourceName = measureWithResourceName.substring(temp2+1);

						temp2 = measureWithResourceName.indexOf(",");
						if (temp2==-1)
							continue;
						tempres = measureWithResourceName.substring(0,temp2);
						double connectionsInUseCount = Double.parseDouble(tempres);
						measureWithResourceName = measureWithResourceName.substring(temp2+1);

						temp2 = measureWithResourceName.indexOf(",");
						if (temp2==-1)
							continue;
						tempres = measureWithResourceName.substring(0,temp2);
						double timedoutTotalCount = Double.parseDouble(tempres);
						double maxConnectionsCount = Double.parseDouble(measureWithResourceName.substring(temp2+1));

						// Must come before the delta, so that timedoutTotalCount_last holds this
						// resource's earlier total or -5.0.
						populateLastMeasures(resourceName);
						ArrayList measures = new ArrayList();
						measures.add(new Double(connectionsCount));
						measures.add(new Double(connectionsInUseCount));
						measures.add(new Double(maxConnectionsCount));
						if (timedoutTotalCount_last == -5.0)
						{
							measures.add(new Double(-5.0));
						}
						else
						{
							// Example: a previous total of 7, a current one of 13 and a
							// timeSinceLastTest of 30 give 6/30 = 0.2. A total that dropped gives
							// a negative delta and therefore -5.0.
							double delta = timedoutTotalCount - timedoutTotalCount_last;
							delta = delta>=0 ? delta/timeSinceLastTest : -5.0;
							measures.add(new Double(delta));
						}
						// Updated before saveLastMeasures, which serialises this field as the next
						// run's baseline.
						timedoutTotalCount_last = timedoutTotalCount;
						addNewMeasure(resourceName, measures);
						saveLastMeasures(resourceName);

					} catch (NumberFormatException n) {
						// The resource is skipped and nothing is saved for it, so its next rate
						// starts again from -5.0.
						logToErrorFile ("Error", "WLEJBPoolTest.computeMeasures ", resourceName + " :" + n.toString());
						n.printStackTrace();
						continue;
					}
				}
			}
			// Committed only after the full loop.
			lastMeasures = newLastMeasures;
		} else {	// We did not get the data and don't care.
			lastMeasures = new Hashtable ();
			// Empty output also reports a null measure list after clearing the baseline.
			addNewMeasure(null);
			return;
		}
	}

	private void populateLastMeasures(String resourceName) {
		if (!lastMeasures.isEmpty() && lastMeasures.containsKey(resourceName)) {
			// The stored value is a single double string such as "13.0".
			timedoutTotalCount_last = Double.parseDouble((String) lastMeasures.get(resourceName));
		} else {
			timedoutTotalCount_last = -5.0;
		}
	}

	private void saveLastMeasures(String resourceName) {
		// Concatenating with an empty string gives, for example, "13.0", which
		// populateLastMeasures parses back.
		String value = timedoutTotalCount_last+"";
		newLastMeasures.put(resourceName, value);
	}
}
