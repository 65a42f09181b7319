/*
 * Feeds the detail rows of a DAE power supply to addLine and then uploads them with uploadResults,
 * reading the rows XIODAEPSUSTest stored by supply name.
 */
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
	public XIODAEPSUSTest_DD(String testName)
	{
		super(testName);
		System.out.println(this.getClass().getName()+" constructor");
	}

	
	/** 
	 * Multidimensional data method for enableState data
	 */
	public  void enableState_dd(String methodName,String measureName,String targetHost,String reportingName,
			String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest egTest) 
			{
		
		String hashKey=""; 
		
		try{ 
			
			xioDAEsPSUSDDHashtable = ((XIODAEPSUSTest)egTest).xioDAEsPSUSDDHashtable;
			
			  // "+P1" looks up "P1"; an info without the leading plus keeps the empty key.
			  if(info.startsWith("+")) hashKey = info.substring(1, info.length()); 
			  
			    ArrayList lineArrayList = (ArrayList)xioDAEsPSUSDDHashtable.get(hashKey);
				
				// Returning here ends the method, so with no rows nothing is uploaded; an
				// exception, such as egTest not being an XIODAEPSUSTest, is printed and the upload
				// below still runs.
				if(lineArrayList==null || lineArrayList.size()<1) return;

				for (int loopi=0; loopi<lineArrayList.size(); loopi++)						
				{
					addLine((String)lineArrayList.get(loopi));
				}



		}catch(Exception e){
			
			System.out.println("Exception in "+reportingName+":"+this.getClass().getName()+" enableState_dd(): "+e.toString());
			e.printStackTrace();
		}
		
		try
		{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus)
			{
				
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Error","Exception while uploading "+reportingName+":"+this.getClass().getName());	
		}

	}	
	
	
	
}
