/*
 * Adds the detail lines that MsSqlTabSizeTest stored for one database to the upload, then uploads
 * the results. The database name is taken from info after a leading + and used as the key into the
 * test's msSqlTabSizeHashtableDD.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MsSqlTabSizeTest_DD extends EgTest_DD {	
	boolean uploadStatus = false;
	public MsSqlTabSizeTest_DD(String str)
	{
		super(str);		
		System.out.println("MsSqlTabSizeTest_DD started");
	}
	
	public void Table_count_dd(String methodName, String measureName, String targetHost,String reportingName,String portNo,String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{	
		try
		{
			// The test must be a MsSqlTabSizeTest; any other type fails the cast, which is caught
			// and printed, and the upload below still runs.
			Hashtable MsSqlTabSizeHashtableDD = ((MsSqlTabSizeTest)test).msSqlTabSizeHashtableDD;
			System.out.println("MsSqlTabSizeTest_DD info:"+info);
			String key="";
			if (info.startsWith("+"))
				key = info.substring(1, info.length());

			ArrayList measureList = (ArrayList) MsSqlTabSizeHashtableDD.get(key);
			System.out.println("MsSqlTabSizeTest_DD measureList:"+measureList);
			// This return sits inside the try, so a database with no stored lines is not uploaded
			// at all.
			if( measureList == null || measureList.size() < 1)
				return;
			for(int i=0; i< measureList.size();i++){
				 String measure = (String)measureList.get(i);
				System.out.println("MsSqlTabSizeTest_DD measure:"+measure);
				addLine(measure);
				System.out.println("MsSqlTabSizeTest_DD added");
			}
		}catch(Exception e)
		{			
			System.out.println("Exception in MsSqlTabSizeTest_DD.Table_count_dd():"+e.toString());
			e.printStackTrace();
		}
		try 
		{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo, siteName, info, msmtHost, msmtTime,state);
			if(uploadStatus)
				return;
			else
				return;
		}catch (Exception e)
		{
			logToErrorFile("Error","Exception while uploading MsSqlTabSizeTest_DD");
		}
	}
}
