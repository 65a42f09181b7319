/*
 * Copies multiple-logon drill-down lines from an AsAbapMultLgnTest into this object with addLine,
 * then sends them with uploadResults. Multi_Lgns_dd reads the logon list and Multi_Lgns_Sess_dd
 * reads the session list. Each logs a collection error and still goes on to the upload.
 */
import java.util.ArrayList;

public class AsAbapMultLgnTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;

	private AsAbapMultLgnTest obj=null;

	public  AsAbapMultLgnTest_DD(String testName)
	{
		super(testName);
		System.out.println("DEBUG : AsAbapMultLgnTest : ===>IN DD CONSTRUCTOR");
	}

public void Multi_Lgns_dd(String methodName,String measureName,String targetHost,String reportingName,
		String portNo,String siteName,
		String info,String msmtHost,String msmtTime,
		String state,EgTest eg)
	{

		try
		{
			// eg must be an AsAbapMultLgnTest; otherwise the ClassCastException is logged and the
			// upload still runs.
			obj = (AsAbapMultLgnTest) eg;
			ArrayList dataList = obj.getMultiple_Logons_DD();
			System.out.println("DEBUG : DD Measures for Multiple Logon ==> " +dataList);
			// There is no null check here: a null list throws inside the try, is logged, and the
			// upload below still runs. An empty list is uploaded with no lines added.
			for(int i=0;i<dataList.size();i++)
			{
				addLine((String)(dataList.get(i)));
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Error",getClass().getName()+" "+e.toString());
			e.printStackTrace();
		}

		try{
			// uploadStatus keeps this result until either handler uploads again.
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			System.out.println("DEBUG : AsAbapMultiLgnTest_DD :: Multi_Lgns_dd ==> upload Status = "+uploadStatus);
			if(!uploadStatus)
			{
			}
			else
			{
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error",this.getClass().getName()+"    Exception while uploading");
		}
	}

public void Multi_Lgns_Sess_dd(String methodName,String measureName,String targetHost,String reportingName,
		String portNo,String siteName,
		String info,String msmtHost,String msmtTime,
		String state,EgTest eg)
	{

		try
		{
			obj = (AsAbapMultLgnTest) eg;
			ArrayList dataList = obj.getMultiple_LogonSessions_DD();
			System.out.println("DEBUG : DD Measures for getMultiple_LogonSessions_DD ==> " +dataList);
			// Unlike Multi_Lgns_dd, a null or empty session list returns here, so nothing is
			// uploaded.
			if(dataList == null || dataList.size() < 1)
			{
				return;
			}
			for(int i=0;i<dataList.size();i++)
			{
				addLine((String)(dataList.get(i)));
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Error",getClass().getName()+" "+e.toString());
			e.printStackTrace();
		}

		try{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			System.out.println("DEBUG : AsAbapMultiLgnTest_DD :: Multi_Lgns_Sess_dd ==> upload Status = "+uploadStatus);
			if(!uploadStatus)
			{
			}
			else
			{
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error",this.getClass().getName()+"    Exception while uploading");
		}
	}

}
