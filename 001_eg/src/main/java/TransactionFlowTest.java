import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * Connects to the BTM, sends it the list of requested properties and reads
 * back the database, HTTP call, webservice call, JMS call, JVM uptime and SAP
 * call information as Hashtables. The call counts and execution times are
 * turned into per-interval measures; database query strings are kept for the
 * detailed diagnosis.
 * </p>
 * <DL>
 * <DT><b>Notes</b>&nbsp;&nbsp;</DT>
 * <DD><BR>
 * The test parameter's :
 * <UL>
 * <LI> <u>BTM_Port</u> - The port of the BTM on the remote
 * machine to which this test connects to receive transaction data
 * <LI> <u>trgtHost</u> - Remote machine on which the BTM is
 * running and to which this test connects to get transaction data
 * <LI> <u>timeout</u> - Time in seconds after which the connection to the BTM
 * times out
 * </UL>
 * </DD>
 * </DL>
 */

public class TransactionFlowTest extends GenericTest {

    private int socketTimeout = 1000;

    private Socket cliSock = null;

    private ObjectOutputStream oos = null;

    private ObjectInputStream ois = null;

    //Variable to store detail data table information
    private Hashtable DataBaseHT;

    private Hashtable DataBaseCallsHT;

    private Hashtable HttpCallHT;

    private Hashtable WSCallHT;

    private Hashtable JMSCallHT;

    private Hashtable JvmUpTimeHT;

    private Hashtable SAPCallHT;

    // pattern to use while formatting dates
    private static final String myDatePattern = "dd/MM/yy hh:mm:ss a";

    // simple date formatter object
    private static final SimpleDateFormat mySDF = new SimpleDateFormat(
            myDatePattern);

    // list of parameters to be sent to BTM to get required data
    private ArrayList propsList = new ArrayList();

    // BTM connection parameters
    private int BTM_Port = 13631;

    private String trgtHost = "localhost";

    private String logPrefix = " TransactionFlow : ";

    // string appended to keys when retrieving the execution time
    private final String EXETIME = "_EXETIME";

    // string appended to keys when retrieving the query string
    private final String QUERY = "_QUERY";
    
    /**
     * This table persists across computeMeasures cycles. It maps each measure name to [cumulative
     * calls (Long), cumulative execution time (Double)] from the last reading.
     */
    Hashtable prevValueTable = new Hashtable();

    // map to store query string information
    Hashtable ddInfo = null;
    
    private final String jtmSecurity="JTM";

    // classes accepted in the data read back from the BTM
    private static final ObjectInputFilter BTM_DATA_FILTER = ObjectInputFilter.Config
            .createFilter("java.util.Hashtable;java.util.Map$Entry;java.util.ArrayList;java.lang.*;!*");

    public TransactionFlowTest(String[] params) {
        super(params);
        // This marks the test as producing dynamically named measures, one for each call key
        // received.
        isNewDynamicInfoTest = true;
        // get the values of BTM connection parameters
        trgtHost = getValueForParam("trgtHost");
        String timeoutStr = getValueForParam("timeout");
        try {
            // The timeout parameter is given in seconds and converted to milliseconds, so "5"
            // becomes 5000. Any parse failure, including null, falls back to 1000 ms.
            this.socketTimeout = Integer.parseInt(timeoutStr) * 1000;
        } catch (Exception e) {
            this.socketTimeout = 1000;
        }
        String portStr = getValueForParam("BTM_Port");
        try {
            this.BTM_Port = Integer.parseInt(portStr);
        } catch (NumberFormatException ne) {
            // On a bad port value the field keeps its initializer value of 13631.
            printErr("BTM_Port value " + portStr
                    + " is invalid. Connecting to default BTM port");
        }

        // add JTM security object to list to get JVM uptime information
        propsList.add(jtmSecurity);

        // add entity name to get specific transaction information
        propsList.add(entity);
    }

    /**
     * Connects to BTM and invokes methods to get required data
     * 
     */

