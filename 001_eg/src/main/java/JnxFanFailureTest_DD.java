/*
 * Turns the records that JnxFanFailureTest holds in al_StoreOutput into printable lines for one
 * info name, then uploads them. The method matches info, minus its first character, against each
 * callName. It formats each matching record and adds it with addLine. It finishes with
 * uploadResults whether or not any record matched.
 */
import java.util.ArrayList;
import java.util.Date;

public class JnxFanFailureTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	public JnxFanFailureTest_DD(String testName) {
		super(testName);
	}

	public void fan_failure_count_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTestObj) {
		JnxFanFailureTest egObj = (JnxFanFailureTest) egTestObj;

		String timestamp = "";
		Date date_ = null;
		String value = "";
		String fieldVar = "";
		String measureValue = "";
		String lineToPrint = "";
		Date newDate = null;
		ArrayList mandatoryCount = null;

		try {
			if (egObj.al_StoreOutput != null) {
				for (int i = 0; i < egObj.al_StoreOutput.length; i++) {
					//To Remove # from start of info name
					if (egObj.callName[i].equalsIgnoreCase(info.substring(1)) && egObj.al_StoreOutput[i] != null && egObj.al_StoreOutput[i].size() > 0) {
						// Walks the records from last to first, so lines are added in the reverse
						// of their stored order.
						for (int j = egObj.al_StoreOutput[i].size() - 1; j >= 0; j--) {
							lineToPrint = "";
							mandatoryCount = (ArrayList) egObj.al_StoreOutput[i].get(j);

							if (mandatoryCount != null && mandatoryCount.size() > 0) {
								// Record layout: message at 0, Date at 1, timestamp text at 2, and
								// free fields from 3 on.
								String message = (String) mandatoryCount.get(0);
								newDate = (Date) mandatoryCount.get(1);
								timestamp = (String) mandatoryCount.get(2);
								String rem = timestamp + "=any";
								for (int k = 3; k < mandatoryCount.size(); k++) {
									fieldVar = (String) mandatoryCount.get(k);
									// The last field loses its final two characters before the
									// check below.
									if (k + 1 == mandatoryCount.size()) {
										fieldVar = fieldVar.substring(0, fieldVar.length() - 2);
									}
									// A field equal to the timestamp followed by "=any" is left
									// out; for example, timestamp T drops the field "T=any".
									if (!fieldVar.equalsIgnoreCase(rem))
										lineToPrint += fieldVar;
								}

								if (lineToPrint == null || lineToPrint.length() == 0) {
									lineToPrint = "-";
								}
								lineToPrint = message + fieldSep + newDate + fieldSep + timestamp + fieldSep + lineToPrint;
								addLine(lineToPrint);
							}
						}
					}
				}
			}

			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (!uploadStatus) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			logToErrorFile("Error", "Exception while uploading");
		}
	}// fan_failure_count_dd

}
