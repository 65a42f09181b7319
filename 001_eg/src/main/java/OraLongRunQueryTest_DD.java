import java.util.ArrayList;

public class OraLongRunQueryTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private OraLongRunQueryTest sensor  = null;
	
	public OraLongRunQueryTest_DD (String Id)
	{
		super(Id);
		System.out.println("OraLongRunQueryTest] ===> Constructor");
	}
	
	/**
	 * Uploads every row the sensor collected as one detail line each; arg must be an
	 * OraLongRunQueryTest, or the cast throws and the error is logged.
	 */
	public void No_of_long_running_query_dd(String Name, String UserCategory, String IP, String Type, String childType, String NodeList, String DeviceName, String Parent, String GoUp, String PortNo, EgTest arg)
	{
		try
		{
				sensor = (OraLongRunQueryTest)arg;
				DeviceName.substring(1,DeviceName.length()); 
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
				uploadStatus = uploadResults(Name, UserCategory, Type, childType, NodeList, DeviceName, Parent, GoUp,PortNo);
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
