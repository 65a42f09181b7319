/*
 * Copies each string that the passed MsSqlJobBackUpTest holds in jobBackpDDHash for one instance
 * into this detail output, then uploads the result. The instance key is info with its leading "+"
 * removed.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MsSqlJobBackUpTest_DD extends EgTest_DD
{
	public MsSqlJobBackUpTest_DD(String testName) {
		super(testName);
		
	}

	boolean uploadStatus = false;
	
	private MsSqlJobBackUpTest obj = null;	
	public void Backup_type_dd(String methodName, String measureName, String targetHost, String reportingName,
		String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest objectStateTest) 
	{
			
			try
		{
				this.obj = (MsSqlJobBackUpTest)objectStateTest;
				
				Hashtable driveList = obj.jobBackpDDHash;
				
				// the instance name arrives prefixed with "+"
				String dInstName = "";
				if(info.startsWith("+"))
					dInstName = info.substring(1,info.length());
				
				
				// A key with no list, or an empty one, returns here, so nothing is uploaded for
				// that instance.
				ArrayList dd = (ArrayList)driveList.get(dInstName);		
					if(dd == null || dd.size()< 1)
				{
					return;
				}
					
				for(int i = 0 ;i < dd.size() ;i++)
				{
					String valu=(String)dd.get(i);
				
					addLine(valu);
				
				}
			}
			catch(Exception e)
			{
				logToErrorFile("Error"," MsSqlJobBackUpTest_DD "+e.toString());
				e.printStackTrace();
			}
			// Kept in its own try so a logged copying error still lets the rows added so far be
			// uploaded.
			try{
			this.uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				}
				catch(Exception e)
				{
	
					e.printStackTrace();
					logToErrorFile("Error","Exception while uploading");
				}
	}
}
