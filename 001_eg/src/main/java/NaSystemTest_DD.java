/*
   This class contains the data drive methods
*/

public class NaSystemTest_DD extends EgTest_DD{

   //flag to keep track of upload status
   boolean uploadStatus = false;


   /**
    * Passes the test name to EgTest_DD unchanged.
    */
   public NaSystemTest_DD(String testName) {
      super(testName);
   }




   /**
    * Uploads one line that joins status and statusMsg with fieldSep, both read from the
    * NaSystemTest passed as t, so computeMeasures must have run first. When either value is empty,
    * nothing is added or uploaded.
    */
   public void Global_status_dd(String methodName,
                                String measureName,
                                String targetHost,
                                String reportingName,
                                String portNo,
                                String siteName,
                                String info,
                                String msmtHost,
                                String msmtTime,
                                String state,
                                EgTest t)
   {
      // Passing a test of any other type makes this cast throw ClassCastException.
      NaSystemTest systemTest = (NaSystemTest)(t);
      if(systemTest.status != null && systemTest.status.length() != 0 &&
         systemTest.statusMsg != null && systemTest.statusMsg.length() != 0)
      {


         addLine(systemTest.status + fieldSep + systemTest.statusMsg);
         try
         {
            // uploadStatus keeps the returned result; on an exception it keeps its earlier value
            // and the error is logged.
            uploadStatus = uploadResults(methodName,
                                         measureName,
                                         reportingName,
                                         portNo,
                                         siteName,
                                         info,
                                         msmtHost,
                                         msmtTime,
                                         state);
         }
         catch(Exception e)
         {
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
         }
      }

   }



}
