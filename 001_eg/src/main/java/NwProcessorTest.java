/*
 * Reports per-processor values from an SNMP table, each named "Processor " plus the row's instance
 * value. The first walk only counts rows. The second walks the whole table, whose indexes have the
 * form column.row, and the loop picks columns 2, 4, 5, 6 and 7 for each row. Two columns are
 * counters turned into rates against ht_prev, which maps each instance to its last two raw
 * readings; on the first call those rates are -1 and the readings are stored.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
* This class collects statistics of the individual processors
*/
public class NwProcessorTest extends EgSnmpGenericTest
{
	Hashtable ht_prev = new Hashtable();
	boolean b_firstTime = false;

	public NwProcessorTest(String args[])
	{
		super(args);
		setMeasureCount(4);
		b_firstTime = true;
	}

	public void computeMeasures(Hashtable ht)
	{
		if(!runSnmpCmdForOid(".1.3.6.1.4.1.23.2.27.3.16.1.2"))	// iprocCpuID
		{
			return;
		}
		// The row count; rows are then taken as numbered 1 to i_noofprocs.
		int i_noofprocs = lhs.length;
		if(!runSnmpCmdForOid(".1.3.6.1.4.1.23.2.27.3.16.1"))
		{
			return;
		}
		int i_total = lhs.length;
		double d_current = -1, d_prev = -1, d_pctutil = -1, d_queue = -1;
		for(int i=1; i<=i_noofprocs; i++)
		{
			String s_instmonitor = "";
			for(int j=0; j<i_total; j++)
			{
				// Matches indexes such as "4.2" for column 4 of row 2.
				if(lhs[j].equals("2." + i))
				{
					s_instmonitor = rhs[j];
				}
				else if(lhs[j].equals("4." + i))
				{
					try
					{
						d_current = Double.parseDouble(rhs[j]);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else if(lhs[j].equals("5." + i))
				{
					try
					{
						d_prev = Double.parseDouble(rhs[j]);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else if(lhs[j].equals("6." + i))
				{
					try
					{
						d_pctutil = Double.parseDouble(rhs[j]);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else if(lhs[j].equals("7." + i))
				{
					try
					{
						d_queue = Double.parseDouble(rhs[j]);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			ArrayList al_data = new ArrayList(4);
			al_data.add(new Double(d_current));
			if(b_firstTime)
			{
				al_data.add(new Double(-1));
				al_data.add(new Double(-1));
				ArrayList al_prevdata = new ArrayList(2);
				al_prevdata.add(0, new Double(d_prev));
				al_prevdata.add(1, new Double(d_pctutil));
				ht_prev.put(s_instmonitor, al_prevdata);
			}
			else
			{
				// Only instances stored on the first call have an entry; any other is skipped and
				// gets no measure.
				ArrayList al_prevdata = (ArrayList)ht_prev.get(s_instmonitor);
				if(al_prevdata == null)
					continue;
				double d_prevdata = ((Double)al_prevdata.get(0)).doubleValue();
				double d_pctutil2 = ((Double)al_prevdata.get(1)).doubleValue();
				// The stored readings are replaced before the rates are computed, so the next call
				// measures from this one.
				al_prevdata.set(0, new Double(d_prev));
				al_prevdata.set(1, new Double(d_pctutil));
				if(timeSinceLastTest > 0)
				{
					d_prev = (d_prev - d_prevdata)/timeSinceLastTest;
					// The second counter's delta is divided by 1,000,000 and the interval, then
					// scaled to percent; e.g. a delta of 30,000,000 over 60 s gives 30 / 60 * 100
					// = 50.
					d_pctutil = (d_pctutil - d_pctutil2)/1000000/timeSinceLastTest * 100;
				}
				else
				{
					d_prev = -1;
					d_pctutil = -1;
				}
				if(d_prev < 0)
					d_prev = -1;
				if(d_pctutil < 0)
					d_pctutil = -1;
				al_data.add(new Double(d_prev));
				al_data.add(new Double(d_pctutil));
			}
			al_data.add(new Double(d_queue));
			addNewMeasure("Processor " + s_instmonitor, al_data);
		}
		// Cleared only after all rows, so each row on the first call stores its baseline.
		if(b_firstTime)
			b_firstTime = false;
	}

}
