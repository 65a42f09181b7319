import java.util.ArrayList;
import java.util.Hashtable;

/**
*Dependent test that takes the matched log lines from PepPrsLogTest and uploads them to the server.
*
*/

public class  PepPrsLogTest_DD extends EgTest_DD
{
	boolean  uploadStatus = false;

	public PepPrsLogTest_DD(String arg0)
	{
		super(arg0);
	}

	/**
	* Called for every cycle of the test. Adds the log lines collected by <code>PepPrsLogTest</code>
	* and uploads them.
	*/
	public void Num_messages_dd( String methodName,
  								 String measureName,
  								 String targetHost,
  								 String reportingName,
							     String portNo, String siteName,
							  	 String info, String msmtHost, String msmtTime,
							  	 String  state, EgTest test)
	{
		PepPrsLogTest obj = (PepPrsLogTest) test;

		// h_patternsAL maps a test type to a list of per-instance lists of lines. Without an entry
		// for this type, nothing is uploaded.
		Hashtable hash = obj.h_patternsAL;

		if(hash == null || hash.size() == 0)  return;

		if(!obj.h_patternsAL.containsKey(info))	return;
		ArrayList list_InstName = (ArrayList)obj.h_patternsAL.get(info);
		if(list_InstName == null)	return;
		int cnt_InstName = list_InstName.size();

		for(int p=0; p<cnt_InstName; p++)
		{
			ArrayList list_inst_log = (ArrayList) list_InstName.get(p);
			if(list_inst_log == null)	continue;
			int list_log_size = list_inst_log.size();
			for(int q=0; q<list_log_size; q++)
			{
				String line = ((String) list_inst_log.get(q)).trim();

				// Lines that are blank after trimming are skipped so that no empty rows are
				// uploaded.
				if ( line.length() > 0)
				{
					addLine(line);
				}
			}
		}

			try{
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
										  siteName, info, msmtHost, msmtTime, state) ;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				logToErrorFile("Error","Exception while uploading");
			}

	}
}
