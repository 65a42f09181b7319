/*
 * Is_rebooted_dd takes the text after '+' in info as the PDB name and adds each non-empty downtime
 * line that the OraPdbStatusTest instance stored for that PDB. It then uploads the result. When no
 * line exists, it returns before uploading.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraPdbStatusTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	
	private OraPdbStatusTest obj = null ;
	
	public OraPdbStatusTest_DD(String testName) {
		super(testName);
	}

	public void Is_rebooted_dd(String methodName, String measureName, 
		String targetHost, String reportingName, String portNo, String siteName,
		String info, String msmtHost, String msmtTime, 
		String state, EgTest eg_object) {
		
		try {
			obj = (OraPdbStatusTest)eg_object;
			Hashtable ddPdbStatHs = obj.ddPdbStatHash;
			 
			String pdbName = new String(info);
			// Example: info "CDB1+SALES" gives "SALES"; without '+' the whole info is used.
			int p = pdbName.indexOf("+");
			if (p > -1)
				pdbName = info.substring(p+1);
			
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
	
		
		// Also reached after a lookup exception, so an upload is still attempted then.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
			return ;
		} catch(Exception exc) {
			exc.printStackTrace();
			logToErrorFile("Error","OraPdbStatusTest_DD    Exception while uploading");
		}
		
	}

}
