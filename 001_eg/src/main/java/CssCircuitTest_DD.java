/*
 * Turns one circuit measure into a detail row giving its interface type and state.
 * Interface_type_dd reads the circuit's column 4 and 5 codes from the DDHash of the CssCircuitTest
 * passed in, maps each code to a word and uploads the row. An absent or empty DDHash ends the call
 * with no upload.
 */
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
 Detailed diagnosis for the current state of CSS circuits.
*/

public class CssCircuitTest_DD extends EgTest_DD{

 public CssCircuitTest_DD(String testId){
     super(testId);
 }
 public boolean uploadStatus=false;

 /**
  * Returns -1 for null, empty or non-numeric text, which matches no code below and so leaves the
  * field empty.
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

 public void Interface_type_dd (String methodName,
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
  Hashtable DDHash= ((CssCircuitTest)test).DDHash;
  if(DDHash==null||DDHash.size()==0)return;
  // The first character of info is dropped to rebuild the circuit-name key used in
  // DDHash.
  String str=(String)DDHash.get(info.substring(1));
  StringTokenizer tk=new StringTokenizer(str,"#");

  String val1="";
  String val2="";
  // Two tokens are read whenever more than one exists; otherwise both values stay empty, parse to
  // -1 and give empty fields.
  if(tk.countTokens()>1){
   val1=tk.nextToken();
   val2=tk.nextToken();
  }
  int intVal1=getValue(val1);
  int intVal2=getValue(val2);

  String tmp1="";
  String tmp2="";
  // Listed type codes map to names; for example "6#3" yields ethernet and active-ipEnabled. An
  // unlisted code leaves its field empty.
  if(intVal1==6)tmp1="ethernet";
  else if(intVal1==18)tmp1="ds1";
  else if(intVal1==22)tmp1="console";
  else if(intVal1==23)tmp1="ppp";
  else if(intVal1==30)tmp1="ds3";
  else if(intVal1==32)tmp1="frameRelay";
  else if(intVal1==81)tmp1="ds0";
  else if(intVal1==82)tmp1="ds0Bundle";
  else if(intVal1==108)tmp1="pppMultilink";
  else if(intVal1==117)tmp1="ge";
  else if(intVal1==1000)tmp1="tunnel";
  else if(intVal1==1001)tmp1="vlan";


  if(intVal2==0)tmp2="down-ipDisabled";
  else if(intVal2==1)tmp2="active-ipDisabled";
  else if(intVal2==2)tmp2="down-ipEnabled";
  else if(intVal2==3)tmp2="active-ipEnabled";

  // Only one row is added per call, then uploaded with the caller's measurement details.
  addLine(tmp1+fieldSep+tmp2);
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
