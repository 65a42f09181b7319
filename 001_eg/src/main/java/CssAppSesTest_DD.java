/*
 * Expands one application-session measure into a readable detail row. Current_session_state_dd
 * finds the session's #-joined codes in the DDHash of the CssAppSesTest passed in, turns each of
 * the three codes into a word and uploads the single row. An empty or absent DDHash ends the call
 * with nothing uploaded.
 */
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
 Detailed diagnosis for the current state of application sessions established with CSS.
*/

public class CssAppSesTest_DD extends EgTest_DD{

 public CssAppSesTest_DD(String testId){
     super(testId);
 }
 public boolean uploadStatus=false;

 /**
  * Returns -1 for null, empty or non-numeric text; -1 matches none of the codes below, so it
  * yields an empty field.
  */
 private int getValue(String val){
  int retVal=-1;
  if(val!=null&&val.length()>0){
   try{
    retVal=Integer.parseInt(val.trim());
   }catch(Exception ex){
    ex.printStackTrace();
   }
  }
  return retVal;
 }

 public void Current_session_state_dd (String methodName,
                    String measureName,
                    String targetHost,
                    String reportingName,
                    String portNo,
                    String siteName,
                    String info,
                    String msmtHost,
                    String msmtTime,
                    String state,
                    EgTest test){
  Hashtable DDHash= ((CssAppSesTest)test).DDHash;
  if(DDHash==null||DDHash.size()==0)return;
  // The first character of info is dropped to form the DDHash key. A key with no
  // entry leaves str null, and the tokenizer then throws.
  String str=(String)DDHash.get(info.substring(1));
  StringTokenizer tk=new StringTokenizer(str,"#");

  String val1="";
  String val2="";
  String val3="";
  // Three tokens are read whenever more than one exists. With one token or none, all three values
  // stay empty and map to -1.
  if(tk.countTokens()>1){
   val1=tk.nextToken();
   val2=tk.nextToken();
   val3=tk.nextToken();
  }
  int intVal1=getValue(val1);
  int intVal2=getValue(val2);
  int intVal3=getValue(val3);

  String tmp1="";
  String tmp2="";
  String tmp3="";
  // Codes 0 and 1 map to a word for each field; for example "0#1#0" gives authNone, encryptMd5hash
  // and rcmdEnable. Any other code leaves its field empty.
  if(intVal1==0)tmp1="authNone";
  else if(intVal1==1)tmp1="authChallenge";
  if(intVal2==0)tmp2="encryptNone";
  else if(intVal2==1)tmp2="encryptMd5hash";
  if(intVal3==0)tmp3="rcmdEnable";
  else if(intVal3==1)tmp3="rcmdDisable";

  addLine(tmp1+fieldSep+tmp2+fieldSep+tmp3);
  try{
   uploadStatus=uploadResults( methodName,
                           measureName,
                           reportingName,
                           portNo,
                           siteName,
                           info,
                           msmtHost,
                           msmtTime,
                           state);
   if(uploadStatus){
   }
   else{
   }
  }catch(Exception ex){
   // An upload exception is only printed and is not reported to the caller.
   ex.printStackTrace();
  }
 }
}
