import java.util.ArrayList;

/**
 * Reads web server totals from a shared memory segment through the native library and reports them
 * as rates and percentages. Several test objects can use one segment. serverSharedId maps the
 * shmId string to the pointer string, and shmIdTestObjects maps it to the hash code strings of its
 * users. The segment is detached only when the last user leaves.
 */
public class WebServerTest extends WebAdapterTest {

    private int connectionRateIndex = 0;

    private int requestRateIndex = 1;

    private int kbytesSentRateIndex = 2;

    private int kbytesRecvdRateIndex = 3;

    private int pctErrorsIndex = 4;

    private int pctAbortsIndex = 5;

    private int pct300sIndex = 6;

    private int pct400sIndex = 7;

    private int pct500sIndex = 8;

    private int numCurrentRequestsIndex = 9;

    private boolean debug = false;

    private int monitorPeriod = 0;

    private String fileName = null;

    private String index;

    /* 
     * array of necessary data needed during the test.
     * [0] - total number of connections
     * [1] - total number of requests
     * [2] - total number of aborts
     * [3] - total number of errors
     * [4] - total kbytes sent
     * [5] - total kbytes received
     * [6] - current number of requests.
     * [7] - number of 300 responses
     * [8] - number of 400 responses
     * [9] - number of 500 responses
     */
    private double[] totalResult;

    /* this represents the pointer to shared memory when
     * connection to shared memory is sucessfully established.
     */
    public long sharedMemPtr = -1;

    /*
     * String to store the shared MemId value
     */
    private String shmString = null;

    /*
     * used to store the hashCode of the object so that it can be 
     * used to remove the object from the serverSharedId collection
     */
    private String hashCodeString = null;

    /*
     * used to store temporary values while reading serverSharedId
     */
    private String temp = null;

    /**
     * This ArrayList is used to store all the TestObjects which use 
     * the same ShmId.
     */
    ArrayList objectList = null;

    static {
        // The native methods below need this library, so it is loaded when the class initialises.
        // If it is missing, the class fails to load.
        System.loadLibrary("eg_reptr_total");
    }

    /*
     * Function in the JNI component used to detach connection to shared memory.
     * @return true if the function succesfully detached connection with shared
     * memory.
     * @return false if the function fails to successfully detach from the shared
     * memory area.
     */
    public native boolean detachSharedId(long shMemPtr);

    /*
     * Function in the JNI component used to establish connection to shared memory.
     * @return the pointer to the shared memory, will be -1 if connection to shared memory
     * region was unsuccessful.
     */
    public native long checkShmid(
            int shMemId,
            boolean isFileExisted);

    /*
     * This function can be used to send the monitor period value to the JNI component.
     */
    public native boolean sendConfigInfo(
            int valuesPerAvg,
            long shMemPtr,
            int mPeriod);

    /*
     * function in the JNI component used to retrieve results from the JNI
     * component.
     * @param status  2 double Array to be filled in with results from the JNI
     * component.
     * @param maxNumStructures Maximum size of the 2 double array.
     * @param shmID shared mem ID
     * @param shmPtr pointer to shared memory.
     */
    public native boolean getResult(
            double status[], 
            int maxNumStructures, 
            int shmID, 
            long shmPtr);

