/*
 * Reports the state of each local disk on every cycle as four numeric measures plus one joined
 * text detail string. debugComputeMeasures lists disks through getLocalDisks, rewrites each href
 * into a query on name and cluster, and fetches the disk's fields through getLocalDiskdata, whose
 * list holds the four measures followed by the string. The measures go to addNewMeasure, and the
 * string is stored under the disk name in xioLocalDiskDDHashtable. A disk with no data gets four
 * -5 values and no string entry. Nothing runs unless xioAPIVersion is above 1.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class XIOLocalDiskTest extends XtremIOBase {
    private static final int XTREM_IO_LOCAL_DISKS_MEASURE_COUNT = 4;
    /**
     * Maps disk name to a one-element list holding the joined detail string. Entries accumulate
     * across calls until freeTest replaces the map.
     */
    public Hashtable xioLocalDiskDDHashtable = new Hashtable();
    /**
     * The field separator is shared by all instances and loaded once, by the first constructor
     * that finds it empty.
     */
    private static String fieldSep = (new String(""));
    /**
     * This object is the lock for the one-time load of fieldSep.
     */
    private static String sync0 = (new String("x"));

    /**
     * Creates a new instance of XIOLocalDiskTest
     */
    public XIOLocalDiskTest(final String[] args) {
        super(args);
        try {
            setMeasureCount(XTREM_IO_LOCAL_DISKS_MEASURE_COUNT);
            
            // The outer check skips locking once fieldSep is set, and the inner check under sync0
            // stops a second constructor from loading it again. If loading throws, fieldSep stays
            // empty, and detail fields are later joined with nothing between them.
            if (fieldSep.length() == 0) {
                synchronized (sync0) {
                    if (fieldSep.length() == 0) {
                        final EgTesterInfo egti = new EgTesterInfo("agent");
                        fieldSep = egti.getDDSeparator1();
                    }
                }
            }
        } catch (Exception e) {
            printOut("Error in constructor " + e.toString());
            putErrorMessageToLogfile("Error in constructor " + e.toString());
        }
    }

    /**
     * Drops all collected detail strings by replacing the map with a new, empty one.
     */
    public void freeTest() {
        xioLocalDiskDDHashtable = new Hashtable();
    }
  
    /*
    1. Reads the data from EMC XtremIO and dump the same in logfile .
    2. Compute measures
    3. If isDryRun is false then send the calculated measure to Eg agent .
    */
  
    public void debugComputeMeasures(final Hashtable context, final boolean isDryRun) {
        // Earlier API versions are not handled; the cycle returns without fetching or sending
        // anything.
        if(xioAPIVersion <= 1) {
            printOut("This test supports EMC XtremIO API version 2 and above only ");
            putWarningMessageToLogfile("This test supports EMC XtremIO API version 2 and above only ");
            return;
        }
        Hashtable localDisksHashtable = null;
        String key = null;
        localDisksHashtable = getLocalDisks();

        // When no disk list is available, no measures, not even defaults, are sent this cycle.
        if(localDisksHashtable == null || localDisksHashtable.isEmpty() || localDisksHashtable.size() ==0){
            printOut("Could not collect the  data ,so test returing ");
            putWarningMessageToLogfile("Could not collect the  data ,so test returing ");
            return;
        }

        printOut("Local disks  :" + localDisksHashtable, debug);
        Enumeration<String> localDisksEnum = localDisksHashtable.keys();

        while ((localDisksEnum != null) && (localDisksEnum.hasMoreElements())) {
            key = localDisksEnum.nextElement();
            String hrefString = (String)localDisksHashtable.get(key);
            
            // The href's last segment is replaced by a name and cluster query, as in the other
            // tests; for example, ".../local-disks/3" becomes
            // ".../local-disks?name=d1&cluster-name=c1".
            if (hrefString.lastIndexOf("/") > -1 && xioAPIVersion > 1) {
                String tempStr = hrefString;
                tempStr = tempStr.substring(0,tempStr.lastIndexOf("/"));
                printOut("Temp href :" + tempStr);
                hrefString = tempStr + "?name=" + key + "&cluster-name=" + monitoredCluster;
            }

            printOut("Local disk Name  :" + key + " href  :" + hrefString);
            final ArrayList localDiskAL = getLocalDiskdata(hrefString);
            
            // A non-empty list is expected to hold the four Double measures at indices 0–3 and the
            // detail string at index 4 (the measure count). Measures and string are split into
            // separate lists here.
            if (localDiskAL != null && !localDiskAL.isEmpty() && localDiskAL.size() > 0) {
                final ArrayList subAL = new ArrayList();
                final ArrayList subDDAL = new ArrayList();

                for (int i = 0; i < XTREM_IO_LOCAL_DISKS_MEASURE_COUNT ;i++) {
                    subAL.add(localDiskAL.get(i));
                }
            
                subDDAL.add(localDiskAL.get(XTREM_IO_LOCAL_DISKS_MEASURE_COUNT));
                // The detail string is stored even in a dry run; only addNewMeasure is skipped.
                xioLocalDiskDDHashtable.put(key,subDDAL);
                if(!isDryRun) {
                    addNewMeasure(key, subAL);
                }
            } else {
                // A disk that returned no data still gets a row of four -5 values, but gets no
                // detail string entry.
                final ArrayList defArrayList = new ArrayList();

                for (int i = 0; i < XTREM_IO_LOCAL_DISKS_MEASURE_COUNT ;i++) {
                    defArrayList.add(new Double(-5));
                }

                if(!isDryRun) {
                    addNewMeasure(key, defArrayList);
                }
                printOut("Local disk Name  :" + key + " measureArrayList(Passing defaultvalues) :" + defArrayList, true);
            }
        }
    }

  /*  Sends the xtrem IO measures to the agent. */

    public void computeMeasures(final Hashtable context) {
        debugComputeMeasures(context, false);
    }
        
    public static void main(final String[] args) {
        final XIOLocalDiskTest test = new XIOLocalDiskTest(args);
        // Runs a single dry-run cycle that prints the values without sending them.
        test.debugComputeMeasures(new Hashtable(), true);
        
    }

    /**
     * Returns index 0 as the lifecycle state code, 1 as the enabled state code, 2 as the bad
     * sector count, 3 as the disk failure code and 4 as the joined detail string. The list is
     * empty for a null or empty response or when parsing fails.
     */
    private ArrayList getLocalDiskdata(final String url) {
        final ArrayList localDiskAL = new ArrayList();
        final String localDiskStr = getJSONDataFromURL(url);
        JSONObject jsonObject = null;

        if (localDiskStr != null &&  localDiskStr.length() > 0) {
            final JSONParser parser = new JSONParser();

            try {
                jsonObject = (JSONObject) parser.parse(localDiskStr);
            } catch(final ParseException e) {
                e.printStackTrace();
                return localDiskAL;
            }

            final JSONObject content =(JSONObject)jsonObject.get("content");
            double lifeCycleStateDouble = -5;
            
            final String lifeCycleStateStr = (String)content.get("fru-lifecycle-state");
            // The lifecycle and enabled state texts are turned into numeric codes by
            // fruLifeCycleState and enabledStatus.
            lifeCycleStateDouble = fruLifeCycleState(lifeCycleStateStr);
            printOut("Local disks life cycle state :" + lifeCycleStateDouble);
            localDiskAL.add(new Double(lifeCycleStateDouble));

            double enableStateDouble = -5;
            final String enableStateStr = (String)content.get("enabled-state");
            enableStateDouble = enabledStatus(enableStateStr);
            printOut("Local disk enable state :" + enableStateDouble);
            localDiskAL.add(new Double(enableStateDouble));
    
            double badSectorsDouble = -5;
            badSectorsDouble = getValueFromJSONObject(content,"num-bad-sectors");
            printOut("Local disk bad sectors :" + badSectorsDouble);
            localDiskAL.add(new Double(badSectorsDouble));

            double localdiskFailuresDouble = -5;
            final String localdiskFailuresStr = (String)content.get("disk-failure");
            localdiskFailuresDouble = xdiskFailState(localdiskFailuresStr);
            printOut("Local disk failures :" + localdiskFailuresDouble);
            localDiskAL.add(new Double(localdiskFailuresDouble));

            String replaceFailureReasonStr = (String)content.get("fru-replace-failure-reason");
            // A null or blank text field is replaced by "-", so every slot in the joined detail
            // string is non-empty.
            if (replaceFailureReasonStr == null ||  replaceFailureReasonStr == "" ||  replaceFailureReasonStr.trim().length() == 0) {
                replaceFailureReasonStr = "-";
            }

            printOut("Local disks FRU replace failure reason:" + replaceFailureReasonStr);
            String fwVersionErrorStr = (String)content.get("fw-version-error");
            
            if (fwVersionErrorStr == null ||  fwVersionErrorStr == "" ||  fwVersionErrorStr.trim().length() == 0) {
                fwVersionErrorStr = "-";
            }

            printOut("Local disks FW version error :" + fwVersionErrorStr);
            JSONArray arr = null;
            String nodeIdStr =null;
            arr = (JSONArray)content.get("node-id");
            // "node-id" is read as a JSON array, and its element at index 1 is taken as the node
            // id text.
            nodeIdStr = arr.get(1).toString();
       
            if (nodeIdStr == null ||  nodeIdStr == "" ||  nodeIdStr.trim().length() == 0) {
                nodeIdStr = "-";
            }

            printOut("Local disks node ID:" + nodeIdStr);
            String localDiskExpectedTypeStr = (String)content.get("local-disk-expected-type");
       
            if (localDiskExpectedTypeStr == null ||  localDiskExpectedTypeStr == "" ||  localDiskExpectedTypeStr.trim().length() == 0) {
                 localDiskExpectedTypeStr = "-";
            }

            printOut("Local disks expected type :" + localDiskExpectedTypeStr);

            String localDiskPurposeStr = (String)content.get("local-disk-purpose");
            if (localDiskPurposeStr == null ||  localDiskPurposeStr == "" ||  localDiskPurposeStr.trim().length() == 0) {
                localDiskPurposeStr = "-";
            }

            printOut("Local disks purpose :" + localDiskPurposeStr);
            String localDiskTypeStr = (String)content.get("local-disk-type");
            
            if (localDiskTypeStr == null ||  localDiskTypeStr == "" ||  localDiskTypeStr.trim().length() == 0) {
                localDiskTypeStr = "-";
            }

            printOut("Local disks type:" + localDiskTypeStr);
            String statusLedStr = (String)content.get("status-led");
            
            if (statusLedStr == null ||  statusLedStr == "" ||  statusLedStr.trim().length() == 0) {
                statusLedStr = "-";
            }

            printOut("Local disks LED status:" + statusLedStr);
            String encryptionStatusStr = (String)content.get("encryption-status");
        
            if (encryptionStatusStr == null ||  encryptionStatusStr == "" ||  encryptionStatusStr.trim().length() == 0) {
                encryptionStatusStr = "-";
            }

            printOut("Encryption  status :" + encryptionStatusStr);

            final StringBuffer sb = new StringBuffer();
            final String dummystr = "";
            // Fields are joined in this order: node id, LED status, expected type, purpose, type,
            // encryption status, firmware version error and replace failure reason, with fieldSep
            // between them. For example, with a separator of "|", an unset LED gives "n1|-|…".
            sb.append(nodeIdStr + fieldSep + statusLedStr + fieldSep  + localDiskExpectedTypeStr+ fieldSep);
            sb.append(localDiskPurposeStr + fieldSep + localDiskTypeStr + fieldSep + encryptionStatusStr + fieldSep + fwVersionErrorStr + fieldSep +replaceFailureReasonStr );
           localDiskAL.add(sb.toString());
        }
        return localDiskAL;
    }


    /**
     * Maps the failure text: null or blank gives -5, "ok" in any case gives 0, and any other text
     * gives -1.
     */
    private double xdiskFailState(final String failureStr) {
        double xdiskFalureStateDouble  = -5;
        if (failureStr == null || failureStr.trim().length() == 0) {
            xdiskFalureStateDouble = -5;
        }else if (failureStr.equalsIgnoreCase("ok")) {
            xdiskFalureStateDouble = 0;
        } else {
            xdiskFalureStateDouble = -1;
        }

        return xdiskFalureStateDouble;
    }
}
