/*
 * Writes the detail report for one transaction status of TuxedoTransTest and uploads it. It takes
 * the status from the site name, copies each detail line that the test stored under that status
 * into the report, then uploads the result.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class TuxedoTransTest_DD extends EgTest_DD {
	
	boolean uploadStatus = false;
	private TuxedoTransTest obj = null;

	public TuxedoTransTest_DD(String testUid) {
		super(testUid);
	}

	/** This measure has Detail Report **/
	 public void No_of_transactions_dd(
		String methodName,
		String measureName,
		String targetHost,
		String reportingName,
		String portNo,	
		String siteName,
		String info,
		String msmtHost,
		String msmtTime,
		String state,
		EgTest TestObject
	 ) {


		 try{

			obj = (TuxedoTransTest) TestObject;
			// Drops the first character; example "+TMGACTIVE" gives "TMGACTIVE". An empty site
			// name throws here.
			String key =  siteName.substring(1,siteName.length());
			
			Hashtable ddHash = obj.ddHash;
			if (ddHash == null) {
				// These early returns skip the upload below.
				return; 
			}
 			ArrayList ddList = (ArrayList) ddHash.get(key);
			if (ddList==null) {

				return ;
			}
			for (int i=0;i< ddList.size();i++) {
				String ddStr = (String) ddList.get(i);
				System.out.println("[TuxedoTransTest_DD] No_of_transactions_dd for value:"+ddStr);
				if (ddStr != null ) addLine(ddStr);
				
			}
			
			
			
			
 		 } catch (Exception e) {
			logToErrorFile("Error", "TuxedoTransTest_DD" + e.toString());
			System.out.println("[TuxedoTransTest_DD] index Exception:"+e.toString());
			e.printStackTrace();
		 }

	 	// The upload runs even if reading the detail lines threw.
	 	try{
				uploadStatus = uploadResults(
					methodName,
					measureName,
					reportingName,
					portNo,
					siteName,
					info,
					msmtHost,
					msmtTime,
					state
					);
	
				System.out.println("TuxedoTransTest_DD uploadStatus:"+uploadStatus);

				if (uploadStatus) {	
				}

			}catch(Exception e){
				e.printStackTrace();	
				logToErrorFile("Error","Exception while uploading");
			}

	}

}
