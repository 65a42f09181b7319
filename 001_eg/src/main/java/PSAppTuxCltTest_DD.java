/*
 * Drill-down for the client-count measure: it looks up the records that PSAppTuxCltTest last
 * grouped for one client, rewrites their field separator and uploads them as lines.
 */
import java.util.ArrayList;

public class PSAppTuxCltTest_DD extends EgTest_DD
{
	boolean b_uploadSuccess = false;

	private PSAppTuxCltTest ps = null;

	public PSAppTuxCltTest_DD(String testName)
	{
		super(testName);
	}

	public void No_of_clients_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		try
		{

			ps = (PSAppTuxCltTest)test;
			// strip the leading and trailing '+' markers from the client name
			if(info.startsWith("+"))
			{
				info = info.substring(info.indexOf("+")+1);
			}
			if(info.endsWith("+"))
			{
				info = info.substring(0,info.indexOf("+"));
			}

			// Example: info '+CL1+' becomes 'CL1'. A client absent from the last run's data prints
			// an error and uploads nothing.
			ArrayList al_lines = (ArrayList)ps.p_clientData.get(info);
			String s_line = "";
			if(al_lines == null)
			{
				System.err.println("[PSAppTuxCltTest_DD] ERROR DD data is null");
				return;
			}
			for(int i=0;i<al_lines.size();i++)
			{
				s_line = (String)al_lines.get(i);
				s_line = replace((String)al_lines.get(i),ps.s_fieldSep,fieldSep);
				addLine(s_line);
			}

			// The client name is sent back with its leading '+'. A failed upload is only recorded
			// in b_uploadSuccess.
			b_uploadSuccess = uploadResults(methodName, measureName, reportingName, portNo, siteName, "+"+info, msmtHost, msmtTime, state);
			if(!b_uploadSuccess)
			{
				//reject
			}
		}
		catch(Exception fe)
		{
			fe.printStackTrace();
		}
	}

	/**
	 * Does a literal, non-regex replace of every occurrence, scanning left to right:
	 * replace('a|b|c', '|', ';') gives 'a;b;c'. Null input returns null.
	 */
	private String replace(String s_input, String s_search, String s_substitute)
	{
		if( s_input == null)
		{
			return s_input;
		}

		StringBuffer sb = new StringBuffer();

		while((s_input.indexOf(s_search) > -1))
		{
			String pre = s_input.substring(0,s_input.indexOf(s_search));
			sb.append(pre + s_substitute);
			s_input = s_input.substring(s_input.indexOf(s_search)+s_search.length(),s_input.length());
		}

		if (s_input.length() > 0)
		{
			sb.append(s_input);
		}
		return sb.toString();
	}
}
