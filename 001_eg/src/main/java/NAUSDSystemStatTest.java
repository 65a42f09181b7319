/*
 * Polls two status values over SNMP, reports both as numeric measures and, when a status differs
 * from its expected value, keeps a status-plus-text line for the paired _DD class. The constructor
 * reads SNMP settings and loads a field separator shared by all instances, and computeMeasures
 * rebuilds globalList and autoList on each poll.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NAUSDSystemStatTest extends EgSnmpGenericTest
{
	public ArrayList globalList = new ArrayList();
	public ArrayList autoList = new ArrayList();

	/**
	 * Loaded by the first constructor call; the second check under syncLock keeps a thread that
	 * waited on the lock from loading it again.
	 */
	private static String fieldSep = new String("");
	private static String syncLock = new String("x"); 

	public NAUSDSystemStatTest(String[] args)
	{
		super(args);
		this.setMeasureCount(2);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");

		if (fieldSep.length() == 0)
		{
			synchronized(syncLock)
			{
				if (fieldSep.length() == 0)
				{
					EgTesterInfo info = new EgTesterInfo("agent");
					fieldSep = info.getDDSeparator1();
				}
			}
		}
	}
	
	public void computeMeasures(Hashtable dict)
	{
		String reason = "";
		String name;
		globalList = new ArrayList();
		autoList = new ArrayList();

		String globalStatus = getMeasure(".1.3.6.1.4.1.789.1.2.2.4").trim();
		if ((globalStatus == null) || (globalStatus.length() == 0)) 
			globalStatus = "-5";
		
		// Only a status other than "3" adds a line; e.g. status "2" with empty text gives "2", the
		// separator, then "N/A".
		if (!globalStatus.equals("3"))
		{	name = getMeasure(".1.3.6.1.4.1.789.1.2.2.25");	
			if ((name == null) || (name.length() == 0)) 
				name = "N/A";
			name = String.valueOf(globalStatus) + fieldSep + name;
			globalList.add(name);
		}
		
		String autoStatus = getMeasure(".1.3.6.1.4.1.789.1.2.7.1").trim();
		if ((autoStatus == null) || (autoStatus.length() == 0)) 
			autoStatus = "-5";
				
		if (!autoStatus.equals("1"))
		{   	name = getMeasure(".1.3.6.1.4.1.789.1.2.7.2");
			if ((name == null) || (name.length() == 0)) 
				name = "N/A";
			name = String.valueOf(autoStatus) + fieldSep + name;
			autoList.add(name);
		}
 		
		ArrayList mvals = new ArrayList();

		// Both strings must parse as numbers, else new Double throws NumberFormatException.
		mvals.add(new Double(globalStatus));
		mvals.add(new Double(autoStatus));	

		addNewMeasure(mvals);
	}

	public void freeTest()
	{
		globalList = new ArrayList();
		autoList = new ArrayList();
	}
	
	public String getMeasure(String oid)
	{
		boolean status = runSnmpCmdForOid(oid);
		String name = "";
		String value = "";
		if (status)
		{
			// Keeps only the last reply row; a failed command leaves the empty string.
			for (int i = 0; i < lhs.length; i++)
			{
				name = lhs[i];
				value = rhs [i];
			}
		}
		return value;
	}

	public static void main(String args[])
	{
		String[] argv = {"-host", "192.168.9.140", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity","public"};
		NAUSDSystemStatTest test = new NAUSDSystemStatTest(argv);
		while (true)
		{
			try
			{
				Thread.sleep(1000);
				Hashtable dict = new Hashtable();
				test.computeMeasures(dict);
			}
			catch (Exception e)
			{}

		}
	}
}
