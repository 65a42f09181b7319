/*
 * Measures an SAP connection through JCo 2 clients as three values: 100 when the command ran, the
 * seconds taken to get a connection, and the seconds the command took. getMeasList gets a client
 * from getConnection, times executeCommand on it and releases the client before returning. main
 * decrypts the "-password" value and calls decryptPassword before asking for the list.
 */
import com.sap.mw.jco.JCO;

import java.util.ArrayList;

/*
 * this class is to be used if jco 2 is used.
 */
public class R3ConnectionJco2Test extends AsAbapJco2Base {

	/**
	 * Value for all three measures when no connection is got; the constructor sets it to -5 for
	 * passive tests.
	 */
	double defValue = -1;

	public R3ConnectionJco2Test(String args[]) {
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
		JCO.Client con = null;
		ArrayList meas = new ArrayList();
		double numberOfFailures = -5;
		double connectionResponseTime = -5;
		double commandResponseTime = -5;
		long start = System.currentTimeMillis();
		con = getConnection();
		if (con != null) {
			printOut("Got connection");
			numberOfFailures = 100;
			long measureStart = System.currentTimeMillis();
			boolean result = executeCommand(con);
			printOut("executeCommand returned " + result);
			long end = System.currentTimeMillis();
			// E.g. start 1000 ms, measureStart 1250 ms and end 1750 ms give a connection time of
			// 0.25 s and a command time of 0.5 s.
			commandResponseTime = (double) (end - measureStart) / 1000;
			connectionResponseTime = (double) (measureStart - start) / 1000;
			// A failed command is logged and reported as three zeros, not the timings, after the
			// client is released.
			if (!result) {
				numberOfFailures = 100;
				printOut("Could not process executeCommand  method ");
				logToErrorFile(
						"ERROR :",
						this.reportingName + " " + this.entity,
						"Could not process executeCommand  method");
				this.releaseClient(con);
				meas.add(new Double(0));
				meas.add(new Double(0));
				meas.add(new Double(0));
				printOut("Got measure " + meas.toString());
				return meas;

			} else {
				this.releaseClient(con);
			}
			meas.add(new Double(numberOfFailures));
			meas.add(new Double(connectionResponseTime));
			meas.add(new Double(commandResponseTime));
			printOut("Got measure " + meas.toString());
			return meas;
		} else {
			printOut("Didn't get connection");
			// Without a connection a passive test reports defValue (-5) for each measure and
			// others report zeros.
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
		R3ConnectionJco2Test r3c = new R3ConnectionJco2Test(args);
		r3c.decryptPassword();
		System.out.println("Measures List : " + r3c.getMeasList());

	}
}
