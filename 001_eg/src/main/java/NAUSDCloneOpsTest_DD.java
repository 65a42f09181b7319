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
    * Uploads one line per running clone from the test's runlist; it returns without uploading when
    * the list is null or empty.
    */
   public void Running_ops_dd(String obj, String objstr, String msg,
                              String node, String l_wrkobj,          
                              String obj_instance, String workflow_item,
                              String repl, String sev, String grp, EgTest test)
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
            addLine(s2);
          }
         }
         uploadStatus = uploadResults(obj, objstr, node, l_wrkobj,
                                obj_instance, workflow_item, repl,
                                sev, grp);
         // Only the local reference is cleared; system.runlist keeps its entries until the test
         // rebuilds it.
         if(uploadStatus) list = null;
      }
      catch(Exception e)
      {
         logToErrorFile("[NAUSDCloneOpsTest_DD].OperStatus_dd()",
            "Exception while uploading "+e.toString());
      }
   }
   /**
    * Uploads one line per newly failed clone from the test's errorlist, under the same empty-list
    * and exception handling as the running list.
    */
   public void Failed_ops_dd(String obj, String objstr, String msg,
                              String node, String l_wrkobj,          
                              String obj_instance, String workflow_item,
                              String repl, String sev, String grp, EgTest test)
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
         uploadStatus = uploadResults(obj, objstr, node, l_wrkobj,
                                obj_instance, workflow_item, repl,
                                sev, grp);
         // As with the running list, system.errorlist itself is left unchanged.
         if(uploadStatus) list = null;
      }
      catch(Exception e)
      {
         logToErrorFile("[NAUSDCloneOpsTest_DD].OperStatus_dd()",
            "Exception while uploading "+e.toString());
      }
  }
}
