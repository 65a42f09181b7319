/*
 * Computes per-component EJB transaction rates for a WebLogic server from cumulative committed,
 * rolled-back and timed-out counts. The counts come either from a program run through
 * WLCommandExecute against weblogic.jar or from a JSP through getMeasuresFromJSP. Each rate is the
 * change in a count since the previous run divided by timeSinceLastTest. The previous counts are
 * kept per component in lastMeasures; each run fills newLastMeasures and swaps it in at the end,
 * so a component missing from one run starts over next time. For each component,
 * populateLastMeasures must run before the rates are computed and saveLastMeasures after the
 * *_last fields are updated.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Monitor Weblogic EJB transaction rates
 */

public class WLEJBTransTest extends WLBaseTest_F
{

	/**
	 * The value -5 means there is no previous sample. These three fields are scratch holders that
	 * populateLastMeasures reloads for each component in turn, so they never carry one component's
	 * counts over to another.
	 */
	private double committed_last = -5;
	private double rolledBack_last = -5;
	private double timedout_last = -5;
	/**
	 * Keyed by component name, each value is a "committed,rolledBack,timedout" string saved by the
	 * previous run.
	 */
	private Hashtable lastMeasures = new Hashtable();
	private Hashtable newLastMeasures = new Hashtable();
	private String s_useWarFile = "Yes";
	private boolean b_useWarFile = true;
	private String protocol = "t3";
	private String weblogicJarLoc = "";
	private boolean useJMX = false;
	
	public WLEJBTransTest(String[] arguments)
	{
		super(arguments);

		// Number of measures exposed by the test
		setMeasureCount(3);
		isDynamicInfoTest = true;

		needToStoreMeasuresForDD = true;

		// Do not take sum/avg of the following measures across all components
		doNotTakeAverageList.add(new Integer(1));
		doNotTakeAverageList.add(new Integer(2));
		doNotTakeAverageList.add(new Integer(3));


	}

