/*
 * Measures an SAP connection through JCo 3 as three values: 100 when the command ran, the seconds
 * spent in getConnection and the seconds spent in executeCommand. Unlike the JCo 2 test,
 * getConnection returns a boolean and executeCommand takes no client, so no client is released
 * here. main decrypts the "-password" value and calls decryptPassword before getMeasList.
 */
import java.util.ArrayList;

/*
 * this test to be used if Jco3 is used.
 */

public class R3ConnectionJco3Test extends AsAbapJco3Base {

	/**
	 * Value for all three measures when no connection is got; the constructor sets it to -5 for
	 * passive tests.
	 */
	double defValue = -1;

	public R3ConnectionJco3Test(String args[]) {
		super(args);
		this.setMeasureCount(3);
		if (this.isPassive)
			defValue = -5;
	}

	/**
	 * Returns the measure list
	 * 
	 * @return ArrayList
	 */
	public ArrayList getMeasList() {
		boolean con;
		ArrayList meas = new ArrayList();
		double numberOfFailures = -5;
		double connectionResponseTime = -5;
		double commandResponseTime = -5;
		long start = System.currentTimeMillis();
		con = getConnection();
		if (con) {
			printOut("Got connection");
			numberOfFailures = 100;
			long measureStart = System.currentTimeMillis();
			boolean result = executeCommand();
			printOut("executeCommand returned " + result);
			long end = System.currentTimeMillis();
			// Times are in seconds: 400 ms between measureStart and end gives 0.4.
			commandResponseTime = (double) (end - measureStart) / 1000;
			connectionResponseTime = (double) (measureStart - start) / 1000;
			// A failed command is logged and reported as three zeros, dropping the timings.
			if (!result) {
				numberOfFailures = 100;
				printOut("Could not process executeCommand  method ");
				logToErrorFile(
						"ERROR :",
						this.reportingName + " " + this.entity,
						"Could not process executeCommand  method");
				meas.add(new Double(0));
				meas.add(new Double(0));
				meas.add(new Double(0));
				printOut("Got measure " + meas.toString());
				return meas;

			}
			meas.add(new Double(numberOfFailures));
			meas.add(new Double(connectionResponseTime));
			meas.add(new Double(commandResponseTime));
			printOut("Got measure " + meas.toString());
			return meas;
		} else {
			printOut("Didn't get connection");
			// No connection: passive tests report -5 from defValue, others report zeros.
			if (this.isPassive) {
				meas.add(new Double(defValue));
				meas.add(new Double(defValue));
				meas.add(new Double(defValue));
				printOut("Got measure " + meas.toString());
				return meas;
			} else {
				meas.add(new Double(0));
				meas.add(new Double(0));
				meas.add(new Double(0));
				printOut("Got measure " + meas.toString());
				return meas;
			}
		}

	}

	public static void main(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-password")) {
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}
		R3ConnectionJco3Test r3c = new R3ConnectionJco3Test(args);
		r3c.decryptPassword();
		System.out.println("Measures List : " + r3c.getMeasList());

	}

}
