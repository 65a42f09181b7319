import java.util.ArrayList;
import java.util.Hashtable;

public class EthernetStatsTest_DD extends EgTest_DD {
	boolean uploadStatus=false;
	public EthernetStatsTest_DD(String pattern) {
		super(pattern);
	}
	
	/**
	 * Adds the link status details of the interface and uploads the results.
	 * The interface key is taken from arg6 when it starts with "+".
	 */
	public void link_status_dd(String name, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7, String arg8, String arg9, EgTest t) {
		try {
			String com_name = null;
			Hashtable  ddlink_status = ((EthernetStatsTest) t).ddlink_status;
			if (  ddlink_status == null || ddlink_status.size() == 0 ) 
				return;
			if (arg6.startsWith("+"))
				com_name = arg6.substring(1);
			// com_name stays null unless arg6 starts with "+", so the lookup then runs with a null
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
			// Runs even when no line was added, since it sits outside the first try; arg2 is not
			// passed on.
			uploadStatus = uploadResults(name,arg1,arg3, arg4, arg5, arg6,arg7,arg8,arg9);
			if(uploadStatus) return;
			
		} catch ( Exception e ) {
			logToErrorFile("Error","Exception while uploading Ethernet Status Test");
		}
		
	  }
}
