import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsWebAppTest_DD extends EgTest_DD 
{
	boolean uploadStatus=false;
	private CtxNsIsWebAppTest obj = null;

	public CtxNsIsWebAppTest_DD(String id) 
	{
		super(id);
	}
	public void Hits_dd(String log_date, String log_time, String client_ip, String server_ip, String server_request_method, String server_request_uri, String custom_url, String response_status_code, String response_size, String user_agent, EgTest egTestObj)
	{
		try
		{
			obj = (CtxNsIsWebAppTest)egTestObj;
			Hashtable ddHash = obj.ddHash ;
			if(ddHash==null || ddHash.size()==0)
				return;
			String customUrl = custom_url;
			if(customUrl.startsWith("+"))
				customUrl = customUrl.substring(1, customUrl.length());
			ArrayList list = (ArrayList)ddHash.get(customUrl);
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
            uploadStatus = uploadResults(log_date, log_time, server_ip, server_request_method, server_request_uri, custom_url,  response_status_code,  response_size, user_agent);
            if(!uploadStatus) {
			}
        }
        catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
        }
	}
}
