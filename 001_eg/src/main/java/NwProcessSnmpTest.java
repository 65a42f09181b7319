/*
 * Counts the processes whose name matches a configured parameter and reports that count and their
 * share of physical memory under that name.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
* This test reports the number of instances of a process and their memory utilization
*/
public class NwProcessSnmpTest extends EgSnmpGenericTest
{
	public NwProcessSnmpTest(String args[])
	{
		super(args);
		setMeasureCount(2);
	}

	public void computeMeasures(Hashtable ht)
	{
		// Falls back to Process_name when Process is unset; if neither is set, no name matches and
		// the count is 0.
		String s_process = getValueForParam("Process");
		if(s_process == null)
		{
			s_process = getValueForParam("Process_name");
		}
		ArrayList al_indices = new ArrayList();
		if(!runSnmpCmdForOid(".1.3.6.1.4.1.23.2.28.9.1.1.2"))	// sna_pPrimaryName
		{
			return;
		}
		for(int i=0, count = rhs.length; i<count; i++)
		{
			// Names are trimmed and compared ignoring case; each match keeps its row index for the
			// size lookup.
			if(rhs[i].trim().equalsIgnoreCase(s_process))
			{
				al_indices.add(lhs[i]);
			}
		}
		int i_noofprocs = al_indices.size();
		double d_memory = 0.0, d_mem_util = 0.0;
		for(int i=0; i<i_noofprocs; i++)
		{
			// A failed size walk or a bad value just leaves that process out of the total.
			if(runSnmpCmdForOid(".1.3.6.1.4.1.23.2.28.9.1.1.4." + (String)al_indices.get(i)))	// sna_pSize
			{
				try
				{
					d_memory += Double.parseDouble(rhs[0]);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		if(i_noofprocs > 0)
		{
			if(runSnmpCmdForOid(".1.3.6.1.2.1.25.2.2"))	// physical memory
			{
				try
				{
					// Utilisation = total size / 1024 / physical memory * 100; e.g. 524,288 / 1024
					// = 512 against 2,048 gives 25%. It stays 0 when nothing matched.
					d_mem_util = (d_memory/1024/(Double.parseDouble(rhs[0]))) * 100;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		ArrayList al_data = new ArrayList(2);
		al_data.add(new Double(i_noofprocs));
		al_data.add(new Double(d_mem_util));
		addNewMeasure(s_process, al_data);
	}

}
