import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeDPETest_DD extends EgTest_DD
{
	/* This flag will tell whether the local upload 
	 * has been successsful or failed.
	 */
	boolean uploadStatus = false;
	Hashtable ddHashtable = null;
	String className = getClass().getName();

	//constructor
	public VNXeDPETest_DD(String testName)
	{
		super(testName);//calling parent class constructor
		System.out.println(className+" constructor");
	}//VNXeDPETest_DD(String testName)

	/** Generates the dd log of the instance corresponding to this class
	 * directly by invoking the uploadResults of the superclass 'EgTest_DD'.
	 */ 
	public void healthStatus_dd(String methodName, String measureName,
			String targetHost,String reportingName,String portNo,String siteName,
			String info,String msmtHost,String msmtTime,
			String state,EgTest egTest)
	{
		try{
			// This assumes egTest is a VNXeDPETest; any other type throws ClassCastException,
			// which the catch below logs.
			ddHashtable = ((VNXeDPETest)egTest).vnxEDPEDDHT;

			String dpeTempName = "";
			// Node names start with "+" ahead of the DPE name; without the "+", the lookup uses ""
			// and will usually find nothing.
			if(info.startsWith("+")){
				dpeTempName = info.substring(1,info.length());	
			}
			ArrayList newmeasureArrayList = (ArrayList) ddHashtable.get(dpeTempName);
			// A missing entry means the DPE had no positive health value, so no details are added
			// and nothing is uploaded.
			if( newmeasureArrayList == null || newmeasureArrayList.size() < 1){
				return;
			}
			for(int i=0;i<newmeasureArrayList.size();i++){
				addLine((String)newmeasureArrayList.get(i));	
			}
		} catch( java.lang.Exception e) {
			System.out.println("Exception in "+ className+ ".healthStatus_dd():" + e.toString() ); 
			e.printStackTrace();
		}
		
		// This upload runs even if building the detail lines failed, because the catch above does
		// not return.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (!uploadStatus)
			{
				return;
			}//if !uploadstatus
		}//try
		catch(Exception e)
		{
			logToErrorFile("Error","Exception while uploading "+className);
		}//catch	
	}//healthStatus_dd



}//class
