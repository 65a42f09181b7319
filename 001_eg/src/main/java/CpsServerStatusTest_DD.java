/*
 * Uploads one result row of a CpsServerStatusTest. Before the upload, it adds the IP and port line
 * that the test stored in ddHash for that row.
 */
import java.util.Hashtable;

public class CpsServerStatusTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;

	private CpsServerStatusTest disc = null;

   	String debugFlag = "";
	boolean debug = false;
	
	public CpsServerStatusTest_DD(String name) 
	{
		super(name);
	}

	public void Server_load_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info, String msmtHost, 
			String msmtTime, String state, EgTest aTest) {
		 try
         {
           // A test of another type throws here, and the catch below only logs it.
           CpsServerStatusTest test = (CpsServerStatusTest) aTest;
		   // Drops the first character of info, so the key matches the "server:object" keys only
		   // if info has exactly one leading character before that name.
		   String key=info.substring(1,info.length());
           Hashtable ddHash = null;
           ddHash = test.ddHash;

			if(ddHash != null && ddHash.size() > 0)
			{
				String ddLine = (String)ddHash.get(key);
				// With no stored line, the row is still uploaded, just without a descriptor.
				if(ddLine   != null && ddLine.length() > 0)
				{
					addLine(ddLine);
				}
			}

		 
          uploadStatus = uploadResults(methodName, measureName, reportingName, 
          	portNo, siteName, info, msmtHost, msmtTime, state);
         
          
          if(uploadStatus) {}
	 
         } catch(Exception e) {   
          
         logToErrorFile("Error", "CpsServerStatusTest_DD.Server_load_dd-->"+ e.toString());
        }
	}
}
