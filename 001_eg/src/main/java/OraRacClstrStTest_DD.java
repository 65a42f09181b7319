import java.util.ArrayList;

public class OraRacClstrStTest_DD extends EgTest_DD
{
    boolean uploadStatus=false ;

    public OraRacClstrStTest_DD(String p_instanceName)
    {
        super(p_instanceName);
        
    }

    /**
     * Uploads every line collected by the last computeMeasures of the matching test as detail
     * rows; with no lines nothing is uploaded.
     */
    public void Available_node_dd(String host, String ver, String dd_id, String obj_name, String mo_name,String mo_class_name,String s_name,String dp_name,String dp_type, String is_array, EgTest test )
    {
    	// The cast fails with ClassCastException unless the test passed in is an
    	// OraRacClstrStTest, and nothing here catches it.
    	ArrayList ddList = ((OraRacClstrStTest)test).ddList;
		
		if(ddList!=null && ddList.size() >= 1)
		{
			for(int i=0;i<ddList.size();i++)
            {
				String ddLine=(String)ddList.get(i);
				addLine(ddLine);
            }
			
			try
			{
				
				uploadStatus = uploadResults( host,  ver, obj_name,  mo_name, mo_class_name, s_name, dp_name, dp_type, is_array);
			}
			catch(Exception e)
			{
				e.printStackTrace();	
				logToErrorFile("Error", "Exception while uploading" );
			}	
		}
		
    }
}
