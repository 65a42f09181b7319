import java.util.Hashtable;

public class AsAbapRfcDnTest_DD extends EgTest_DD {
	boolean uploadStatus = false;

	private AsAbapRfcDnTest obj = null;

	public AsAbapRfcDnTest_DD(String testName) {
		super(testName);
		System.out.println("AsAbapRfcDnTest_DD initialized");
	} // end constructor

	public void isReachable_dd(
			String methodName, 
			String measureName,
			String targetHost, 
			String reportingName, 
			String portNo, 
			String siteName, 
			String info,
			String msmtHost, 
			String msmtTime, 
			String state, 
			EgTest testObject) {

		try {
			obj = (AsAbapRfcDnTest) testObject;

			// Looking for the unreachable destination data recorded while computing the measures
			Hashtable temphash = obj.getUnreachableDestDDTbl();

			// Nothing is added when no destination was unreachable; the upload below is then
			// skipped too, as this returns from the method.
			if (temphash == null || temphash.isEmpty() || temphash.size() == 0) {
				return;
			} // end if

			// The destination string format is <type name>:<destination name>
			String dest = info;
			// The value may arrive with a leading "+", which is stripped so the key matches those
			// built in getDestinationMeasures.
			if (info.startsWith("+")) {
				// Strip off leading + sign
				dest = info.substring(1, info.length());
			}

			String ddLineString = (String) temphash.get(dest);

			if (ddLineString != null && ddLineString.length() > 0) {

				System.out.println("DEBUG : Adding DD line " + ddLineString);

				// A detail line is added only for destinations recorded as unreachable in this
				// cycle.
				this.addLine(ddLineString);
			} // end if

		} catch (Exception e) {
			this.logToErrorFile("Error", "AsAbapRfcDnTest_DD :  " + e.toString());
			e.printStackTrace();
		}

		// Runs even after a failure in the detail-line block above, so the measure upload is not
		// lost.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

			System.out.println("AsAbapRfcDnTest_DD.isReachable_dd ->\tuploadStatus : " + uploadStatus);

			if (uploadStatus) {
				return;
			} // end if
		} catch (Exception e) {
			e.printStackTrace();
			this.logToErrorFile("Error", "Exception while uploading");
		} // end try/catch

	} // end isReachable_dd method
} // end AsAbapRfcDnTest_DD class
