/*
 * Gathers eight heap, garbage-collection and load measures for one JVM. The raw figures come
 * either from a JSP on the server or from an external program run with the server's jar. Each
 * returned line has the form "label:v1,...,v7"; the seven numbers are converted to megabytes,
 * rates and percentages. The previous GC count and time are kept in fields between calls so that
 * per-interval deltas can be reported. The value -5 marks any measure that is unavailable.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class WLJVMRockitTest extends WLBaseTest 
{
	/**
	 * Cumulative GC count from the previous call; -5 means no earlier sample exists yet, so the
	 * first call reports -5 for the delta.
	 */
	private double totalGCCount_last = -5 ;
	/**
	 * Cumulative GC time in milliseconds from the previous call, with the same -5 convention as
	 * the count above.
	 */
	private double totalGCTime_last = -5 ;
	private double totalHeap = -5.0;
	private double usedHeap = -5.0;
	private double freeHeap = -5.0;
	private double totalNursery = -5.0;
	private double totalGCCount = -5.0;
	private double totalGCTime = -5.0;
	private double totalLoad = -5.0;
	private String  s_useWarFile = "Yes";
	private boolean b_useWarFile = true;
	private String weblogicJarLoc = "";
	private String protocol = "t3";
	private boolean useJMX = false;

	public WLJVMRockitTest(String[] args) 
	{
		super(args);
		setMeasureCount(8);
		// The flags line up by position with the eight measures added in computeMeasures; only
		// positions 4 and 5, the GC count delta and the GC time delta, are flagged true.
		isCount = new Vector();
		isCount.add(new Boolean(false));
		isCount.add(new Boolean(false));
		isCount.add(new Boolean(false));
		isCount.add(new Boolean(false));
		isCount.add(new Boolean(true));
		isCount.add(new Boolean(true));
		isCount.add(new Boolean(false));
		isCount.add(new Boolean(false));
	}

	public void computeMeasures(Hashtable params) 
	{
		user = getValueForParam("user");
		password = getValueForParam("password");
		server = getValueForParam("server");
		ssl = getValueForParam("ssl");
		url = getValueForParam("url");
		s_useWarFile = getValueForParam("useWarFile");

		// A null value, "yes" or "true" selects the JSP path. Any other value runs a program
		// against a jar path built from weblogicJarLocation; for example "C:\wl\lib" becomes
		// "C:/wl/lib/weblogic.jar".
		if ((s_useWarFile == null) || (s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true")))
		{
			b_useWarFile = true;
		}
		else
		{
			b_useWarFile = false;
			b_useWarFile = false;
			weblogicJarLoc = getValueForParam("weblogicJarLocation");

			if (weblogicJarLoc == null || weblogicJarLoc.trim().length()==0)
			{
				weblogicJarLoc = "";
			}
			weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc,"\\","/");
			weblogicJarLoc = weblogicJarLoc+"/weblogic.jar"; 
		}

		String encrypt = getValueForParam("encryptPass");

		if (encrypt != null && encrypt.equalsIgnoreCase("true")) 
		{
			password = EgCrypt.encrypt(password, true);
		}

		if (weblogicVersion == 0) 
		{
			String version = getValueForParam("version");
			if (!version.equalsIgnoreCase("none"))
			{
				// values could be come like 6.1.0.5, strip everything after first "."
				int idx = version.indexOf(".");
				if (idx >= 0) 
				{
					version = version.substring(0, idx);
				}

				try 
				{
					weblogicVersion = Integer.parseInt(version);
				} 
				catch (Exception e) 
				{
					weblogicVersion = 0;
				}
			}
			if (weblogicVersion == 0) 
			{
				discovery();
			}
		}
		System.out.println(entity+":"+reportingName+"  weblogicVersion "+weblogicVersion);

		// When the version is below 6, the method returns without adding any measure.
		if (weblogicVersion < 6) 
		{
			logToErrorFile("Error", "WLJVMRockitTest", "WebLogic version number is " + weblogicVersion + ". Can't monitor WebLogic Server version prior to 6");
			return;
		}

		boolean isSsl = false;
		if (ssl != null && (ssl.trim().equalsIgnoreCase("true") || ssl.trim().equalsIgnoreCase("yes")))
		{
			isSsl = true;
		}
		else
		{
			isSsl = false;
		}
		if (isSsl)
		{
			protocol ="t3s";
		}
		else
		{
			protocol = "t3";
		}
		// Version 12 and above uses the JMX-based program name and JSP name.
		if (weblogicVersion >= 12)
		{
			useJMX = true;
		}	
		ArrayList jrockitMeasures = null;

		if(!b_useWarFile)
		{
			// If the host, port, server or user is missing, or the password is null, a null
			// measure set is recorded and nothing is executed.
			if (targetHost == null || targetHost.trim().length() == 0 ||
			    portNo == null || portNo.trim().length() == 0 ||
			    server == null || server.trim().length() == 0 ||
			    user == null || user.trim().length() == 0 || password == null ) 
			{
				logToErrorFile("Error", "WLJrockitTest.computeMeasures", "Invalid arguments " + targetHost + " " + portNo + " " + server + " " + user);
				addNewMeasure(null);
				return;
			}
			WLCommandExecute wlcomexe = new WLCommandExecute();
			if (useJMX)
			{
				jrockitMeasures = wlcomexe.executeProgram(weblogicJarLoc,targetHost,portNo,user,password,server,protocol,"getWLJVMRockitTestUsingJMX");	
			}
			else
			{
				jrockitMeasures = wlcomexe.executeProgram(weblogicJarLoc,targetHost,portNo,user,password,server,protocol,"getWLJrockitTestStats");	
			}
		}
		else 
		{
			if (useJMX)
			{
				jrockitMeasures = getMeasuresFromJSP("WLJrockitTestUsingJMX");
			}
			else
			{
				jrockitMeasures = getMeasuresFromJSP("WLJrockitTest");
			}	
		}

		// Only the part after the first colon is used; the label in front of it is discarded.
		if(jrockitMeasures !=null && jrockitMeasures.size() != 0)
		{
			for (int i = 0; i < jrockitMeasures.size(); i++) 
			{
				String in = (String) jrockitMeasures.get(i);
				if (in == null) 
				{
					addNewMeasure(null);
					return;
				}

				StringTokenizer st = new StringTokenizer(in, ":");
				if (st.countTokens() < 2) 
				{
					addNewMeasure(null);
					return;
				}

				st.nextToken();
				String value = st.nextToken();
				ArrayList measures = null;

				StringTokenizer st2 = new StringTokenizer(value, ",");
				// Anything other than exactly seven values records a null measure set and stops
				// processing; sets already added from earlier lines remain.
				if (st2.countTokens() != 7) 
				{
					addNewMeasure(null);
					return;
				}

				measures = new ArrayList();

				totalHeap = Double.parseDouble(st2.nextToken());
				usedHeap = Double.parseDouble(st2.nextToken());
				freeHeap = Double.parseDouble(st2.nextToken());
				totalNursery = Double.parseDouble(st2.nextToken());
				totalGCCount = Double.parseDouble(st2.nextToken());
				totalGCTime = Double.parseDouble(st2.nextToken());
				totalLoad = Double.parseDouble(st2.nextToken());

				// Converts bytes to megabytes; for example, 1073741824 / 1048576 = 1024.
				measures.add(new Double(totalHeap/(1024*1024)));
				measures.add(new Double(usedHeap/(1024*1024)));
				measures.add(new Double(freeHeap/(1024*1024)));
				measures.add(new Double(totalNursery/(1024*1024)));

				// Example: a previous count of 100 and a current count of 112 report 12. If the
				// counter goes down, as after a JVM restart, the delta is reported as -5.
				if (totalGCCount_last != -5) 
				{
					double totalGCCount_delta = totalGCCount - totalGCCount_last ;
					if(totalGCCount_delta < 0)
					{
						totalGCCount_delta = -5;
					}
					measures.add(new Double(totalGCCount_delta));
				}
				else 
				{
					measures.add(new Double(-5));
				}

				if (totalGCTime_last != -5) 
				{
					// MilliSeconds to seconds
					double totalGCTime_delta = totalGCTime - totalGCTime_last ;

					if(totalGCTime_delta < 0)
					{
						totalGCTime_delta = -5;
					}
					else
					{
						// Converts milliseconds to seconds; for example, 4500 becomes 4.5.
						totalGCTime_delta = totalGCTime_delta/1000;
					}
					measures.add(new Double(totalGCTime_delta));
				}
				else 
				{
					measures.add(new Double(-5));
				}

				// The load arrives as a fraction, so 0.37 is reported as 37.
				measures.add(new Double(totalLoad*100));

				if ((totalHeap > 0.0) && (usedHeap > 0.0))
				{
					// Example: 256 MB used of 1024 MB total gives 25.
					measures.add(new Double((usedHeap/totalHeap)*100));
				}
				else
				{
					measures.add(new Double(-5));
				}

				// The current totals are stored only after a valid line, and they become the
				// baseline for the next call's deltas.
				totalGCCount_last = totalGCCount; 
				totalGCTime_last = totalGCTime; 
				addNewMeasure(measures);
			}	
		}
		else
		{
			// A null or empty result still reports eight -5 values, one for each measure.
			ArrayList measures = new ArrayList();
			for(int i=0;i<8;i++)
			{
				measures.add(new Double(-5));
			}
			System.out.println("WLJrockitTest :could not get the measures ,So adding the default measures "+measures);
			addNewMeasure(measures);
		}
	}

}
