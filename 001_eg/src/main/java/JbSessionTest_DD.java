/*
 * Builds detailed-diagnosis lines for the session test from the tables the last JbSessionTest run
 * left, then uploads them. When info is "+", every user in the overall table is listed; otherwise
 * the text after info's first character names a node whose users are listed. Each line is the user
 * name, fieldSep, and that user's session ids joined by a comma and two spaces.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JbSessionTest_DD extends EgTest_DD {
 boolean uploadStatus=false;
   public JbSessionTest_DD(String testName){
     super(testName);
   }

  public void Total_active_sessions_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,
            String info,String msmtHost,String msmtTime,String state,EgTest test){
    try{
     // The test must be a JbSessionTest; otherwise the cast throws, no line is added, and the
     // upload below still runs.
     JbSessionTest u= (JbSessionTest)test;

     System.out.println("JbSessionTest  Info\t:"+info);
     if (info.equals("+")){
      Hashtable ht_users = u.ht_ActSessUsers;
     if (ht_users!=null && ht_users.size()>0){
       Enumeration  en=ht_users.keys();
       while(en.hasMoreElements()){
         String username = (String)en.nextElement();
         ArrayList al_UserActSess = (ArrayList)ht_users.get(username);
         if (al_UserActSess!=null && al_UserActSess.size()>0){
         String key = "";
         for (int i=0;i<al_UserActSess.size();i++){
           String key_1 = (String)al_UserActSess.get(i);
           // Example: ids a and b give "a,  b"; the first id starts the string without a
           // separator.
           if (key.length()>0 && !key.equals("")){
           key = key + ",  "+key_1;
           }else{
            key = key_1;
           }
         }
       String dd = username+fieldSep+key;
         System.out.println(dd);
         addLine(dd);
         }
       }
     }
     } else{
      String chklistName = info.substring(1);
     Hashtable ht_users = u.ht_NodeDt;
     if (ht_users!=null && ht_users.containsKey(chklistName)){
      Hashtable ht_tmp_users = (Hashtable)ht_users.get(chklistName);
      if (ht_tmp_users!=null && ht_tmp_users.size()>0){
       Enumeration  en=ht_tmp_users.keys();
       while(en.hasMoreElements()){
        String username = (String)en.nextElement();
        ArrayList al_UserActSess = (ArrayList)ht_tmp_users.get(username);
        if (al_UserActSess!=null && al_UserActSess.size()>0){
         String key = "";
         for (int i=0;i<al_UserActSess.size();i++){
         String key_1 = (String)al_UserActSess.get(i);
          if (key.length()>0 && !key.equals("")){
           key = key + ",  "+key_1;
          }else{
           key = key_1;
          }
         }
        String dd = username+fieldSep+key;
        System.out.println(dd);
        addLine(dd);
        }
       }
      }
     }
     }

    }catch(Exception e){}
  // Runs even after a failure above, because that catch drops the exception without logging it.
  try{
     uploadStatus =uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
   }catch(Exception ioe){
    ioe.printStackTrace();
    logToErrorFile("Error","Exception while uploading");
   }
  }
}