    public static void main(String args[]) {
        WebServerTest webServerTest = new WebServerTest(args);
        webServerTest.executeTest();
        // Runs the test six times in all, one second apart.
        for (int iter = 0; iter < 5; iter++) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            webServerTest.executeTest();
        }
    }

    public WebServerTest(String args[]) {
        super(args);
        boolean hostSeen = false;
        boolean portSeen = false;
        // "-host" and "-port" consume the next argument, so either flag given as the last argument
        // throws. Both are required, or the process exits with -1.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-host")) {
                i++;
                targetHost = new String(args[i]);
                hostSeen = true;
            } else if (args[i].equalsIgnoreCase("-port")) {
                i++;
                portNo = new String(args[i]);
                portSeen = true;
            }
        }
        if (!hostSeen || !portSeen) {
            System.err.println("WebServerTest - incorrect arguments!");
            System.exit(-1);
        }
        
        /* 
         * Parse through the arguments to retrieve remaining parameters.
         */
        numOutputFields = 10;
        // Ten slots, matching the totalResult layout above and what getResult fills.
        totalResult = new double[numOutputFields];

        /* The monitor period field must be one of the arguments */
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-period")) {
                try {
                    // Only the first valid "-period" value is used. A non-numeric one is printed
                    // and the search continues, leaving monitorPeriod at 0 if no valid value
                    // follows.
                    monitorPeriod = Integer.parseInt(args[i+1]);
                    break;
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        }
        index = new String(siteName + siteAndInfoSeparator +
                infoFieldSeparator);

        // This string is this object's entry in the user lists of shmIdTestObjects, so it must not
        // change while the object is registered.
        hashCodeString = String.valueOf(hashCode());
        hashCodeString = hashCodeString.trim();
    }

    public void stopTest() {
        if (debug) {
            System.out.println("STOPPING TEST with shmid " + shmId);
        }
        boolean lastElement = false;
        /*
         * remove the test object from shmIdTestObjects structure.
         * If there are no objects in the ArrayList then remove the
         * corresponding ShmId from the serverSharedId structure.
         */
        synchronized (shmIdTestObjects) {
            objectList = (ArrayList) shmIdTestObjects.get(shmString);
            if (objectList != null 
                    && objectList.size() > 0) {
                if (objectList.contains(hashCodeString)) {
                    int index = objectList.indexOf(hashCodeString);
                    if (index != -1) {
                        objectList.remove(index);
                    }
                    if (objectList.size() == 0) {
                        lastElement = true;
                    }
                }
            }
        }
        // Clearing shmId makes the next executeTest look up the segment id again.
        shmId = -1;
        if (lastElement) {
            if (sharedMemPtr != -1) {
                detachSharedId(sharedMemPtr);
            }
            synchronized (serverSharedId) {
                serverSharedId.remove(shmString);
            }
        }
    }

    /**
     * Releases this test's use of the shared memory; it is detached and
     * the cached entries for the current shmId are cleared once no other
     * test uses it.
     */
    public void resetTest() {
        /*
         * remove shmId from list of hash map
         */
        shmString = String.valueOf(shmId);
        // shmString is captured before shmId is cleared. The assignment at the end then sets it to
        // "-1".
        shmId = -1;
        // The locks are taken as serverSharedId, then shmIdTestObjects. executeTest holds
        // serverSharedId while getAccess takes shmIdTestObjects, so any new nesting should keep
        // this order.
        synchronized (serverSharedId) {
            synchronized (shmIdTestObjects) {
                objectList = (ArrayList) shmIdTestObjects.get(shmString);
                if (objectList != null)
                    objectList.remove(hashCodeString);
                if (objectList == null || objectList.size() == 0) {
                    // Detaches only while the pointer is still registered, so a segment already
                    // removed from the map is not detached a second time.
                    if (sharedMemPtr != -1 && serverSharedId.containsKey(shmString))
                        detachSharedId(sharedMemPtr);
                    serverSharedId.remove(shmString);
                    shmIdTestObjects.remove(shmString);
                }
            }
        }
        shmString = String.valueOf(shmId);
    }

    /**
     * returns true if the shared mem id is not -1.
     * otherwise returns false.
     */
    public boolean getSharedId() {
        // Reset first so a lookup that finds nothing leaves -1 and the method returns false.
        shmId = -1;
        super.searchFiles();
        shmString = String.valueOf(shmId);
        shmString = shmString.trim();
        /*
         * If the shmId is still -1 then it means that there is some problem with getting
         * a shmId 
         */
        if (shmId == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the server statistics from shared memory and adds them
     * to the result set.
     */
    public boolean executeTest() {

        /* initialize test values on each run */
        initTest();

        // If the data file is gone, this test's use of the current segment is released so a new id
        // is read below.
        if (!isFileExist()) {
            resetTest();
        }

        /* check to see if shared Id is not already determined */
        if (shmId == -1) {
            /* get shared memory Id */
            if (!getSharedId()) {
                errorMsg = "WebAdapterData file could not be opened for " + reportingName + ":" + portNo;
                updateAllResultSets();
                return false;
            } else {
                if(debug)
                    System.out.println("Shared mem Id "+shmId);
                if (shmId == -1) {
                    updateAllResultSets();
                    return true;
                } else {
                    try {
                        synchronized (serverSharedId) {
                            /* check if the shared memory can be accessed */
                            if (!getExclusiveAccess()) {
                                /* if shmId is not found reset the shared memory Id value */
                                shmId = -1;
                                errorMsg = "getExclusiveAccess function failed ";
                                return false;
                            } else {/* try to attach pointer to shared memory*/

                                // If another test already registered a pointer for this id,
                                // getAccess reuses it. Otherwise the segment is attached here and
                                // the pointer is published for other tests. This object joins the
                                // user list at the next getAccess call.
                                if (!getAccess()) {
                                    /* 
                                     * This is the first time we are running the test
                                     * So we must call native function to make connection
                                     * to shared mem.
                                     */
                                    sharedMemPtr = checkShmid(shmId, false);
                                    if (sharedMemPtr != -1) {
                                        String ptrString = String.valueOf(sharedMemPtr);
                                        serverSharedId.setProperty(shmString, ptrString);
                                    }
                                }
                                /* Remove lock file */
                                deleteLockFile();
                            }
                            // checkShmid returns -1 when it cannot attach.
                            if (sharedMemPtr == -1) {
                                errorMsg = "Shared memory " + shmId + " not available for " + reportingName + ":" + portNo;
                                shmId = -1;
                                updateAllResultSets();
                                return false;
                            }
                        }
                    } catch (RuntimeException e) {
                        /* Remove lock file */
                        deleteLockFile();
                        shmId = -1;
                        errorMsg = "JNI Exception in checkShmid() ";
                        if (debug) {
                            System.out.println("JNI Exception in checkShmid() for " + reportingName + ":" + portNo);
                            e.printStackTrace();
                        }
                        updateAllResultSets();
                        return false;
                    }

                    /* call native function to send the monitor period value
                     * to the JNI component.
                     */
                    if (getExclusiveAccess()) {
                        if (!getAccess()) {
                            deleteLockFile();
                            shmId = -1;
                            return false;
                        }
                        if (!sendConfigInfo(shmId, sharedMemPtr, monitorPeriod)) {
                            resetTest();
                            updateAllResultSets();
                            deleteLockFile();
                            return false;
                        } else {
                            deleteLockFile();
                        }
                    }

                    try {
                        if (getExclusiveAccess()) {
                            if (!getAccess()) {
                                deleteLockFile();
                                shmId = -1;
                                return false;
                            }
                            // If the read fails, the segment is released. This first run still
                            // ends at the return below without computing rates.
                            if (!getResult(totalResult, numStructures, shmId, sharedMemPtr)) {
                                resetTest();
                            }
                            /* Remove lock file */
                            deleteLockFile();
                        }
                    } catch (RuntimeException e) {
                        /* Remove lock file */
                        deleteLockFile();
                        resetTest();
                        errorMsg = "JNI Exception in  getResult() for " + reportingName + ":" + portNo;
                        if (debug) {
                            System.out.println("JNI Exception in getResult() ");
                            e.printStackTrace();
                        }
                        updateAllResultSets();
                        return false;
                    }
                    /* update all the results */
                    updateAllResultSets();
                }
            }
            // A first run only attaches and reads totals. Rates and percentages are reported from
            // the next run on.
            return true;
        } else {
            try {
                if (getExclusiveAccess()) {
                    if (!getAccess()) {
                        shmId = -1;
                        /* Remove lock file */
                        deleteLockFile();
                        return false;
                    }
                    if (!getResult(totalResult, numStructures, shmId, sharedMemPtr)) {
                        if(debug)
                          System.out.println("Shared memory Error for " + reportingName + ":" + portNo);
                        resetTest();
                        /* Remove lock file */
                        deleteLockFile();
                        // A failed read on a later run releases the segment but still returns
                        // true. The next run then looks up the id again.
                        return true;
                    }
                    /* Remove lock file */
                    deleteLockFile();
                }
            } catch (RuntimeException e) {
                /* Remove lock file */
                deleteLockFile();
                /*
                 * Remove the corresponding values in hashmap.
                 */
                resetTest();
                errorMsg = "JNI exception in getResult () for " + reportingName + ":" + portNo;
                if (debug) {
                    System.out.println("JNI exception in getResult()");
                    e.printStackTrace();
                }
                updateAllResultSets();
                return false;
            }
        }

        /* Add the collected data to the data vector.             */
        double percentErrors, percentAborts, percent300s, percent400s, percent500s;

        // Percentages are relative to total requests. For example, 5 errors in 200 requests gives
        // 2.5. Negative results become -5, and values over 100 are capped at 100 when reported.
        if (totalResult[1] != 0) {
            percentErrors = (totalResult[3] * 100) / totalResult[1];
            if (percentErrors < 0) {
                percentErrors = -5;
            }
            percentAborts = (totalResult[2] * 100) / totalResult[1];
            if (percentAborts < 0) {
                percentAborts = -5;
            }

            percent300s = (totalResult[7] * 100) / totalResult[1];
            percent400s = (totalResult[8] * 100) / totalResult[1];
            percent500s = (totalResult[9] * 100) / totalResult[1];
        } else {
            percentErrors = 0;
            percentAborts = 0;
            percent300s = 0;
            percent400s = 0;
            percent500s = 0;
        }

        // Rates are totals divided by timeSinceLastTest. Byte counts are also divided by 1024, so
        // 204800 over 10 gives 20.
        if (timeSinceLastTest > 0) {
            double connRate = totalResult[0] / timeSinceLastTest;
            if (connRate < 0) {
                connRate = -5;
            }
            addValueToResultSet(index, connectionRateIndex, connRate);

            double requestRate = totalResult[1] / timeSinceLastTest;
            if (requestRate < 0) {
                requestRate = -5;
            }
            addValueToResultSet(index, requestRateIndex, requestRate);

            double kbytesSentRate = totalResult[4] / (timeSinceLastTest * 1024);
            if (kbytesSentRate < 0) {
                kbytesSentRate = -5;
            }
            addValueToResultSet(index, kbytesSentRateIndex, kbytesSentRate);

            double kbytesRecvdRate = totalResult[5] / (timeSinceLastTest * 1024);
            if (kbytesRecvdRate < 0) {
                kbytesRecvdRate = -5;
            }
            addValueToResultSet(index, kbytesRecvdRateIndex, kbytesRecvdRate);
        } else {
            /* set the resultset fields to invalid as there was some problem
             * in setting the values.
             */
            addValueToResultSet(index, connectionRateIndex, -1.0);
            addValueToResultSet(index, requestRateIndex, -1.0);
            addValueToResultSet(index, kbytesSentRateIndex, -1.0);
            addValueToResultSet(index, kbytesRecvdRateIndex, -1.0);
        }
        addValueToResultSet(index, pctAbortsIndex, (percentAborts > 100) ? 100 : percentAborts);
        addValueToResultSet(index, pctErrorsIndex, (percentErrors > 100) ? 100 : percentErrors);
        // The current request count is always reported as -5.
        addValueToResultSet(index, numCurrentRequestsIndex, -5.0);
        addValueToResultSet(index, pct300sIndex, (percent300s > 100) ? 100 : percent300s);
        addValueToResultSet(index, pct400sIndex, (percent400s > 100) ? 100 : percent400s);
        addValueToResultSet(index, pct500sIndex, (percent500s > 100) ? 100 : percent500s);
        updateAllResultSets();
        return true;
    }

    /**
     * Returns true only when a pointer for shmString is already registered. It then loads
     * sharedMemPtr from the stored string and adds this object to the user list at most once.
     */
    boolean getAccess() {
        /*
         * Retrieve the shmPtr value from the HashMap.
         */
        if (serverSharedId.containsKey(shmString)) {
            temp = serverSharedId.getProperty(shmString);
            sharedMemPtr = Long.parseLong(temp);
            /*
             * If TestObjects ArrayList does not contain this objectId, add the 
             * the object to the list.
             */
            synchronized (shmIdTestObjects) {
                if (shmIdTestObjects.containsKey(shmString)) {
                    objectList = (ArrayList) shmIdTestObjects.get(shmString);
                    if (objectList != null 
                            && !objectList.contains(hashCodeString)) {
                        objectList.add(hashCodeString);
                    }
                } else {
                    /*
                     * If there is no object list corresponding to this shmString,
                     * create one and add the current object.
                     */
                    objectList = new ArrayList();
                    objectList.add(hashCodeString);
                    shmIdTestObjects.put(shmString, objectList);
                }
            }
        } else {
            return false;
        }
        return true;
    }
}
