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

	public void healthState_dd (final String reportID,
			final String reportingAgencyID, final String SystemID,
			final String entityID, final String speciesID,
			final String maintainenceAgencyID, final String subject,
			final String distributionStatus, final String populationID,
			final String perspectiveID, final EgTest egTest) {
		try {
			// The cast requires the paired test to be a BobiEventSvrTest. A different test type
			// throws ClassCastException, which the catch below logs, and the upload still runs.
			eventServerHealthStHT = ((BobiEventSvrTest) egTest).eventServerHealthStHT;
			ArrayList dataAL = null;
			String temp = "";
			// The subject is looked up without its leading "+". A subject with no "+" looks up the
			// empty string, which normally finds nothing.
			if (subject.startsWith("+") ) {
				temp = subject.substring (1, subject.length());
			}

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

		// This runs even when the lookup failed or added no lines, so results are uploaded either
		// way.
		try {
			
			tempStatus = uploadResults (reportID, reportingAgencyID,
					entityID, speciesID, maintainenceAgencyID, subject,
					distributionStatus, populationID, perspectiveID);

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
