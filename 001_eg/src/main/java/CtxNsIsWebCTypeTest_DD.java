/*
 * Writes the detail-diagnosis line for one content-type measure from the ddHash of the
 * CtxNsIsWebCTypeTest passed in, then uploads the results.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsWebCTypeTest_DD extends EgTest_DD 
{
	boolean uploadStatus=false;
	private CtxNsIsWebCTypeTest obj = null;

	public CtxNsIsWebCTypeTest_DD(String testName) 
	{
		super(testName);
	}
	public void Hits_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTestObj)
	{
		try
		{
			obj = (CtxNsIsWebCTypeTest)egTestObj;
			Hashtable ddHash = obj.ddHash ;
			if(ddHash==null || ddHash.size()==0)
				return;
			// A leading "+" in info is stripped to form the ddHash key. A null info throws and is
			// logged, and the upload below still runs.
			String contentTypeStr = info;
			if(contentTypeStr.startsWith("+"))
				contentTypeStr = contentTypeStr.substring(1, contentTypeStr.length());
			ArrayList list = (ArrayList)ddHash.get(contentTypeStr);
			// Returning on a missing entry, or on one with fewer than three fields, also skips
			// uploadResults.
			if(list==null || list.size()<3)
				return;
			String contentType=(String)list.get(0);	
			String trunk=(String)list.get(1);	
			String category=(String)list.get(2);	
			String logInfo = contentType+fieldSep+trunk+fieldSep+category;
			addLine(logInfo);
		}catch(Exception e)
		{
			logToErrorFile("Error", " CtxNsIsWebCTypeTest_DD " +e.toString());
			e.printStackTrace();
		}

		try
        {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,  msmtHost,  msmtTime, state);
            if(!uploadStatus) {
			}
        }
        catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
        }
	}
}
