import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Upload IBMDS8KLUNTest descriptors and data.
 *
 */
public class IBMDS8KLUNTest_DD extends EgTest_DD {

   boolean uploadStatus = false;
   Hashtable genericSMISLUNDDHashtable = null;

   /**
    * Constructor - calls the parent constructor.
    *
    * @param     testName   passed to the parent constructor
    */
   public IBMDS8KLUNTest_DD(String testName) {
      super(testName);
   }




   /**
    * Process DD information for a LUN.
    *
    * @param      info  tracking key; a leading "+" is stripped to look up the descriptors
    * @param      test  EgTest Object holding the descriptor table
    */

   public void healthState_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
                                  String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
      // Adds the stored descriptor lines for one LUN, then uploads the result.
      String mapKey;

      try {
         // Get the hashtable from the test object.
         // Its values are lists of descriptor strings.
         genericSMISLUNDDHashtable = ((IBMDS8KLUNTest) test).genericSMISLUNDDHashtable;

         // A key without a leading "+" looks up the empty string, which normally finds no
         // descriptors, so no lines are added.
         mapKey = "";

         if(info.startsWith("+")) {
           mapKey = info.substring(1, info.length());
         }

         ArrayList dataAL = (ArrayList) genericSMISLUNDDHashtable.get(mapKey);

         // A missing or empty list returns before the upload, so nothing is uploaded for that key.
         if (dataAL == null || dataAL.size() < 1) {
             return;
         }

         for(int i=0; i < dataAL.size() ; i++) {
             addLine((String) dataAL.get(i));
         }
      }
      catch(Exception e) {
           System.out.println("Exception in "+this.getClass().getName()+" healthState_dd(): "+e.toString());
           e.printStackTrace();
      }

      try {
         // The upload uses the original key, including the "+". Any exception is logged and
         // uploadStatus keeps its previous value.
         uploadStatus = uploadResults(methodName, measureName, reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
      } catch(Exception e) {
              logToErrorFile("Error","Exception while uploading " + this.getClass().getName());
      }

   }
}
