/*
 * Reports health, operational status and capacity for each disk extent of the storage system
 * reached over CIM, keyed by DeviceID. The constructor builds the namespace and credentials once.
 * Each computeMeasures call opens a new client, enumerates IBMTSDS_DiskExtent instances, and
 * builds a four-value list for each one in a local table. It then hands every entry to
 * addNewMeasure and closes the client in a finally block.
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

/**
 * The connection fields and the debug, reportingName and entity fields used here are inherited and
 * filled by the superclass constructor.
 */
public class IBMDS8KDiskTest extends SANRAIDBase {
    /**
     * Matches the four values added to each extent's list: health, operational status, detailed
     * status and capacity.
     */
    private static final int IBM_DS_8K_DISK_EXTENT_MEASURE_COUNT = 4;
    private CIMClient client = null;
    private UserPrincipal principal = null;
    private PasswordCredential credential = null;
    private CIMNameSpace ns = null;

    /**
     * A static field filled once for all instances; the empty string means the separator has not
     * been fetched yet.
     */
    private static String fieldSep = new String("");
    private static String sync0 = new String("x");

    /**
     * The superclass must be built first, because the URL and credentials read its fields.
     */
    public IBMDS8KDiskTest(String[] params) {
        super(params);
        setMeasureCount(IBM_DS_8K_DISK_EXTENT_MEASURE_COUNT);

        String nameSpaceUrl = protocol + "://" + targetHost + ":" + port
                + "/" + namespace;
        ns = new CIMNameSpace(nameSpaceUrl);
        printOut("Host - " + ns.getHost() + "  || Port - " + ns.getPort() +
                " || Scheme - " + ns.getScheme() + " || NameSpace - " + ns.getNameSpace());

        principal = new UserPrincipal(userName);
        credential = new PasswordCredential(password);

        // set descriptor/data field separator
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo ti = new EgTesterInfo("agent");
                    fieldSep = ti.getDDSeparator1();
                }
            }
        }

    }

    /**
     * Compute the measurements for this test and add them per disk extent.
     */
    public void computeMeasures(java.util.Hashtable localTrackingTags) {
        Enumeration instances_Enum = null;
        CIMInstance instance;
        int operationalStatus = 0;
        int detailedopStatus = 0;
        Hashtable trackingTable = new Hashtable();

        // A null or blank storage name stops the run before a client is created.
        if (storageUniqueName == null
                || storageUniqueName.trim().length() == 0) {
            printOut("Storage name does not match,please re-enter ");
            return;
        }

        // Opened on each call and released in the finally block.
        try {
            client = new CIMClient(ns,
                    principal,
                    credential);
        } catch (CIMException e2) {
            e2.printStackTrace();
        }

        String classname = "IBMTSDS_DiskExtent";

        try {
            CIMObjectPath objectpath = new CIMObjectPath(classname);
            // A failure here is only printed, and the enumeration then stays null, so no extents
            // are processed.
            instances_Enum = client.enumerateInstances(objectpath, true, false);
        } catch (Exception e) {
            printOut("Exception : " + e);
            e.printStackTrace();
        }

        try {
            // get all instances
            while (instances_Enum != null && instances_Enum.hasMoreElements()) {
                // Each non-null instance produces one measure list; null instances are skipped.
                instance = (CIMInstance) instances_Enum.nextElement();
                if (debug) {
                    printOut("statistic1  :" + instance);
                }
                if (instance != null) {
                    ArrayList measures = new ArrayList();
                        double healthState_double = getPropertyValue(instance,"HealthState",true);
                        Vector list = null;
                        try {
                            list = getVectorValue(instance, "OperationalStatus");
                            // The value -5 is kept only when parsing fails after the list is
                            // fetched, or, for the detailed status, when the list has one entry.
                            operationalStatus = -5;
                            detailedopStatus = -5;
                            operationalStatus = Integer.parseInt(list.get(0).toString());
                            if (list.size() > 1) {
                                detailedopStatus = Integer.parseInt(list.get(1).toString());
                            }
                        } catch (Exception e1) {
                            printOut("Exception while processing  operational status" + e1);
                            logToErrorFile("[ERROR]",
                                    reportingName,
                                    entity +
                                    "  Exception while processing  operational status");
                        }
                        // Capacity is block size times block count; for example, 512 times 4194304
                        // is 2147483648 bytes.
                        double capacity= getPropertyValue(instance,"BlockSize",true);
                        capacity= capacity* getPropertyValue(instance,"NumberOfBlocks",true);

                        // Only positive products are divided by 2^30 and rounded, so 2147483648
                        // becomes 2.0; zero or negative values are kept as they are.
                        if (capacity > 0) {
                            // bytes to GB
                            capacity = capacity / 1073741824.0;
                            capacity = roundDouble(capacity, 2);
                        }

                        // The DeviceID is the tracking key, and a second extent with the same ID
                        // overwrites the first.
                        String deviceID= getPropertyValue(instance,"DeviceID");

                        if (debug) {
                            printOut("Disk Element name :" + deviceID);
                            printOut("Disk HealthState   :" + healthState_double);
                            printOut("Disk Operational Status :" + operationalStatus);
                            printOut("Disk Detailed Status :" + detailedopStatus);
                            printOut("Disk capacity :" + capacity);

                        }

                         // Process health, operational and detailed operational status
                        healthState_double = getHealthStatusIndex((int) healthState_double);
                        // The raw codes go to the debug output above; the index values replace
                        // them for upload.
                        operationalStatus = getOperationalStatusIndex(operationalStatus);
                        detailedopStatus = getDetailedOperationalStatusIndex(detailedopStatus);

                        // This add order defines the measure order and must match the four
                        // measures counted above.
                        measures.add(new Double(healthState_double));
                        measures.add(new Double(operationalStatus));
                        measures.add(new Double(detailedopStatus));
                        measures.add(new Double(capacity));

                        trackingTable.put(deviceID, measures);
                    }
                } // while
          

            if (debug) {
                printOut("Measure datas are :");
            }
            // Keys come out in an unspecified Hashtable order.
            Enumeration eKeys = trackingTable.keys();
            String tKey = null;
            ArrayList tList = null;

            while (eKeys != null && eKeys.hasMoreElements()) {
               tKey = (String) eKeys.nextElement();

               tList = (ArrayList) trackingTable.get(tKey);
               if (debug) {
                 printOut("Key   :" + tKey);
                 printOut("Value :" + tList);
               }
               // addNewMeasure(<TrackingTag>, <Measure list>)
               addNewMeasure(tKey, tList /* list of tracking values for this key */ );
           }

        }
        catch (Exception e3) {
            // An exception ends the run and skips all uploads not yet done; the client is still
            // closed in the finally block.
            printOut("Exception : " + e3);
            logToErrorFile("[ERROR]",
                    reportingName,
                    entity + "  Exception : " + e3);
            e3.printStackTrace();
        }
        finally {
            // close any open connection, also after an exception
            if (client != null) client.close();
        }
    } // computeMeasures

    /**
     * Prints the usage text, then performs one collection run.
     */
    public static void main(String args[]) {
        System.out.println("Usage :<Test_name> -host <SMIS_agent_IP> " +
                           "-user <SMIS_agent_CIM_Server_username> " +
                           "-password <SMIS_agent_CIM_Server_password> " +
                           "-ssl <ssl> " +
                           "-CIM_Server_Port <CIM_Server_Port> " +
                           "-isEmbedded <SMIS_agent_embeded> " +
                           "-serialNumber <Storage_System_SerialNumber> " +
                           "-nameSpace <Namespace>\n " +
                           "e.g :<Test_name> -host 192.168.8.55 " +
                           "-user admin " +
                           "-password admin " +
                           "-ssl false " +
                           "-CIM_Server_Port 5988 " +
                           "-isEmbedded no " +
                           "-serialNumber FCNMM094900059 " +
                           "-nameSpace /root/emc ");
        // The superclass constructor parses the arguments, and one call to computeMeasures then
        // collects and uploads the extents.
        IBMDS8KDiskTest test = new IBMDS8KDiskTest(args);
        test.computeMeasures(new Hashtable());
    }
}
