import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports rates of counters that only ever grow, as the change since the previous run divided by
 * timeSinceLastTest; -5.0 marks a value that is not valid.
 */
public class DbActivityTest extends DbActBaseTest {

	private static String description = "DESCRIPTION";
	private static String descValue = "VALUE";

	private static String sqlComm = "SQL commands";
	private static String prepares = "PREPAREs";
	private static String executes = "EXECUTEs";
	private static String commits = "COMMITs";
	private static String rollbacks = "ROLLBACKs";

	private static String sorts = "Memory sorts / sort&merge";
	private static String tableScans = "Table scans";
	private static String indexScans = "Isolated index scans";

	// These are used to get the difference between current and previous values
	double prevSqlComm = -5.0;
	double prevPrepares = -5.0;
	double prevExecutes = -5.0;
	double prevCommits = -5.0;
	double prevRollbacks = -5.0;
	double prevSorts = -5.0;
	double prevTableScans = -5.0;
	double prevIndexScans = -5.0;

    public DbActivityTest(String []args) {
	super(args);
	setMeasureCount(9);
    }
    
    public void computeMeasures(Hashtable params) {
	
	executeTransQuery();
	    
	ArrayList finalValues = parseOutput(getActivityData());
	
	if (finalValues == null) {
	    
	    finalValues = new ArrayList();
	    
	    // Nine measures: SQL commands, prepares, executes, commits, rollbacks, rollback
	    // percentage, sorts, table scans and index scans.
	    for (int i = 0; i < 9 ; i++)

		finalValues.add(new Double(-5.0));
	}
	
	addNewMeasure(finalValues);
    }

    public static void main(String []args) {
	
	new DbActivityTest(args).computeMeasures(new Hashtable());
    }

	private ArrayList parseOutput(ArrayList queryRes) {

		ArrayList tmpList = new ArrayList();

		// An empty result makes every measure -5.0 in computeMeasures.
		if(queryRes == null || queryRes.size() <= 0)

			return null;

		String key = null, curVal = null, sColVal = null;

		double curDouble = -5.0, tot_sort = -5.0;

		// loop through the queryRes ArrayList
		for (int i = 0 ; i < queryRes.size() ; i++) {

			Hashtable tmpHash = (Hashtable)queryRes.get(i);

			if (tmpHash == null || tmpHash.size() <= 0)

				return null;
		
			curDouble = -5.0;
		
			// Hashtable key order is not the select order, so which column is read as the
			// description depends on hashing.
			Enumeration enu = tmpHash.keys();
		
			// read the key of the first column
			if (enu.hasMoreElements())

				key = (String)enu.nextElement();

			else
				key = null;

			if(key == null)

				continue;
		
			// first one is DESCRIPTION, which is string representing the test performed
			String firstColVal = (String)tmpHash.get(key);
			
			if (firstColVal == null || firstColVal.length() <= 0)

				continue;
		
			// second one is VALUE, the counter value for the description
			if(enu.hasMoreElements())

				key = (String)enu.nextElement();

			if (key == null)

				continue;
		
			sColVal = (String)tmpHash.get(key);

			if (sColVal == null || sColVal.length() <= 0)

				continue;

			// SQL commands, executes and commits match by substring; the others must match the
			// whole name, ignoring case.
			if (firstColVal.indexOf(sqlComm) >= 0) {

				curDouble = getMeasurePrevValue(sColVal, sqlComm);

				if (curDouble > 0.0)

					curDouble = curDouble/timeSinceLastTest;

				tmpList.add(new Double(curDouble));
			}

			else if (firstColVal.equalsIgnoreCase(prepares)) {

				curDouble = getMeasurePrevValue(sColVal, prepares);

				if (curDouble > 0.0)

					curDouble = curDouble/timeSinceLastTest;

				tmpList.add(new Double(curDouble));
			}

			else if (firstColVal.indexOf(executes) >= 0) {

				curDouble = getMeasurePrevValue(sColVal, executes);

				if (curDouble > 0.0)

					curDouble = curDouble/timeSinceLastTest;

				tmpList.add(new Double(curDouble));
			}

			else if (firstColVal.indexOf(commits) >= 0) {

				// The commit rate is kept in tot_sort so the rollback branch can use it, so
				// commits must come before rollbacks in the rows.
				tot_sort = getMeasurePrevValue(sColVal, commits);

				if (tot_sort > 0.0)

					tot_sort = tot_sort/timeSinceLastTest;

				tmpList.add(new Double(tot_sort));
			}

			// Plain if rather than else-if; the names do not overlap, so no row is counted twice.
			if (firstColVal.equalsIgnoreCase(rollbacks)) {

				curDouble = getMeasurePrevValue(sColVal, rollbacks);

				if (curDouble > 0.0)

					curDouble = curDouble/timeSinceLastTest;

				tmpList.add(new Double(curDouble));

				// This is the measure of % of rollback/commits, more is bad

				// If nothing has been done, do not compute it
				if (curDouble < 0.0 || tot_sort < 0.0)

					tmpList.add(new Double(-5.0));

				else if (curDouble > 0.0 || tot_sort > 0.0)

					tmpList.add(new Double((curDouble /(curDouble + tot_sort))*100.0));

				else

					tmpList.add(new Double(0));
			}
			else if (firstColVal.equalsIgnoreCase(sorts)) {

				curDouble = getMeasurePrevValue(sColVal, sorts);

				if (curDouble > 0.0)

					curDouble = curDouble/timeSinceLastTest;

				tmpList.add(new Double(curDouble));
			}
			else if (firstColVal.equalsIgnoreCase(tableScans)) {

				curDouble = getMeasurePrevValue(sColVal, tableScans);

				if (curDouble > 0.0)

					curDouble = curDouble/timeSinceLastTest;

				tmpList.add(new Double(curDouble));
			}
			else if (firstColVal.equalsIgnoreCase(indexScans)) {

				curDouble = getMeasurePrevValue(sColVal, indexScans);

				if (curDouble > 0.0)

					curDouble = curDouble/timeSinceLastTest;

				tmpList.add(new Double(curDouble));
			}
		}
	
		// Rows that did not match any name are skipped, so the list can have fewer than nine
		// entries, or entries in a different order.
		return tmpList;
	}

