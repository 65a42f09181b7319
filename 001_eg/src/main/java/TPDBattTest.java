/*
 * Polls a storage system through a CIM client and reports four status values for each battery. The
 * constructor builds the CIM namespace and credentials once, and fills the class-wide field
 * separator the first time an instance is made. Each computeMeasures call opens a new client,
 * looks up the storage system until it is found, enumerates every TPD_Battery instance, maps each
 * one's OperationalStatus, HealthState and BatteryStatus to index values, adds them under its
 * DeviceID and closes the client. main repeats that call every ten seconds without end.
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

public class TPDBattTest extends SANRAIDBase
{
    /**
     * Four values per battery, matching the four Doubles added for each instance in
     * computeMeasures.
     */
    private static final int TPD_BATTERY_MEASURE_COUNT = 4;

    /**
     * Static, so all instances share one separator; it is filled at most once while non-empty,
     * under the lock on sync0.
     */
    private static String fieldSep = new String("");

    private static String sync0 = new String("x");

    /**
     * The storage system found by findStorageSystem, kept across calls; while it is null no
     * batteries are measured.
     */
    private CIMInstance arrayInstance = null;

    private boolean isFirstTime = true;

    /**
     * Replaced on each computeMeasures call and closed in that call's finally block.
     */
    private CIMClient client = null;

    private UserPrincipal principal = null;

    private PasswordCredential credential = null;

    private CIMNameSpace ns = null;

    public TPDBattTest(String[] args)
    {
        super(args);
        super.setMeasureCount(TPD_BATTERY_MEASURE_COUNT);
        // The namespace is set to /root/tpd before the namespace URL is built, so ns uses it.
        namespace = "/root/tpd";
        // Built from protocol, targetHost and port held by the parent, plus the namespace assigned
        // just above.
        String cimns = protocol + "://" + targetHost + ":" + port + "/"
                + namespace;
        ns = new CIMNameSpace(cimns);
        printOut("Host - " + ns.getHost() + "  || Port - " + ns.getPort()
                + " || Scheme - " + ns.getScheme() + " || NameSpace - "
                + ns.getNameSpace());
        principal = new UserPrincipal(userName);
        credential = new PasswordCredential(password);

        // The outer check skips the lock once the separator is set; the inner check stops a thread
        // that waited on the lock from fetching it a second time.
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

        String className = "TPD_Battery";
        ArrayList measuresList = null;
        Double tmpDbl = null;
        Object resetVal = null;
        Object maxPerfMonitoringPeriod = null;
        Object memMarker = null;
        Object memMarkerMaxPerMonitoringPeriod = null;
        CIMObjectPath op = null;

        int oprVal_1 = 0;
        int oprVal_2 = 0;
        double oprVal_3 = 0;
        double oprVal_4 = 0;

        // Without a storage name no client is opened and nothing is reported for this call.
        if (storageUniqueName == null || storageUniqueName.trim().length() == 0)
        {
            printOut("Storage name does not match,please re-enter ");
            return;
        }

        try
        {
            // A fresh client is made on each call and closed at the end of every pass; if this
            // throws, client keeps its old value.
            client = new CIMClient(ns, principal, credential);

        }
        catch (CIMException ce)
        {
            ce.printStackTrace();
        }

        // The storage system is looked up on the first pass, and again on later passes until it
        // is found.
        if (isFirstTime || arrayInstance == null)
        {
            arrayInstance = findStorageSystem(client, namespace,isEmbedded, storageUniqueName);
            isFirstTime = false;
        }

        try
        {
            if (arrayInstance != null)
            {
                printOut("Storage System Unique name  : "
                        + replaceAll((arrayInstance.getProperty("Name"))
                                .getValue().toString(), "\"", ""));
                // The storage system's path is used here only for the debug print; the enumeration
                // below lists every TPD_Battery instance the client returns.
                arrayObj = arrayInstance.getObjectPath();

                if (debug)
                {
                    printOut("CIM Objectpath :" + arrayObj);
                }

                Enumeration en = client.enumerateInstances(new CIMObjectPath(
                        className), true, false);

                while ((en != null) && (en.hasMoreElements()))
                {
                    measuresList = new ArrayList();
                    CIMInstance instance = (CIMInstance) en.nextElement();
                    // DeviceID becomes the descriptor each battery's measures are added under.
                    String battElementName = getPropertyValue(instance,
                            "DeviceID");

                    if (debug)
                    {
                        printOut("Element Name: " + battElementName);
                    }

                    // A null or blank DeviceID is only printed; the battery's values are still
                    // added under that name further down.
                    if (battElementName == null
                            || battElementName.trim().length() == 0)
                    {
                        printOut("Element Name  is null ");
                    }

                    try
                    {
                        // OperationalStatus is read from each battery instance.
                        Vector v1 = getVectorValue(instance,
                                "OperationalStatus");
                        // Both start at -5 so a one-entry vector, say [2], yields oprVal_1 = 2 and
                        // oprVal_2 = -5. These resets come after getVectorValue, so if that call
                        // throws, the previous battery's values carry over (0 for the first
                        // battery).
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
                        // The failure is logged and the battery is still reported with whatever
                        // status values are held.
                        printOut("Exception while processing  operational status");
                        logToErrorFile(
                                "[ERROR]",
                                reportingName,
                                entity
                                        + "  Exception while processing  operational status");
                    }

                    // The three-argument getPropertyValue returns a number, which is cast to int
                    // below before index mapping, dropping any fraction.
                    oprVal_3 = getPropertyValue(instance, "HealthState", true);
                    oprVal_4 = getPropertyValue(instance, "BatteryStatus", true);

                    if (debug)
                    {
                        printOut("Battery health  Status :" + oprVal_3);
                        printOut("Battery Operational Status :" + oprVal_1);
                        printOut("Battery Detailed  Status :" + oprVal_2);
                        printOut("Battery State   :" + oprVal_4);
                    }

                    oprVal_3 = getHealthStatusIndex((int) oprVal_3);
                    oprVal_1 = getOperationalStatusIndex(oprVal_1);
                    oprVal_2 = getDetailedOperationalStatusIndex(oprVal_2);
                    oprVal_4 = getbatteryStatusIndex((int) oprVal_4);
                    // Order is health, operational, detailed, battery status: four entries,
                    // matching TPD_BATTERY_MEASURE_COUNT.
                    measuresList.add(new Double(oprVal_3));
                    measuresList.add(new Double(oprVal_1));
                    measuresList.add(new Double(oprVal_2));
                    measuresList.add(new Double(oprVal_4));
                    addNewMeasure(battElementName, measuresList);
                    measuresList = null;
                    instance = null;
                }
            }
        }
        catch (Exception e)
        {
            // A failure here ends the pass; batteries added before it stay added.
            printOut("Exception : " + e);
            logToErrorFile("[ERROR]", reportingName, entity + "  Exception : "
                    + e);
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // Runs on success and failure alike; a failed close is only printed.
                if (client != null)
                {
                    client.close();
                }
            }
            catch (Exception ce)
            {
                ce.printStackTrace();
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

        TPDBattTest testObj = new TPDBattTest(args);

        while (true)
        {
            try
            {
                testObj.computeMeasures(new Hashtable());

                // 10000 ms is ten seconds; exceptions are dropped and the loop never ends.
                Thread.sleep(10000);

            }
            catch (Exception ee)
            {
            }
        }
    }
}
