/*
 * Turns the lock detail rows kept by DbLocksTest into separator-joined text lines and uploads
 * them. Num_locks_dd reads ddLockResults and Num_oms_locks_dd reads ddOmsLockResults. Each adds
 * one line per ten-field list through addLine, skipping null lists and lists of any other size,
 * and then calls uploadResults once with the caller's info. Nothing is uploaded when the detail
 * list is null or empty, so these methods need DbLocksTest.computeMeasures to have run first.
 * Exceptions inside the try are printed and logged to the error file.
 */
import java.util.ArrayList;

public class DbLocksTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	
	public DbLocksTest_DD(String testName)
	{
		super(testName);
	}
	
	/**
	 * Upload locks data to repository
	 * 
	 * @pre none.
	 * @post none.
	 */
	public void Num_locks_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info, 
			String msmtHost, String msmtTime, String state, EgTest inputTest)
	{
		DbLocksTest test = (DbLocksTest) inputTest;
		try
		{
			ArrayList ddLockResults = test.ddLockResults;
			
			if(ddLockResults == null || ddLockResults.size() == 0)
			{
				return;
			}
			StringBuffer lockLine = null;
			
			for(int i = 0; i < ddLockResults.size(); i++)
			{
				ArrayList al = (ArrayList) ddLockResults.get(i);
				if(al == null) continue;
				lockLine = new StringBuffer();
				int size = al.size();
				// Ten matches the lists built by parseLockOutput; fields A, null, C start the line
				// as A, separator, separator, C.
				if(size == 10)
				{
					for(int j=0;j<size;j++)
					{
						String sVal = (String)al.get(j);
						// A null field is left empty but keeps its separator, so the later
						// fields stay in place.
						if(sVal!=null)
						{
							lockLine.append(sVal);
						}
						if(j<size-1)
						{
							lockLine.append(fieldSep);
						}
					}
					if(lockLine != null)
						addLine(lockLine.toString());
				}
			}
			// One upload after all lines are added, however many lines there are.
			uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName,info, msmtHost,msmtTime, state);
			if(uploadStatus == true) return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
            System.out.println(e.getMessage());
            logToErrorFile("Error", "Exception while uploading");
		}
	}
	
	/**
	 * Upload oms locks data to repository
	 * 
	 * @pre none.
	 * @post none.
	 */
	public void Num_oms_locks_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info, 
			String msmtHost, String msmtTime, String state, EgTest inputTest)
	{
		DbLocksTest test = (DbLocksTest) inputTest;
		try
		{
			ArrayList ddOmsLockResults = test.ddOmsLockResults;
			
			if(ddOmsLockResults == null || ddOmsLockResults.size() == 0)
			{
				return;
			}
			
			StringBuffer lockLine = null;
			
			for(int i = 0; i < ddOmsLockResults.size(); i++)
			{
				ArrayList al = (ArrayList) ddOmsLockResults.get(i);
				if(al == null) continue;
				lockLine = new StringBuffer();
				int size = al.size();
				// Ten matches parseOmsLockOutput's lists; null fields keep their separators as in
				// Num_locks_dd.
				if(size == 10)
				{
					for(int j=0;j<size;j++)
					{
						String sVal = (String)al.get(j);
						if(sVal!=null)
						{
							lockLine.append(sVal);
						}
						if(j<size-1)
						{
							lockLine.append(fieldSep);
						}
					}
					if(lockLine != null)
						addLine(lockLine.toString());
				}
			}
			uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName,info, msmtHost,msmtTime, state);
			if(uploadStatus == true) return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
            System.out.println(e.getMessage());
            logToErrorFile("Error", "Exception while uploading");
		}
	}
}
