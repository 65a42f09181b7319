import java.util.ArrayList;
import java.util.Hashtable;

public class BobiConnSvrTest_DD extends EgTest_DD{
	boolean uploadStatus = false;
	//BobiConnSvrTest is the class where measures are created for test BobiConnSvrTest 
	//and desired disr strings for the same test are geneated. In additon after processing is
	//done in tha test all the desried disr strings are added to relevant hashtables
	//and this hashtable is public.
	//get a reference to that and add relevant desired disr strings to resultTable in ths class
	//and call upload using super class and specify result params accordingly.
	Hashtable connServerHealthStHT = new Hashtable();

	public BobiConnSvrTest_DD(String arg) {
		super(arg);
	}
	
	/**
	 * Adds the DD strings of the entity and uploads the results.
	 */
	public void healthState_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,
							  String siteName,String info,String msmtHost,String msmtTime
							  ,String state,EgTest objTest ) {	
		//get the hashtable which has the DD strings per server
		try {
			// Works only when objTest is a BobiConnSvrTest; any other type throws, is caught, and
			// the upload still runs.
			connServerHealthStHT = ((BobiConnSvrTest)objTest).connServerHealthStHT;
			String key = "";
			// Entities without a leading "+" give the empty key, which finds no DD strings.
			if(info.startsWith("+")){
				key = info.substring(1,info.length());
			}
			ArrayList ddStrings = (ArrayList)connServerHealthStHT.get(key);
			// Returning here skips the upload for entities that have no DD strings.
			if(ddStrings == null || ddStrings.size() < 1)
				return;
			for(int i = 0; i <ddStrings.size();i++){
				String curr_DD = (String)ddStrings.get(i);
				addLine(curr_DD);
			}
		}catch(Exception e) {
			System.out.println("Exception in "+getClass().getName()+" :"+e.toString());
			e.printStackTrace();
		}
		// Reached after DD lines were added, or after an exception while adding them.
		try {
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus){
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading "+getClass().getName());
		}
	}
}
