import java.util.Hashtable;

public class LtmVServerTest_DD extends EgTest_DD {
	boolean uploadStatus=false;

    private LtmVServerTest sensor=null; 
	

	public LtmVServerTest_DD(String szRptName) {
		super(szRptName);
	}

	public void VsStatus_dd(String id, String category, String value, String timestamp,
			   String label, String name,
                String description,String dType,
				   String instID, String unit, EgTest obj) {
		try {

			this.sensor = (LtmVServerTest)obj;
			// Drops the first character of description to form the ddHash key.
			String lastIndex=description.substring(1,description.length());
			Hashtable tempHash=sensor.ddHash; 
			 if(tempHash==null)
			   return; 
			String ddInfo=(String)tempHash.get(lastIndex);
             // Detail text is added only when the key exists, but results are uploaded either way.
             if(ddInfo != null)
			   addLine(ddInfo);
			uploadStatus = uploadResults(id,category,timestamp,label,name,description,dType,instID,unit);
			if(uploadStatus){
				return;
			}
			
		} catch(Exception e) {
			logToErrorFile("[LtmVServerTest_DD].OperStatus_dd()","Exception while uploading "+e.toString());
		}
	}
	
	
}
