/*
 * Polls EJB monitor values from a SAP application server over JMX and turns them into ten measures
 * for each bean on every run. storeMeasures, at most about once per measure period, connects,
 * reads the Value attribute of each EJB monitor MBean into ht_server keyed by its full name, then
 * drops the connection. processBeans regroups those strings by bean into doubles. computeMeasures
 * turns the cumulative counters into deltas against the previous run's values kept in lastMeasures
 * and reports each bean through addNewMeasure. The value -5 marks a measure that is missing or
 * could not be computed.
 */
import com.sap.jmx.ObjectNameFactory;
import com.sap.jmx.remote.JmxConnectionFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.naming.Context;

public class SapWasBeanTest extends FGenericTest
{

    /**
     * Only MBeans whose name contains this path are read by storeMeasures.
     */
    private static final String BEANS = "/Services/EJB";
    private static final String BEAN_REMOVALS = "RemovalsNumber";
    private static final String BEAN_CREATIONS = "CreationsNumber";
    private static final String BEAN_CURPOOLSIZE = "CurrentPoolSize";
    private static final String BEAN_ACTIVATIONS = "ActivationsNumber";
    private static final String ACTIVE_SESSIONS = "ActiveSessionCount";
    private static final String COMPLETED_SESSIONS = "CompletedSessions";
    private static final String BEAN_PASSIVATIONS = "PassivationsNumber";
    private static final String PASSIVE_SESSIONS = "PassiveSessionCount";
    private static final String BEAN_STORES = "StoresNumber";
    private static final String BEAN_LOADS = "LoadsNumber";

    private String username;
    private String password;
    private String host;
    private String port;
    private String instanceName;
    /**
     * Time in milliseconds of the last refresh of ht_server; starting at 0 makes the first call
     * refresh.
     */
    private long lastTime = 0;
    private String autoStr = null;

    MBeanServerConnection mbsc = null;
    Properties props;
    /**
     * Full monitor name mapped to the Value attribute as a string; replaced by a new table on each
     * refresh.
     */
    private Hashtable ht_server;
    /**
     * Flat list of bean names taken from every group; it only filters beans when auto-discovery is
     * off.
     */
    private Vector ejbsToBeMonitored;
    /**
     * Each value is an ArrayList of bean name strings, flattened into ejbsToBeMonitored.
     */
    private Hashtable ejbGroups;

    /**
     * Bean name mapped to 7 Doubles from the previous run: creations, removals, activations,
     * passivations, completed sessions, stores and loads, the order computeMeasures reads and
     * writes them.
     */
    private Hashtable lastMeasures = new Hashtable();


    public SapWasBeanTest(String[] argv)
    {
            super(argv);
            setMeasureCount(10);
            //measures in position 1,2 and 3 are not averaged
            doNotTakeAverageList.add(new Integer(1));
            doNotTakeAverageList.add(new Integer(2));
            doNotTakeAverageList.add(new Integer(3));

            username = getValueForParam("username");
            password = getValueForParam("password");
            instanceName = getValueForParam("instancename");
            // Upper-cased, so a null instancename parameter fails here.
            instanceName = instanceName.toUpperCase();

            host = targetHost;
            port = getValueForParam("connectorport");

            isDynamicInfoTest = true;
            fixedTestPeriod = true;

            autoStr = getValueForParam("autoDiscovery");
            // Auto-discovery is on only for the text "true", in any letter case.
            if((autoStr != null) && (autoStr.equalsIgnoreCase("true")))
                    isAuto = true;

            if (!isAuto)
                needToStoreMeasuresForDD = true;

            ht_server = new Hashtable();


    }


