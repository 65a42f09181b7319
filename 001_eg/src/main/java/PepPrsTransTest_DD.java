import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Detailed diagnosis for PepPrsTransTest.
 */
public class PepPrsTransTest_DD extends EgTest_DD{

	boolean uploadStatus = false;
	private PepPrsTransTest obj = null;

	public PepPrsTransTest_DD(String paramString)
	{
		super(paramString);
	}

	/**
	 * Implementation  of the DD method.
	 */
	public void No_of_transactions_dd(String testname, String OID, String mgrname, String mgrOID, String srcname, String srcOID, String meas, String inst, String value, String timestamp, EgTest obj2)
	{
		try
		{
			obj = (PepPrsTransTest)obj2;
			String tranVal =  meas.substring(1,meas.length());
		    Hashtable ddHash = obj.ddHash;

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

		try{

		uploadStatus =  uploadResults(testname, OID, mgrOID, srcname,
		srcOID, meas, inst, value, timestamp) ;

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
