/*
 * Supplies the detail row for one Ethernet port measure. OperState_dd looks up the port's eight
 * detail fields in the test's ethPortsDDHash, writes them as one line joined by fieldSep, and then
 * uploads the result.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class UCSFIConnsEthPTest_DD extends EgTest_DD {
    boolean uploadStatus = false;

    public UCSFIConnsEthPTest_DD(String testName) {
        super(testName);
    }

    public void OperState_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest) {
	try {
	    String ethPName = "";
	    // info is expected to carry "+" followed by the display key built in computeMeasures;
	    // without the "+" the name stays empty.
	    if (info.startsWith("+")) {
		ethPName = info.substring(1);
	    }
	    // egTest must be a UCSFIConnsEthPTest. Otherwise the cast throws, the exception is logged
	    // below, and the upload still runs.
	    Hashtable hshEthPortsDDInfo = ((UCSFIConnsEthPTest)egTest).ethPortsDDHash;
	    if (hshEthPortsDDInfo == null || hshEthPortsDDInfo.size() == 0) {
		// These early returns leave the method before uploadResults, so a port without a detail
		// row is not uploaded.
		return;
	    }
	    if(!hshEthPortsDDInfo.containsKey(ethPName)) {
		return;
	    }
	    ArrayList ethPortDDInfo = (ArrayList)hshEthPortsDDInfo.get(ethPName);
	    if (ethPortDDInfo == null || ethPortDDInfo.size() < 8) {
		return;
	    }
	    String portId = (String)ethPortDDInfo.get(0) ;
	    String slotId = (String)ethPortDDInfo.get(1);
	    String ifType = (String)ethPortDDInfo.get(2);
	    String ifRole = (String)ethPortDDInfo.get(3);
	    String transport = (String)ethPortDDInfo.get(4);
	    String type = (String)ethPortDDInfo.get(5);
	    String mac = (String)ethPortDDInfo.get(6);
	    String mode = (String)ethPortDDInfo.get(7);
	    // Fields are read by index in the same order in which computeMeasures adds them to its
	    // detail list.
	    addLine(portId+fieldSep+slotId+fieldSep+ifType+fieldSep+ifRole+fieldSep+transport+fieldSep+type+fieldSep+mac+fieldSep+mode);
	} catch(Exception e) {
	    logToErrorFile("ERROR","UCSFIConnsEthPTest_DD",EgInstallInfo.getStackTraceAsString(e));
	    e.printStackTrace();
	}
	try {
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
	    if(!uploadStatus) {
		return;
	    }
	} catch(Exception e) {
	    e.printStackTrace();
	    logToErrorFile("Error","Exception while uploading");
	}
	return;
    }
}
