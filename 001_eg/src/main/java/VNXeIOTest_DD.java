/*
 * Supplies the detailed-diagnosis lines for one I/O module measure. healthStatus_dd reads the
 * table that a VNXeIOTest filled, looks up the module named in info, adds each stored string as an
 * output line and then uploads the result. A missing entry returns before any upload, while an
 * exception during the lookup, including a failed cast of etObj, is printed and the upload still
 * runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeIOTest_DD extends EgTest_DD
{
	boolean uploadStatus=false;
	Hashtable ddHashtable = null;
	String className = this.getClass().getName();
	
	public VNXeIOTest_DD(String args)
	{
		super(args);
		System.out.println(className+" constructor");
	}

	public void healthStatus_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,String msmtHost,String msmtTime,String state,EgTest etObj)
	{
		ArrayList ddArrLst = null;
		int arrLstCnt = 0;
		String ddStr = null;
		try
		{
			ddHashtable = ((VNXeIOTest)etObj).vnxeIODDHT;	

			String tmpddExpression="";
			// Only an info with a leading + yields a key, so +A looks up module A. Without the +
			// the key stays empty, and collectMeasures never stores an empty name.
			if(info.startsWith("+"))
				tmpddExpression=info.substring(1,info.length());
			
			ddArrLst = (ArrayList)ddHashtable.get(tmpddExpression);
			if(ddArrLst == null || ddArrLst.size() < 1)
			{
				return;
			}

			arrLstCnt = ddArrLst.size();
			for(int i=0; i<arrLstCnt; i++)
			{
				ddStr = (String)ddArrLst.get(i);
				this.addLine(ddStr);
			}
			
		}

		catch(Exception e)
		{
			System.out.println("Exception in "+className+".healthStatus_dd():"+e.toString());
			e.printStackTrace();
		}
		
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,msmtTime,state);
			if(!uploadStatus)
			{
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Error","Exception while uploading "+className);
			e.printStackTrace();
		}
		
	}

}
