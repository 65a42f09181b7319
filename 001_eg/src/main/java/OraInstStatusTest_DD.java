/**
 * Used for dumping Oracle Instance Status measurements to the data store.
 */
public class OraInstStatusTest_DD extends EgTest_DD {//Start of OraInstStatusTest_DD

  boolean uploadStatus=false;
  /**
   * Constructor to be used to instantiate <code>OraInstStatusTest_DD</code> instance.
   */
  public OraInstStatusTest_DD(String     entity) {
    super(entity);
  }

  /**
   * Method to upload measurements to the data store.
   */
public void Availability_dd(String  methodName,
                String     measureName,
                String     targetHost,
      String     reportingName,
                String     portNo,
                String     siteName,
                String     info,
                String     msmtHost,
                String     msmtTime,
                String     state,
                         EgTest    engine ) {

            // The engine must be an OraInstStatusTest; diagnosis lines come from its instDDList,
            // and nothing is uploaded when that list is empty.
            OraInstStatusTest  inst = (OraInstStatusTest) engine;

   if(inst.instDDList == null || inst.instDDList.size() ==0)
     return;

      try {
         // Lines are added in collection order, so the error marker still separates stdout lines
         // from stderr lines.
         for(int i=0;i<inst.instDDList.size();i++){
           String strTemp = (String)inst.instDDList.get(i);
           System.out.println("[OraInstStatusTest_DD] strTemp====>"+strTemp);
           addLine((String)inst.instDDList.get(i));
         }

      } catch(Exception e) {
         e.printStackTrace();
      }
      try{
              // The upload runs even if adding lines failed, so the lines added before the failure
              // are still sent.
              uploadStatus = uploadResults(
            methodName,
            measureName,
            reportingName,
            portNo,
            siteName,
            info,
      msmtHost,
      msmtTime,
      state);
      } catch(Exception e) {
    e.printStackTrace();
         logToErrorFile("Error","Exception while uploading");
      }
      return;
 }

}//End of OraInstStatusTest_DD
