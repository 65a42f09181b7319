/*
 * Gathers per-queue detail rows held by an AsAbapQrfcTest and sends them through the upload path
 * of EgTest_DD. Every public method runs the same two stages with a different table getter. The
 * first stage casts testObj, fetches a Hashtable that maps queue names to row lists, and passes
 * each row of the named queue to addLine. The second stage calls uploadResults. The fields obj and
 * uploadStatus are shared by all methods, and each call overwrites them. Rows must be added before
 * the upload, which is why the upload sits in its own try after the first block.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
* Data driver for the AsAbapQrfc test object.
* Each method adds the rows that AsAbapQrfcTest collected for the queue named in info
* (given with a leading "+") and then uploads the results.
*/
public class AsAbapQrfcTest_DD extends EgTest_DD
 {

	/**
	 * Holds the result of the latest uploadResults call made by any method. A call that returns
	 * early leaves the previous value in place.
	 */
	boolean uploadStatus		= false;
	/**
	 * Reassigned from testObj at the start of each method. If testObj is not an AsAbapQrfcTest,
	 * the cast throws ClassCastException, the first catch handles it, and the upload still runs
	 * with no rows added.
	 */
	private AsAbapQrfcTest obj	= null;
	
	/**
	 * Passes the string straight to the EgTest_DD constructor and sets no state of its own.
	 */
	public AsAbapQrfcTest_DD(String s)
	{
		super(s);
	}
	
	/**
	 * Adds the SYSFAIL rows of one queue and uploads them. Every argument except targetHost and
	 * testObj is passed on to uploadResults unchanged.
	 */
	public void noOfSYSFAILs_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,	String siteName, 
									  String info, String msmtHost, String msmtTime, String state, EgTest testObj)
	{
		String key = "";
		try	{
				obj = (AsAbapQrfcTest) testObj;
				Hashtable resultTable = obj.getSysFailTable();
				// A missing or empty table returns from inside the try, before the upload block,
				// so nothing is uploaded for this measure on that call.
				if(resultTable == null || resultTable.isEmpty() || resultTable.size() == 0)
				return;
				if(info.startsWith("+"))
				{
					// Strips the leading "+", so "+Q1" gives the lookup key "Q1". When info
					// has no "+", the key stays empty and the lookup does not use the queue name.
					// A null info throws here, and the catch below still lets the upload
					// run.
					key = info.substring(1, info.length());
				}
				// The lookup gives the row list stored for the queue. For example, a table {"Q1":
				// [r1, r2]} with info "+Q1" yields two rows.
				ArrayList tempArray = (ArrayList) resultTable.get(key);
				// A queue with no list, or with an empty list, also returns without reaching the
				// upload.
				if(tempArray == null || tempArray.size() < 1)
				return;
				// Adds rows in list order. A non-String element throws ClassCastException, which
				// ends the loop and keeps the rows already added, so the upload then runs with a
				// partial set.
				for(int i = 0; i < tempArray.size(); i++)
				{
					//get all Table Rows and add line
					addLine((String)tempArray.get(i));
				}
		}
		catch(Exception e){
				// Prints the message to standard output and the stack trace to standard error,
				// then falls through to the upload. Only the early returns above skip it.
				System.out.println("Exception in " + this.getClass().getName() + ".noOfSYSFAILs_dd():" + e.toString());
				e.printStackTrace();
			}
		try
		{
			// Receives info as given, with its leading "+", not the stripped key.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			// Both outcomes end the method here, and the status stays in the shared field.
			if(uploadStatus)
			return;
		}
		catch(Exception e)
		{
			// Logs only the class name, not the exception text. The exception is not rethrown, so
			// the caller sees a normal return.
			logToErrorFile("Error", "Exception while uploading " + this.getClass().getName());
		}
	}
	
	/**
	 * Follows the same flow as noOfSYSFAILs_dd but reads the table returned by getSysLoadTable.
	 */
	public void noOfSYSLOADs_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,	String siteName, 
									  String info, String msmtHost, String msmtTime, String state, EgTest testObj)
	{
		String key = "";
		try	{
				obj = (AsAbapQrfcTest) testObj;
				Hashtable resultTable = obj.getSysLoadTable();
				if(resultTable == null || resultTable.isEmpty() || resultTable.size() == 0)
				return;
				// Uses the same key rule as noOfSYSFAILs_dd: without a leading "+", the lookup key
				// stays empty.
				if(info.startsWith("+"))
				{
					key = info.substring(1, info.length());
				}
				ArrayList tempArray = (ArrayList) resultTable.get(key);
				if(tempArray == null || tempArray.size() < 1)
				return;
				for(int i = 0; i < tempArray.size(); i++)
				{
					addLine((String)tempArray.get(i));
				}
		}
		catch(Exception e){
				System.out.println("Exception in " + this.getClass().getName() + ".noOfSYSLOADs_dd:" + e.toString());
				e.printStackTrace();
			}
		try
		{
			// Runs even after an exception in the first block, but not after its early returns.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
			return;
		}
		catch(Exception e)
		{
			logToErrorFile("Error", "Exception while uploading " + this.getClass().getName());
		}
	}
	
	/**
	 * Follows the same flow, using the table returned by getCPICErrTable.
	 */
	public void noOfCPICERRs_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,	String siteName, 
									  String info, String msmtHost, String msmtTime, String state, EgTest testObj)
	{
		String key = "";
		try	{
				obj = (AsAbapQrfcTest) testObj;
				Hashtable resultTable = obj.getCPICErrTable();
				if(resultTable == null || resultTable.isEmpty() || resultTable.size() == 0)
				return;
				if(info.startsWith("+"))
				{
					key = info.substring(1, info.length());
				}
				// An unknown queue name gives null here and returns without an upload.
				ArrayList tempArray = (ArrayList) resultTable.get(key);
				if(tempArray == null || tempArray.size() < 1)
				return;
				for(int i = 0; i < tempArray.size(); i++)
				{
					addLine((String)tempArray.get(i));
				}
		}
		catch(Exception e){
				System.out.println("Exception in " + this.getClass().getName() + ".noOfCPICERRs_dd():" + e.toString());
				e.printStackTrace();
			}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
			return;
		}
		catch(Exception e)
		{
			logToErrorFile("Error", "Exception while uploading " + this.getClass().getName());
		}
	}
	
	/**
	 * Follows the same flow, using the table returned by getWaitingTable.
	 */
	public void noOfWaitStatus_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,	String siteName, 
									  String info, String msmtHost, String msmtTime, String state, EgTest testObj)
	{
		String key = "";
		try	{
				obj = (AsAbapQrfcTest) testObj;
				Hashtable resultTable = obj.getWaitingTable();
				if(resultTable == null || resultTable.isEmpty() || resultTable.size() == 0)
				return;
				if(info.startsWith("+"))
				{
					key = info.substring(1, info.length());
				}
				ArrayList tempArray = (ArrayList) resultTable.get(key);
				if(tempArray == null || tempArray.size() < 1)
				return;
				// Each element must be a String, because of the cast on the next line.
				for(int i = 0; i < tempArray.size(); i++)
				{
					addLine((String)tempArray.get(i));
				}
		}
		catch(Exception e){
				System.out.println("Exception in " + this.getClass().getName() + ".noOfWaitStatus_dd():" + e.toString());
				e.printStackTrace();
			}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
			return;
		}
		catch(Exception e)
		{
			logToErrorFile("Error", "Exception while uploading " + this.getClass().getName());
		}
	}
	
	/**
	 * Follows the same flow, using the table returned by getNoSendsTable.
	 */
	public void noOfNoSendStatus_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,	String siteName, 
									  String info, String msmtHost, String msmtTime, String state, EgTest testObj)
	{
		String key = "";
		try	{
				obj = (AsAbapQrfcTest) testObj;
				Hashtable resultTable = obj.getNoSendsTable();
				// The empty check runs before info is read, so a null info with an empty table
				// returns quietly instead of throwing.
				if(resultTable == null || resultTable.isEmpty() || resultTable.size() == 0)
				return;
				if(info.startsWith("+"))
				{
					key = info.substring(1, info.length());
				}
				ArrayList tempArray = (ArrayList) resultTable.get(key);
				if(tempArray == null || tempArray.size() < 1)
				return;
				for(int i = 0; i < tempArray.size(); i++)
				{
					addLine((String)tempArray.get(i));
				}
		}
		catch(Exception e){
				System.out.println("Exception in " + this.getClass().getName() + ".noOfNoSendStatus_dd():" + e.toString());
				e.printStackTrace();
			}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
			return;
		}
		catch(Exception e)
		{
			logToErrorFile("Error", "Exception while uploading " + this.getClass().getName());
		}
	}
	
	/**
	 * Follows the same flow, using the table returned by getLongReadyTable.
	 */
	public void longReadyQueues_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,	String siteName, 
									  String info, String msmtHost, String msmtTime, String state, EgTest testObj)
	{
		String key = "";
		try	{
				obj = (AsAbapQrfcTest) testObj;
				Hashtable resultTable = obj.getLongReadyTable();
				if(resultTable == null || resultTable.isEmpty() || resultTable.size() == 0)
				return;
				if(info.startsWith("+"))
				{
					key = info.substring(1, info.length());
				}
				ArrayList tempArray = (ArrayList) resultTable.get(key);
				if(tempArray == null || tempArray.size() < 1)
				return;
				for(int i = 0; i < tempArray.size(); i++)
				{
					addLine((String)tempArray.get(i));
				}
		}
		catch(Exception e){
				System.out.println("Exception in " + this.getClass().getName() + ".longReadyQueues_dd():" + e.toString());
				e.printStackTrace();
			}
		try
		{
			// The upload sends whatever addLine collected on this object during this call.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
			return;
		}
		catch(Exception e)
		{
			logToErrorFile("Error", "Exception while uploading " + this.getClass().getName());
		}
	}
	
	/**
	 * Follows the same flow, using the table returned by getLongRunningTable.
	 */
	public void longRunningQueues_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,	String siteName, 
									  String info, String msmtHost, String msmtTime, String state, EgTest testObj)
	{
		String key = "";
		try	{
				obj = (AsAbapQrfcTest) testObj;
				Hashtable resultTable = obj.getLongRunningTable();
				if(resultTable == null || resultTable.isEmpty() || resultTable.size() == 0)
				return;
				if(info.startsWith("+"))
				{
					key = info.substring(1, info.length());
				}
				ArrayList tempArray = (ArrayList) resultTable.get(key);
				if(tempArray == null || tempArray.size() < 1)
				return;
				for(int i = 0; i < tempArray.size(); i++)
				{
					addLine((String)tempArray.get(i));
				}
		}
		catch(Exception e){
				// The catch ends the first stage only, and control moves on to the upload try
				// below.
				System.out.println("Exception in " + this.getClass().getName() + ".longRunningQueues_dd():" + e.toString());
				e.printStackTrace();
			}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
			return;
		}
		catch(Exception e)
		{
			logToErrorFile("Error", "Exception while uploading " + this.getClass().getName());
		}
	}
	
	/**
	 * Follows the same flow, using the table returned by getLongDurationTable.
	 */
	public void longDurationQueues_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,	String siteName, 
									  String info, String msmtHost, String msmtTime, String state, EgTest testObj)
	{
		String key = "";
		try	{
				obj = (AsAbapQrfcTest) testObj;
				Hashtable resultTable = obj.getLongDurationTable();
				if(resultTable == null || resultTable.isEmpty() || resultTable.size() == 0)
				return;
				if(info.startsWith("+"))
				{
					key = info.substring(1, info.length());
				}
				// The lookup uses the stripped key, for example "Q7" for info "+Q7".
				ArrayList tempArray = (ArrayList) resultTable.get(key);
				if(tempArray == null || tempArray.size() < 1)
				return;
				for(int i = 0; i < tempArray.size(); i++)
				{
					addLine((String)tempArray.get(i));
				}
		}
		catch(Exception e){
				System.out.println("Exception in " + this.getClass().getName() + ".longDurationQueues_dd():" + e.toString());
				e.printStackTrace();
			}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
			return;
		}
		catch(Exception e)
		{
			// As in the other methods, the failure is logged and not rethrown, and uploadStatus
			// keeps its earlier value.
			logToErrorFile("Error", "Exception while uploading " + this.getClass().getName());
		}
	}	

}
