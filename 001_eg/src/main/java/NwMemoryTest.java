/*
 * Reports two size/used pairs in megabytes, read by position from a walk of allocation units and
 * then a walk of amounts counted in those units.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
* This class has methods for retrieving the physical memory statistics.
*/
public class NwMemoryTest extends EgSnmpGenericTest
{
	private static final double MB = 1024.0 * 1024.0;			// 1MB = 1.048576e6 bytes

	public NwMemoryTest(String args[])
	{
		super(args);			
		setMeasureCount(4);
	}

	public void computeMeasures(Hashtable ht)
	{
		try
		{
			if(!runSnmpCmdForOid(".1.3.6.1.2.1.25.2.3.1.4"))	// allocation unit
			{
				return;
			}
			// Rows are taken by position, so each walk needs at least six entries; with fewer, the
			// exception is printed and nothing is reported.
			int i_unit3 = Integer.parseInt(rhs[2]);
			int i_unit6 = Integer.parseInt(rhs[5]);
			if(!runSnmpCmdForOid(".1.3.6.1.2.1.25.2.3.1.6"))	// used/size units
			{
				return;
			}
			double d_size3 = Double.parseDouble(rhs[2]);
			double d_used3 = Double.parseDouble(rhs[3]);
			double d_size4 = Double.parseDouble(rhs[4]);
			double d_used4 = Double.parseDouble(rhs[5]);
			// Units times unit size gives bytes, then divided by MB; e.g. 262,144 units of 4,096
			// bytes gives 1,024 MB.
			d_size3 = d_size3 * i_unit3 / MB;
			d_used3 = d_used3 * i_unit3 / MB;
			d_size4 = d_size4 * i_unit6 / MB;
			d_used4 = d_used4 * i_unit6 / MB;
			ArrayList al_data = new ArrayList(4);
			al_data.add(new Double(d_size3));
			al_data.add(new Double(d_used3));
			al_data.add(new Double(d_size4));
			al_data.add(new Double(d_used4));
			addNewMeasure(al_data);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
