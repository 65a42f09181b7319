/*
 * Uploads the desktop ids that CtxNsIsHdxVdiTest collected, as one comma-separated line.
 */
import java.util.ArrayList;

public class CtxNsIsHdxVdiTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	private CtxNsIsHdxVdiTest obj = null;
	
	// Constructor
	public CtxNsIsHdxVdiTest_DD(String arg) {
		super(arg);
	}
	
	/**
	 * Lists the unique users as a comma separated line
	 * 
	 * */
	public void Unique_users_dd(String methodName, String measureName, String targetHost,
		String reportingName, String portNo, String siteName, String info, String msmtHost,
		String msmtTime, String state, EgTest test)
	{
		try {
				obj  = (CtxNsIsHdxVdiTest)test;
				ArrayList ddArray= obj.ddList;

				// A null or empty list returns inside the try, which also skips the upload.
				if ((ddArray == null) ||(ddArray.size() == 0))
					return;
	
				String userIdList= "";
				
				
					int ddSize = ddArray.size();
					for (int i = 0 ; i < ddSize; i++)
					{
							String userId = (String) ddArray.get(i);
							// Example: ids a, b, c give "a,b,c".
							if (i == 0 )
								userIdList = userId;
							else
								userIdList = userIdList +"," + userId;
										
					}
					
					// A single null or empty id leaves nothing to write, so "-" is sent instead.
					if ((userIdList == null) || (userIdList.length() == 0))
						userIdList= "-";
					addLine(userIdList);
					

					 } 
			    catch(Exception e) {
			       logToErrorFile("Error", " " + new StringBuffer().append("CtxNsIsHdxVdiTest_DD ").append(e.toString()).toString());
			        e.printStackTrace();
			    }
	      
	    try {
	         // Reached even if building the line threw, in which case no line was added before the
	         // upload.
	         uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
	          if (uploadStatus) {
	        // do nothing
	        }
	     } catch (Exception e) {
	        e.printStackTrace();
	        logToErrorFile("Error","Exception while uploading");
	     }
	}
	
	
	
}
