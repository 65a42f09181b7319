/*
 * Uploads detail lines for four measures of a MsSqlSesResTest: memory usage, CPU time, wait time
 * and IO time. Each method casts the test object, picks one of its four detail tables, strips a
 * leading '+' from info to form the key, and passes every stored line to addLine. It then calls
 * uploadResults. If the key has no lines, the method returns before uploading, and any exception,
 * including a failed cast, is printed to the console.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MsSqlSesResTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;
    int count = 0;

    public MsSqlSesResTest_DD(String testName)
    {
           super(testName);
           System.out.println("MsSqlSesResTest_DD started");
    }

    /**
     * Uploads dd info for Avg_Mem_Usage.
     */
    public void Avg_Mem_Usage_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info,String msmtHost, String msmtTime, String state, EgTest obj1)
    {

           try {
                      Hashtable memHashtable = ((MsSqlSesResTest)obj1).ddMemHashtable;
                      String info_temp = "";

                      // strip the leading '+' from the info
                      if(info.startsWith("+")){
                        info_temp = info.substring(1,info.length());
                      }

                      ArrayList ddInfo_al = (ArrayList)memHashtable.get(info_temp);

                      // if arrayList is null or size < 1, return
                      if(ddInfo_al == null || ddInfo_al.size() < 1) {
                         return ;
                      }

                      int size = ddInfo_al.size();

                      // Lines are added without a null or empty check, unlike
                      // MsSqlQueryWaitTest_DD.
                      for(int i = 0; i < size; i++) {

                                   String line = (String)ddInfo_al.get(i);
                                   addLine(line);
                      }

                 // Only reached when at least one line was added.
                 uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

                 if(uploadStatus) {
                 }

           }catch(Exception e) {
                      System.out.println("Exception in MsSqlSesResTest_DD.Avg_Mem_Usage_dd():"+e.toString());
                      e.printStackTrace();
          }
    }

    /**
     * Uploads dd info for Avg_Cpu_Time
     */
    public void Avg_Cpu_Time_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info,String msmtHost, String msmtTime, String state, EgTest obj1)
    {

           try {
                     Hashtable cpuHashtable = ((MsSqlSesResTest)obj1).ddCpuHashtable;
                     String info_temp = "";

                     // strip the leading '+' from the info
                     if(info.startsWith("+")){
                     info_temp = info.substring(1,info.length());
                     }

                     ArrayList ddInfo_al = (ArrayList)cpuHashtable.get(info_temp);

                     // if arrayList is null or size < 1, return
                     if(ddInfo_al == null || ddInfo_al.size() < 1) {
                         return ;
                     }

                     int size = ddInfo_al.size();

                     for(int i = 0; i < size; i++) {
                          String line = (String)ddInfo_al.get(i);
                          addLine(line);
                     }

                 uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

                 if(uploadStatus) {
                 }

           }catch(Exception e) {
                      System.out.println("Exception in MsSqlSesResTest_DD.Avg_cpu_time_dd():"+e.toString());
                      e.printStackTrace();
          }
    }

    /**
    * Uploads dd info for avg_wait_time
    */
   public void Avg_Wait_Time_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info,String msmtHost, String msmtTime, String state, EgTest obj1)
   {

          try {
                    Hashtable waitTimeHashTable = ((MsSqlSesResTest)obj1).ddWaitTimeHashtable;
                    String info_temp = "";

                    // strip the leading '+' from the info
                    if(info.startsWith("+")){
                       info_temp = info.substring(1,info.length());
                    }

                    ArrayList ddInfo_al = (ArrayList)waitTimeHashTable.get(info_temp);

                    // if arrayList is null or size < 1, return
                    if(ddInfo_al == null || ddInfo_al.size() < 1) {
                       return ;
                    }

                    int size = ddInfo_al.size();

                    for(int i = 0; i < size; i++) {
                       String line = (String)ddInfo_al.get(i);
                       addLine(line);
                    }

                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

                if(uploadStatus) {
                }

          }catch(Exception e) {
                     System.out.println("Exception in MsSqlSesResTest_DD.Avg_wait_time_dd():"+e.toString());
                     e.printStackTrace();
         }
   }

   /**
   * Uploads dd info for avg_IO_Time
   */
  public void Avg_io_time_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info,String msmtHost, String msmtTime, String state, EgTest obj1)
  {

         try {
                   Hashtable IOWaitTimeHashtable = ((MsSqlSesResTest)obj1).ddIOWaitTimeHashtable;
                   String info_temp = "";

                   // strip the leading '+' from the info
                   if(info.startsWith("+")){
                       info_temp = info.substring(1,info.length());
                   }

                   ArrayList ddInfo_al = (ArrayList)IOWaitTimeHashtable.get(info_temp);

                   // if arrayList is null or size < 1, return
                   if(ddInfo_al == null || ddInfo_al.size() < 1) {
                       return ;
                   }

                   int size = ddInfo_al.size();

                   for(int i = 0; i < size; i++) {
                      String line = (String)ddInfo_al.get(i);
                      addLine(line);
                   }

               uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

               if(uploadStatus) {
               }

         }catch(Exception e) {
                    System.out.println("Exception in MsSqlSesResTest_DD.Avg_wait_time_dd():"+e.toString());
                    e.printStackTrace();
        }
  }
}
