import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes the lock wait detail rows that match the requested mode to the results file and uploads
 * them.
 */
public class DbLockWaitsTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	
	public DbLockWaitsTest_DD(String testName)
	{
		super(testName);
	}
	
	/**
	 * Upload lock_waits data to repository
	 * 
	 * @pre none.
	 * @post none.
	 */
	public void Lock_waits_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info, 
			String msmtHost, String msmtTime, String state, EgTest inputTest)
	{
		DbLockWaitsTest test = (DbLockWaitsTest) inputTest;
		try
		{
			Hashtable ddLockWaits = test.ddLockWaits;
			
			if(ddLockWaits == null || ddLockWaits.size() == 0)
			{
				return;
			}
		
			StringBuffer lockLine = null;
			String lockVal = null;
			Enumeration keysIter = null;
			String sKey = null;
			ArrayList al = null;
	
			// The first character is removed and the rest is compared to a lock mode key ignoring
			// case. An empty info throws here, and the exception is caught below.
			lockVal = info.substring(1); // drop the first character of the description value
			keysIter = ddLockWaits.keys();
			while(keysIter.hasMoreElements())
			{
				sKey = (String) keysIter.nextElement();
				lockLine = new StringBuffer();				
				if(lockVal.equalsIgnoreCase(sKey))
				{
					al = (ArrayList) ddLockWaits.get(sKey);
					if(al != null)
					{
						int size = al.size();
						// Only rows with all 11 fields from DbLockWaitsTest.parseOutput are
						// written; any other size is skipped silently.
						if(size == 11)
						{
							for(int i=0;i<size;i++)
							{
								String sVal = (String)al.get(i);
								// A null field is dropped together with its separator, so the line
								// has fewer fields rather than an empty one.
								if(sVal!=null)
								{
									lockLine.append(sVal);
									if(i<size-1)
									{
										lockLine.append(fieldSep);
									}
								}
							}
							System.out.println("ddlockwaitline:"+lockLine);
							if(lockLine != null)
								addLine(lockLine.toString());
						}
					}
				}
				
				// Upload runs once per key, whether or not the key matched lockVal.
				uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName,lockVal, msmtHost,msmtTime, state);
				// keep going only while uploads succeed
				if(uploadStatus == false) break;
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
