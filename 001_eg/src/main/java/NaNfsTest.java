/*
 * Turns two cumulative SNMP counters, read from entries 1.0 and 2.0, into change rates and a
 * percentage, giving one row of three measures per run. The previous readings persist in fields
 * between runs, so the first run, and any run following a failed read, reports -1 rates.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NaNfsTest extends EgSnmpGenericTest
{
  /**
   * Previous counter readings, where -1 means no usable earlier reading; each run overwrites them,
   * even with -1.
   */
  long l_prev_calls = -1;
  long l_prev_badCalls = -1;


//===========================================================================
//  Constructor
//===========================================================================

	public NaNfsTest (String [] in_params)
	{

	   super (in_params);

	// This is the overall number of measures per resultRow.
	// This is the total of the scalarMeasures and tableMeasures.
	// This value is used for framework housekeeping and allocation.

	setMeasureCount(3);
	}

	public void computeMeasures(Hashtable params)
	{

		try {
			if ( runSnmpCmdForOid(".1.3.6.1.4.1.789.1.3.1.2") == false) {
				return;
			}

			long l_calls = -1;
			long l_badCalls = -1;

			for ( int idx=0; idx<lhs.length; idx++ ) {

				if ( lhs[idx].equals("1.0") ) {
					try {
						l_calls = Long.parseLong(rhs[idx]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
				else if ( lhs[idx].equals("2.0") ) {
					try {
						l_badCalls = Long.parseLong(rhs[idx]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}

			ArrayList <Double>vecALMeasure = new ArrayList<Double>(3);
			double dbl_diff = 0.0;
			double dbl_diff2 = 0.0;

			// The rate is the counter change divided by timeSinceLastTest; a counter that went
			// down or a zero interval gives -1. Example: 1000 to 1600 over 60 gives 10.0.
			if (l_prev_calls >= 0 && l_calls >= 0) {
				dbl_diff = (double)(l_calls - l_prev_calls);
				double dbl_value = -1.0;
				if (dbl_diff >= 0.0 && timeSinceLastTest > 0.0) {
				dbl_value = dbl_diff / timeSinceLastTest;
				}
				vecALMeasure.add(new Double (dbl_value));
			}
			else {
				vecALMeasure.add(new Double(-1));  // calcs not valid
			}

			l_prev_calls = l_calls;

			if (l_prev_badCalls >= 0 && l_badCalls >= 0) {
				dbl_diff2 = (double)(l_badCalls - l_prev_badCalls);
				double dbl_value2 = -1.0;
				if (dbl_diff2 >= 0.0 && timeSinceLastTest > 0.0) {
					dbl_value2 = dbl_diff2 / timeSinceLastTest;
				}
				vecALMeasure.add(new Double (dbl_value2));
			}
			else {
				vecALMeasure.add(new Double(-1));  // calcs not valid
			}

			l_prev_badCalls = l_badCalls;

			// Bad-call change as a percentage of call change: calls going from 1000 to 1600 and
			// bad calls from 10 to 16 give 6 / 600 * 100 = 1.0. No call change, or no valid call
			// pair, gives 0.
			if (dbl_diff > 0.0) {
					vecALMeasure.add(new Double (dbl_diff2 / dbl_diff * 100.0));
			}
			else {
				vecALMeasure.add(new Double(0.0));  // calcs not valid
			}

			addNewMeasure( vecALMeasure);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
