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
		String mcKey, 			// Monitor Class Unique Identifier
		String mcName,			// Monitor Class system UD name
		String sid, 			// Monitor SID
		String ddKey, 			// Dynamic Info Unique Identifier
		String ddName, 			// Dynamic Info system UD name
		String ddDescription, 	// Dynamic Info User UD name
		String ddType, 			// Dynamic Info type
		String ddSeparator1, 	// field separator value 1
		String ddSeparator2, 	// field separator value 2
		String ddSeparator3, 	// field separator value 3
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
				// ddType is expected to look like "+name"; without the "+" the lookup key is ""
				// and usually nothing is found.
				if(ddType.startsWith("+"))
					newDdName = ddType.substring(1,ddType.length());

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
		       			mcKey,
						mcName,
	               		ddKey,
	               		ddName,
	               		ddDescription,
	               		ddType,
	               		ddSeparator1,
	               		ddSeparator2,
	               		ddSeparator3);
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
		String mcKey, 			// Monitor Class Unique Identifier
		String mcName,			// Monitor Class system UD name
		String sid, 			// Monitor SID
		String ddKey, 			// Dynamic Info Unique Identifier
		String ddName, 			// Dynamic Info system UD name
		String ddDescription, 	// Dynamic Info User UD name
		String ddType, 			// Dynamic Info type
		String ddSeparator1, 	// field separator value 1
		String ddSeparator2, 	// field separator value 2
		String ddSeparator3, 	// field separator value 3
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
				if(ddType.startsWith("+"))
					newDdName = ddType.substring(1,ddType.length());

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
		       			mcKey,
						mcName,
	               		ddKey,
	               		ddName,
	               		ddDescription,
	               		ddType,
	               		ddSeparator1,
	               		ddSeparator2,
	               		ddSeparator3);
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
		String mcKey, 			// Monitor Class Unique Identifier
		String mcName,			// Monitor Class system UD name
		String sid, 			// Monitor SID
		String ddKey, 			// Dynamic Info Unique Identifier
		String ddName, 			// Dynamic Info system UD name
		String ddDescription, 	// Dynamic Info User UD name
		String ddType, 			// Dynamic Info type
		String ddSeparator1, 	// field separator value 1
		String ddSeparator2, 	// field separator value 2
		String ddSeparator3, 	// field separator value 3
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
				if(ddType.startsWith("+"))
					newDdName = ddType.substring(1,ddType.length());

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
		       			mcKey,
						mcName,
	               		ddKey,
	               		ddName,
	               		ddDescription,
	               		ddType,
	               		ddSeparator1,
	               		ddSeparator2,
	               		ddSeparator3);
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
