/*
 * Builds the detailed diagnosis for a message-count measure of a PepTuxLogTest. It looks up info
 * in the test's h_patternsAL, adds each non-blank cell of every matched log row as its own line,
 * and uploads the result.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Detailed diagnosis for PepTuxLogTest.
 */
public class PepTuxLogTest_DD extends EgTest_DD{

	/**
	 * Holds the result of the last upload.
	 */
	boolean uploadStatus = false;

	public PepTuxLogTest_DD(String testName)
	{
		super(testName);
	}

	/**
	 * Implementation  of the DD method.
	 */
	public void Num_messages_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest obj2)
	{
		PepTuxLogTest  obj= (PepTuxLogTest) obj2;
		Hashtable h_patternsAL = obj.h_patternsAL;

		// No patterns table, or no entry for info, ends the method without uploading anything.
		if(h_patternsAL == null  || h_patternsAL.size()== 0  ){
			return;
		}

		if(!obj.h_patternsAL.containsKey(info)){
			return;
		}

		ArrayList logLineList = (ArrayList)obj.h_patternsAL.get(info);

		if(logLineList == null){
			return;
		}

		int rowCount =  logLineList.size();


		for(int i = 0; i < rowCount; i++){
		    // Each entry is a row of column strings; null rows are skipped.
		    ArrayList logLine  =   (ArrayList)   logLineList.get(i);
		    if(logLine != null){
		       int colCount =  logLine.size();
			   for(int k = 0 ; k < colCount ;  k++){
			       String strVal = ((String)logLine.get(k)).trim();
    			   // Cells are trimmed, and blank ones are left out.
    			   if(strVal.length() > 0){
    			        addLine(strVal);
    			  }
    		   }
		    }
		}

		try
		{
		// Upload errors are logged and not rethrown.
		uploadStatus =  uploadResults(methodName, measureName, reportingName, portNo,
		siteName, info, msmtHost, msmtTime, state) ;

		if(uploadStatus ==  true) ;

		}
		catch (Exception e){
			e.printStackTrace();
		   logToErrorFile("Error", "Exception while uploading");

		}
		return ;
	}
}
