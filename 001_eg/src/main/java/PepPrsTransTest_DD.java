/*
 * Builds the detailed diagnosis for the transaction-count measure of a PepPrsTransTest. It takes
 * the status key from info, adds each row stored in that test's ddHash under that key as a line,
 * and then uploads the lines.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Detailed diagnosis for PepPrsTransTest.
 */
public class PepPrsTransTest_DD extends EgTest_DD{

	/**
	 * Holds the result of the last upload.
	 */
	boolean uploadStatus = false;
	private PepPrsTransTest obj = null;

	public PepPrsTransTest_DD(String testName)
	{
		super(testName);
	}

	/**
	 * Implementation  of the DD method.
	 */
	public void No_of_transactions_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest obj2)
	{
		try
		{
			obj = (PepPrsTransTest)obj2;
			// Drops the first character of info to get the status key, e.g. "xTMGACTIVE" gives
			// "TMGACTIVE".
			String tranVal =  info.substring(1,info.length());
		    Hashtable ddHash = obj.ddHash;

			// With no table, or no rows for this status, the method returns before uploading.
			if(ddHash ==  null ){
				return;
			}

			ArrayList ddValList = (ArrayList)ddHash.get(tranVal);

			if(ddValList ==  null ){
			    return;
			}

			for(int j =0;j < ddValList.size();j++){
				String ddVal = (String)ddValList.get(j);
				System.out.println("[PepPrsTransTest_DD] No_of_transactions_dd for value:" + ddVal);
				if(ddVal!=null)
				     addLine(ddVal);
			}

	    }
		catch (Exception ex){
	        logToErrorFile("Error", "PepPrsTransTest_DD"+ex.toString());
			System.out.println("[PepPrsTransTest_DD] index Exception:"+ex.toString());
			ex.printStackTrace();
    	}

		// Kept in its own try block, so the upload still runs after an error while gathering the
		// lines.
		try{

		uploadStatus =  uploadResults(methodName, measureName, reportingName, portNo,
		siteName, info, msmtHost, msmtTime, state) ;

		System.out.println("PepPrsTransTest_DD uploadStatus:" + uploadStatus);

		if(uploadStatus ==  true) ;


		}
		catch (Exception e){
			e.printStackTrace();
		   logToErrorFile("Error", "Exception while uploading");

		}
		return ;
	}
}
