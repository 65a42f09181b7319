/*
 * Polls a storage system through a CIM client and reports two status values for each node CPU. The
 * constructor builds the CIM namespace and credentials once, and fills the class-wide field
 * separator the first time an instance is made. Each computeMeasures call opens a new client,
 * looks up the storage system until it has been found once, enumerates every TPD_NodeCPU instance,
 * maps the first two OperationalStatus entries to index values, adds them under the CPU's DeviceID
 * and closes the client. main repeats that call every ten seconds.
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

public class TPDCPUStTest extends SANRAIDBase
{
    /**
     * Two values per CPU, matching the two Doubles added for each instance.
     */
    private static final int TPD_CPU_MEASURE_COUNT = 2;

    /**
     * Shared by all instances; set at most once while non-empty, under the lock on sync0.
     */
    private static String fieldSep = new String("");

    private static String sync0 = new String("x");

    /**
     * Once found it is kept for the life of the object and never looked up again.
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

    public TPDCPUStTest(String[] args)
    {
        super(args);
        super.setMeasureCount(TPD_CPU_MEASURE_COUNT);
        // The namespace is set to /root/tpd before the namespace URL is built, so ns uses it.
        namespace = "/root/tpd";
        String cimns = protocol + "://" + targetHost + ":" + port + "/"
                + namespace;
        ns = new CIMNameSpace(cimns);
        printOut("Host - " + ns.getHost() + "  || Port - " + ns.getPort()
                + " || Scheme - " + ns.getScheme() + " || NameSpace - "
                + ns.getNameSpace());
        principal = new UserPrincipal(userName);
        credential = new PasswordCredential(password);

        // The outer check avoids the lock once set; the inner check keeps a thread that waited on
        // the lock from fetching again.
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

        String className = "TPD_NodeCPU";
        ArrayList measuresList = null;
        Object resetVal = null;
        Object maxPerfMonitoringPeriod = null;
        Object memMarker = null;
        Object memMarkerMaxPerMonitoringPeriod = null;
        CIMObjectPath op = null;

        int oprVal_1 = 0;
        int oprVal_2 = 0;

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

        // Lookup repeats on each pass until the storage system is found.
        if (isFirstTime)
        {
            arrayInstance = findStorageSystem(client, namespace,isEmbedded, storageUniqueName);
            // A found system clears isFirstTime, so later calls skip the lookup and reuse
            // arrayInstance; a null result keeps the lookup for the next call.
            isFirstTime = (arrayInstance == null);
        }

        try
        {
            if (arrayInstance != null)
            {
                printOut("Storage System Unique name  : "
                        + replaceAll((arrayInstance.getProperty("Name"))
                                .getValue().toString(), "\"", ""));
                arrayObj = arrayInstance.getObjectPath();

                if (debug)
                {
                    printOut("CIM Objectpath :" + arrayObj);
                }

                // The storage system only gates this step; every TPD_NodeCPU instance the client
                // returns is measured, not only those under arrayObj.
                Enumeration en = client.enumerateInstances(new CIMObjectPath(
                        className), true, false);

                while ((en != null) && (en.hasMoreElements()))
                {
                    measuresList = new ArrayList();
                    CIMInstance instance = (CIMInstance) en.nextElement();
                    // Holds the CPU's DeviceID, the descriptor its measures are added under.
                    String battElementName = getPropertyValue(instance,
                            "DeviceID");

                    if (debug)
                    {
                        printOut("Element Name: " + battElementName);
                    }

                    // A null or blank DeviceID is only printed; the CPU is still reported under
                    // that name.
                    if (battElementName == null
                            || battElementName.trim().length() == 0)
                    {
                        printOut("Element Name  is null ");
                    }

                    try
                    {
                        // Status comes from each CPU instance.
                        Vector v1 = getVectorValue(instance,
                                "OperationalStatus");
                        // Both start at -5, so a one-entry vector, say [2], gives oprVal_1 = 2 and
                        // oprVal_2 = -5. If getVectorValue itself throws, these resets are skipped
                        // and the previous CPU's values remain (0 for the first).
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
                        // The CPU is still reported after this, with whatever values are held.
                        printOut("Exception while processing  operational status");
                        logToErrorFile(
                                "[ERROR]",
                                reportingName,
                                entity
                                        + "  Exception while processing  operational status");
                    }

                    if (debug)
                    {
                        printOut("CPU Operational Status :" + oprVal_1);
                        printOut("CPU Detailed  Status :" + oprVal_2);
                    }

                    oprVal_1 = getOperationalStatusIndex(oprVal_1);
                    oprVal_2 = getDetailedOperationalStatusIndex(oprVal_2);
                    // Operational then detailed status: two entries, matching
                    // TPD_CPU_MEASURE_COUNT.
                    measuresList.add(new Double(oprVal_1));
                    measuresList.add(new Double(oprVal_2));
                    addNewMeasure(battElementName, measuresList);

                }
            }
        }
        catch (Exception e)
        {
            // A failure here ends the pass; CPUs added before it stay added.
            printOut("Exception : " + e);
            logToErrorFile("[ERROR]", reportingName, entity + "  Exception : "
                    + e);
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // Runs whether or not the pass failed; a failed close is only printed.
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

        TPDCPUStTest testObj = new TPDCPUStTest(args);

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
