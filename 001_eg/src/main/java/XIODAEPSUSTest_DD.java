import java.util.ArrayList;
import java.util.Hashtable;

/**
 *  This class has methods for uploading multiple dimensional data
 * 
 */


public class XIODAEPSUSTest_DD extends EgTest_DD{
	
	boolean uploadStatus = false;
	Hashtable  xioDAEsPSUSDDHashtable = null;

	/** 
	 *Constructor
	 */
	public XIODAEPSUSTest_DD(String category_value)
	{
		super(category_value);
		System.out.println(this.getClass().getName()+" constructor");
	}

	
	/** 
	 * Multidimensional data method for enableState data
	 */
	public  void enableState_dd(String category_value,String agent_id,String resource_id,String CAT,
			String indicator_name,String indicator_value,String resource_name,String sub_resource_id,String timestamp,String agent,EgTest egTest) 
			{
		
		String hashKey=""; 
		
		try{ 
			
			// The table comes from the passed test, which is expected to be an XIODAEPSUSTest.
			xioDAEsPSUSDDHashtable = ((XIODAEPSUSTest)egTest).xioDAEsPSUSDDHashtable;
			
			  // "+PSU1" gives the key "PSU1"; a name without the plus leaves the key empty.
			  if(resource_name.startsWith("+")) hashKey = resource_name.substring(1, resource_name.length()); 
			  
			    ArrayList lineArrayList = (ArrayList)xioDAEsPSUSDDHashtable.get(hashKey);
				
				// Returning here skips the upload below.
				if(lineArrayList==null || lineArrayList.size()<1) return;

				for (int loopi=0; loopi<lineArrayList.size(); loopi++)						
				{
					addLine((String)lineArrayList.get(loopi));
				}



		}catch(Exception e){
			
			System.out.println("Exception in "+CAT+":"+this.getClass().getName()+" enableState_dd(): "+e.toString());
			e.printStackTrace();
		}
		
		// This runs after lines were added or after the lookup threw.
		try
		{
			uploadStatus = uploadResults(category_value,agent_id,CAT,indicator_name,indicator_value,resource_name,sub_resource_id,timestamp,agent);
			if(uploadStatus)
			{
				
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Error","Exception while uploading "+CAT+":"+this.getClass().getName());	
		}

	}	
	
	
	
}
