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
	public VNXeDPETest_DD(String logfile)
	{
		super(logfile);//calling parent class constructor
		System.out.println(className+" constructor");
	}//VNXeDPETest_DD(String logFile)

	/** Generates the dd log of the instance corresponding to this class
	 * directly by invoking the uploadResults of the superclass 'EgTest_DD'.
	 */ 
	public void healthStatus_dd(String logFile, String command,
			String tsec,String tusec,String testname,String msname,
			String node,String instancekey,String indicator,
			String value,EgTest egTest)
	{
		try{
			// This assumes egTest is a VNXeDPETest; any other type throws ClassCastException,
			// which the catch below logs.
			ddHashtable = ((VNXeDPETest)egTest).vnxEDPEDDHT;

			String dpeTempName = "";
			// Node names start with "+" ahead of the DPE name; without the "+", the lookup uses ""
			// and will usually find nothing.
			if(node.startsWith("+")){
				dpeTempName = node.substring(1,node.length());	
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
			uploadStatus = uploadResults(logFile, command, tusec, testname, msname, node, instancekey, indicator, value);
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
