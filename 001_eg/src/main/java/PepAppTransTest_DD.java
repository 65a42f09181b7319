/*
 * Drill-down handler for the transaction count measure. It takes the test that produced the
 * measure, finds that test's detail lines for the requested status, adds each line, then uploads
 * the collected lines.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class PepAppTransTest_DD extends EgTest_DD {
	boolean uploadStatus=false; 
	private PepAppTransTest obj = null;
	
	  public PepAppTransTest_DD(String testName) {
		  super(testName);
	  }
	  
	  
  public void No_of_transactions_dd(String methodName, String measureName, String targetHost, String reportingName, 
						  String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		  try {
			  obj =  (PepAppTransTest)test;
			  // The status is info minus its first character, and it must match a key in the
			  // test's ddHash.
			  String status = info.substring(1,info.length());
			  Hashtable ddHash = obj.ddHash;
			  // A missing map or an unknown status returns before the upload, so no drill-down
			  // data is sent.
			  if(ddHash == null) return ;

			  ArrayList ddList = (ArrayList)ddHash.get(status);
			  if(ddList==null) return ;
			  
			  for (int i=0;i<ddList.size(); i++ ){
				  String line =(String)ddList.get(i); 
				  System.out.println(new StringBuffer().append("[PepAppTransTest_DD] No_of_transactions_dd for value:").append(line).toString());
				  if (line != null) {
					  addLine(line);
					  
				  }
			   }
		  } catch (Exception e) {
			  // A failure while adding lines is only logged; the upload below still runs with the
			  // lines added so far.
			  logToErrorFile("Error", new StringBuffer().append("PepAppTransTest_DD").append(e.toString()).toString());
			  System.out.println(new StringBuffer().append("[PepAppTransTest_DD] index Exception:").append(e.toString()).toString());
			  e.printStackTrace();
		  }
		  
		  try {
			  // The upload status is printed; a failed or throwing upload ends the call after
			  // logging.
			  uploadStatus = uploadResults( methodName, measureName, reportingName, portNo,
					  						siteName, info, msmtHost, msmtTime, state);
			  System.out.println(new StringBuffer().append("PepAppTransTest_DD uploadStatus:").append(uploadStatus).toString());
			  if(!uploadStatus){
			   return;
			}
		  } catch (Exception ex) {
			  ex.printStackTrace();
			  logToErrorFile("Error","Exception while uploading");
			  return;
		  }


	  }
}
