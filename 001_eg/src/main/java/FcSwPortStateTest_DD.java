/*
 * Builds the detailed diagnosis for four port measures of FcSwPortStateTest and uploads it. Each
 * method casts the passed test, strips the first character from info to get the row key, and reads
 * a text value and a numeric id for that key from one pair of the test's tables. It writes them as
 * a single line and then uploads the results with its own parameters. The four methods differ only
 * in which table pair they read.
 */
import java.util.Hashtable;

public class FcSwPortStateTest_DD extends EgTest_DD {
	
	/**
	 * Holds the result of the last upload; every method returns the same way whether it is true or
	 * false.
	 */
	boolean uploadStatus = false;
	private FcSwPortStateTest sensor = null;

		public FcSwPortStateTest_DD(String testName) {
			super(testName);
		}
			
		/**
		 * Reads the ddState and ddStateId tables. For example, an info of "_7" gives the key "7".
		 * A key missing from the tables still adds a line, which string concatenation turns into
		 * "null", the separator and "null". Null or empty info, or a test that is not an
		 * FcSwPortStateTest, throws; the exception is caught and logged, and nothing is uploaded.
		 */
		public void Port_state_dd(String methodName, String measureName, String targetHost,
				String reportingName, String portNo, String siteName,
				String info, String msmtHost, String msmtTime, String state, EgTest mtest)
				{
			try {
			FcSwPortStateTest PortTest = (FcSwPortStateTest) mtest;
			
			String key = info.substring(1,info.length());
			Hashtable ds = PortTest.ddState;
			Hashtable ddId = PortTest.ddStateId;
		if (ds != null && ddId != null) {
                	String txtName = (String)ds.get(key);
                	String intVal = (String)ddId.get(key);
			// The numeric id comes first and the text second, joined by fieldSep.
			addLine(intVal + fieldSep + txtName);
            		}
			// The upload runs even when either table is null and no line was added.
			uploadStatus = uploadResults(methodName, measureName,
					reportingName, portNo, siteName,
					info, msmtHost, msmtTime, state);
			if (uploadStatus == true) 
				{
				return;
				}
			else return;
			}
		
		catch (Exception e) {
				logToErrorFile("[FcSwPortStateTest_DD].State_dd()", "Exception while uploading " + e.toString());
				return;
			}
		}

		/**
		 * Same steps as Port_state_dd, but reads the ddStatus and ddStatusId tables.
		 */
		public void Port_status_dd(String methodName, String measureName, String targetHost,
				String reportingName, String portNo, String siteName,
				String info, String msmtHost, String msmtTime, String state, EgTest mtest)
		{
			
			try {
			FcSwPortStateTest PortTest = (FcSwPortStateTest) mtest;
			
			String key = info.substring(1,info.length());
			Hashtable ds = PortTest.ddStatus;
			Hashtable ddId = PortTest.ddStatusId;
		if (ds != null && ddId != null) {
                	String txtName = (String)ds.get(key);
                	String intVal = (String)ddId.get(key);
			addLine(intVal + fieldSep + txtName);
            		}
			uploadStatus = uploadResults(methodName, measureName,
					reportingName, portNo, siteName,
					info, msmtHost, msmtTime, state);
			if (uploadStatus == true) 
				{
				return;
				}
			else return;
			}
		
		catch (Exception e) { 
				
				logToErrorFile("[FcSwPortStateTest_DD].Status_dd()", "Exception while uploading " + e.toString());
				return; 
			}

		}

		/**
		 * Same steps as Port_state_dd, but reads the ddControl and ddContId tables.
		 */
		public void Control_status_dd(String methodName, String measureName, String targetHost,
				String reportingName, String portNo, String siteName,
				String info, String msmtHost, String msmtTime, String state, EgTest mtest)
		{
			try {
				
			FcSwPortStateTest PortTest = (FcSwPortStateTest) mtest;
			
			String key = info.substring(1,info.length());
			Hashtable ds = PortTest.ddControl;
			Hashtable ddId = PortTest.ddContId;
		if (ds != null && ddId != null) {
                	String txtName = (String)ds.get(key);
                	String intVal = (String)ddId.get(key);
			addLine(intVal + fieldSep + txtName);
            		}
			uploadStatus = uploadResults(methodName, measureName,
					reportingName, portNo, siteName,
					info, msmtHost, msmtTime, state);
			if (uploadStatus == true) 
				{
				return;
				}
			else return;
						}
			catch (Exception e) {
				logToErrorFile("[FcSwPortStateTest_DD].Control_status_dd()", "Exception while uploading " + e.toString());
				return; 
			}
			
		}
		/**
		 * Same steps as Port_state_dd, but reads the ddHardware and ddHwId tables.
		 */
		public void  Hardware_state_dd(String methodName, String measureName, String targetHost,
				String reportingName, String portNo, String siteName,
				String info, String msmtHost, String msmtTime, String state, EgTest mtest)
		{
			try {
			FcSwPortStateTest PortTest = (FcSwPortStateTest) mtest;
			
			String key = info.substring(1,info.length());
			Hashtable ds = PortTest.ddHardware;
			Hashtable ddId = PortTest.ddHwId;
		if (ds != null && ddId != null) {
                	String txtName = (String)ds.get(key);
                	String intVal = (String)ddId.get(key);
			addLine(intVal + fieldSep + txtName);
            		}
			uploadStatus = uploadResults(methodName, measureName,
					reportingName, portNo, siteName,
					info, msmtHost, msmtTime, state);
			if (uploadStatus == true) 
				{
				return;
				}
			else return;
			}
		
		catch (Exception e) {
				logToErrorFile("[FcSwPortStateTest_DD].Hardware_state_dd()", "Exception while uploading " + e.toString());
				return; 
			}

		}
		
	}
