/**
 * Writes the row strings an OraExtentsTest run left in outList or largeList as detail lines and
 * uploads them, one method per measure; nothing is written when the count is zero or below, or
 * when the list is null or empty.
 */
public class OraExtentsTest_DD extends EgTest_DD   {
  boolean uploadStatus = false;

  public OraExtentsTest_DD(String n){
    super(n);
  }

  public void Cannot_extend_objects_dd(String methodName, String measureName, String targetHost,
                                       String reportingName,String portNo, String siteName,
                                       String info, String msmtHost, String msmtTime,
                                       String state,EgTest egt){


    OraExtentsTest et  = (OraExtentsTest) egt;
    if(et.outExtents <= 0 || et.outList == null)
      return;

   int numOfElement = et.outList.size();
   if(numOfElement==0) return;

    for(int i =0; i< numOfElement; i++){
      this.addLine((String)(et.outList.get(i)));
    }
    try{
       // A failed upload is logged, and uploadStatus keeps the last result returned.
       uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
       if(uploadStatus)
            return;
    }catch(Exception e){
      e.printStackTrace();
      logToErrorFile("Error","Exception while uploading");
    }
     return;
  }

    public void Large_extent_objects_dd(String methodName, String measureName, String targetHost,
                                        String reportingName,String portNo, String siteName,
                                        String info, String msmtHost, String msmtTime,
                                        String state,EgTest egt){

      OraExtentsTest et = (OraExtentsTest) egt;
      if(et.largeExtents <= 0 ||et.largeList == null)
        return;

      int numOfElement = et.largeList.size();
      if(numOfElement==0) return;


      // Added in reverse, so the query's ascending ORDER BY EXTENTS puts the segments with the
      // most extents first.
      for(int i =numOfElement-1; i>=0; i--){
        this.addLine((String)(et.largeList.get(i)));
      }
      try{
           uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
           if(uploadStatus)
                return;
         }catch(Exception e){
           e.printStackTrace();
           logToErrorFile("Error","Exception while uploading");
         }
   }

}
