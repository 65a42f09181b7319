/*
 * Writes detail lines for one key from SysLogAppTest's map, with fieldSep put in place of "~",
 * then uploads them. Unlike the process detail class, it returns without uploading when the map or
 * the key's list is empty.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SysLogAppTest_DD extends EgTest_DD {
	boolean uploadStatus =false;

	public SysLogAppTest_DD(String testName) {
		super(testName);
	}
	
	public void No_of_messages_dd(String methodName,String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest obj1) {
		Hashtable ddContents=((SysLogAppTest)obj1).getDDContents();
		// An early return here also skips the upload.
		if(ddContents==null || ddContents.size()==0) {
			return;
		}
		// The first character of info is always dropped, so a one-character key looks up ""; an
		// empty info throws.
		ArrayList ddcal=(ArrayList)ddContents.get(info.substring(1, info.length()));
		if(ddcal==null || ddcal.size()==0) {
			return;
		}
		int size=ddcal.size();
		String str="";
		String item="";
		for(int x=0;x<size; x++) {
			str=(String)ddcal.get(x);
			// findAndReplace is given fieldSep as the replacement for "~" in each stored entry.
			item=findAndReplace(str, "~", fieldSep);
			addLine(item);
		}
		try {
			uploadStatus = uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus) {
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading the SysLogAppTest DD contents");
		}
		
	}
}
