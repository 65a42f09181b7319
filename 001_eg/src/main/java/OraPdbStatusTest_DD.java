import java.util.ArrayList;
import java.util.Hashtable;

public class OraPdbStatusTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	
	private OraPdbStatusTest obj = null ;
	
	public OraPdbStatusTest_DD(String logFile) {
		super(logFile);
	}

	public void Is_rebooted_dd(String entity_ID, String target_systemID, 
		String device_ID, String reportingName, String portNo, String sid,
		String ddInfoName, String owner, String startTime_epoch, 
		String endTime_epoch, EgTest eg_object) {
		
		try {
			obj = (OraPdbStatusTest)eg_object;
			Hashtable ddPdbStatHs = obj.ddPdbStatHash;
			 
			String pdbName = new String(ddInfoName);
			// The detailed-diagnosis name may carry a prefix before '+'. Only the part after it
			// matches the PDB name key.
			int p = pdbName.indexOf("+");
			if (p > -1)
				pdbName = ddInfoName.substring(p+1);
			
			ArrayList l = (ArrayList)ddPdbStatHs.get(pdbName);
			if (l == null || l.size()<1)
			return ;
			
			int size = l.size();

			for (int i=0; i<size;i++) {
				String dd = (String) l.get(i);
				if (dd != null && dd.length() > 0)
				addLine(dd);
			}
		}
		catch (Exception e) {
			logToErrorFile("Error"," OraPdbStatusTest_DD" +e.toString());
			e.printStackTrace();
		}
	
		
		// The upload is attempted even when no lines were added or the lookup failed.
		try {
			uploadStatus = uploadResults(entity_ID, target_systemID, reportingName, portNo, sid, ddInfoName, owner, startTime_epoch, endTime_epoch);
			if(uploadStatus)
			return ;
		} catch(Exception exc) {
			exc.printStackTrace();
			logToErrorFile("Error","OraPdbStatusTest_DD    Exception while uploading");
		}
		
	}

}
