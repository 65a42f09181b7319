/*
 * Uploads detail lines for unhealthy processing servers collected by BobiDPSvrStTest.
 * healthState_dd takes the test instance, reads its dpServerHealthStHT table, and looks up the
 * entry whose key is the line argument without its leading "+". Each stored string is added with
 * addLine, then uploadResults sends them with the given metadata and its result is kept in
 * uploadStatus.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class BobiDPSvrStTest_DD extends EgTest_DD {
  /**
   * Holds the result of the last uploadResults call; false until one is made.
   */
  boolean uploadStatus = false;
    /**
     * Overwritten with the test's table on each call, so its starting value is not read.
     */
    Hashtable dpServerHealthStHT = new Hashtable();

  /*****************************************************************************
    CONSTRUCTOR
   *****************************************************************************/
  public BobiDPSvrStTest_DD(String testName){
    super(testName);
  }

  /*****************************************************************************
    healthState_dd()
    
      Calls upload.
   *****************************************************************************/
  public void healthState_dd(       String dataType,
                                   String category,
                                   String type,
                                   String unit,
                                   String entityHandler,
                                   String periodHandler,
                                   String line,
                                   String component,
                                   String producer,
                                   String millisec,
                                   EgTest test)
  {
    try {
      /* Retrieving stored variable */
      dpServerHealthStHT = ((BobiDPSvrStTest) test).dpServerHealthStHT;
      /* Send actual dedata to file: for each measure level */
      String  reportingName = "";
      // Example: line "+srv1.xcproc" gives key "srv1.xcproc"; a line without "+" leaves the key
      // empty, which only matches an entry stored under an empty name.
      if(line.startsWith("+")){
        reportingName = line.substring(1,line.length());
      }
      ArrayList nameAR = (ArrayList)dpServerHealthStHT.get(reportingName);
        // This return leaves the method before uploadResults, so an object with no stored lines
        // uploads nothing.
        if ( nameAR == null || nameAR.size() < 1 ) { return ; }
        for ( int i = 0 ; i < nameAR.size() ; i++ ) {
          addLine((String)nameAR.get(i));
      }
    }
    catch(Exception e) {
      // A failed cast or lookup is printed here, and control still goes on to the upload below.
      System.out.println("Exception in " + this.getClass().getName() +" :"+ e.toString() ) ;
      e.printStackTrace();
    }
    try{
      uploadStatus = uploadResults(dataType,
                                   category,
                                   unit,
                                   entityHandler,
                                   periodHandler,
                                   line,
                                   component,
                                   producer,
                                   millisec);
    }
    catch(Exception e){
      // Upload failures are logged and uploadStatus keeps its previous value.
      super.logToErrorFile("Error","Exception while uploading " + this.getClass().getName());
    }
  }
}
