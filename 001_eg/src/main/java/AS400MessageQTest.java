/*
 * Reports two measures for one message queue on an IBM i system: its message count, then its
 * severity. The queue path comes from the Path parameter, and computeMeasures returns without
 * connecting or measuring when the path is empty. It connects through AS400Helper, reads the
 * queue, adds both measures and disconnects; it also disconnects when any step throws.
 */
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.MessageQueue;

import java.util.ArrayList;
import java.util.Hashtable;

public class  AS400MessageQTest extends GenericTest
{
	private String system = null;
	private String userID = null;
	private String password = null;
	private String path = null;
	public ArrayList ddList = new ArrayList();

	public void freeTest()
	{
		ddList = new ArrayList();
	}

	public AS400MessageQTest(String[] params)
	{
		super(params);
		isNewDynamicInfoTest=true;
		system = getValueForParam("ServerName");
		userID = getValueForParam("UserID");
		password = getValueForParam("Password");
		path = getValueForParam("Path");
		if(debug)
			System.out.println("Path from Constructor = "+path);
		setMeasureCount(measureCount);
	}


	public static void main(String args[])
	{
		Hashtable context = new Hashtable();
		AS400MessageQTest obj = new AS400MessageQTest(args);
		obj.computeMeasures(context);
	}
	
	public void computeMeasures(Hashtable context) 
	{
		AS400  msgQObj = null;

		try 
		{
			if(debug)
				System.out.println("PATH from computeMeaures = "+path);
			
			if(path == null || path.length() == 0)
				return;
		
			msgQObj = AS400Helper.getAS400Instance(system,userID, password,this);
			if(msgQObj == null)
			{
				return;
			}
			ddList = new ArrayList();

			MessageQueue msgQueueObject = new MessageQueue(msgQObj, path);

			// Both values come from the same MessageQueue object and are added as doubles, count
			// first.
			double msgCount = msgQueueObject.getLength();			
			double severity = msgQueueObject.getSeverity();
			
			if(debug)
				System.out.println("MSG PATH = "+msgQueueObject.getPath());
			
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(msgCount));
			measureList.add(new Double(severity));
			addNewMeasure(measureList);			
			msgQObj.disconnectService(2);
		}
		catch (Exception e) 
		{
			String emsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error",emsg);
			if(msgQObj != null)
				msgQObj.disconnectService(2);
		}
	} // end void measures
}
