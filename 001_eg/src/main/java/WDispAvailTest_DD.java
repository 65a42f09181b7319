import java.util.ArrayList;

public final class WDispAvailTest_DD extends EgTest_DD{
	
	boolean uploadStatus  = false;
	private WDispAvailTest obj = null;

	public WDispAvailTest_DD(String args)
	{
		super(args);		
		
	}
	
	public void status_dd(String v1_tc, String v2_tc, String v3_tc, String v4_tc, String v5_tc, String v6_tc, String v7_tc, String v8_tc, String v9_tc, String v10_tc, EgTest test)
	{
		try {
			obj = (WDispAvailTest)test;
			ArrayList ddList = obj.ddList;
			if(ddList == null || ddList.size()<1){
				return ;
		}
		for(int i=0; i < ddList.size(); i++){
			addLine((String)ddList.get(i));
		}
		} catch (Exception e) {
				logToErrorFile("Error", "WDispAvailTest_DD "+e.toString());
				e.printStackTrace();
		}
		
		try{
			uploadStatus = uploadResults(v1_tc, v2_tc, v4_tc, v5_tc, v6_tc, v7_tc, v8_tc, v9_tc, v10_tc);
			if(!uploadStatus){
				return;
		}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");		
		}
	
	}

}
