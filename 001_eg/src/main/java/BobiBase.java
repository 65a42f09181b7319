/*
 * Reads named attributes from MBeans over a JMX connection to one of several monitoring hosts. It
 * returns them as a table keyed by a server id cut out of each object name, with numbers and
 * booleans turned into Doubles. getAttrs calls connectToAMonHost, which tries the host remembered
 * for this reportingName and then each configured host. It keeps the first host whose
 * APSQueryPassed check finds aps MBeans, then reads the attributes and closes the connection. The
 * remembered hosts and the lock that serializes connection attempts are static and shared by every
 * instance, and the helpers below use -5 for missing or unreadable values.
 */
import com.eg.EgDbInfo;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

/*
 *   This class can be used to get Attribute values using following method:
 *      getAttrs(String objString,ArrayList attrNames)
 */

public class BobiBase extends BobiJMXBase
{

	public final SimpleDateFormat printSDF = new SimpleDateFormat("dd/MM/yy hh:mm:ss");
	/**
	 * Set to an empty string when Node_Name is unset, blank, None or Null, so query patterns such
	 * as name=N1* become name=*.
	 */
	protected String nodeName = null;
	protected static final String SUB_TREE_PANEL_SEPERATOR = "/";
	/**
	 * -5.0 marks a value that could not be read; the helpers below return the same number.
	 */
	protected static final Double NaDbl = new Double(-5.0);

	/**
	 * Hosts tried in this order by connectToAMonHost, filled once by the constructor.
	 */
	ArrayList MonHostList = new ArrayList();
	/**
	 * Maps reportingName to the host that last passed both connect and APSQueryPassed; it is
	 * shared by all instances and only touched while holding syncStr.
	 */
	static Hashtable predeterminedHostTbl = new Hashtable();
	/**
	 * Static lock, so connection attempts from all instances run one at a time.
	 */
	static String syncStr = new String("BOBI");

	public BobiBase(String[] args)
	{
		super(args);

		// A value such as h1, h2 becomes [h1, h2]; with no parameter only targetHost is used. An
		// empty value yields no tokens and so an empty list.
		String MonHost = getValueForParam("Monitoring_hosts");
		printOut("Monitoring_hosts is "+MonHost);
		if(MonHost!=null)
		{
			StringTokenizer st = new StringTokenizer(MonHost,",");
			while(st.hasMoreTokens())
				MonHostList.add(st.nextToken().trim());
		}else
		{
			MonHostList.add(targetHost);
		}
		printOut("MonHostList is "+MonHostList);
		nodeName = getValueForParam("Node_Name");
		if((nodeName == null) || (nodeName.trim().length() == 0) || ("None".equalsIgnoreCase(nodeName)) || ("Null".equalsIgnoreCase(nodeName)))
		{
			nodeName = "";
		}
		
	}


	/**
	 * Returns true with the connection left open, so callers must disconnect. A host counts only
	 * if connect succeeds and APSQueryPassed finds aps MBeans; otherwise it is disconnected before
	 * the next host is tried. The remembered host may be tried a second time from the list.
	 */
	boolean connectToAMonHost()
	{
		synchronized(syncStr)
		{
			String MonHost = (String)predeterminedHostTbl.get(reportingName);

			Set set = null;
			if(MonHost!=null)
			{
				printOut("Trying with MonHost name : "+MonHost);
				if(connect(MonHost))
				{
					printOut("connected");
					if(APSQueryPassed())
					{
						return true;
					}else
					{
						disconnect();
					}
				}
			}
			for(int i = 0; i<MonHostList.size(); i++)
			{
				MonHost = (String) MonHostList.get(i);
				printOut("Trying with MonHost name : "+MonHost);
				if(connect(MonHost))
				{
					printOut("connected");
					if(APSQueryPassed())
					{
						// Remember the working host so that the next call for this reportingName
						// tries it first.
						predeterminedHostTbl.put(reportingName,MonHost);
						return true;
					}else
					{
						disconnect();
					}
				}
			}
			// Forget the remembered host after every attempt fails, so the next call starts from
			// the list.
			predeterminedHostTbl.remove(reportingName);
			printOut("Error : Could not make jmx connection");
			logToErrorFile("ERROR",entity+" : "+reportingName,"Could not make jmx connection");
			return false;
		}
	}