    /**
     * Refreshes the raw values, then emits one 10-value measure per bean found. Counters become
     * deltas since the previous run, while pool size and session counts are passed through as
     * read.
     */
    public void computeMeasures(Hashtable params)
    {
            Object ejbGroupName = null;
            // Must run before processBeans, which reads only ht_server; inside the refresh window
            // ht_server is left unchanged. The stored last values then equal the current ones, so
            // the counter deltas come out as 0.
            storeMeasures();
            ejbGroups = getGroups();
            ejbsToBeMonitored = new Vector();
            if(ejbGroups != null && ejbGroups.size() > 0)
            {
                    Enumeration enumEJB = ejbGroups.elements();
                    while (enumEJB.hasMoreElements())
                    {
                            ArrayList ejbs = (ArrayList)enumEJB.nextElement();
                            int size = ejbs.size();
                            for(int i=0; i<size; i++)
                                    ejbsToBeMonitored.add((String)ejbs.get(i));
                    }
            }
            else
                    ejbsToBeMonitored = new Vector();


        // Bean name mapped to a table of metric name to Double.
        Hashtable bmDetails = processBeans();

        if (bmDetails == null) {
            addNewMeasure(null);
            return;
        }

        String beanName = null;
        Hashtable bh_details = null;
        ArrayList lastVals = null;
        ArrayList values = null;
        Enumeration enumEjb = bmDetails.keys();
        int size = 0;
        while (enumEjb.hasMoreElements()) {
            // Every value starts at -5, so a metric that is not read stays marked as unavailable.
            double creationsDelta = -5,removalsDelta = -5, curPoolSize = -5,
                   activationsDelta = -5, passivationsDelta = -5, activeSessions = -5,
                   passiveSessions = -5, completedSessionsDelta = -5,
                   storesDelta = -5, loadsDelta = -5, creations = -5, removals = -5,
                   activations = -5, passivations = -5, completedSessions = -5,
                   stores = -5, loads = -5;

            double lastCreations = -5,lastRemovals = -5, lastActivations = -5,
                   lastPassivations = -5, lastCompletedSessions = -5, lastStores = -5,lastLoads = -5;

            values = new ArrayList();

            beanName = (String)enumEjb.nextElement();
            bh_details = (Hashtable)bmDetails.get(beanName);

            // A bean none of whose monitor names matched a known metric clears the stored values
            // of every bean, not just this one. The next run then restarts all deltas at 0.
            if (bh_details == null || bh_details.size() == 0) {
                lastMeasures = new Hashtable();
                addNewMeasure(null);
                continue;
            }

            size = ejbsToBeMonitored.size();
            // With a non-empty watch list outside auto-discovery, unlisted beans are skipped and
            // their stored values are dropped, so a bean added back later starts again from a zero
            // delta.
            if (!isAuto)  {
                if ((size > 0) && (ejbsToBeMonitored.indexOf(beanName) < 0)) {

                    if (lastMeasures.containsKey(beanName)) {
                        lastMeasures.remove(beanName);
                    }

                    continue;
                }
            }

            lastVals = populateLastMeasures(beanName);
                        
            if(lastVals != null){
                System.out.println("lastmeasures:" +lastVals);
            }

            // Previous values are used only when all 7 are present; otherwise they stay -5 and
            // every counter delta below becomes 0.
            if (lastVals != null && lastVals.size() == 7) {
                lastCreations = ((Double)lastVals.get(0)).doubleValue();
                lastRemovals = ((Double)lastVals.get(1)).doubleValue();
                lastActivations = ((Double)lastVals.get(2)).doubleValue();
                lastPassivations = ((Double)lastVals.get(3)).doubleValue();
                lastCompletedSessions = ((Double)lastVals.get(4)).doubleValue();
                lastStores = ((Double)lastVals.get(5)).doubleValue();
                lastLoads = ((Double)lastVals.get(6)).doubleValue();
            }


        // Values are read and deltas computed only when all 10 metrics were found. Otherwise every
        // value sent stays -5 and lastMeasures keeps its previous entry for the bean.
        if (bh_details != null && bh_details.size() == 10) {
            Enumeration keys = bh_details.keys();

            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();

                if (key.equalsIgnoreCase(BEAN_CREATIONS)) {
                    creations = ((Double)bh_details.get(BEAN_CREATIONS)).doubleValue();
                    continue;
                }
                else if (key.equalsIgnoreCase(BEAN_REMOVALS)) {
                    removals = ((Double)bh_details.get(BEAN_REMOVALS)).doubleValue();
                    continue;
                }
                else if (key.equalsIgnoreCase(BEAN_CURPOOLSIZE)) {
                    curPoolSize = ((Double)bh_details.get(BEAN_CURPOOLSIZE)).doubleValue();
                    continue;
                }
                else if (key.equalsIgnoreCase(BEAN_ACTIVATIONS)) {
                    activations = ((Double)bh_details.get(BEAN_ACTIVATIONS)).doubleValue();
                    continue;
                }
                else if (key.equalsIgnoreCase(ACTIVE_SESSIONS)) {
                    activeSessions = ((Double)bh_details.get(ACTIVE_SESSIONS)).doubleValue();
                    continue;
                }
                else if (key.equalsIgnoreCase(COMPLETED_SESSIONS)) {
                    completedSessions = ((Double)bh_details.get(COMPLETED_SESSIONS)).doubleValue();
                    continue;
                }
                else if (key.equalsIgnoreCase(BEAN_PASSIVATIONS)) {
                    passivations = ((Double)bh_details.get(BEAN_PASSIVATIONS)).doubleValue();
                    continue;
                }
                else if (key.equalsIgnoreCase(PASSIVE_SESSIONS)) {
                    passiveSessions = ((Double)bh_details.get(PASSIVE_SESSIONS)).doubleValue();
                    continue;
                }
                else if (key.equalsIgnoreCase(BEAN_STORES)) {
                    stores = ((Double)bh_details.get(BEAN_STORES)).doubleValue();
                    continue;
                }
                else if (key.equalsIgnoreCase(BEAN_LOADS)) {
                    loads = ((Double)bh_details.get(BEAN_LOADS)).doubleValue();
                    continue;
                }

            }

            // The same rule applies to each of the seven counters. With no usable previous value
            // the delta is 0. A drop below the previous value gives -5. Example: previous 100,
            // current 130 gives 30; previous 100, current 40 gives -5.
            if (creations >= 0) {
                if (lastCreations >= 0) {
                    creationsDelta = creations - lastCreations;
                    creationsDelta = ((creationsDelta >= 0)) ? creationsDelta : -5;
                }
                else
                    creationsDelta = 0;
            }

            if (removals >= 0) {
                if (lastRemovals >= 0) {
                    removalsDelta = removals - lastRemovals;
                    removalsDelta = ((removalsDelta >= 0)) ? removalsDelta : -5;
                }
                else
                    removalsDelta = 0;
            }

            if (activations >= 0) {
                if (lastActivations >= 0) {
                    activationsDelta = activations - lastActivations;
                    activationsDelta = ((activationsDelta >= 0)) ? activationsDelta : -5;
                }
                else
                    activationsDelta = 0;
            }

            if (passivations >= 0) {
                if (lastPassivations >= 0) {
                    passivationsDelta = passivations - lastPassivations;
                    passivationsDelta = ((passivationsDelta >= 0)) ? passivationsDelta : -5;
                }
                else
                    passivationsDelta = 0;
            }

            if (completedSessions >= 0) {
                if (lastCompletedSessions >= 0) {
                    completedSessionsDelta = completedSessions - lastCompletedSessions;
                    completedSessionsDelta = ((completedSessionsDelta >= 0)) ? completedSessionsDelta : -5;
                }
                else
                    completedSessionsDelta = 0;
            }

            if (stores >= 0) {
                if (lastStores >= 0) {
                    storesDelta = stores - lastStores;
                    storesDelta = ((storesDelta >= 0)) ? storesDelta : -5;
                }
                else
                    storesDelta = 0;
            }

            if (loads >= 0) {
                if (lastLoads >= 0) {
                    loadsDelta = loads - lastLoads;
                    loadsDelta = ((loadsDelta >= 0)) ? loadsDelta : -5;
                }
                else
                    loadsDelta = 0;
            }

            // After a bad delta the stored value becomes -5, so the next run sees no previous
            // value and reports 0. Example: 100 then 40 gives -5, then 45 gives 0, then 50 gives
            // 5.
            if (creationsDelta < 0) creations = -5;
            if (removalsDelta < 0) removals = -5;
            if (activationsDelta < 0) activations = -5;
            if (passivationsDelta < 0) passivations = -5;
            if (completedSessionsDelta < 0) completedSessions = -5;
            if (storesDelta < 0) stores = -5;
            if (loadsDelta < 0) loads = -5;


            // Saved for the next run in the 7-value order that the read at the top of the loop
            // expects.
            ArrayList clone_lastVals = new ArrayList();
            clone_lastVals.add(new Double(creations));
            clone_lastVals.add(new Double(removals));
            clone_lastVals.add(new Double(activations));
            clone_lastVals.add(new Double(passivations));
            clone_lastVals.add(new Double(completedSessions));
            clone_lastVals.add(new Double(stores));
            clone_lastVals.add(new Double(loads));

            lastMeasures.put(beanName, clone_lastVals);

         }

        // Ten values in this fixed order; pool size, active sessions and passive sessions are
        // current levels, the others are deltas.
        values.add(new Double(creationsDelta));
        values.add(new Double(removalsDelta));
        values.add(new Double(curPoolSize));
        values.add(new Double(activationsDelta));
        values.add(new Double(passivationsDelta));
        values.add(new Double(activeSessions));
        values.add(new Double(passiveSessions));
        values.add(new Double(completedSessionsDelta));
        values.add(new Double(storesDelta));
        values.add(new Double(loadsDelta));

        // Runs for every bean that reaches this point, including one with fewer than 10 metrics,
        // which is sent with all values -5.
        addNewMeasure(beanName,values);

        }


    }


    /**
     * Builds the JNDI properties for the SAP naming context from the username, password, host and
     * connector port, then opens a JMX connection over the P4 connector. Only a null mbsc is
     * replaced. On an exception the trace is printed and mbsc stays null, which storeMeasures
     * checks.
     */
    private void appServerConnect()
    {
        try
        {
            if (mbsc == null)
            {
                props = new Properties();
                props.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sap.engine.services.jndi.InitialContextFactoryImpl");
                props.setProperty(Context.SECURITY_PRINCIPAL, username);
                props.setProperty(Context.SECURITY_CREDENTIALS, password);

                props.setProperty(Context.PROVIDER_URL, new StringBuffer().append(host).append(":").append(port).toString());
                mbsc = JmxConnectionFactory.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", props);
                System.out.println("connected to Sap WebApplication Server");
            }

        }
        catch (Exception ex)
        {
                ex.printStackTrace();
        }

    }

    /**
     * Only drops the reference, so the next appServerConnect builds a new connection.
     */
    private void appServerDisconnect()
    {
        if (mbsc != null)
        {
                mbsc = null;
        }
    }


    /**
     * Refreshes ht_server from the server when enough time has passed, otherwise leaves it as it
     * is.
     */
    private void storeMeasures()
    {


        int ifail = 0;

        long currTime = System.currentTimeMillis();
        long diff = currTime - lastTime;
        // Example: with a period of 60000 the refresh happens once 54000 have passed since
        // lastTime. The 10% slack keeps a run that comes slightly early from being skipped.
        if (diff >= .9*measurePeriod)
        {
            ifail = 0;
            lastTime = currTime;
        }
        else
            ifail = 1;

        if(ifail != 0)
            return;

        // Cleared before connecting, so a failed connection leaves it empty and computeMeasures
        // reports no beans for this run.
        ht_server = new Hashtable();
        try
        {
            appServerConnect();

            QueryExp qe = null;
            if(mbsc == null)
                return;

            ObjectName pattern  = null;
            pattern = ObjectNameFactory.getPatternForServerChild("\"\"");
            if(pattern == null)
            {
                return;
            }
            Iterator iterator = mbsc.queryNames(pattern, qe).iterator();
            String name = null;
            boolean type = false;

            String groups = null;
            String s_completePath = null;

            while (iterator.hasNext())
            {

                ObjectName objName = (ObjectName)iterator.next();
                name = ObjectNameFactory.getName(objName);
                if(name.indexOf(BEANS) < 0) continue;
                groups = ObjectNameFactory.getJ2eeType(objName);

                Object value = null;

                // Only MBeans of this J2EE type are read, and from each only its attribute named
                // Value.
                if(groups.equalsIgnoreCase("SAP_MonitorPerNode"))
                {

                    MBeanInfo mmBeanInfo = mbsc.getMBeanInfo(objName);
                    MBeanAttributeInfo[] attrs = mmBeanInfo.getAttributes();

                    for(int i=0;i<attrs.length;i++)
                    {

                        Object finalValue = null;
                        String attribute = attrs[i].getName();
                        if(attribute.equalsIgnoreCase("Value"))
                        {
                           String sapAttrVal = (mbsc.getAttribute(objName,attribute)).toString();
                           ht_server.put(name,sapAttrVal);
                        }
                    }

                }
            }

        }
        catch (Exception ex)
        {
                ex.printStackTrace();
        }
        finally
        {
                // Runs on every path after the refresh started, including the early returns, so
                // each refresh opens its own connection.
                appServerDisconnect();
        }

    }


    /**
     * Returns the stored Value string for a full monitor name, or null when it was not read.
     */
    public String getMeasures(String measure)
    {
        if(ht_server != null && ht_server.size() > 0)
        {
            if(ht_server.containsKey(measure))
               return (String)ht_server.get(measure);
        }
        return null;
    }

     /**
      * Groups the monitor values by bean. The bean name is the path segment just before the last
      * slash, and the metric is the first known name contained anywhere in the key. Example: for a
      * key ending "/MyBean/LoadsNumber", pos points at the last slash and beanName becomes
      * "MyBean". A key matching no metric still adds an empty table for its bean.
      */
     private Hashtable processBeans() {
        Hashtable bh_Beans = new Hashtable();
        Hashtable bh_details = new Hashtable();
        String beanName = null;

        if (ht_server == null) return bh_Beans;

        Enumeration keys = ht_server.keys();
        int pos = 0;

        while (keys.hasMoreElements()) {
            String key =(String)keys.nextElement();
            pos = key.lastIndexOf("/");
            beanName = key.substring(((key.substring(0,pos).lastIndexOf("/"))+1),pos);
            bh_details = (Hashtable)bh_Beans.get(beanName);
            if (bh_details == null)
                bh_details = new Hashtable();

            if(key.indexOf(BEAN_CREATIONS) >= 0)
                bh_details.put(BEAN_CREATIONS,new Double(getValue(getMeasures(key))));
            else if(key.indexOf(BEAN_REMOVALS) >= 0)
                bh_details.put(BEAN_REMOVALS,new Double(getValue(getMeasures(key))));
            else if(key.indexOf(BEAN_CURPOOLSIZE) >= 0)
                bh_details.put(BEAN_CURPOOLSIZE,new Double(getValue(getMeasures(key))));
            else if(key.indexOf(BEAN_ACTIVATIONS) >= 0)
                bh_details.put(BEAN_ACTIVATIONS,new Double(getValue(getMeasures(key))));
            else if(key.indexOf(ACTIVE_SESSIONS) >= 0)
                bh_details.put(ACTIVE_SESSIONS,new Double(getValue(getMeasures(key))));
            else if(key.indexOf(COMPLETED_SESSIONS) >= 0)
                bh_details.put(COMPLETED_SESSIONS,new Double(getValue(getMeasures(key))));
            else if(key.indexOf(BEAN_PASSIVATIONS) >= 0)
                bh_details.put(BEAN_PASSIVATIONS,new Double(getValue(getMeasures(key))));
            else if(key.indexOf(PASSIVE_SESSIONS) >= 0)
                bh_details.put(PASSIVE_SESSIONS,new Double(getValue(getMeasures(key))));
            else if(key.indexOf(BEAN_STORES) >= 0)
                bh_details.put(BEAN_STORES,new Double(getValue(getMeasures(key))));
            else if(key.indexOf(BEAN_LOADS) >= 0)
                bh_details.put(BEAN_LOADS,new Double(getValue(getMeasures(key))));

            bh_Beans.put(beanName,bh_details);
            pos +=1;
        }

        return bh_Beans;
        }


        /**
         * Parses a monitor value, giving -5 for null or text that does not parse as a double.
         */
        private double getValue(String str_Measure)
        {
        double dRetVal = -5;
        if (str_Measure == null) return dRetVal;
        try { dRetVal = Double.parseDouble(str_Measure); }
        catch (Exception ex) { dRetVal = -5;  }
        return dRetVal;
        }


    /**
     * Returns the stored 7 values for the bean, or null if it has none.
     */
    private ArrayList populateLastMeasures(String beanName) {
        ArrayList lm = null;

        if (!lastMeasures.isEmpty() && lastMeasures.containsKey(beanName)) {
            lm = (ArrayList)lastMeasures.get(beanName);
        }
        return lm;
    }

    /**
     * Runs a single measurement with no parameters.
     */
    public static void main(String[] argv)
    {
            SapWasBeanTest app = new SapWasBeanTest(argv);
            app.computeMeasures(null);
    }

}