	public void computeMeasures(Hashtable params)
	{

		ArrayList measureList;
		user = getValueForParam("user");
		password = getValueForParam("password");
		server = getValueForParam("server");
		ssl = getValueForParam("ssl");
		
		url = getValueForParam("url");
		
		s_useWarFile = getValueForParam("useWarFile");
		// A null value or Yes/true (any case) selects the JSP route; any other value, such as
		// "No", selects the jar route.
		if( (s_useWarFile != null) && (!s_useWarFile.equalsIgnoreCase("Yes") && !s_useWarFile.equalsIgnoreCase("true")))
		{
			b_useWarFile = false;
			weblogicJarLoc = getValueForParam("weblogicJarLocation");
			if( (weblogicJarLoc == null) || ( (weblogicJarLoc.trim()).length() == 0) ) // If there is no value for weblogicJarLoc, then by default it is blank
			{
				weblogicJarLoc = "";
			}
			// Backslashes become forward slashes and "/weblogic.jar" is always appended, so
			// "C:\wl\lib" becomes "C:/wl/lib/weblogic.jar" and a blank location becomes
			// "/weblogic.jar".
			weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\","/");
			weblogicJarLoc = weblogicJarLoc+"/weblogic.jar";
		}
		else
		{
			b_useWarFile = true;
		}

		String showServerName = getValueForParam("showServerName");
		if((showServerName != null)
		        && (showServerName.equalsIgnoreCase("false")))
		{
			showServer=false;
		}

		String urlBasedScheme	=	getValueForParam("encryptPass");

		if(urlBasedScheme != null && urlBasedScheme.equalsIgnoreCase("true")) {
		password = EgCrypt.encrypt(password, true);
		}

		// A fresh map is started on every run, so only components reported in this run keep their
		// history.
		newLastMeasures = new Hashtable();
		// The version is worked out only while it is still 0. A value such as "10.3.6" is cut at
		// the first dot and parsed as 10; "none" or an unparsable value leaves it at 0 and falls
		// back to discovery().
		if(weblogicVersion == 0)
		{
			String ver = getValueForParam("version");
			if(! ver.equalsIgnoreCase("none"))
			{
				int first = ver.indexOf(".");
				if(first >= 0)
				{
					ver = ver.substring(0,first);
				}
				try
				{
					weblogicVersion = (Integer.parseInt(ver));
				}
				catch(Exception ex)
				{
					weblogicVersion = 0;
				}
			}
			if(weblogicVersion == 0)
			{
				discovery();
			}
		}
		
		 System.out.println(entity+":"+reportingName+" "+"weblogicVersion :"+weblogicVersion);

		// Below version 6, history is cleared and the method returns without adding any measure.
		if(weblogicVersion < 6)
		{
			lastMeasures = new Hashtable();
			logToErrorFile("Error", "WLEJBTransTest", "WebLogic version number is "+weblogicVersion+". Can't monitor WebLogic Server version prior to 6");
			System.out.println("WLEJBTransTest<<<<<6");
			return;
		}

		int flag=0;
		// Either "true" or "yes" (trimmed, any case) selects the t3s protocol.
		if(ssl != null &&
		        (ssl.trim()).equalsIgnoreCase("true"))
		{
			flag=1;
		}
		else if(ssl != null &&
		        (ssl.trim()).equalsIgnoreCase("yes"))
		{
			flag=1;
		}
		if(flag!=0)
		{
			protocol = "t3s";
		}
		else
		{
			protocol="t3";
		}
	   // From version 12 on, the program or JSP variant with the JMX name is used instead.
	   if (weblogicVersion >= 12)
		{
		   useJMX = true;
		}

		if(!b_useWarFile)
		{
			// The jar route needs a non-blank host, port, server and user. The password may be
			// empty but not null.
			if( targetHost == null ||
			        targetHost.trim().length() == 0 ||
			        portNo == null ||
			        portNo.trim().length() == 0 ||
			        server == null ||
			        server.trim().length() == 0 ||
			        user == null ||
			        user.trim().length() == 0 ||
			        password == null )
			{
				logToErrorFile("Error", "getWLEJBTransTest.computeMeasures",
				               "Invalid arguments "+targetHost+" "+portNo+" "+server+" "+user);
				lastMeasures = new Hashtable();
				addNewMeasure(null);
				return;
			}
			else
			{
				WLCommandExecute wlce = new WLCommandExecute();
				if (useJMX == true)
				{
					measureList = wlce.executeProgram(weblogicJarLoc,targetHost,portNo,user,password,server,protocol,"getWLEJBTransactionTestUsingJMX");
				}
				else
				{
				measureList = wlce.executeProgram(weblogicJarLoc,targetHost,portNo,user,password,server,protocol,"getWLEJBTransTest");
				}
			}
		}
		else
		{

			if (useJMX == true)
			{
				measureList = this.getMeasuresFromJSP("WLEJBTransactionTestUsingJMX");
			}
			else
			{
			measureList = this.getMeasuresFromJSP("WLEJBTransactionTest");
			}

		}

		if(measureList == null || measureList.size() == 0)
		{
			lastMeasures = new Hashtable();
			addNewMeasure(null);
			return;
		}
		else
		{
			Vector includeComponent = this.getComponentsToBeMonitored();
			// Parse output
			String identifier = server+"_";
			int ident_len = identifier.length();

			int l = measureList.size();
			for(int i=0; i<l; i++)
			{
				// Each line is expected as
				// "<prefix>:<entity>,<committed>,<rolledBack>,<timedout>". A line with no colon or
				// missing either of the first two commas is skipped.
				String s1 = (String)measureList.get(i);

				if(s1 == null)
					continue;

				int index = s1.indexOf(":");
				if(index == -1)
					continue;

				s1 = s1.substring(index+1);
				index = s1.indexOf(",");
				if(index == -1)
					continue;

				String entity = s1.substring(0, index);
				
				if(!showServer)
				{
					if(entity.startsWith(identifier))
					{
						entity = entity.substring(ident_len);
					}
				}
				// Outside auto mode, a non-empty component list limits output to the listed names,
				// matched after the prefix is stripped.
				if(!isAuto && (includeComponent!=null) && (includeComponent.size()>0) && !includeComponent.contains(entity)) 
				{
					continue;
				}

				s1 = s1.substring(index+1);
				try{
					index = s1.indexOf(",");
					if(index == -1)
						continue;
					double committed = Double.parseDouble(s1.substring(0, index));


					s1 = s1.substring(index+1);
					index = s1.indexOf(",");
					if(index == -1)
						continue;

					double rolledBack = Double.parseDouble(s1.substring(0, index));

					// The timed-out count takes everything after the third comma. A non-numeric
					// field throws and is caught below, so that component gets no measure and no
					// saved history.
					double timedout = Double.parseDouble(s1.substring(index+1));

					populateLastMeasures(entity);

					ArrayList al = new ArrayList();
					// If committed_last is still -5, no earlier entry exists, so all three rates
					// are reported as -5.
					if (committed_last == -5)
					{
						al.add(new Double(-5));
						al.add(new Double(-5));
						al.add(new Double(-5));
					}
					else
					{
						// For example, committed rising from 120 to 150 with timeSinceLastTest 60
						// gives 0.5. A negative delta, such as a counter reset, reports -5
						// instead.
						double devcommit = committed - committed_last;
						al.add(new Double(devcommit>=0?devcommit/this.timeSinceLastTest:-5));
						double devrollback = rolledBack - rolledBack_last;
						al.add(new Double(devrollback>=0?devrollback/this.timeSinceLastTest:-5));
						double devtimeout = timedout - timedout_last;
						al.add(new Double(devtimeout>=0?devtimeout/this.timeSinceLastTest:-5));
				}

					committed_last = committed;
					rolledBack_last = rolledBack;
					timedout_last = timedout;
					
					addNewMeasure(entity, al);
					
					saveLastMeasures(entity);

				}
				catch(NumberFormatException npe)
				{
						logToErrorFile("Error", "WLEJBTransTest.computeMeasures ",entity+" : "+npe.toString());
						npe.printStackTrace();
					}

			}



			// The swap happens only after the loop, so populateLastMeasures reads the previous
			// run's values throughout it.
			lastMeasures = newLastMeasures;
		}
	}

	/**
	 * Reads the two-comma string written by saveLastMeasures into the three *_last fields, or
	 * resets them to -5 if the component has no entry.
	 */
	private void populateLastMeasures(String component)
	{
		if(!lastMeasures.isEmpty() && lastMeasures.containsKey(component))
		{
			String s = (String)lastMeasures.get(component);

			int index = s.indexOf(",");
			committed_last = Double.parseDouble(s.substring(0, index));

			s = s.substring(index+1);
			index = s.indexOf(",");
			rolledBack_last = Double.parseDouble(s.substring(0, index));
			timedout_last = Double.parseDouble(s.substring(index+1));
		}
		else
		{
			committed_last = -5;
			rolledBack_last = -5;
			timedout_last = -5;
		}
	}

	/**
	 * Stores the current counts using Java's double formatting, for example "150.0,3.0,0.0", for
	 * the next run to read.
	 */
	private void saveLastMeasures(String component)
	{
		String value = committed_last+","+rolledBack_last+","+timedout_last;
		newLastMeasures.put(component, value);
	}

	public static void main(String arg[])
	{
		WLEJBTransTest job = new WLEJBTransTest(arg);
		job.computeMeasures(new Hashtable());
	}
}
