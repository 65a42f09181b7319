/*
 * Polls a storage system through a CIM client and reports five values for each drive cage. The
 * constructor builds the CIM namespace and credentials once and fills the class-wide field
 * separator. Each computeMeasures call opens a new client, looks up the storage system until found
 * once, enumerates every TPD_DriveCage instance, and adds its health, operational and detailed
 * status indexes plus the raw CageType and EnclosureID under a "Location/ElementName" descriptor,
 * then closes the client. main repeats this every ten seconds.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.client.CIMClient;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

public class TPDCagStTest extends SANRAIDBase
{

	/**
	 * Five values per cage, matching the five Doubles added for each instance.
	 */
	private static final int TPD_CAGE_MEASURE_COUNT = 5;

	/**
	 * Shared by all instances; set at most once while non-empty, under the lock on sync0.
	 */
	private static String fieldSep = new String("");

	private static String sync0 = new String("x");

	private CIMInstance arrayInstance = null;

	private boolean isFirstTime = true;

	private CIMClient client = null;

	private UserPrincipal principal = null;

	private PasswordCredential credential = null;

	private CIMNameSpace ns = null;

	public TPDCagStTest(String[] args)
	{
		super(args);
		super.setMeasureCount(TPD_CAGE_MEASURE_COUNT);
		// The namespace is set to /root/tpd before the namespace URL is built, so ns uses it.
		namespace = "/root/tpd";
		String cimns = protocol + "://" + targetHost + ":" + port + "/" + namespace;
		ns = new CIMNameSpace(cimns);
		printOut("Host - " + ns.getHost() + "  || Port - " + ns.getPort()
				+ " || Scheme - " + ns.getScheme() + " || NameSpace - " + ns.getNameSpace());
		principal = new UserPrincipal(userName);
		credential = new PasswordCredential(password);

		// The outer check avoids the lock once set; the inner check keeps a waiting thread from
		// fetching again.
		if (fieldSep.length() == 0)
		{
			synchronized (sync0)
			{
				if (fieldSep.length() == 0)
				{
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}
	}

	public void computeMeasures(Hashtable h)
	{
		CIMObjectPath arrayObj = null;

		String className = "TPD_DriveCage";
		ArrayList measuresList = null;
		Double tmpDbl = null;
		Object resetVal = null;
		Object maxPerfMonitoringPeriod = null;
		Object memMarker = null;
		Object memMarkerMaxPerMonitoringPeriod = null;
		Object elementName=null;
		CIMObjectPath op = null;

		int oprVal_1 = 0;
		int oprVal_2 = 0;
		double oprVal_3 = 0;
		double oprVal_4 = 0;
		double oprVal_5 = 0;

		// Without a storage name no client is opened and nothing is reported.
		if (storageUniqueName == null || storageUniqueName.trim().length() == 0)
		{
			printOut("Storage name does not match,please re-enter ");
			return;
		}

		try
		{
			client = new CIMClient(ns, principal, credential);

		}
		catch (CIMException ce)
		{
			ce.printStackTrace();
		}

		if (isFirstTime)
		{
			// Looked up until found; a null result means no measures are reported for this call.
			arrayInstance = findStorageSystem(client, namespace,isEmbedded, storageUniqueName);
			// Once found, isFirstTime stays false and arrayInstance is reused on every later call
			// without a new lookup.
			isFirstTime = (arrayInstance == null);
		}

		try
		{
			if (arrayInstance != null)
			{
				printOut("Storage System Unique name  : "
						+ replaceAll((arrayInstance.getProperty("Name")).getValue().toString(),
								"\"", ""));
				arrayObj = arrayInstance.getObjectPath();

				if (debug)
				{
					printOut("CIM Objectpath :" + arrayObj);
				}

				// Every TPD_DriveCage instance the client returns is measured; arrayObj is used
				// only for the debug print.
				Enumeration en = client.enumerateInstances(new CIMObjectPath(className), true, false);

				while ((en != null) && (en.hasMoreElements()))
				{
					measuresList = new ArrayList();
					CIMInstance instance = (CIMInstance) en.nextElement();
					String battElementName = getPropertyValue(instance, "ElementName");

					if (debug)
					{
						printOut("Element Name: " + battElementName);
					}

					if (battElementName == null || battElementName.trim().length() == 0)
					{
						printOut("Element Name  is null ");
					}

					String cageLocation = getPropertyValue(instance, "Location");

					if (debug)
					{
						printOut("Cage Location: " + cageLocation);
					}

					if (cageLocation == null || cageLocation.trim().length() == 0)
					{
						printOut("Cage Location  is null ");
					}

					// Location "L1" and ElementName "E1" give "L1/E1"; a null part is concatenated
					// as the text "null", e.g. "null/E1".
					String cageEntityName = cageLocation + "/" + battElementName;

					try
					{
						// Read from each cage instance; -5 means missing.
						Vector v1 = getVectorValue(instance, "OperationalStatus");
						oprVal_1 = -5;
						oprVal_2 = -5;
						oprVal_1 = Integer.parseInt(v1.get(0).toString());

						if (v1.size() > 1)
						{
							oprVal_2 = Integer.parseInt(v1.get(1).toString());
						}

					}
					catch (Exception ce)
					{
						printOut("Exception while processing  operational status");
						logToErrorFile("[ERROR]", reportingName, entity
								+ "  Exception while processing  operational status");
					}

					// HealthState is later mapped to an index; CageType and EnclosureID are added
					// as read, without mapping.
					oprVal_3 = getPropertyValue(instance, "HealthState", true);
					oprVal_4 = getPropertyValue(instance, "CageType", true);
					oprVal_5 = getPropertyValue(instance, "EnclosureID", true);

					if (debug)
					{
						printOut("Battery health  Status :" + oprVal_3);
						printOut("Battery Operational Status :" + oprVal_1);
						printOut("Battery Detailed  Status :" + oprVal_2);
						printOut("Battery State   :" + oprVal_4);
						printOut("Enclosure ID    :" + oprVal_5);
					}

					oprVal_3 = getHealthStatusIndex((int) oprVal_3);
					oprVal_1 = getOperationalStatusIndex(oprVal_1);
					oprVal_2 = getDetailedOperationalStatusIndex(oprVal_2);
					// Order: health, operational, detailed, cage type, enclosure ID, five entries
					// in all.
					measuresList.add(new Double(oprVal_3));
					measuresList.add(new Double(oprVal_1));
					measuresList.add(new Double(oprVal_2));
					measuresList.add(new Double(oprVal_4));
					measuresList.add(new Double(oprVal_5));
					addNewMeasure(cageEntityName, measuresList);

				}
			}
		}
		catch (Exception e)
		{
			// A failure here ends the pass; cages added before it stay added.
			printOut("Exception : " + e);
			logToErrorFile("[ERROR]", reportingName, entity + "  Exception : " + e);
			e.printStackTrace();
		}
		finally
		{
			// Closed on success and failure alike; a failed close is only printed.
			if (client != null)
			{
				try
				{
					client.close();
				}
				catch (Exception ce)
				{
					ce.printStackTrace();
				}
			}
		}

	}

	public static void main(String[] args)
	{
		System.out
				.println("Usage :<Test_name> -host <SMIS_agent_IP> -user <SMIS_agent_CIM_Server_username> "
						+ "-password <SMIS_agent_CIM_Server_password> -ssl <ssl> -CIM_Server_Port <CIM_Server_Port> "
						+ "-isEmbedded <SMIS_agent_embeded> -serialNumber <Storage_System_SerialNumber> -nameSpace <Namespace>\n "
						+ "e.g :<Test_name> -host 192.168.8.55 -user admin -password admin -ssl false "
						+ "-CIM_Server_Port 5988 -isEmbedded no -serialNumber FCNMM094900059 -nameSpace /root/emc ");

		TPDCagStTest testObj = new TPDCagStTest(args);

		while (true)
		{
			try
			{
				testObj.computeMeasures(new Hashtable());

				// Ten-second interval; exceptions are dropped and the loop never ends.
				Thread.sleep(10000);

			}
			catch (Exception ee)
			{
			}
		}
	}
}
