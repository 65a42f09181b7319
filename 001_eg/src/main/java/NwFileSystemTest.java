/*
 * Reports four I/O counters as per-second rates, plus space and inode totals, each read as rhs[0]
 * of its own SNMP walk. d_prev holds the previous call's raw readings in the order reads, writes,
 * physical reads, physical writes, and b_firstTime marks that no previous reading exists yet. A
 * failed walk returns without reporting anything.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
* This class has methods for retrieving the file system details
*/
public class NwFileSystemTest extends EgSnmpGenericTest
{
	double[] d_prev = {0D, 0D, 0D, 0D};
	boolean b_firstTime = false;

	public NwFileSystemTest(String args[])
	{
		super(args);
		setMeasureCount(6);
		b_firstTime = true;
	}
	public void computeMeasures(Hashtable ht)
	{
		double d_read = -1, d_write = -1, d_phyr = -1, d_phyw = -1, d_space = -1, d_inodes = -1;
		try
		{
			// E.g. a read counter of 5,000 now against 4,400 before, over 60 s, gives (5000 -
			// 4400) / 60 = 10 per second.
			if(!runSnmpCmdForOid(".1.3.6.1.4.1.23.2.28.2.1"))	// total reads
			{
				return;
			}
			// The first call has no previous sample, so its rates are reported as -1, as is any
			// negative rate.
			if(!b_firstTime && timeSinceLastTest > 0)
				d_read = (Double.parseDouble(rhs[0]) - d_prev[0])/timeSinceLastTest;
			if(d_read < 0)
				d_read = -1;
			// Stored even on the first call, giving the next call its baseline.
			d_prev[0] = Double.parseDouble(rhs[0]);
			if(!runSnmpCmdForOid(".1.3.6.1.4.1.23.2.28.2.2"))	// total writes
			{
				return;
			}
			if(!b_firstTime && timeSinceLastTest > 0)
				d_write = (Double.parseDouble(rhs[0]) - d_prev[1])/timeSinceLastTest;
			if(d_write < 0)
				d_write = -1;
			d_prev[1] = Double.parseDouble(rhs[0]);
			if(!runSnmpCmdForOid(".1.3.6.1.4.1.23.2.28.2.3"))	// total phy reads
			{
				return;
			}
			if(!b_firstTime && timeSinceLastTest > 0)
				d_phyr = (Double.parseDouble(rhs[0]) - d_prev[2])/timeSinceLastTest;
			if(d_phyr < 0)
				d_phyr = -1;
			d_prev[2] = Double.parseDouble(rhs[0]);
			if(!runSnmpCmdForOid(".1.3.6.1.4.1.23.2.28.2.4"))	// total phy writes
			{
				return;
			}
			if(!b_firstTime && timeSinceLastTest > 0)
				d_phyw = (Double.parseDouble(rhs[0]) - d_prev[3])/timeSinceLastTest;
			if(d_phyw < 0)
				d_phyw = -1;
			d_prev[3] = Double.parseDouble(rhs[0]);
			if(!runSnmpCmdForOid(".1.3.6.1.4.1.23.2.28.2.7"))	// total space
			{
				return;
			}
			d_space = Double.parseDouble(rhs[0]);
			if(!runSnmpCmdForOid(".1.3.6.1.4.1.23.2.28.2.9"))	// total inodes
			{
				return;
			}
			d_inodes = Double.parseDouble(rhs[0]);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Also reached after a caught parse error, in which case values not yet computed are
		// reported as -1; an early return skips this, so the next call is still treated as first.
		if(b_firstTime)
			b_firstTime = false;
		ArrayList al_data = new ArrayList(6);
		al_data.add(new Double(d_read));
		al_data.add(new Double(d_write));
		al_data.add(new Double(d_phyr));
		al_data.add(new Double(d_phyw));
		al_data.add(new Double(d_space));
		al_data.add(new Double(d_inodes));
		addNewMeasure(al_data);
	}	
}
