/*
 * Writes the corrupt-index entries collected by a finished TrexFsiChkTest run as detail lines,
 * then uploads them through uploadResults. corruptIndices_dd reads the test object's
 * corruptIdxDDList, so it must be called after that test has computed its measures. With a null or
 * empty list it returns before uploading.
 */
import java.util.ArrayList;

public class TrexFsiChkTest_DD extends EgTest_DD {
    boolean uploadStatus = false;

    public TrexFsiChkTest_DD(String tp) {
        super(tp);


        System.out.println("TrexFsiChkTest_DD  initialized");
    }

	
	/**
	 * tst must be a TrexFsiChkTest; otherwise the cast throws ClassCastException, the first catch
	 * logs it, and the upload is still attempted.
	 */
	public void corruptIndices_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest tst)
	{
		try
		{
            ArrayList corruptIdxDDList = ((TrexFsiChkTest) tst).corruptIdxDDList ;
            String curLine = null;
            if (corruptIdxDDList == null || corruptIdxDDList.isEmpty() || corruptIdxDDList.size() < 1) {
                return ;
                }

            for (int i = 0; i < corruptIdxDDList.size() ; i++) {
                curLine = (String) corruptIdxDDList.get(i);
                // Null and empty entries are skipped, so no blank detail line is added.
                if (curLine != null && curLine.length() > 0) {
                      System.out.println("TrexFsiChkTest_DD : DEBUG : Adding DD line " + curLine );
                      addLine(curLine);
                    }
               }  // for corrupt idx list



		}
		catch(Exception eInsRollup)
		{
			logToErrorFile("Error","AsAbapBatchTest_ex_DD :  "+ eInsRollup.toString() );
			System.out.println("TrexFsiChkTest_DD addLine Exception : "  + eInsRollup.toString() );
			eInsRollup.printStackTrace();
		}
		try
		{
            // Runs even when adding lines failed; its boolean result is kept in uploadStatus and
            // printed.
            uploadStatus = uploadResults(methodName,
									   measureName,
                                        reportingName,
                                        portNo,
                                        siteName,
                                        info,
                                        msmtHost,
                                        msmtTime,
                                        state );
            System.out.println("TrexFsiChkTest_DD.corruptIndices_dd ->\tuploadStatus : "+uploadStatus);

            if ( !uploadStatus )
            {

            }
            else
            {

            }

		}
		catch(Exception e)
        {
           e.printStackTrace();
           logToErrorFile("Error","Exception while uploading");
           System.out.println("TrexFsiChkTest_DD Exception while uploading : " + e.toString() );
        }



	}


}
