/*
 * Produces detailed-diagnosis output for OraEjbTest: it takes the home directory from the info
 * field, fetches the measure lines the owning test stored for it, turns commas into the field
 * separator, adds each line and uploads the result.
 */
import java.util.Vector;

import com.eg.EgConfigInfo;

public class OraEjbTest_DD extends EgTest_DD
{

        
         boolean uploadStatus = false;



 public OraEjbTest_DD(String name)
 {
         super(name);
 }
 
 
 /**
  * Returns without output when info has no separator or no lines are stored for that home
  * directory; an exception during upload is logged, not thrown.
  */
 public void Bean_creations_dd(String methodName, String measureName, String targetHost,
                 String reportingName, String portNo, String siteName,
                 String info, String msmtHost, String msmtTime, String state,
                 EgTest owner)
 {

          
         // The owner must be an OraEjbTest; any other type makes this cast throw
         // ClassCastException.
         OraEjbTest ejbTest = (OraEjbTest) owner;
        
         int i_comp = info.indexOf(EgConfigInfo.infoFieldSeparator);

     if (i_comp < 0) return;

         // Everything after the first separator is the home directory key.
         String home_dir = info.substring(i_comp+1);
         Vector vToDisp = ejbTest.getMeasuresForDD(home_dir);

 
         if (vToDisp == null || vToDisp.size() <= 0)
                 return;

         String vline = null;

         for (int i = 0; i < vToDisp.size(); i++){
                 vline = (String) vToDisp.get(i);
                 vline = findAndReplace(vline,",",fieldSep);
                 addLine(vline);
         }

         try{
                 uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,
                                siteName,info,msmtHost,msmtTime,state);
                 if (uploadStatus == false){};
         }catch(Exception ui_e){
                 logToErrorFile("Error", "Exception while uploading");
         }
         

 }





 /**
  * Replaces every non-overlapping match from left to right, e.g. 'a,b,c' with ',' replaced by ';'
  * gives 'a;b;c'; text without a match comes back unchanged.
  */
 public String findAndReplace(String origText, String findThis, String replaceWith)
 {
         StringBuffer newText = new StringBuffer();
         String remainingText = origText;

         int repMarker;
         while ( (repMarker = remainingText.indexOf(findThis) ) > -1 )
         {
                 newText.append(remainingText.substring(0, remainingText.indexOf (findThis) ) ).append(replaceWith);
                 remainingText = remainingText.substring(remainingText.indexOf (findThis) + findThis.length(), remainingText.length());
         }
         if (remainingText.length() > 0)
                 newText.append(remainingText);

         return newText.toString();
 }




}
