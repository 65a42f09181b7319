/*
 * Fetches the network interfaces of the cluster's nodes in one request and reports one status
 * measure per interface. The response's result holds a nodes array, and each node carries its own
 * result with an interfaces array. checkStatus turns each interface's status text into a number.
 * The numbers go into a table keyed by node ID and interface name, and each key is then reported
 * as its own row holding that single value. No state is kept between runs.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolFireNIFTest extends SolidFireBase {

    private String methodName = null;
    private String requestString = null;
    private String responseString = null;
    /**
     * Each row carries one value, the status code.
     */
    private static final int SOLIDFIRE_NETWORK_INTERFACE_MEASURE_COUNT = 1;

    public SolFireNIFTest(String args[]) {
        super(args);
        setMeasureCount(SOLIDFIRE_NETWORK_INTERFACE_MEASURE_COUNT);
    }

    public void computeMeasures(java.util.Hashtable measureHT) {
        debugComputeMeasures(measureHT, false);
    }

    /**
     * Debug mode only prints the rows; the measureHT argument is not read.
     */
    public void debugComputeMeasures(java.util.Hashtable measureHT, boolean debug) {

        String key = "";
        // Reused for each interface, starting from the placeholder -5.
        double status = -5.0;

        // Maps node/interface keys to status codes. A repeated key keeps only the last status
        // seen, and rows are reported in the table's enumeration order, which is not the insertion
        // order.
        Hashtable storedNodeStatusHT = new Hashtable();

        methodName = "ListNetworkInterfaces";
        requestString = generateRequestStringForNetworkInterface(methodName);
        printOut("Method name :" + methodName
                + ",   request String  :" + requestString);
        responseString = executeAPIRequest(requestString);

        if (responseString != null && responseString.trim().length() != 0) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(responseString);
            } catch (JSONException e) {
                logMessage = ">> JSONException while parsing ListNetworkInterfaces responseString : " + e.toString();
                printOut(logMessage);
                putErrorMessageToLogfile(logMessage);
                logMessage = "";
                e.printStackTrace();
            }
            checkForError(methodName, jsonObject);

            JSONObject jsonResultObject = null;
            try {
                jsonResultObject = (JSONObject) jsonObject.get("result");
                printOut("API Result  for1 " + methodName + "  : " + jsonResultObject);
            } catch (JSONException e) {
                logMessage = ">> JSONException while parsing ListNetworkInterfaces responseString : result " + e.toString();
                printOut(logMessage);
                putErrorMessageToLogfile(logMessage);
                logMessage = "";
                e.printStackTrace();
            }

            JSONArray jsonArray = null;
            try {
                jsonArray = (JSONArray) jsonResultObject.get("nodes");
                printOut("API Result  for array " + methodName + "  : " + jsonArray);
            } catch (JSONException e) {
                logMessage = ">> JSONException while parsing ListNetworkInterfaces responseString : result :nodes" + e.toString();
                printOut(logMessage);
                putErrorMessageToLogfile(logMessage);
                logMessage = "";
                e.printStackTrace();
            }

            // Each node is handled in its own try block, so a node missing its ID, result or
            // interfaces is logged and skipped while the other nodes are still read.
            for (int nodeID = 0; nodeID < jsonArray.length(); nodeID++) {

                JSONObject jsonNodeObject = null;
                JSONObject jsonNodeResultObject = null;
                int nodeIDValue = 0;
                try {
                    jsonNodeObject = jsonArray.getJSONObject(nodeID);
                    printOut("API Result  for jsonNodeObject " + methodName + "  : " + jsonNodeObject);
                    // getInt throws when the ID is missing or not numeric, which drops this node.
                    nodeIDValue = jsonNodeObject.getInt("nodeID");
                    JSONArray jsonNodeInterfaceArrays = null;

                    jsonNodeResultObject = (JSONObject) jsonNodeObject.get("result");
                    printOut("API Result  for jsonNodeResultObject  for the  node id  :" + nodeIDValue + "  : " + jsonNodeResultObject);


                    try {
                        jsonNodeInterfaceArrays = (JSONArray) jsonNodeResultObject.get("interfaces");
                        printOut("API Result  for jsonNodeInterfaceArrays  for the  node id  :" + nodeIDValue + "    : " + jsonNodeInterfaceArrays);
                        for (int interfaceNumber = 0; interfaceNumber < jsonNodeInterfaceArrays.length(); interfaceNumber++) {
                            JSONObject jsonInterfaceObject = null;
                            String name = "";
                            String statusValue = "";

                            // Catches any Exception for each interface, so one bad entry loses
                            // only that interface.
                            try {
                                jsonInterfaceObject = jsonNodeInterfaceArrays.getJSONObject(interfaceNumber);
                                // Concatenating with an empty string turns the stored value into
                                // its text form before the status comparison.
                                name = "" + jsonInterfaceObject.get("name");
                                statusValue = "" + jsonInterfaceObject.get("status");
                                status = checkStatus(statusValue);
                                // Example: interface eth0 on node 3 gives the key "Node
                                // ID:3/eth0".
                                key = "Node ID:" + nodeIDValue + "/" + name;
                                storedNodeStatusHT.put(key, new Double(status));
                            } catch (Exception e) {
                                logMessage = ">> JSONException while parsing ListNetworkInterfaces responseString : result :interfaces :status " + e.toString();
                                printOut(logMessage);
                                putErrorMessageToLogfile(logMessage);
                                logMessage = "";
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        logMessage = ">> JSONException while parsing ListNetworkInterfaces responseString : result :interfaces  " + e.toString();
                        printOut(logMessage);
                        putErrorMessageToLogfile(logMessage);
                        logMessage = "";
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    logMessage = ">> JSONException while parsing ListNetworkInterfaces responseString : result  " + e.toString();
                    printOut(logMessage);
                    putErrorMessageToLogfile(logMessage);
                    logMessage = "";
                    e.printStackTrace();
                }
            }

            printOut("measureHashtable   :" + storedNodeStatusHT);

            Enumeration nodeEnum = storedNodeStatusHT.keys();

            // Each entry becomes its own single-element list, reported under its key.
            while (nodeEnum != null && nodeEnum.hasMoreElements()) {
                key = (String) nodeEnum.nextElement();
                Double statusValue = (Double) storedNodeStatusHT.get(key);
                ArrayList measureArrayList = new ArrayList();
                measureArrayList.add(statusValue);
                printOut("Key :" + key + "  measureArrayList  :" + measureArrayList);
                if (debug == false) {
                    addMeasures(key, measureArrayList);
                }
            }
        } else {
            logMessage = "Response for the method " + methodName + " is null or empty";
            printOut(logMessage);
            // Here an empty response is logged as an error rather than a warning, and no rows are
            // added.
            putErrorMessageToLogfile(logMessage);
            logMessage = "";
        }
    }       // End of method debugComputeMeasures

    public static void main(String args[]) {
        // Standalone run: one debug collection that prints the rows without reporting them.
        SolFireNIFTest test = new SolFireNIFTest(args);
        test.debugComputeMeasures(new Hashtable(), true);
    }
    //
    // If status is null or empty, -5 is sent
    // If status is "UpAndRunning", 0 is sent
    // if status is "Up", 1 is sent
    // if status is "Down", 2 is sent   
    // if any other status val 3 is sent
    //

    public double checkStatus(String statusValue) {

        double status = -5.0;

        // All comparisons ignore case, so "up" and "UP" both give 1, and a string of only spaces
        // gives -5 just like null.
        if (statusValue == null || statusValue.trim().length() == 0) {
            status = -5.0;
        } else if (statusValue.equalsIgnoreCase("UpAndRunning")) {
            status = 0.0;
        } else if (statusValue.equalsIgnoreCase("Up")) {
            status = 1.0;
        } else if (statusValue.equalsIgnoreCase("Down")) {
            status = 2.0;
        } else {
            status = 3.0;
        }

        return status;
    }
} // End of class
