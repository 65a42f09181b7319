import com.eg.IPV6Helper;
import com.eg.IniFile;
import com.eg.JmxMBeanData;

import java.io.File;
import java.io.IOException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnector;
import javax.management.remote.rmi.RMIServer;
import javax.rmi.ssl.SslRMIClientSocketFactory;

/**
 * Runs one management test: reads eg_management.ini for the test's MBean pattern and measure
 * names, connects over JMX, and fills measures and detail-diagnosis data for each matching MBean.
 */
public class EgManagementTest extends EgManagementBase
{
	private String whoami = "agent";
	private EgConfigInfo configInfo = new EgConfigInfo(whoami);

	//file and pointer to it
	private File managementFile;
	public IniFile managementFilePtr;

	private long lastModifiedTime = 0;		
	protected boolean fileModified = false;

	//to store DetailDiagnosis 
	private Hashtable ddResults = null;
	private boolean isDDExits = false;

	//JMX specific attributes
	private JMXServiceURL jmxService = null;
	private JMXConnector jmxConnector = null;
	private RMIConnector rmiConnector = null;
	
	//added operation array for calling the operations for the test that need to execute operation before getting the measurements
	ArrayList operations = new ArrayList();
	private ArrayList excludedAgents = null;
	

	//constructor
	public EgManagementTest(String dataStr[])
	{
		// sending array of string parsed by super class constructor
		super(dataStr);	
	
	    // change the size of the measure based on measure count
	    setMeasureCount(measureCount);

		//load the file first
		loadFile();
		setTestsWithOperations();
	}
	
	private void loadFile()
	{
		managementFile = new File(EgInstallInfo.getInstallDir() + "/agent/config/eg_management.ini");
		managementFilePtr = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_management.ini");
	}

	//check for file updation
	public boolean checkForUpdate()
	{
		long lastModified = managementFile.lastModified();
		if(lastModified > lastModifiedTime)
		{
			lastModifiedTime = lastModified;
			loadFile();
			fileModified = true;
			return true;
		}
		
		return false;
	}

	// parse measure names and store them in an ArrayList
	private ArrayList tokenizeMeasure(String measureStr)
	{
		ArrayList result = null;
		if(measureStr == null)
			return result;
	
		result = new ArrayList();
		StringTokenizer st = new StringTokenizer(measureStr, ",");
	
		while(st.hasMoreTokens())
		{
			String token = st.nextToken();		
			String key = token.substring(0, token.indexOf(":"));
			result.add(key);
		}
	
		return result;
	}
	
	// TEST_OPERATION from the eg_management.ini file..operations are called only for the test sections which are listed in this section
	public void setTestsWithOperations()
	{
		// Reads only the variable names in the section; they are compared with the entity name
		// before an operation is run.
		String Operations[] = managementFilePtr.getVariables("TEST_OPERATION");
		if(Operations != null && Operations.length > 0)
			operations.addAll(Arrays.asList(Operations));
	}

