/*
 * Queries eleven OIDs one at a time and emits eleven measures. The first two are reported as read;
 * the remaining nine are per-interval rates derived from the current value and the value held in
 * d_previous from the run before. Because each failed query yields -1 and that -1 becomes the next
 * baseline, a failure shows as -1 in the current run and again in the next run's rate. The
 * instance fields carry state across calls, so one object must be reused between runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class GwPop3Test extends EgSnmpGenericTest
{
	double[] d_previous = {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0};
	boolean b_firstTime = false;
	public GwPop3Test(String[] args)
	{
		super(args);
		setMeasureCount(11);
		b_firstTime = true;
	}

	public void computeMeasures(Hashtable params)
	{
		// Each value stays -1 unless its query succeeds, and then only the first entry of rhs is
		// parsed.
		double d_currValue1 = -1, d_currValue2 = -1,
			   d_currValue3 = -1, d_currValue4 = -1, d_currValue5 = -1,
		d_currValue6 = -1, d_currValue7 = -1, d_currValue8 = -1, d_currValue9 = -1,
		d_currValue10 = -1, d_currValue11 = -1;

		try
		{
			int initcapacity = 11;
			ArrayList list = new ArrayList(initcapacity);
			// Any non-numeric rhs[0] makes parseDouble throw, and the catch drops the whole run
			// without touching d_previous or b_firstTime.
			if (runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.65"))
				d_currValue1 = Double.parseDouble(rhs[0]);

			if (runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.66"))
				d_currValue2 = Double.parseDouble(rhs[0]);

			if (runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.68"))
				d_currValue3 = Double.parseDouble(rhs[0]);

			if (runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.69"))
				d_currValue4 = Double.parseDouble(rhs[0]);

			if (runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.70"))
				d_currValue5 = Double.parseDouble(rhs[0]);

			if( runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.71"))
				d_currValue6 = Double.parseDouble(rhs[0]);

			if (runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.72"))
				d_currValue7 = Double.parseDouble(rhs[0]);

			if (runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.73"))
				d_currValue8 = Double.parseDouble(rhs[0]);

			if (runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.74"))
				d_currValue9 = Double.parseDouble(rhs[0]);

			if( runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.75"))
				d_currValue10 = Double.parseDouble(rhs[0]);

			if (runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.76"))
				d_currValue11 = Double.parseDouble(rhs[0]);

			list.add(new Double(d_currValue1));
			list.add(new Double(d_currValue2));

			// No earlier values exist on the first call, so the nine rate slots are -1 here. The
			// baseline is still recorded afterwards.
			if(b_firstTime)
			{
				list.add(new Double(-1));
				list.add(new Double(-1));
				list.add(new Double(-1));
				list.add(new Double(-1));
				list.add(new Double(-1));
				list.add(new Double(-1));
				list.add(new Double(-1));
				list.add(new Double(-1));
				list.add(new Double(-1));
				b_firstTime = false;
			}
			else
			{
				double currRate1 = 0.0, currRate2 = 0.0, currRate3 = 0.0, currRate4 = 0.0, currRate5 = 0.0,
					   currRate6 = 0.0, currRate7 = 0.0, currRate8 = 0.0, currRate9 = 0.0;
				// Example: a baseline of 500, a current value of 620 and timeSinceLastTest of 40
				// give 3.0. A zero or negative interval leaves every rate at 0.0.
				if(this.timeSinceLastTest > 0)
				{
					currRate1 = (d_currValue3 - d_previous[0])/this.timeSinceLastTest;
					currRate2 = (d_currValue4 - d_previous[1])/this.timeSinceLastTest;
					currRate3 = (d_currValue5 - d_previous[2])/this.timeSinceLastTest;
					currRate4 = (d_currValue6 - d_previous[3])/this.timeSinceLastTest;
					currRate5 = (d_currValue7 - d_previous[4])/this.timeSinceLastTest;
					currRate6 = (d_currValue8 - d_previous[5])/this.timeSinceLastTest;
					currRate7 = (d_currValue9 - d_previous[6])/this.timeSinceLastTest;
					currRate8 = (d_currValue10 - d_previous[7])/this.timeSinceLastTest;
					currRate9 = (d_currValue11 - d_previous[8])/this.timeSinceLastTest;
				}
				// A rate below zero, caused by a falling counter or by this run's failed query,
				// becomes -1.0. A baseline of -1 from last run's failed query also forces -1.0
				// instead of an inflated rate.
				if(currRate1 < 0 || d_previous[0] < 0) currRate1 = -1.0;
				if(currRate2 < 0 || d_previous[1] < 0) currRate2 = -1.0;
				if(currRate3 < 0 || d_previous[2] < 0) currRate3 = -1.0;
				if(currRate4 < 0 || d_previous[3] < 0) currRate4 = -1.0;
				if(currRate5 < 0 || d_previous[4] < 0) currRate5 = -1.0;
				if(currRate6 < 0 || d_previous[5] < 0) currRate6 = -1.0;
				if(currRate7 < 0 || d_previous[6] < 0) currRate7 = -1.0;
				if(currRate8 < 0 || d_previous[7] < 0) currRate8 = -1.0;
				if(currRate9 < 0 || d_previous[8] < 0) currRate9 = -1.0;

				list.add(new Double(currRate1));
				list.add(new Double(currRate2));
				list.add(new Double(currRate3));
				list.add(new Double(currRate4));
				list.add(new Double(currRate5));
				list.add(new Double(currRate6));
				list.add(new Double(currRate7));
				list.add(new Double(currRate8));
				list.add(new Double(currRate9));
			}

			// Baselines are overwritten after every run that reaches this point, the first
			// included; values from failed queries are stored as -1.
			d_previous[0] = d_currValue3;
			d_previous[1] = d_currValue4;
			d_previous[2] = d_currValue5;
			d_previous[3] = d_currValue6;
			d_previous[4] = d_currValue7;
			d_previous[5] = d_currValue8;
			d_previous[6] = d_currValue9;
			d_previous[7] = d_currValue10;
			d_previous[8] = d_currValue11;

			addNewMeasure(list);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