    public void computeMeasures(Hashtable params) {
        if (establishConnectionResources()) {
            queryServer();
            getBTMData();
        } else {
            printErr("Could not establish connection to BTM");
            // ddInfo is reset so that the detailed diagnosis finds no stale queries after a failed
            // connection.
            ddInfo = new Hashtable();
        }

    }

    /**
     * Gets data from BTM as ObjectInputStream and processes the data for reporting
     */
    public void getBTMData() {
        // All tables and ddInfo are reset every cycle, so a failed read leaves them empty instead
        // of holding the previous cycle's data.
        DataBaseHT = new Hashtable();
        DataBaseCallsHT = new Hashtable();
        HttpCallHT = new Hashtable();
        WSCallHT = new Hashtable();
        JMSCallHT = new Hashtable();
        JvmUpTimeHT = new Hashtable();
        SAPCallHT = new Hashtable();
        Hashtable beframeHT = new Hashtable();
        ddInfo = new Hashtable();
        boolean loadTablesFlag = false;
        try {
            // The stream must be read in exactly the order the BTM writes it: database, database
            // calls, HTTP, WS, JMS, JVM uptime, SAP. If any read fails, loadTablesFlag stays false
            // and no measures are produced.
            cliSock.setSoTimeout(socketTimeout);
            ois = new ObjectInputStream(cliSock.getInputStream());
            // The filter is set before the first readObject. Only Hashtable, Map entries,
            // ArrayList and java.lang classes are accepted; all other classes are rejected.
            ois.setObjectInputFilter(BTM_DATA_FILTER);
            // set of DB related maps
            DataBaseHT = (Hashtable) ois.readObject();
            DataBaseCallsHT = (Hashtable) ois.readObject();
            HttpCallHT = (Hashtable) ois.readObject();
            WSCallHT = (Hashtable) ois.readObject();
            JMSCallHT = (Hashtable) ois.readObject();
            JvmUpTimeHT = (Hashtable) ois.readObject();
            SAPCallHT = (Hashtable) ois.readObject();
            loadTablesFlag = true;
        } catch (ClassNotFoundException ce) {
            printErr(ce.toString());
            printErr(STEs2Str(ce.getStackTrace()));
        } catch (java.io.EOFException ie) {
            printErr(ie.toString());
            printErr(STEs2Str(ie.getStackTrace()));
        } catch (java.io.IOException oe) {
            printErr(oe.toString());
            printErr(STEs2Str(oe.getStackTrace()));
        }
        // The connection is closed before processing, whether the reads succeeded or not.
        closeConnectionResources(); // close the connection resources
        // begin processing data received from BTM
        if (loadTablesFlag) {
            if (DataBaseCallsHT != null && DataBaseCallsHT.size() > 0) {
                Set keysSet = DataBaseCallsHT.keySet();
                for (Iterator i = keysSet.iterator(); i.hasNext();) {
                    String key = (String) i.next();
                    // DataBaseCallsHT holds three entries per database key: the call count under
                    // the bare key, the execution time under key + EXETIME, and the query list
                    // under key + QUERY. Only the bare key drives the loop.
                    if (key.endsWith(EXETIME) || key.endsWith(QUERY))
                        continue;

                    Long callsLng = (Long) DataBaseCallsHT.get(key);
                    Double exeTimeDbl = (Double) DataBaseCallsHT.get(key
                            + EXETIME);
                    if (exeTimeDbl == null){
                    	continue;
                    }

                    long callsLongValue = callsLng;
                    double exeTime = exeTimeDbl;

                    StringBuffer DDMsrName = new StringBuffer();
                    
                    Hashtable callmap = (Hashtable) DataBaseHT.get(key);
                    // A call key with no connection map in DataBaseHT is skipped entirely. It gets
                    // no measure, no stored baseline and no query list.
                    if (callmap!= null && callmap.size()>0){
                    
                    String vendor = (String)callmap.get("SERVERTYPE");
                    String database = (String)callmap.get("SERVERNAME");
                    String port = (String)callmap.get("PORTNUMBER");
                    String mysql_dbname = (String)callmap.get("DATABASENAME");
                    
                    // The measure name is built from the connection fields as
                    // "vendor:server:port_dbname". Two database keys with the same connection
                    // fields therefore share one measure name and one previous-value entry.
                    DDMsrName.append(vendor+":"+database+":"+port+"_"+mysql_dbname);
                    String latestDDMsrName=DDMsrName.toString();
                    
                    ArrayList prevValueList = new ArrayList();
                    boolean addNA = false;
                    if (prevValueTable != null && prevValueTable.containsKey(latestDDMsrName)) {
                        ArrayList tempList = (ArrayList) prevValueTable
                                .get(latestDDMsrName);
                        if (tempList != null && tempList.size() > 0) {
                            Long prevcallsLng = (Long) tempList.get(0);

                            Double prevexeTimeDbl = (Double) tempList.get(1);
                            long prCallsLongValue = prevcallsLng.longValue();
                            // deltas are only computed when the call count
                            // has not gone down since the last reading
                            if (callsLongValue >= prCallsLongValue) {
                                double prevexeTime = prevexeTimeDbl
                                        .doubleValue();
                                // Each reading is compared with the previous one for the same
                                // measure name. For example, a count going from 100 to 130 while
                                // the cumulative execution time goes from 500.0 to 800.0 gives 30
                                // calls and an average of 300.0 / 30 = 10.0 per call.
                                long callsAboveLastResult = callsLongValue
                                        - prCallsLongValue;
                                double exeTimeDiffPerCall = exeTime
                                        - prevexeTime;
                                double exeTimeAboveLastResult = 0.0;
                                // If there were no new calls, or the execution time did not grow,
                                // the per-call time stays 0.0. This also avoids dividing by a zero
                                // call count.
                                if (callsAboveLastResult > 0
                                        && exeTimeDiffPerCall > 0) {
                                    exeTimeAboveLastResult = exeTimeDiffPerCall
                                            / callsAboveLastResult;
                                }
                                prevValueList.add(new Double(
                                        callsAboveLastResult));
                                prevValueList.add(new Double(
                                        exeTimeAboveLastResult));
                            }else{
                                addNA = true;
                            }
                        }
                    } else {
                        addNA = true;
                    }
                    
                    // no usable previous reading: report no data
                    if (addNA){
                        // Both measures get -5.0 in two cases: the first reading of a name, and a
                        // call count lower than the stored one.
                        prevValueList.add(new Double(-5.0));
                        prevValueList.add(new Double(-5.0));
                    }
                    beframeHT.put(latestDDMsrName, prevValueList);
                    
                    ArrayList presValueList = new ArrayList();
                    // do this so that previous values will not be lost.
                    presValueList.add(callsLng);
                    presValueList.add(exeTimeDbl);
                    // The raw cumulative Long and Double are stored rather than the deltas, so the
                    // next cycle can subtract from them. The list is replaced on every reading,
                    // even when -5.0 was reported, so a lowered count becomes the new baseline.
                    prevValueTable.put(latestDDMsrName,
                            presValueList);
                    
                    ArrayList qryList = (ArrayList) DataBaseCallsHT
                    		.get(key + QUERY);
                    if (qryList != null && qryList.size() > 0) {
                    	// Queries are kept under the same measure name that the detailed diagnosis
                    	// later passes to getLongRunningQueries.
                    	ddInfo.put(latestDDMsrName, qryList);
                    }
                    }
                }
            }// end of DB queries
            if (JMSCallHT != null && JMSCallHT.size() > 0) {
                // JMS Calls
                Set keysSet = JMSCallHT.keySet();
                for (Iterator i = keysSet.iterator(); i.hasNext();) {
                    String key = (String) i.next();
                    if (key.endsWith(EXETIME))
                        continue;

                    ArrayList prevValueList = new ArrayList();
                    boolean addNA = false;
                    Long callsLng = (Long) JMSCallHT.get(key);
                    long callsLongValue = callsLng.longValue();
                    Double exeTimeDbl = (Double) JMSCallHT.get(key + EXETIME);
                    if (exeTimeDbl == null){
                    	continue;
                    }
                    double exeTime = exeTimeDbl;
                    // JMS keys are used unprefixed both as the measure name and as the
                    // prevValueTable key.
                    if (prevValueTable != null && prevValueTable.containsKey(key)) {                        
                        ArrayList tempList = (ArrayList) prevValueTable
                                .get(key);
                        if (tempList != null && tempList.size() > 0) {
                            Long prevcallsLng = (Long) tempList.get(0);
                            Double prevexeTimeDbl = (Double) tempList.get(1);
                            long prCallsLongValue = prevcallsLng.longValue();
                            // deltas are only computed when the call count
                            // has not gone down since the last reading
                            if (callsLongValue >= prCallsLongValue) {
                                double prevexeTime = prevexeTimeDbl
                                        .doubleValue();
                                long callsAboveLastResult = callsLongValue
                                        - prCallsLongValue;
                                double exeTimeDiffPerCall = exeTime - prevexeTime;
                                double exeTimeAboveLastResult = 0.0;
                                if (callsAboveLastResult > 0
                                        && exeTimeDiffPerCall > 0) {
                                    exeTimeAboveLastResult = exeTimeDiffPerCall
                                            / callsAboveLastResult;
                                }
                                prevValueList.add(new Double(
                                        callsAboveLastResult));
                                prevValueList.add(new Double(
                                        exeTimeAboveLastResult));
                            } else {
                                addNA = true;
                            }
                        }
                    } else {
                        addNA = true;
                    }
                    if (addNA){
                        prevValueList.add(new Double(-5.0));
                        prevValueList.add(new Double(-5.0));
                    }
                    beframeHT.put(key, prevValueList);
                    
                    ArrayList presValueList = new ArrayList();
                    // do this so that previous values will not be lost.
                    presValueList.add(callsLng);
                    presValueList.add(exeTimeDbl);
                    prevValueTable.put(key, presValueList);
                }

                // End of JMS Calls
            }
            if (WSCallHT != null && WSCallHT.size() > 0) {
                // Ws Calls
                Set keysSet = WSCallHT.keySet();
                for (Iterator i = keysSet.iterator(); i.hasNext();) {
                    String key = (String) i.next();
                    if (key.endsWith(EXETIME))
                        continue;

                    Long callsLng = (Long) WSCallHT.get(key);
                    long callsLongValue = callsLng.longValue();                    
                    
                    Double exeTimeDbl = (Double) WSCallHT.get(key + EXETIME);
                    
                    // A call count without a matching execution-time entry is skipped. The stored
                    // baseline for that name is left as it was.
                    if (exeTimeDbl == null){
                    	continue;
                    }
                    
                    double exeTime = exeTimeDbl;
                    
                    StringBuffer DDWSName = new StringBuffer();
                    // The "WS-" prefix keeps web service names apart from the HTTP, JMS, SAP and
                    // database names, which all share prevValueTable.
                    DDWSName.append("WS-");
                    DDWSName.append(key);
                    
                    ArrayList prevValueList = new ArrayList();
                    boolean addNA = false;                    
                    String latestDDWSMsrName =DDWSName.toString(); 
                    
                    if (prevValueTable != null && prevValueTable.containsKey(latestDDWSMsrName)) {
                        ArrayList tempList = (ArrayList) prevValueTable
                                .get(latestDDWSMsrName);
                        if (tempList != null && tempList.size() > 0) {
                            Long prevcallsLng = (Long) tempList.get(0);
                            Double prevexeTimeDbl = (Double) tempList.get(1);
                            long prCallsLongValue = prevcallsLng.longValue();
                          
                            // deltas are only computed when the call count
                            // has not gone down since the last reading
                            
                            if (callsLongValue >= prCallsLongValue) {
                                double prevexeTime = prevexeTimeDbl
                                        .doubleValue();
                                long callsAboveLastResult = callsLongValue
                                        - prCallsLongValue;
                                double exeTimeDiffPerCall = exeTime
                                        - prevexeTime;
                                double exeTimeAboveLastResult = 0.0;
                                if (callsAboveLastResult > 0
                                        && exeTimeDiffPerCall > 0) {
                                    exeTimeAboveLastResult = exeTimeDiffPerCall
                                            / callsAboveLastResult;
                                }
                                prevValueList.add(new Double(
                                        callsAboveLastResult));
                                prevValueList.add(new Double(
                                        exeTimeAboveLastResult));
                            }else{
                                addNA = true;
                            }
                        }
                    } else {
                        addNA = true;
                    }                                   
                    
                    if (addNA){
                        prevValueList.add(new Double(-5.0));
                        prevValueList.add(new Double(-5.0));
                    }       
                    beframeHT.put(latestDDWSMsrName, prevValueList);
                    
                    ArrayList presValueList = new ArrayList();
                    // do this so that previous values will not be lost.
                    presValueList.add(callsLng);
                    presValueList.add(exeTimeDbl);
                    prevValueTable.put(latestDDWSMsrName, presValueList);
                }

                // End of WS Calls
            }
            if (HttpCallHT != null && HttpCallHT.size() > 0) {
                // Http Calls
                Set keysSet = HttpCallHT.keySet();
                for (Iterator i = keysSet.iterator(); i.hasNext();) {
                    String key = (String) i.next();
                    if (key.endsWith(EXETIME))
                        continue;

                    Long callsLng = (Long) HttpCallHT.get(key);
                    long callsLongValue = callsLng.longValue();                    
                    
                    Double exeTimeDbl = (Double) HttpCallHT.get(key + EXETIME);
                    
                    if (exeTimeDbl== null){
                    	continue;
                    }
                    
                    double exeTime = exeTimeDbl;
                    
                    StringBuffer DDHTTPName = new StringBuffer();
                    // The "HTTP-" prefix keeps these names apart from the other call types in the
                    // shared prevValueTable.
                    DDHTTPName.append("HTTP-");
                    DDHTTPName.append(key);
                    
                    ArrayList prevValueList = new ArrayList();
                    boolean addNA = false;
                    String latestDDHTTPMsrName = DDHTTPName.toString();                    
                    
                    if ( prevValueTable != null && prevValueTable.containsKey(latestDDHTTPMsrName)) {
                        ArrayList tempList = (ArrayList) prevValueTable
                                .get(latestDDHTTPMsrName);
                        if (tempList != null && tempList.size() > 0) {
                            Long prevcallsLng = (Long) tempList.get(0);

                            Double prevexeTimeDbl = (Double) tempList.get(1);
                            long prCallsLongValue = prevcallsLng.longValue();
                          
                            // deltas are only computed when the call count
                            // has not gone down since the last reading
                            
                            if (callsLongValue >= prCallsLongValue) {
                                double prevexeTime = prevexeTimeDbl
                                        .doubleValue();
                                long callsAboveLastResult = callsLongValue
                                        - prCallsLongValue;
                                double exeTimeDiffPerCall = exeTime
                                        - prevexeTime;
                                double exeTimeAboveLastResult = 0.0;
                                if (callsAboveLastResult > 0
                                        && exeTimeDiffPerCall > 0) {
                                    exeTimeAboveLastResult = exeTimeDiffPerCall
                                            / callsAboveLastResult;
                                }
                                prevValueList.add(new Double(
                                        callsAboveLastResult));
                                prevValueList.add(new Double(
                                        exeTimeAboveLastResult));
                            }else{
                                addNA = true;
                            }
                        }
                    } else {
                        addNA = true;
                    }
                    
                    if (addNA){
                        prevValueList.add(new Double(-5.0));
                        prevValueList.add(new Double(-5.0));
                    }
                    beframeHT.put(latestDDHTTPMsrName, prevValueList);
                    
                    ArrayList presValueList = new ArrayList();
                    // do this so that previous values will not be lost.
                    presValueList.add(callsLng);
                    presValueList.add(exeTimeDbl);
                    prevValueTable.put(latestDDHTTPMsrName, presValueList);
                }

                // End of Http Calls
            }

            if (SAPCallHT != null && SAPCallHT.size() > 0) {
                // SAP Calls
                Set keysSet = SAPCallHT.keySet();
                for (Iterator i = keysSet.iterator(); i.hasNext();) {
                    String key = (String) i.next();
                    if (key.endsWith(EXETIME))
                        continue;

                    Long callsLng = (Long) SAPCallHT.get(key);
                    long callsLongValue = callsLng.longValue();
                    Double exeTimeDbl = (Double) SAPCallHT.get(key + EXETIME);
                    
                    if (exeTimeDbl == null){
                    	continue;
                    }
                    
                    double exeTime = exeTimeDbl;

                    StringBuffer DDMsrName = new StringBuffer();
                    // SAP keys are used as they are, with no prefix, so they share the
                    // prevValueTable namespace with JMS keys.
                    DDMsrName.append(key);
                                       
                    ArrayList prevValueList = new ArrayList();
                    boolean addNA = false;
                    String latestDDMsrName = DDMsrName.toString(); 
                    
                    if (prevValueTable != null && prevValueTable.containsKey(latestDDMsrName)) {
                        ArrayList tempList = (ArrayList) prevValueTable
                                .get(latestDDMsrName);
                        if (tempList != null && tempList.size() > 0) {
                            Long prevcallsLng = (Long) tempList.get(0);

                            Double prevexeTimeDbl = (Double) tempList.get(1);
                            long prCallsLongValue = prevcallsLng.longValue();
                          
                            // deltas are only computed when the call count
                            // has not gone down since the last reading
                            
                            if (callsLongValue >= prCallsLongValue) {
                                double prevexeTime = prevexeTimeDbl
                                        .doubleValue();
                                long callsAboveLastResult = callsLongValue
                                        - prCallsLongValue;
                                double exeTimeDiffPerCall = exeTime
                                        - prevexeTime;
                                double exeTimeAboveLastResult = 0.0;
                                if (callsAboveLastResult > 0
                                        && exeTimeDiffPerCall > 0) {
                                    exeTimeAboveLastResult = exeTimeDiffPerCall
                                            / callsAboveLastResult;
                                }
                                prevValueList.add(new Double(
                                        callsAboveLastResult));
                                prevValueList.add(new Double(
                                        exeTimeAboveLastResult));
                            }else{
                                addNA = true;
                            }
                        }
                    } else {
                        addNA = true;
                    }
                    
                    if (addNA){
                        prevValueList.add(new Double(-5.0));
                        prevValueList.add(new Double(-5.0));
                    }

                    beframeHT.put(latestDDMsrName, prevValueList);
                    
                    ArrayList presValueList = new ArrayList();
                    // do this so that previous values will not be lost.
                    presValueList.add(callsLng);
                    presValueList.add(exeTimeDbl);
                    prevValueTable.put(latestDDMsrName, presValueList);
                }

                // End of SAP Calls
            }
        }
        
        // add measures generated from queries
        if (beframeHT != null && beframeHT.size() > 0) {
            Iterator it = beframeHT.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                // Each measure is a two-element list: [calls since the last reading, average time
                // per new call].
                addNewMeasure(key, (ArrayList) beframeHT.get(key));
            }
        }
    }

    /**
     * Creates a connection with the BTM using parameters pre-defined
     * in the constructor.
     * 
     * @return boolean - &lt;code&gt;true&lt;/code&gt; if successful connection
     *         was established and &lt;code&gt;false&lt;/code&gt; if not able to
     *         get a connection.
     */
    public boolean establishConnectionResources() {
        boolean connected = false;
        try {
            InetAddress trgtAddr = InetAddress.getByName(trgtHost);

            SocketAddress bindSockAddr = null;
            cliSock = new Socket();
            // Binding to a null address lets the system choose a local address and port.
            cliSock.bind(bindSockAddr);
            SocketAddress endpoint = new InetSocketAddress(trgtAddr, BTM_Port);
            // The connect attempt uses socketTimeout in milliseconds, the same value as the
            // timeout parameter × 1000.
            cliSock.connect(endpoint, socketTimeout);
            printOut("Connected to " + trgtAddr + " on port " + BTM_Port);
            connected = true;
        } catch (UnknownHostException ue) {
            printErr(ue.toString());
            printErr(STEs2Str(ue.getStackTrace()));
        } catch (IOException ioe) {
            printErr(ioe.toString());
            printErr(STEs2Str(ioe.getStackTrace()));
        } finally {
            // A socket that failed to connect is closed here, so later code only sees a connected
            // socket when true is returned.
            if (!connected && cliSock != null) {
                try {
                    cliSock.close();
                } catch (IOException ioe) {
                    printErr("Unable to close client socket \n");
                    printErr(ioe.toString());
                    printErr(STEs2Str(ioe.getStackTrace()));
                }
            }
        }
        return connected;
    }

    /**
     * Closes the connection resources once the data retrieval is
     * complete.
     */
    public void closeConnectionResources() {
        try {
            if (ois != null) {
                // The input stream is closed first, then the output stream, then the socket. One
                // IOException stops the rest of the closes.
                ois.close();
            }
            if (oos != null) {
                oos.close();
            }
            if (cliSock != null) {
                cliSock.close();
            }
        } catch (IOException ie) {
            printErr("Error closing connection resources after"
                    + " getting measures from BTM");
            printErr(ie.toString());
            printErr(STEs2Str(ie.getStackTrace()));
        }
    }

    /**
     * Queries the BTM for transactions statistics information by
     * sending list of properties to the ServerSocket as an 
     * ObjectOutputStream.
     *
     */
    private void queryServer() {
        try {
            oos = new ObjectOutputStream(cliSock
                    .getOutputStream());
            // The flush pushes the request out before getBTMData reads the reply on the same
            // socket.
            oos.writeObject(propsList);
            oos.flush();
            printOut("Sent the following props list to BTM : " + propsList);
        } catch (IOException ie) {
            printErr(ie.toString());
            printErr(STEs2Str(ie.getStackTrace()));
        }
    }

    /**
     * Prints a message to standard output, prefixed with this test,
     * its reporting name, the current time and the logging prefix.
     * 
     * @param msg
     *            message to be added
     */
    public void printOut(String msg) {
        // SimpleDateFormat is shared through a static field. Concurrent calls from several test
        // instances use the same formatter.
        System.out.println(this.toString() + " " + this.reportingName + " "
                + mySDF.format(new Date()) + " :" + logPrefix + msg);
    }

    /**
     * Prints a message to standard error, prefixed with this test,
     * its reporting name, the current time and the logging prefix.
     * 
     * @param msg
     *            message to be added
     */
    public void printErr(String msg) {
        System.err.println(this.toString() + " " + this.reportingName + " "
                + mySDF.format(new Date()) + " :" + logPrefix + msg);
    }

    /**
     * converts an error stack trace into a String
     * 
     * @param ste
     *            StackTraceElement[] after an error
     *            
     * @return error (stack trace as String)
     */
    String STEs2Str(StackTraceElement[] ste) {
        StringBuffer sb = new StringBuffer();
        // Each frame is written on its own tab-indented line.
        for (int i = 0; i < ste.length; i++)
            sb.append('\t').append(ste[i].toString()).append('\n');
        return sb.toString();
    }
    
    /**
     * gets the query string list information from ddInfo HashTable
     * 
     * @param transName
     *            used as key to retrieve query string list information
     * 
     * @return query list
     */
    public ArrayList getLongRunningQueries(String transName) {
    	ArrayList qryList = null;
    	// This returns null when ddInfo is null or empty, or when there is no entry for the given
    	// name.
    	if (ddInfo!= null && ddInfo.size()>0){
    		qryList = (ArrayList) ddInfo.get ( transName);
    	}
    	return qryList;
    }
} // end of public class
