/*
 * Polls cumulative SQL counters for executions, fetches, parses, their times and DB connection
 * retries, and turns each reading into the change since the previous poll. computeMeasures runs
 * only after collectValues succeeds, then reads the map from getMetrics and parses each recognised
 * key into a raw field. It subtracts the stored previous readings to get deltas and divides time
 * deltas by count deltas for averages. Negative results become -5, and ten values go to
 * addNewMeasure in a fixed order. The prev fields and flag carry state from one call to the next,
 * so the first call yields no deltas.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SiebelSqlTest extends SiebelStatsBase {

	/**
	 * Matches the ten values that computeMeasures adds to measureList.
	 */
	private int numMeasures = 10;
	/**
	 * Stays true until the first computeMeasures call reaches the end of building its list; while
	 * true, every delta is forced to -5.
	 */
	private boolean flag = true;
	/**
	 * Raw cumulative readings from the latest poll. They are not reset between calls, so a key
	 * missing from one poll keeps its old value and gives a delta of 0.
	 */
	private double SQLExectime = -5;
	private double SQLFetchtime = -5;
	private double SQLParsetime = -5;
	private double SQLExecs = -5;
	private double SQLFetches = -5;
	private double SQLParses = -5;
	private double AvgSQlExectime = -5;
	private double AvgSQlFetchtime = -5;
	private double AvgSQlParsetime = -5;
	private double NumDBConnRtrs = -5;
	/**
	 * Per-interval deltas, worked out as the current reading minus the previous one.
	 */
	private double currSQLExectime = -5;
	private double currSQLFetchtime = -5;
	private double currSQLParsetime = -5;
	private double currSQLExecs = -5;
	private double currSQLFetches = -5;
	private double currSQLParses = -5;
	private double currNumDBConnRtrs = -5;
	/**
	 * Readings from the previous poll, starting at 0 and overwritten on each call.
	 */
	private double prevSQLExectime = 0;
	private double prevSQLFetchtime = 0;
	private double prevSQLParsetime = 0;
	private double prevSQLExecs = 0;
	private double prevSQLFetches = 0;
	private double prevSQLParses = 0;
	private double prevNumDBConnRtrs = 0;
	boolean debug = false;

	/**
	 * Debug output is switched on only when the debug parameter is "true" or "yes", in any case.
	 */
	public SiebelSqlTest(String args[]) {
		super(args);
		setMeasureCount(numMeasures);
		String ds = getValueForParam("debug");
		if (ds != null) {
			if (ds.equalsIgnoreCase("true") || ds.equalsIgnoreCase("yes")) {
				debug = true;
			}
		}
	}

	/**
	 * Main method to collect values for Stats. 
	 */

	public void computeMeasures(Hashtable values) {

		if (!collectValues()) {
			return;
		}

		Hashtable htMetrics = getMetrics();
		String mvalue = "";
		ArrayList measureList = new ArrayList();
		int mcount = 0;
		if (htMetrics == null) {
			return;
		}
		// Keys are matched without regard to case, and each key sets only its own field, so the
		// order of the enumeration does not matter.
		Enumeration e = htMetrics.keys();
			while (e.hasMoreElements()) {
		    	String mname = (String) e.nextElement();
		    	if (mname.equalsIgnoreCase("SQLExecTime")) {
		        	mvalue = (String) htMetrics.get(mname);
		        	if (mvalue == null) {
		          		continue;
		        	}
		        	mvalue = mvalue.trim();
		        	if (debug) {
		        	  	System.out.println("SiebelSqlsTest: Before conversion SQL ExecTime "
						+ mvalue);
		        	}
		        	// A value containing a lowercase 'e' goes to convertValue, and any other value
		        	// goes to Double.parseDouble. A non-numeric string makes parseDouble throw
		        	// NumberFormatException, which this method does not catch.
		        	int i = mvalue.indexOf('e');
		        	if (i < 0) {
		           		SQLExectime = Double.parseDouble(mvalue);
		        	} else {
		           		SQLExectime = convertValue(mvalue);
		        	}
		        	if (debug) {
		        	  	System.out.println("SiebelSqlsTest: After Conversion SQL ExecTime "
						+ mvalue);
		        	}
		    	} else if (mname.equalsIgnoreCase("SQLFetchTime")) {
		      		mvalue = (String) htMetrics.get(mname);
		            	if (mvalue == null) {
		      			continue;
		        	}
		        	mvalue = mvalue.trim();
		        	if (debug) {
		          		System.out.println("SiebelSqlsTest: Before conversion SQLFetchTime "
						+ mvalue);
		        	}
		        	int i = mvalue.indexOf('e');
		        	if (i < 0) {
		        	  	SQLFetchtime = Double.parseDouble(mvalue);
		        	} else {
				   	SQLFetchtime = convertValue(mvalue);
		        	}
		        	if (debug) {
		          		System.out.println("SiebelSqlsTest: After conversion SQLFetchTime "
						+ mvalue);
		        	}
		    	} else if (mname.equalsIgnoreCase("SQLParseTime")) {
		       		mvalue = (String) htMetrics.get(mname);
		       		if (mvalue == null) {
		        	     	continue;
		       		}
		       		mvalue = mvalue.trim();
		                if (debug) {
		                 	System.out.println("SiebelSqlsTest: Before conversion SQLParseTime "
						+ mvalue);
		  	         }
	                 int i = mvalue.indexOf('e');
		         if (i < 0) {
		        	SQLParsetime = Double.parseDouble(mvalue);
		         } else {
		            	SQLParsetime = convertValue(mvalue);
		         }
		         if (debug) {
		                 System.out.println("SiebelSqlsTest: After conversion SQLParseTime "
							+ mvalue);
		         }
		    } else if (mname.equalsIgnoreCase("SQLExecs")) {
		        mvalue = (String) htMetrics.get(mname);
		        if (mvalue == null) {
		          continue;
		        }
		        mvalue = mvalue.trim();
			if (debug) {
        	 		System.out.println("SiebelSqlsTest: Before conversion SQLExecs "
									+ mvalue);
		        }
		        int i = mvalue.indexOf('e');
		        if (i < 0) {
		           SQLExecs = Double.parseDouble(mvalue);
		        } else {
		           SQLExecs = convertValue(mvalue);
		        }
		        if (debug) {
                	   System.out.println("SiebelSqlsTest:  After conversion SQLExecs "
									+ mvalue);
		        }
		      } else if (mname.equalsIgnoreCase("SQLFetches")) {
		        mvalue = (String) htMetrics.get(mname);
		        if (mvalue == null) {
		          continue;
		        }
		        mvalue = mvalue.trim();
			if (debug) {
       				System.out.println("SiebelSqlsTest: Before conversion SQLFetches "
									+ mvalue);
		        }
		        int i = mvalue.indexOf('e');
		        if (i < 0) {
		           SQLFetches = Double.parseDouble(mvalue);
		        } else {
		           SQLFetches = convertValue(mvalue);
		        }
		        if (debug) {
            		  System.out.println("SiebelsqlsTest: After conversion SQLFetches "
									+ mvalue);
		           
		        }
		     } else if (mname.equalsIgnoreCase("SQLParses")) {
		        mvalue = (String) htMetrics.get(mname);
		        if (mvalue == null) {
		          continue;
		        }
		        mvalue = mvalue.trim();
			if (debug) {
            		System.out.println("SiebelSqlsTest: Before conversion SQLParses "
								+ mvalue);
		        }
		        int i = mvalue.indexOf('e');
		        if (i < 0) {
		            SQLParses = Double.parseDouble(mvalue);
		        } else {
		            SQLParses = convertValue(mvalue);
		        }
		        if (debug) {
            		   System.out.println("SiebelSqlsTest: After conversion SQLParses "
							+ mvalue);
		      	}
		    } else if (mname.equalsIgnoreCase("NumDBConnRtrs")) {
		        mvalue = (String) htMetrics.get(mname);
		        if (mvalue == null) {
		          continue;
		        }
		        mvalue = mvalue.trim();
		        if (debug) {
          		System.out.println("SiebelSqlsTest: Before conversion NumDBConnRtrs "
								+ mvalue);
		        }
		        int i = mvalue.indexOf('e');
		        if (i < 0) {
		            NumDBConnRtrs = Double.parseDouble(mvalue);
		        } else {
		            NumDBConnRtrs = convertValue(mvalue);
		        }
		        if (debug) {
            		  System.out.println("SiebelSqlsTest: Before conversion NumDBConnRtrs "
								+ mvalue);
		        }
		    }
		}

		// Each delta is read before its prev field is overwritten. For example, exec time 150
		// after 100 gives a delta of 50, and prev becomes 150.
		currSQLExectime = (flag) ? -5 : (SQLExectime - prevSQLExectime);
		prevSQLExectime = SQLExectime;
		currSQLFetchtime = (flag) ? -5 : (SQLFetchtime - prevSQLFetchtime);
		prevSQLFetchtime = SQLFetchtime;
		currSQLParsetime = (flag) ? -5 : (SQLParsetime - prevSQLParsetime);
		prevSQLParsetime = SQLParsetime;
		currSQLExecs = (flag) ? -5 : (SQLExecs - prevSQLExecs);
		prevSQLExecs = SQLExecs;
		currSQLFetches = (flag) ? -5 : (SQLFetches - prevSQLFetches);
		prevSQLFetches = SQLFetches;
		currSQLParses = (flag) ? -5 : (SQLParses - prevSQLParses);
		prevSQLParses = SQLParses;
		currNumDBConnRtrs = (flag) ? -5
						: (NumDBConnRtrs - prevNumDBConnRtrs);
		prevNumDBConnRtrs = NumDBConnRtrs;

		// An average is computed only when both deltas are non-negative. On the first call both
		// are -5, so the average is 0 rather than -5.
		if ((currSQLExectime < 0) || (currSQLExecs < 0)) {
		    AvgSQlExectime = 0;
		} else {
		    AvgSQlExectime = calAvg(currSQLExectime, currSQLExecs);
		}

		if ((currSQLFetchtime < 0) || (currSQLFetches < 0)) {
		    AvgSQlFetchtime = 0;
		} else {
		     AvgSQlFetchtime = calAvg(currSQLFetchtime, currSQLFetches);
		}

		if ((currSQLParsetime < 0) || (currSQLParses < 0)) {
		    AvgSQlParsetime = 0;
		} else {
		    AvgSQlParsetime = calAvg(currSQLParsetime, currSQLParses);
		}

		if (AvgSQlParsetime < 0 ) {
		   AvgSQlParsetime = -5 ;
                }
			

		// Negative deltas, such as a counter that drops from 100 to 40 and gives -60, are reported
		// as -5 and not as a negative count.
		if (currSQLExecs < 0) {
		     currSQLExecs = -5 ;
                }
	
		if (currSQLFetches < 0) {
		     currSQLFetches = -5 ;
                }
		

		if (currSQLParses < 0) {
		     currSQLParses = -5 ;
                }
			

		if (currSQLExectime < 0) {
		     currSQLExectime = -5 ;
                }
		

		if (currSQLFetchtime < 0) {
		     currSQLFetchtime = -5 ;
                }
			

		if (currSQLParsetime < 0) {
		      currSQLParsetime = -5 ;
                }
		

		if (AvgSQlExectime < 0) {
		      AvgSQlExectime = -5 ;
                }
			

		if (AvgSQlFetchtime < 0) {
		      AvgSQlFetchtime = -5;
                }
		

		if (AvgSQlParsetime < 0) {
		      AvgSQlParsetime = -5 ;
                }
			

		if (currNumDBConnRtrs  < 0) {
		      currNumDBConnRtrs = -5 ;
                }

		//Collecting measures in to an ArrayList

		measureList.add(new Double(currSQLExecs));
		// The list order is execs, fetches, parses, the three time deltas, the three averages,
		// then connection retries. Whatever reads addNewMeasure's values depends on these
		// positions.
		measureList.add(new Double(currSQLFetches));
		measureList.add(new Double(currSQLParses));
		measureList.add(new Double(currSQLExectime));
		measureList.add(new Double(currSQLFetchtime));
		measureList.add(new Double(currSQLParsetime));
		measureList.add(new Double(AvgSQlExectime));
		measureList.add(new Double(AvgSQlFetchtime));
		measureList.add(new Double(AvgSQlParsetime));
		measureList.add(new Double(currNumDBConnRtrs));
		// Cleared here so that the next call reports real deltas against the prev values just
		// stored.
		flag = false;
		if (debug) {
		    System.out.println("SiebelSqlsTest: measureList is "
					+ measureList);
		}

		// A failure in addNewMeasure is ignored, and flag and the prev values stay updated for the
		// next poll.
		try {
		   addNewMeasure(measureList);
		} catch (Exception ie) {
		}

	}

	/**
	 * Divides a time delta by a count delta. For example, 50 over 10 returns 5.0.
	 */
	private double calAvg(double currStat, double currCount) {

		double result = 0;
		String div = null;

		try {

			// A zero time or zero count returns 0, which also avoids dividing by zero.
			if ((currStat == 0) || (currCount == 0)) {
				return result;
			}

			div = Double.toString((currStat / currCount));
		       if (div == null) { 
				return -5;
		       }

			// Double.toString uses scientific notation with an uppercase 'E' for very small or
			// large quotients, such as 1.0E-5, and those strings go through convertValue.
			if (div.indexOf('E') > 0) {
				result = convertValue(div);
			} else {
				result = Double.parseDouble(div);
			}

		} catch (Exception e) {
		   // After an exception the method falls through and returns result, which is 0 unless the
		   // conversion had already assigned it.
		   e.printStackTrace();
		}

		return result;
	}

	/**
	 * Runs two polls 10 seconds apart. The first poll yields only -5 deltas, and the second
	 * reports the changes over that interval.
	 */
	public static void main(String args[]) {
		SiebelSqlTest st = new SiebelSqlTest(args);
		Hashtable values = new Hashtable();
		int jj = 0;
		try {
			while (jj < 2) {
				st.computeMeasures(values);
				jj++;
				Thread.currentThread().sleep(10000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
