/*
 * Reads the State attribute of each Liberty application MBean over JMX and reports it as one
 * numeric measure per application. debugComputeMeasures opens the connection through the inherited
 * connect(), fetches attribute tables through getData, turns each state into a number and passes
 * it to addNewMeasure. In debug mode, values are only printed and no measure is added.
 * computeMeasures runs the real path; main runs the debug path with an empty parameter table. If
 * no MBean data comes back, a single list of DEFAULT_MINUS_FIVE values is reported instead of
 * per-application measures.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.ObjectName;

/**
 * IBM Websphere Liberty Profile Application State 
 */
public class IBMWLPAppStTest extends IBMWLPBase {
    
    /**
     * Number of values in each measure list; the default lists are built with exactly this many
     * entries.
     */
    private static final int IBM_WEBSPHERE_LIBERTY_APPLICATION_STATE_MEASURE_COUNT = 1;

    
    /**
     * The constructor
     * 
     * @param args
     */
    public IBMWLPAppStTest(String[] args) {
        super(args);
        // The measure count is set right after the base constructor, which reads service_URL_path
        // and fixes its trailing separator.
        setMeasureCount(IBM_WEBSPHERE_LIBERTY_APPLICATION_STATE_MEASURE_COUNT);
        printOut("inside constructor");
    }
    
    public static void main(String[] args){
        IBMWLPAppStTest obj = new IBMWLPAppStTest(args);
        // The debug flag is true here, so results are printed but addNewMeasure is never called.
        obj.debugComputeMeasures(new Hashtable(), true);
    }
    
    public void computeMeasures(Hashtable paramhash) {
       debugComputeMeasures(paramhash, false);
    }
    
