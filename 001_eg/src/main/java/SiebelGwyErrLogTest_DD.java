/*
 * Serves the recent-errors drill-down for the gateway log. The info value is the key into the
 * test's h_patternsAL table. Every non-empty string in the matching nested lists is passed to
 * addLine, and uploadResults then sends the result. An empty or null table, an absent key or a
 * null entry returns before any upload. An exception during upload is printed and recorded with
 * logToErrorFile.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SiebelGwyErrLogTest_DD extends EgTest_DD {
  boolean uploadStatus = false;

 public SiebelGwyErrLogTest_DD(String testName)
  { super(testName); }

 
public void Num_recent_errors_dd (String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info, String msmtHost, String msmtTime, String state, EgTest test) {
/*
 * Accessing the h_patternsAL Hashtable of the AlertLogTest
 */

 String keyTobeAccessed = info;
 // test must be a SiebelGwyErrLogTest for this cast to succeed.
 Hashtable h_patternsAL = ((SiebelGwyErrLogTest)test).h_patternsAL;
 if(h_patternsAL == null || h_patternsAL.size() == 0) {
   // Do nothing if no entry found
 }
 else {
   if(! ((SiebelGwyErrLogTest)test).h_patternsAL.containsKey(keyTobeAccessed)) {
     return;
   }

   ArrayList alist = (ArrayList)((SiebelGwyErrLogTest)test).h_patternsAL.get(keyTobeAccessed);
   if(alist == null) {
    return;
   }
   int alistSize = alist.size();
   for(int ii = 0; ii < alistSize; ii++) {
     // Outer entries are lists of strings, and null ones are passed over.
     ArrayList patternList = (ArrayList)alist.get(ii);
     if(patternList != null) {
       for(int jj=0; jj < patternList.size(); jj++) {
         String tmp = (String)patternList.get(jj);
	 if(tmp.length() == 0) {
	    continue;
	 }

	 addLine(tmp);
       }
     }
   }

  try {
     uploadStatus = uploadResults(methodName, measureName , reportingName, portNo, 
       siteName, info, msmtHost, msmtTime, state);
     if(!uploadStatus) {
       return;
     }
   } catch(Exception e) {
     e.printStackTrace();
     logToErrorFile("Error", "Exception while uploading");
     return;
	 }  
 }

}
}
