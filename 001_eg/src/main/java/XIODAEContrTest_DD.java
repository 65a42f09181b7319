/*
 * Supplies the detail rows behind the enabledState measure of a DAE controller: it reads the text
 * rows XIODAEContrTest stored per controller name, feeds each one to addLine, then calls
 * uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 *  This class has methods for uploading multiple dimensional data
 * 
 */


public class XIODAEContrTest_DD extends EgTest_DD {
	
	boolean uploadStatus = false;
	Hashtable ddHashtable = null;
	String className=this.getClass().getName();

	/** 
	 *Constructor
	 */
	public XIODAEContrTest_DD(String testName)
	{
		super(testName);
		System.out.println(className+" constructor");
	}

	
	/** 
	 * Multidimensional data method for enabledState 
	 */
	public  void enabledState_dd(String methodName,String measureName,String targetHost,String reportingName,
			String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest egTest) 
			{
		
		String hashKey=""; 
		
		try{ 
			
			ddHashtable = ((XIODAEContrTest)egTest).xioDAEsControllersDDHashtable;
			
			  // Only an info of "+" followed by a name sets the key: "+C1" looks up "C1"; any
			  // other value keeps the empty key.
			  if(info.startsWith("+")) hashKey = info.substring(1, info.length()); 
			  
			    ArrayList lineArrayList = (ArrayList)ddHashtable.get(hashKey);
				
				// This return leaves the whole method, so when no rows exist uploadResults is
				// never called; a thrown exception instead falls to the catch, and the upload
				// below still runs.
				if(lineArrayList==null || lineArrayList.size()<1) return;

				for (int loopi=0; loopi<lineArrayList.size(); loopi++)						
				{
					addLine((String)lineArrayList.get(loopi));

				}


		}catch(Exception e){
			
			System.out.println("Exception in "+reportingName+":"+className+".enabledState_dd():"+e.toString());
			e.printStackTrace();
		}
		
		try{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus)
			{
				
			}
		}catch(Exception e){
			logToErrorFile("Error","Exception while uploading"+reportingName+":"+className);	
		}

	}

}
