/*
 * Supplies the detail lines for the active-user and blocked-user measures. Each method casts the
 * given test to TriComUserStateTest, adds every non-empty entry of one of its lists as a line,
 * then uploads the result.
 */
import java.util.ArrayList;

public class TriComUserStateTest_DD extends EgTest_DD 
{
	
	boolean uploadStatus=false;
	private TriComUserStateTest obj = null;
	
	public TriComUserStateTest_DD(String testName)
	{
		super(testName);
	}
	
	public void Active_users_dd(String methodName,String measureName , String targetHost,String reportingName,String portNo,
		    		 String siteName,String info,String msmtHost,String msmtTime,String state , EgTest test)

	{
		try
		{
			
			
			// The passed test must be a TriComUserStateTest whose computeMeasures has already run;
			// any other type throws ClassCastException, which is logged before control moves on to
			// the upload.
			obj=(TriComUserStateTest)test;
			
			
			
			ArrayList aList=obj.activeUsers;
			
			int len=0;
			
			if(aList!=null)
				len=aList.size();
			
			
			
			for(int i=0;i<len;i++)
			{
					
					String str=(String)aList.get(i);
					
					if(str!=null && str.length()>0)
					addLine(str);
					
			} 
			
		
		
		}	
		catch(Exception e)
			{
				logToErrorFile("Error",new StringBuffer().append("TriComUserStateTest_DD ").append(e.toString()).toString());
				e.printStackTrace();
		}
		
    	
    	// Kept in its own try so the upload still runs after a failure while adding lines,
    	// possibly with fewer lines than the list holds.
    	try
    	{
    	    
    		uploadStatus=uploadResults(methodName,measureName ,reportingName,portNo,
	    			siteName,info,msmtHost,msmtTime,state);
    	
    		
    	    
    	    if(uploadStatus)
    	    {
    	    	
    	    	
    	    }
    	    	
    	    
    	    else
    	    	;
    	    
    	    return;
    	    		
    	}
    	
    	catch(Exception ex)
    	{
    	    ex.printStackTrace();
    	    
    	    logToErrorFile("Error","Exception while uploading");
    	    
    	} 

	}
	
	
public void Blocked_users_dd(String methodName,String measureName , String targetHost,String reportingName,String portNo,
		    		 String siteName,String info,String msmtHost,String msmtTime,String state, EgTest test)

	{
		try
		{
			
			
			// Same steps as Active_users_dd but reading the blocked list; each entry is a user
			// name and its privilege text joined by the separator.
			obj=(TriComUserStateTest)test;
			
			
			
			ArrayList aList=obj.blockedUsers;
			
			int len=0;
			
			if(aList!=null)
				len=aList.size();
			
			
			
			for(int i=0;i<len;i++)
			{
					
					String str=(String)aList.get(i);
					
					if(str!=null && str.length()>0)
					addLine(str);
					
			} 
			
			
		}	
		catch(Exception e)
			{
				logToErrorFile("Error",new StringBuffer().append("TriComUserStateTest_DD ").append(e.toString()).toString());
				e.printStackTrace();
		}
		
    	
		try
		{
			
			uploadStatus=uploadResults(methodName,measureName ,reportingName,portNo,
		    			siteName,info,msmtHost,msmtTime,state);
		
			
		    
		    if(uploadStatus)
		    {
		    	
		    	
		    }
		    	
		    
		    else
		    	;
		    
		    return;
		    		
		}
		
		catch(Exception ex)
		{
		    ex.printStackTrace();
		    
		    logToErrorFile("Error","Exception while uploading");
		    
		} 

	}
	
	

}
