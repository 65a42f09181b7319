import java.util.ArrayList;
import java.util.Hashtable;

public class EthernetStatsTest_DD extends EgTest_DD {
	boolean uploadStatus=false;
	public EthernetStatsTest_DD(String testName) {
		super(testName);
	}
	
	/**
	 * Adds the link status details of the interface and uploads the results.
	 * The interface key is taken from info when it starts with "+".
	 */
	public void link_status_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest t) {
		try {
			String com_name = null;
			Hashtable  ddlink_status = ((EthernetStatsTest) t).ddlink_status;
			if (  ddlink_status == null || ddlink_status.size() == 0 ) 
				return;
			if (info.startsWith("+"))
				com_name = info.substring(1);
			// com_name stays null unless info starts with "+", so the lookup then runs with a null
			// key; a Hashtable throws on that and the catch below swallows it.
			ArrayList dd_data = (ArrayList) ddlink_status.get(com_name);
			if ( (dd_data == null) || (dd_data.size() < 3) ) 
				return;
			String param1 = (String)dd_data.get(0);
			String param2 = (String)dd_data.get(1);
			String param3 = (String)dd_data.get(2);
			
			
			// The three values are joined with fieldSep into one line, in stored order; entries
			// shorter than three were skipped above.
			addLine(	param1+fieldSep+
						param2+fieldSep+
						param3
			);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		try {
			// Runs even when no line was added, since it sits outside the first try; targetHost is not
			// passed on.
			uploadStatus = uploadResults(methodName,measureName,reportingName, portNo, siteName, info,msmtHost,msmtTime,state);
			if(uploadStatus) return;
			
		} catch ( Exception e ) {
			logToErrorFile("Error","Exception while uploading Ethernet Status Test");
		}
		
	  }
}