	/**
	 * Connects, reads and disconnects in one call.
	 */
	protected Hashtable getAttrs(String objString,ArrayList attrNames)
	{
		return getAttrsOptConn(objString,attrNames,true);
	}
	/**
	 * Returns null if connecting, building the ObjectName or querying fails. Otherwise it returns
	 * a table mapping server id to a table of attribute name and value, which is empty when
	 * nothing matched.
	 */
	protected Hashtable getAttrsOptConn(String objString,ArrayList attrNames,boolean connect)
	{
		printOut("Getting attributes for objString "+objString+" with attributes "+attrNames);

		//connect function will not be performed for the called from APSQueryPassed coz we are already connected in APSQueryPassed method
		if(connect)
		{
			// Passing true from APSQueryPassed would re-enter connectToAMonHost while it is still
			// running.
			if(!connectToAMonHost())
			{
				printOut("Error : Could not make jmx connection");
				logToErrorFile("ERROR",entity+" : "+reportingName,"Could not make jmx connection");
				return null;
			}
		}

		ObjectName qquery = null;
		try{
			qquery = new ObjectName(objString);
		}catch(MalformedObjectNameException e)
		{
			printOut("Error : could not form jmx query for objString "+objString+" : "+e.toString());
			logToErrorFile("ERROR",entity+" : "+reportingName,"could not form jmx query for objString "+objString+" : "+e.toString());
			return null;
		}
		Set objSet = null;
		try{
			// A null query filter returns every MBean whose name matches the pattern.
			objSet = beanServerConnection.queryMBeans(qquery,null);
		}catch(IOException e)
		{
			printOut("Error : Exception while querying mBeans for objString "+objString+" : "+e.toString());
			logToErrorFile("ERROR",entity+" : "+reportingName,"Exception while querying mBeans for objString "+objString+" : "+e.toString());
			return null;
		}

		printOut("After query : Got "+objSet.size()+" objects");
		Iterator i = objSet.iterator();
		ObjectName objName = null;
		MBeanInfo mInfo = null;
		MBeanAttributeInfo[] attributes = null;
		String attribute = null;
		String objStr = null;
		int locOfEquals = 0;
		int locOfComma = 0;
		Object propValue = null;
		Hashtable propNHt = null;
		Hashtable objectNHt = new Hashtable();
		while(i.hasNext())
		{
			objStr = (((ObjectInstance) i.next()).getObjectName()).toString();
			propNHt = new Hashtable();
			try{
				// The MBeanInfo is not used further here, but an object whose info cannot be read
				// is skipped entirely.
				mInfo = beanServerConnection.getMBeanInfo(new ObjectName(objStr));
			}catch(Exception e)
			{
				printOut("Error : Exception while getting mBean Info for object "+objStr+" : "+e.toString());
				logToErrorFile("ERROR",entity+" : "+reportingName,"Exception while getting mBean Info for object "+objStr+" : "+e.toString());
				continue;
			}
			for(int p=0;p<attrNames.size();p++)
			{
				propValue = null;
				attribute = (String)attrNames.get(p);
				if((attribute == null) || (attribute.trim().length() == 0))
				{
					printOut("Error : Exception while getting mBean attribute name from attribute arrayList ");
				}
				try{
					// Conversion: null becomes -5, Integer and Long become Double, and Boolean
					// becomes 100 or 0; Strings and other types are kept as they are.
					Object attribObj = beanServerConnection.getAttribute(new ObjectName(objStr),attribute);
					if (attribObj == null)
					{
						attribObj = NaDbl;
					}
					if (attribObj instanceof Integer)// ie if the returned val is int
					{
						Integer tempI = (Integer) attribObj;
						propValue = new Double(tempI.intValue());
					}else if(attribObj instanceof String)// ie if the returned val is string
					{
						if(attribObj == null)
						{
							propValue = "-";
						}else
						{
							propValue = (String) attribObj;
						}
					}else if (attribObj instanceof Long) //Ie if the returned val is long
					{
						Long tempL = (Long) attribObj;
						propValue = new Double(tempL.longValue());
					}else if (attribObj instanceof Boolean) //Ie if the returned val is boolean
					{
						propValue = booleanToDouble((Boolean)attribObj);
					}else
					{
						propValue = attribObj;
					}
				}catch(MBeanException e)
				{
					printOut("Error : Exception while getting mBean attribute "+attribute+" for object "+objStr+" : "+e.toString());
					// A failure on one attribute stores -5 for it and moves on, so one bad
					// attribute never drops the object.
					propValue = NaDbl;
				}catch(Exception e)
				{
					printOut("Error : Exception while getting mBean attribute "+attribute+" for object "+objStr+" : "+e.toString());
					logToErrorFile("ERROR",entity+" : "+reportingName,"Exception while getting mBean attribute "+attribute+" for object "+objStr+" : "+e.toString());
					propValue = NaDbl;
				}
				// Keyed by the requested name, which is how getHashtableData and
				// getHashtableDataForDD find the value later.
				propNHt.put(attribute,propValue);
			}
			String serverId = null;
			// The id is cut from the name string. For Topology names it is the text between the
			// first = and the first comma; for Servers or Metrics names, between the first dot and
			// the first comma; for Probes names, everything after type=. For example,
			// Servers:name=N1.X,type=aps gives X.
			if(objStr.indexOf("Topology")>-1)
			{
				 serverId = objStr.substring(objStr.indexOf("=")+1,objStr.indexOf(","));
			}
			else if((objStr.indexOf("Servers")>-1)||(objStr.indexOf("Metrics")>-1))
			{
				 serverId = objStr.substring(objStr.indexOf(".")+1,objStr.indexOf(","));
			}
			else if((objStr.indexOf("Probes")>-1))
			{
				 serverId = objStr.substring((objStr.indexOf("type=")+5));
			}


			printOut("DEEP_DEBUG : info is " + serverId + " and actual object str : "+objStr);
			// A later object with the same id replaces the earlier one.
			objectNHt.put(serverId,propNHt);
		}

		// Disconnect only when this call opened the connection; with false, the caller still needs
		// it.
		if(connect)
		{
			disconnect();
		}
		printOut("Returning HT "+objectNHt);
		return objectNHt;
	}

