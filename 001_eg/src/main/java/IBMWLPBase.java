import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnector;

 /**
  * IBM Websphere Liberty Profile Base Class 
  */

 /**
  * The super class for IBM Websphere Liberty Profile Test scripts , the
  * purpose of this class is to give the common interface .
  *
  */
 public class IBMWLPBase extends GenericTest {
        
    /** To connect JMX Connector  */
    private JMXConnector jmxConnector = null;

    /** To connect JMX RMIConnector  */
    private RMIConnector rmiConnector = null;

    /** JMXServiceURL */
    protected JMXServiceURL url = null;

    /** Beanserver connection */
    protected MBeanServerConnection beanServerConnection = null;

    /**
     * Local host operating system variable
     */
    protected String sysOS = "";


    /** To hold log message */
    protected String logMessage       =   null;  
    


    /**
     * Default measure value to report
     * */
    protected static final double DEFAULT_MINUS_FIVE            = -5;
        
    /**
     * 1024 * 1024 * 1024 = 1073741824 bytes per GB.
     */
    protected static final double BYTES_TO_GB                   =   1073741824.0;    //1024(KB) * 1024(MB) * 1024(GB) 
    protected static final double BYTES_TO_MB                   =   1048576.0;       //1024(KB) * 1024(MB)
        
    /**
     * 1024 * 1024 = 1048576 KB per GB.
     */
    protected static final double KB_TO_GB                      =   1048576.0;       //1024(MB) * 1024(GB) 
    protected static final double KB_TO_MB                      =   1024.0;          //1024(KB) 
        
    protected static final double MICROSEC_TO_MILLISEC          =   1000.0;          //1000(MICROSECONDS)
    

    protected static final double NANO_TO_SECONDS               =   1000000000.0;    //1000000000(NANOSECONDS)
    protected static final double NANO_TO_MILLISEC              =   1000000.0;       // 1000000(NANO)
    
    protected static final double MILLISEC_TO_SECONDS           =   1000.0;          //1000(MILLISECONDS) 
    protected static final long SECONDS_TO_HOURS                =   3600;            //3600(SECONDS)
    
    /** SimpleDateFormat for error logging*/     
    protected static String myDatePattern = "dd/MM/yy hh:mm:ss a";
    /**
     * SimpleDateFormat is not thread-safe, and this static instance is shared by every instance of
     * the class.
     */
    protected static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

    /** Constant Strings for logs */
    protected static String fieldSep    =   new String(""); 
    /**
     * sync0 is shared by all instances through the static field.
     */
    protected static String sync0       =   new String("x");
    private String serviceURLPath       =   null;
    private File file                   =   null;
    private DataInputStream dis         =   null;
    /**
     * Liberty writes the local JMX connector address to a file with this name inside the
     * configured directory.
     */
    private static final String LOCAL_CONNECTOR_SERVICE_FILE_NAME = "com.ibm.ws.jmx.local.address";
    
    /**
     * Never read in the code shown here.
     */
    private boolean isFirstTime  = true;
    /**
     * Cached across connect() calls so the address file is read again only when the cached address
     * is empty or a connect attempt fails.
     */
    String jmxURL                =   null;
    
    /**
     * The constructor
     * 
     * @param args
     */
    public IBMWLPBase(String[] args) {
        super(args);
        // Set before any other setup, on the inherited GenericTest field.
        this.isNewDynamicInfoTest = true;
        serviceURLPath = getValueForParam("service_URL_path");
        if(serviceURLPath==null || serviceURLPath.equalsIgnoreCase("none") || serviceURLPath.trim().length()==0)
        {
            String msg = "Service URL path is empty, Please provide the valid path";
            printOut(msg);
            putWarningMessageToLogfile(msg);
            if (serviceURLPath == null) serviceURLPath = "";
        }
        /**To check what is their Operating System for determining file seperator in Service URL path*/
        sysOS = System.getProperty("os.name");
        // If os.name is null, only an error is logged; the trim() call below would then throw a
        // NullPointerException.
        if (sysOS == null) {
            putErrorMessageToLogfile("Operating System Name not Found");
        }
        printOut("Operating System :" + sysOS);
        // Normalized to upper case so the prefix check below matches "Windows ...".
        sysOS = sysOS.trim().toUpperCase();
        
        if(sysOS.trim().startsWith("WIN"))
        {
            // A missing or "none" parameter only triggers a warning above; if it was null, it
            // was set to an empty string. The path is made to end with the platform separator so the file name
            // can be appended directly.
            serviceURLPath = serviceURLPath.replace('/', '\\'); // Formatting the delimiter to '\\' for windows
            
            if(!serviceURLPath.endsWith("\\"))
            {
                serviceURLPath = serviceURLPath+"\\";
            }
        }
        else
        {
            serviceURLPath = serviceURLPath.replace('\\', '/'); // Formatting the delimiter to '/' for other than  windows
            if(!serviceURLPath.endsWith("/"))
            {
                serviceURLPath = serviceURLPath+"/";
            }
        }        
    }
    
  
    /**
     * To build JMX URL with url string
     * @param urlStr
     * @return the JMXServiceURL, or null if it could not be built
     */
    protected JMXServiceURL buildJMXURL(String urlStr) {
       
        JMXServiceURL tmpURL = null;
        
        try {
            // Throws MalformedURLException when the string in the address file is not a valid JMX
            // service URL.
            tmpURL = new JMXServiceURL (urlStr);
            
        } catch (Exception exp) {
            logMessage = "JMXServiceURL : " + urlStr + " \n Error in JMXServiceURL :  "+exp.toString();
            printOut(logMessage);
            putErrorMessageToLogfile(logMessage);
            logMessage = "";
            printOutStackTrace(exp);
            exp.printStackTrace();
            // On failure this returns null; connect() then tries to connect with a null URL and
            // lands in its error handling.
            disconnect();
            return null;

        }
        
        return tmpURL;
        
    }

    /**
     * Method to connect JMX connection
     *
     */
    protected void connect() {
        /** Initialize connection to its default */
        
        
        JMXServiceURL serviceURL       =   null;
       
        printOut ("Host " + targetHost); 
        printOut("Serivce url name :"+LOCAL_CONNECTOR_SERVICE_FILE_NAME);
        // For example, "/opt/wlp/usr/servers/s1/logs/state/" + the file name.
        String strServiceUrlPath       =   serviceURLPath+""+LOCAL_CONNECTOR_SERVICE_FILE_NAME;
        printOut("Service url path :"+strServiceUrlPath);  
            
        if(jmxURL==null ||  jmxURL.trim().length()==0)
        {
            // The file is read only when no address is cached yet.
            jmxURL = readServiceURL(strServiceUrlPath);
        } 
    
        if( jmxURL  != null && jmxURL.trim().length()!=0)
        {   
        /** creating JMX Connection */
            try {
                /** Building JMX URL */
                serviceURL = buildJMXURL(jmxURL);
      
                Map m = new HashMap();
                // Points the connector factory at the JDK's built-in protocol providers, so the
                // rmi: scheme resolves without extra classpath entries.
                m.put("jmx.remote.protocol.provider.pkgs","com.sun.jmx.remote.protocol");
                                
                try
                {
                    // Connecting with the cached address fails if the server has restarted and
                    // written a new address, so on failure the file is read again once.
                    jmxConnector = JMXConnectorFactory.connect(serviceURL, m);
                    printOut ("jmxConnector " + jmxConnector);
                }catch(Exception e)
                {
                    jmxURL = null;
                    // The second try uses whatever address the file holds now, which may differ
                    // from the failed one.
                    jmxURL = readServiceURL(strServiceUrlPath);

                    if(jmxURL != null && jmxURL.trim().length()!=0)
                    {
                        serviceURL = buildJMXURL(jmxURL);
                        try
                        {
                            // This is the only retry; a second failure ends the attempt with no
                            // connection.
                            jmxConnector = JMXConnectorFactory.connect(serviceURL, m);
                            printOut ("jmxConnector " + jmxConnector);
                        }catch(Exception exp)
                        {
                            logMessage = "JMX connection error  "+exp.toString();
                            printOut(logMessage);
                            putErrorMessageToLogfile(logMessage);
                            logMessage = "";
                            printOutStackTrace(exp);
                            exp.printStackTrace();
                            disconnect(); //disconnecting the current connection                       
                            return;
                            
                        }                               
                    }else
                    {
                        logMessage = "Local connector Service file :'"+LOCAL_CONNECTOR_SERVICE_FILE_NAME+"' not found, Server might not started";
                        printOut(logMessage);
                        putErrorMessageToLogfile(logMessage);
                        logMessage = "";
                        return;
                    }                               
                }
                
            } catch (Exception exp) {
                logMessage = "Error in creation server connecetion "+exp.toString();
                printOut(logMessage);
                putErrorMessageToLogfile(logMessage);
                logMessage = "";
                printOutStackTrace(exp);
                exp.printStackTrace();
                disconnect();
                return;
            }
 
            /** getting MbeanServerConnection */
            try {
                // When this call succeeds, beanServerConnection is the signal callers check for
                // success.
                beanServerConnection = jmxConnector.getMBeanServerConnection();
                printOut ("beanServerConnection : " + beanServerConnection); 
                
            } catch (Exception exp) {
                logMessage = "JMX beanServerConnection error  "+exp.toString();
                printOut(logMessage);
                putErrorMessageToLogfile(logMessage);
                logMessage = "";
                printOutStackTrace(exp);
                exp.printStackTrace();
                disconnect();
                return;
                
            }
            if (beanServerConnection != null) {
                return;
   
            }
               
           logMessage = "beanServerConnection  is null ,Connection to JMX Agent is not established ";
            printOut(logMessage);
            putErrorMessageToLogfile(logMessage);
            logMessage = ""; 
            disconnect(); // disconnecting the current connection
            return;
        }
        else
        {
            // A missing file or a blank last line both lead here; beanServerConnection keeps
            // whatever value it had.
            logMessage = "Local connector Service file :'"+LOCAL_CONNECTOR_SERVICE_FILE_NAME+"' not found, Server might not started";
            printOut(logMessage);
            putErrorMessageToLogfile(logMessage);
            logMessage = "";
        }
     
        
    }

    /**
     * close the JMX connector
     */
    protected void disconnect() {

        /** Close beanServerConnection */
        try {
            if (beanServerConnection != null) {
                // Only drops the reference; the connection goes away when the connector is closed
                // below.
                beanServerConnection = null;

            }

        } catch (Exception exp) {
            logMessage = "Error in closing beanServerConnection "+exp.toString();
            printOut(logMessage);
            putErrorMessageToLogfile(logMessage);
            logMessage = "";
            printOutStackTrace(exp);
            exp.printStackTrace();
            return;
        }

        /** Close jmxConnector */
        try {
            if (jmxConnector != null) {
                // The field is not cleared after close, so later calls close the same connector
                // again.
                jmxConnector.close();
            }

        } catch (Exception exp) {
            logMessage = "Error in closing connection in jmxConnector "+exp.toString();
            printOut(logMessage);
            putErrorMessageToLogfile(logMessage);
            logMessage = "";
            printOutStackTrace(exp);
            exp.printStackTrace();
            // A failure here returns early, so the rmiConnector below is not closed.
            return;
        }

        /** Close rmiConnector */
        try {
            
            // Not assigned anywhere in this class, so it stays null unless set elsewhere.
            if(rmiConnector!=null)
            {
                rmiConnector.close();
            }
        } catch (Exception exp) {
            logMessage = "Error in closing connection in rmiConnector  "+exp.toString();
            printOut(logMessage);
            putErrorMessageToLogfile(logMessage);
            logMessage = "";
            printOutStackTrace(exp);
            exp.printStackTrace();
            return;
        }

    }


    /**
     * To get the requested attribute values of all mbeans matching the object name
     * 
     * @param objName
     * @param arrayList
     * 
     * @return Hashtable with its values
     *             
     */
    protected Hashtable getData(ObjectName objName,ArrayList arrayList) {
       
        /** Hashtable to hold the attributes of each mbean */
        Hashtable cpuInfoHash           =   new Hashtable();

        /** Variable to hold attribute name */
        String attributeName             =   null;
        /** Variable to hold attribute value */
        String attributeVale            =   null;

        /** Iterating the mbeans */
        Iterator setItr                 =   null;

        // With no attribute names requested, no MBean is queried and the result is empty.
        if (  arrayList==null || arrayList.isEmpty()
                || arrayList.size() == 0) {

            return cpuInfoHash;
        }

        try {
            
            // A null query filter returns every MBean that matches the name pattern.
            Set minParm = beanServerConnection.queryMBeans(objName,null);
            /** Iterating the mbeans */
            setItr = minParm.iterator();

            while ((setItr != null) && (setItr.hasNext())) {

                /** Variable to instant each instance */
                ObjectInstance instance = (ObjectInstance) setItr.next();

                /** Hash map to hold each mbean attributes and values */
                Hashtable objAttMap = new Hashtable();

                ObjectName objName1 = instance.getObjectName();
                /** Variable to object name as string */
                printOut ("ObjectName " + objName1);
                
                String objStr = objName1.toString();
                
                MBeanInfo mbsInfo = beanServerConnection.getMBeanInfo(objName1);

                /**
                 * MBean attribute information
                 */
                MBeanAttributeInfo[] mbsAttr = mbsInfo.getAttributes();
                printOut ("MbeanInfo " + mbsInfo);
                printOut("MbeanAttri " + mbsAttr);
                for (int index = 0; index < mbsAttr.length; index++) {
                    attributeName = mbsAttr[index].getName();
                    // Every attribute is read, even ones not requested; the value is turned into a
                    // string with "" +, so a null value becomes "null".
                    attributeVale = ""
                        + beanServerConnection.getAttribute(objName1,
                        attributeName);
                   
                    printOut("Attribute name : "+attributeName+" and value " + attributeVale);

                    // Attributes not in the list are read and printed but not stored.
                    if(arrayList.contains(attributeName))
                    {
                            objAttMap.put(attributeName, attributeVale);
                    }
                 
                    
                }

                // An MBean with none of the requested attributes still gets an empty inner table,
                // so callers have to check containsKey.
                cpuInfoHash.put(objStr, objAttMap);
                printOut("MbeanData Hash : " + cpuInfoHash);
                
            }
        } catch (Exception exp) {
            logMessage = "Error itrating mbeandata  "+exp.toString();
            printOut(logMessage);
            putErrorMessageToLogfile(logMessage);
            logMessage = "";
            printOutStackTrace(exp);
            exp.printStackTrace();          
        }
        
        return cpuInfoHash;
    }

     


    /**
     * Print out the all log messages
     *
     */
    public void printOut(String msg)
    {
        // Always prints; the debug flag is fixed to true.
        printOut(msg,true);
    }
 
    /**
     * Print out the log messages when debug flag is true
     * @param msg
     * @param debug
     */
    public void printOut(String msg, boolean debug) {
        if (debug) {
            System.out.println(" >> [ "+entity +" ]"
                    + " : [ "+reportingName+" ]"
                    +" : [ "+mySDF.format(new Date())+" ]"
                    +" : >> "+msg);
            
      }
    }

    /**
     * To update the messages to Error log file.
     * 
     * @param errorMsg
     */
    public void putErrorMessageToLogfile(final String errorMsg) {
        logToErrorFile("ERROR :", reportingName + " : " + entity,
                errorMsg);
      
    }
    
    public void putInfoMessageToLogfile(final String infoMsg) {
        logToErrorFile("INFO :", reportingName + " : " + entity,
                infoMsg);
      
    }
    /**
     * To update the warning messages to Error log file.
     * 
     * @param warningMsg
     */
    public void putWarningMessageToLogfile(final String warningMsg) {
        logToErrorFile("WARNING :", reportingName + " : " + entity,
                warningMsg);
      
    }
    
    /**
     * Print the stack trace of an exception
     * @param exp
     */
    public void printOutStackTrace(Exception exp) {
        // The whole trace is built into one string, so it goes to the console and the error file
        // as a single entry.
        String stackTrace = exp.toString()+"\n";
        StackTraceElement[] stackTraceArray = exp.getStackTrace();
        for (int index = 0; index < stackTraceArray.length; index++) {
            stackTrace += stackTraceArray[index].toString() + "\n";
        }

        stackTrace = "[StackTrace] :"+stackTrace;
        System.out.println(" >> [ "+reportingName +" ]"
                    + " : [ "+entity+" ]"
                    + " : [ "+mySDF.format(new Date())+" ]"
                    + " : >> "+ stackTrace);

        logToErrorFile("ERROR :", reportingName + " : " + entity, stackTrace);

    }

    /**
     * This method removes the exponential factor in the double string.
     */
    public double removeExpAndRound(double value) {
        
        String sValue = "0.0";
        double number = 0.0;
        try 
        {

            // new BigDecimal(double) takes the exact binary value; NaN or infinity throws
            // NumberFormatException and makes the result 0.0.
            BigDecimal myBigDecimal = new BigDecimal(value);
            number = myBigDecimal.doubleValue();

            // Round it to 2 decimal places
            DecimalFormat myFormatter = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
              
            try 
            {
                // "#.##" keeps at most two decimals and never uses exponent notation; 1.23456E7
                // formats as "12345600". The formatter uses a fixed locale, so the decimal
                // separator is always a point.
                number = Double.parseDouble(myFormatter.format(number)
                        .toString());
            } catch (Exception exp) {
                number = Double.parseDouble(sValue);
            }

        } catch (Exception exp) {
            number = Double.parseDouble(sValue);
        }
       
        return number;

    }
    
   
       
    
    /**
     * To read the Service URL from the local connector file; the last line of the file is used
     * @param path
     * @return the service URL, or null if the file does not exist
     */
    
    private synchronized String readServiceURL(String path)
    {            
        file               =  new File(path);
        String urlStr      =  null;
        try
        {
            // When the server has not started, the file does not exist and null is returned.
            if (!file.exists()) return null;
                       
            dis = new DataInputStream(new FileInputStream(file));
            String temp= null;                    
            // Only the last line is kept; an empty file gives null. DataInputStream.readLine is
            // deprecated and reads each byte as one character.
            while((temp = dis.readLine())!=null)
            {
                urlStr = temp;
            
            }                         

        } catch (Exception exp) {
            exp.printStackTrace();         
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception ex) {
                printOut("Error in closing DataInputStream ");
                ex.printStackTrace();
            }
            // Cleared so a later call does not close a stream it did not open. The method is
            // synchronized because it uses this shared field.
            dis = null;
        }
        
        return urlStr;
    }
    
    /**
     * Convenience method to convert a string value to a double value
     * 
     * @param aNumberInString
     * @return aDoubleValue
     */
    protected double getDoubleValue(String aNumberInString) {
        // -5 is returned for null, blank or unparseable input, so it means no value; "abc" gives
        // -5.
        double aDoubleValue = DEFAULT_MINUS_FIVE;
        if (aNumberInString == null || aNumberInString.trim().length() == 0)
            return DEFAULT_MINUS_FIVE;
        else
            aNumberInString = aNumberInString.trim();
        try {
            aDoubleValue = Double.parseDouble(aNumberInString);
        } catch (Exception e) {
            aDoubleValue = DEFAULT_MINUS_FIVE;
        }
        return aDoubleValue;
    }


}
