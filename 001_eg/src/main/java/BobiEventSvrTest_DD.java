/*
 * Builds the detailed-diagnosis lines for one event server health-state measure and then uploads
 * them. It reads the map that the paired BobiEventSvrTest object filled during its run, using the
 * measure's info with the leading "+" removed as the key. Each string stored under that key
 * becomes one line. When no entry or an empty list is found, it returns before uploading.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Class <code>BobiEventSvrTest_DD</code> adds the detailed diagnosis lines for
 * the event server health state.
 */
public class BobiEventSvrTest_DD extends EgTest_DD {

	boolean tempStatus;
	Hashtable eventServerHealthStHT;


	/**
	 * Constructor for the <code>BobiEventSvrTest_DD</code> class.
	 *
	 * @param name
	 *            Name of this object
	 */
	public BobiEventSvrTest_DD (final String name) {
		super (name);
		tempStatus = false;
		eventServerHealthStHT = new Hashtable();
	}

	public void healthState_dd (final String methodName,
			final String measureName, final String targetHost,
			final String reportingName, final String portNo,
			final String siteName, final String info,
			final String msmtHost, final String msmtTime,
			final String state, final EgTest egTest) {
		try {
			// If egTest is not a BobiEventSvrTest, the cast throws, the catch below prints it, and
			// the upload step still runs.
			eventServerHealthStHT = ((BobiEventSvrTest) egTest).eventServerHealthStHT;
			ArrayList dataAL = null;
			String temp = "";
			if (info.startsWith("+") ) {
				temp = info.substring (1, info.length());
			}

			// An info without a leading "+" is looked up under the empty key.
			dataAL = (ArrayList) eventServerHealthStHT.get(temp);
			if (dataAL == null) {
				return;
			}
			if (dataAL.size() < 1) {
				return;
			}
			for (int i=0; i<dataAL.size(); i++) {
				addLine((String) dataAL.get(i));
			}

		}
		catch (Exception ex) {
			System.out.println("Exception in " + getClass().getName() + " :" + ex.toString() );
			ex.printStackTrace();
		}

		try {
			
			// Any exception here is logged, and the method returns either way.
			tempStatus = uploadResults (methodName, measureName,
					reportingName, portNo, siteName, info,
					msmtHost, msmtTime, state);

			if (tempStatus == true) {
				return;
			}
		} catch (final Exception e) {
			logToErrorFile ("Error","Exception while uploading " + 
					getClass().getName() );
			return;
		}
	}

}
