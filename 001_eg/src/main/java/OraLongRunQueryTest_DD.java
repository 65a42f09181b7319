/*
 * Uploads the detail rows behind the long-running-query count. It takes the OraLongRunQueryTest
 * passed in, adds each non-null string from its RunningList as a line, then calls uploadResults
 * with the given measurement details.
 */
import java.util.ArrayList;

public class OraLongRunQueryTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private OraLongRunQueryTest sensor  = null;
	
	public OraLongRunQueryTest_DD (String testName)
	{
		super(testName);
		System.out.println("OraLongRunQueryTest] ===> Constructor");
	}
	
	public void No_of_long_running_query_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest arg)
	{
		try
		{
				// arg must be an OraLongRunQueryTest; any other type raises ClassCastException,
				// which the catch block logs.
				sensor = (OraLongRunQueryTest)arg;
				info.substring(1,info.length()); 
				ArrayList list1 = sensor.RunningList;
				if(list1 == null)
				{
					return;
				}
				int size=list1.size();
				for(int i=0;i<size;i++){	
					String tempXString = (String)list1.get(i);  
					System.out.println("[OraLongRunQueryTest] addLine value ==> "+tempXString);
					if(tempXString != null)
					addLine(tempXString);
				}
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime,state);
				if (uploadStatus == false) 
					return;
				return;
		}
		catch(Exception e)
		{
			logToErrorFile("[OraLongRunQueryTest].OperStatus_dd()","Exception while uploading "+e.toString());
			return;
		}
	}
	
}
