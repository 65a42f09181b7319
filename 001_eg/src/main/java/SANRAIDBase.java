/*
 * Provides shared helpers for tests that read storage array data from a CIM/WBEM server. The
 * constructor turns command-line options into connection fields: host, credentials, protocol,
 * port, embedded flag, serial number, namespace and deep debug. findStorageSystem uses a connected
 * CIMClient to pick the array instance, and the other helpers read single, listed, array-valued
 * and unsigned 64-bit properties from instances. Several helpers turn numeric status codes into
 * labels or index positions, and -5 marks a value that is not available. main prints the usage
 * text and runs smisBaseConstructor, which builds the server URL from the fields, connects and
 * logs the system it finds.
 */
import com.eg.EgDbInfo;
import com.eg.EgLangInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMValue;
import javax.wbem.cim.UnsignedInt64;
import javax.wbem.client.CIMClient;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

/**
 * Base class for SAN RAID tests that read storage system data from an SMI-S provider over CIM.
 */
public class SANRAIDBase extends GenericTest
{

	/**
	 * The constructor replaces a null, "NULL" or "none" value with an empty string before these
	 * credentials are passed to UserPrincipal and PasswordCredential.
	 */
	protected String userName = "";
	protected String password = "";
	/**
	 * Kept as text because smisBaseConstructor concatenates it into the URL; it only changes from
	 * "5988" when the CIM_Server_Port option parses as an integer.
	 */
	protected String port = "5988";
	/**
	 * The constructor switches this to "http" when ssl is blank, "false" or "disabled"; any other
	 * ssl value, such as "true", keeps "https".
	 */
	protected String protocol = "https";
	protected String namespace = "";
	protected String ssl = "";
	/**
	 * In the non-embedded case, findStorageSystem matches this as a substring of each candidate's
	 * Name property.
	 */
	protected String storageUniqueName = "";
	/**
	 * When true, findStorageSystem returns the first enumerated system and does not compare it
	 * with storageUniqueName.
	 */
	protected boolean isEmbedded = false;

	/**
	 * Printed by main before connecting; the option names here are the keys the constructor looks
	 * up with getValueForParam.
	 */
	public static final String USAGE = "Usage :<Test_name> -host <SMIS_agent_IP> -user <SMIS_agent_CIM_Server_username> "
	    + "-password <SMIS_agent_CIM_Server_password> -ssl <ssl> -CIM_Server_Port <CIM_Server_Port> "
	    + "-isEmbedded <SMIS_agent_embeded> -serialNumber <Storage_System_SerialNumber> -nameSpace <Namespace>\n"
	    + " e.g :<Test_name> -host 192.168.8.55 -user admin -password admin -ssl false -CIM_Server_Port 5988 "
	    + "-isEmbedded no -serialNumber FCNMM094900059 -nameSpace /root/emc ";

	/**
	 * printOut uses this pattern with a 12-hour clock and an AM/PM marker, so two messages twelve
	 * hours apart show the same hour.
	 */
	private static String myDatePattern = new String("dd/MM/yy hh:mm:ss a");
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
	/**
	 * The length of this pattern, 14 characters covering year through seconds, is also how many
	 * leading characters timeStampToMillsecond keeps from a timestamp.
	 */
	protected static final String timeFormat = "yyyyMMddHHmmss";
	protected SimpleDateFormat format = new SimpleDateFormat(timeFormat);

	/**
	 * Keys are code strings. "..", "32768..65535" and the others are matched literally, so a
	 * numeric code such as "40000" finds no entry and getElementType returns null for it.
	 */
	public static final Hashtable elementTypeHashtable = new Hashtable();
    
	
	static{
		elementTypeHashtable.put("0","Unknown");
		elementTypeHashtable.put("1","Reserved");
		elementTypeHashtable.put("2","Computer System");
		elementTypeHashtable.put("3","Front-end Computer System");
		elementTypeHashtable.put("4","Peer Computer System");
		elementTypeHashtable.put("5","Back-end Computer System");
		elementTypeHashtable.put("6","Front-end Port");
		elementTypeHashtable.put("7","Back-end Port");
		elementTypeHashtable.put("8","Volume");
		elementTypeHashtable.put("9","Extent");
		elementTypeHashtable.put("10","Disk Drive");
		elementTypeHashtable.put("11","Arbitrary LUs");
		elementTypeHashtable.put("12","Remote Replica Group");
		elementTypeHashtable.put("..","DMTF Reserved");
		elementTypeHashtable.put("32768..65535","Vendor Specific");

	}
	/**
	 * Same -5 marker that the property readers and index mappers return for a missing or unknown
	 * value.
	 */
	protected static final Double DEFAULT_MINUS_FIVE = new Double(-5);
	/**
	 * Set by the deepDebug option; enabling it also forces debug on, so every debug-guarded print
	 * fires.
	 */
	protected boolean deepDebug = false;
	
