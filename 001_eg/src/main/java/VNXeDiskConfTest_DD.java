/*
 * Supplies the detail lines for the disk health measure. healthStatus_dd takes the
 * VNXeDiskConfTest run passed in and finds the lines stored in its vnxeDiskDDHT for the reported
 * instance. It adds each one with addLine, then uploads the results.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeDiskConfTest_DD extends EgTest_DD
{
	//Default variable
	boolean uploadStatus = false;
	Hashtable ddHashtable = null;
	String className = this.getClass().getName();
	
	// Construct the DD class
	public VNXeDiskConfTest_DD(String testName)
	{
		super(testName);
		System.out.println(className+" constructor");
	}
	
	public void healthStatus_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest obj)	
	{
		//Adding DD lines for the VNXe disk instance
		try
		{
			 ddHashtable = ((VNXeDiskConfTest) obj).vnxeDiskDDHT;
			 String tmpInstance = "";
			 ArrayList arrInst = null;
			 // A leading "+" is stripped from info to form the table key; without it the key stays
			 // the initial empty text.
			 if(info.startsWith("+"))
			 {
				tmpInstance = info.substring(1,info.length());
			 }
			 arrInst = (ArrayList)ddHashtable.get(tmpInstance);
			// With no lines for the instance the method returns before uploading. An exception
			// above, by contrast, is only logged, and the upload still runs.
			if(arrInst == null || arrInst.size() < 1)
			{
				return;
			}
			for(int i=0; i < arrInst.size(); i++)
			{
				String ddLine = (String)arrInst.get(i);
				addLine(ddLine);
            }
		}
		catch(Exception e)
		{
			System.out.println("Exception in "+className+".healthStatus_dd():"+e.toString());
			e.printStackTrace();
		}				
		try
		{			
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus) return;
			return;
		}
		catch(Exception e)
        {
			// Calling parents logToErrorFile() method to create error log entries
            logToErrorFile("Error","Exception while uploading "+className);
            e.printStackTrace();
        }
	}
}
