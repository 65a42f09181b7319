/*
 * Turns the stored records for one trap name into detailed-diagnosis lines and uploads them. The
 * list picked is the one whose callName equals info without its first character, ignoring case.
 * Each record becomes host, time, trap name and joined values, and uploadResults sends the lines.
 * An exception is printed and logged, and no upload happens.
 */
import java.util.ArrayList;
import java.util.Date;

public class BSGFailOverTrap_DD extends EgTest_DD {

	boolean uploadStatus = false;

	public BSGFailOverTrap_DD(String testName) {
		super(testName);
	}

	public void Fail_over_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObj) {

		BSGFailOverTrap test = (BSGFailOverTrap) testObj;
		
		String M1 = "";
		Object M2 = null;
		String M3 = "";
		String M4 = "";
		Object M5 = null;

		try {
			if (test.al_StoreOutput != null) {

				for (int n = 0; n < test.al_StoreOutput.length; n++) {
					if ((test.callName[n].equalsIgnoreCase(info.substring(1))) &&
							test.al_StoreOutput[n] != null && test.al_StoreOutput[n].size() > 0) {

						// Records are visited from last to first; slots 0 to 2 hold host, Date and
						// trap name, and value strings follow.
						for (int j = test.al_StoreOutput[n].size() - 1; j >= 0; j--) {
							String M = "";
							ArrayList tmp = (ArrayList) test.al_StoreOutput[n].get(j);
							if (tmp != null && tmp.size() > 0) {
								String hostName = (String) tmp.get(0);
								Date d = (Date) tmp.get(1);
								String trapName = (String) tmp.get(2);
								String linkDown = trapName + "=any";
								
								for (int i = 3; i < tmp.size(); i++) {
									String addvalues = (String) tmp.get(i);
									// The final value drops its last two characters, so a final
									// value under two characters long throws into the catch below.
									if (i + 1 == tmp.size()) {
										int lastIndex = addvalues.length() - 2;
										addvalues = addvalues.substring(0, lastIndex);
									}
									// Values matching the trap name plus =any, ignoring case, are
									// left out and the others are joined directly; e.g. a=1,
									// T=any, b=2xy for trap T gives a=1b=2.
									if (!(addvalues.equalsIgnoreCase(linkDown))) {
										M = M + addvalues;
									}
								}

								if (M == null || M.length() == 0) {
									M = "-";
								}

								addLine(hostName + fieldSep + d +
										fieldSep + trapName + fieldSep + M);
							}
						}

					}
				}
			}
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus)
				return;

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
