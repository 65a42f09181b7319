/*
 * Copies detail lines gathered by MsSqlIOTest into this report and uploads them, limiting how many
 * lines one instance adds.
 */
import java.util.ArrayList;

public class MsSqlIOTest_DD extends EgTest_DD 
{
	boolean uploadStatus = false;
	int count = 0;

	public MsSqlIOTest_DD(String param)
	{
		super(param);
	}
    
	public void Max_wait_time_io_dd(String methodName,String measureName,String targetHost,String reportingName,
	        String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest egTest)
	{
		try
		{
			ArrayList ddArrayList = ((MsSqlIOTest)egTest).ddArrayList;
			if(ddArrayList == null || ddArrayList.size() < 1)
			{
				return;
			}
			// count is a field and is not reset here, so the limit of ten holds across all calls
			// on one instance, not per call.
			for(int i = 0; i < ddArrayList.size() && count < 10; i++)
			{
				super.addLine((String)ddArrayList.get(i));
				count++;
			}
			
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus)
				return;
		}
		catch(Exception e)
		{
		    System.out.println("Exception in MsSqlIOTest_DD:" + e.toString());
            e.printStackTrace();
		}
	}
}
