/*
 * Serves the detail (DD) lines that AsAbapTrfcTest stored during measurement, one method per
 * detail kind: long-waiting calls, CPICERR calls and SYSFAIL calls. Each method casts the passed
 * test to AsAbapTrfcTest. It picks the measure key from info and feeds each non-empty stored line
 * to addLine. It then calls uploadResults, and errors in either step are only logged.
 */
import java.util.ArrayList;

public class AsAbapTrfcTest_DD extends EgTest_DD
{
	public AsAbapTrfcTest_DD(String testName)
	{ 
		super(testName);
	}
	public void longWaitingCalls_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,
			String siteName,String info, String msmtHost,String msmtTime,String state,EgTest test)
	{
		ArrayList partialList = null;
		String ddLine = null;
		System.out.println("AsAbapTrfcTest_DD longWaitingCalls_dd");
		try
		{
			String measureSelectionColumn = null;
			AsAbapTrfcTest longWaitingCallsTest = (AsAbapTrfcTest)test;
			// The key is the text after the first "+", for example "x+Sent calls" gives "Sent
			// calls"; info without "+" is used whole, and a null info looks up null.
			if(info != null && info.indexOf("+")>-1)
				measureSelectionColumn = info.substring(info.indexOf("+")+1);
			else	
				measureSelectionColumn = info;	
			
					partialList = (ArrayList)longWaitingCallsTest.longWaitCallsTbl.get(measureSelectionColumn);
					// With no lines for this key the method returns before uploadResults, so
					// nothing is uploaded at all.
					if((partialList == null) || partialList.isEmpty() || (partialList.size() == 0))
						return;
					if((partialList != null) && (partialList.size() > 0 ))
					{
					for(int j = 0;j < partialList.size();j++)
					{
						ddLine = (String)partialList.get(j);
						if(ddLine != null)
						if(ddLine.length()> 0)
							addLine(ddLine);
					}
					}
			
		} 
		catch(Exception ex)
		{
			System.out.println("Error "+"AsAbapTrfcTest_DD longWaitingCalls_dd"+":  "+ex.toString());
			logToErrorFile("Error","AsAbapTrfcTest_DD"+" :  "+ex.toString());
			ex.printStackTrace();
		}
		// Upload runs even after the lookup failed (a wrong test type, for example), with whatever
		// lines were added before the failure.
		try
		{
			uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.out.println("Error "+"AsAbapTrfcTest_DD longWaitingCalls_dd 2"+":  "+ex.toString());
			logToErrorFile("Error","Exception while uploading");
		}
	}
	
	/**
	 * Same flow as longWaitingCalls_dd, reading CPICERRDDTbl, which addTblMeasures fills for calls
	 * in CPICERR state.
	 */
	public  void NumWithCPICERR_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,
			String siteName,String info, String msmtHost ,String msmtTime,String state,EgTest test)
	{
		ArrayList partList = null;
		String ddLine = null;
		try
		{
			String measureSelectionColumn = null;
			AsAbapTrfcTest asAbapFsysTest = (AsAbapTrfcTest)test;
			if(info != null && info.indexOf("+")>-1)
				measureSelectionColumn = info.substring(info.indexOf("+")+1);
			else	
				measureSelectionColumn = info;			
					partList = (ArrayList)asAbapFsysTest.CPICERRDDTbl.get(measureSelectionColumn);
					if((partList == null) || partList.isEmpty() || (partList.size() == 0))
						return;
					if((partList != null) && (partList.size() > 0 ))
					{
					for(int j = 0;j < partList.size();j++)
					{
						ddLine = (String)partList.get(j);
						if(ddLine != null)
						if(ddLine.length()> 0)
							addLine(ddLine);
					}
					}
			
		} 
		catch(Exception ex)
		{
			System.out.println("Error "+"AsAbapTrfcTest_DD NumWithCPICERR_dd"+":  "+ex.toString());
			logToErrorFile("Error","AsAbapTrfcTest_DD"+" :  "+ex.toString());
			ex.printStackTrace();
		}
		
		try
		{
			uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.out.println("Error "+"AsAbapTrfcTest_DD NumWithCPICERR_dd 2"+":  "+ex.toString());
			logToErrorFile("Error","Exception while uploading");
		}
	}
	
	/**
	 * Same flow again over SYSFAILDDTbl, filled for calls in SYSFAIL state.
	 */
	public  void NumWithSYSFAIL_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,
			String siteName,String info, String msmtHost , String msmtTime,String state,EgTest test)
	{
		ArrayList partList = null;
		String ddLine = null;
		try
		{
			String measureSelectionColumn = null;
			AsAbapTrfcTest asAbapFsysTest = (AsAbapTrfcTest)test;
			if(info != null && info.indexOf("+")>-1)
				measureSelectionColumn = info.substring(info.indexOf("+")+1);
			else	
				measureSelectionColumn = info;			
					partList = (ArrayList)asAbapFsysTest.SYSFAILDDTbl.get(measureSelectionColumn);
					if((partList == null) || partList.isEmpty() || (partList.size() == 0))
						return;
					if((partList != null) && (partList.size() > 0 ))
					{
					for(int j = 0;j < partList.size();j++)
					{
						ddLine = (String)partList.get(j);
						if(ddLine != null)
						if(ddLine.length()> 0)
							addLine(ddLine);
					}
					}
			
		} 
		catch(Exception ex)
		{
			System.out.println("Error "+"AsAbapTrfcTest_DD NumWithSYSFAIL_dd"+":  "+ex.toString());
			logToErrorFile("Error","AsAbapTrfcTest_DD"+" :  "+ex.toString());
			ex.printStackTrace();
		}
		
		try
		{
			uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.out.println("Error "+"AsAbapTrfcTest_DD NumWithSYSFAIL_dd 2 "+":  "+ex.toString());
			logToErrorFile("Error","Exception while uploading");
		}
	}
	
}
