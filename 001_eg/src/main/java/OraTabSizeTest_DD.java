/*
 * Uploads the detail rows gathered by OraTabSizeTest: Tables_count_dd copies each entry of that
 * test's ddMeasures in with addLine, then calls uploadResults with the measurement context.
 */
import java.util.ArrayList;


public class OraTabSizeTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	
	public OraTabSizeTest_DD(String testName){
		super(testName);
	}//end constructor

	public void Tables_count_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,
    String info,String msmtHost,String msmtTime,String state,EgTest test){
		 
			//Passing the measureinfo ArrayList from the OraTabSizeTest.java file to the ArrayList defined here
			ArrayList temp = ((OraTabSizeTest)test).ddMeasures;
	 	
			// No rows means nothing to upload, so uploadResults is never called.
			if (temp== null || temp.size()==0){ 
				 return;
			}
	
			for (int i = 0; i<temp.size(); i++){
				 addLine((String)temp.get(i));
			}
		
			try{ 
				 uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,
				 info,msmtHost,msmtTime,state);
		     
				 if (uploadStatus) return;
			}catch(Exception e){
				// Upload errors are logged and printed, not rethrown.
				logToErrorFile("Error: OraTabSizeTest_DD","Exception while uploading"+e.toString());
				e.printStackTrace();
			}
	   
		}
}