	public void computeMeasures(Hashtable params)
	{
	}

	public void printOut(String str)
	{
		System.out.println("[ "+printSDF.format(new Date())+" ]."+reportingName+"."+entity+" : "+str);
	}
	/**
	 * Used as the check while connecting. It passes when at least one aps MBean matching nodeName
	 * comes back, reading only three attributes over the connection that is already open.
	 */
	public boolean APSQueryPassed()
	{
		String HEALTH_STATE = "Health State";
		String SERVER_RUNNING_STATE = "Server Running State";
		String SERVER_ENABLED_STATE = "Server Enabled State";
		String str3="Servers:name=" + nodeName + "*,type=aps";
		Hashtable attrReturnValue;
		ArrayList attrArrayList = new ArrayList();
		attrArrayList.add(HEALTH_STATE);
		attrArrayList.add(SERVER_RUNNING_STATE);
		attrArrayList.add(SERVER_ENABLED_STATE);
		attrReturnValue = getAttrsOptConn(str3,attrArrayList,false);
		printOut("APS query result : "+attrReturnValue);
		if((attrReturnValue == null) || (attrReturnValue.size() == 0))
		{
			printOut("APS query failed");
			return false;
		}else
		{
			printOut("APS query passed");
			return true;
		}

	}
	/**
	 * Debug helper that reads three jobserver attributes; the result is discarded and only the
	 * printed output shows it.
	 */
	public void testIt()
	{
		ArrayList sss = new ArrayList();
		sss.add("Received Job Requests");
		sss.add("Concurrent Jobs");
		sss.add("Failed Job Creations");
		getAttrs("Servers:name="+nodeName+"*,type=jobserver",sss);
		
	}

