/*
 * Uploads detail lines for three disk measures, reading them from the ddlist of a
 * NAUSDUnGrpDiskTest. ddlist is read by position: entry 0 holds zeroing-disk lines, entry 1
 * offline-disk lines and entry 2 broken-disk lines, each an ArrayList of strings. Each method
 * checks that its index exists, adds that entry's strings with addLine, then calls uploadResults.
 * Exceptions, including a failed cast, are logged instead of thrown.
 */
import java.util.ArrayList;

// Disk DD

public class NAUSDUnGrpDiskTest_DD extends EgTest_DD
{

	/**
	 * Result of the most recent uploadResults call from any of the three methods.
	 */
	boolean uploadStatus = false;
	private NAUSDUnGrpDiskTest system = null;

	public NAUSDUnGrpDiskTest_DD(String name)
	{
		super (name);
	}

	public void Zeroing_disks_dd(String methodName,
                               String measureName,
                               String targetHost,
                               String reportingName,
                               String portNo,
                               String siteName,
                               String info,
                               String msmtHost,
                               String msmtTime, String state,EgTest aTest)
   	{

		//DD for zeroing disks
		//Note::: obtain ddlist from aTest

		try {
			system = (NAUSDUnGrpDiskTest) aTest;
			ArrayList ddlist = system.ddlist;

			// Returns without uploading when there is no list or no entry at index 0.
			if ((ddlist == null) || (ddlist.size() == 0))
        				return;

			ArrayList temp = (ArrayList) ddlist.get(0);


			// A null entry skips addLine but still reaches uploadResults, so an upload runs with
			// no new lines.
			if (temp!=null) {
			for (int i=0; i<temp.size(); i++)
        				addLine((String)temp.get(i));
			}
			// Called after every line of this entry is added; a false result ends the method the
			// same way as true.
			uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);


	                if (uploadStatus)
                		return;
		}catch(Exception ee) {
				logToErrorFile("[NAUSDUnGrpTest_DD].OperStatus_dd()", "Exception while uploading " + ee.toString());
		}
	                return;
	}


	public void Offline_disks_dd(String methodName,
                               String measureName,
                               String targetHost,
                               String reportingName,
                               String portNo,
                               String siteName,
                               String info,
                               String msmtHost,
                               String msmtTime, String state,EgTest aTest)
   	{

		//DD for offline disks
		//Note::: obtain ddlist from aTest

		try {
			system = (NAUSDUnGrpDiskTest) aTest;
			ArrayList ddlist = system.ddlist;

			// Size must be at least 2 to read index 1; e.g. a list of two entries passes here but
			// makes Broken_disks_dd return early.
			if ((ddlist == null) || (ddlist.size() < 2))
        				return;

			ArrayList temp = (ArrayList) ddlist.get(1);
			if (temp!=null) {
			for (int i=0; i<temp.size(); i++)
        				addLine((String)temp.get(i));
			}
			uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);


	                if (uploadStatus)
                		return;
		}catch(Exception ee) {
				logToErrorFile("[NAUSDUnGrpTest_DD].OperStatus_dd()", "Exception while uploading " + ee.toString());
		}
	                return;
	}


	public void Broken_disks_dd(String methodName,
                               String measureName,
                               String targetHost,
                               String reportingName,
                               String portNo,
                               String siteName,
                               String info,
                               String msmtHost,
                               String msmtTime, String state,EgTest aTest)
   	{

		//DD for broken disks
		//Note::: obtain ddlist from aTest

		try {
			system = (NAUSDUnGrpDiskTest) aTest;
			ArrayList ddlist = system.ddlist;

			// Needs all three entries before index 2 can be read.
			if ((ddlist == null) || (ddlist.size() < 3))
        				return;

			ArrayList temp = (ArrayList) ddlist.get(2);
			if (temp!=null) {

			for (int i=0; i<temp.size(); i++)
        				addLine((String)temp.get(i));
			}
			uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);


	                if (uploadStatus)
                		return;
		}catch(Exception ee) {
				logToErrorFile("[NAUSDUnGrpTest_DD].OperStatus_dd()", "Exception while uploading " + ee.toString());
		}
	                return;
	}

}
