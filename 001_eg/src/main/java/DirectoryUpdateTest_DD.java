import java.util.ArrayList;
import java.util.Hashtable;

public class DirectoryUpdateTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private DirectoryUpdateTest disc = null;

	public DirectoryUpdateTest_DD (String s) {
		super(s);
	}

	/**
	 * Writes one line per old file (path and modification time) for the description named by info,
	 * then uploads them.
	 */
	public void Num_Of_Files_dd(String methodName, String measureName, String targetHost, String reportingName,
				String portNo, String siteName, String info, 
				String msmtHost, String msmtTime, String state, EgTest test) {
		try {
			DirectoryUpdateTest disc = (DirectoryUpdateTest) test;
			// The first character of info is dropped to get the description key used by
			// DirectoryUpdateTest; info must be at least one character long.
			String key = info.substring(1,info.length());

                	Hashtable ht_FPath = disc.ddFilePath;
                	Hashtable ht_ATime = disc.ddaccTime;

			ArrayList al_Path = null;
			ArrayList al_Atime = null;

			String path = "";
			String accTime = "";

			if ((ht_FPath != null) && (ht_ATime != null)) {
				al_Path = (ArrayList) ht_FPath.get(key);
				al_Atime = (ArrayList) ht_ATime.get(key);

				if ((al_Path != null) && (al_Atime != null)) {
					// Both lists were filled in step, so index i pairs a path with its time.
					for (int i =0; i < al_Path.size(); i++) {
						path = (String) al_Path.get(i);
						accTime = (String) al_Atime.get(i);
						addLine(path + fieldSep + accTime);
					}
				}
			}

			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

			if (uploadStatus) return;
			else return;
		}
 		catch (Exception e) {
			logToErrorFile("DirectoryUpdateTest_DD.Num_Of_Files_dd()", e.toString());
		}
	}
}
