/*
 * Polls the SOAP operation "GetProcessList", splits each returned process row into six delimited
 * fields, and turns each row into four measures keyed by the process description, plus one
 * "Summary" row. State is kept across runs. prevElapsedtime holds each process's last elapsed
 * seconds so the next run can tell whether the time grew. ddHash gathers detail text for processes
 * that are not GREEN; AsAbapProcessTest_DD reads it and freeTest resets it. The summary row takes
 * the instance status from a second SOAP call, made through getOverallInstanceStatus, together
 * with the Dispatcher or jstart row's values. computeMeasures publishes the measures, while main
 * only prints them.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AsAbapProcessTest extends SapControlBase{

    private   static  String operation = "GetProcessList";
    
    /**
     * Description to last elapsed seconds (Double); it survives between runs and is never cleared,
     * so the first run for a process sees no entry.
     */
    Hashtable prevElapsedtime = new Hashtable();
    /**
     * Description to "statusText, starttime, elapsedtime" joined by fieldSep, only for non-GREEN
     * processes; entries stay until freeTest replaces the table.
     */
    Hashtable ddHash = new Hashtable();
    private ArrayList elemList = new ArrayList();
    private Hashtable summary_meas_tbl = null;

    public AsAbapProcessTest(String[] args)
    {
       super(args);
       setMeasureCount(4);
       // The order here is the order of the fields in each parsed row and the order the tokens are
       // read below, so adding or moving a name shifts every field after it.
       elemList.add("description");
       elemList.add("dispstatus");
       elemList.add("textstatus");
       elemList.add("starttime");
       elemList.add("elapsedtime");
       elemList.add("pid");
       
    }

    public void computeMeasures(Hashtable params)
    {
      debugComputeMeasures(true);
   
    }

    /**
     * With debugFlag false every value is still computed and printed, but addNewMeasure is never
     * called.
     */
    public void debugComputeMeasures (boolean debugFlag) {


      String name             = "";
      String info             = "";
      double totalParWp       = 0.0;
      double totalActWp       = 0.0;
      int    idx              = 0;
      String infoWpType       = "";
      String infoThreadNumber = "";
      String infoWpType1      = "";
      String infoWpCPUTime    = "";
      String infoWpElapsedTime = "";
      String infoWpHeapMemory ="";

      try {
          ArrayList list = new ArrayList();
          ArrayList rfclist = new ArrayList();
           String infoWpDescription = "";
          
          String soapEnv  = getSoapRequest(operation);
         
          String soapResp = invokeOperation (soapEnv, operation, wsdlUrl,os_user,os_pass);
     
          if (soapResp == null || soapResp.trim().length() == 0) 
          {
            printOut("Error AsAbapProcessTest : cannot get soap response from invokeOperation()");
            logToErrorFile("Error",entity+":"+reportingName," AsAbapProcessTest : cannot get soap response from invokeOperation()");
            return;
          }
          if (soapResp.indexOf("faultcode")>=0 || soapResp.indexOf("faultstring")>=0) {
            errMsg = getFaultMessage (soapResp);
            printOut("Error AsAbapProcessTest : "+errMsg);
            logToErrorFile("ERROR",entity,"AsAbapProcessTest : "+errMsg);
            return;
          } 
          
        // A reply lacking either text is treated as unusable and logged in full instead of parsed.
        if (soapResp.indexOf("description") <0 || soapResp.indexOf("name") < 0) {
            printOut("Error AsAbapProcessTest : "+soapResp);
            logToErrorFile("ERROR",entity,soapResp);
              return;
        } 
          
        printOut("got success response");

        ArrayList resultList = parseXML(elemList, soapResp,delimiter);
        printOut ("parsed List is " +resultList);
        
        double minutes = 0.0;
        double prevElapTime=0.0;
        String status="-5";
        
        if(resultList.size() > 0)
        {
            int listSize = resultList.size();
            ArrayList imetrics = null;
            summary_meas_tbl = new Hashtable();
            String infoWoTwo = null;
           
            for(int i=0;i<listSize;i++){
                printOut("Row"+i+": "+resultList.get(i));
                imetrics = new ArrayList();
                infoWoTwo ="";
                // StringTokenizer drops empty fields, so a blank column makes the row shorter; the
                // count check only logs, and a later nextToken on a short row throws, which the
                // outer catch turns into a log entry for the whole run.
                StringTokenizer st = new StringTokenizer(resultList.get(i).toString(),delimiter);
                if (st.countTokens() != elemList.size()){
                    printOut("ERROR : No of tokens are less than the elements passed for " + resultList.get(i));
                    logToErrorFile("ERROR ", "No of tokens are less than the elements passed for ", resultList.get(i).toString());
                }
               String description = st.nextToken();
               if(description == null || description.trim().length()==0){
                  printOut("ERROR : Info is null or empty for " + resultList.get(i));
                  logToErrorFile("ERROR ", "Info is null or empty for ", resultList.get(i).toString());
                  // Stops the row loop, but the summary below is still built from the rows already
                  // stored.
                  break;
               }
               
                String dispstatus = st.nextToken();
                if(dispstatus == null || dispstatus.trim().length()==0)
                dispstatus = "Not Available";
                
                if(!dispstatus.equalsIgnoreCase("Not Available"))
                    dispstatus= replace(dispstatus,"SAPControl-","");
                
                String textstatus = st.nextToken();
                
                // message part after the comma is shown in the detail display
                String statusText;
                // The comma must be at index 3 or later: "Running, Message Server ok" gives
                // "Message Server ok", while a comma at index 0 to 2 or no comma gives "Not
                // Available".
                if(textstatus != null && textstatus.indexOf(",") >= 3){
                    statusText = textstatus.substring(textstatus.indexOf(",")+1,textstatus.length());
                }
                else
                    statusText = "Not Available";
                
                statusText=statusText.trim();  
           
                String starttime = st.nextToken();
                
                if(starttime == null || starttime.trim().length()==0)
                starttime = "Not Available";
                
                starttime  = convertTimeStampForEG(starttime,"yyyy MM dd HH:mm:ss");
                
                String elapsedtime = st.nextToken();
                
                if(elapsedtime == null || elapsedtime.trim().length()==0)
                elapsedtime = "Not Available";
           
                String processid = st.nextToken();
                
                if(processid == null || processid.trim().length()==0)
                processid = "Not Available";
                
                
                
                // Example: an elapsed time worth 5400 seconds gives minutes = 90.0, which becomes
                // the fourth measure.
                double timeInseconds = getSecondsFromElapsedTime(elapsedtime);
                
                minutes  = timeInseconds/60.0;
                
                if(prevElapsedtime.get(description)!= null){
                    prevElapTime = Double.parseDouble(prevElapsedtime.get(description).toString());
                }else{
                    prevElapTime = 0.0;
                }
             
                // A missing or zero previous value gives -5. Previous 3600 s and now 3660 s gives
                // 1 (grew). Previous 3600 s and now 120 s gives 2.
                if(prevElapTime == 0.0)
                    status = "-5";
                else if(prevElapTime < timeInseconds )
                        status = "1";
                    else
                        status = "2";
                
                // Stored only after the comparison, so the next run compares against this run's
                // value.
                prevElapsedtime.put(description,new Double( timeInseconds));
                String displayParam = statusText+fieldSep+starttime+fieldSep+elapsedtime;
                
                if(!dispstatus.equalsIgnoreCase("GREEN"))
                    ddHash.put(description,displayParam);
                
                // Display status code: GREEN 1, YELLOW 2, RED 3, GRAY 4, anything else (including
                // "Not Available") -5.
                imetrics.add(new Double(dispstatus.equalsIgnoreCase("GREEN")?1.0:
                    dispstatus.equalsIgnoreCase("YELLOW")?2.0:
                    dispstatus.equalsIgnoreCase("RED")?3.0:
                    dispstatus.equalsIgnoreCase("GRAY")?4.0:-5.0));
                // Text status code: 2 when it contains "Stopped", otherwise 1 when it contains
                // "Running", otherwise -5; "Stopped" is checked first.
                imetrics.add(new Double(textstatus.indexOf("Stopped") >= 0 ?2.0:textstatus.indexOf("Running") >= 0 ? 1.0 : -5.0));
                // status is the string "-5", "1" or "2", parsed here into a Double.
                imetrics.add(new Double(status));
                imetrics.add(new Double(minutes));

                // A repeated description overwrites the earlier row here, though each row was
                // already published separately below.
                summary_meas_tbl.put(description,imetrics);
                printOut("Got measure for "+description+" : "+imetrics);

                if(debugFlag) addNewMeasure(description, imetrics);
            
          }
          
          // Hashtable key order is unspecified, so if both Dispatcher and jstart are present,
          // which one supplies val1 to val3 depends on that order.
          Enumeration enumeration = summary_meas_tbl.keys();
          
          ArrayList summary_metrics = new ArrayList();
          double metricValue = -5.0;
          // val3 starts at Double.MAX_VALUE to mark "no Dispatcher or jstart minutes found"; the
          // marker is turned into -5 after the loop.
          double val1 = -5.0, val2 = -5.0, val3 =Double.MAX_VALUE;
          for(int i=1;enumeration.hasMoreElements();){
          String key = (String)enumeration.nextElement();
          ArrayList rowData = (ArrayList)summary_meas_tbl.get(key);
          if(rowData == null){
             continue;
          }
   
          double curval1 = ((Double)rowData.get(0)).doubleValue();
          double curval2 = ((Double)rowData.get(1)).doubleValue();
          double curval3 = ((Double)rowData.get(2)).doubleValue();
          double curval4 = ((Double)rowData.get(3)).doubleValue();

          if(curval1 != -5.0 && metricValue < curval1)
             metricValue = curval1;

          // From the Dispatcher or jstart row only: val1 takes its text-status code and val2 its
          // elapsed-trend code.
          if(key.equalsIgnoreCase("Dispatcher") || key.equalsIgnoreCase("jstart")){
                val1 = curval2;
                val2 = curval3;
              }
 
          if(curval4 != -5.0)
            if(key.equalsIgnoreCase("Dispatcher") || key.equalsIgnoreCase("jstart"))
                val3=curval4;
              
        }

        if(val3==Double.MAX_VALUE)
            val3=-5.0;
        
        // The order httpPort then dispstatus matches the order getOverallInstanceStatus reads the
        // tokens in.
        ArrayList elem = new ArrayList();
        elem.add("httpPort");
        
         elem.add("dispstatus"); 
    
         double status1 = getOverallInstanceStatus("GetSystemInstanceList",elem);
         // Summary row order: instance status, text status, elapsed trend, minutes.
         summary_metrics.add(new Double(status1));
         summary_metrics.add(new Double(val1));
         summary_metrics.add(new Double(val2));
         summary_metrics.add(new Double(val3));
        printOut("For info SUMMARY : " + summary_metrics);
    
        if(debugFlag)  addNewMeasure("Summary",summary_metrics);
          
           
        } else{
            
        // Reached when parsing yields no rows; the inherited faultcode and faultstring fields are
        // logged as they stand.
        logToErrorFile("Error","GetProcessListTest", "FaultCode="+faultcode+" and FaultString ="+faultstring);
         
        printOut("DEBUG : FaultCode="+faultcode+" and FaultString ="+faultstring);
        }
       
    } catch (Exception e) {
      logToErrorFile("Error :","GetProcessListTest:computeMeasures ",e.toString());
      printOut("Error : GetProcessListTest:computeMeasures " + e.toString());
      e.printStackTrace();
    }
  }
    
    public void freeTest() {
      // Replacing the table drops this cycle's detail lines, so the next run's detail display
      // starts empty.
      ddHash = new Hashtable();
     }
    
    
    public static void main(String[] args){
        AsAbapProcessTest ph = new AsAbapProcessTest(args);
              
        ph.debugComputeMeasures(false);
          
        return;
    }

         /**
          * Returns -5 on an empty reply, a SOAP fault, a reply lacking httpPort or dispstatus, or
          * when no row's first field equals sapport. Otherwise it maps that row's dispstatus to 1
          * to 4 like the process rows do; if several rows match, the last one wins.
          */
         public double getOverallInstanceStatus(String operation,ArrayList elem)
  {
        
        double status = -5.0;
        
        int listSize =-5;
        ArrayList resultList = new ArrayList();
        String soapResp = null;
         
        String soapEnv  = getSoapRequest(operation);
      
        soapResp = invokeOperation (soapEnv, operation, wsdlUrl,os_user,os_pass);
        
        if (soapResp == null || soapResp.trim().length() == 0) 
        {
              printOut("Error AsAbapProcessTest : cannot get soap response from invokeOperation()");
              logToErrorFile("Error",entity+":"+reportingName," AsAbapProcessTest : cannot get soap response from invokeOperation()");
            return status;
        }
        if (soapResp.indexOf("faultcode")>=0 || soapResp.indexOf("faultstring")>=0) {
            errMsg = getFaultMessage (soapResp);
              printOut("Error AsAbapProcessTest : "+errMsg);
              logToErrorFile("ERROR",entity,"AsAbapProcessTest : "+errMsg);
            return status;
        } 
          
        if (soapResp.indexOf("httpPort") <0 || soapResp.indexOf("dispstatus") < 0) {
              printOut("Error AsAbapProcessTest : "+soapResp);
              logToErrorFile("ERROR",entity,soapResp);
              return status;
        }
          
        printOut("got success response");
       
        resultList = parseXML(elem, soapResp,delimiter);
        printOut ("parsed List is " +resultList);
       
        if(resultList.size() > 0)
        {
            listSize = resultList.size();
             String infHeapMemory = null;
             String infAbapMemory = null;
             
            for(int i=0;i<listSize;i++){
                StringTokenizer st = new StringTokenizer(resultList.get(i).toString(),delimiter);
                if (st.countTokens() != elem.size()){
                    printOut("ERROR : No of tokens are less than the elements passed for " + resultList.get(i));
                    logToErrorFile("ERROR ", "No of tokens are less than the elements passed for ", resultList.get(i).toString());
                }
                
                // The first field is the httpPort value, compared with sapport below.
                String name = (String)st.nextElement();
              
                 if(name == null || name.trim().length()==0){
                        continue;
                 }
            
                // only the instance on the monitored SAP port counts
                if(!name.equals(sapport))
                continue;
                
                String dispstatus = st.nextToken(); 
                if(dispstatus == null || dispstatus.trim().length()==0)
                dispstatus = "Not Available";
                if(!dispstatus.equalsIgnoreCase("Not Available"))
                dispstatus= replace(dispstatus,"SAPControl-","");
                
                status=((dispstatus.equalsIgnoreCase("GREEN")?1:
                                             dispstatus.equalsIgnoreCase("YELLOW")?2:
                                         dispstatus.equalsIgnoreCase("RED")?3:
                                         dispstatus.equalsIgnoreCase("GRAY")?4:-5));
           }    
        }
        
    
        return status;
  }
}
