import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeSSDTest_DD extends EgTest_DD 
{	
	boolean uploadStatus = false;
	Hashtable ddHashtable=null;
	String className=getClass().getName();

	public VNXeSSDTest_DD(String testName){
		super(testName);
		System.out.println(className+" constructor");
	}

	/**
	 * Copies the detail line that VNXeSSDTest stored for one disk, then uploads it; with no line
	 * found it returns before the upload, which would have had nothing to send.
	 */
	public void healthStatus_dd( String methodName, String measureName, String targetHost,
		 String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, 
		 EgTest srcTest)
	{
		try
		{
			ddHashtable = ((VNXeSSDTest )srcTest).vnxeSSDDDHT;
			String ddKey = "";
            // The category is "+" followed by the disk name; any other category leaves the key
            // empty, so no line matches it.
            if( info.startsWith("+") )ddKey = info.substring(1,info.length());
			ArrayList lines = (ArrayList)(ddHashtable.get(ddKey));			
			if( lines == null || lines.size() < 1 )return;
			for( int lc=0; lc<lines.size(); lc++ ) addLine((String)lines.get(lc));
		}catch(Exception ex){
			System.out.println("Exception in "+className+".healthStatus_dd():"+ex.toString());
			ex.printStackTrace();
		}

		// Kept in a separate try so an upload is still attempted when reading the lines fails.
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}catch(Exception ex){
			logToErrorFile("Error","Exception while uploading "+className);
			ex.printStackTrace();
		}
	}
}
