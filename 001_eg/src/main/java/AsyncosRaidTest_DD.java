import java.util.Hashtable;

public class AsyncosRaidTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    private AsyncosRaidTest sensor = null;

    public AsyncosRaidTest_DD(String testName) {
        super(testName);
    }
	
	/**
	 * Reads one instance's status from the owning test's ddHash and adds it as a line before
	 * uploading. The instance key is info with its first character dropped. Any exception is
	 * logged and swallowed, so the caller never sees a failure.
	 */
	public void Raid_dd(String methodName,
                             String measureName,
                             String targetHost,
                             String reportingName,
                             String portNo,
                             String siteName,
							  String info, 
							  String msmtHost,
							  String msmtTime,
							  String state,
							  EgTest test ) {
        try {
		
			sensor = (AsyncosRaidTest) test;
			// Throws on an empty info, which the catch below logs.
			String instance = info.substring (1,info.length());
				
			// With no table built yet, nothing is uploaded for this call.
			Hashtable tb =  sensor.ddHash;
			if ( tb == null )
				return;
			

			// An instance missing from the table still uploads, only without an added line.
			String RaidStatus = (String)tb.get(instance);
			if ( RaidStatus != null  )
					addLine(RaidStatus);
			
			
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, 
            info, msmtHost, msmtTime, state);
            if (uploadStatus) {
                return;
            }
            return;
        } catch (Exception e) {
            logToErrorFile("[AsyncosRaidTest_DD].OperStatus_dd()", "Exception while uploading " + e.toString());
            return;
        }
    }	
}
