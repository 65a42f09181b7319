/*
 * Writes one detail line for a network interface measure from the lists UCSCsSrvNicsTest built on
 * its last run, then uploads the collected lines.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class UCSCsSrvNicsTest_DD extends EgTest_DD  {

	boolean uploadStatus = false;

	public UCSCsSrvNicsTest_DD(String testName) {
		super(testName);
	}

	/**
	 * The interface key is info without its leading "+"; without that prefix the key is left
	 * empty. The early returns for a missing table, key or nine-entry list also skip the upload
	 * below, while an exception in the first block still reaches it.
	 */
	public void Overall_status_dd(String methodName, String measureName,
								  String targetHost, String reportingName,
								  String portNo, String siteName,
								  String info, String msmtHost,
								  String msmtTime, String state, EgTest curTest)  {

		Object obj = null;

		try {
			String key = "";
			if (info.startsWith("+")) {
				key = info.substring(1);
			}
			// The cast expects curTest to be a UCSCsSrvNicsTest; any other test type throws here
			// and is logged.
			Hashtable vNicsDDHash = ((UCSCsSrvNicsTest)curTest).vNicsDDHash;
			
			if (vNicsDDHash == null || vNicsDDHash.size() == 0) {
				return;
			}
			if (!vNicsDDHash.containsKey(key)) {
				return;
			}

			ArrayList dataList = (ArrayList) vNicsDDHash.get(key);
			if (dataList == null || dataList.size() < 9) {
				return;
			}

			String id				=	(String)dataList.get(0);
			String vendor			=	(String)dataList.get(1);
			String vnicDn			=	(String)dataList.get(2);
			String pciAddr			=	(String)dataList.get(3);
			String mac				=	(String)dataList.get(4);
			String originalMac		=	(String)dataList.get(5);
			String purpose			=	(String)dataList.get(6);
			String name				=	(String)dataList.get(7);
			String ifType			=	(String)dataList.get(8);

			// Fields are joined with fieldSep in the same order in which UCSCsSrvNicsTest stores
			// them.
			String srvNICDDStr		=	id + fieldSep + vendor + fieldSep + vnicDn + fieldSep + pciAddr + fieldSep + mac + fieldSep + originalMac + fieldSep + purpose + fieldSep + name + fieldSep + ifType;
			addLine(srvNICDDStr);

		}catch (Exception e) {
			logToErrorFile("ERROR", "UCSCsSrvNicsTest_DD", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}

		try {
			uploadStatus = uploadResults( methodName,  measureName,
					reportingName,
					portNo,  siteName,
					info,  msmtHost,
					msmtTime,  state) ;
			if (uploadStatus)
			{
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");

		}

	}


}
