import java.util.ArrayList;
import java.util.Hashtable;

/**
 *  This class has methods for uploading multiple dimensional data
 * 
 */


public class XIOClusterTest_DD extends EgTest_DD{
	
	/**
	 * Holds the result of the most recent upload call in this instance.
	 */
	boolean uploadStatus = false;
	Hashtable clusterHealthDDHT = null;
	Hashtable clusterFreeSSDSpaceDDHT = null;


	/** 
	 *Constructor
	 */
	public XIOClusterTest_DD(String testName)
	{
		super(testName);
		System.out.println(this.getClass().getName()+" constructor");
	}

	
	/** 
	 * Multidimensional data method for health State data
	 */
	public  void healthState_dd(String methodName,String measureName,String targetHost,String reportingName,
			                    String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest egTest) 
	{
		
		String hashKey=""; 
		
		try{ 
			
			// The line table is read from the test object on every call, so rows built in the
			// latest collection pass are the ones used.
			clusterHealthDDHT = ((XIOClusterTest)egTest).clusterHealthDDHT;
			
			  // The key is only set when info starts with "+", and the plus is dropped:
			  // "+Cluster1" looks up "Cluster1". Any other name keeps the key "", which matches no
			  // row a test stores under a cluster name.
			  if(info.startsWith("+")) hashKey = info.substring(1, info.length()); 
			  
			    ArrayList lineArrayList = (ArrayList)clusterHealthDDHT.get(hashKey);
				
				// With no rows for this resource, the method returns here and uploadResults below
				// is never reached.
				if(lineArrayList==null || lineArrayList.size()<1) return;

				// Each stored row goes in as its own line, in list order.
				for (int loopi=0; loopi<lineArrayList.size(); loopi++)						
				{
					addLine((String)lineArrayList.get(loopi));

				}

			
			
		}catch(Exception e){
			
			System.out.println("Exception in "+this.getClass().getName()+" healthState_dd(): "+e.toString());
			e.printStackTrace();
		}
		
		
		// This is reached after lines were added, or after an exception in the block above, so a
		// failed lookup still uploads the indicator without detail lines.
		try
		{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus)
			{
				
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Error","Exception while uploading "+this.getClass().getName());	
		}

	}

	/** 
	 * Multidimensional data method for SSD Space data
	 */
	public  void freePCT_dd(String methodName,String measureName,String targetHost,String reportingName,
            String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest egTest) 
	{

		
		String hashKey=""; 
		
		try{ 
			System.out.println(this.getClass().getName()+" freePCT_dd !!!!!!!!!!");
			// This uses the same lookup-and-upload flow as healthState_dd, but reads from the free
			// SSD space table.
			clusterFreeSSDSpaceDDHT = ((XIOClusterTest)egTest).clusterFreeSSDSpaceDDHT;
			System.out.println("clusterFreeSSDSpaceDDHT  :"+clusterFreeSSDSpaceDDHT);

			// "+Name" becomes "Name"; any other name leaves the key empty.
			if(info.startsWith("+")) hashKey = info.substring(1, info.length()); 

			ArrayList lineArrayList = (ArrayList)clusterFreeSSDSpaceDDHT.get(hashKey);

			// An empty or absent row list skips the upload entirely.
			if(lineArrayList==null || lineArrayList.size()<1) return;

			for (int loopi=0; loopi<lineArrayList.size(); loopi++)						
			{
				addLine((String)lineArrayList.get(loopi));

			}



		}catch(Exception e){

			System.out.println("Exception in "+this.getClass().getName()+" freePCT_dd(): "+e.toString());
			e.printStackTrace();
		}


		// The upload runs even when the lookup threw.
		try
		{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus)
			{

			}
		}
		catch(Exception e)
		{
			logToErrorFile("Error","Exception while uploading "+this.getClass().getName());	
		}


	}

	
	
}
