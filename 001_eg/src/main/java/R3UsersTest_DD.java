import java.util.Enumeration;

public class R3UsersTest_DD extends EgTest_DD
{
	boolean uploadStatus;

	public R3UsersTest_DD(String logLevel)
	{
		super(logLevel);
		uploadStatus = false;
	}

	/**
	 * Reports each client with a nonzero user count, skipping the "(all Clients)" total; reads the
	 * table filled by the last R3UsersTest run.
	 */
	public void Current_users_dd(String targetHostID, String id, String idType,String href, String entityID, String statGrouping, String probeID, String groupID, String requestID, String computerID, EgTest test)
	{
		R3UsersTest aixObj = (R3UsersTest)test;
		try
		{
			for(Enumeration keys = aixObj.ht.keys(); keys.hasMoreElements(); )
			{
				String tableTestName = (String)keys.nextElement();
				if(tableTestName == null) continue;
				if(tableTestName.indexOf("(all Clients)") >= 0) continue;
				// Assumes every value is a Double; a null entry throws and ends the loop in the
				// catch below.
				double dVal = ((Double)aixObj.ht.get(tableTestName)).doubleValue();
				if(dVal == 0.0) continue;
				// The name is the text between the first "(" and the last character, as in
				// R3UsersTest.
				String userName = tableTestName.substring(tableTestName.indexOf("(") + 1, tableTestName.length() - 1);
				String count = "" + dVal;

				System.out.println("DD:" + userName + "\t" + count);
				addLine(userName + this.fieldSep + count);
			}

			uploadStatus = uploadResults(targetHostID, id, href, entityID, statGrouping, probeID, groupID, requestID, computerID);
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
