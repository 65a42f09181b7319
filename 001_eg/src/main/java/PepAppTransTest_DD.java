import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Uploads the per-status transaction lines that the last PepAppTransTest run collected.
 */
public class PepAppTransTest_DD extends EgTest_DD {
	boolean uploadStatus=false; 
	private PepAppTransTest obj = null;
	
	  public PepAppTransTest_DD(String inst) {
		  super(inst);
	  }
	  
	  
  /**
   * The test passed in must be a PepAppTransTest, otherwise the cast throws and no lines are
   * added.
   */
  public void No_of_transactions_dd(String dbPort, String monitName, String user, String userCategory, 
						  String userStatus, String userDB, String result, String dd2, String dd3, String dd9, EgTest test) {
		  try {
			  obj =  (PepAppTransTest)test;
			  // Drops the first character of result to get the status key used in ddHash. An empty
			  // result throws here.
			  String status = result.substring(1,result.length());
			  Hashtable ddHash = obj.ddHash;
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
			  logToErrorFile("Error", new StringBuffer().append("PepAppTransTest_DD").append(e.toString()).toString());
			  System.out.println(new StringBuffer().append("[PepAppTransTest_DD] index Exception:").append(e.toString()).toString());
			  e.printStackTrace();
		  }
		  
		  // The upload is attempted even when collecting lines failed, so a partial or empty set
		  // may be sent.
		  try {
			  uploadStatus = uploadResults( dbPort, monitName, userCategory, userStatus,
					  						userDB, result, dd2, dd3, dd9);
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