	/**
	 * Debug dump that prints every attribute of every MBean whose domain starts with rootName; it
	 * returns null on every path.
	 */
	protected Hashtable printAllMBeans(String rootName)
	{
		printOut("PRINTING MBEANS FOR ROOT : "+rootName);
		Set objSet = null;
		if(!connectToAMonHost())
		{
			return null;
		}

		ObjectName qquery = null;
		try{
			// For root Servers the pattern is Servers*:name=*,type=*.
			qquery = new ObjectName(rootName+"*:name=*,type=*");
		}catch(MalformedObjectNameException e)
		{
			printOut("Error : could not form jmx query  : "+e.toString());
			logToErrorFile("ERROR",entity+" : "+reportingName,"could not form jmx query : "+e.toString());
			return null;
		}
		try{
			objSet = beanServerConnection.queryMBeans(qquery,null);
		}catch(IOException e)
		{
			printOut("Error : Exception while querying mBeans : "+e.toString());
			logToErrorFile("ERROR",entity+" : "+reportingName,"Exception while querying mBeans : "+e.toString());
			return null;
		}

		printOut("objSet is "+objSet);
		Iterator i = objSet.iterator();
		ObjectName objName = null;
		MBeanInfo mInfo = null;
		MBeanAttributeInfo[] attributes = null;
		String attribute = null;
		String objStr = null;
		int locOfEquals = 0;
		int locOfComma = 0;
		Object propValue = null;
		Hashtable propNHt = null;
		Hashtable objectNHt = new Hashtable();
		while(i.hasNext())
		{
			objStr = (((ObjectInstance) i.next()).getObjectName()).toString();
			propNHt = new Hashtable();
			try{
				mInfo = beanServerConnection.getMBeanInfo(new ObjectName(objStr));
			}catch(Exception e)
			{
				printOut("Error : Exception while getting mBean Info for object "+objStr+" : "+e.toString());
				logToErrorFile("ERROR",entity+" : "+reportingName,"Exception while getting mBean Info for object "+objStr+" : "+e.toString());
				continue;
			}
			// Unlike getAttrsOptConn, the attribute names come from the MBeanInfo, so every
			// attribute is read.
			attributes = mInfo.getAttributes();
			for(int p=0;p<attributes.length;p++)
			{
				propValue = null;
				attribute = attributes[p].getName();
				if((attribute == null) || (attribute.trim().length() == 0))
				{
					printOut("Error : Exception while getting mBean attribute name from attribute arrayList ");
				}
				try{
					Object attribObj = beanServerConnection.getAttribute(new ObjectName(objStr),attribute);
					if (attribObj == null)
					{
						attribObj = NaDbl;
					}
					if (attribObj instanceof Integer)// ie if the returned val is int
					{
						Integer tempI = (Integer) attribObj;
						propValue = new Double(tempI.intValue());
					}else if(attribObj instanceof String)// ie if the returned val is string
					{
						if(attribObj == null)
						{
							propValue = "-";
						}else
						{
							propValue = (String) attribObj;
						}
					}else if (attribObj instanceof Long) //Ie if the returned val is long
					{
						Long tempL = (Long) attribObj;
						propValue = new Double(tempL.longValue());
					}else if (attribObj instanceof Boolean) //Ie if the returned val is boolean
					{
						propValue = booleanToDouble((Boolean)attribObj);
					}else
					{
						propValue = attribObj;
					}
				}catch(MBeanException e)
				{
					propValue = NaDbl;
				}catch(Exception e)
				{
					printOut("Error : Exception while getting mBean attribute "+attribute+" for object "+objStr+" : "+e.toString());
					logToErrorFile("ERROR",entity+" : "+reportingName,"Exception while getting mBean attribute "+attribute+" for object "+objStr+" : "+e.toString());
					propValue = NaDbl;
				}
				printOut("Attribute name is "+attribute+" and value is '"+propValue+"'");
			}
			String serverId = null;
			if(objStr.indexOf("Topology")>-1)
			{
				 serverId = objStr.substring(objStr.indexOf("=")+1,objStr.indexOf(","));
			}
			else if((objStr.indexOf("Servers")>-1)||(objStr.indexOf("Metrics")>-1))
			{
				 serverId = objStr.substring(objStr.indexOf(".")+1,objStr.indexOf(","));
			}
			else if((objStr.indexOf("Probes")>-1))
			{
				 serverId = objStr.substring((objStr.indexOf("type=")+5));
			}
			printOut("DEEP_DEBUG : info is " + serverId + " and actual object str : "+objStr);
			
			printOut("----------------------------------------");
		}

		printOut("done");
		// Closes the connection that connectToAMonHost left open.
		disconnect();
		return null;
	}

	/**
	 * Debug entry point that checks jobserver attributes, then dumps the Servers, Topology and
	 * Metrics trees.
	 */
	public static void main(String[] args)
	{
		BobiBase bobi = new BobiBase(args);
		bobi.testIt();
		bobi.printAllMBeans("Servers");
		bobi.printAllMBeans("Topology");
		bobi.printAllMBeans("Metrics");
	}
	/**
	 * Maps raw codes 0 to 7 onto a different order: 3 to 0, 7 to 1, 6 to 2, 1 to 3, 2 to 4, 4 to
	 * 5, 0 to 6 and 5 to 7. Any other value, including -5, gives -5.
	 */
	protected double getServerRunningState(double raw)
	  {
	    double state_double = -5.0D;
	    if (raw == 3.0D)
	      state_double = 0.0D;
	    else if (raw == 7.0D)
	      state_double = 1.0D;
	    else if (raw == 6.0D)
	      state_double = 2.0D;
	    else if (raw == 1.0D)
	      state_double = 3.0D;
	    else if (raw == 2.0D)
	      state_double = 4.0D;
	    else if (raw == 4.0D)
	      state_double = 5.0D;
	    else if (raw == 0.0D)
	      state_double = 6.0D;
	    else if (raw == 5.0D) {
	      state_double = 7.0D;
	    }
	    return state_double;
	  }

