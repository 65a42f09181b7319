/*
 * Supplies detail lines for seven disk performance measures: read, write and total IOPS, read and
 * write bandwidth, service time and response time. Each *_dd method reads its own table from the
 * VNXeDiskTest object passed in and takes the instance key from info. It then adds the stored
 * lines with addLine and calls uploadResults. The methods share only the ddHashtable and
 * uploadStatus fields, which each call overwrites.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeDiskTest_DD extends EgTest_DD
{
	//Default variable
	boolean uploadStatus = false;
	/**
	 * Holds whichever table the last *_dd call read; it is not reset between calls.
	 */
	Hashtable ddHashtable = null;
	String className = this.getClass().getName();
	
	// Construct the DD class
	public VNXeDiskTest_DD(String testName)
	{
		super(testName);
		System.out.println(className+" constructor");
	}

	/**
	 * Example: info "+disk1" gives the key "disk1", while info without a leading "+" leaves the
	 * key as the initial empty text.
	 */
	public void readIOPS_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest obj)
	{
		try
		{
			// If obj is not a VNXeDiskTest, the cast failure is caught below, so the upload still
			// runs with no lines added.
			ddHashtable = ((VNXeDiskTest) obj).vnxeReadIOPSDDHT;
			String tmpInstance = "";
			ArrayList arrInst = null;
			if(info.startsWith("+"))
			{
				tmpInstance = info.substring(1,info.length());
			}
			arrInst = (ArrayList)ddHashtable.get(tmpInstance);
			// An instance with no stored lines ends the call here, so no upload happens for it.
			if(arrInst == null || arrInst.size() < 1)
			{
				return;
			}
			for(int i=0; i < arrInst.size(); i++)
			{
				String ddLine = (String)arrInst.get(i);
				addLine(ddLine);
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in "+className+".readIOPS_dd():"+e.toString());
			e.printStackTrace();
		}
		try
		{
			// Both branches return, so the upload result only ends up in the uploadStatus field.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus) return;
			return;
		}
		catch(Exception e)
		{
			// Calling parents logToErrorFile() method to create error log entries
			logToErrorFile("Error", "Exception while uploading "+className);
			e.printStackTrace();
		}
	}

	public void writeIOPS_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest obj)
	{
		try
		{
			// Same flow as readIOPS_dd, but over the write IOPS table.
			ddHashtable = ((VNXeDiskTest) obj).vnxeWriteIOPSDDHT;
			String tmpInstance = "";
			ArrayList arrInst = null;
			if(info.startsWith("+"))
			{
				tmpInstance = info.substring(1,info.length());
			}
			arrInst = (ArrayList)ddHashtable.get(tmpInstance);
			if(arrInst == null || arrInst.size() < 1)
			{
				return;
			}
			// Lines are added in list order.
			for(int i=0; i < arrInst.size(); i++)
			{
				String ddLine = (String)arrInst.get(i);
				addLine(ddLine);
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in "+className+".writeIOPS_dd():"+e.toString());
			e.printStackTrace();
		}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus) return;
			return;
		}
		catch(Exception e)
		{
			// Calling parents logToErrorFile() method to create error log entries
			logToErrorFile("Error", "Exception while uploading "+className);
			e.printStackTrace();
		}
	}

	public void totalIOPS_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest obj)
	{
		try
		{
			// Reads the total IOPS table.
			ddHashtable = ((VNXeDiskTest) obj).vnxeTotalIOPSDDHT;
			String tmpInstance = "";
			ArrayList arrInst = null;
			if(info.startsWith("+"))
			{
				tmpInstance = info.substring(1,info.length());
			}
			arrInst = (ArrayList)ddHashtable.get(tmpInstance);
			if(arrInst == null || arrInst.size() < 1)
			{
				return;
			}
			for(int i=0; i < arrInst.size(); i++)
			{
				String ddLine = (String)arrInst.get(i);
				addLine(ddLine);
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in "+className+"totalIOPS_dd():"+e.toString());
			e.printStackTrace();
		}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus) return;
			return;
		}
		catch(Exception e)
		{
			// Calling parents logToErrorFile() method to create error log entries
			logToErrorFile("Error", "Exception while uploading "+className);
			e.printStackTrace();
		}
	}

	public void writeBandwidth_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest obj)
	{
		try
		{
			// Write bandwidth takes its lines from the data-write table.
			ddHashtable = ((VNXeDiskTest) obj).vnxeDataWriteDDHT;
			String tmpInstance = "";
			ArrayList arrInst = null;
			if(info.startsWith("+"))
			{
				tmpInstance = info.substring(1,info.length());
			}
			arrInst = (ArrayList)ddHashtable.get(tmpInstance);
			if(arrInst == null || arrInst.size() < 1)
			{
				return;
			}
			for(int i=0; i < arrInst.size(); i++)
			{
				String ddLine = (String)arrInst.get(i);
				addLine(ddLine);
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in "+className+".writeBandwidth_dd():"+e.toString());
			e.printStackTrace();
		}
		try
		{
			// Runs even after an exception in the block above, since that catch does not return.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus) return;
			return;
		}
		catch(Exception e)
		{
			// Calling parents logToErrorFile() method to create error log entries
			logToErrorFile("Error", "Exception while uploading "+className);
			e.printStackTrace();
		}
	}

	public void readBandwidth_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest obj)
	{
		try
		{
			// Read bandwidth takes its lines from the data-read table.
			ddHashtable = ((VNXeDiskTest) obj).vnxeDataReadDDHT;
			String tmpInstance = "";
			ArrayList arrInst = null;
			if(info.startsWith("+"))
			{
				tmpInstance = info.substring(1,info.length());
			}
			arrInst = (ArrayList)ddHashtable.get(tmpInstance);
			if(arrInst == null || arrInst.size() < 1)
			{
				return;
			}
			for(int i=0; i < arrInst.size(); i++)
			{
				String ddLine = (String)arrInst.get(i);
				addLine(ddLine);
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in "+className+".readBandwidth_dd():"+e.toString());
			e.printStackTrace();
		}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus) return;
			return;
		}
		catch(Exception e)
		{
			// Calling parents logToErrorFile() method to create error log entries
			logToErrorFile("Error", "Exception while uploading "+className);
			e.printStackTrace();
		}
	}

	public void serviceTime_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest obj)
	{
		try
		{
			// Service time lines come from their own table, with the same key handling.
			ddHashtable = ((VNXeDiskTest) obj).vnxeServiceTimeDDHT;
			String tmpInstance = "";
			ArrayList arrInst = null;
			if(info.startsWith("+"))
			{
				tmpInstance = info.substring(1,info.length());
			}
			arrInst = (ArrayList)ddHashtable.get(tmpInstance);
			if(arrInst == null || arrInst.size() < 1)
			{
				return;
			}
			for(int i=0; i < arrInst.size(); i++)
			{
				String ddLine = (String)arrInst.get(i);
				addLine(ddLine);
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in "+className+".serviceTime_dd():"+e.toString());
			e.printStackTrace();
		}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus) return;
			return;
		}
		catch(Exception e)
		{
			// Calling parents logToErrorFile() method to create error log entries
			logToErrorFile("Error", "Exception while uploading "+className);
			e.printStackTrace();
		}
	}

	public void responesTime_dd( String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest obj)
	{
		try
		{
			// Response time lines come from vnxeResponseTimeDDHT.
			ddHashtable = ((VNXeDiskTest) obj).vnxeResponseTimeDDHT;
			String tmpInstance = "";
			ArrayList arrInst = null;
			if(info.startsWith("+"))
			{
				tmpInstance = info.substring(1,info.length());
			}
			arrInst = (ArrayList)ddHashtable.get(tmpInstance);
			if(arrInst == null || arrInst.size() < 1)
			{
				return;
			}
			for(int i=0; i < arrInst.size(); i++)
			{
				String ddLine = (String)arrInst.get(i);
				addLine(ddLine);
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in "+className+".responesTime_dd():"+e.toString());
			e.printStackTrace();
		}
		try
		{
			// Uploads with the full info string, including any leading "+", not the stripped key.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus) return;
			return;
		}
		catch(Exception e)
		{
			// Calling parents logToErrorFile() method to create error log entries
			logToErrorFile("Error", "Exception while uploading "+className);
			e.printStackTrace();
		}
	}
}
