/*
 * Uploads the detail records collected by NAUSDCloneOpsTest, with one method per measure.
 * Running_ops_dd reads the test's runlist and Failed_ops_dd reads its errorlist. Each adds every
 * record as a line and then calls uploadResults, so the test's computeMeasures must have filled
 * the lists first.
 */
import java.util.ArrayList;

public class NAUSDCloneOpsTest_DD extends EgTest_DD
{
   public NAUSDCloneOpsTest_DD(String str)
   {
      super(str);
   }

   boolean uploadStatus = false;
   private NAUSDCloneOpsTest system = null;

   /**
    * Nothing is uploaded when the list is null or empty; the test argument must be a
    * NAUSDCloneOpsTest, otherwise the cast throws and the exception is logged.
    */
   public void Running_ops_dd(String methodName, String measureName, String targetHost,
                              String reportingName, String portNo,          
                              String siteName, String info,
                              String msmtHost, String msmtTime, String state, EgTest test)
   {
      try
      {
         ArrayList list2;
         system = (NAUSDCloneOpsTest)test;
         ArrayList list = system.runlist;
         if(list == null || list.size() == 0) return;
         list2 = list;
         String s2;
         if(list2 != null)
         {
          for(int i=0; i < list2.size(); i++)
          {
            s2 = (String)list2.get(i);
            // Each record is one fieldSep-joined string built by computeMeasures.
            addLine(s2);
          }
         }
         uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
                                siteName, info, msmtHost,
                                msmtTime, state);
         if(uploadStatus) list = null;
      }
      catch(Exception e)
      {
         logToErrorFile("[NAUSDCloneOpsTest_DD].OperStatus_dd()",
            "Exception while uploading "+e.toString());
      }
   }
   /**
    * Same flow as Running_ops_dd, but over errorlist, which holds only failures not seen in
    * earlier calls.
    */
   public void Failed_ops_dd(String methodName, String measureName, String targetHost,
                              String reportingName, String portNo,          
                              String siteName, String info,
                              String msmtHost, String msmtTime, String state, EgTest test)
  {
      try
      {
         ArrayList list2;
         system = (NAUSDCloneOpsTest)test;                                   
         ArrayList list = system.errorlist;
         if(list == null || list.size() == 0) return;
         list2 = list;
         String s2;
  
         if(list2 != null)
         {
          for(int i=0; i < list2.size(); i++)
          {
            s2 = (String)list2.get(i);
            addLine(s2);
          }
         }
         uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
                                siteName, info, msmtHost,
                                msmtTime, state);
         if(uploadStatus) list = null;
      }
      catch(Exception e)
      {
         logToErrorFile("[NAUSDCloneOpsTest_DD].OperStatus_dd()",
            "Exception while uploading "+e.toString());
      }
  }
}
