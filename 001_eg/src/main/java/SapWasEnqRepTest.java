import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * SapWasEnqRepTest.java 
 *
 * This class implements an Enqueue Replication Test as per
 * the requirements for a server in an SAP WAS system.
 * The SAP webservice method used is HACheckConfig(). Please see
 * the documentation of the SOAP call for more details.
 */
public class SapWasEnqRepTest extends SapControlBase {
    
    // elements that this test looks for in the soap response from
    // SAP HACheckConfig call
    private static ArrayList elemList = new ArrayList();
    
    // all queries in this class will use the common operation name defined here
    private static String operation = "HACheckConfig";
    
    // the measure names, also used as keys of the DD table
    protected static String enabled = "enabled";
    protected static String active = "active";
    protected static String configured = "configured";
  
    
    /**
     * Measure values are 1.0 for yes and 0.0 for no.
     */
    private static final Double yesDbl = new Double(1.0);
    private static final Double noDbl = new Double(0.0);
    
    private static final ArrayList measNamesList = new ArrayList();
   
    // declaring the hashtable to hold the result for dd methods
    //the key for the top level hashtable is the instance name, the value being another hashtable
    //which has measure names as key  and the dd values as values against them.
    Hashtable ddTbl = null;
    // the following is a temporary hashtable used to hold measure values before published
    Hashtable measTbl = null;
  
    
    static {
        elemList.add("state");
        elemList.add("category");
        elemList.add("description");
        elemList.add("comment");
        
        measNamesList.add(enabled);
        measNamesList.add(active);
        measNamesList.add(configured);
    }
    
    /**
     * Constructor.
     *
     * @param args command line arguments
     */
    public SapWasEnqRepTest(String[] args) {
	super(args);
        setMeasureCount(measureCount);			
    } 
    
    /**
     * Called in order to compute the measures of this test
     *
     * @param params the test's parameter table
     */
    public void computeMeasures(Hashtable params) {       	
	debugComputeMeasures(true);  // use this method when not debugging        
    }
    
    /**
     * Computes the measures; also used for debugging.
     * 
     * IMPLEMENTATION NOTES
     * get soap request string from abstract method of parent - 
     *	getSoapRequest()
     * invoke it 
     * parse its soap response 
     * publish measures from the parsed list 
     * 
     * Also we add DD to the relevant measures
     *
     * @param addMeasures - decides whether to actually add measures
     */
    public void debugComputeMeasures(boolean addMeasures) {
        
        ArrayList parsedList = new ArrayList();
        
        // strings to hold the state, category, description, comment
        String[] msgElem = new String[6];
        String procName = "";
        String startTime = "";
        String elapsedTime = "";
        String startDate = "";
        String now="";
        
        // reset the DD and measure tables
        ddTbl = new Hashtable();
        measTbl = new Hashtable();
        double cpuUsage = 0.0;
        
        
        
        try {
            
            // get the soap response string
            String soapResponse = invokeOperation(getSoapRequest(operation),operation, wsdlUrl, os_user, os_pass);
           
            // Null or blank responses end the run with no measures and leave ddTbl and measTbl
            // empty.
            if((soapResponse == null) || (soapResponse.trim().length() == 0)) {
                printOut("Error : cannot get soap response from invokeOperation()");
                logToErrorFile("Error ", reportingName + ":" + entity, 
                        "cannot get soap response from invokeOperation()");                
                return;
            }
            
            
            
            // check for exception
            if((soapResponse.indexOf("faultcode") >= 0) || (soapResponse.indexOf("faultstring") >=0)) {
                // then there must be some fault code in the response and we should
                // return for debugging
                errMsg = getFaultMessage(soapResponse);                
                printOut("Error : " + errMsg);
                logToErrorFile("Error ", reportingName + ":" + entity, "Error : " + errMsg);
                return;
            }
            
            // parse it
            parsedList = parseXML(elemList , soapResponse , delimiter);
            
            // nothing to report if the list is empty
            if(parsedList.size() == 0) {
                printOut("Error : parsedList size is zero");
                logToErrorFile("Error", reportingName + ":" + entity, "Error : parsedList size is zero");
                return;
            }
            
            // print out the parsed list
            printOut("Output is " + parsedList.toString());
            
            String instance ="";
            String description ="";
            
            Double enqRepEnabled = noDbl;
            Double enqRepActive = noDbl;
            Double enqRepConfigured = noDbl;
            
            Hashtable instanceTbl = null;
           
            // iterate over this and get the value of desired element
            for(int i = 0 ; i < parsedList.size() ; i++) {
                
                String eachRowElem = parsedList.get(i).toString();
                
                // tokenize this String
                StringTokenizer tok = new StringTokenizer(eachRowElem , delimiter);
                
                // A row with the wrong token count is skipped; the rows after it are still read
                // and all measures gathered are published below.
                if(tok.countTokens() != elemList.size()) {
                    logToErrorFile("Error : " + entity, "No of tokens are less than elements required at : ", 
                            eachRowElem);
                    printOut("Error : " + entity + " No of tokens are less than elements required at : " + 
                            eachRowElem);
                    continue;
                } else {
                    
                    // get each token value into the string Array
                    msgElem[0] = tok.nextToken().trim();
                    msgElem[1] = tok.nextToken().trim();
                    description = tok.nextToken().trim(); 
                    msgElem[3] = tok.nextToken().trim();
                    // The "HA polling" and "state" checks must stay ahead of the plain "Enqueue
                    // replication" check, since every description matching them also contains that
                    // shorter text and would otherwise be counted as the enabled measure.
                    if(description.indexOf("Enqueue replication HA polling") > -1) {
                        instance = getInstanceName(description); 
                        if(msgElem[3].indexOf("HA polling interface configured") > -1) {                            
                            enqRepConfigured = yesDbl;
                        } else {
                            enqRepConfigured = noDbl;
                            // DD text is stored only when the check fails; the comment token
                            // explains why, and "-" fills the other measures of that instance.
                            updateTbl(ddTbl,instance, configured, msgElem[3], "-");
                        }    
                        
                        // A new instance entry starts with NaDbl for all three measures, so a
                        // measure whose row never arrives is published as NaDbl rather than 0.
                        updateTbl(measTbl, instance, configured, enqRepConfigured, NaDbl);
                        
                    } else if(description.indexOf("Enqueue replication state") > -1) {                        
                        instance = getInstanceName(description); 
                        if(msgElem[3].indexOf("Enqueue replication active") > -1) {                            
                            enqRepActive = yesDbl;
                        } else {
                            enqRepActive = noDbl;
                            updateTbl(ddTbl,instance, active, msgElem[3], "-");
                        }
                        // update measure table
                        updateTbl(measTbl, instance, active, enqRepActive, NaDbl);
                    } else if(description.indexOf("Enqueue replication") > -1) {                        
                        instance = getInstanceName(description); 
                        if(msgElem[3].indexOf("Enqueue replication enabled") > -1) {                            
                            enqRepEnabled = yesDbl;
                        } else {
                            enqRepEnabled = noDbl;
                            updateTbl(ddTbl,instance, enabled, msgElem[3], "-");
                        }
                        // update measure table
                        updateTbl(measTbl, instance, enabled, enqRepEnabled, NaDbl);
                    }                    
                }                
            }
            
            //start publishing the measures
            // get a set of all the instance names
            Enumeration enumKeys = measTbl.keys();
            Double val = null;
            ArrayList measList = null;
            Hashtable tbl = null;
            // we'll have a list of all the values and pass it to addNewMeasure
            
                        
            while(enumKeys.hasMoreElements()) {
                instance = (String)enumKeys.nextElement();
                // get the table for this instance
                tbl = (Hashtable)measTbl.get(instance);
                // now get the values
                measList  = new ArrayList();
                
                for(int i=0; i<measNamesList.size(); i++) {
                    // Values are added in measNamesList order (enabled, active, configured), which
                    // fixes the order addNewMeasure receives them in.
                    measList.add((Double)tbl.get((String)measNamesList.get(i)));
                }
                
                printOut("Adding measure " + measList + " for instance " + instance);
                if(addMeasures) {
                    addNewMeasure(instance, measList);
                }
            }        
            
            printOut("DD table = " + ddTbl.toString());  
            
        } catch (Exception e) {
            printOut("ERROR : " + entity + ": Exception in computeMeasures " + e.toString());
            logToErrorFile("ERROR", entity, ": Exception in computeMeasures " +e.toString());
            e.printStackTrace();
        }
        
       
    } // end of debugComputeMeasures
    
