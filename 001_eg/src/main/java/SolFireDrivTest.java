/*
 * Polls a storage cluster's JSON API once per test cycle and turns each drive's state and counters
 * into a fixed list of 21 numeric measures, plus one detail string per drive. debugComputeMeasures
 * drives the whole flow. On its first run it loads a node-ID-to-name table through
 * listAllNodeNameDataHT. It then calls ListDrives, and after that GetDriveStats once per drive ID,
 * collecting raw strings per drive in a table keyed "driveID:<id>". That raw table is converted to
 * measures, with counters turned into rates against the table saved by the previous call, and then
 * it is saved as the previous table for the next call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request building, executeAPIRequest, checkForError, logging, timeSinceLastTest and addNewMeasure
 * come from the base class. Rates depend on instance fields carried between calls, so the same
 * instance has to be reused across cycles for any rate other than -5 to appear.
 */
public class SolFireDrivTest extends SolidFireBase {

    /**
     * Keeps "ListDrives" for the whole of debugComputeMeasures, including the per-drive
     * GetDriveStats calls, where it is passed to checkForError and used in log text.
     */
    private	String	methodName = null;
    /**
     * Overwritten by the ListDrives request and then by each per-drive request; it only holds the
     * latest one.
     */
    private String requestString = null;
    private String	responseString = null;

    /**
     * Raw table from the previous call, keyed "driveID:<id>" with 20-entry string lists. It is
     * empty before the first call and after any call that found no drives, which sends every drive
     * through the first-sample branch.
     */
    Hashtable prevSolidFireDriveHT = new Hashtable();
    /**
     * Maps node ID text to node name. It is filled once, on the first call, and used to build each
     * drive's detail string.
     */
    Hashtable listAllNodeNamesHT = new Hashtable();
    /**
     * Static, so all instances share one separator, loaded by whichever constructor runs first.
     */
    private static String fieldSep = new String("");
    /**
     * Static lock object that guards the one-time load of fieldSep across threads.
     */
    private static String syncLock = new String("x");
    /**
     * Equals the number of entries each drive's measure list gets in either branch of
     * debugComputeMeasures (7 health values, 6 capacity and memory values, 8 rates); the list and
     * this count must change together.
     */
    private static final int SOLIDFIRE_DRIVE_MEASURE_COUNT = 21;
    /**
     * Cleared on the first call even if the node fetch failed, so the node table is never fetched
     * again for this instance.
     */
    boolean isFirstTime = true;

    /**
     * Measure name to a one-element list holding "nodeName<sep>serial<sep>slot". Entries build up
     * across calls, replacing same-named ones, until freeTest swaps in a new table.
     */
    public Hashtable solidFireDriveDDHT = new Hashtable();

    /**
     * Passes args to the base class and sets the measure count before any cycle runs. The outer
     * unsynchronized test skips the lock once the separator is loaded; the inner test stops two
     * threads that both passed the outer one from loading it twice.
     */
    public SolFireDrivTest(String[] args) {
        super(args);
        setMeasureCount(SOLIDFIRE_DRIVE_MEASURE_COUNT);
        if (fieldSep.length() == 0) {
            synchronized (syncLock) {
                // check again
                if (fieldSep.length() == 0) {
                    EgTesterInfo info = new EgTesterInfo("agent");
                    fieldSep = info.getDDSeparator1();
                }
            }
        }
    }

    /**
     * Normal entry point with reporting on. The argument is only passed along:
     * debugComputeMeasures never reads it and takes its previous values from prevSolidFireDriveHT.
     */
    public void computeMeasures(final Hashtable prevTestMSCHT) {
        debugComputeMeasures(prevTestMSCHT, false);
    }

