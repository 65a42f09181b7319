/*
 * Builds detailed-diagnosis rows for the current-processes measure from the per-pattern tables
 * that a ProcActivityTest filled during its last executeTest run, then uploads them. Each table
 * key is a pattern name, '#' and a PID. Only keys whose name matches info are used. Each stored ps
 * line is reparsed into PID, the two size columns divided by 1024, and the command.
 */
import java.util.Enumeration;
import java.util.StringTokenizer;

public class ProcActivityTest_DD extends EgTest_DD	{

	boolean uploadStatus = false;

	public ProcActivityTest_DD(String testname)	{
		super(testname);
	}

	public void Current_processes_dd (String methodName, String measureName, String targetHost, String reportingName,String portNo, String siteName,String info,String msmtHost,String msmtTime,String state, EgTest test)	{

		ProcActivityTest currentTest = (ProcActivityTest) test ;
		try	{
			String PID=null,Command, token, key;
			double VSZMb, SZMb;
			StringTokenizer st=null;
			for (int i=0; i<currentTest.listLength; i++)	{
	
				Enumeration e = currentTest.ht_procs_dd[i].keys();

				while (e.hasMoreElements())	{
					key = (String) e.nextElement() ;
					st = new StringTokenizer(key,"#");
					token = st.nextToken();

					// The name is compared with info minus its first character, ignoring case, so
					// an info of 'Xjava' selects the key 'java#1234'.
					if (token.equalsIgnoreCase(info.substring(1)) == false)
						continue;

					String s = (String)currentTest.ht_procs_dd[i].get(key);
					st = new StringTokenizer(s);
					// When a user filter was set, each stored line begins with the user column,
					// which is skipped so that PID is the next token.
					if (currentTest.user != null)
						st.nextToken();
					PID = st.nextToken();
					token = st.nextToken();
					VSZMb = Double.parseDouble(token) / 1024;
					token = st.nextToken();
					SZMb = Double.parseDouble(token) / 1024;
					Command = st.nextToken();
	
					while (st.hasMoreTokens()) 
						Command += " " + st.nextToken();
					// Sizes are rounded to four places, and the command words are rejoined with
					// single spaces.
					this.addLine( PID+fieldSep+round(VSZMb, 4)+fieldSep+round(SZMb, 4)+fieldSep+Command);
				}	
			}

			uploadStatus = this.uploadResults(methodName,measureName,reportingName,portNo, siteName,info,msmtHost,msmtTime,state) ;
	
			if ( uploadStatus == false)
				;
		}
		catch (Exception ex)	{
			// Any exception, such as a parse failure or a short line, skips the upload and is only
			// logged.
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