    /**
     * Lazily creates the per-instance table with defaultValue under all three measure names, then
     * overwrites one measure. Repeated rows for the same instance and measure keep the last value.
     */
    void updateTbl(Hashtable tbl, String instance, String measure, Object value, Object defaultValue) {
       
        Hashtable instanceTbl = (Hashtable)tbl.get(instance);
        if(instanceTbl == null) {
            instanceTbl = new Hashtable();
            // add default values
            instanceTbl.put(this.enabled, defaultValue);
            instanceTbl.put(this.active, defaultValue);
            instanceTbl.put(this.configured, defaultValue);
            
            // put this table back in the main table
            tbl.put(instance, instanceTbl);
        }
        // now update this table with the latest measure / value pairs
        instanceTbl.put(measure, value);
    }
    
    // Description : Enqueue replication enabled (INSTANCE)
    // Description : Enqueue replication state (INSTANCE ; 22 2 )
    // Description : Enqueue replication HA polling interface configured (INSTANCE)
    String getInstanceName(String desc) {
        String instName = "";
        boolean foundPropers = false;
        int opening = -1;
        int closing = -1;
        
        opening = desc.indexOf("(");
        if(opening > -1) {
            closing = desc.indexOf(")");
            if(closing > -1) {
                // Takes the text between the first "(" and the first ")". For "Enqueue replication
                // state (INSTANCE ; 22 2 )" the suffix from ";" on is dropped and the rest trimmed,
                // so state rows key the same instance as the enabled and configured rows. If
                // ")" comes before "(", substring throws.
                instName = desc.substring(opening+1, closing);
                int semi = instName.indexOf(";");
                if(semi > -1) {
                    instName = instName.substring(0, semi).trim();
                }
                printOut("parsed instance name " + instName + " from description " + desc);
                foundPropers = true;
            }
        }
        
        if(foundPropers) {
            return instName;
        } else {
            printOut("Error : Could not parse instance name from description " + desc);
            // Rows whose instance cannot be parsed are all grouped under the single key "UNKNOWN".
            return "UNKNOWN";
        }
    }
    
    
    /**
     * This method exists only to help debug
     */
    public static void main(String[] args) {
        SapWasEnqRepTest obj = new SapWasEnqRepTest(args);
        
        obj.decryptPassword();
      
        // Passing false parses and prints the results without publishing measures.
        obj.debugComputeMeasures(false);
        
    }
    
    
} // end of SapWasEnqRepTest
