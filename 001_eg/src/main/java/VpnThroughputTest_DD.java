import java.util.Hashtable;

// Uploads the per-user connection details gathered by VpnThroughputTest.

public class VpnThroughputTest_DD extends EgTest_DD {
  boolean uploadStatus = false;

  /**
   * The canonical constructor for the VpnThroughputTest_DD test.
   */
  public VpnThroughputTest_DD(String testName) {
    super(testName);
  }

	public void Data_sent_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, 
							 String info, String msmtHost, String msmtTime,
                             String state, EgTest testObject) {

		// The testObject is of type VpnThroughputTest since this is
		// the data of that test.
		VpnThroughputTest fwtest = (VpnThroughputTest) testObject;
		// This relies on the VpnThroughputTest object having already filled its public maps during
		// the same cycle.
		if (fwtest.numIds == 0) return;

		Hashtable userN = fwtest.validUser;
		if ((userN == null) || (userN.size() == 0)) return;
		// The part after the field separator is the user name to
		// look up in the data of the previous test.
		int index = info.indexOf(EgConfigInfo.infoFieldSeparator);
		if (index < 0) return;
		String gName = info.substring(index+1);
		String id = null;
		String userName = null;

		boolean found = false;
		for (int i = 0; i < fwtest.validIndexes.size(); i++) {
		    id = (String)fwtest.validIndexes.get(i);
		    // This matches on the user name, so if two indexes share a name the first index wins.
		    // An index that has no user entry returns null here and would throw on equals.
		    userName = (String)fwtest.validUser.get(id);
		    System.out.println("Compare "+userName+" "+gName);
		    if (userName.equals(gName)) {
				found = true;
				break;
		    }
		}
		if (found) {
			String ipaddr = (String)fwtest.ipHash.get(id);
			String protocol = (String)fwtest.protoHash.get(id);
			String group = (String)fwtest.groupHash.get(id);
			String encrypt = (String)fwtest.encryptHash.get(id);
			String start = (String)fwtest.startTimeHash.get(id);

			// Any detail that was not read shows up as the text "null" in its field. The field
			// order is group, ip, protocol, encryption, start.
			addLine( group+fieldSep+
					 ipaddr+fieldSep+
					 protocol+fieldSep+
					 encrypt+fieldSep+
					 start
				);
		}

		try {
			// The upload runs even if no matching user was found, in which case no line is added.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus == true) {
								// the upload has succeeded
				return;
			} else {
								// the upload has failed
				return;
			}
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
