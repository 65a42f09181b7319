import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeSSDTest_DD extends EgTest_DD 
{	
	boolean uploadStatus = false;
	Hashtable ddHashtable=null;
	String className=getClass().getName();

	public VNXeSSDTest_DD(String key){
		super(key);
		System.out.println(className+" constructor");
	}

	/**
	 * Copies the detail line that VNXeSSDTest stored for one disk, then uploads it; with no line
	 * found it returns before the upload, which would have had nothing to send.
	 */
	public void healthStatus_dd( String fullScriptPath, String scriptName, String dataPath,
		 String outputFile, String status, String dd_type, String category, String diskLabel, String diskQuery, String maxDx, 
		 EgTest srcTest)
	{
		try
		{
			ddHashtable = ((VNXeSSDTest )srcTest).vnxeSSDDDHT;
			String ddKey = "";
            // The category is "+" followed by the disk name; any other category leaves the key
            // empty, so no line matches it.
            if( category.startsWith("+") )ddKey = category.substring(1,category.length());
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
			uploadStatus = uploadResults(fullScriptPath, scriptName, outputFile, status, dd_type, category, diskLabel, diskQuery, maxDx);
		}catch(Exception ex){
			logToErrorFile("Error","Exception while uploading "+className);
			ex.printStackTrace();
		}
	}
}
