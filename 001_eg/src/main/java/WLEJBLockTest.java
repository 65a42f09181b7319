/*
 * Gathers lock counters from a WebLogic server at version 6 or later on each computeMeasures run,
 * either by running an external program against weblogic.jar or by reading a JSP response, and
 * turns each output line into four measures per resource. The first value is passed through as
 * read, and the other three become rates from the change in totals since the previous run.
 * Previous totals are kept per resource name in lastMeasures. populateLastMeasures loads them into
 * the *_last fields before each delta, and saveLastMeasures writes the new totals into
 * newLastMeasures, which replaces lastMeasures only after the whole output has been processed.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class WLEJBLockTest extends WLBaseTest_F {
	//	 Data used to calculate Delta/Sec
	private double lockManagerAccessCount_last = -5.0;
	private double timeoutTotalCount_last = -5.0;
	private double waiterTotalCount_last = -5.0;

	private String protocol = "t3";

	// 	Information about previous measure
	private Hashtable lastMeasures = new Hashtable();
	/**
	 * Collects this run's totals and is swapped into lastMeasures at the end of a run with output,
	 * so a resource absent from this run loses its baseline.
	 */
	private Hashtable newLastMeasures = new Hashtable();
	private String s_useWarFile="Yes";
	private boolean b_useWarFile=true;
	private String weblogicJarLoc="";
	private boolean useJMX=false;

	public WLEJBLockTest(String[] args) {
		super(args);
		setMeasureCount(4);
		isDynamicInfoTest = true;
		needToStoreMeasuresForDD = true;
		doNotTakeAverageList.add(new Integer(1));
		doNotTakeAverageList.add(new Integer(2));
		doNotTakeAverageList.add(new Integer(3));
		doNotTakeAverageList.add(new Integer(4));
	}

	public void computeMeasures(Hashtable parameters) {
		int numCoorelations = 0;
		user = getValueForParam("user");
		password  = getValueForParam("password");
		server  = getValueForParam("server");
		ssl = getValueForParam("ssl");
                url=getValueForParam("url");
		s_useWarFile=getValueForParam("useWarFile");
                // A null value, or "Yes" or "true" in any case, keeps the JSP path; any other
                // value switches to the external program, which needs the jar location.
                if( (s_useWarFile!=null) && (! (s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true") )) )  {
                  b_useWarFile=false;
                  weblogicJarLoc=getValueForParam("weblogicJarLocation");
                  if ((weblogicJarLoc == null) || (weblogicJarLoc.trim().length() == 0))
	          {
		      weblogicJarLoc="";                
         	  }
		  // Backslashes become forward slashes before the jar name is appended, so "C:\wl\lib"
		  // gives "C:/wl/lib/weblogic.jar" and an empty location gives "/weblogic.jar".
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

		// Reset on each run so that only resources seen in this run end up in the saved baseline.
		newLastMeasures = new Hashtable();

		// The version is resolved only while it is still 0, and only the part before the first dot
		// is parsed, so "12.1.3" gives 12. The value "none", or one that doesn't parse, leaves 0
		// and falls back to discovery().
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

		System.out.println(entity + ":" + reportingName + " weblogicVersion :" + weblogicVersion);

		// Clearing the baseline here means the next run with data starts every resource without
		// previous totals, so its three rates come out as -5.0.
		if(weblogicVersion < 6) {
			lastMeasures = new Hashtable();
			logToErrorFile ("Error", "WLEJBLockTest", "WebLogic version number is " + weblogicVersion + ". Can't monitor WebLogic Server version prior to 6");
			return;
		}
		String temp = null;
		// A trimmed ssl value of "true" or "yes" in any case selects t3s; anything else, including
		// null, selects t3.
		boolean isSsl = ((temp=ssl)!=null && (temp.trim().equalsIgnoreCase("true")|| temp.trim().equalsIgnoreCase("yes")));
		if (isSsl) protocol = "t3s";
		else  protocol = "t3";
		// Version 12 and later switch to the JMX variants of the program and JSP names.
		if(weblogicVersion>=12)
		{
			useJMX=true;
		}

		ArrayList output=null;
		if(!b_useWarFile)
		{
			// These checks apply only to the external-program path. An empty password passes; only
			// a null one is rejected.
			if (targetHost==null || targetHost.trim().length()==0 ||
					portNo==null || portNo.trim().length()==0 ||
					server==null || server.trim().length()==0 ||
					user==null || user.trim().length()==0 ||
					password==null)
			{
				logToErrorFile("Error", "getWLEJBLockTest.computeMeasures", "Invalid arguments");
				lastMeasures = new Hashtable();
				return;
			}
			WLCommandExecute wlCommandExecute = new WLCommandExecute();
			if(useJMX)
				output = wlCommandExecute.executeProgram(weblogicJarLoc,targetHost,portNo,user,password,server,protocol,"getWLEJBLockTestUsingJMX");
			else
				output = wlCommandExecute.executeProgram(weblogicJarLoc,targetHost,portNo,user,password,server,protocol,"getWLEJBLockTest");
		}
		else
		{
			if(useJMX)
				output = getMeasuresFromJSP("WLEJBLockTestUsingJMX");
			else
				output = getMeasuresFromJSP("WLEJBLockTest");
		}

		if (output!=null && (output.size() != 0)) {	// We got the data
			Vector componentsToBeFilteredInOrOut = getComponentsToBeMonitored();
			String serverSelected = server+"_";
			int lengthOfServer = serverSelected.length();
			int outputSize = output.size();
			for(int i=0; i<outputSize; i++)
			{
				String measureWithResourceName=(String)output.get(i);

				if(measureWithResourceName==null)
					continue;

				// Each line is expected as "anything:resource,v1,v2,v3,v4", and a line without the
				// colon or a comma is skipped. For example, "x:srv1_Bean,3,160,2,5" with server
				// "srv1" and showServer false yields resource "Bean" and values 3, 160, 2, 5.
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

				// A resource is kept in auto mode, when no component list is configured or the
				// list is empty, or when the list contains the resource name after any server
				// prefix was stripped.
				if (isAuto || componentsToBeFilteredInOrOut==null || componentsToBeFilteredInOrOut.size()<=0 || componentsToBeFilteredInOrOut.contains(resourceName))
				{
					try {
						temp2 = measureWithResourceName.indexOf(",");
						if (temp2==-1)
							continue;
						String tempRes = measureWithResourceName.substring(0,temp2);
						double lastCount = Double.parseDouble(tempRes);
						measureWithResourceName = measureWithResourceName.substring(temp2+1);

						temp2 = measureWithResourceName.indexOf(",");
						if (temp2==-1)
							continue;
						tempRes = measureWithResourceName.substring(0,temp2);
						double lockAccessCount = Double.parseDouble(tempRes);
                                                measureWithResourceName = measureWithResourceName.substring(temp2+1);
						temp2 = measureWithResourceName.indexOf(",");
						if (temp2==-1)
							continue;
						tempRes = measureWithResourceName.substring(0,temp2);
						double timeoutTotalCount = Double.parseDouble(tempRes);

						double waiterTotalCount = Double.parseDouble(measureWithResourceName.substring(temp2+1));

						// Must run before the deltas: it loads this resource's earlier totals into
						// the *_last fields, or sets all three to -5.0 when the resource has none.
						populateLastMeasures(resourceName);
						ArrayList measures = new ArrayList();
						measures.add(new Double(lastCount));

						// Only the access total is tested for the sentinel, because a stored entry
						// always sets all three fields together.
						if (lockManagerAccessCount_last == -5.0)
						{
							measures.add(new Double(-5.0));
							measures.add(new Double(-5.0));
							measures.add(new Double(-5.0));
						}
						else
						{
							// Example: a previous access total of 100, a current one of 160 and a
							// timeSinceLastTest of 30 give 60/30 = 2.0. If the counter dropped,
							// say to 40, the negative delta yields -5.0 instead of a negative
							// rate.
							double delta = lockAccessCount - lockManagerAccessCount_last;
                                                        measures.add(new Double(delta>=0 ? delta/timeSinceLastTest : -5.0));

                                                        delta = timeoutTotalCount - timeoutTotalCount_last;
                                                        measures.add(new Double(delta>=0 ? delta/timeSinceLastTest : -5.0));

                                                        delta = waiterTotalCount - waiterTotalCount_last;
                                                        measures.add(new Double(delta>=0 ? delta/timeSinceLastTest : -5.0));
						}

						// The current totals have to be in the *_last fields before
						// saveLastMeasures runs, because it serialises those fields as the next
						// run's baseline.
						lockManagerAccessCount_last = lockAccessCount;
                                                timeoutTotalCount_last = timeoutTotalCount;
                                                waiterTotalCount_last = waiterTotalCount;

						addNewMeasure(resourceName, measures);
						saveLastMeasures(resourceName);
					} catch (NumberFormatException n) {
						// A bad number skips only this resource. Nothing is saved for it, so its
						// next run has no baseline.
						logToErrorFile ("Error", "WLEJBLockTest.computeMeasures ", resourceName + " : " + n.toString());
						n.printStackTrace();
						continue;
					}
                                }
			}
			// Committed only after every line has been processed, so a resource's baseline never
			// changes partway through a run.
			lastMeasures = newLastMeasures;
		} else {	// We did not get the data and don't care.
			// When no output comes back, the baseline is cleared and no measures are added for
			// this run.
			lastMeasures = new Hashtable ();
			return;
		}
	}

	/**
	 * Reads the "a,b,c" string written by saveLastMeasures; for example, "160.0,2.0,5.0" sets the
	 * access total to 160, the timeout total to 2 and the waiter total to 5.
	 */
	private void populateLastMeasures(String resourceName) {
		if (!lastMeasures.isEmpty() && lastMeasures.containsKey(resourceName)) {
			String temp = (String) lastMeasures.get(resourceName);
			int pos = temp.indexOf(",");
			lockManagerAccessCount_last = Double.parseDouble(temp.substring(0, pos));
			temp=temp.substring(pos+1);
			pos = temp.indexOf(",");
			timeoutTotalCount_last = Double.parseDouble(temp.substring(0, pos));
			waiterTotalCount_last = Double.parseDouble(temp.substring(pos+1));
		}
		else
		{
			lockManagerAccessCount_last = -5.0;
			timeoutTotalCount_last = -5.0;
			waiterTotalCount_last = -5.0;
		}
	}

	private void saveLastMeasures(String resourceName) {
		// The values are joined doubles such as "160.0,2.0,5.0", and their order must match the
		// parsing in populateLastMeasures.
		String value = lockManagerAccessCount_last+","+timeoutTotalCount_last+","+waiterTotalCount_last;
		newLastMeasures.put(resourceName, value);
	}
}
