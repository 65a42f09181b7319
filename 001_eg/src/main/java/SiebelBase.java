/*
 * Holds the shared JMX plumbing for the Siebel tests: the constructor turns test parameters into a
 * service address, credentials and a debug flag, connectToJVM opens a connection and closeJVMConn
 * closes it. The four query methods each invoke one ServerAdmin MBean operation, walk the returned
 * TabularData row by row and flatten chosen columns into a Hashtable keyed by name. They use
 * beanServerConn, so callers connect first, query, then close, as the subclasses do.
 * stringtoDouble turns the string cells into numbers, with -5 standing for unavailable.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.TabularData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

class SiebelBase extends GenericTest {

    /** jmxservice */
    private JMXServiceURL jmxService = null;

    /** jmxConnector */
    private JMXConnector jmxConnector = null;

    /** beanServerConn */
    private MBeanServerConnection beanServerConn = null;

    /** urlStr */
    protected String urlStr = "";

    /** userName */
    protected String userName = "";

    /** password */
    protected String password = "";

    /** jvmPort */
    protected String jvmPort = "";

    
    /** jndiName */
    protected String jndiName = "";

    /** debug */
    public boolean debug = false;
    
    /**
     * Reads parameters through getValueForParam; a missing or None port leaves the address as the
     * bare host, so host hostA with port 9999 gives hostA:9999 and with None gives hostA.
     */
    public SiebelBase(String args[]) {
        super(args);

        
        jvmPort = getValueForParam("Jmx_Remote_Port");
        if (jvmPort == null || "None".equalsIgnoreCase(jvmPort)) {
            urlStr = targetHost;
        } else if (jvmPort != null) {
            urlStr = targetHost + ":"+jvmPort;
        }
        

        

        // A missing, None or Null JNDI name falls back to jmx/siebel/agent, which forms the last
        // path segment of the service URL.
        jndiName = this.getValueForParam("Jndi_Name");
        if (jndiName == null || "None".equalsIgnoreCase(jndiName) || "Null".equalsIgnoreCase(jndiName))
            jndiName = "jmx/siebel/agent";

        // Missing credentials become the literal string none rather than null.
        userName = getValueForParam("siebel_agent_user");
        if (userName == null) userName = "none";
        
        password = getValueForParam("siebel_agent_password");
        if (password == null) password = "none";

        // Only true or yes, in any case, turns on debug output; any other value leaves it off.
        String fld = getValueForParam("debug");
        if (fld == null) debug = false;
        if (fld != null) {
            if (fld.equalsIgnoreCase("true") ||
                fld.equalsIgnoreCase("yes"))
                debug = true;
        }
        
    }

    /** Connects to siebel jvm.
     */
    protected boolean connectToJVM() {
        boolean rc = true;
        String urlString = "service:jmx:rmi:///jndi/rmi://" + urlStr + "/" +jndiName;
        
        
        try {
            jmxService = new JMXServiceURL(urlString);

            Map env = new HashMap();
            // The user name and password travel as a two-element String array under the standard
            // jmx.remote.credentials environment key.
            env.put("jmx.remote.credentials", new String[] {userName, password});
            
            

            jmxConnector =
                JMXConnectorFactory.connect(jmxService, env);
            beanServerConn = jmxConnector.getMBeanServerConnection();

            // Returns false and logs when no MBean server connection is obtained; any exception
            // while parsing the URL or connecting does the same and also calls closeJVMConn.
            if (beanServerConn == null) {
                rc = false;
                logToErrorFile("SiebelBase", "Connection to JVM is not established for Host", "componentName::" + reportingName);
            }
        } catch (Exception e) {
            rc = false;
            logToErrorFile("SiebelBase", "Connection to JVM is not established for Host", "componentName::" + reportingName);
            closeJVMConn();
        }

        return rc;
    }

    /** closeJVMConn -close jmx connection
     */
    public void closeJVMConn() {

        try {
            // Close errors are swallowed so callers can call this on every exit path; before any
            // connect jmxConnector is null and nothing happens, and it is not cleared after
            // closing.
            if (jmxConnector != null)
                jmxConnector.close();
        } catch (Exception e) {}
    }

    /** getCompStatus is a wrapper on listComponents on 
     * ServerAdmin object
     */
    public Hashtable getCompStatus() {
        Hashtable execondetail = new Hashtable();

        try{
            // Invokes listComponents with no arguments; each TabularData key is a List of index
            // values, turned into an array to fetch its row as CompositeData.
            ObjectName obj = new ObjectName("Siebel:activated=true,name=ServerAdmin,kind=ServerAdmin");
            TabularData oData = (TabularData)beanServerConn.invoke(obj, "listComponents",
                                                                   new Object[] {},
                                                                   new String[] {});

            Set s = oData.keySet();
            for (java.util.List l : ((Set<java.util.List> )s)) {
                CompositeData cd = oData.get(l.toArray());
                    
                CompositeType ct = cd.getCompositeType();
                Set s1 = ct.keySet();
                // Rows whose type has no columns are skipped.
                if (s1 == null || s1.size() <= 0) continue;
                    
                Iterator it1 = s1.iterator();
                    
                String ccname = "";
                String state = "";
                String postate = "";
                String actvprcs = "";

                // Only four columns are kept and the others ignored; a column absent from the row
                // leaves its field as an empty string.
                while (it1.hasNext()) {
                    String alias = (String)it1.next();
                    Object item = cd.get(alias);
                    if (alias.equals("CC_NAME"))
                        ccname = (String)item;
                    else if (alias.equals("CP_DISP_RUN_STATE"))
                        state = (String)item;
                    else if (alias.equals("CP_MAX_MTS_PROCS"))
                        postate = (String)item;
                    else if (alias.equals("CP_ACTV_MTS_PROCS")) 
                        actvprcs = (String)item;
                }
                    
                // Empty or null process counts become -5.0, which stringtoDouble later reads as
                // the unavailable value -5.
                if (postate == null || postate.length() <= 0)
                    postate = "-5.0";
                if (actvprcs == null || actvprcs.length() <= 0)
                    actvprcs = "-5.0";
                    
                    
                // Each entry maps the component name to [run state, max processes, active
                // processes], the order SiebelCompStsTest reads; a repeated name keeps the last
                // row, and because Hashtable rejects null keys a null name ends in the catch.
                ArrayList arraylist = new ArrayList();
                arraylist.add(state);
                arraylist.add(postate);
                arraylist.add(actvprcs);
                execondetail.put(ccname,arraylist);

            }
            return execondetail;

        } catch (Exception e) {
            // Any failure, including an unreachable server or a non-String cell, prints the stack
            // trace and yields an empty table, so rows already read are dropped.
            e.printStackTrace();
            return new Hashtable();
        }

    }

    /** stringtoDouble converts a string value to a double,
     */
    public double stringtoDouble(String str) {
        // Returns -5 for null or unparsable input, since Double.parseDouble throws then; for
        // example 12.5 gives 12.5 and abc gives -5.
        double val = -5;
        try {
            val = Double.parseDouble(str);
        } catch (Exception e) {
            val = -5;
        }
        return val;        
    }

    /** getTaskDetails is a wrapper around listTasks 
     * method in ServerAdmin object
     */
    public Hashtable getTaskDetails() {
        Hashtable execondetail = new Hashtable();

        try{
            // Invokes listTasks and reads the same row layout as getCompStatus, keeping seven task
            // columns.
            ObjectName obj = new ObjectName("Siebel:activated=true,name=ServerAdmin,kind=ServerAdmin");
            TabularData oData = (TabularData)beanServerConn.invoke(obj, "listTasks",
                                                                   new Object[] {},
                                                                   new String[] {});

            Set s = oData.keySet();
            for (java.util.List l : ((Set<java.util.List> )s)) {
                CompositeData cd = oData.get(l.toArray());
                    
                CompositeType ct = cd.getCompositeType();
                Set s1 = ct.keySet();
                if (s1 == null || s1.size() <= 0) continue;
                    
                Iterator it1 = s1.iterator();

                String ccname = "";
                String state = "";
                String runmode = "";
                String taskid = "";
                String startTime = "";
                String endtime ="";
                String status = "";
                

                while (it1.hasNext()) {
                    String alias = (String)it1.next();
                    Object item = cd.get(alias);
                    if (alias.equals("CC_NAME"))
                        ccname = (String)item;
                    else if (alias.equals("TK_DISP_RUNSTATE"))
                        state = (String)item;
                    else if (alias.equals("CC_RUNMODE"))
                        runmode = (String)item;
                    else if (alias.equals("TK_TASKID"))
                        taskid = (String)item;                   
                    else if (alias.equals("TK_START_TIME")) 
                        startTime = (String)item;
                    else if (alias.equals("TK_STATUS")) {
                        // An empty or null status becomes -, but only when the row has a TK_STATUS
                        // column.
                        status = (String)item;
                        
                        if (status == null || status.length() <= 0)
                            status = "-";   
                    }
                    else if (alias.equals("TK_END_TIME"))                                                                 
                        endtime = (String)item;
                }

                
                // The list order is state, run mode, task id, start time, status, end time.
                ArrayList arraylist = new ArrayList();
                arraylist.add(state);
                arraylist.add(runmode);
                arraylist.add(taskid);
                arraylist.add(startTime);
                arraylist.add(status);
                arraylist.add(endtime);

               // Keys join component name and task id with ##, so several tasks of one component
               // stay separate, for example CompA with tasks 101 and 102 gives CompA##101 and
               // CompA##102.
               execondetail.put(ccname+"##"+taskid,arraylist);
               

            }
            return execondetail;

        } catch (Exception e) {
            e.printStackTrace();
            return new Hashtable();
        }

    }

    /** getNotify is a wrapper around listStateValuesForComponent 
     * api in ServerAdmin object with AdminNotify as the parameter
     */
    public Hashtable getNotify() {
        Hashtable execondetail = new Hashtable();
        
        try{
            ObjectName obj = new ObjectName("Siebel:activated=true,name=ServerAdmin,kind=ServerAdmin");
            // Passes AdminNotify as the single String argument, with the matching java.lang.String
            // signature that MBean invoke needs to select the operation.
            TabularData oData = (TabularData)beanServerConn.invoke(obj, "listStateValuesForComponent",
                                                                    new Object[] {new String("AdminNotify")},
                                                                   new String[] {"java.lang.String"});
            
           
                Set s = oData.keySet();
                for (java.util.List l : ((Set<java.util.List> )s)) {
                    CompositeData cd = oData.get(l.toArray());
                    
                    CompositeType ct = cd.getCompositeType();
                    Set s1 = ct.keySet();
                    if (s1 == null || s1.size() <= 0) continue;
                    
                    Iterator it1 = s1.iterator();
                    
                    String stateval = "";
                    String val = "";
                    
                    while (it1.hasNext()) {
                        String alias = (String)it1.next();
                        // Each row is a name and current value pair; other columns are ignored.
                        if (alias.equals("CURR_VAL") || alias.equals("STATEVAL_NAME")) {
                            Object item = cd.get(alias);
                            if (alias.equals("STATEVAL_NAME")) 
                                stateval = (String)item;
                            else
                                val = (String)item;
                            
                        }
                        
                        // Checked after every column, so the pair is stored once both parts are
                        // non-empty and again, unchanged, for later columns; a row missing either
                        // part adds nothing.
                        if (stateval.length() > 0 && val.length() > 0)
                            execondetail.put(stateval, val);
                        
                    }
                }

                return execondetail;
                    
        } catch (Exception e) {
            e.printStackTrace();
            return new Hashtable();
        }
    }

    /** getStatistics is a wrapper around the listStatistics api
     * in ServerAdmin object
     */
    public Hashtable getStatistics() { 
        Hashtable execondetail = new Hashtable();
        
        try{
            // Invokes listStatistics and pairs STAT_NAME with CURR_VAL the same way getNotify
            // pairs its columns, giving a map from statistic name to its current value as a
            // string; the subclasses look up names such as Number of SQL Executes in it.
            ObjectName obj = new ObjectName("Siebel:activated=true,name=ServerAdmin,kind=ServerAdmin");
            TabularData oData = (TabularData)beanServerConn.invoke(obj, "listStatistics",
                                                                   new Object[] {},
                                                                   new String[] {});
            
            Set s = oData.keySet();
            for (java.util.List l : ((Set<java.util.List> )s)) {
                CompositeData cd = oData.get(l.toArray());
                    
                CompositeType ct = cd.getCompositeType();
                Set s1 = ct.keySet();
                if (s1 == null || s1.size() <= 0) continue;
                    
                Iterator it1 = s1.iterator();

                String stateval = "";
                String val = "";

                while (it1.hasNext()) {
                    String alias = (String)it1.next();
                    if (alias.equals("CURR_VAL") || alias.equals("STAT_NAME")) {
                        Object item = cd.get(alias);
                        if (alias.equals("STAT_NAME")) 
                            stateval = (String)item;                            
                        else
                            val = (String)item;
                        
                    }
                        
                    if (stateval.length() > 0 && val.length() > 0)
                        execondetail.put(stateval, val);
                        
                }
            }

            return execondetail;
                
        } catch (Exception e) {
            e.printStackTrace();
            return new Hashtable();
        }
    }

    /**
     * Connects, prints the component status table and closes; nothing is printed if the connection
     * fails.
     */
    public static void main(String[] args) {
        SiebelBase obj = new SiebelBase(args);
        if (obj.connectToJVM()) {            
            Hashtable h = obj.getCompStatus();
            System.out.println("compstatus========>" + h);
            obj.closeJVMConn();
        }
    }
}