    public void debugComputeMeasures(Hashtable paramhash, boolean isDebug) 
    {   
        
        
        /***
         * Calling connect() to establish connection to JMX Agent and to get
         * MbeanServerConnection(beanserverconnection)
         ***/
        connect();
        
        // connect() returns without setting beanServerConnection on any failure, so a null here
        // covers a missing service file, a URL error and a refused connection.
        if (beanServerConnection == null) { // Connection to the JMX Agent is not established
            logMessage = "beanServerConnection  is null ,Connection to JMX Agent is not established ";
            printOut(logMessage);
            putErrorMessageToLogfile(logMessage);
            logMessage = "";
            disconnect(); // disconnecting the current connection
            return;
        } 
        
        try {   
        
            printOut("beanServerConnection "  + beanServerConnection);
            /** Initializing server MBean */
            final String serverMbeanName    =   "WebSphere:service=com.ibm.websphere.application.ApplicationMBean,name=*";
            // The wildcard name=* makes queryMBeans in getData match every application MBean under
            // this service. A malformed pattern throws here and goes to the catch below.
            final ObjectName objName        =   new ObjectName(serverMbeanName);
            
            /** Mbean attributes values map */
            Hashtable mBeanDataHash     =   null;

            /** Mbean attributes list */
            ArrayList mBeanAttList  =   new ArrayList();
            // getData keeps only attributes named in this list, so each inner table holds at most
            // a "State" entry.
            mBeanAttList.add("State");
            

                /***
                 * Fetch and process the data from MbeanData Hash
                 ***/

            /** Get the data as a hashtable keyed by object name */
            mBeanDataHash   =   getData(objName, mBeanAttList);

            if ((mBeanDataHash == null) || (mBeanDataHash.isEmpty())
                    || (mBeanDataHash.size() == 0)) { // its fail
                logMessage = "Mbean Data hash is null. ObjectName : " + serverMbeanName + " might not exists ,So adding default measures";

                printOut(logMessage);
                putErrorMessageToLogfile(logMessage);
                logMessage = "";

                ArrayList<Double> mesList = new ArrayList<Double>();

                for (int index = 0; index < IBM_WEBSPHERE_LIBERTY_APPLICATION_STATE_MEASURE_COUNT; index++) 
                {
                    // With a measure count of 1, this loop builds the list [-5.0].
                    mesList.add(new Double(DEFAULT_MINUS_FIVE));
                }
                if(!isDebug)
                    addNewMeasure(mesList);
                
                
            } else { // its not fail

                // Declared outside the loop and reset to null for an MBean without a State
                // attribute, which is then reported as -1.
                String sATTip = null;

                String mesName = null;
                double doubleVal    =   0.0;

                Hashtable mesHash = new Hashtable();
                Enumeration enuemra = mBeanDataHash.keys();
                while ((enuemra != null) && (enuemra.hasMoreElements())) {
                    String MbeanObjName = (String) enuemra.nextElement();
                    Hashtable AttToValHash = (Hashtable) mBeanDataHash
                            .get(MbeanObjName);
                    // The key is missing when an MBean exposes no State attribute, and the state
                    // then maps to -1.
                    if (AttToValHash.containsKey("State")) {
                        sATTip = (String) AttToValHash.get("State");
                    } else {
                        sATTip = null;
                    }
                    

                    printOut("State "  + sATTip);
                    String sVal = sATTip;
                    // STARTED maps to 0, STOPPED to 1 and INSTALLED to 2; any other text maps to
                    // -1. A null state also maps to -1, because equalsIgnoreCase returns false for
                    // a null argument.
                    if ("STARTED".equalsIgnoreCase(sVal)) {
                        doubleVal = 0;
                    } else if ("STOPPED".equalsIgnoreCase(sVal)) {
                        doubleVal = 1;
                    } else if ("INSTALLED".equalsIgnoreCase(sVal)) {
                        doubleVal = 2;
                    } else {
                        doubleVal = -1;
                    }
                    // The measure name is everything after the first "name=" in the object name
                    // string, so "WebSphere:service=...,name=shop" yields "shop". If other keys
                    // follow the name, they are kept in the result.
                    mesName = (MbeanObjName.substring(MbeanObjName
                            .indexOf("name=") + 5));

                    

                    ArrayList<Double> temp = new ArrayList<Double>();
                    temp.add(new Double(doubleVal));
                    // Two MBeans that give the same name share one key, and the later one replaces
                    // the earlier.
                    mesHash.put(mesName, temp);

                }
                
                printOut("Measure Hashtable before adding measure : "+mesHash);
                

                if ((mesHash != null) && (!mesHash.isEmpty())
                        && (mesHash.size() > 0)) {

                    Enumeration meshashEnuemra = mesHash.keys();

                    while ((meshashEnuemra != null)
                            && (meshashEnuemra.hasMoreElements())) {
                        mesName = (String) meshashEnuemra.nextElement();

                        ArrayList mesList = (ArrayList) mesHash.get(mesName);
                        printOut("Info "
                                + mesName + " measure " + mesList);
                        if(!isDebug)
                            addNewMeasure(mesName, mesList);
                        
                    }

                } else// if mesHash is null
                {
                    printOut("Measure Hashtable is null ,So adding default measure");

                    ArrayList<Double> mesList = new ArrayList<Double>();

                    for (int index = 0; index < IBM_WEBSPHERE_LIBERTY_APPLICATION_STATE_MEASURE_COUNT; index++) 
                    {
                        mesList.add(new Double(DEFAULT_MINUS_FIVE));
                    }
                    if(!isDebug)
                        addNewMeasure(mesList);
                }

            }

            disconnect();
                        
        } catch (Exception exp) {

            // Any exception from the query or the attribute reads is only logged, and no measure,
            // default or otherwise, is added.
            logMessage = "Error in computeMeasure "+exp.toString();
            printOut(logMessage);
            putErrorMessageToLogfile(logMessage);
            logMessage = "";
            printOutStackTrace(exp);
            disconnect();
        } finally {
            /** Disconecting the connection, evn in case of exception */
            printOut("Reached finally block ");
            // Runs after both the normal path and the catch, so disconnect is reached even when an
            // earlier call was skipped.
            disconnect();
        }

    }

}
