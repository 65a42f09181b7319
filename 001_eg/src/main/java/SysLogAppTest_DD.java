import java.util.ArrayList;
import java.util.Hashtable;

public class SysLogAppTest_DD extends EgTest_DD {
	boolean uploadStatus =false;

	public SysLogAppTest_DD(String dddataType) {
		super(dddataType);
	}
	
	/**
	 * Writes one row per matched log line for the key, with '~' replaced by the field separator.
	 */
	public void No_of_messages_dd(String name,String testName, String category, String nodeType, String nodeName, String serverName, String keyName, String startTime, String endTime, String freqInMinutes,EgTest obj1) {
		Hashtable ddContents=((SysLogAppTest)obj1).getDDContents();
		if(ddContents==null || ddContents.size()==0) {
			// Returns without uploading when there is nothing to report.
			return;
		}
		// The first character of keyName is always dropped, so a one-character key looks up ""; an
		// empty keyName throws.
		ArrayList ddcal=(ArrayList)ddContents.get(keyName.substring(1, keyName.length()));
		if(ddcal==null || ddcal.size()==0) {
			return;
		}
		int size=ddcal.size();
		String str="";
		String item="";
		for(int x=0;x<size; x++) {
			str=(String)ddcal.get(x);
			item=findAndReplace(str, "~", fieldSep);
			addLine(item);
		}
		try {
			// Upload failures are only logged.
			uploadStatus = uploadResults(name,testName, nodeType, nodeName, serverName, keyName, startTime, endTime, freqInMinutes);
			if(uploadStatus) {
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading the SysLogAppTest DD contents");
		}
		
	}
}