	/**
	 * Reads the SMI-S connection parameters from the command line arguments.
	 * @param argv
	 */
	public SANRAIDBase(String[] argv)
	{
		super(argv);

		this.needAgentlessDD = true;
		this.isDynamicInfoTest = true;
		this.fixedTestPeriod = true;

		// Each option may come back null when absent; the checks below map null and placeholder
		// words to defaults so later string work never sees null.
		userName = getValueForParam("user");
		password = getValueForParam("password");
		ssl = getValueForParam("ssl");
		// This local shadows the port field; the field is only set by the validation below.
		String port = getValueForParam("CIM_Server_Port");
		String isEmbededStr = getValueForParam("isEmbedded");
		storageUniqueName = getValueForParam("serialNumber");
		namespace = getValueForParam("nameSpace");  
		String deepDebug = getValueForParam("deepDebug");

		// Normalised to an empty string so the URL built in smisBaseConstructor never contains the
		// text "null" or "none".
		if (targetHost == null || targetHost.equalsIgnoreCase("NULL") || targetHost.equalsIgnoreCase("none"))
		{
			targetHost = "";
		}

		if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))
		{
			userName = "";
		}
		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
		{
			password = "";
		}

		if (ssl == null || ssl.trim().length() == 0 || ssl.trim().equalsIgnoreCase("false")
		    || ssl.trim().equalsIgnoreCase("disabled"))
		{
			protocol = "http";
		}

		// Example: "8443" parses and becomes the port; "abc" makes parseInt throw and falls back
		// to 5988; blank or "default" also gives 5988.
		if (port == null || port.trim().length() == 0 || port.equalsIgnoreCase("5988") || port.equalsIgnoreCase("default"))
		{
			this.port = "5988";
			if (debug)
				System.out.println("From parameter CimserverPort :" + port + "  port  :" + this.port);
		}
		else
		{
			try
			{
				Integer.parseInt(port);
				this.port = port.trim();
				if (debug)
					System.out.println("From user input -- CimserverPort :" + port);
			}
			catch (Exception e)
			{

				this.port = "5988";
				if (debug)
					System.out.println("Invalid port.So assinged default port value as 5988");
			}

		}

		// Any value other than blank, "false" or "no" counts as embedded; for example "yes" and
		// "true" both set the flag.
		if (isEmbededStr == null || isEmbededStr.trim().length() == 0 || isEmbededStr.trim().equalsIgnoreCase("false")
		    || isEmbededStr.trim().equalsIgnoreCase("no"))
		{
			this.isEmbedded = false;
		}
		else
			this.isEmbedded = true;

		if (storageUniqueName == null || storageUniqueName.trim().length() == 0)
		{
			storageUniqueName = "";
		}

		if (namespace == null || namespace.trim().length() == 0)
		{
			namespace = "";
		}

		 // Same false words as for ssl plus "no"; any other non-blank value, such as "true", turns
		 // on both deepDebug and debug.
		 if(deepDebug == null || deepDebug.trim().length() == 0 || deepDebug.trim().equalsIgnoreCase("false")
			    || deepDebug.trim().equalsIgnoreCase("disabled")
			    || deepDebug.trim().equalsIgnoreCase("no"))
		 {
			 this.deepDebug  = false;
			 
		 }
		 else
		 {
			 this.deepDebug = true;
			 this.debug = true;
		 }

	}

	/**
	 * get the prooperties from CIM instance 
	 * @param cimInstance
	 * @param props
	 * @param isDoubleValue
	 * @return
	 * @throws Exception
	 */
	protected ArrayList getPropertyValueArrayList(CIMInstance cimInstance, ArrayList props, boolean isDoubleValue)
	    throws Exception
	{

		// Returns one entry per requested name, in the same order, so callers can read results by
		// position. In string mode a missing or empty property gives null; in double mode it gives
		// -5.
		ArrayList propetryValues = new ArrayList();
		CIMProperty property = null;
		CIMValue propertyValue = null;
		String strValue = null;
		// Example in double mode: props ["A","B"], where A holds "12" and B is absent, gives
		// [12.0, -5.0].
		double dbValue = -5;
		String propertyName = null;

		for (int j = 0; j < props.size(); j++)
		{
			propertyName = (String) props.get(j);
			strValue = null;
			// A failure while reading one property is printed and treated like a missing property,
			// so the loop still fills every position.
			try
			{
				property = cimInstance.getProperty(propertyName);
				if (property != null)
				{
					propertyValue = property.getValue();
					if (propertyValue != null && !propertyValue.toString().equals(""))
						strValue = replaceAll(propertyValue.toString(), "\"", "");

				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Non-numeric text reaches getDoubleValue, which returns 0, so in double mode 0 means
			// unparsable and -5 means missing.
			if (isDoubleValue)
			{
				if (strValue != null)
				{
					if (strValue.trim().length() > 0)
						dbValue = getDoubleValue(strValue);
				}
				else
				{
					dbValue = -5;
				}
				propetryValues.add(new Double(dbValue));
			}
			else
			{
				propetryValues.add(strValue);
			}

		}
		return propetryValues;
	}

	/**
	 * Get the propertyValue from CIM instance
	 * @param cimInstance
	 * @param propertyName
	 * @return
	 * @throws Exception
	 */
	protected String getPropertyValue(CIMInstance cimInstance, String propertyName) throws Exception
	{

		// Returns the value's text with every double quote removed, or null when the property is
		// absent, its value is null or its text is empty; lookup exceptions are printed and also
		// give null.
		CIMProperty property = null;
		CIMValue propertyValue = null;
		String strValue = null;

		try
		{
			property = cimInstance.getProperty(propertyName);
			if (property != null)
			{
				propertyValue = property.getValue();
				if (propertyValue != null && !propertyValue.toString().equals(""))
				{
					strValue = replaceAll(propertyValue.toString(), "\"", "");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return strValue;
	}

	/**
	 * Get the propertyValue from CIM instance
	 * @param cimInstance
	 * @param propertyName
	 * @return
	 * @throws Exception
	 */
	protected double getPropertyValue(CIMInstance cimInstance, String propertyName, boolean isDoubleValue)
	    throws Exception
	{

		// Delegates to the string overload. The result is -5 when the property is missing, 0 when
		// its text does not parse, and always -5 when isDoubleValue is false.
		String strValue = null;
		double dbValue = -5;
		strValue = getPropertyValue(cimInstance, propertyName);

		if (isDoubleValue)
		{
			if (strValue != null)
			{
				if (strValue.trim().length() > 0)
					dbValue = getDoubleValue(strValue);
			}
			else
			{
				dbValue = -5;
			}
		}

		return dbValue;
	}

	/**
	 * process the node of the CIM object path
	 * @param cimClient 
	 * @param cimObjectPath
	 * @param argList
	 * @return
	 * @throws Exception
	 */
	protected Enumeration processPathNode(CIMClient cimClient, CIMObjectPath cimObjectPath, ArrayList argList)
	    throws Exception
	{

		// argList is positional and holds exactly seven entries in this order: assocClass,
		// resultClass, role, resultRole as Strings, two Booleans, then a String[] property list. A
		// wrong type throws ClassCastException to the caller before the try block.
		int nCount = 0;
		String assocClass = (String) argList.get(nCount++);
		String resultClass = (String) argList.get(nCount++);
		String role = (String) argList.get(nCount++);
		String resultRole = (String) argList.get(nCount++);
		boolean includeQualifiers = ((Boolean) argList.get(nCount++)).booleanValue();
		boolean includeClassOrigin = ((Boolean) argList.get(nCount++)).booleanValue();
		String[] propertyList = (String[]) argList.get(nCount++);
		Enumeration propertyNames = null;

		// A failure is logged to the console and the error file, and null is returned instead of
		// an enumeration.
		try
		{
			propertyNames = getAssociatedInstances(cimClient, cimObjectPath, assocClass, resultClass, role, resultRole,
			    includeQualifiers, includeClassOrigin, propertyList);

		}
		catch (Exception e)
		{
			printOut("  Exception while trying to fetch array statistics instance : " + e);
			logToErrorFile("[ERROR]", reportingName, entity
			    + "  Exception while trying to fetch array statistics instance : " + e);
			e.printStackTrace();
		}

		return propertyNames;
	}

	/**
	 * Get the associated instances from cim client
	 * @param cimClient 
	 * @param cimObjectPath
	 * @param assocClass
	 * @param resultClass
	 * @param role
	 * @param resultRole
	 * @param includeQualifiers
	 * @param includeClassOrigin
	 * @param propertyList
	 * @return
	 * @throws Exception
	 */
	protected Enumeration getAssociatedInstances(CIMClient cimClient, CIMObjectPath cimObjectPath, String assocClass,
	    String resultClass, String role, String resultRole, boolean includeQualifiers, boolean includeClassOrigin,
	    String[] propertyList) throws Exception
	{

		// Stays null when the client is null or associators throws; in that case the exception
		// text goes to wbemExceptions for a readable message.
		Enumeration cimInstanceEnum = null;

		try
		{
			if (cimClient != null)
			{
				cimInstanceEnum = cimClient.associators(cimObjectPath, assocClass, resultClass, role, resultRole,
				    includeQualifiers, includeClassOrigin, propertyList);

			}
			else
				printOut("CIMClient is null");
		}
		catch (Exception e)
		{
			printOut("Exception while trying to associated instances " + e);
			wbemExceptions(e.toString());
			logToErrorFile("[ERROR]", reportingName, entity + " Exception while trying to associated instances " + e);
		}

		return cimInstanceEnum;
	}

	/**
	 * Get the properties from CIM instance
	 * @param mInstance
	 * @param props
	 * @return
	 * @throws Exception
	 */
	protected String[] getPropertyValues(CIMInstance mInstance, String[] props) throws Exception
	{

		// Builds a parallel array the same length as props; each slot starts as "Not Available"
		// and is only overwritten when a non-empty value is read.
		int length = props.length;
		String[] valueString = new String[length];

		for (int i = 0; i < length; i++)
		{
			CIMValue cv = null;
			valueString[i] = "Not Available";
			if ((mInstance.getProperty(props[i])) != null)
			{
				if (mInstance.getProperty(props[i]).toString() != "")
				{
					try
					{
						cv = mInstance.getProperty(props[i]).getValue();
						if (cv != null && !cv.toString().equals(""))
							valueString[i] = replaceAll(cv.toString(), "\"", "");

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return valueString;
	}

	/**
	 * Find the storage system from CIM instance
	 * @param cimClient
	 * @param namespace
	 * @param isEmbedded
	 * @param storageUniqueName 
	 * @return CIMInstance
	 */
	protected CIMInstance findStorageSystem(CIMClient cimClient,String namespace,  boolean isEmbedded, String storageUniqueName)
    { 	
		// Looks up the storage system in two steps: first choose the system class to enumerate,
		// then choose one instance of that class. Returns null when nothing matches.
		Enumeration CimInstanceNames =null;
		CIMInstance cimInstance = null;
		String strStorageNameInstance = "";
		CIMValue cv = null;
		  
		// This CIM_System path is only enumerated in the discovery branch, for namespaces that
		// match none of the three known markers.
		CIMObjectPath cimObjectPath = new CIMObjectPath("CIM_System", namespace);

		if(debug)
		{
			printOut("CIMObjectPath   " +cimObjectPath);
			printOut("Is SMI-s provider Embeded ?  :   " + isEmbedded);
		}
		Enumeration  arrayInstance = null;
		printOut("Name Space in findStorageSystem :" + namespace );
		
		// Three namespace substrings each select a fixed system class; any other namespace falls
		// through to discovery over CIM_System.
		if(namespace.indexOf("compellent")> -1 || namespace.indexOf("root/emc") > -1 || namespace.indexOf("root/tpd") > -1 )
		{
			printOut("Inside the known CIM instance");
			try
			{
				 if(namespace.indexOf("compellent")> -1 )
				 {
					 CimInstanceNames = cimClient.enumerateInstances(new CIMObjectPath("CMPL_ComputerSystem"), true, false);
					 printOut("Inside the known CIM instance  and CIM Instance name  : CMPL_ComputerSystem");
				 }
				 else if(namespace.indexOf("root/emc") > -1 )
				 {
					 CimInstanceNames = cimClient.enumerateInstances(new CIMObjectPath("Clar_StorageSystem"), true, false);
					 printOut("Inside the known CIM instance  and CIM Instance name  : Clar_StorageSystem");
				 }
				 else if(namespace.indexOf("root/tpd") > -1 )
				 {
					 CimInstanceNames = cimClient.enumerateInstances(new CIMObjectPath("TPD_StorageSystem"), true, false);
					 printOut("Inside the known CIM instance  and CIM Instance name  : TPD_StorageSystem");
				 }
				  
			 }	
			 catch (CIMException cimException )
			 {
				cimException.printStackTrace();
			 }
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else
		{
			try 
			{
				// Discovery stops at the first CIM_System instance whose CreationClassName ends in
				// _StorageSystem or _ComputerSystem, as checked by checkStorageInstance.
				arrayInstance = cimClient.enumerateInstances(cimObjectPath,true,true,true,true,null);
				try
				{
					// Use the first system whose creation class looks like a storage or computer system
					while(arrayInstance != null && arrayInstance.hasMoreElements()) 
					{
						CIMInstance cimInstances = (CIMInstance) arrayInstance.nextElement();
						printOut("_________________*******");
						printOut("cimInstance  value before check instance :"+cimInstances + " **********");
						strStorageNameInstance = checkStorageInstance(cimInstances) ;
						printOut("strStorageNameInstance  value after check instance :"+strStorageNameInstance);
						printOut("_________________");
	
						if(strStorageNameInstance != null && strStorageNameInstance.trim().length() > 0)
						{
							printOut("StorageName Instance    :"+strStorageNameInstance);
							break;
						}
					}	
				}
				catch(Exception e)
				{
					printOut("While Loop Exception  :"+e);
					logToErrorFile("[ERROR]",reportingName,entity + " While Loop Exception  :" + e);
					e.printStackTrace();
				}
	
			} 
			catch(Exception e)
			{
				printOut("Iteration execption : " + e.toString());
				logToErrorFile("[ERROR]", reportingName, entity + " Iteration execption : " + e.toString());
				e.printStackTrace();
			}
			
			try
			{
				printOut("In SMIs base class Flow entered enumarate instance  try block");
				// Enumerates every instance of the class name found above, so the serial-number
				// check below runs over that class rather than over all CIM_System instances.
				CimInstanceNames  = cimClient.enumerateInstances(new CIMObjectPath(strStorageNameInstance),true, false);	
				
			} 
			catch(CIMException cimException)
			{
				cimException.printStackTrace();
			}
			
		}
					
		// In embedded mode the first instance is returned without checking its serial number.
		if(isEmbedded)
		{
			printOut("In SMIs base class flow entered in isEmbeded block");
			if ((CimInstanceNames != null) && CimInstanceNames.hasMoreElements()) 
			{
				cimInstance = (CIMInstance) CimInstanceNames.nextElement();
				
				if(debug)
					printOut("Inside SMIs base class Array Instance :"+cimInstance);
			}
			
			if((cimInstance == null))
				printOut("In SMIs base class Array Instance value  is null ,Child Test will through  null pointer exception");

			return cimInstance;
		}
		else
		{
			// Returns the first instance whose Name contains storageUniqueName, e.g. Name
			// "ARRAY-XY12" matches serial "XY12". Because indexOf("") is 0, an empty serial
			// matches any non-null Name.
			while ((CimInstanceNames != null) && CimInstanceNames.hasMoreElements()) 
			{
				cimInstance = (CIMInstance) CimInstanceNames.nextElement();
				printOut("arrayInstance in findStorageSystem ==============>" + cimInstance);		

				CIMProperty systemNameProp = cimInstance.getProperty("Name");
				printOut("systemNameProp ==============>" + systemNameProp);	
				String systemNameValue = null;
				// An instance with no Name, or a null Name value, is logged and skipped, because
				// systemNameValue stays null.
				if((systemNameProp == null) || (systemNameProp.getValue().isNull()))
					printOut("System Name property is null");
				else
				{
					cv = systemNameProp.getValue();
					systemNameValue = replaceAll(cv.toString(), "\"", "");
					printOut("systemNameValue in findStorageSystem " + systemNameValue );
				}
				printOut("systemNameValue and storageUniqueName  findStorageSystem " + systemNameValue + "   ---  " + storageUniqueName );
				if(systemNameValue != null && (systemNameValue.indexOf(storageUniqueName)) != -1)
				{
					System.out.println( "Finally returned arrayInstance name ==============> " + cimInstance);
					return cimInstance;
				}
				
			}
		}
		return null;
	}

	/**
	 * Convert value to double
	 * @param strValue
	 * @return
	 */
	protected double getDoubleValue(String strValue)
	{
		// Returns 0 for null, blank or unparsable text; the trimmed text goes to
		// EgLangInfo.getDoubleValue, and any exception from it is caught here.
		double dbValue = 0; 
		if(strValue == null || strValue.trim().length()==0)
			return dbValue;
	   
		try
		{
			dbValue = EgLangInfo.getDoubleValue(strValue.trim());
		}
		catch (Exception e)
		{
			dbValue = 0;
		}
		
		return dbValue;
	}

	/**
	 * convert time stamp to millisecond value
	 * @param timeStamp
	 * @param format
	 * @return
	 */
	protected double timeStampToMillsecond(String timeStamp , SimpleDateFormat format)
	{
		// Converts a timestamp to epoch milliseconds as a double. It keeps the first 14
		// characters, whatever pattern the caller's format uses, and returns 0.0 for null or blank
		// input or when parsing fails.
		String strUptime= null; 
		long timeStampInInt=0;
		double upTimeMillsecondInt = 0.0;
		long currTimeInInt = 0;
		

		if(timeStamp !=null && timeStamp.trim().length()>0)
		{
			strUptime = timeStamp.substring(0, timeFormat.length() );				
			try
			{
				// Date.getTime gives milliseconds since the epoch, interpreted in the time zone of
				// the format passed in.
				upTimeMillsecondInt = format.parse(strUptime).getTime();
				strUptime= null;
				timeStampInInt = 0;
			}
			catch (Exception e) 
			{
				logToErrorFile("[ERROR]",reportingName,entity+"   Error  in timeStampToMillsecond()  :" + e.getMessage().toString());
				printOut("  Error  in timeStampToMillsecond()  :" + e.getMessage().toString());
				upTimeMillsecondInt = 0.0;
				strUptime = null;
				timeStampInInt = 0;
			}
			
		}
		
		return upTimeMillsecondInt;
	}

	/**
	 * Print output log 
	 * @param strMsg
	 */
	protected void printOut(String strMsg)
	{
		// Each line is tagged with reportingName, entity and the current time, so output from
		// several tests can be told apart.
		System.out.println("[ " + reportingName + " ]:[ " + entity + " ] : [ "+ mySDF.format(new Date()) + " ] : >> " + strMsg);
	}

	/**
	 * get the vector Value from CIM instance
	 * @param cimInstance
	 * @param propertyName
	 * @return
	 * @throws Exception
	 */
	protected Vector getVectorValue(CIMInstance cimInstance, String propertyName) throws Exception
	{
		// Returns the Vector held by an array-valued property such as OperationalStatus, or null
		// when the property is missing, its value is null or it does not hold a Vector.
		CIMProperty property = null;
		CIMValue propertyValue = null;
		Vector vect = null; 

		property = cimInstance.getProperty(propertyName);
		if (property != null)
		{
			propertyValue = property.getValue();
			if (propertyValue != null)
			{
				Object propertyObj = propertyValue.getValue();
				if (propertyObj != null && propertyObj instanceof Vector)
				{
					vect = (Vector)propertyObj;
					if(propertyName.equalsIgnoreCase("OperationalStatus"))
						printOut(" OperationalStatus ===>  value  :" + propertyValue + " object :" +propertyObj );
				}

			}
		}
		return vect;
	}

	/**
	 * Convert vector to string delimiter may be "," or ";" 
	 * @param vect
	 * @param delimiter
	 * @return
	 * @throws Exception
	 */
	protected String convertVectorToString(Vector vect, String delimiter) throws Exception
	{

		// Joins the elements with the delimiter and adds none at either end, e.g. [2, 6] with ","
		// gives "2,6"; an empty vector gives "". vect must not be null.
		StringBuffer strBuf = new StringBuffer();
		if (vect.size() > 0)
		{
			strBuf.append(vect.get(0));
			for (int i = 1; i < vect.size(); i++)
			{
				strBuf.append(delimiter);
				strBuf.append(vect.get(i));
			}
		}
		return strBuf.toString();
	}

	/**
	 * Get the operational status 
	 * @param opStatus
	 * @return
	 * @throws Exception
	 */
	protected String getOperationalStatus(int opStatus) throws Exception
	{
		// Maps codes 0 to 18 and 32768 to 32777 to labels; any other code, including negatives,
		// gives "Not Available".
		String opStatusStr = null;
		switch (opStatus)
		{
			case 0:
				opStatusStr = "Unknown";
				break;
			case 1:
				opStatusStr = "Other";
				break;
			case 2:
				opStatusStr = "OK";
				break;
			case 3:
				opStatusStr = "Degraded or Predicted Failure";
				break;
			case 4:
				opStatusStr = "Stressed";
				break;
			case 5:
				opStatusStr = "Predictive Failure";
				break;
			case 6:
				opStatusStr = "Error";
				break;
			case 7:
				opStatusStr = "Non-Recoverable Error";
				break;
			case 8:
				opStatusStr = "Starting";
				break;
			case 9:
				opStatusStr = "Stopping";
				break;
			case 10:
				opStatusStr = "Stopped";
				break;
			case 11:
				opStatusStr = "In Service";
				break;
			case 12:
				opStatusStr = "No Contact";
				break;
			case 13:
				opStatusStr = "Lost Communication";
				break;
			case 14:
				opStatusStr = "Aborted";
				break;
			case 15:
				opStatusStr = "Dormant";
				break;
			case 16:
				opStatusStr = "Supporting Entity In Error";
				break;
			case 17:
				opStatusStr = "Completed";
				break;
			case 18:
				opStatusStr = "Power Mode";
				break;
			case 32768:
				opStatusStr = "Removed";
				break;
			case 32769:
				opStatusStr = "Online";
				break;
			case 32770:
				opStatusStr = "Offline";
				break;
			case 32771:
				opStatusStr = "Rebooting";
				break;
			case 32772:
				opStatusStr = "Success";
				break;
			case 32773:
				opStatusStr = "Failure";
				break;
			case 32774:
				opStatusStr = "Write Disabled";
				break;
			case 32775:
				opStatusStr = "Write Protected";
				break;
			case 32776:
				opStatusStr = "Not Ready";
				break;
			case 32777:
				opStatusStr = "Power Saving Mode";
				break;

			default:
				opStatusStr = "Not Available";
				break;
		}

		return opStatusStr;
	}
	
	/**
	 * Map the operational status code to its index, -5 when unknown
	 * @param opStatus
	 * @return
	 */
	
	protected int getOperationalStatusIndex(int opStatus)
	{
		// Reorders codes 0 to 18 onto a different index scale. Using the labels from
		// getOperationalStatus, 2 (OK) gives 0 and 6 (Error) gives 17; the 32768 range gives -5
		// here and is handled by getDetailedOperationalStatusIndex.
		int opStatusStr =-5;
		switch (opStatus)
		{
			
			case 0:
				opStatusStr = 7;
				break;
			case 1:
				opStatusStr = 6;
				break;
			case 2:
				opStatusStr = 0;
				break;
			case 3:
				opStatusStr = 12;
				break;
			case 4:
				opStatusStr = 9;
				break;
			case 5:
				opStatusStr = 13;
				break;
			case 6:
				opStatusStr = 17;
				break;
			case 7:
				opStatusStr = 18;
				break;
			case 8:
				opStatusStr = 4;
				break;
			case 9:
				opStatusStr = 8;
				break;
			case 10:
				opStatusStr = 10;
				break;
			case 11:
				opStatusStr = 1;
				break;
			case 12:
				opStatusStr = 15;
				break;
			case 13:
				opStatusStr = 14;
				break;
			case 14:
				opStatusStr = 16;
				break;
			case 15:
				opStatusStr = 5;
				break;
			case 16:
				opStatusStr = 11;
				break;
			case 17:
				opStatusStr = 3;
				break;
			case 18:
				opStatusStr = 2;
				break;

				
			default:
				opStatusStr = -5;
				break;
		}

		return opStatusStr;
	}
	
	/**
	 * Map the vendor specific detailed operational status code (32768 - 32777) to its index, -5 when unknown
	 * @param opStatus
	 * @return
	 */
	protected int getDetailedOperationalStatusIndex(int opStatus )
	{
		// Handles only 32768 to 32777, e.g. 32769 (Online in getOperationalStatus) gives 0 and
		// 32770 (Offline) gives 8; every other code gives -5.
		int opStatusInteger =-5;

		switch (opStatus)
		{

			case 32769:
				opStatusInteger = 0;
				break;
			case 32770:
				opStatusInteger = 8;
				break;
			case 32771:
				opStatusInteger = 7;
				break;
			case 32772:
				opStatusInteger = 1;
				break;
			case 32773:
				opStatusInteger = 9;
				break;
			case 32774:
				opStatusInteger = 4;
				break;
			case 32775:
				opStatusInteger = 3;
				break;
			case 32776:
				opStatusInteger = 5;
				break;
			case 32777:
				opStatusInteger = 2;
				break;	
			case 32768:
				opStatusInteger = 6;
				break;
			default:
				opStatusInteger = -5;
				break;
		}

		return opStatusInteger;

	}
	
	/**
	 * Keep the health status in 0,1,2,3,4,5,6 Indexed scales as shown in the shemanti
	 * @param healthStatus
	 * @return
	 */
	protected int getHealthStatusIndex(int healthStatus)
	{
		// Only 0, 5, 10, 15, 20, 25 and 30 are mapped; for example 5 gives 0 and 0 gives 1, while
		// an in-between value such as 12 gives -5.
		int healthStatusName = -5;
		switch (healthStatus)
		{
			case 0:
				healthStatusName = 1;
				break;
			case 5:
				healthStatusName = 0;
				break;
			case 10:
				healthStatusName = 2;
				break;
			case 15:
				healthStatusName = 3;
				break;
			case 20:
				healthStatusName = 4;
				break;
			case 25:
				healthStatusName = 5;
				break;
			case 30:
				healthStatusName = 6;
				break;
			default:
				healthStatusName = -5;
				break;
		}
		return healthStatusName;

	}	
	/**
	 * Map the battery status code to its index, -5 when unknown
	 * @param healthStatus
	 * @return
	 */
	protected int getbatteryStatusIndex(int healthStatus)
	{
		// Codes 1 to 3 map to themselves and the rest are reordered, e.g. 11 gives 4 and 4 gives
		// 10; 0 and anything above 13 give -5.
		switch (healthStatus)
		{
			case 11:
				return 4;
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 10;
			case 5:
				return 11;
			case 6:
				return 5;
			case 7:
				return 6;
			case 8:
				return 7;
			case 9:
				return 8;
			case 10:
				return 12;
			case 12:
				return 13;
			case 13:
				return 9;
		}
		return -5;	
	}	
	/**
	 * Rounds to n decimals by building the digits as text, and returns -5 for negative input. With
	 * n of 0 or less it rounds half up to an integer, e.g. 2.5 gives 3.
	 */
	protected double roundDouble(double dbValue , int n)
	{
		 
		double d = dbValue;
		if(d < 0)
			return -5;
		 
        double d1 = 0;
		String strResult = "";
        if(n <= 0) 
        	strResult =""+(int)(d + (d <= 0 ? -0.5D : 0.5D));
        else
        {
        	// Adding half a unit of the last kept decimal makes the truncation below round half
        	// up. With n = 2, 0.005 is added, so 3.14159 becomes 3.14659.
        	d1 = 0.5 * Math.pow(10D, -n);
        	String strVal = "";
        	if(d < 0)
        	{
        		strVal = strVal + "-";
        		d = -d;
        	}
        	d += d1;
        	int k = 0;
        	// The integer part is written first and then removed from d, so d holds only the
        	// fraction; values below 1 get a leading "0".
        	if(d >= 1)
        	{
        		k = (int)d;
        		strVal = strVal + k;
        		d -= k;
        	} 
        	else
        	{
        		strVal = strVal + "0";
        	}
        	if(d > 0D)
        	{
        		// Adding 1 before scaling keeps leading zeros in the fraction. With n = 2, a
        		// fraction of 0.14659 gives 114 and then "14", and a fraction of 0.05 gives 105
        		// and then "05".
        		String strDeci = ""+(int)((d + 1) * Math.pow(10, n));
        		strVal = strVal +"."+ strDeci.substring(1);
        	}
        	
        	strResult = EgDbInfo.formatValue(strVal);
        	// When EgDbInfo.formatValue returns null or blank, the unformatted digits built above
        	// are used instead.
        	if(strResult == null || strResult.trim().length() == 0)
        		strResult = strVal;
        }
        
        Double h = new Double(strResult);
        // A NaN result is reported as 0 rather than passed to callers.
        if(h.isNaN())
        	return 0;
		return h.doubleValue();
	}

	protected String checkStorageInstance(CIMInstance cimInstance)
	{
		// Returns CreationClassName only when it ends with _StorageSystem or _ComputerSystem, e.g.
		// "Foo_StorageSystem" is returned and "Foo_Chassis" gives null; quotes are stripped first.
		CIMProperty property = null;
		CIMValue propertyValue = null;
		String strCimInstance = null;
         String strPropertyValue =  null;
	    	  String strStorage = "_StorageSystem";
	    	  String strComputerSystem = "_ComputerSystem";
	    	  
		   try
		   {
			   
			   
			   property = cimInstance.getProperty("CreationClassName");
			   propertyValue = property.getValue();
			   strCimInstance  = replaceAll(propertyValue.toString(), "\"", "");
			   printOut(" CreationClassName = "+strCimInstance);
			  
		   }catch(Exception e)
		   {
			   printOut(" Exception while trying to fetch CreationClassName property");
			   logToErrorFile("[ERROR]", reportingName, entity
				       + " Exception while trying to fetch CreationClassName property");
			   
		   }
		    	  if(strCimInstance.endsWith(strStorage) ||  strCimInstance.endsWith(strComputerSystem))
		    		  strPropertyValue= strCimInstance;
		      
		   printOut("Inside checkStorageInstance returned value ===========>"+ strPropertyValue);
		    	  return strPropertyValue;
	
	}	
	
	/**
	 * get the unsigned 64 bit value from CIM instance, -1 when missing
	 * @param cimInstance
	 * @param PropertyName
	 * @return
	 */
	protected long getlongValue(CIMInstance cimInstance,String PropertyName)
    {
		// Returns -1 when the property is missing, its value is null or it is not an
		// UnsignedInt64. The value is parsed through its text, so one above Long.MAX_VALUE throws,
		// is caught and also gives -1.
		try 
		{
			CIMProperty cimProperty = cimInstance.getProperty(PropertyName);
			long lPropertyValue = -1;
			if(cimProperty == null)
		      return lPropertyValue;

		    CIMValue cimPropertyValue = cimProperty.getValue();
			if(cimPropertyValue == null)
		      return lPropertyValue;
			
			
			Object pPropertyValue  = cimPropertyValue.getValue();
			
			if(pPropertyValue == null || !(pPropertyValue instanceof UnsignedInt64))
		      return lPropertyValue;
			
			lPropertyValue = new Long(pPropertyValue.toString()).longValue();
			
		  return lPropertyValue;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return -1;
		}
	}
    
    /**
     * convert the code to string and return string
     * @param elementtypeStringCode
     * @return
     */
    protected String getElementType(String elementtypeStringCode)
    {
    	// Null or blank input gives the label for "0"; a code with no entry in
    	// elementTypeHashtable gives null.
    	String strElementType = null;
    
    	if(elementtypeStringCode != null && elementtypeStringCode.trim().length()>0)
    		strElementType = (String)elementTypeHashtable.get(elementtypeStringCode);
    	else
    		strElementType = (String)elementTypeHashtable.get("0");
   
    	return strElementType;
    }
    
    /**
     * convert the code to string and return string
     * @param code
     * @return
     * @throws Exception
     */
    protected String getIndicatedConditions(String code) throws Exception
    {
    	// Returns null for any unlisted code; code must not be null. ".." and "32768..65535" match
    	// only that exact text.
    	String indicatedConditions = null;
    
        if(code.equalsIgnoreCase("0"))
        	indicatedConditions = "Unknown";
        else if(code.equalsIgnoreCase("1"))
        	indicatedConditions = "Other";
        else if(code.equalsIgnoreCase("2"))
        	indicatedConditions = "Not Applicable";
        else if(code.equalsIgnoreCase("3"))
        	indicatedConditions = "Location";
        else if(code.equalsIgnoreCase("4"))
        	indicatedConditions = "Attention";
        else if(code.equalsIgnoreCase("5"))
        	indicatedConditions = "Activity";
        else if(code.equalsIgnoreCase("6"))
        	indicatedConditions = "Powered On";
        else if(code.equalsIgnoreCase("7"))
        	indicatedConditions = "Fault";
        else if(code.equalsIgnoreCase(".."))
        	indicatedConditions = "DMTF Reserved";
        else if(code.equalsIgnoreCase("32768..65535"))
        	indicatedConditions = "Vendor Reserved";
    	
    	return indicatedConditions;
    }
        

	
	/**
	 * Connects to the CIM server and looks up the configured storage system
	 */
	private void smisBaseConstructor()
	{

		// Connects once with the configured settings and logs the system findStorageSystem
		// returns; nothing is kept in fields afterwards.
		String numblockstring = null;
		String blksizestring = null;
		String poolPercentUsedStr = null;


		Enumeration arrayDetails = null;
		String cimInstance = "";
		CIMClient cimClient = null;
		CIMObjectPath cimObjectPath = null;
		
		String smisBaseUrl = protocol + "://" + targetHost + ":" + port + "/" + namespace;
		CIMNameSpace cimNameSpace= new CIMNameSpace(smisBaseUrl);
		
		printOut("Host - "+cimNameSpace.getHost() +"  || Port - " + cimNameSpace.getPort()
	            + " || Scheme - " + cimNameSpace.getScheme()+" || NameSpace - " + cimNameSpace.getNameSpace());
		
		UserPrincipal cimUserPrinciple = new UserPrincipal(userName);
		PasswordCredential cimPasswordCredential = new PasswordCredential(password);
		
		// A connection is only attempted when a serial number was given; otherwise a message is
		// printed and nothing else happens.
		if(storageUniqueName != null && storageUniqueName.trim().length() !=0)	
		{
		    try 
		    {
				cimClient = new CIMClient(cimNameSpace, cimUserPrinciple, cimPasswordCredential);
			}
		    catch (CIMException e2) 
			{
				e2.printStackTrace();
			}
			
			
			CIMInstance cimStorageSystemInstance = findStorageSystem(cimClient, namespace, isEmbedded, storageUniqueName);
			
			if(cimStorageSystemInstance != null)
			{
				printOut("Storage System Unique name  : " + replaceAll(cimStorageSystemInstance.getProperty("Name").getValue().toString(), "\"", ""));
				CIMObjectPath myCimObjectPath = cimStorageSystemInstance.getObjectPath();
				if(debug)
					printOut("CIM Objectpath :" +  myCimObjectPath);
			
			}
		}	
		else 
		{
			printOut("Storage name does not match,please re-enter ");
		
		}

	}

	/**
	 * Print a readable message for a WBEM error name
	 * @param exceptionName
	 */
	protected void wbemExceptions(String exceptionName)
	{
		// Compares the whole string, ignoring case, with each error name; text that matches none
		// of them prints nothing.
		if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_FAILED"))
		{
			printOut("Profiles  not found");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_ACCESS_DENIED"))
		{
			printOut("Access Denied");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_ALREADY_EXISTS"))
		{
			printOut("Element already exists.");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_CLASS_HAS_CHILDREN"))
		{
			printOut("Class has subclasses.");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_CLASS_HAS_INSTANCES"))
		{
			printOut("Class has instances.");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_INVALID_CLASS"))
		{
			printOut("Invalid class specified.");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_INVALID_NAMESPACE"))
		{
			printOut("Invalid namespace Exception Thrown whem the specified namespace does not exist.");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_INVALID_PARAMETER"))
		{
			printOut("Invalid parameter is passed to a method.");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_INVALID_QUERY"))
		{
			printOut("Invalid query.");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_INVALID_RESPONSE_DESTINATION"))
		{
			printOut("The destination is invalid.");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_INVALID_SUPERCLASS"))
		{
			printOut("The super class does not exist.");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_METHOD_NOT_AVAILABLE"))
		{
			printOut("The method is not available");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_METHOD_NOT_FOUND"))
		{
			printOut("The method is not found");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_NAMESPACE_NOT_EMPTY"))
		{
			printOut("The namespace is not empty.");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_NO_SUCH_PROPERTY"))
		{
			printOut("The property does not exist in the class/instance being manipulated.");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_NOT_FOUND"))
		{
			printOut("Element cannot be found.");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_NOT_SUPPORTED"))
		{
			printOut("The action is not supported.");
		}
		else if(exceptionName.toString().equalsIgnoreCase("CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED"))
		{
			printOut("The requested query language is not recognized.");
		}
	}
	
	/**
	 * Prints usage first so the expected options are shown even when the connection then fails.
	 */
	public static void main(String[] args) 
	{
        
		System.out.println(USAGE);
		new SANRAIDBase(args).smisBaseConstructor();
	}
	
	/**
	 * StringTokenizer treats pattern as a set of delimiter characters, so each run of them between
	 * tokens becomes one replacement and leading or trailing runs are dropped. For example,
	 * "\"abc\"" with pattern "\"" and replacement "" gives "abc".
	 */
	public String replaceAll(String source, String pattern,
		    String replacement) {
			String strResult = new String();
			StringTokenizer st = new StringTokenizer(source,pattern);
			try{
				strResult = st.nextToken();
			}
			catch(NoSuchElementException e) {
				// When there is no token at all, because source is empty or made only of pattern
				// characters, source is returned unchanged.
				return  source ;
			}
			while(st.hasMoreTokens()){
				strResult = strResult + replacement + st.nextToken();
			}
			return strResult;
		    }

	
}
