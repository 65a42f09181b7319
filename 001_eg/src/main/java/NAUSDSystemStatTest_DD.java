/*
 * Turns the detail lists kept by NAUSDSystemStatTest into uploaded detail lines, one method per
 * status measure. Each method casts the passed test, adds every non-null entry of its list with
 * addLine, then calls uploadResults. A null or empty list returns before any upload, and any
 * exception, including a failed cast, is logged through logToErrorFile instead of thrown.
 */
import java.util.ArrayList;

// system status DD
public class NAUSDSystemStatTest_DD extends EgTest_DD
{

	/**
	 * Holds the result of the latest uploadResults call from either method.
	 */
	boolean uploadStatus = false;
	private NAUSDSystemStatTest obj = null;

	public NAUSDSystemStatTest_DD(String name)
	{
		super (name);
	}

	public void Global_status_dd(String methodName,
                               String measureName,
                               String targetHost,
                               String reportingName,
                               String portNo,
                               String siteName,
                               String info,
                               String msmtHost,
                               String msmtTime, String state,EgTest aTest)
   	{
		//DD for global status
		//Note::: obtain the global status list from aTest
		try {

			obj = (NAUSDSystemStatTest) aTest;
			// Reads the list that computeMeasures filled in its latest run, with at most one line
			// of status, separator and text.
			ArrayList globalList = obj.globalList;

			if ((globalList == null) || (globalList.size() == 0)) {
				System.out.println("[NAUSDSystemStatTest_DD].Global_status_dd() No DD to print : global status list null or empty");
				return;
			}

			for (int i=0; i<globalList.size(); i++) {
				String val = (String) globalList.get(i);
				System.out.println("[NAUSDSystemStatTest_DD].Global_status_dd() addLine value ==> " + val); 	
				if (val != null)
        				this.addLine(val);
			}

			// The upload runs only after all lines are added; a false result prints a console
			// message and is not retried.
			uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

			if (uploadStatus) {
        				return;
			} else {
        				System.out.println("[NAUSDSystemStatTest_DD].Global_status_dd() upload failed");
			}	
		}catch(Exception ee) {
				logToErrorFile("[NAUSDSystemStatTest_DD].Global_status_dd()", "Exception while uploading " + ee.toString());
		}
	}

	public void Auto_status_dd(String methodName,
                               String measureName,
                               String targetHost,
                               String reportingName,
                               String portNo,
                               String siteName,
                               String info,
                               String msmtHost,
                               String msmtTime, String state,EgTest aTest)
   	{

		try {

			obj = (NAUSDSystemStatTest) aTest;
			// Same flow as Global_status_dd, but over autoList.
			ArrayList autoList = obj.autoList;

			if ((autoList == null) || (autoList.size() == 0)) {
				System.out.println("[NAUSDSystemStatTest_DD].Global_status_dd() No DD to print : global status list null or empty");
				return;
			}

			for (int i=0; i<autoList.size(); i++) {
				String val = (String) autoList.get(i);
				System.out.println("[NAUSDSystemStatTest_DD].Auto_status_dd() addLine value ==> " + val); 	
				if (val != null)
        				this.addLine(val);
			}
			uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

			if (uploadStatus) {
				return;
			} else {
				System.out.println("[NAUSDSystemStatTest_DD].Auto_status_dd() upload failed");
			}
		}catch(Exception ee) {
				logToErrorFile("[NAUSDSystemStatTest_DD].Auto_status_dd()", "Exception while uploading " + ee.toString());
		}
	}
}
