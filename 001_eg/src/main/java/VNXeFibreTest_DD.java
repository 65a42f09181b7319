/*
 * Supplies detail lines for five fibre port measures (health, read and write bandwidth, read and
 * write IOPS), each taken from its own table on the VNXeFibreTest instance passed as heartbeat.
 * Every method follows one path: strip the leading + from info to form the key, add each stored
 * row with addLine, then call uploadResults with the same arguments. The shared ddHashtable field
 * is overwritten on each call and holds whichever table was used last.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeFibreTest_DD extends EgTest_DD
{
	/**
	 * Result of the most recent uploadResults call from any method here; it is not reset between
	 * calls.
	 */
	boolean uploadStatus = false;

	Hashtable ddHashtable =null;
	String className = getClass().getName();

	public VNXeFibreTest_DD(String testName)
	{
		super(testName);
		System.out.println(className+" constructor");
	}

	public void healthState_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime, String state, EgTest heartbeat)
	{
		try
		{
			// The cast throws ClassCastException if heartbeat is not a VNXeFibreTest; the catch
			// below logs it, and the upload still runs.
			ddHashtable = ((VNXeFibreTest) heartbeat).vnxEFibreDDHT;
			String updatedKey = "";
			// Table keys lack the leading "+" found on info. For example "+spa_fc0" is looked
			// up as "spa_fc0".
			if (info.startsWith("+"))
			{
				// If info has no leading +, updatedKey stays empty and that empty key is looked
				// up.
				updatedKey = info.substring(1, info.length());
			}
			ArrayList ddArrList	= (ArrayList) ddHashtable.get(updatedKey);
			// A missing or empty entry returns before uploadResults, so nothing is uploaded for
			// this port.
			if(ddArrList == null || ddArrList.size() <1) return;
			
			for (int i = 0; i < ddArrList.size(); i++)
			{
				// Each stored row becomes one line of detail output, in list order.
				super.addLine((String) ddArrList.get(i));
			}
			
		} catch (Exception e)
		{
			System.out.println("Exception in " + className + ".HealthState_dd():" + e.toString());
			e.printStackTrace();
		}

		try
		{
			// Reached after any exception in the lookup, because the catch above does not return.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,msmtTime,state);
		} catch (Exception ex)
		{
			logToErrorFile("Error", "Exception while uploading " + className);
			ex.printStackTrace();
		}
	}

	public void readBandWidth_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost,String msmtTime,String state, EgTest heartbeat)
	{
		try
		{
			// Same steps as healthState_dd, but reading the read-bandwidth table.
			ddHashtable = ((VNXeFibreTest) heartbeat).vnxEFibreDataReadDDHT;
			String updatedKey = "";
			if (info.startsWith("+"))
			{
				updatedKey = info.substring(1, info.length());
			}
			ArrayList ddArrList	= (ArrayList) ddHashtable.get(updatedKey);
			if(ddArrList == null || ddArrList.size() <1) return;
			
			for (int i = 0; i < ddArrList.size(); i++)
			{
				super.addLine((String) ddArrList.get(i));
			}
			
		} catch (Exception e)
		{
			System.out.println("Exception in " + className + ".readBandWidth_dd():" + e.toString());
			e.printStackTrace();
		}

		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,msmtTime,state);
		} catch (Exception ex)
		{
			logToErrorFile("Error", "Exception while uploading " + className);
			ex.printStackTrace();
		}
	}

	public void writeBandWidth_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost,String msmtTime,String state, EgTest heartbeat)
	{
		try
		{
			// Write-bandwidth table; key handling and the early return match healthState_dd.
			ddHashtable = ((VNXeFibreTest) heartbeat).vnxEFibreDatawriteDDHT;
			String updatedKey = "";
			if (info.startsWith("+"))
			{
				updatedKey = info.substring(1, info.length());
			}
			ArrayList ddArrList	= (ArrayList) ddHashtable.get(updatedKey);
			if(ddArrList == null || ddArrList.size() <1) return;
			
			for (int i = 0; i < ddArrList.size(); i++)
			{
				super.addLine((String) ddArrList.get(i));
			}
			
		} catch (Exception e)
		{
			System.out.println("Exception in " + className + ".writeBandWidth_dd():" + e.toString());
			e.printStackTrace();
		}

		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,msmtTime,state);
		} catch (Exception ex)
		{
			logToErrorFile("Error", "Exception while uploading " + className);
			ex.printStackTrace();
		}
	}

	public void writeIOPS_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost,String msmtTime,String state, EgTest heartbeat)
	{
		try
		{
			// Write IOPS table; rows are added in list order before the upload.
			ddHashtable = ((VNXeFibreTest) heartbeat).vnxEFibreWriteIOPSDDHT;
			String updatedKey = "";
			if (info.startsWith("+"))
			{
				updatedKey = info.substring(1, info.length());
			}
			ArrayList ddArrList	= (ArrayList) ddHashtable.get(updatedKey);
			if(ddArrList == null || ddArrList.size() <1) return;
			for (int i = 0; i < ddArrList.size(); i++)
			{
				super.addLine((String) ddArrList.get(i));
			}
			
		} catch (Exception e)
		{
			System.out.println("Exception in " + className + ".writeIOPS_dd():" + e.toString());
			e.printStackTrace();
		}

		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,msmtTime,state);
		} catch (Exception ex)
		{
			logToErrorFile("Error", "Exception while uploading " + className);
			ex.printStackTrace();
		}
	}

	public void readIOPS_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost,String msmtTime,String state, EgTest heartbeat)
	{
		try
		{
			// Read IOPS table; an absent entry skips the upload, as in the other methods.
			ddHashtable = ((VNXeFibreTest) heartbeat).vnxEFibreReadIOPSDDHT;
			String updatedKey = "";
			if (info.startsWith("+"))
			{
				updatedKey = info.substring(1, info.length());
			}
			ArrayList ddArrList	= (ArrayList) ddHashtable.get(updatedKey);
			if(ddArrList == null || ddArrList.size() <1) return;
			
			for (int i = 0; i < ddArrList.size(); i++)
			{
				super.addLine((String) ddArrList.get(i));
			}
			
		} catch (Exception e)
		{
			System.out.println("Exception in " + className + ".readIOPS_dd():" + e.toString());
			e.printStackTrace();
		}

		try
		{
			// uploadStatus is overwritten here, so it reflects only the last measure uploaded.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,msmtTime,state);
		} catch (Exception ex)
		{
			logToErrorFile("Error", "Exception while uploading " + className);
			ex.printStackTrace();
		}
	}
}
