/*
 * Collects nine health and capacity measures for each array pool of the storage system reached
 * over CIM, and hands them to the base class keyed by pool name. The constructor builds the
 * namespace and credentials once. Each computeMeasures call opens a fresh client, enumerates
 * IBMTSDS_ArrayPool instances, and turns each one into a fixed-order list of numbers stored in a
 * local table under its ElementName. After that it passes every table entry to addNewMeasure, and
 * the finally block closes the client whether or not a step failed.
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
 * Connection settings come from inherited fields such as protocol, targetHost, port, namespace,
 * userName and password, which the superclass constructor fills from the parameters.
 */
public class IBMDS8KAPStTest extends SANRAIDBase {
    /**
     * Must equal the number of values added to each per-pool list in computeMeasures, which is
     * nine.
     */
    private static final int IBM_DS_8K_ARRAY_POOL_MEASURE_COUNT = 9;
    private CIMClient client = null;
    private UserPrincipal principal = null;
    private PasswordCredential credential = null;
    private CIMNameSpace ns = null;

    /**
     * Shared by all instances and filled once from EgTesterInfo; the empty starting value is what
     * marks it as not yet set.
     */
    private static String fieldSep = new String("");
    /**
     * A dedicated lock object, so that the first constructors to run do not all fetch the
     * separator at the same time.
     */
    private static String sync0 = new String("x");