	// This returns the increase in measure value, from previous
	private double getMeasurePrevValue(String colVal, String measureKey) {
    
		// For example, previous 100 and current 130 gives 30. A counter that goes down, such as
		// after a reset, gives -5.0 and the stored value is cleared.
		double retVal = -5.0;

		// get the measure value from colVal
		double curVal = getValue(colVal);

		if (curVal < 0.0)

			// if curVal is invalid, return invalid
			return retVal;

		double prevVal = -5.0;

		if (measureKey.indexOf(sqlComm) >= 0)

			prevVal = prevSqlComm;

		else if (measureKey.equalsIgnoreCase(prepares))

			prevVal = prevPrepares;

		else if (measureKey.indexOf(executes) >= 0)

			prevVal = prevExecutes;

		else if (measureKey.indexOf(commits) >= 0)

			prevVal = prevCommits;

		else if (measureKey.equalsIgnoreCase(rollbacks))

			prevVal = prevRollbacks;

		else if (measureKey.equalsIgnoreCase(sorts))

			prevVal = prevSorts;

		else if (measureKey.equalsIgnoreCase(tableScans))

			prevVal = prevTableScans;

		else if (measureKey.equalsIgnoreCase(indexScans))

			prevVal = prevIndexScans;


		// store the difference between curVal and prevVal
		if (prevVal >= 0.0)

			retVal = curVal - prevVal;

		// check the validity of the difference
		if (retVal < 0.0)

			retVal = -5.0;

		// if current value is not less than 0, store it to prevVal, which will be used for the
		// next time. If the computed value is not valid in any case, do not store, because
		// that does not make sense
		if (prevVal < 0.0)

			prevVal = curVal;

		else if (retVal >= 0.0)

			prevVal = curVal;

		else
			prevVal = -5.0;


		// store prevVal for the next time
		if (measureKey.indexOf(sqlComm) >= 0)

			prevSqlComm = prevVal;

		else if (measureKey.equalsIgnoreCase(prepares))

			prevPrepares = prevVal;

		else if (measureKey.indexOf(executes) >= 0)

			prevExecutes = prevVal;

		else if (measureKey.indexOf(commits) >= 0)

			prevCommits = prevVal;

		else if (measureKey.equalsIgnoreCase(rollbacks))

			prevRollbacks = prevVal;

		else if (measureKey.equalsIgnoreCase(sorts))

			prevSorts = prevVal;

		else if (measureKey.equalsIgnoreCase(tableScans))

			prevTableScans = prevVal;

		else if (measureKey.equalsIgnoreCase(indexScans))

			prevIndexScans = prevVal;

		// return the computed value, which may be invalid
		return retVal;
	}

	/**
	 * null or text that is not a number gives -5.0.
	 */
	private double getValue(String epVal) {

		double retVal = -5.0;

		if (epVal == null)

			return retVal;

		try {

			retVal = Double.parseDouble(epVal);

		} catch (NumberFormatException nfe) {

			// not a number: keep the invalid value
		}

		return retVal;
	}

}
