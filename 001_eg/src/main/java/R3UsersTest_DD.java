/*
 * Writes one line per client from a finished R3UsersTest's ht table, then uploads the collected
 * lines in a single call.
 */
import java.util.Enumeration;

public class R3UsersTest_DD extends EgTest_DD
{
	boolean uploadStatus;

	public R3UsersTest_DD(String testName)
	{
		super(testName);
		uploadStatus = false;
	}

	public void Current_users_dd(String methodName, String measureName, String targetHost,String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		R3UsersTest aixObj = (R3UsersTest)test;
		try
		{
			// A null ht, left when the test found no data, throws here and is logged by the catch
			// below.
			for(Enumeration keys = aixObj.ht.keys(); keys.hasMoreElements(); )
			{
				String tableTestName = (String)keys.nextElement();
				if(tableTestName == null) continue;
				// Skips the all-clients total and clients with a zero count; a -5 placeholder is
				// still written as a line.
				if(tableTestName.indexOf("(all Clients)") >= 0) continue;
				double dVal = ((Double)aixObj.ht.get(tableTestName)).doubleValue();
				if(dVal == 0.0) continue;
				// For a key such as "X (user1)" this gives "user1"; the count is written as a
				// double string such as "3.0".
				String userName = tableTestName.substring(tableTestName.indexOf("(") + 1, tableTestName.length() - 1);
				String count = "" + dVal;

				System.out.println("DD:" + userName + "\t" + count);
				addLine(userName + this.fieldSep + count);
			}

			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		if(uploadStatus){
		
	    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
