/*
 * Reports the status of a network adapter by running shell commands on the monitored host.
 * computeMeasures runs a pipeline that lists adapters with lanscan, filtered by grep against
 * interface names from netstat -i. getAdapterDetails takes the index and name from that output and
 * calls getStatus, which runs ifconfig on the name and reads its flag list. The values are
 * reported under the adapter name, and any failure sets configError.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
* This class collects configuration information about the network adapters
*/
public class NwAdapterTest_cf extends GenericTest
{
	EgUtilities egu;

	public NwAdapterTest_cf(String args[])
	{
		super(args);			
		setMeasureCount(4);
		setConfigInfoTestFlag(true);
		egu = EgUtilities.createInstance();
	}
	/**
	 * Each non-blank line overwrites the same three slots, so the result holds the index, name and
	 * status from the last such line; null when the command prints nothing.
	 */
	private String[] getAdapterDetails(String command)
	{
		ArrayList ar_adapters = egu.getCommandOutputLines(command);
		if(ar_adapters == null || ar_adapters.size() == 0)
		{
			return null;
		}
		String[] arr_tokens = new String[3];
		String line = "";
		StringTokenizer st = null;
		for(int i=0, count = ar_adapters.size(); i<count; i++)
		{
			line = ((String)ar_adapters.get(i)).trim();
			if(line == null || line.length() == 0)
			{
				continue;
			}
			// A line needs at least two space-separated tokens, or nextToken throws and
			// computeMeasures catches it.
			st = new StringTokenizer(line, " ");
			arr_tokens[0] = st.nextToken();		// index
			arr_tokens[1] = st.nextToken();		// adapter name
			arr_tokens[2] = getStatus("/usr/sbin/ifconfig "+ arr_tokens[1]);
		}
		return arr_tokens;
	}
	/**
	* Reads the adapter's status from the flags printed by ifconfig.
	* RUNNING means that the adapter is running.
	*/
	private String getStatus(String command)
	{
		
		ArrayList ar_status = egu.getCommandOutputLines(command, true);
		if(ar_status == null || ar_status.size() == 0)
		{
			return null;
		}
		String status = null;
		String line = "";
		for(int i=0, count = ar_status.size(); i<count; i++)
		{
			line = ((String)ar_status.get(i)).trim();
			if(line == null || line.length() == 0)
			{
				continue;
			}
			// Only lines with '<' after the first character are read; e.g.
			// flags=843<UP,BROADCAST,RUNNING> yields the tokens UP, BROADCAST and RUNNING>, and
			// startsWith still matches the last.
			int ind = line.indexOf("<");
			if(ind <= 0)
			{
				continue;
			}
			line = line.substring(ind);
			line = new StringTokenizer(line, "<").nextToken();
			StringTokenizer st = new StringTokenizer(line, ",");
			for(int j=0, count2 = st.countTokens(); j<count2; j++)
			{
				String token = st.nextToken();
				if(token. startsWith("RUNNING"))
				{
					status = "RUNNING";
				}
			}
			// A RUNNING found on an earlier flags line is kept; the result stays null if no line
			// had '<' past its start.
			if(status == null)
			{
				status = "NOT RUNNING";
			}
		}
		return status;
	}

	public void computeMeasures(Hashtable ht)
	{
		// Nothing is collected in agentless mode.
		if(meAgentless)
		{
			return;
		}
		try
		{
			ArrayList al_data = new ArrayList();
			
			String instance = null;
			String me_name = "-";
			String[] s = getAdapterDetails("/usr/sbin/lanscan -ai | cut -d ' ' -f1,2 | grep `netstat -i | grep -Ev 'localhost|^Name' | cut -d ' ' -f1`");
			if(s == null || s.length == 0)
			{
				System.out.println("No adapter found..........");
				configError = true;			
				return;
			}
			else
			{
				instance = s[0];
				me_name = s[1];
				// Reported order is status, index, then a placeholder for time.
				al_data.add(s[2]);	// status
			}

			al_data.add(instance);
			al_data.add("-");	// time
			addNewMeasure(me_name, al_data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			configError = true;			
		}
	}

	public static void main(String[] s) throws Exception
	{
		NwAdapterTest_cf t = new NwAdapterTest_cf(s);
		Hashtable ht = new Hashtable();
		t.computeMeasures(ht);
	}
	
}
