/*
 * Builds detailed-diagnosis lines for sensor measures out of the nested tables kept on a
 * SensorsTest. Each of the nine public methods reads one table from the test passed in and takes
 * the server name from the text after '+' in info. If that name is a key, the method writes one
 * line per sensor of that server through addLine. Every method then calls uploadResults with its
 * context arguments, whether or not any line was written, and keeps the outcome in uploadStatus.
 * The methods differ only in which table they read, and they share uploadStatus and the inherited
 * fieldSep, addLine, uploadResults and logToErrorFile.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SensorsTest_DD extends EgTest_DD
{
	/**
	 * Holds the outcome of the most recent uploadResults call made by any method here. It is false
	 * until an upload first returns, and it keeps its last value when an upload throws.
	 */
	boolean uploadStatus=false;
	/**
	 * Passes the name straight to EgTest_DD; the sensor tables come from the test object given to
	 * each method, not from this instance.
	 */
	public SensorsTest_DD(String testName)
	{
		super(testName);
	}	
	/**
	 * Reads sensorDD, a Hashtable from server name to a Hashtable from sensor key to an ArrayList
	 * whose element 0 is written as status and element 1 as temperature. test must be a
	 * SensorsTest, or the cast throws ClassCastException before anything is added or uploaded.
	 */
	public void Total_sensor_count_dd(String methodName,String measureName,String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		Hashtable sensorDD = ((SensorsTest)test).sensorDD ;
		String sName = "";
		// The server name is the text after the first '+' in info. For example, "dir+srv1"
		// gives "srv1". Without a '+', sName stays "" and only a table key "" can match.
		int i = info.indexOf("+");
		if (i >= 0)
		{
			 sName = info.substring(i+1);
			 
		}
		// containsKey matches the exact case, so a server present only in a different case is
		// skipped; a null table or a missing name goes straight to the upload.
		if ((sensorDD != null) && (sensorDD.containsKey(sName)))
		{
			// The scan takes the first key equal to sName ignoring case, in Hashtable enumeration
			// order, which follows no defined sequence; break stops after that one server so its
			// sensors are written once.
			Enumeration keys = sensorDD.keys();	
			while (keys.hasMoreElements())
			{
				String keyName = (String)keys.nextElement();
				if (keyName.equalsIgnoreCase(sName))
				{
					Hashtable Sensors = (Hashtable)sensorDD.get(keyName);
					if (Sensors != null)
					{
						Enumeration en = Sensors.keys();
						while (en.hasMoreElements()) 
						{
							String skey = (String)en.nextElement();
							// A value with fewer than two elements, or a null value, still
							// produces a line, with empty status and temperature fields.
							ArrayList Ss = (ArrayList)Sensors.get(skey);
							String sTemper="";
							String sStatus="";
							if ((Ss != null) && (Ss.size() >=2))
							{
								sStatus = (String)Ss.get(0);
								sTemper = (String)Ss.get(1);
							}
							// Example: sensor key "fan1" with list ["ok", "42"] and a fieldSep of
							// "|" gives "fan1|ok|42"; lines follow the inner table's enumeration
							// order.
							String line = skey+fieldSep+sStatus+fieldSep+sTemper;
							addLine(line);
						}
					}
					break;
				}
			}

		}
		// The upload runs after all lines are added, even when none were added. Any Exception is
		// logged with a fixed message and swallowed, so callers never see the failure and
		// uploadStatus keeps its earlier value.
		try
		{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}
		catch(Exception ex)
		{
			logToErrorFile("Error","Exception while uploading");
		}
		
	}
	
	
	/**
	 * Same steps as Total_sensor_count_dd, but the per-server table comes from currnormalSensorDD.
	 */
	public void Current_normal_dd(String methodName,String measureName,String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		Hashtable currnormalSensorDD = ((SensorsTest)test).currnormalSensorDD ;
		String sName = "";
		// With no '+' in info the key is "", as in the other methods; a null info throws
		// NullPointerException here, outside the try.
		int i = info.indexOf("+");
		if (i >= 0)
		{
			 sName = info.substring(i+1);
			 
		}
		if ((currnormalSensorDD != null) && (currnormalSensorDD.containsKey(sName)))
		{
			Enumeration keys = currnormalSensorDD.keys();	
			while (keys.hasMoreElements())
			{
				String keyName = (String)keys.nextElement();
				if (keyName.equalsIgnoreCase(sName))
				{
					// A server key mapped to null writes no lines but still ends the scan through
					// break.
					Hashtable Sensors = (Hashtable)currnormalSensorDD.get(keyName);
					if (Sensors != null)
					{
						Enumeration en = Sensors.keys();
						while (en.hasMoreElements()) 
						{
							String skey = (String)en.nextElement();
							ArrayList Ss = (ArrayList)Sensors.get(skey);
							String sTemper="";
							String sStatus="";
							if ((Ss != null) && (Ss.size() >=2))
							{
								sStatus = (String)Ss.get(0);
								sTemper = (String)Ss.get(1);
							}
							String line = skey+fieldSep+sStatus+fieldSep+sTemper;
							addLine(line);
						}
					}
					break;
				}
			}

		}
		try
		{
			// Upload failures are caught and logged, so this method returns normally once the cast
			// and the lookup succeed.
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}
		catch(Exception ex)
		{
			logToErrorFile("Error","Exception while uploading");
		}
		
	}
	
	
	/**
	 * Same flow as Total_sensor_count_dd over currunknownsensorDD; the cast of test happens first,
	 * so a test of another type fails before any line is written.
	 */
	public void Current_Unknown_dd(String methodName,String measureName,String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		Hashtable currunknownsensorDD = ((SensorsTest)test).currunknownsensorDD ;
		String sName = "";
		int i = info.indexOf("+");
		if (i >= 0)
		{
			 sName = info.substring(i+1);
			 
		}
		if ((currunknownsensorDD != null) && (currunknownsensorDD.containsKey(sName)))
		{
			Enumeration keys = currunknownsensorDD.keys();	
			while (keys.hasMoreElements())
			{
				String keyName = (String)keys.nextElement();
				if (keyName.equalsIgnoreCase(sName))
				{
					// The lookup uses keyName from the enumeration rather than sName, so the
					// matched table is the one whose key differs from sName at most in case.
					Hashtable Sensors = (Hashtable)currunknownsensorDD.get(keyName);
					if (Sensors != null)
					{
						Enumeration en = Sensors.keys();
						while (en.hasMoreElements()) 
						{
							String skey = (String)en.nextElement();
							ArrayList Ss = (ArrayList)Sensors.get(skey);
							String sTemper="";
							String sStatus="";
							if ((Ss != null) && (Ss.size() >=2))
							{
								sStatus = (String)Ss.get(0);
								sTemper = (String)Ss.get(1);
							}
							// Each sensor adds exactly one line, so the line count equals the
							// number of keys in the matched server's table.
							String line = skey+fieldSep+sStatus+fieldSep+sTemper;
							addLine(line);
						}
					}
					break;
				}
			}

		}
		try
		{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}
		catch(Exception ex)
		{
			logToErrorFile("Error","Exception while uploading");
		}
		
	}
	
	
	/**
	 * Same flow as Total_sensor_count_dd over currfaultysensorDD.
	 */
	public void Current_faulty_dd(String methodName,String measureName,String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
	Hashtable currfaultysensorDD = ((SensorsTest)test).currfaultysensorDD ;
		String sName = "";
		int i = info.indexOf("+");
		if (i >= 0)
		{
			 sName = info.substring(i+1);
			 
		}
		if ((currfaultysensorDD != null) && (currfaultysensorDD.containsKey(sName)))
		{
			Enumeration keys = currfaultysensorDD.keys();	
			while (keys.hasMoreElements())
			{
				String keyName = (String)keys.nextElement();
				if (keyName.equalsIgnoreCase(sName))
				{
					Hashtable Sensors = (Hashtable)currfaultysensorDD.get(keyName);
					if (Sensors != null)
					{
						Enumeration en = Sensors.keys();
						while (en.hasMoreElements()) 
						{
							String skey = (String)en.nextElement();
							ArrayList Ss = (ArrayList)Sensors.get(skey);
							String sTemper="";
							String sStatus="";
							// Elements are cast to String; a list holding other types throws
							// ClassCastException outside the try, so that failure is not logged.
							if ((Ss != null) && (Ss.size() >=2))
							{
								sStatus = (String)Ss.get(0);
								sTemper = (String)Ss.get(1);
							}
							String line = skey+fieldSep+sStatus+fieldSep+sTemper;
							addLine(line);
						}
					}
					break;
				}
			}

		}
		try
		{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}
		catch(Exception ex)
		{
			logToErrorFile("Error","Exception while uploading");
		}
		
	}
	
	
	/**
	 * Same flow as Total_sensor_count_dd over currabsentsensorDD.
	 */
	public void Current_absent_dd(String methodName,String measureName,String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		Hashtable currabsentsensorDD = ((SensorsTest)test).currabsentsensorDD ;
		
		String sName = "";
		int i = info.indexOf("+");
		if (i >= 0)
		{
			 sName = info.substring(i+1);
			 
		}
		// An empty table, or one without sName, adds nothing but still reaches the upload below.
		if ((currabsentsensorDD != null) && (currabsentsensorDD.containsKey(sName)))
		{
			Enumeration keys = currabsentsensorDD.keys();	
			while (keys.hasMoreElements())
			{
				String keyName = (String)keys.nextElement();
				if (keyName.equalsIgnoreCase(sName))
				{
					Hashtable Sensors = (Hashtable)currabsentsensorDD.get(keyName);
					if (Sensors != null)
					{
						Enumeration en = Sensors.keys();
						while (en.hasMoreElements()) 
						{
							String skey = (String)en.nextElement();
							ArrayList Ss = (ArrayList)Sensors.get(skey);
							String sTemper="";
							String sStatus="";
							if ((Ss != null) && (Ss.size() >=2))
							{
								sStatus = (String)Ss.get(0);
								sTemper = (String)Ss.get(1);
							}
							String line = skey+fieldSep+sStatus+fieldSep+sTemper;
							// Lines are added in the order in which the inner Hashtable enumerates
							// its keys, which need not match insertion order.
							addLine(line);
						}
					}
					break;
				}
			}

		}
		try
		{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}
		catch(Exception ex)
		{
			logToErrorFile("Error","Exception while uploading");
		}
		
	}
	
	
	/**
	 * Same flow as Total_sensor_count_dd over newnormalSensorDD.
	 */
	public void New_normal_dd(String methodName,String measureName,String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		Hashtable newnormalSensorDD = ((SensorsTest)test).newnormalSensorDD ;
		String sName = "";
		// indexOf finds the first '+', so for info "a+b+c" the server name is "b+c".
		int i = info.indexOf("+");
		if (i >= 0)
		{
			 sName = info.substring(i+1);
			 
		}
		if ((newnormalSensorDD != null) && (newnormalSensorDD.containsKey(sName)))
		{
			Enumeration keys = newnormalSensorDD.keys();	
			while (keys.hasMoreElements())
			{
				String keyName = (String)keys.nextElement();
				if (keyName.equalsIgnoreCase(sName))
				{
					Hashtable Sensors = (Hashtable)newnormalSensorDD.get(keyName);
					if (Sensors != null)
					{
						Enumeration en = Sensors.keys();
						while (en.hasMoreElements()) 
						{
							String skey = (String)en.nextElement();
							ArrayList Ss = (ArrayList)Sensors.get(skey);
							String sTemper="";
							String sStatus="";
							if ((Ss != null) && (Ss.size() >=2))
							{
								sStatus = (String)Ss.get(0);
								sTemper = (String)Ss.get(1);
							}
							String line = skey+fieldSep+sStatus+fieldSep+sTemper;
							addLine(line);
						}
					}
					break;
				}
			}

		}
		try
		{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}
		catch(Exception ex)
		{
			logToErrorFile("Error","Exception while uploading");
		}
		
	}
	
	
	/**
	 * Same flow as Total_sensor_count_dd over newunknownsensorDD.
	 */
	public void New_unknown_dd(String methodName,String measureName,String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		Hashtable newunknownsensorDD = ((SensorsTest)test).newunknownsensorDD ;
		String sName = "";
		int i = info.indexOf("+");
		if (i >= 0)
		{
			 sName = info.substring(i+1);
			 
		}
		if ((newunknownsensorDD != null) && (newunknownsensorDD.containsKey(sName)))
		{
			Enumeration keys = newunknownsensorDD.keys();	
			while (keys.hasMoreElements())
			{
				String keyName = (String)keys.nextElement();
				if (keyName.equalsIgnoreCase(sName))
				{
					Hashtable Sensors = (Hashtable)newunknownsensorDD.get(keyName);
					if (Sensors != null)
					{
						Enumeration en = Sensors.keys();
						while (en.hasMoreElements()) 
						{
							String skey = (String)en.nextElement();
							ArrayList Ss = (ArrayList)Sensors.get(skey);
							String sTemper="";
							String sStatus="";
							if ((Ss != null) && (Ss.size() >=2))
							{
								sStatus = (String)Ss.get(0);
								sTemper = (String)Ss.get(1);
							}
							String line = skey+fieldSep+sStatus+fieldSep+sTemper;
							addLine(line);
						}
					}
					break;
				}
			}

		}
		try
		{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}
		catch(Exception ex)
		{
			logToErrorFile("Error","Exception while uploading");
		}
		
	}
	
	
	/**
	 * Same flow as Total_sensor_count_dd over newfaultysensorDD.
	 */
	public void New_faulty_dd(String methodName,String measureName,String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		Hashtable newfaultysensorDD = ((SensorsTest)test).newfaultysensorDD ;
		String sName = "";
		int i = info.indexOf("+");
		if (i >= 0)
		{
			 sName = info.substring(i+1);
			 
		}
		if ((newfaultysensorDD != null) && (newfaultysensorDD.containsKey(sName)))
		{
			Enumeration keys = newfaultysensorDD.keys();	
			while (keys.hasMoreElements())
			{
				String keyName = (String)keys.nextElement();
				if (keyName.equalsIgnoreCase(sName))
				{
					Hashtable Sensors = (Hashtable)newfaultysensorDD.get(keyName);
					if (Sensors != null)
					{
						Enumeration en = Sensors.keys();
						while (en.hasMoreElements()) 
						{
							String skey = (String)en.nextElement();
							ArrayList Ss = (ArrayList)Sensors.get(skey);
							String sTemper="";
							String sStatus="";
							if ((Ss != null) && (Ss.size() >=2))
							{
								sStatus = (String)Ss.get(0);
								sTemper = (String)Ss.get(1);
							}
							String line = skey+fieldSep+sStatus+fieldSep+sTemper;
							addLine(line);
						}
					}
					break;
				}
			}

		}
		try
		{
			// Each call overwrites uploadStatus, so after several of these methods run, only the
			// result of the last upload that returned remains.
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}
		catch(Exception ex)
		{
			logToErrorFile("Error","Exception while uploading");
		}
		
	}
	
	
	/**
	 * Same flow as Total_sensor_count_dd over newabsentsensorDD.
	 */
	public void New_absent_dd(String methodName,String measureName,String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		Hashtable newabsentsensorDD = ((SensorsTest)test).newabsentsensorDD ;
		String sName = "";
		int i = info.indexOf("+");
		if (i >= 0)
		{
			 sName = info.substring(i+1);
			 
		}
		// For info "host+srv1", lines are written only if newabsentsensorDD holds the exact key
		// "srv1".
		if ((newabsentsensorDD != null) && (newabsentsensorDD.containsKey(sName)))
		{
			Enumeration keys = newabsentsensorDD.keys();	
			while (keys.hasMoreElements())
			{
				String keyName = (String)keys.nextElement();
				if (keyName.equalsIgnoreCase(sName))
				{
					Hashtable Sensors = (Hashtable)newabsentsensorDD.get(keyName);
					if (Sensors != null)
					{
						Enumeration en = Sensors.keys();
						while (en.hasMoreElements()) 
						{
							String skey = (String)en.nextElement();
							ArrayList Ss = (ArrayList)Sensors.get(skey);
							String sTemper="";
							String sStatus="";
							if ((Ss != null) && (Ss.size() >=2))
							{
								sStatus = (String)Ss.get(0);
								sTemper = (String)Ss.get(1);
							}
							String line = skey+fieldSep+sStatus+fieldSep+sTemper;
							addLine(line);
						}
					}
					break;
				}
			}

		}
		// As in every method here, an upload error reaches only the error file through
		// logToErrorFile.
		try
		{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}
		catch(Exception ex)
		{
			logToErrorFile("Error","Exception while uploading");
		}
		
	}
}
