/*
 * Reads five login counters over SNMP (total, full, failed, admin and admin failed) and reports
 * how much each grew since the previous complete poll. The first complete poll has nothing to
 * compare against and reports five -5 values; each later one reports current minus previous for
 * each counter. Any failed call or empty lhs ends the poll early with no row and leaves
 * previousList unchanged, so the next delta reaches back to the last complete poll.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class CAGLoginTest extends EgSnmpGenericTest {

	// Measure Count
	private static int measureCount = 5;

	// Oids
	private static String totLoginOid = ".1.3.6.1.4.1.3845.20.1.19.0";
	private static String fullLoginOid = ".1.3.6.1.4.1.3845.20.1.20.0";
	private static String failedLoginOid = ".1.3.6.1.4.1.3845.20.1.22.0";
	private static String adminLoginOid = ".1.3.6.1.4.1.3845.20.1.23.0";
	private static String adminFailedLoginOid = ".1.3.6.1.4.1.3845.20.1.24.0";

	// Previous List
	private ArrayList previousList = new ArrayList();
	/**
	 * Readings of the current poll, rebuilt each time all five reads succeed.
	 */
	private ArrayList currentList = new ArrayList();

	public CAGLoginTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
	}

	/**
	 * Parses the text at index in rhs from the last SNMP call; gives -1 when rhs is missing, too
	 * short or not numeric.
	 */
	private double getValue(int index) {
		double dblValue = -1;
		
		try {
			dblValue = Double.parseDouble(rhs[index]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dblValue;
	}

	public void computeMeasures(Hashtable params) {
		// Measure Values
		double dblTotLogin = -5;
		double dblFullLogin = -5;
		double dblFailedLogin = -5;
		double dblAdminLogin = -5;
		double dblAdminFailedLogin = -5;
		if (!runSnmpCmdForOid(totLoginOid)) {
			return;
		}

		if (lhs == null || lhs.length == 0) {
			return;
		}
		dblTotLogin = getValue(0);

		if (!runSnmpCmdForOid(fullLoginOid)) {
			return;
		}

		if (lhs == null || lhs.length == 0) {
			return;
		}
		dblFullLogin = getValue(0);

		if (!runSnmpCmdForOid(failedLoginOid)) {
			return;
		}
		if (lhs == null || lhs.length == 0) {
			return;
		}
		dblFailedLogin = getValue(0);

		if (!runSnmpCmdForOid(adminLoginOid)) {
			return;
		}

		if (lhs == null || lhs.length == 0) {
			return;
		}
		dblAdminLogin = getValue(0);

		if (!runSnmpCmdForOid(adminFailedLoginOid)) {
			return;
		}

		if (lhs == null || lhs.length == 0) {
			return;
		}
		dblAdminFailedLogin = getValue(0);

		// The order here fixes indexes 0 to 4 used for the deltas below.
		currentList = new ArrayList();
		currentList.add(new Double(dblTotLogin));
		currentList.add(new Double(dblFullLogin));
		currentList.add(new Double(dblFailedLogin));
		currentList.add(new Double(dblAdminLogin));
		currentList.add(new Double(dblAdminFailedLogin));

		// previousList has entries only after a poll that reached the end of this method.
		if (previousList != null && previousList.size() > 0) {
			double currTotLogin = ((Double)currentList.get(0)).doubleValue();
			double prevTotLogin = ((Double)previousList.get(0)).doubleValue();

			double currLogin = ((Double)currentList.get(1)).doubleValue();
			double prevLogin = ((Double)previousList.get(1)).doubleValue();
			
			double currLoginFailed = ((Double)currentList.get(2)).doubleValue();
			double prevLoginFailed = ((Double)previousList.get(2)).doubleValue();
			
			double currAdminLogin = ((Double)currentList.get(3)).doubleValue();
			double prevAdminLogin = ((Double)previousList.get(3)).doubleValue();
			
			double currAdminLoginFailed = ((Double)currentList.get(4)).doubleValue();
			double prevAdminLoginFailed = ((Double)previousList.get(4)).doubleValue();
			
			ArrayList al = new ArrayList();
			// Deltas are taken as they are, e.g. a counter at 10 now and 25 before reports -15.
			al.add(new Double(currTotLogin - prevTotLogin));
			al.add(new Double(currLogin - prevLogin));
			al.add(new Double(currLoginFailed - prevLoginFailed));
			al.add(new Double(currAdminLogin - prevAdminLogin));
			al.add(new Double(currAdminLoginFailed - prevAdminLoginFailed));
			

			System.out.println("[CAGLoginTest_ex]-measureList 2 time==>" + al);

			addNewMeasure(al);

		} else {
		
				// First complete poll: five -5 values keep the row the length the measure count
				// expects.
				ArrayList  al = new ArrayList();
				al.add(new Double(-5));
				al.add(new Double(-5));
				al.add(new Double(-5));
				al.add(new Double(-5));
				al.add(new Double(-5));
				System.out.println("[CAGLoginTest]-al==>" + al);
				addNewMeasure(al);
			}
		
		// A copy of the current readings becomes the baseline for the next poll's deltas.
		previousList = (ArrayList)currentList.clone();

	}
	
	public static void main(String[] args){
		CAGLoginTest   logTest = new CAGLoginTest(args);
		logTest.computeMeasures(new Hashtable());
	}
}
