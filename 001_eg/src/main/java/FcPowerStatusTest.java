/*
 * Reports two values per row of one SNMP walk: the raw value, and a severity from 0 to 3 derived
 * from the same index in a second walk, using the comma-separated code lists given as the
 * CriticalErrorCodes, MajorErrorCodes and MinorErrorCodes parameters. A third, optional walk adds
 * a suffix to each descriptor. For every reported descriptor, the status code and a message looked
 * up in eg_tests.ini are stored in ddOprStatus and ddOprMsg. FcPowerStatusTest_DD reads those
 * tables after computeMeasures has run, and freeTest replaces them at the start of each run.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class FcPowerStatusTest extends EgSnmpGenericTest 
{
  private static String ceFRUPowerAdminStatOid = ".1.3.6.1.4.1.9.9.117.1.1.2.1.1";
  private static String ceFRUPowerOperStatOid = ".1.3.6.1.4.1.9.9.117.1.1.2.1.2";
  private static String entPhysicalIndex = ".1.3.6.1.2.1.47.1.1.1.1.2";

  /**
   * Descriptor to trimmed oper status code; ddOprMsg holds the matching message, and both are
   * public so FcPowerStatusTest_DD can read them.
   */
  public Hashtable ddOprStatus = new Hashtable();
  public Hashtable ddOprMsg = new Hashtable();
	IniFile fcPowerStsIni = null;
	String critical = "";
	String major = "";
	String minor = "";
	private ArrayList critiLst = new ArrayList();
	private ArrayList majorLst = new ArrayList();
	private ArrayList minorLst = new ArrayList();
	/**
	 * A *Default flag is set when its parameter is "default"; isCritical, isMajor and isMinor are
	 * set when the matching list has at least one code.
	 */
	boolean isCritDefault = false;
	boolean isMajDefault = false;
	boolean isMinDefault = false;
	boolean isCritical = false;
	boolean isMajor = false;
	boolean isMinor = false;

  public FcPowerStatusTest(String args []) 
	{
    super(args);
		StringTokenizer st;
		setMeasureCount(2);
    isDynamicInfoTest = true;
		critical = getValueForParam("CriticalErrorCodes");
		if(critical == null)
			critical = "";
		major = getValueForParam("MajorErrorCodes");
		if(major == null)
			major = "";
		minor = getValueForParam("MinorErrorCodes");
		if(minor == null)
			minor = "";

		// Because of the else-if chain, only the first "default" is honoured. For example,
		// critical "default" with minor "default" sets only isCritDefault, and minor then becomes
		// the list ["default"].
		if(critical.equalsIgnoreCase("default"))
			isCritDefault = true;
		else if(major.equalsIgnoreCase("default"))
			isMajDefault = true;
		else if(minor.equalsIgnoreCase("default"))
			isMinDefault = true;

		if(! isCritDefault)
		{
			// "none" or a blank value leaves the list empty and the flag false; tokens are
			// trimmed, so "3, 4" gives ["3", "4"].
			if(! critical.equalsIgnoreCase("none") && critical.trim().length() > 0)
			{
				isCritical = true;
				st = new StringTokenizer(critical,",");
				while(st.hasMoreTokens())
				{
					String token = st.nextToken();
					critiLst.add(token.trim());
				}
			}
		}
		if(!isMajDefault)
		{
			if(!major.equalsIgnoreCase("none") && major.trim().length() > 0)
			{
				isMajor = true;
				st = new StringTokenizer(major,",");
				while(st.hasMoreTokens())
				{
					String token = st.nextToken();
					majorLst.add(token.trim());
				}
			}
		}
		if(!isMinDefault)
		{
			if(!minor.equalsIgnoreCase("none") && minor.trim().length() > 0)
			{
				isMinor = true;
				st = new StringTokenizer(minor,",");
				while(st.hasMoreTokens())
				{
					String token = st.nextToken();
					minorLst.add(token.trim());
				}
			 }
		 }
		 // Without a non-empty eg_tests.ini, fcPowerStsIni stays null and every message falls back
		 // to "-", except for code "0".
		 File dummyFile = new File(EgInstallInfo.getInstallDir()
						+"/agent/config/eg_tests.ini");
		if(dummyFile.exists() && dummyFile.length() > 0)
			 fcPowerStsIni =  new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
		else
			logToErrorFile("Error:","FcPowerStatusTest.Constructor",
						"eGurkha/agent/config/eg_tests.ini file not found or empty");
	 
  }
  public void freeTest() 
  {
    ddOprStatus = new Hashtable();
    ddOprMsg = new Hashtable();
  }
  public void computeMeasures(Hashtable params) 
  {
    // This table is filled from the entPhysicalIndex walk and only supplies descriptor suffixes;
    // the admin status walk goes into ceFRUStatus.
    Hashtable ceFRUPowerAdminStat = null;
    Hashtable ceFRUStatus = new Hashtable();
		ceFRUPowerAdminStat = new Hashtable();
		String oid = "";
    // Clears the detail tables so rows from the previous run cannot be shown against this run's
    // descriptors.
    this.freeTest();
    try{
			// If this walk fails or returns nothing, the table stays empty and each descriptor is
			// the bare index.
			if(runSnmpCmdForOid(FcPowerStatusTest.entPhysicalIndex))
			{
				if((lhs != null) && (lhs.length > 0))
				{
					for(int i = 0; i < lhs.length; i ++)
						ceFRUPowerAdminStat.put(lhs[i],rhs[i]);
				}
			}

			if(!runSnmpCmdForOid(FcPowerStatusTest.ceFRUPowerAdminStatOid))
				return;
			if((lhs == null) || (lhs.length == 0))
				return;
			// Copied before getStringFromSnmp runs a walk that refills lhs and rhs.
			for(int i=0; i < lhs.length; i++)
					ceFRUStatus.put(lhs[i],rhs[i]);
			Hashtable ceOperStatus = getStringFromSnmp(FcPowerStatusTest.ceFRUPowerOperStatOid);
      Enumeration em = ceFRUStatus.keys();
			String value = "";
			while (em.hasMoreElements())
      {
				String idx = (String)em.nextElement();
       	String uVal = (String)ceFRUStatus.get(idx);
        String ceStatus = (String)ceOperStatus.get(idx);
				// An index with no oper status row is skipped, so the remaining rows are still
				// reported.
				if(ceStatus == null)
					continue;
				ceStatus = ceStatus.trim();
				oid = idx;
				if(ceFRUPowerAdminStat != null)
				{
					String subStr = (String)ceFRUPowerAdminStat.get(idx);
					if((subStr != null) && (subStr.length() != 0))
					{
						// For example, index "22" with suffix "abc" gives the descriptor "22_abc".
						oid = idx.trim()+"_"+subStr;
					}
				}
				String oprStatus = "-5";
				// Codes "2" and "0" always give 0; otherwise the explicit lists are checked from
				// critical to minor, then the default flags, and anything unmatched is 0. For
				// example, code "9" with critical "9,10" gives 3.
				if (ceStatus.equals("2") || ceStatus.equals("0"))
				{
					value = "0";
				}
				else if(isCritical && critiLst.contains(ceStatus))
					value = "3";
				else if(isMajor && majorLst.contains(ceStatus))
					value = "2";
				else if(isMinor && minorLst.contains(ceStatus))
					value = "1";
				else if(isCritDefault)
					value = "3";
				else if(isMajDefault)
					value = "2";
				else if(isMinDefault)
					value = "1";
				else
					value = "0";
				ArrayList mVal = new ArrayList();
				// A non-numeric raw value throws into the outer catch, which ends the loop, so the
				// remaining rows get no measure or detail entry.
				mVal.add(new Double(uVal));
				mVal.add(new Double(value));
				// The ini lookup uses section TestName_Measure_DD and a key ending in the status
				// code; a missing entry gives "-", and code "0" is always "No Error".
				String key = "FcPowerStatusTest:PowerOperStatus:"+ceStatus;
				String msgStr = null;
				try
				{
					if(fcPowerStsIni != null)
						msgStr = fcPowerStsIni.getValue("TestName_Measure_DD",key);
					if(msgStr == null)
						msgStr = "-";
					if(ceStatus.equals("0"))
						msgStr = "No Error";
				}
				catch(Exception e)
				{
					logToErrorFile("Error:","FcPowerStatusTest.computeMeasures",e.toString());
				}
      	addNewMeasure(oid,mVal);
        // Keyed by the same descriptor as the measure, so FcPowerStatusTest_DD can find the row
        // from the measure's info.
        ddOprStatus.put(oid,ceStatus);
        ddOprMsg.put(oid,msgStr);
      }
    }
    catch(Exception e)
    {
			logToErrorFile("Error:","FcPowerStatusTest.computeMeasures",e.toString());
    }
  }
	//Method to construct table
	private Hashtable getStringFromSnmp(String oid)
	{
		Hashtable tempHashtable = new Hashtable();
		if(!runSnmpCmdForOid(oid))
			return tempHashtable;
		if((lhs == null) || (lhs.length == 0))
			return tempHashtable;
		
		for(int i=0;i < lhs.length;i++)
		{
			try 
			{
				String tmp = rhs[i].trim();
				tempHashtable.put(lhs[i],tmp);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return tempHashtable;
	}
  public static void main(String args[]) 
  {
    FcPowerStatusTest slft = new FcPowerStatusTest(args);
    Hashtable measures = new Hashtable();
    slft.computeMeasures(measures);
  }
}
