import java.util.ArrayList;
import java.util.Hashtable;

public class AsAbapBGJobTest_DD extends EgTest_DD
{

	boolean 	uploadStatus = false;
	private AsAbapBGJobTest obj = null;

	public AsAbapBGJobTest_DD(String s)
	{
		super(s);
	}


	public void numAborted_dd(
		String methodName, 			// Monitor Class Unique Identifier
		String measureName,			// Monitor Class system UD name
		String targetHost, 			// Monitor SID
		String reportingName, 			// Dynamic Info Unique Identifier
		String portNo, 			// Dynamic Info system UD name
		String siteName, 	// Dynamic Info User UD name
		String info, 			// Dynamic Info type
		String msmtHost, 	// field separator value 1
		String msmtTime, 	// field separator value 2
		String state, 	// field separator value 3
		EgTest test)
	{

		//Adds data to DD table
			try
			{
				// The cast fails for any other test type, and the exception is only logged; the
				// upload below still runs.
				obj = (AsAbapBGJobTest) test;
				Hashtable abortedTbl = obj.getAbortedTbl();
				if(abortedTbl == null || abortedTbl.isEmpty() || abortedTbl.size() == 0){
					return;
				}
				String newDdName = "";
				// info is expected to look like "+name"; without the "+" the lookup key is ""
				// and usually nothing is found.
				if(info.startsWith("+"))
					newDdName = info.substring(1,info.length());

				// The early returns skip the upload, so no table is sent when there is no data.
				ArrayList ddDataList = (ArrayList)abortedTbl.get(newDdName);

				if(ddDataList == null || ddDataList.size() < 1){
					return;
				}

				// Each entry is one ready-made row string.
				for(int i=0; i < ddDataList.size(); i++ ){
					addLine ((String) ddDataList.get(i));
				}

				}
			catch (Exception e)
			{
				logToErrorFile("Error", getClass().getName() + " " + e.toString() );
				e.printStackTrace();
			}

		   // upload results
		   try
		   {
		       uploadStatus = uploadResults(
		       			methodName,
						measureName,
	               		reportingName,
	               		portNo,
	               		siteName,
	               		info,
	               		msmtHost,
	               		msmtTime,
	               		state);
				// The early return and falling through do the same thing; it has no effect.
				if(uploadStatus)
					return;
			   }
			catch (Exception e)
			   {
			       e.printStackTrace();
			       logToErrorFile("Error", getClass().getName() + "    Exception while uploading");
			   }

	}

	public void numLongRunning_dd(
		String methodName, 			// Monitor Class Unique Identifier
		String measureName,			// Monitor Class system UD name
		String targetHost, 			// Monitor SID
		String reportingName, 			// Dynamic Info Unique Identifier
		String portNo, 			// Dynamic Info system UD name
		String siteName, 	// Dynamic Info User UD name
		String info, 			// Dynamic Info type
		String msmtHost, 	// field separator value 1
		String msmtTime, 	// field separator value 2
		String state, 	// field separator value 3
		EgTest test)
	{

		//Adds data to DD table
			try
			{
				// Same flow as numAborted_dd, but reads the long-running table.
				obj = (AsAbapBGJobTest) test;
				Hashtable longRunningTbl = obj.getLongRunningTbl();
				if(longRunningTbl == null || longRunningTbl.isEmpty() || longRunningTbl.size() == 0){
					return;
				}
				String newDdName = "";
				if(info.startsWith("+"))
					newDdName = info.substring(1,info.length());

				ArrayList ddDataList = (ArrayList)longRunningTbl.get(newDdName);

				if(ddDataList == null || ddDataList.size() < 1){
					return;
				}

				for(int i=0; i < ddDataList.size(); i++ ){
					addLine ((String) ddDataList.get(i));
				}

				}
			catch (Exception e)
			{
				logToErrorFile("Error", getClass().getName() + " " + e.toString() );
				e.printStackTrace();
			}

		   // upload results
		   try
		   {
		       uploadStatus = uploadResults(
		       			methodName,
						measureName,
	               		reportingName,
	               		portNo,
	               		siteName,
	               		info,
	               		msmtHost,
	               		msmtTime,
	               		state);
				if(uploadStatus)
					return;
			   }
			catch (Exception e)
			   {
			       e.printStackTrace();
			       logToErrorFile("Error", getClass().getName() + "    Exception while uploading");
			   }

	}

	public void numDelayed_dd(
		String methodName, 			// Monitor Class Unique Identifier
		String measureName,			// Monitor Class system UD name
		String targetHost, 			// Monitor SID
		String reportingName, 			// Dynamic Info Unique Identifier
		String portNo, 			// Dynamic Info system UD name
		String siteName, 	// Dynamic Info User UD name
		String info, 			// Dynamic Info type
		String msmtHost, 	// field separator value 1
		String msmtTime, 	// field separator value 2
		String state, 	// field separator value 3
		EgTest test)
	{

		//Adds data to DD table
			try
			{
				obj = (AsAbapBGJobTest) test;
				Hashtable newVeryDelayedTbl = obj.getNewVeryDelayedTbl();
				if(newVeryDelayedTbl == null || newVeryDelayedTbl.isEmpty() || newVeryDelayedTbl.size() == 0){
					return;
				}
				String newDdName = "";
				if(info.startsWith("+"))
					newDdName = info.substring(1,info.length());

				ArrayList ddDataList = (ArrayList)newVeryDelayedTbl.get(newDdName);

				if(ddDataList == null || ddDataList.size() < 1){
					return;
				}

				// Each entry is one ready-made row string; these two buffers are not used.
				StringBuffer lastRow = null;
				StringBuffer currRow = null;
				for(int i=0; i < ddDataList.size(); i++ ){
					addLine ((String) ddDataList.get(i));
				}

				}
			catch (Exception e)
			{
				logToErrorFile("Error", getClass().getName() + " " + e.toString() );
				e.printStackTrace();
			}

		   // upload results
		   try
		   {
		       uploadStatus = uploadResults(
		       			methodName,
						measureName,
	               		reportingName,
	               		portNo,
	               		siteName,
	               		info,
	               		msmtHost,
	               		msmtTime,
	               		state);
				if(uploadStatus)
					return;
			   }
			catch (Exception e)
			   {
			       e.printStackTrace();
			       logToErrorFile("Error", getClass().getName() + "    Exception while uploading");
			   }

	}

}
