/*
 * Builds the drilldown for a virtual server: VsStatus_dd looks up the status text stored in ddHash
 * by the LtmVServerTest instance passed as obj, adds it as a line, and then uploads the results.
 */
import java.util.Hashtable;

public class LtmVServerTest_DD extends EgTest_DD {
	boolean uploadStatus=false;

    private LtmVServerTest sensor=null; 
	

	public LtmVServerTest_DD(String testName) {
		super(testName);
	}

	public void VsStatus_dd(String methodName, String measureName, String targetHost, String reportingName,
			   String portNo, String siteName,
                String info,String msmtHost,
				   String msmtTime, String state, EgTest obj) {
		try {

			// obj must be an LtmVServerTest, or the cast throws and the catch below logs it.
			this.sensor = (LtmVServerTest)obj;
			// Drops the first character of info to form the ddHash key.
			String lastIndex=info.substring(1,info.length());
			// For example, info "xweb1" gives the key "web1"; an empty info makes substring throw,
			// which the catch logs.
			Hashtable tempHash=sensor.ddHash; 
			 if(tempHash==null)
			   return; 
			String ddInfo=(String)tempHash.get(lastIndex);
             if(ddInfo != null)
			   addLine(ddInfo);
			// Uploads whether or not a status line was found.
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus){
				return;
			}
			
		} catch(Exception e) {
			logToErrorFile("[LtmVServerTest_DD].OperStatus_dd()","Exception while uploading "+e.toString());
		}
	}
	
	
}
