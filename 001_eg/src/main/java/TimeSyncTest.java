import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

@SuppressWarnings(value={"unchecked", "deprecation"})
public class TimeSyncTest extends GenericTest {

    /** The constructor for this test.
     */
    public TimeSyncTest(String[] args_) {
		
        super(args_);
        setMeasureCount(1);
        isNewDynamicInfoTest=true;

    }

    /** This method is called by its Native Route to populate the Hashtable.
     */

    public void computeMeasures(Hashtable params) {
		
        String MSG_TAG = "[TimeSyncTest] ";
		
        try {
			/** Run the NTPCheck.sh script and get the result */
			String fileName = EgInstallInfo.getInstallDir() + "/bin/NTPCheck.sh";
			EgUtilities eu = EgUtilities.createInstance() ;
			ArrayList aList = eu.getExecOutputLines(fileName);
			// The first element of the result is taken as the list of output lines; fewer than two
			// elements counts as a failed run, and no measure is added.
			if (aList == null || aList.size() < 2) {
				System.out.println(MSG_TAG + "Error in executing the command ..." + fileName);
				return ;
			}

			/**  Arrange the result and find out ntp value */

			ArrayList retList = (ArrayList)aList.get(0);

			// The value -5 is reported when the output is empty or cannot be parsed.
			double ntpValue = -5;

			if (retList != null && retList.size() > 0) {
				String retStr = (String)retList.get(0);

				System.out.println(MSG_TAG + "ntpValue = " + retStr);


				if (retStr != null && retStr.length() > 0) {

					retStr  = retStr.trim();

					// A leading sign is dropped, so the reported offset is its magnitude: "-0.25"
					// becomes 0.25.
					if (retStr.startsWith("+") || retStr.startsWith("-")) {
						retStr  = retStr.substring(1);
					}

					try {
					ntpValue = Double.parseDouble(retStr);
					}catch (Exception e) {
						ntpValue = -5;	
					}

				}
			}
			ArrayList measures = new ArrayList();
			measures.add(new Double(ntpValue));

			addNewMeasure(measures);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String args[]) {

		new TimeSyncTest(args).computeMeasures(new Hashtable());
	}

}
