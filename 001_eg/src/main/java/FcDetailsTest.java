/*
 * Walks a Fibre Channel interface table over SNMP and, for each interface, reports admin mode,
 * operational mode, admin speed and a severity from 0 to 3. The WWN walk decides which rows exist.
 * The name, mode, speed and status walks are joined to it by row suffix. The severity comes from
 * matching the operational status code against error-code lists built in the constructor from the
 * Critical, Major and MinorErrorCodes parameters. For each reported interface, the raw status and
 * a message looked up in eg_tests.ini are stored in the public ddOperStatus/ddOperMsg tables,
 * which FcDetailsTest_DD reads when uploading details.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class FcDetailsTest extends EgSnmpGenericTest
{
	private static String fcNameOid = ".1.3.6.1.2.1.2.2.1.2";
	private static String fcIfWWNOid = ".1.3.6.1.4.1.9.9.289.1.1.2.1.1";
	private static String fcIfAdminModeOid = ".1.3.6.1.4.1.9.9.289.1.1.2.1.2";
	private static String fcIfOperModeOid = ".1.3.6.1.4.1.9.9.289.1.1.2.1.3";
	private static String fcIfAdminSpeedOid = ".1.3.6.1.4.1.9.9.289.1.1.2.1.4";
	private static String fcIfOperStatusOid = ".1.3.6.1.4.1.9.9.289.1.1.2.1.7";
	
	/**
	 * Keyed by the descriptor passed to addNewMeasure, and cleared at the start of every poll.
	 */
	public Hashtable ddOperStatus = new Hashtable();
	public Hashtable ddOperMsg = new Hashtable();

	/**
	 * Stays null when eg_tests.ini is missing or empty; each message then falls back to "-".
	 */
	IniFile fcOperStsIni = null;

	String critical = "";
	String major = "";
	String minor = "";
	
	private ArrayList critiLst = new ArrayList();
	private ArrayList majorLst = new ArrayList();
	private ArrayList minorLst = new ArrayList();	
	
	/**
	 * At most one of these is true, because the else-if chain checks critical first. If both
	 * critical and major are "default", only isCritDefault is set.
	 */
	boolean isCritDefault = false;
	boolean isMajDefault = false;
	boolean isMinDefault = false;
	
	boolean isCritical = false;
	boolean isMajor = false;
	boolean isMinor = false;
	
	
	public FcDetailsTest(String argv[])
	{
		super(argv);
		setMeasureCount(4);
		isDynamicInfoTest = true;
		
		critical = getValueForParam("CriticalErrorCodes");
		if (critical == null) critical = "";
		major = getValueForParam("MajorErrorCodes");
		if (major == null) major = "";
		minor = getValueForParam("MinorErrorCodes");
		if (minor == null) minor = "";

		if (critical.equalsIgnoreCase("default")) 
		{
			isCritDefault = true;
		}
		else if (major.equalsIgnoreCase("default"))
		{
			isMajDefault = true;
		}
		else if (minor.equalsIgnoreCase("default"))
		{
			isMinDefault = true;
		}
			
		// A list is built only when its parameter is not "default", "none" or blank. For example,
		// "5, 7" gives the trimmed codes "5" and "7".
		if (!isCritDefault && !critical.equalsIgnoreCase("none") && critical.trim().length() > 0)
		{
			isCritical = true;
			StringTokenizer st = new StringTokenizer(critical,",");
			while(st.hasMoreTokens())
			{
				String item = st.nextToken();
				critiLst.add(item.trim());
			}
		}
		if (!isMajDefault && !major.equalsIgnoreCase("none") && major.trim().length() > 0)
		{
			isMajor = true;
			StringTokenizer st = new StringTokenizer(major,",");
			while(st.hasMoreTokens())
			{
				String item = st.nextToken();
				majorLst.add(item.trim());
			}
		}
		if (!isMinDefault && !minor.equalsIgnoreCase("none") && minor.trim().length() > 0)
		{
			isMinor = true;
			StringTokenizer st = new StringTokenizer(minor,",");
			while(st.hasMoreTokens())
			{
				String item = st.nextToken();
				minorLst.add(item.trim());
			}
		}

		File f = new File(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
		if(f.exists() && f.length() > 0)
		{
			fcOperStsIni = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
		}
		else
		{
			logToErrorFile("Error:","FcPowerStatusTest.Constructor","eGurkha/agent/config/eg_tests.ini file not found or empty");
		}	
	}

	public void freeTest()
	{
		ddOperStatus = new Hashtable();
		ddOperMsg = new Hashtable();
	}

	public void computeMeasures(Hashtable params)
	{
		Hashtable names = new Hashtable();
		Hashtable wwns = new Hashtable();
		Hashtable adminModes = new Hashtable();
		Hashtable operModes = new Hashtable();
		Hashtable adminSpeeds = new Hashtable();
		Hashtable operStatuses = new Hashtable();

		// Clearing first means an early return leaves no stale detail entries from the previous
		// poll.
		freeTest();
		
		try
		{
			if (!runSnmpCmdForOid(fcIfWWNOid))
			{
				return;
			}

			if (lhs == null || lhs.length == 0)
			{
				return;
			}
						
			for( int i=0; i < lhs.length; i++)
			{
				wwns.put(lhs[i], rhs[i]);
			}
			
			// Each walk overwrites lhs/rhs, which is why the WWN rows were copied first. A failed
			// walk gives an empty table, and then every port is skipped below.
			names = getStringFromSnmp(fcNameOid);
			adminModes = getStringFromSnmp(fcIfAdminModeOid);
			operModes = getStringFromSnmp(fcIfOperModeOid);
			adminSpeeds = getStringFromSnmp(fcIfAdminSpeedOid);
			operStatuses = getStringFromSnmp(fcIfOperStatusOid);
			
			Enumeration keys = wwns.keys();
			
			while( keys.hasMoreElements())
			{
				String owwn = (String)keys.nextElement();
				String owwn_name = (String) names.get(owwn);
				// fall back to the WWN when the interface has no name
				if(owwn_name == null || owwn_name.length() <= 0)
				{
					owwn_name = (String)wwns.get(owwn);
				}
				String adminMode = (String)adminModes.get(owwn);
				String operMode = (String)operModes.get(owwn);
				String adminSpeed = (String)adminSpeeds.get(owwn);
				String operStatus = (String)operStatuses.get(owwn);
				
				// A port missing from a mode, speed or status walk is skipped, so the remaining
				// ports are still reported.
				if (operStatus == null || adminMode == null || operMode == null || adminSpeed == null)
					continue;
				operStatus = operStatus.trim();
				
				// Precedence: status "0" gives 0, then the explicit critical, major and minor
				// lists in that order, then the one default severity, else 0. For example, with
				// critical "3,4" and minor "default", status "4" gives 3 and status "9" gives 1.
				String temp = "-5";
				if ( operStatus.equals("0") )
					temp = "0";
				else if ( isCritical && critiLst.contains(operStatus))
					temp = "3";
				else if ( isMajor && majorLst.contains(operStatus))
					temp = "2";
				else if ( isMinor && minorLst.contains(operStatus))
					temp = "1";
				else if ( isCritDefault ) 
					temp = "3";
				else if ( isMajDefault ) 
					temp = "2";
				else if ( isMinDefault ) 
					temp = "1";
				else 
					temp = "0";
				
				ArrayList measures = new ArrayList();

				// Non-numeric mode and speed values throw and end the poll.
				measures.add(new Double(adminMode));
				measures.add(new Double(operMode));
				measures.add(new Double(adminSpeed));
				measures.add(new Double(temp));

				// Looked up in section TestName_Measure_DD under a key such as
				// FcDetailsTest:OperStatus:5.
				String msg_key = "FcDetailsTest:OperStatus:"+operStatus;
				String opr_msg = null;

				try
				{
					if(fcOperStsIni != null)
					{
						opr_msg = fcOperStsIni.getValue("TestName_Measure_DD", msg_key);
					}
					if(opr_msg == null)
							opr_msg = "-";

					// A "0" status always gets "No Error", whatever the ini file holds.
					if(operStatus.equals("0"))
					{
						opr_msg = "No Error";
					}					
				}
				catch(Exception e)
				{
					logToErrorFile("Error:","FcDetailsTest.computeMeasures",e.toString());
				}

				// Interfaces that share a name overwrite each other's detail entries.
				addNewMeasure(owwn_name, measures);
				ddOperStatus.put(owwn_name, operStatus);
				ddOperMsg.put(owwn_name, opr_msg);
			}
		}
		catch (Exception e)
		{
			logToErrorFile("Error:","FcDetailsTest.computeMeasures",e.toString());
		}
	}
		
	/**
	 * Returns trimmed values keyed by row suffix. A row that throws while being stored is printed
	 * and skipped.
	 */
	private Hashtable getStringFromSnmp(String oid)
	{
		Hashtable ht = new Hashtable();
		
		if (!runSnmpCmdForOid(oid))
		{
			return ht;
		}
		
		if (lhs == null || lhs.length == 0)
		{
			return ht;
		}
		
		String value = "";
		
		for (int i = 0 ; i < lhs.length ; i++)
		{
			try
		   	{
				value = rhs[i].trim();
				
				ht.put(lhs[i], value);
			}
			catch (Exception ee)
			{
				ee.printStackTrace();
			}
		}
		return ht;
	}
	
	public static void main(String argv[])
	{
		FcDetailsTest aFn = new FcDetailsTest(argv);
		Hashtable h = new Hashtable();
		aFn.computeMeasures(h);
	}
}