    /**
     * One full cycle: list drives, fetch stats per drive, convert to measures, then save the raw
     * table. With debug true it forces timeSinceLastTest to 60 and skips addNewMeasure, so results
     * are only printed.
     */
    public void debugComputeMeasures(final Hashtable prevTestMSCHT, boolean debug) {

        // A new table is built on every call; at the end it replaces prevSolidFireDriveHT.
        Hashtable currSolidFireDriveHT = new Hashtable();
        if (debug) {
            this.timeSinceLastTest = 60.0;
        }

        // The node names are read once per instance, so nodes added or renamed later are not
        // picked up by later calls.
        if (isFirstTime) {
            listAllNodeNamesHT = listAllNodeNameDataHT();
            isFirstTime = false;
        }

        methodName = "ListDrives";
        requestString = generateRequestString(methodName);
        printOut("Method name :" + methodName + ",   request String  :" + requestString);
        responseString = executeAPIRequest(requestString);
        // A null or blank ListDrives reply skips all drive parsing; the current table stays empty
        // and no measures are produced this call.
        if (responseString != null && responseString.trim().length() != 0) {
            JSONObject jsonObjectListDrives = null;
            try {
                jsonObjectListDrives = new JSONObject(responseString);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObjectListDrives = new JSONObject();
            }
            // If the response was not valid JSON, jsonObjectListDrives is empty here, so the get
            // on "result" below throws JSONException and no drive is read.
            checkForError(methodName, jsonObjectListDrives);

            // Per-drive list: 0 status, 1 type, 2 nodeID, 3 serial, 4 slot, followed by the drive stats
            JSONArray jsonDriveArrays = null;
            JSONObject jsonObjListDrives;
            // Each ID is added right after its table entry is stored, so the ID list and the table
            // keys match one to one.
            ArrayList driveIdList = new ArrayList();
            String drieIdkey = "driveID";

            try {
                // The nested tries log a missing "result" and a missing "drives" under separate
                // messages; in both cases jsonDriveArrays stays null.
                jsonObjListDrives = (JSONObject) jsonObjectListDrives.get("result");
                try {
                    jsonDriveArrays = jsonObjListDrives.getJSONArray("drives");
                } catch (JSONException e) {
                    logMessage = ">> JSONException while parsing ListDrives :drives  : " + e.toString();
                    printOut(logMessage);
                    putErrorMessageToLogfile(logMessage);
                    logMessage = "";
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                logMessage = ">> JSONException while parsing ListDrives :result  : " + e.toString();
                printOut(logMessage);
                putErrorMessageToLogfile(logMessage);
                logMessage = "";
                e.printStackTrace();
            }
            // Collecting driveIdList from returned ListDrives APIs. 
            int solidFireDriveID = 0;

            // If "result" or "drives" was missing, jsonDriveArrays is still null and this loop
            // is skipped.
            for (int arraySize = 0; jsonDriveArrays != null && arraySize < jsonDriveArrays.length(); arraySize++) {
                try {
                    // Reuses jsonObjectListDrives to hold the current drive element.
                    jsonObjectListDrives = jsonDriveArrays.getJSONObject(arraySize);
                    // Going through "" + lets both a numeric 5 and a text "5" in the reply parse
                    // to 5.
                    solidFireDriveID = Integer.parseInt("" + jsonObjectListDrives.get(drieIdkey));
                    String	objectName = "driveID" + ":" + solidFireDriveID;
                    printOut("API Result inside jsonDriveArrays  for " + objectName + "  ===>  " + jsonObjectListDrives);
                    ArrayList valueOfDriveMsc = new ArrayList();
                    // If any of these five reads finds no field, the JSONException jumps to the
                    // catch, and the drive gets neither a table entry nor an ID.
                    String status = "" + jsonObjectListDrives.get("status");
                    String type = "" + jsonObjectListDrives.get("type");
                    String nodeId = "" + jsonObjectListDrives.get("nodeID");
                    String serial = "" + jsonObjectListDrives.get("serial");
                    String slotId = "" + jsonObjectListDrives.get("slot");
                    valueOfDriveMsc.add(status);//Index 0
                    valueOfDriveMsc.add(type);//Index 1
                    valueOfDriveMsc.add(nodeId);//Index 2
                    valueOfDriveMsc.add(serial);//Index 3
                    valueOfDriveMsc.add(slotId);//Index 4
                    // The raw list starts with the five identity fields at indexes 0-4; stats are
                    // appended after them later.
                    currSolidFireDriveHT.put(objectName, valueOfDriveMsc);
                    driveIdList.add(new Integer(solidFireDriveID));
                } catch (JSONException e) {
                    logMessage = ">> JSONException while parsing jsonDriveArrays  : " + e.toString();
                    printOut(logMessage);
                    putErrorMessageToLogfile(logMessage);
                    logMessage = "";
                    e.printStackTrace();
                }
            }

            String methodNameForDriveStats = "GetDriveStats";
            // With no IDs a warning is logged and no GetDriveStats call is made.
            if (driveIdList == null || driveIdList.isEmpty() || driveIdList.size() == 0) {
                logMessage = "Could not get the drive id list";
                printOut(logMessage);
                putWarningMessageToLogfile(logMessage);
                logMessage = "";
            } else {
                int driveIdListSize = driveIdList.size();

                if (!driveIdList.isEmpty() && driveIdListSize > 0) {
                    for (int i = 0; i < driveIdListSize; i++) {
                        // The list holds Integer objects, which are unboxed for the per-drive
                        // request.
                        int driveId = (Integer) driveIdList.get(i);
                        String objectName = "driveID" + ":" + driveId;
                        requestString = generateRequestStringForDrive(methodNameForDriveStats, driveId);
                        printOut("Request string for " + methodNameForDriveStats + " with drive ID :" + requestString);
                        responseString = executeAPIRequest(requestString);
                        printOut("<==================>responseString  for the drive " + driveId + "   : " + responseString);
                        // A drive whose stats reply is empty is removed below, so it gets no
                        // measure this call. Because this table becomes the previous one, the
                        // drive is also missing next call and is skipped there too, unless that
                        // call is a first-sample pass.
                        if (responseString != null && responseString.trim().length() != 0) {
                            JSONObject jsonObjDriveStats = null;
                            try {
                                jsonObjDriveStats = new JSONObject(responseString);
                            } catch (JSONException e) {
                                logMessage = ">> JSONException while parsing responseString : " + e.toString();
                                printOut(logMessage);
                                putErrorMessageToLogfile(logMessage);
                                logMessage = "";
                                e.printStackTrace();
                                // An unparsable stats reply drops the drive from the table and
                                // moves on to the next ID.
                                currSolidFireDriveHT.remove(objectName);
                                continue;
                            }
                            checkForError(methodName, jsonObjDriveStats);
                            // All fifteen start as null; any value that is not read stays null and
                            // is still appended, so every surviving drive list reaches 20 entries.
                            String activeSessions = null;
                            String failedDieCount = null;
                            String lifeRemainingPercent = null;
                            String powerOnHours = null;
                            String reallocatedSectors = null;
                            String reserveCapacityPercent = null;
                            String totalCapacity = null;
                            String usedCapacity = null;
                            String usedMemory = null;
                            String lifetimeReadBytes = null;
                            String lifetimeWriteBytes = null;
                            String readBytes = null;
                            String readOps = null;
                            String writeBytes = null;
                            String writeOps = null;
                            try {
                                JSONObject jsonDriveStats = null;
                                // If "result" or "driveStats" is absent, the catch is reached
                                // before any field is read, and all fifteen values stay null.
                                JSONObject jsonResultObj = (JSONObject) jsonObjDriveStats.get("result");
                                printOut("API Result   [resultObj] for " + methodName + "  : " + jsonResultObj);
                                jsonDriveStats = (JSONObject) jsonResultObj.get("driveStats");
                                printOut("API Result  [driveStatsObj] for " + methodName + " with drive ID  :" + objectName + "  ====>  " + jsonDriveStats);
                                try {
                                    // activeSessions has its own try, so a reply without it gives
                                    // "-5.0" instead of abandoning the other fields.
                                    activeSessions = "" + jsonDriveStats.get("activeSessions");
                                } catch (Exception e) {
                                    activeSessions = "-5.0";
                                }
                                // The remaining fourteen share the outer try, so the first missing
                                // field ends the reads and it and every later field stay null. The
                                // read order here differs from the append order below.
                                failedDieCount = "" + jsonDriveStats.get("failedDieCount");
                                lifeRemainingPercent = "" + jsonDriveStats.get("lifeRemainingPercent");
                                lifetimeReadBytes = "" + jsonDriveStats.get("lifetimeReadBytes");
                                lifetimeWriteBytes = "" + jsonDriveStats.get("lifetimeWriteBytes");
                                powerOnHours = "" + jsonDriveStats.get("powerOnHours");
                                readBytes = "" + jsonDriveStats.get("readBytes");
                                readOps = "" + jsonDriveStats.get("readOps");
                                reallocatedSectors = "" + jsonDriveStats.get("reallocatedSectors");
                                reserveCapacityPercent = "" + jsonDriveStats.get("reserveCapacityPercent");
                                totalCapacity = "" + jsonDriveStats.get("totalCapacity");
                                usedCapacity = "" + jsonDriveStats.get("usedCapacity");
                                usedMemory = "" + jsonDriveStats.get("usedMemory");
                                writeBytes = "" + jsonDriveStats.get("writeBytes");
                                writeOps = "" + jsonDriveStats.get("writeOps");
                            } catch (JSONException e) {
                                logMessage = ">> JSONException while parsing GetDrive : driveStats : " + e.toString();
                                printOut(logMessage);
                                putErrorMessageToLogfile(logMessage);
                                logMessage = "";
                                e.printStackTrace();
                            }

                            //update current drive HashTable
                            if (currSolidFireDriveHT.containsKey(objectName)) {
                                ArrayList volumesObj = (ArrayList) currSolidFireDriveHT.get(objectName);
                                volumesObj.add(activeSessions);
                                volumesObj.add(failedDieCount);
                                volumesObj.add(lifeRemainingPercent);
                                volumesObj.add(powerOnHours);
                                volumesObj.add(reallocatedSectors);
                                volumesObj.add(reserveCapacityPercent);
                                volumesObj.add(totalCapacity);
                                volumesObj.add(usedCapacity);
                                volumesObj.add(usedMemory);
                                volumesObj.add(lifetimeReadBytes);
                                volumesObj.add(lifetimeWriteBytes);
                                volumesObj.add(readBytes);
                                volumesObj.add(readOps);
                                volumesObj.add(writeBytes);
                                volumesObj.add(writeOps);
                            }
                        } else {
                            // The drive is dropped because it has only its five identity fields,
                            // and the conversion below reads up to index 19.
                            currSolidFireDriveHT.remove(objectName);
                            logMessage = "Response for the method " + methodName + " is null or empty";
                            printOut(logMessage);
                            putWarningMessageToLogfile(logMessage);
                            logMessage = "";
                        }
                    } //End - for loop
                }

            }
            printOut("currSolidFireDriveHT   :" + currSolidFireDriveHT);
        } else {
            // When ListDrives gives nothing, the current table stays empty and the conversion
            // below is skipped.
            logMessage = "Response for the method " + methodName + " is null or empty";
            printOut(logMessage);
            putWarningMessageToLogfile(logMessage);
            logMessage = "";
        }

        // An empty current table produces no measures, but it still replaces the previous table at
        // the end of the method.
        if (currSolidFireDriveHT == null || currSolidFireDriveHT.isEmpty() || currSolidFireDriveHT.size() <= 0) {
        } else {
            // Hashtable keys come back in no defined order, so drives are reported in no fixed
            // sequence.
            Enumeration enumeration = currSolidFireDriveHT.keys();
            while (enumeration.hasMoreElements()) {
                String objKey = (String) enumeration.nextElement();
                // The branch is chosen by whether the whole previous table is empty, not drive by
                // drive. On the first call every drive lands here; later, a drive that is new
                // since the last call goes to the else branch and is skipped there by the null
                // check.
                if (prevSolidFireDriveHT == null || prevSolidFireDriveHT.isEmpty() || prevSolidFireDriveHT.size() <= 0) {
                    // no previous values yet, so the rate measures are reported as -5
                    double status = -1;
                    // These -5 starting values are overwritten below for the gauge fields; only
                    // the free-capacity values, when nothing is used, and the rates keep them.
                    double activeSessions = -5;
                    double failedDieCount = -5;
                    double lifeRemainingPercent = -5;
                    double powerOnHours = -5;
                    double reallocatedSectors = -5;
                    double reserveCapacityPercent = -5;
                    double totalCapacity = -5;
                    double usedCapacity = -5;
                    double usedMemory = -5;
                    double freeCapacity = -5;
                    double pageofUsedCapacity = -5;
                    double pageofFreeCapacity = -5;
                    ArrayList mscList = new ArrayList();
                    ArrayList currMscListData = (ArrayList) currSolidFireDriveHT.get(objKey);
                    String statusStr = "" + currMscListData.get(0);
                    // driveStatus turns the text into 0-4, or -1 for anything unrecognized.
                    status = driveStatus(statusStr);
                    String activeVolumeType = (String) currMscListData.get(1);
                    String nodeId = (String) currMscListData.get(2);
                    String serial = (String) currMscListData.get(3);
                    String slotId = (String) currMscListData.get(4);
                    activeSessions = stringToDouble((String) currMscListData.get(5));
                    failedDieCount = stringToDouble((String) currMscListData.get(6));
                    lifeRemainingPercent = stringToDouble((String) currMscListData.get(7));
                    powerOnHours = stringToDouble((String) currMscListData.get(8));
                    reallocatedSectors = stringToDouble((String) currMscListData.get(9));
                    reserveCapacityPercent = stringToDouble((String) currMscListData.get(10));
                    totalCapacity = stringToDouble((String) currMscListData.get(11));
                    usedCapacity = stringToDouble((String) currMscListData.get(12));
                    usedMemory = stringToDouble((String) currMscListData.get(13));
                    // Free space and percentages are computed only when something is used. For
                    // example, total 400 and used 100 give free 300, 25% used and 75% free. With
                    // used at 0 all three stay -5.
                    if (usedCapacity > 0) {
                        freeCapacity = totalCapacity - usedCapacity;
                        pageofUsedCapacity = (usedCapacity / totalCapacity) * 100;
                        pageofFreeCapacity = (freeCapacity / totalCapacity) * 100;
                    }
                    double lifetimeReadBytesNew = -5;
                    double lifetimeWriteBytesNew = -5;
                    double readBytesNew = -5;
                    double readOpsNew = -5;
                    double writeBytesNew = -5;
                    double writeOpsNew = -5;
                    double totalBytesNew = -5;
                    double totalOpeartionsNew = -5;

                    // Appends the 21 values in the fixed reporting order; the else branch must
                    // append the same values in the same order.
                    mscList.add(new Double(status));
                    mscList.add(new Double(activeSessions));
                    mscList.add(new Double(failedDieCount));
                    mscList.add(new Double(lifeRemainingPercent));
                    mscList.add(new Double(powerOnHours));
                    mscList.add(new Double(reallocatedSectors));
                    mscList.add(new Double(reserveCapacityPercent));
                    double totalCapacityDisp = -5;
                    double usedCapacityDisp = -5;
                    double freeCapacityDisp = -5;
                    // Bytes are converted to GiB. 1024 * 1024 * 1024 is 1073741824, which fits in
                    // an int; dividing the double by it gives, for example, 2147483648 bytes →
                    // 2.0.
                    if (totalCapacity > 0) {
                        totalCapacityDisp = (totalCapacity / (1024 * 1024 * 1024));
                        totalCapacityDisp = roundDouble(totalCapacityDisp, 2);
                    }

                    mscList.add(new Double(totalCapacityDisp));
                    printOut("First time totalCapacity :" + totalCapacityDisp);
                    if (usedCapacity > 0) {
                        usedCapacityDisp = (usedCapacity / (1024 * 1024 * 1024));
                        usedCapacityDisp = roundDouble(usedCapacityDisp, 2);
                    }
                    mscList.add(new Double(usedCapacityDisp));
                    printOut("First time usedCapacity :" + usedCapacityDisp);
                    if (freeCapacity > 0) {
                        freeCapacityDisp = (freeCapacity / (1024 * 1024 * 1024));
                        freeCapacityDisp = roundDouble(freeCapacityDisp, 2);
                    }
                    mscList.add(new Double(freeCapacityDisp));
                    printOut("First time freeCapacity :" + freeCapacityDisp);
                    if (pageofUsedCapacity >= 0) {
                        pageofUsedCapacity = roundDouble(pageofUsedCapacity, 2);
                    } else {
                        pageofUsedCapacity = -5;
                    }
                    mscList.add(new Double(pageofUsedCapacity));
                    printOut("First time usedCapacityPCT :" + pageofUsedCapacity);
                    // A free percentage of 0, when used equals total, is reported as -5, not 0.
                    if (pageofFreeCapacity > 0) {
                        pageofFreeCapacity = roundDouble(pageofFreeCapacity, 2);
                    } else {
                        pageofFreeCapacity = -5;
                    }
                    mscList.add(new Double(pageofFreeCapacity));
                    printOut("First time freeCapacityPCT :" + pageofFreeCapacity);
                    double usedMemoryDisp = -5;
                    if (usedMemory > 0) {
                        usedMemoryDisp = (usedMemory / (1024 * 1024 * 1024));
                        usedMemoryDisp = roundDouble(usedMemoryDisp, 2);
                    }
                    mscList.add(new Double(usedMemoryDisp));
                    printOut("First time usedMemory :" + usedMemoryDisp);
                    // With no previous sample, all eight rate slots are reported as -5.
                    mscList.add(new Double(lifetimeReadBytesNew));
                    mscList.add(new Double(lifetimeWriteBytesNew));
                    mscList.add(new Double(readBytesNew));
                    mscList.add(new Double(writeBytesNew));
                    mscList.add(new Double(totalBytesNew));
                    mscList.add(new Double(readOpsNew));
                    mscList.add(new Double(writeOpsNew));
                    mscList.add(new Double(totalOpeartionsNew));

                    String measureName = null;
                    String newObjKey = null;
                    String ddSerial = null;
                    // Strips the 8-character "driveID:" prefix, so "driveID:12" becomes "12".
                    newObjKey = objKey.substring("driveID".length() + ":".length());

                    String valueNew = "Drive" + " ID:" + newObjKey;
                    // The type is compared case-insensitively. "volume" drives are named with the
                    // "metatdata/" prefix as written; any other type is used as the prefix, for
                    // example "block" → "block/Drive ID:12".
                    if (activeVolumeType.equalsIgnoreCase("volume")) {
                        measureName = "metatdata/" + valueNew;
                    } else {
                        measureName = activeVolumeType + "/" + valueNew;
                    }

                    // Debug runs only print the list below and never report it.
                    if (debug == false) {
                        addNewMeasure(measureName, mscList);
                    }
                    printOut("Else Info :" + measureName + "  MeasureArrayList :" + mscList);
                    // A node ID missing from the node table makes the lookup null, which string
                    // concatenation writes as the text "null".
                    String nodeNameAL = (String) listAllNodeNamesHT.get(nodeId);
                    ddSerial = nodeNameAL + fieldSep + serial + fieldSep + slotId;
                    ArrayList ddArrList = new ArrayList();
                    ddArrList.add(ddSerial);
                    // Keyed by measure name, so a later call for the same drive replaces this
                    // entry.
                    solidFireDriveDDHT.put(measureName, ddArrList);
                    printOut("Else Info :" + measureName + "  DD ArrayList :" + ddArrList);
                } else {
                    // take from previous current values
                    ArrayList mscList = new ArrayList();
                    ArrayList currMscListData = (ArrayList) currSolidFireDriveHT.get(objKey);
                    ArrayList prevMscListData = (ArrayList) prevSolidFireDriveHT.get(objKey);
                    // Skips a drive that had no entry in the previous table; it is first reported,
                    // with rates, on the next call.
                    if (prevMscListData == null || currMscListData == null) {
                        continue;
                    }
                    String statusStr = "" + currMscListData.get(0);
                    double status = driveStatus(statusStr);
                    String activeVolumeType = (String) currMscListData.get(1);
                    String nodeId = (String) currMscListData.get(2);
                    String serial = (String) currMscListData.get(3);
                    String slotId = (String) currMscListData.get(4);
                    double activeSessions = stringToDouble((String) currMscListData.get(5));
                    double failedDieCount = stringToDouble((String) currMscListData.get(6));
                    double lifeRemainingPercent = stringToDouble((String) currMscListData.get(7));
                    double powerOnHours = stringToDouble((String) currMscListData.get(8));
                    double reallocatedSectors = stringToDouble((String) currMscListData.get(9));
                    double reserveCapacityPercent = stringToDouble((String) currMscListData.get(10));
                    double totalCapacity = stringToDouble((String) currMscListData.get(11));
                    double usedCapacity = stringToDouble((String) currMscListData.get(12));
                    double usedMemory = stringToDouble((String) currMscListData.get(13));
                    double freeCapacity = -5.0;
                    double pageofUsedCapacity = -5.0;
                    double pageofFreeCapacity = -5.0;
                    double lifetimeReadBytes = stringToDouble((String) currMscListData.get(14));
                    double lifetimeWriteBytes = stringToDouble((String) currMscListData.get(15));
                    double readBytes = stringToDouble((String) currMscListData.get(16));
                    double readOps = stringToDouble((String) currMscListData.get(17));
                    double writeBytes = stringToDouble((String) currMscListData.get(18));
                    double writeOps = stringToDouble((String) currMscListData.get(19));

                    if (usedCapacity > 0) {
                        freeCapacity = totalCapacity - usedCapacity;
                        pageofUsedCapacity = (usedCapacity / totalCapacity) * 100;
                        pageofFreeCapacity = (freeCapacity / totalCapacity) * 100;
                    }

                    // Every counter delta below is divided by this elapsed time taken from the
                    // base class.
                    double timeD = this.timeSinceLastTest;
                    double prevLifetimeReadBytes = stringToDouble((String) prevMscListData.get(14));
                    double prevLifetimeWriteBytes = stringToDouble((String) prevMscListData.get(15));
                    double prevReadBytes = stringToDouble((String) prevMscListData.get(16));
                    double prevReadOps = stringToDouble((String) prevMscListData.get(17));
                    double prevWriteBytes = stringToDouble((String) prevMscListData.get(18));
                    double prevWriteOps = stringToDouble((String) prevMscListData.get(19));
                    double lifetimeReadBytesNew = -5.0;
                    double lifetimeWriteBytesNew = -5.0;
                    double readBytesNew = -5.0;
                    double readOpsNew = -5.0;
                    double writeBytesNew = -5.0;
                    double writeOpsNew = -5.0;
                    double totalBytesNew = -5.0;
                    double totalOpeartionsNew = -5.0;
                    // Rate = (current counter - previous counter) / elapsed time. For example,
                    // readBytes going from 1,000,000 to 7,000,000 over 60 gives 100000.0. A
                    // counter that goes down gives a negative rate as is.
                    double lifeTimeReadBytesDelta = lifetimeReadBytes - prevLifetimeReadBytes;
                    double lifeTimeWriteBytesDelta = lifetimeWriteBytes - prevLifetimeWriteBytes;
                    double readBytesDelta = readBytes - prevReadBytes;
                    double readOpsDelta = readOps - prevReadOps;
                    double writeBytesDelta = writeBytes - prevWriteBytes;
                    double writeOpsDelta = writeOps - prevWriteOps;
                    lifetimeReadBytesNew = lifeTimeReadBytesDelta / timeD;
                    lifetimeReadBytesNew = roundDouble(lifetimeReadBytesNew, 2);
                    lifetimeWriteBytesNew = lifeTimeWriteBytesDelta / timeD;
                    lifetimeWriteBytesNew = roundDouble(lifetimeWriteBytesNew, 2);
                    readBytesNew = readBytesDelta / timeD;
                    readBytesNew = roundDouble(readBytesNew, 2);
                    writeBytesNew = writeBytesDelta / timeD;
                    writeBytesNew = roundDouble(writeBytesNew, 2);
                    // The sum of read and write byte rates, taken after each rate is rounded.
                    totalBytesNew = readBytesNew + writeBytesNew;
                    readOpsNew = readOpsDelta / timeD;
                    readOpsNew = roundDouble(readOpsNew, 2);
                    writeOpsNew = writeOpsDelta / timeD;
                    writeOpsNew = roundDouble(writeOpsNew, 2);
                    // Like the byte total, the operation total is the sum of the two
                    // already-rounded rates.
                    totalOpeartionsNew = readOpsNew + writeOpsNew;
                    // Same 21-entry order as the first-sample branch, but the eight rate slots now
                    // hold the computed rates.
                    mscList.add(new Double(status));
                    mscList.add(new Double(activeSessions));
                    mscList.add(new Double(failedDieCount));
                    mscList.add(new Double(lifeRemainingPercent));
                    mscList.add(new Double(powerOnHours));
                    mscList.add(new Double(reallocatedSectors));
                    mscList.add(new Double(reserveCapacityPercent));
                    double totalCapacityDisp = -5;
                    double usedCapacityDisp = -5;
                    double freeCapacityDisp = -5;
                    if (totalCapacity > 0) {
                        totalCapacityDisp = (totalCapacity / (1024 * 1024 * 1024));
                        totalCapacityDisp = roundDouble(totalCapacityDisp, 2);
                    }
                    mscList.add(new Double(totalCapacityDisp));
                    printOut("totalCapacity :" + totalCapacityDisp);
                    if (usedCapacity > 0) {
                        usedCapacityDisp = (usedCapacity / (1024 * 1024 * 1024));
                        usedCapacityDisp = roundDouble(usedCapacityDisp, 2);
                    }
                    mscList.add(new Double(usedCapacityDisp));
                    printOut("usedCapacity :" + usedCapacityDisp);
                    if (freeCapacity > 0) {
                        freeCapacityDisp = (freeCapacity / (1024 * 1024 * 1024));
                        freeCapacityDisp = roundDouble(freeCapacityDisp, 2);
                    }
                    mscList.add(new Double(freeCapacityDisp));
                    printOut("freeCapacity :" + freeCapacityDisp);
                    // Here a used percentage of 0 becomes -5, while the first-sample branch keeps
                    // a 0 there.
                    if (pageofUsedCapacity > 0) {
                        pageofUsedCapacity = roundDouble(pageofUsedCapacity, 2);
                    } else {
                        pageofUsedCapacity = -5.0;
                    }
                    mscList.add(new Double(pageofUsedCapacity));
                    printOut("usedCapacityPCT :" + pageofUsedCapacity);
                    if (pageofFreeCapacity > 0) {
                        pageofFreeCapacity = roundDouble(pageofFreeCapacity, 2);
                    } else {
                        pageofFreeCapacity = -5.0;
                    }
                    mscList.add(new Double(pageofFreeCapacity));
                    printOut("freeCapacityPCT :" + pageofFreeCapacity);
                    double usedMemoryDisp = -5;
                    if (usedMemory > 0) {
                        usedMemoryDisp = (usedMemory / (1024 * 1024 * 1024));
                        usedMemoryDisp = roundDouble(usedMemoryDisp, 2);
                    }
                    mscList.add(new Double(usedMemoryDisp));
                    printOut("usedMemory :" + usedMemoryDisp);
                    mscList.add(new Double(lifetimeReadBytesNew));
                    mscList.add(new Double(lifetimeWriteBytesNew));
                    mscList.add(new Double(readBytesNew));
                    mscList.add(new Double(writeBytesNew));
                    mscList.add(new Double(totalBytesNew));
                    mscList.add(new Double(readOpsNew));
                    mscList.add(new Double(writeOpsNew));
                    mscList.add(new Double(totalOpeartionsNew));

                    String measureName = null;
                    String newObjKey = null;
                    String ddSerial = null;
                    newObjKey = objKey.substring("driveID".length() + ":".length());
                    String valueNew = "Drive" + " ID:" + newObjKey;
                    if (activeVolumeType.equalsIgnoreCase("volume")) {
                        measureName = "metatdata/" + valueNew;
                    } else {
                        measureName = activeVolumeType + "/" + valueNew;
                    }
                    // As in the first-sample branch, debug mode computes everything but does not
                    // report it.
                    if (debug == false) {
                        addNewMeasure(measureName, mscList);
                    }
                    String nodeNameAL = (String) listAllNodeNamesHT.get(nodeId);
                    ddSerial = nodeNameAL + fieldSep + serial + fieldSep + slotId;
                    ArrayList ddArrList = new ArrayList();
                    ddArrList.add(ddSerial);

                    // Refreshes the detail string under the same measure name as the first-sample
                    // branch would use.
                    solidFireDriveDDHT.put(measureName, ddArrList);
                    printOut("Info  :" + measureName + " Measure ArrayList :" + mscList);
                    printOut("Info  :" + measureName + " DD ArrayList :" + ddArrList);
                }
            }
        }
        // Saves the raw string table, not the measure lists, because rates are derived from the
        // raw counters at indexes 14-19. An empty table here makes the next call a first-sample
        // pass.
        prevSolidFireDriveHT = currSolidFireDriveHT;

    }

    /**
     * Calls ListAllNodes and maps each node's "nodeID" text to its "name" text. A bad or empty
     * reply gives an empty table, and a node whose element cannot be read is skipped without
     * affecting the others.
     */
    private Hashtable listAllNodeNameDataHT() {

        Hashtable hTable = new Hashtable();
        String methodName = "ListAllNodes";
        String requestString = generateRequestString(methodName);
        printOut("Method name :" + methodName + ",   request String  :" + requestString);
        String responseString = executeAPIRequest(requestString);
        if (responseString != null && responseString.trim().length() != 0) {
            JSONObject jsonObject = null;
            try {
                // On a parse failure jsonObject stays null; checkForError is still called with it,
                // and the block below is skipped.
                jsonObject = new JSONObject(responseString);
            } catch (JSONException e) {
                logMessage = ">> JSONException while parsing ListAllNodes :responseString : " + e.toString();
                printOut(logMessage);
                putErrorMessageToLogfile(logMessage);
                logMessage = "";
                e.printStackTrace();
            }
            checkForError(methodName, jsonObject);
            JSONObject jsonObjectNodes = null;
            if (jsonObject != null) {
                try {
                    // This block is skipped when the response was not JSON, so jsonObject is
                    // not null here.
                    jsonObjectNodes = (JSONObject) jsonObject.get("result");
                    printOut("API Result  for1 " + methodName + "  : " + jsonObjectNodes);
                } catch (JSONException e) {
                    logMessage = ">> JSONException while parsing ListAllNodes :responseString : result :" + e.toString();
                    printOut(logMessage);
                    putErrorMessageToLogfile(logMessage);
                    logMessage = "";
                    e.printStackTrace();
                }

                JSONArray jsonNodeArray = null;
                try {
                    if (jsonObjectNodes != null) {
                        // The nodes array is read only when "result" was obtained; otherwise
                        // jsonNodeArray stays null.
                        jsonNodeArray = jsonObjectNodes.getJSONArray("nodes");
                    }
                } catch (JSONException e) {
                    logMessage = ">> JSONException while parsing ListAllNodes :responseString : result : node" + e.toString();
                    printOut(logMessage);
                    putErrorMessageToLogfile(logMessage);
                    logMessage = "";
                    e.printStackTrace();
                }
                String nodeIDName = null;
                String node = null;
                // If "nodes" could not be read, jsonNodeArray is null and this loop is skipped.
                for (int arraySize = 0; jsonNodeArray != null && arraySize < jsonNodeArray.length(); arraySize++) {
                    try {
                        JSONObject jsonObjectNodeID = jsonNodeArray.getJSONObject(arraySize);
                        // The "" + form gives node ID text built the same way as the nodeId
                        // strings in debugComputeMeasures, so the two match as Hashtable keys.
                        nodeIDName = "" + jsonObjectNodeID.get("nodeID");
                        node = "" + jsonObjectNodeID.get("name");
                        // A repeated nodeID overwrites the earlier name, so the last node in the
                        // array wins.
                        hTable.put(nodeIDName, node);
                    } catch (JSONException e) {
                        logMessage = ">> JSONException while parsing ListAllNodes :responseString : result : node name parsing to Hashtable " + e.toString();
                        printOut(logMessage);
                        putErrorMessageToLogfile(logMessage);
                        logMessage = "";
                        e.printStackTrace();
                    }

                }
            }
        } else {
            logMessage = "Response for the method " + methodName + " is null or empty";
            printOut(logMessage);
            putWarningMessageToLogfile(logMessage);
            logMessage = "";
        }

        printOut("nodeNameHT  :" + hTable);
        return hTable;
    }

    /**
     * Empties only the detail table; prevSolidFireDriveHT is kept, so rates continue on the next
     * call.
     */
    public void freeTest() {
        solidFireDriveDDHT = new Hashtable();
    }

    /**
     * Matches the trimmed text case-insensitively, for example " Erasing " → 2.0. Callers build
     * the text with "" +, so it is never null.
     */
    private double driveStatus(String readStatusStr) {
// status  – "active" => 0, "available" => 1, "erasing" => 2, "failed" => 3	, "removing" => 4
        double status = -1;
        try {
            // Blank text is left untrimmed; it matches none of the names, and the result is -1.
            if (readStatusStr == null || readStatusStr.trim().length() == 0) {
            } else {
                readStatusStr = readStatusStr.trim();
            }
        } catch (Exception e) {
        }
        if (readStatusStr.equalsIgnoreCase("active")) {
            status = 0.0;
        } else if (readStatusStr.equalsIgnoreCase("available")) {
            status = 1.0;
        } else if (readStatusStr.equalsIgnoreCase("erasing")) {
            status = 2.0;
        } else if (readStatusStr.equalsIgnoreCase("failed")) {
            status = 3.0;
        } else if (readStatusStr.equalsIgnoreCase("removing")) {
            status = 4.0;
        }

        return status;
    }

    /**
     * Runs a single debug cycle. Because it is the instance's first call, every rate is printed as
     * -5 and nothing is reported.
     */
    public static void main(String args[]) {
        SolFireDrivTest st = new SolFireDrivTest(args);
        st.debugComputeMeasures(new Hashtable(), true);
    }
}
