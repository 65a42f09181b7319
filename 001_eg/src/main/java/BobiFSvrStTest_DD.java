/*
 * Builds the detailed-diagnosis lines for one file repository server health-state measure and then
 * uploads them. It takes the map filled by the paired BobiFSvrStTest, looks up the info with its
 * leading "+" stripped, and adds each stored string, which is a PID or "-", as a line. A missing
 * or empty entry returns before the upload.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Class <code>BobiFSvrStTest_DD</code> adds the detailed diagnosis lines for
 * the file repository server health state.
 */
public class BobiFSvrStTest_DD extends EgTest_DD {

	boolean tempStatus;
	Hashtable fileRepositoryServerHealthStHT;


	/**
	 * Constructor for the <code>BobiFSvrStTest_DD</code> class.
	 * 
	 * @param name
	 *            Name of this object
	 */
	public BobiFSvrStTest_DD(final String name) {
		super(name);
		tempStatus = false;
		fileRepositoryServerHealthStHT = new Hashtable();
	}

	public void healthState_dd(final String methodName,
			final String measureName, final String targetHost,
			final String reportingName, final String portNo,
			final String siteName, final String info,
			final String msmtHost, final String msmtTime,
			final String state, final EgTest egTest) {
		try {
			// A non-BobiFSvrStTest egTest makes the cast throw. That is printed below, and the
			// upload still runs.
			fileRepositoryServerHealthStHT = ((BobiFSvrStTest) egTest).fileRepositoryServerHealthStHT;
			String temp = "";
			if (info.startsWith("+") ) {
				temp = info.substring (1, info.length());
			}
			// An info without a leading "+" is looked up under the empty key.
			ArrayList dataAL = (ArrayList) fileRepositoryServerHealthStHT.get(temp);
			if ( (dataAL == null) || (dataAL.size() < 1) )  {
				return;
			}
			for (int i = 0; i < dataAL.size(); i++) {
				addLine((String) dataAL.get(i));
			}
		} catch (final Exception ex) {
			System.out.println("Exception in " + getClass().getName() + " :"
					+ ex.toString());
			ex.printStackTrace();
		}

		try {

			// An upload exception is logged to the error file, and the method returns on every
			// path.
			tempStatus = uploadResults(methodName, measureName,
					reportingName, portNo, siteName, info,
					msmtHost, msmtTime, state);

			if (tempStatus == true) {
				return;
			}
		} catch (final Exception e) {
			logToErrorFile("Error",
					"Exception while uploading " + getClass().getName());
			return;
		}
	}

}
