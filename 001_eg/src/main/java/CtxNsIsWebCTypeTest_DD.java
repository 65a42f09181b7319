import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsWebCTypeTest_DD extends EgTest_DD 
{
	boolean uploadStatus=false;
	private CtxNsIsWebCTypeTest obj = null;

	public CtxNsIsWebCTypeTest_DD(String id) 
	{
		super(id);
	}
	public void Hits_dd(String log_date, String log_time, String client_ip, String server_ip, String server_request_method, String server_request_uri, String content_type, String response_status_code, String response_size, String user_agent, EgTest egTestObj)
	{
		try
		{
			obj = (CtxNsIsWebCTypeTest)egTestObj;
			Hashtable ddHash = obj.ddHash ;
			if(ddHash==null || ddHash.size()==0)
				return;
			String contentTypeStr = content_type;
			if(contentTypeStr.startsWith("+"))
				contentTypeStr = contentTypeStr.substring(1, contentTypeStr.length());
			ArrayList list = (ArrayList)ddHash.get(contentTypeStr);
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
            uploadStatus = uploadResults(log_date, log_time, server_ip, server_request_method, server_request_uri, content_type,  response_status_code,  response_size, user_agent);
            if(!uploadStatus) {
			}
        }
        catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
        }
	}
}
