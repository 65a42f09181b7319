/*
 * Uploads the detail lines that NetCluQuotaTest.computeMeasures collected, one measure per call.
 * Number_of_quotas_dd casts the passed test object, takes the list in its ddHash whose key matches
 * siteName, adds each non-empty line, then uploads the results.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/*
* Program Name  : NetCluQuotaTest_DD.java
*
*/

public class NetCluQuotaTest_DD extends EgTest_DD{

	// to store status of upload of dd records
	boolean uploadStatus = false;

	private NetCluQuotaTest obj = null;

	public NetCluQuotaTest_DD(String s) {
		super(s);
		System.out.println("NetCluQuotaTest_DD started");
	}

	//Display Dictionary method
	public void  Number_of_quotas_dd (
										String methodName,
										String measureName,
										String targetHost,
										String reportingName,
										String portNo,
										String siteName,
										String info,
										String msmtHost,
										String msmtTime,
										String state,
										EgTest       egTestObject)
	{
		try{
			Hashtable obj1 = new Hashtable();
			obj = (NetCluQuotaTest)egTestObject;
			Hashtable ddHash = obj.ddHash;

			int ddHashSize = 0;
			if(ddHash != null)
				ddHashSize = ddHash.size();

			if(ddHash != null && ddHashSize > 0){
				// A leading + is stripped before the lookup, so "+Quotas crossing disk limit
				// (hard)" and the plain name find the same list; a siteName matching no ddHash key
				// adds no lines.
				String lhs_match = new String(siteName);
				if(siteName.startsWith("+"))
					lhs_match = siteName.substring(1,siteName.length());

				ArrayList dynamic_dd_records = (ArrayList)ddHash.get(lhs_match);

				int dynamic_dd_records_size = 0;

				if(dynamic_dd_records != null)
					dynamic_dd_records_size = dynamic_dd_records.size();

				// A null list leaves the size at 0, so the loop adds nothing and only the upload
				// below runs.
				for(int ii = 0 ; ii < dynamic_dd_records_size; ii++){
					String display_line = (String)dynamic_dd_records.get(ii);

					//Don't upload empty lines to server
					if(display_line != null && display_line.length() > 0){
						addLine(display_line);
					}
				}
			}
		}catch (Exception ex){
			logToErrorFile("Error","NetCluQuotaTest_DD "+ex.toString());
			ex.printStackTrace();
		}
		// The upload has its own try, so it still runs when the cast or lookup above failed.
		try {

			uploadStatus = uploadResults(
										 methodName,
										 measureName,
										 reportingName,
										 portNo,
										 siteName,
										 info,
										 msmtHost,
										 msmtTime,
										 state);

		} catch (Exception ex) {
			ex.printStackTrace();
			logToErrorFile("Error","Exception while uploading NetCluQuotaTest_DD");
		}
	}
}
