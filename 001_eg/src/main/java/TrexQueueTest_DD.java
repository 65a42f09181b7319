/*
 * Adds detailed-diagnosis lines for queue states from line lists held by a TrexQueueTest instance,
 * then uploads them. Each public *_dd method fixes one ddKey and forwards its ten strings and the
 * test to addDD in the same positions. addDD finds a per-entry map in the test's measHT, takes the
 * line list stored under ddKey, adds each line with addLine and calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class TrexQueueTest_DD extends EgTest_DD {
  /**
   * Holds only the latest upload result; each addDD call overwrites it.
   */
  boolean uploadStatus = false;
    
    public TrexQueueTest_DD(String testName){
        super(testName);
    }
    
    public void addDD (String ttime, 
                      String name, 
                      String description, 
                      String debuginfo, 
                      String tfilter, 
                      String real_info,
                      String type, 
                      String reporting_level, 
                      String device, 
                      String status, 
                      EgTest test,
                      String ddKey
                      ) {
      
      // The test must be a TrexQueueTest, otherwise this cast throws.
      TrexQueueTest egtest = (TrexQueueTest)test;
      
      String t_real_info = "";
      // real_info is filled from the wrappers' sixth argument, siteName; its leading "+" is
      // stripped to form the measHT key, e.g. "+q1" looks up "q1".
      if(real_info.startsWith("+")) {
        t_real_info = real_info.substring(1, real_info.length());
      }
      Hashtable qttrace = (Hashtable)egtest.measHT.get(t_real_info);
      // No map for this entry means no line is added and nothing is uploaded.
      if(qttrace == null){
        System.out.println("No measures HT for real info " + t_real_info);      
        return;
      }
      // Assumes the map holds ddKey; a missing entry throws at the toString below, outside the
      // try, before any line is added.
      ArrayList ddlist = (ArrayList) qttrace.get(ddKey);
      Double ddlevel = null;

      System.out.println("Got DD list " + ddlist.toString());
      
      for(int i=0; i<ddlist.size(); i++){
        String temp = (String)ddlist.get(i);
        System.out.println("TrexQueueTest DD : " + ddKey + " :  Added DD line " + temp);
        addLine(temp);
      }
      // uploadResults gets every addDD string except description, so the wrappers' targetHost is
      // not passed on.
      try{
        uploadStatus = uploadResults(ttime, name, debuginfo, tfilter, real_info, type, reporting_level, device, status);
        // A false result is only printed; unlike an exception it is not written to the error file.
        if(uploadStatus == true) {
        } else {
          System.out.println("TrexQueueTest DD : " + ddKey + "  :  Upload results failed");          
        }
      }  catch (Exception ufe){
        ufe.printStackTrace();
        System.out.println("TrexQueueTest DD : " + ddKey + "  : Exception while uploading : " + ufe.toString());
        logToErrorFile("Error", "TrexQueueTest DD : " + ddKey + "  : Exception while uploading : " + ufe.toString());
      }
      
}
    
        /**
         * The wrappers differ only in the ddKey they pass; a new queue state needs a wrapper whose
         * key matches the one looked up in the entry's map.
         */
        public void suspendingQ_dd (String methodName, String measureName, String targetHost, String reportingName, String portNo, 
                              String siteName, String info, String msmtHost, String msmtTime, String state,
                              EgTest test) {
          addDD(methodName, measureName, targetHost, reportingName, portNo, siteName, 
                info, msmtHost, msmtTime, state, test, "DD_SUSPEND_IN_PROGRESS" );
        }
    
        public void suspendedQ_dd (String methodName, String measureName, String targetHost, String reportingName, String portNo, 
                              String siteName, String info, String msmtHost, String msmtTime, String state,
                              EgTest test) {
          addDD(methodName, measureName, targetHost, reportingName, portNo, siteName, 
                info, msmtHost, msmtTime, state, test, "DD_SUSPENDED" );          
        }
    
    public void invalidQ_dd (String methodName, String measureName, String targetHost, String reportingName, String portNo, 
                             String siteName, String info, String msmtHost, String msmtTime, String state,
                             EgTest test ) {
      addDD(methodName, measureName, targetHost, reportingName, portNo, siteName, 
            info, msmtHost, msmtTime, state, test, "DD_INVALID" );      
    }
    
    public void repairingQ_dd (String methodName, String measureName, String targetHost, String reportingName, String portNo, 
                               String siteName, String info, String msmtHost, String msmtTime, String state,
                               EgTest test ) {
      addDD(methodName, measureName, targetHost, reportingName, portNo, siteName, 
            info, msmtHost, msmtTime, state, test, "DD_REPAIRING" );
    }
    
    public void rollingbackQ_dd (String methodName, String measureName, String targetHost, String reportingName, String portNo, 
                                 String siteName, String info, String msmtHost, String msmtTime, String state,
                                 EgTest test ) {
      addDD(methodName, measureName, targetHost, reportingName, portNo, siteName, 
            info, msmtHost, msmtTime, state, test, "DD_ROLLINGBACK" );      
    }
    
    public void preprocFailQD_dd (String methodName, String measureName, String targetHost, String reportingName, String portNo, 
                               String siteName, String info, String msmtHost, String msmtTime, String state,
                               EgTest test ) {
      addDD(methodName, measureName, targetHost, reportingName, portNo, siteName, 
            info, msmtHost, msmtTime, state, test, "DD_PREPROCESS_FAIL" );      
    }
    
    public void transmitFailQD_dd (String methodName, String measureName, String targetHost, String reportingName, String portNo, 
                                  String siteName, String info, String msmtHost, String msmtTime, String state,
                                  EgTest test ) {
      addDD(methodName, measureName, targetHost, reportingName, portNo, siteName, 
            info, msmtHost, msmtTime, state, test, "DD_TRANSMIT_FAIL" );      
    }
    
    public void synchFailQD_dd (String methodName, String measureName, String targetHost, String reportingName, String portNo, 
                                   String siteName, String info, String msmtHost, String msmtTime, String state,
                                   EgTest test ) {
      addDD(methodName, measureName, targetHost, reportingName, portNo, siteName, 
            info, msmtHost, msmtTime, state, test, "DD_SYNCH_FAIL" );      
    }

  
}
