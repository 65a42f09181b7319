/*
 * Turns one SNMP query into ten measures per run: six counters reported as rates over the last
 * interval, and four values reported as read. The inherited lhs and rhs arrays filled by
 * runSnmpCmdForOid are paired into a lookup table. d_previous carries the six counters between
 * calls, so rates appear only when computeMeasures runs repeatedly on the same instance.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class GwIaTest extends EgSnmpGenericTest
{
	double[] d_previous = {0.0,0.0,0.0,0.0,0.0,0.0};
	/**
	 * Set true by the constructor so the first run only records a baseline.
	 */
	boolean b_firstTime = false;
	
	public GwIaTest(String[] args)
	{
		super(args);
		setMeasureCount(10);
		b_firstTime = true;
	}

	public void computeMeasures(Hashtable params)
	{
		String rhsString = "";
		if (!runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1"))
			return;
		int initcapacity = lhs.length;


		Hashtable lhsVshValueHash = new Hashtable(initcapacity);

		for (int snmpCounter = 0; snmpCounter < lhs.length; snmpCounter++)
		{
			// Keys must equal strings such as "5.0" for the lookups below to succeed. A missing
			// key makes get return null and parseDouble throw, so the run ends in the catch with
			// no measure and no change to d_previous.
			lhsVshValueHash.put(lhs[snmpCounter], rhs[snmpCounter]);
		}

		try
		{
			ArrayList list = new ArrayList(10);
			double d_currValue5 = Double.parseDouble(((String) lhsVshValueHash.get("5.0")));
			double d_currValue6 = Double.parseDouble(((String) lhsVshValueHash.get("6.0")));
			double d_currValue7 = Double.parseDouble(((String) lhsVshValueHash.get("7.0")));
			double d_currValue8 = Double.parseDouble(((String) lhsVshValueHash.get("8.0")));
			double d_currValue11 = Double.parseDouble(((String) lhsVshValueHash.get("11.0")));
			double d_currValue12 = Double.parseDouble(((String) lhsVshValueHash.get("12.0")));
			if(b_firstTime)
			{
				list.add(new Double(-1));
				list.add(new Double(-1));
				list.add(new Double(-1));
				list.add(new Double(-1));
				list.add(new Double(-1));
				list.add(new Double(-1));
				d_previous[0] = d_currValue5;
				d_previous[1] = d_currValue6;
				d_previous[2] = d_currValue7;
				d_previous[3] = d_currValue8;
				d_previous[4] = d_currValue11;
				d_previous[5] = d_currValue12;
				b_firstTime = false;
			}
			else
			{
				double currRate5 = 0.0, currRate6 = 0.0, currRate7 = 0.0, currRate8 = 0.0, currRate11 = 0.0, currRate12 = 0.0;
				// A rate is the counter's change divided by timeSinceLastTest; for example, 100
				// then 160 with timeSinceLastTest 30 gives 2.0. When the interval is not positive,
				// the rates stay 0.0.
				if(this.timeSinceLastTest > 0)
				{
					currRate5 = (d_currValue5 - d_previous[0])/this.timeSinceLastTest;
					currRate6 = (d_currValue6 - d_previous[1])/this.timeSinceLastTest;
					currRate7 = (d_currValue7 - d_previous[2])/this.timeSinceLastTest;
					currRate8 = (d_currValue8 - d_previous[3])/this.timeSinceLastTest;
					currRate11 = (d_currValue11 - d_previous[4])/this.timeSinceLastTest;
					currRate12 = (d_currValue12 - d_previous[5])/this.timeSinceLastTest;
				}
				// A counter that dropped since the last run gives a negative rate, which is
				// reported as -1.0.
				if(currRate5 < 0) currRate5 = -1.0;
				if(currRate6 < 0) currRate6 = -1.0;
				if(currRate7 < 0) currRate7 = -1.0;
				if(currRate8 < 0) currRate8 = -1.0;
				if(currRate11 < 0) currRate11 = -1.0;
				if(currRate12 < 0) currRate12 = -1.0;
				d_previous[0] = d_currValue5;
				d_previous[1] = d_currValue6;
				d_previous[2] = d_currValue7;
				d_previous[3] = d_currValue8;
				d_previous[4] = d_currValue11;
				d_previous[5] = d_currValue12;
				list.add(new Double(currRate5));
				list.add(new Double(currRate6));
				list.add(new Double(currRate7));
				list.add(new Double(currRate8));
				list.add(new Double(currRate11));
				list.add(new Double(currRate12));
			}
			// These four values are passed through unconverted. new Double(String) throws on a
			// missing or non-numeric value after d_previous has already been updated, so that run
			// adds no measure but still moves the baseline.
			list.add(new Double((String) lhsVshValueHash.get("14.0")));
			list.add(new Double((String) lhsVshValueHash.get("15.0")));
			list.add(new Double((String) lhsVshValueHash.get("16.0")));
			list.add(new Double((String) lhsVshValueHash.get("17.0")));
			addNewMeasure(list);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