	  /**
	   * True gives 100, false gives 0 and null gives -5.
	   */
	  protected Double booleanToDouble(Boolean b)
	  {
	    double retVal = -5.0D;
	    if (b == null)
	    {
	      retVal = -5.0D;
	    }
	    else if (b.booleanValue())
	    {
	      retVal = 100.0D;
	    }
	    else
	    {
	      retVal = 0.0D;
	    }
	    return new Double(retVal);
	  }
	  /**
	   * Returns the value as a double, turning a missing or negative value into -5. The stored
	   * value must be a Double or absent; getAttrsOptConn stores numbers and booleans that way.
	   */
	  protected double getHashtableData(Hashtable hashtable, String attrName)
	  {
	    double value = -5.0D;
	    Double tempD = (Double)hashtable.get(attrName);
	    if (tempD == null)
	    {
	      value = -5.0D;
	    }
	    else
	    {
	      value = tempD.doubleValue();
	    }

	    if (value < 0.0D)
	    {
	      value = -5.0D;
	    }
	    return value;
	  }
	  /**
	   * Returns the stored String, or - when it is missing or blank; the stored value must be a
	   * String or absent.
	   */
	  protected String getHashtableDataForDD(Hashtable hashtable, String attrName)
	  {
	    String ddString = "-";
	    String ddVal = (String)hashtable.get(attrName);
	    if ((ddVal == null) || (ddVal.trim().length() == 0))
	    {
	      ddString = "-";
	    }
	    else
	    {
	      ddString = ddVal;
	    }
	    return ddString;
	  }
	  protected double roundDouble(double numberToRound, int decimalPlace)
	  {
	    double returnVal = 0.0D;
	    String tempStr = "";
	    // With zero or fewer places, rounds half away from zero to a whole number, e.g. 2.5 gives
	    // 3 and -2.5 gives -3.
	    if (decimalPlace <= 0)
	    {
	      tempStr = "" + (int)(numberToRound + (numberToRound > 0.0D ? 0.5D : -0.5D));
	    }
	    else
	    {
	      // The sign is set aside so that the rounding below works on a non-negative value.
	      String sign = "";
	      if (numberToRound < 0.0D)
	      {
	        sign = sign + "-";
	        numberToRound = -numberToRound;
	      }
	      // Example with 2.346 and 2 places: adding 0.005 gives 2.351, and the whole part 2 is
	      // written. The remainder 0.351 becomes (int)(1.351 times 100) = 135, and dropping the
	      // leading 1 gives 2.35. That leading 1 keeps zeros such as the one in 2.05.
	      double precisionElm = 0.5D * Math.pow(10.0D, -decimalPlace);
	      double roundDbl = numberToRound + precisionElm;
	      if (roundDbl >= 1.0D)
	      {
	        int roundWhole = (int)roundDbl;
	        tempStr = sign + roundWhole;
	        roundDbl -= roundWhole;
	      }
	      else
	      {
	        tempStr = sign + "0";
	      }
	      if (roundDbl > 0.0D)
	      {
	        tempStr = tempStr + ".";
	        String temp = "" + (int)((roundDbl + 1.0D) * Math.pow(10.0D, decimalPlace));
	        tempStr = tempStr + temp.substring(1);
	      }
	      String test="";
	      // The string from EgDbInfo.formatValue is used unless it is null or blank, in which case
	      // the unformatted tempStr is kept.
	      test = EgDbInfo.formatValue(tempStr);
	      if ((test == null) || (test.trim().length() == 0))
	    	{
	    	  test = tempStr;
	    	}
	      tempStr = test;
	    }
	    Double tempDbl = new Double(tempStr);
	    // A NaN result is returned as 0.
	    if (tempDbl.isNaN())
	      returnVal = 0.0D;
	    else {
	      returnVal = tempDbl.doubleValue();
	    }

	    return returnVal;
	  }

}
