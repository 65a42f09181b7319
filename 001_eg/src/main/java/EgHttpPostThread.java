/*
 * Runs one external command on its own thread, which the constructor starts, and passes the first
 * list of output lines to the owning HttpPostTest with the URL and description. Missing or empty
 * output appends a failure to the test's errorMsg instead. The thread then drops itself from the
 * shared list.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Vector;

	public class EgHttpPostThread extends Thread
	{
		HttpPostTest thisTest;
		Vector list;
		String execString, url, desc;

		public EgHttpPostThread(HttpPostTest thisTest, String url, String desc, String execString, Vector list)
		{
			this.thisTest = thisTest;
			this.execString = execString;
                        this.url = url;
                        this.desc = desc;
			this.list = list;
			start();
		}
		
		public void run()
		{
			ArrayList resultArray = EgUtilities.createInstance().getExecOutputLines(execString);
			// At least two result lists are required, and only the first one is handed to
			// processHttpResults.
			if(resultArray != null && (resultArray.size()>=2))
			{
				ArrayList checkArray = (ArrayList) resultArray.get(0);
				if(checkArray != null && checkArray.size() > 0)
				{
					thisTest.processHttpResults(checkArray, url, desc);
				}
				else
				{
					thisTest.errorMsg += "Failed to run " + thisTest.getErrString(execString) + "\n";
				}
			}
			else
			{
				thisTest.errorMsg += "Failed to run "+ thisTest.getErrString(execString) + "\n";
			}
			// Removal from the shared list is locked on the test object; a failed run is removed too.
			synchronized(thisTest)
			{
				int i = list.indexOf(this);
				if(i >= 0) list.remove(i);
			}
		}
	}
