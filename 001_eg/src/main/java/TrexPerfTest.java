/*
 * Fetches an alert tree over SOAP, picks out the entries of its performance section and reports
 * sixteen numeric measures in a fixed order. debugComputeMeasures drives each run. It sends the
 * request and stops on a fault or missing tags. It then parses the reply into delimiter-joined
 * entries and writes their values into a map seeded by getInitMeas. Memory and disk values are
 * divided by 1024 before the map is flattened in measNamesList order and passed to addNewMeasure.
 * isPerfSection and measureHash are reset at the start of every run.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TrexPerfTest extends SapControlBase {
  
  /**
   * Fields read from each response entry; parseXML joins them in this order, which is why the loop
   * takes tokens as name, actual value, description, time.
   */
  private static final ArrayList elemList = new ArrayList();
  private static Hashtable requestTypes = new Hashtable ();
  private static String operation = "GetAlertTree";
  
  Hashtable measureHash = new Hashtable ();
  
  /**
   * Loaded once per class by the first constructor; the empty length is the "not yet loaded"
   * marker.
   */
  private static String fieldSep = new String ("");
  /**
   * Lock for the one-time load of fieldSep; new String gives an object not shared with any
   * interned literal.
   */
  private static String sync0 = new String ("x");
  
  /**
   * Turns true once the "Performance" entry is passed; reset each run so a second run starts
   * outside the section.
   */
  boolean isPerfSection = false;
  /**
   * Holds the same sixteen names that getInitMeas seeds, so every reported slot has a value even
   * when the response omits it.
   */
  private static final ArrayList measNamesList = new ArrayList();
  
  static {
    elemList.add("Name");
    elemList.add("ActualValue");
    elemList.add("Description");
    elemList.add("Time");
    
    // order of the reported measures
    measNamesList.add("SEARCH COUNT");
    measNamesList.add("INDEXING COUNT");
    measNamesList.add("MERGE COUNT");
    measNamesList.add("UNLOAD COUNT");
    measNamesList.add("SEARCH TIME");
    measNamesList.add("INDEXING TIME");
    measNamesList.add("MERGE TIME");
    measNamesList.add("INDEXSERVER PINGTIME");
    measNamesList.add("INDEXSERVER THREADS");
    measNamesList.add("INDEXSERVER HANDLES");
    measNamesList.add("INDEXSERVER MEMORY");
    measNamesList.add("QUEUESERVER MEMORY");
    measNamesList.add("RFCSERVER MEMORY");
    measNamesList.add("MEMORY USED");
    measNamesList.add("DISK USED");
    measNamesList.add("CPU");
    
    
  }
  
  
  public TrexPerfTest(String argv[]) {
    super(argv);
    // Double-checked: the outer test skips the lock once loaded, the inner one stops two threads
    // from both loading the separator.
    if(fieldSep.length() == 0) {
      synchronized (sync0) {
        if(fieldSep.length() == 0) {
          fieldSep = new EgTesterInfo("agent").getDDSeparator1();
        }
      }
    }
  }
  
  /**
   * A measure absent from the response is therefore sent as NaDbl, not as null.
   */
  private Hashtable getInitMeas() {
    //add default values for each measure
    Hashtable meas = new Hashtable();
    
    meas.put("CPU", NaDbl);
    meas.put("MEMORY USED", NaDbl);
    
    meas.put("INDEXSERVER MEMORY", NaDbl);
    meas.put("QUEUESERVER MEMORY", NaDbl);
    meas.put("RFCSERVER MEMORY", NaDbl);
    meas.put("DISK USED", NaDbl);
    meas.put("SEARCH COUNT", NaDbl);
    meas.put("INDEXING COUNT", NaDbl);
    meas.put("MERGE COUNT", NaDbl);
    meas.put("UNLOAD COUNT", NaDbl);
    meas.put("SEARCH TIME", NaDbl);
    meas.put("INDEXING TIME", NaDbl);
    meas.put("MERGE TIME", NaDbl);
    meas.put("INDEXSERVER PINGTIME", NaDbl);
    meas.put("INDEXSERVER THREADS", NaDbl);
    meas.put("INDEXSERVER HANDLES", NaDbl);
    
    
    return meas;
  }
  
  /**
   * computeMeasures computes and reports the measures of this test.
   * @param params Hashtable
   * 
   */
  public void computeMeasures(Hashtable params) {
    debugComputeMeasures(params, true);
  }

  
  /**
   * With sendMeas false the run parses and prints but reports nothing, as main uses it. Each error
   * branch prints and returns before addNewMeasure.
   */
  public void debugComputeMeasures(Hashtable params, boolean sendMeas) {
    
    Hashtable meas = getInitMeas();
    int rtype = -1;
    ArrayList<Double> measures2 = new ArrayList<Double> ();
    
    Hashtable color2num = new Hashtable();
    
    ArrayList traceLevel2num = new ArrayList();
    
    isPerfSection = false;
    
    measureHash = new Hashtable();
    
    try{
      String operationResp = invokeOperation(getSoapRequest(operation), operation, wsdlUrl, null, null);
      // The branches below treat 1 as tags present, 0 as no output and -1 as tags missing.
      int haveRspOut = checkForExactSoapResponse(elemList, operationResp, "<tree/>");
      
      if(operationResp != null && operationResp.trim().length() != 0) {
        if(operationResp.indexOf("faultcode") >= 0 || operationResp.indexOf("faultstring") >= 0) {
          errMsg = getFaultMessage(operationResp);
          printOut("Error " + entity + " : " + errMsg);
          return;
        }
        
      
        if(haveRspOut == 1) {
          
          ArrayList parsedList = parseXML(elemList, operationResp, this.delimiter); //ordered by elemList
          
          if(parsedList.size() == 0) {
            printOut("Error " + entity + " : in parsedList " + parsedList);
            
            return;
          }
          
          String state = "";
          StringTokenizer stok = null;
          String name = null;
          String desc = null;
          String time = null;
          Double dblVal = null;
          // the performance entries follow the "Performance" entry and end before "Alerts"
          for(int i = 0; i < parsedList.size(); i++ ) {
            String list_item = (String)parsedList.get(i);
            if(!isPerfSection) {
              // The marker entry itself is skipped; each later entry is parsed as a measure.
              if(list_item.startsWith("Performance")) {
                isPerfSection = true;
              }
            } else {
              if(list_item.startsWith("Alerts")) {
                break;
              }
              // Each entry needs four non-empty fields: StringTokenizer skips empty tokens, so a
              // blank field makes nextToken throw, and the outer catch ends the run with nothing
              // reported.
              stok = new StringTokenizer(parsedList.get(i).toString(), this.delimiter );
              // Upper-cased so "Search Count" lands on the seeded "SEARCH COUNT" key; names
              // outside that list are stored but never reported.
              name = stok.nextToken().toUpperCase();
              state = stok.nextToken();
              desc = stok.nextToken();
              time = stok.nextToken();
              
              StringTokenizer stok1 = new StringTokenizer(desc, " ");
              // Only the first word of the description is the number, e.g. "512 MB" gives 512.0.
              String valstr = stok1.nextToken();
              
              dblVal = getDblVal(valstr, name);
              
              printOut(" >> PERF MEASURES : state = " + state + ",name = " + name + ", desc = " + desc + ", time = " + time + ", double value = " + dblVal.toString());
              meas.put(name, dblVal);
            }
          } // for i
          
          convMBtoGB(meas, "MEMORY USED");
          convMBtoGB(meas, "INDEXSERVER MEMORY");
          convMBtoGB(meas, "QUEUESERVER MEMORY");
          convMBtoGB(meas, "RFCSERVER MEMORY");
          convMBtoGB(meas, "DISK USED");
          
          Double m0=null, m1=null;
          
          measures2 = new ArrayList<Double> ();
          // This loop fixes each measure's position in the reported list.
          for(int i=0; i<measNamesList.size(); i++){
            String m = (String) measNamesList.get(i);
            measures2.add((Double)meas.get(m));
          }         
          
          if(sendMeas) {
            addNewMeasure(measures2);         
          }
          
          printOut("meas Tbl is ");
          printOut(meas.toString()); 
          
          return;
        } else if(haveRspOut == 0) {
          printOut("No output for: " + entity);
          return;
        } else if(haveRspOut == -1) {
          String methodOutput = "Error : Specified tags are not available in SoapResponse : ";
          methodOutput += entity + " : Elements List = " + elemList + "and SoapResponse = " + operationResp;
          printOut(methodOutput);
          return;
        } else {
          printOut("Unknown Error occured. Please debug.");
          return;
        }
      } else {
        printOut("Error " + entity + " : cannot get soap response from invokeOperation()");
        return;
      }
    } catch(Exception e) {
      // Any exception, parse failures included, is printed, logged to the error file and
      // swallowed.
      printOut("ERROR : " + entity + " Exception in computeMeasures :: " + e);
      logToErrorFile("ERROR : ", entity, "Exception in computeMeasures :: " + e);
      e.printStackTrace();
    }
  }
  
  //////////////

  public void convMBtoGB(Hashtable vals, String name){
    // Divides in place by 1024, e.g. 2048 becomes 2.0; a missing key is set to NaDbl, and a NaDbl
    // value is left undivided.
    Double v0 = ((Double)vals.get(name));
    if(v0==null){
      vals.put(name, NaDbl);
      return;
    }
    if(v0.doubleValue() == NaDbl.doubleValue()){
      return;
    }
    
    double v1 = v0/1024.0;
    vals.put(name, new Double(v1));
  }
  
  /**
   * Negative numbers and unparsable text both give NaDbl, e.g. "-1" and "n/a", but only the second
   * is logged.
   */
  public Double getDblVal(String tok, String name) {
    Double dblVal = null;
    try {
      dblVal = new Double(tok);
      if(dblVal < 0) {
        dblVal = NaDbl;
      }
    } catch (Exception e) {
      printOut("Exception parsing value for " + name + " " + tok + " : " + e.toString() );
      logToErrorFile("ERROR", entity + " : " + reportingName, "Exception parsing value for " + name + " " + tok + " : " + e.toString());
      dblVal = NaDbl;
      return dblVal;
    }
    
    return dblVal;
  }
  
  /**
   * freeTest is used to free up any resources used during the measurement of this EGTest.
   * 
   */
  public void freeTest() {
    // Only measureHash is reset; the static lists and fieldSep persist.
    measureHash = new Hashtable();
  }
  
  public static void main(String argv[]) {
    (new TrexPerfTest(argv)).debugComputeMeasures(null, false);
  }
  
}
