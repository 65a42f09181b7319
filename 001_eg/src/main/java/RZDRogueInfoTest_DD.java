/*
 * Writes the detailed-diagnosis lines for one rogue and then uploads the results. Radio_type_dd
 * reads the ddHash filled by RZDRogueInfoTest.computeMeasures, so it needs that same test
 * instance, already polled.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class RZDRogueInfoTest_DD extends EgTest_DD
{
	
boolean uploadStatus=false;
private RZDRogueInfoTest obj = null;

	public RZDRogueInfoTest_DD(String entity)
    {

        super(entity);
    }
	 

public void Radio_type_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName,String info,String msmtHost,String msmtTime, String state,EgTest test)
	
	{
	
	try
	
		{
		obj = (RZDRogueInfoTest)test;
		
        Hashtable ddhash = obj.ddHash;

		String key = "";

      // info is expected as "+" followed by a descriptor, e.g. "+user2-AP" gives the key
      // "user2-AP"; without the "+" the key stays empty and matches no stored descriptor.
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
	
	// The upload sits in its own try block, so it still runs when the diagnosis lookup threw.
	try
		{
		
		uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName,info,msmtHost,msmtTime,state);
			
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