	//Compute the measures
	public void computeMeasures(Hashtable params)
	{
		//reload the file if modified
		checkForUpdate();
		// Cleared on every run so detail data from an earlier poll is never served.
		ddResults = new Hashtable();
	
		//get the MBEAN_NAME from the ini file
		String mbeanDescriptor = managementFilePtr.getValue("TEST_MBEAN" , entity);
	
		if(mbeanDescriptor == null)
			return;
	
		String allMeasures = managementFilePtr.getValue("MBEAN_MEASURE" , mbeanDescriptor);
		ArrayList measures = tokenizeMeasure(allMeasures);
	
		boolean connect = connectToJVM();
	    if(connect)
	    {
			// for the agent test parse the exclude agents list, if mentioned any.
			if(entity.equals("EgAgentInfoTest"))
			{
				String exclude_agents_str = getValueForParam("exclude_agents");
				// Blank, "null" or "none" mean no exclusions; the list from any earlier run then
				// stays as it was.
				if(exclude_agents_str != null && ((exclude_agents_str = exclude_agents_str.trim()).length()) > 0)
				{
					if(!exclude_agents_str.equalsIgnoreCase("null") && !exclude_agents_str.equalsIgnoreCase("none"))
					{
						excludedAgents = new ArrayList();
						StringTokenizer st = new StringTokenizer(exclude_agents_str, ",");
						while(st.hasMoreTokens())
						{
							String agent_name = st.nextToken().trim();
							if(agent_name.length() > 0 && (!agent_name.equalsIgnoreCase("none")))
								excludedAgents.add(agent_name);
						}
					}
				}
			}

			try
			{
				JmxMBeanData jmxData = new JmxMBeanData(beanServerConn , "agent");
		
				// The ini cannot hold '=' in a descriptor, so it is written as '#' and restored
				// here before the query.
				String replacedObjName = replace(mbeanDescriptor , "#" , "=");
	
				ObjectName objectName = new ObjectName(replacedObjName + ",*");
				
				// Get object names of all the mbeans matching the pattern
				Set oNames = beanServerConn.queryNames(objectName , null);
				Iterator oNameIter = oNames.iterator();
		
				int mbeanCount = 0;
			
				// With more than one match, or for these entities, each MBean becomes its own
				// descriptor row; otherwise one unnamed row is added. Note that
				// "EgEXECProcessInfoTest" differs in case from the "EgExecProcessInfoTest" used in
				// formatDescriptor.
				if(oNames.size() > 1 || entity.equals("EgClusterInfoTest") || entity.equals("EgHelperProcessTest") || entity.equals("EgEXECProcessInfoTest"))
				{ 
					mbeanCount = 1;  //no need to compare the count for ClusterInfoTest since it has one instance
				}
		
				while(oNameIter.hasNext())
				{	
					ObjectName oName = (ObjectName)oNameIter.next();

					String egConnectionName = oName.toString();

					//----to avoid matching of equivalent strings of different types, extra verification added.
					if(!patternMatch(egConnectionName, replacedObjName + "*"))
						continue;

					egConnectionName = formatDescriptor(egConnectionName);

					if(operations.contains(entity))
						executeOperations(oName);

					// A fresh copy per MBean holds the measure names; each found value replaces
					// its name at the same index. Names with no value stay Strings, so the Double
					// casts below can fail.
					ArrayList measureValues = new ArrayList(measures);

					String collectedVals = jmxData.toString(oName);

					//tokenize by '\n'
					StringTokenizer tokenizer = new StringTokenizer(collectedVals, "\n");
					while(tokenizer.hasMoreTokens())
					{
						String token = tokenizer.nextToken().trim();	

						// skip the token with MBean. Begins.
						if(token != null && token.startsWith("MBean:"))
							continue;

						
						if(token != null && token.length() > 0 && token.indexOf("=") > 0)
						{
							//tokenize the local 'token' by '='
							String key = token.substring(0 , token.indexOf("=")).trim();
				
							if(key != null)
							{
								//special case for DetailDigosis
								if(key.startsWith("DetailDiagnosis"))
								{ 
									String ddkey = egConnectionName;		

									if(mbeanCount != 0)
									{
										ddkey = egConnectionName;

										//get the detail diagnostics attribute 		
										Hashtable detailHash = (Hashtable)beanServerConn.getAttribute(oName, "DetailDiagnosis");
										ddResults.put(ddkey, detailHash);		
									}
									else
									{
										ddResults = (Hashtable)beanServerConn.getAttribute(oName , "DetailDiagnosis");

										if(key.equals("DetailDiagnosis[Not_running_agents][0]") && entity.equals("EgAgentInfoTest") && ddResults != null)
										{
											//process the Not_running_agents and excludes the agents those are configured to exclude in Annomalies configure settings.
											if(ddResults.containsKey("Not_running_agents") && (excludedAgents != null) && (!excludedAgents.isEmpty()))
											{
												ArrayList notRunningAgentsList = (ArrayList)ddResults.get("Not_running_agents");
												if(notRunningAgentsList != null && (!notRunningAgentsList.isEmpty()))
													notRunningAgentsList.removeAll(excludedAgents);	
											}
										}
									}
								}
									
								// list of measures(from the resource file&&) mentioned in the test section
								else
								{
									//get the index
									int index = measureValues.indexOf(key);
							
									if(index < 0)
										continue;
					
									String value = token.substring(token.indexOf("=") + 1).trim();
									try
									{
										//EgAgent: process NotRunningAgentsCount, excludes the agents those are configured to exclude in Anomily configure settings.
										if(entity.equals("EgAgentInfoTest") && key.equals("NotRunningAgentsCount") && (excludedAgents != null) && (!excludedAgents.isEmpty()))
										{
											Hashtable detailHash = (Hashtable)beanServerConn.getAttribute(oName , "DetailDiagnosis");
											if(detailHash.containsKey("Not_running_agents"))
											{
												ArrayList notRunningAgentsList = (ArrayList)detailHash.get("Not_running_agents");
												notRunningAgentsList.removeAll(excludedAgents);
												value = String.valueOf(notRunningAgentsList.size());
											}
										}
										// A non-numeric value leaves the measure name in place
										// rather than a number.
										measureValues.set(index , new Double(value));
									}
									catch(NumberFormatException nfe)
									{/*skip it*/}
								}
							}
						}
					}
		
					if(oNames.size() > 1 || entity.equals("EgClusterInfoTest") || entity.equals("EgHelperProcessTest") || entity.equals("EgEXECProcessInfoTest"))
					{		       
						if(entity.equals("EgInfrastructureTest") && measureValues.size() == 6)
						{
							//patch to remove this case: m1=0, m2=0, m3=0, m4=0, m5=0, m6=0
							double m1 = (measureValues.get(0) instanceof Double) ? ((Double)measureValues.get(0)).doubleValue() : -1;
							double m2 = (measureValues.get(1) instanceof Double) ? ((Double)measureValues.get(1)).doubleValue() : -1;
							double m3 = (measureValues.get(2) instanceof Double) ? ((Double)measureValues.get(2)).doubleValue() : -1;
							double m4 = (measureValues.get(3) instanceof Double) ? ((Double)measureValues.get(3)).doubleValue() : -1;
							double m5 = (measureValues.get(4) instanceof Double) ? ((Double)measureValues.get(4)).doubleValue() : -1;
							double m6 = (measureValues.get(5) instanceof Double) ? ((Double)measureValues.get(5)).doubleValue() : -1;
							// A row where all six values are zero is skipped and not reported.
							if(m1 == 0 && m2 == 0 && m3 == 0 && m4 == 0 && m5 == 0 && m6 == 0) continue;
						}
						addNewMeasure(egConnectionName , measureValues);
					}
					else
					{
						if(entity.equals("EgTriggerInfoTest"))
						{
							// When every value is -5, the run is marked as new dynamic info,
							// the connection is closed and it returns before adding measures.
							int pFlag = 1;
							for(int i = 0; i < measureValues.size(); i++)
							{
								Object dt = measureValues.get(i);	
								int tmp = (dt instanceof Double) ? ((Double)dt).intValue() : 0;
								if(tmp != -5)
								{
									pFlag = 0;
									break;
								}
							}
							if(pFlag == 1)
							{
								isNewDynamicInfoTest = true;
								closeJVMConn();
								return;
							}
						}

						addNewMeasure(measureValues);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	
			closeJVMConn();
		}
	}
	
	//To avoid matching of equivalent strings of different types.
	private boolean patternMatch(String egConnectionName, String mbeanDescriptor)
	{
		StringTokenizer st = null;
		int len = -1;
		String tab[] = null;
		String tmpStr = null;
		String token = null;
		boolean matched = false;
		
		boolean starttoken = false;
		boolean endtoken = false;
		
		if(mbeanDescriptor.startsWith("*") == false)
			starttoken = true;
		if(mbeanDescriptor.endsWith("*") == false)
			endtoken = true;

		st = new StringTokenizer(mbeanDescriptor , "*");
		len = st.countTokens();
		tmpStr = new String(egConnectionName);
		tab = new String[len];
		int total = 0;
		
		// A pattern of only '*' characters has no pieces, so it never matches.
		if(len <= 0) {
			return false;
		}
		else {
			for(int i = 0 ; i < len ; i++)
				tab[i] = st.nextToken();
		}
	
		//first token and end token 
		if(starttoken && !tmpStr.startsWith(tab[0])) {
			return false;
		}
		if(endtoken && !tmpStr.endsWith(tab[len - 1])) {
			return false;
		}

		int index = -1;
		int len1 = -1;
		
		token = null;

		for(int i = 0 ; i < len ; i++)
		{
			index = tab[i].lastIndexOf(".");
		
			if(index >= 0)
			{
				// These extensions are dropped before the search, so "proc.exe" matches at "proc"
				// in the name.
				if( tab[i].endsWith(".exe") || tab[i].endsWith(".scr") || tab[i].endsWith(".com")
				|| tab[i].endsWith(".bat") || tab[i].endsWith(".pl")  || tab[i].endsWith(".vbs")
				|| tab[i].endsWith(".wsf") || tab[i].endsWith(".wav") || tab[i].endsWith(".prn")
				)
					token = tab[i].substring(0 , index);	
				else
					token = tab[i];
			}
			else
				token = tab[i];
		
			if((index = tmpStr.indexOf(token)) == -1)
				return false;
				
			matched = true;

			len1 = index + token.length();

			// Searching resumes after the piece just matched, which enforces the order.
			tmpStr = new String(tmpStr.substring(len1));
		}

		return matched;
	}

	//JMX handling
	private boolean connectToJVM()
	{	
		String Jmx_Remote_Port = getValueForParam("Jmx_Remote_Port");
		String Jndi_Name = getValueForParam("Jndi_Name");
		String user = getValueForParam("user");
		String password = getValueForParam("password");
		String modifiedIP = null;
		boolean useRMI = false;

		// An unset, "None" or "Null" name means the standard "jmxrmi" registry entry.
		if(Jndi_Name == null || "None".equalsIgnoreCase(Jndi_Name) || "Null".equalsIgnoreCase(Jndi_Name))
			Jndi_Name = "jmxrmi";
		if(user == null)
			user = "none";
		if(password == null)
			password = "none";
		

		modifiedIP = IPV6Helper.getValidIPAddress(targetHost);

		String url = "service:jmx:rmi:///jndi/rmi://" + modifiedIP + ":" + Jmx_Remote_Port + "/" + Jndi_Name;
		
		try
		{	
			jmxService = new JMXServiceURL(url);	
			Map env = new HashMap();
        	env.put("jmx.remote.protocol.provider.pkgs", "com.sun.jmx.remote.protocol");
			String[] credentials;

			// Credentials are sent only when both the user and the password are set and neither is
			// "none".
			if(user.equalsIgnoreCase("none") || password.equalsIgnoreCase("none"))
			{
				try
				{
					jmxConnector = JMXConnectorFactory.connect(jmxService , env);
				}
				catch (IOException e)
				{
					// fall back to an SSL RMI connection
					useRMI = true;
				}
			}
			else
			{
				credentials=new String[] {user,password};
				env.put("jmx.remote.credentials", credentials);
				try
				{
					jmxConnector = JMXConnectorFactory.connect(jmxService , env);
				}
				catch (IOException e)
				{
					// fall back to an SSL RMI connection
					useRMI = true;			
				}
			}


			// After a plain connect fails with an IOException, the RMI registry is looked up over
			// SSL sockets on the same port, and the connector is bound to the stub found there.
			if(useRMI)
			{			
				int port = Integer.parseInt(Jmx_Remote_Port);
				RMIClientSocketFactory rmiClientSocketFactory = new SslRMIClientSocketFactory();
				Registry registry = LocateRegistry.getRegistry(targetHost, port, rmiClientSocketFactory);
				RMIServer stub = (RMIServer)registry.lookup(Jndi_Name);

				rmiConnector = new RMIConnector(stub, env);
				rmiConnector.connect(env);
				beanServerConn = rmiConnector.getMBeanServerConnection();
			}
			else
			{
				beanServerConn = jmxConnector.getMBeanServerConnection();
			}
		
			if(beanServerConn != null)
				return true;
			else
			{
				System.out.println("connection to JVM is not established for " + entity + " for reportingHost " + reportingName);
				return false;
			}

		}	
		catch(Exception e)
		{
			System.out.println("connection to JVM is not established for " + entity + " for reportingHost " + reportingName);
		}
		
		// Reached only after an exception; any connector opened so far is closed.
		closeJVMConn();
		
		return false;
	}

	/**
	 * Replaces every occurrence, scanning from the end so earlier indexes stay valid when the
	 * lengths differ. An empty search string does not terminate.
	 */
	public static final String replace(String template , String search , String replace)
	{
		StringBuffer sb = new StringBuffer(template);
		int slen = search.length();
		int idx = template.length();
		while((idx = template.lastIndexOf(search , idx - 1)) > -1)
			sb.replace(idx, idx + slen, replace);
		return sb.toString(); 
	}
	
	private void closeJVMConn()
	{	
		try
		{
			if(jmxConnector != null)
			{
				jmxConnector.close();
			}
			
			if(rmiConnector != null)
				rmiConnector.close();
		}
		catch(Exception e)
		{
			//skip
		}	
	}

	//returns the array of strings from detail diagnosis. Used for single instance.
	public ArrayList getDDResults(String key)
	{
		ArrayList tmp_arrayList = new ArrayList();
		if(ddResults != null && ddResults.size() > 0 && ddResults.containsKey(key)) {
			tmp_arrayList = (ArrayList)ddResults.get(key);
			if(excludedAgents != null && (!excludedAgents.isEmpty()) && entity.equals("EgAgentInfoTest") && key.equals("Not_running_agents"))
				tmp_arrayList.removeAll(excludedAgents);
		}

		return tmp_arrayList;
	}

	//returns the array of strings from detail diagnosis. Used for multi instances
	public ArrayList getDDResults(String key, String egConnectionName)
	{
		ArrayList tmp_arrayList = new ArrayList();
		
		if(ddResults != null && ddResults.size() > 0 && ddResults.containsKey(egConnectionName))
		{
			Hashtable tmpht = (Hashtable)ddResults.get(egConnectionName);
			if(tmpht != null && tmpht.size() > 0 && tmpht.containsKey(key))
				tmp_arrayList = (ArrayList)tmpht.get(key);
		}
		else
			tmp_arrayList = getDDResults(key);
		
		return tmp_arrayList;
	}
}
