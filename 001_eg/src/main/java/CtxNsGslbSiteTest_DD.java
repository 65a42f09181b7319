/*
 * Writes one detail line for a site from the three strings CtxNsGslbSiteTest stored in ddHash,
 * then uploads it with uploadResults. The test argument must be a CtxNsGslbSiteTest; otherwise the
 * cast throws, the exception is caught, and only the upload runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsGslbSiteTest_DD extends EgTest_DD  
{

	boolean uploadStatus = false;
	private CtxNsGslbSiteTest obj = null;
	public CtxNsGslbSiteTest_DD(String testName)
	{
		super(testName);
	}

	public void Client_cons_dd(String methodName,String measureName,String targetHost
			,String reportingName,String portNo,String siteName,String info,
			String msmtHost,String msmtTime,String state,EgTest test)
	{

		try 
		{
			obj = (CtxNsGslbSiteTest)test;
			Hashtable ddVals =  obj.ddHash;
			if (ddVals == null || ddVals.size() == 0)
					return;
					
			String entityName_temp = info;
			
			// A leading plus is stripped before the lookup, so "+siteA" and "siteA" find the same
			// entry.
			if(info.startsWith("+"))		
					entityName_temp = info.substring(1,info.length());
			
			ArrayList ddValues = (ArrayList)ddVals.get(entityName_temp);
			
			// This return and the one for an empty map both leave before uploadResults is called;
			// an exception in this block does not, because the second block still runs.
			if (ddValues == null || ddValues.size() < 3 )
					return;
				
			String stringVal1 = (String)ddValues.get(0);
			String stringVal2 = (String)ddValues.get(1);
			String stringVal3 = (String)ddValues.get(2);
															
			// Null or empty fields become "-", so the joined line always has three non-empty
			// fields between the fieldSep separators.
			if (stringVal1 == null || stringVal1.length() == 0)
				stringVal1  = "-";
			
			if (stringVal2 == null || stringVal2.length() == 0)
				stringVal2  = "-";
				
			if (stringVal3 == null || stringVal3.length() == 0)
				stringVal3  = "-";
				
			StringBuffer b = new StringBuffer();
			b.append(stringVal1);
			b.append(fieldSep);
			b.append(stringVal2);
			b.append(fieldSep);
			b.append(stringVal3);
			
			addLine(b.toString());
							
									
		}catch(Exception e)
		{
			logToErrorFile("Error"," CtxNsGslbSiteTest_DD "+e.toString());
			e.printStackTrace();
		}
		 
		try
		{
			this.uploadStatus =  uploadResults(methodName,
	 	      measureName,
	 	      reportingName,
	 	       portNo ,       
	 	       siteName ,
	 	       info,      
	 	       msmtHost,          
	 	       msmtTime,           
	 	       state    );  
	 	       
	 	  	if (!this.uploadStatus) 
	 	  	{
	 	  	  	   
	 	  	   return;
	 	  	}
		}catch (Exception e)
	 	{
	 		e.printStackTrace();
	 		logToErrorFile("Error","Exception while uploading");
	 		return;

	 	}
	}

}
