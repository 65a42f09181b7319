import java.util.Hashtable;

public class HiVSPSMStTest_DD extends EgTest_DD
{
  boolean uploadStatus = false;
  private HiVSPSMStTest sensor = null;

	public HiVSPSMStTest_DD(String ddName)
	{
		super(ddName);
	}
	
	public void Shared_memory_status_dd(String server,String filterName, String parentName,
		String name, String value, String ts, String fqn, String type, String tag_version,
		String time,EgTest test)
  {
		try 
    {
			sensor = (HiVSPSMStTest)test;
			String str=fqn.substring(1,fqn.length());
			Hashtable ddDeviceSts=sensor.ddDeviceSts;
			Hashtable ddMsgSts=sensor.ddDeviceMsg;
			if(ddDeviceSts == null || ddMsgSts == null) return;
			
			String status = (String)ddDeviceSts.get(str);
			String codeStr = (String)ddMsgSts.get(str);
			if(status!= null && codeStr!= null && status.length()>0 && codeStr.length()>0)
				addLine(status+fieldSep+codeStr);

			uploadStatus = uploadResults(server,filterName,name,value,ts,fqn,type,tag_version,time);
			if (uploadStatus) return;
    } 
    catch (Exception e) {
  	logToErrorFile("[HiVSPSMStTest_DD].Battery_status_dd()","Exception while uploading "+e.toString());
  	}
  	return;
  }	
}
