/*
 * Publishes the detail lines that PepAppSerStatTest builds, with one method for each of its status
 * lists. Each method casts the passed test object, copies that list's lines through addLine and
 * uploads them under the given measure. All four share the count field, which nothing here resets,
 * so together they add at most ten lines over the object's lifetime. uploadResults is skipped only
 * when the chosen list is null or empty.
 */
import java.util.ArrayList;

public class PepAppSerStatTest_DD extends EgTest_DD 
{
	/**
	 * Holds only the most recent upload result.
	 */
	boolean uploadStatus=false;
	/**
	 * Running total of lines added, shared by all four methods.
	 */
	int count=0;
	public PepAppSerStatTest_DD(String testName)
	{
		super(testName);
	}
	
	/**
	 * A test object of any other type throws ClassCastException, which the catch below prints.
	 */
	public void Active_server_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest testObject) 
	{
		PepAppSerStatTest sourceObj=null;
		try
		{			
			
			sourceObj=((PepAppSerStatTest)testObject);
			ArrayList activeList=sourceObj.activeList;
			if(activeList==null || activeList.size()<1)
			return;
			// Stops at the end of the list or when the shared count reaches 10; if 7 active lines
			// were added earlier, this and later methods together add at most 3 more.
			for(int obj=0;obj<activeList.size() && count<10;obj++)
			{
				addLine((String)activeList.get(obj));
				count++;
			}
			// Uploads run even when the cap left no new lines to add.
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus){
			}

	 	}catch(Exception e)
	 	{
			System.out.println("Exception in PepAppSerStatTest_DD:"+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as Active_server_dd but reads runningList.
	 */
	public void Running_server_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest testObject) 
	{
		PepAppSerStatTest sourceObj=null;
		try
		{
			sourceObj=((PepAppSerStatTest)testObject);
			ArrayList runningList=sourceObj.runningList;
			if(runningList==null || runningList.size()<1)
			return;
			for(int obj=0;obj<runningList.size() && count<10;obj++)
			{
				addLine((String)runningList.get(obj));
				count++;
			}
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus){
					}
	 	}catch(Exception e)
	 	{
			System.out.println("Exception in PepAppSerStatTest_DD:"+e.toString());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Same flow as Active_server_dd but reads idleList.
	 */
	public void Idle_server_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest testObject) 
	{
		PepAppSerStatTest sourceObj=null;
		try
		{
			sourceObj=((PepAppSerStatTest)testObject);
			ArrayList idleList=sourceObj.idleList;
			if(idleList==null || idleList.size()<1)
			return;
			for(int obj=0;obj<idleList.size() && count<10;obj++)
			{
				addLine((String)idleList.get(obj));
				count++;
			}
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus){
			}

	 	}catch(Exception e)
	 	{
			System.out.println("Exception in PepAppSerStatTest_DD:"+e.toString());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Same flow as Active_server_dd but reads inActiveList, which holds both Inactive and Dead
	 * servers.
	 */
	public void In_active_server_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest testObject) 
	{
		PepAppSerStatTest sourceObj=null;
		try
		{
			sourceObj=((PepAppSerStatTest)testObject);
			ArrayList inActiveList=sourceObj.inActiveList;
			if(inActiveList==null || inActiveList.size()<1)
			return;
			for(int obj=0;obj<inActiveList.size() && count<10;obj++)
			{
				addLine((String)inActiveList.get(obj));
				count++;
			}
			
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus){
			}

	 	}catch(Exception e)
	 	{
			System.out.println("Exception in PepAppSerStatTest_DD:"+e.toString());
			e.printStackTrace();
		}
	}
}