    /**
     * Runs super(params) first, because the URL and credentials below read fields that the
     * superclass sets.
     */
    public IBMDS8KAPStTest(String[] params) {
        super(params);
        setMeasureCount(IBM_DS_8K_ARRAY_POOL_MEASURE_COUNT);

        String nameSpaceUrl = protocol + "://" + targetHost + ":" + port
                + "/" + namespace;
        ns = new CIMNameSpace(nameSpaceUrl);
        printOut("Host - " + ns.getHost() + "  || Port - " + ns.getPort() +
                " || Scheme - " + ns.getScheme() + " || NameSpace - " + ns.getNameSpace());

        principal = new UserPrincipal(userName);
        credential = new PasswordCredential(password);

        // set descriptor/data field separator
        if (fieldSep.length() == 0) {
            // The inner check repeats the outer one inside the lock, so a thread that waited here
            // does not fetch the separator again after another thread has already set it.
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo ti = new EgTesterInfo("agent");
                    fieldSep = ti.getDDSeparator1();
                }
            }
        }

    }

    /**
     * Compute the measurements for this test and add them per array pool.
     */
    public void computeMeasures(java.util.Hashtable localTrackingTags) {
        // Stays null if enumeration throws, and the loop below then ends at once, so nothing is
        // uploaded.
        Enumeration instances_Enum = null;
        CIMInstance instance;
        int operationalStatus = 0;
        int detailedopStatus = 0;
        // Collects one measure list per pool name; all lists are uploaded only after every
        // instance has been read.
        Hashtable trackingTable = new Hashtable();

        // A missing or blank storage name ends the run before any connection is opened.
        if (storageUniqueName == null
                || storageUniqueName.trim().length() == 0) {
            printOut("Storage name does not match,please re-enter ");
            return;
        }

        // A new client is opened on every call and closed in the finally block below, so it is not
        // reused between runs.
        try {
            client = new CIMClient(ns,
                    principal,
                    credential);
        } catch (CIMException e2) {
            e2.printStackTrace();
        }

        String classname = "IBMTSDS_ArrayPool";

        try {
            CIMObjectPath objectpath = new CIMObjectPath(classname);
            // Any failure here is only printed; processing still goes on with a null enumeration.
            instances_Enum = client.enumerateInstances(objectpath, true, false);
        } catch (Exception e) {
            printOut("Exception : " + e);
            e.printStackTrace();
        }

        try {
            // get all instances
            while (instances_Enum != null && instances_Enum.hasMoreElements()) {
                instance = (CIMInstance) instances_Enum.nextElement();
                if (debug) {
                    printOut("statistic1  :" + instance);
                }
                if (instance != null) {
                    // A fresh list for each pool, so stored lists never share entries.
                    ArrayList measures = new ArrayList();
                        double healthState_double = getPropertyValue(instance,"HealthState",true);
                        Vector list = null;
                        try {
                            list = getVectorValue(instance, "OperationalStatus");
                            // The value -5 is used only if parsing fails after the list was
                            // fetched; detailedopStatus stays -5 when the list has a single entry.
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
                        // Stays 0.0 if getVectorValue throws, and becomes -5 if the first entry is
                        // missing or cannot be parsed.
                        double raidLevel_double = 0.0;
                        try {
                            list = getVectorValue(instance, "RAIDLevel");
                            raidLevel_double = -5;
                            raidLevel_double = Integer.parseInt(list.get(0).toString());
                        } catch (Exception e1) {
                            printOut("Exception while processing  RAID Level" + e1);
                            logToErrorFile("[ERROR]",
                                    reportingName,
                                    entity +
                                    "  Exception while processing  RAID Level");
                        }

                        double totalManagedSpace = getPropertyValue(instance,"TotalManagedSpace",true);
                        double remainingManagedSpace = getPropertyValue(instance,"RemainingManagedSpace",true);
                        // The difference and both percentages are taken from the raw values before
                        // the GB conversion below. For example, a total of 100 and a remaining
                        // space of 25 give usage 75% and free 25%. A total of 0 yields NaN or
                        // Infinity, because double division does not throw.
                        double used_capacity = totalManagedSpace - remainingManagedSpace;
                        double usage_percent = ((totalManagedSpace - remainingManagedSpace) / totalManagedSpace) * 100;
                         double free_percent = ((remainingManagedSpace)/ totalManagedSpace) * 100;

                        // bytes to GB
                        totalManagedSpace = totalManagedSpace / 1073741824.0;
                        // Dividing by 2^30 and rounding turns 2147483648 bytes into 2.0.
                        totalManagedSpace = roundDouble(totalManagedSpace, 2);

                        remainingManagedSpace = remainingManagedSpace / 1073741824.0;
                        remainingManagedSpace = roundDouble(remainingManagedSpace, 2);

                        used_capacity = used_capacity / 1073741824.0;
                        used_capacity = roundDouble(used_capacity, 2);
                        
                        // The name becomes the tracking key for this pool's measures.
                        String elementName = getPropertyValue(instance, "ElementName");

                        if (debug) {
                            printOut("Array Pool Element name :" + elementName);
                            printOut("Array Pool HealthState   :" + healthState_double);
                            printOut("Array Pool Operational Status :" + operationalStatus);
                            printOut("Array Pool Detailed Status :" + detailedopStatus);
                            printOut("Array Pool totalManagedSpace   :" + totalManagedSpace);
                            printOut("Array Pool remainingManagedSpace   :" + remainingManagedSpace);
                            printOut("Array Pool usedSpace :" + used_capacity);
                            printOut("Array Pool usedPCT :" + usage_percent);
                            printOut("Array Pool freePCT  :" + free_percent);
                            printOut("Array Pool raidLevel :" + raidLevel_double);
                        }
                        
                         // Process health, operational and detailed operational status
                        healthState_double = getHealthStatusIndex((int) healthState_double);
                        // The raw status codes are printed in debug mode above before they are
                        // replaced here by their index values.
                        operationalStatus = getOperationalStatusIndex(operationalStatus);
                        detailedopStatus = getDetailedOperationalStatusIndex(detailedopStatus);

                        // The order of these nine adds is the order of the measures, so it must
                        // not change unless the measure definitions change with it.
                        measures.add(new Double(healthState_double));
                        measures.add(new Double(operationalStatus));
                        measures.add(new Double(detailedopStatus));
                        measures.add(new Double(totalManagedSpace));
                        measures.add(new Double(remainingManagedSpace));
                        measures.add(new Double(used_capacity));
                        measures.add(new Double(usage_percent));
                        measures.add(new Double(free_percent));
                        measures.add(new Double(raidLevel_double));

                        // A Hashtable rejects a null key, so a pool without ElementName is
                        // skipped. A duplicate name overwrites the earlier
                        // pool.
                        if (elementName != null) {
                            trackingTable.put(elementName, measures);
                        }
                    }
                } // while
           

            if (debug) {
                printOut("Measure datas are :");
            }
            // Hashtable key order is unspecified, so pools may be uploaded in any order.
            Enumeration eKeys = trackingTable.keys();
            String tKey = null;
            ArrayList tList = null;

            while (eKeys != null && eKeys.hasMoreElements()) {
               tKey = (String) eKeys.nextElement();

               // Each list handed over holds the nine values in the order they were added above.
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
            // An exception here ends the current run: instances not yet read and entries not yet
            // uploaded are skipped.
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
     * Prints the usage text and then runs one collection with the given arguments.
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
        // Options are parsed by the superclass constructor; computeMeasures then runs once and
        // returns.
        IBMDS8KAPStTest test = new IBMDS8KAPStTest(args);
        test.computeMeasures(new Hashtable());
    }
}
