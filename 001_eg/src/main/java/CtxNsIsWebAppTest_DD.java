/*
 * Writes the detail-diagnosis line for one application measure and then uploads the results. It
 * reads the ddHash that CtxNsIsWebAppTest filled in its last computeMeasures.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsWebAppTest_DD extends EgTest_DD 
{
	boolean uploadStatus=false;
	private CtxNsIsWebAppTest obj = null;

	public CtxNsIsWebAppTest_DD(String testName) 
	{
		super(testName);
	}
	public void Hits_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTestObj)
	{
		try
		{
			obj = (CtxNsIsWebAppTest)egTestObj;
			Hashtable ddHash = obj.ddHash ;
			if(ddHash==null || ddHash.size()==0)
				return;
			// info may carry a leading "+", which is stripped to match the ddHash key; for
			// example, "+shop" becomes "shop".
			String customUrl = info;
			if(customUrl.startsWith("+"))
				customUrl = customUrl.substring(1, customUrl.length());
			ArrayList list = (ArrayList)ddHash.get(customUrl);
			// Returning here, or on an empty ddHash, leaves the method before the upload. Only an
			// exception in this block still falls through to uploadResults.
			if(list==null || list.size()<4)
				return;
			String app=(String)list.get(0);	
			String trunk=(String)list.get(1);	
			String contentType=(String)list.get(2);	
			String category=(String)list.get(3);	
			String logInfo = app+fieldSep+trunk+fieldSep+contentType+fieldSep+category;
			addLine(logInfo);
		}catch(Exception e)
		{
			logToErrorFile("Error", " CtxNsIsWebAppTest_DD " +e.toString());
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
