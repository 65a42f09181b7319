/*
 * Reads five cumulative RPC counters from one SNMP reply and reports six measures per run. These
 * are the change rate of each counter, with a bad-to-total percentage placed after the first two.
 * The last readings persist in fields between runs, so each rate needs two successive good
 * readings, and the first run reports -1 for every rate.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NaRpcTest extends EgSnmpGenericTest
{
  /**
   * -1 means there is no usable earlier reading; each field is overwritten every run, including
   * with -1.
   */
  long l_prev_calls = -1;
  long l_prev_badCalls = -1;
  long l_prev_nullRecvs = -1;
  long l_prev_badLens = -1;
  long l_prev_XDRCalls = -1;


//===========================================================================
//  Constructor
//===========================================================================

	public NaRpcTest (String [] in_params)
	{

	   super (in_params);

	// This is the overall number of measures per resultRow.
	// This is the total of the scalarMeasures and tableMeasures.
	// This value is used for framework housekeeping and allocation.

	setMeasureCount(6);
	}

	public void computeMeasures(Hashtable params)
	{

		try {
			if ( runSnmpCmdForOid(".1.3.6.1.4.1.789.1.3.1.1") == false) {
				return;
			}

			long l_calls = -1;
			long l_badCalls = -1;
			long l_nullRecvs = -1;
			long l_badLens = -1;
			long l_XDRCalls = -1;

			// Entries 1.0 to 5.0 feed the five counters; other entries are ignored, and a missing
			// entry leaves its counter at -1.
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
				else if ( lhs[idx].equals("3.0") ) {
					try {
						l_nullRecvs = Long.parseLong(rhs[idx]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				else if ( lhs[idx].equals("4.0") ) {
					try {
						l_badLens = Long.parseLong(rhs[idx]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				else if ( lhs[idx].equals("5.0") ) {
					try {
						l_XDRCalls = Long.parseLong(rhs[idx]);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}


			}

			ArrayList <Double>vecALMeasure = new ArrayList<Double>(6);
			double dbl_value;
			double dbl_diff = 0.0;
			double dbl_diff2 = 0.0;

			// The rate is change / timeSinceLastTest; a drop in the counter or a non-positive
			// interval gives -1 rather than a negative rate.
			if (l_prev_calls >= 0 && l_calls >= 0) {
				dbl_diff = (double)(l_calls - l_prev_calls);
				dbl_value = -1.0;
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
				dbl_value = -1.0;
				if (dbl_diff2 >= 0.0 && timeSinceLastTest > 0.0) {
					dbl_value = dbl_diff2 / timeSinceLastTest;
				}
				vecALMeasure.add(new Double (dbl_value));
			}
			else {
				vecALMeasure.add(new Double(-1));  // calcs not valid
			}

			l_prev_badCalls = l_badCalls;

			// This must run before dbl_diff is reused for the later counters, so the order of
			// these blocks matters. Example: calls up 500 and bad calls up 5 give 1.0. If either
			// counter lacked a valid pair its diff stays 0.0, and no call change gives 0.
			if (dbl_diff > 0.0 && dbl_diff2 >= 0.0) {
				vecALMeasure.add(new Double (dbl_diff2 / dbl_diff*100.0));
			}
			else {
				vecALMeasure.add(new Double(0.0));  // calcs not valid
			}

			// Null receives, bad lengths and XDR calls report only rates, in that order, as
			// measures 3 to 5.
			if (l_prev_nullRecvs >= 0 && l_nullRecvs >= 0) {
				dbl_diff = (double)(l_nullRecvs - l_prev_nullRecvs);
				dbl_value = -1.0;
				if (dbl_diff >= 0.0 && timeSinceLastTest > 0.0) {
					dbl_value = dbl_diff / timeSinceLastTest;
				}
				vecALMeasure.add(new Double (dbl_value));
			}
			else {
				vecALMeasure.add(new Double(-1));  // calcs not valid
			}

			l_prev_nullRecvs = l_nullRecvs;

			if (l_prev_badLens >= 0 && l_badLens >= 0) {
				dbl_diff = (double)(l_badLens - l_prev_badLens);
				dbl_value = -1.0;
				if (dbl_diff >= 0.0 && timeSinceLastTest > 0.0) {
					dbl_value = dbl_diff / timeSinceLastTest;
				}
				vecALMeasure.add(new Double (dbl_value));
			}
			else {
				vecALMeasure.add(new Double(-1));  // calcs not valid
			}

			l_prev_badLens = l_badLens;

			if (l_prev_XDRCalls >= 0 && l_XDRCalls >= 0) {
				dbl_diff = (double)(l_XDRCalls - l_prev_XDRCalls);
				dbl_value = -1.0;
				if (dbl_diff >= 0.0 && timeSinceLastTest > 0.0) {
					dbl_value = dbl_diff / timeSinceLastTest;
				}
				vecALMeasure.add(new Double (dbl_value));
			}
			else {
				vecALMeasure.add(new Double(-1));  // calcs not valid
			}

			l_prev_XDRCalls = l_XDRCalls;

			// One row is added even when every measure is -1.
			addNewMeasure( vecALMeasure);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
