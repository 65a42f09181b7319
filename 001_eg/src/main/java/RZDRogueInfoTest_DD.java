import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Writes the detail lines gathered by the last RogueInfo poll for one client, then uploads them.
 */
public class RZDRogueInfoTest_DD extends EgTest_DD
{
	
boolean uploadStatus=false;
private RZDRogueInfoTest obj = null;

	public RZDRogueInfoTest_DD(String entity)
    {

        super(entity);
    }
	 

public void Radio_type_dd(String host, String port, String intTestId, String testName, String testCount,String testIterations,String info,String runTime,String dynamicInfo, String timeZone,EgTest test)
	
	{
	
	try
	
		{
		// This cast fails for any other test type; the exception is logged and the upload below
		// still runs.
		obj = (RZDRogueInfoTest)test;
		
        Hashtable ddhash = obj.ddHash;

		String key = "";

      // The info string names the client after a leading "+"; without it the key stays empty and
      // nothing is found.
      if(info.startsWith("+"))
        {
            key = info.substring(1, info.length());
        }
		

        if(ddhash!=null && ddhash.size()>0)
		{
			
			ArrayList ddList = (ArrayList)ddhash.get(key);
            
            if(ddList!=null && ddList.size()>0)
			{
				for(int i=0;i<ddList.size();i++)
				{
                    String ddValue = (String)ddList.get(i);
					
                addLine(ddValue);
				}
			
			}
			
		}

		}
	
	catch(Exception e)
	
		{
	        logToErrorFile("Error", "RogueInfo_ex_DD"+e.toString());
		e.printStackTrace();	
			
		}
	
	try
		{
		
		// Runs even if building the lines failed, so an upload can carry no detail lines.
		uploadStatus = uploadResults(host, port, testName, testCount, testIterations,info,runTime,dynamicInfo,timeZone);
			
			if(uploadStatus)
    			{
    			
				}
			
		}
		
		catch (Exception e) 
		
		{
			
		e.printStackTrace();
			
        logToErrorFile("Error","Exception while uploading");
	
        }
		
}


}
