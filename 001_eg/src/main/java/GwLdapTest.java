/*
 * Reads four SNMP values, one OID each. Two are reported as read, and two as rates of change
 * against the previous run's values, which are kept in d_previous.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class GwLdapTest extends EgSnmpGenericTest
{
	 double[] d_previous = {0.0,0.0};
	 boolean b_firstTime = false;
	/**
	 * Constructor for the GwLdapTest object
	 */
	public GwLdapTest(String[] args)
	{
		super(args);
		setMeasureCount(4);
		b_firstTime = true;
	}

	public void computeMeasures(Hashtable params)
	{
		double d_currValue1 = -1, d_currValue2 = -1,
			   d_currValue3 = -1, d_currValue4 = -1;
		try
		{
			int initcapacity = 4;
			ArrayList list = new ArrayList(initcapacity);
			// The query order differs from the reported order: the values from .79 and .82 are
			// reported directly, while .80 and .81 feed the rates.
			if (runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.79"))
				d_currValue1 = Double.parseDouble(rhs[0]);

			if (runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.82"))
				d_currValue2 = Double.parseDouble(rhs[0]);

			if (runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.80"))
				d_currValue3 = Double.parseDouble(rhs[0]);

			if (runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.81"))
				d_currValue4 =  Double.parseDouble(rhs[0]);

			list.add(new Double(d_currValue1));
			list.add(new Double(d_currValue2));
			// With no baseline yet, the first run reports -1 for both rates but still stores the
			// baseline below.
			if(b_firstTime)
			{
				list.add(new Double(-1));
				list.add(new Double(-1));
				b_firstTime = false;
			}
			else
			{
				double currRate1 = 0.0, currRate2 = 0.0;
				if(this.timeSinceLastTest > 0)
				{
					currRate1 = (d_currValue3 - d_previous[0])/this.timeSinceLastTest;
					// Like currRate1 this is divided by time, giving the rate of change since
					// the last run.
					currRate2 = (d_currValue4 - d_previous[1])/this.timeSinceLastTest;
				}
				// A counter drop or a -1 baseline left by an earlier failed query yields -1.0. For
				// example, a baseline of 10, a current value of 40 and an interval of 15 give 2.0.
				if(currRate1 < 0 || d_previous[0] < 0) currRate1 = -1.0;
				if(currRate2 < 0 || d_previous[1] < 0) currRate2 = -1.0;
				list.add(new Double(currRate1));
				list.add(new Double(currRate2));
			}
			d_previous[0] = d_currValue3;
			d_previous[1] = d_currValue4;

			addNewMeasure(list);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
