/*
 * Uploads the detail lines behind the three memory-error measures of NSMemTest. Each of the three
 * methods casts the given baseTest to NSMemTest and reads the matching list that its
 * computeMeasures filled. It adds every entry, trimmed, through addLine, then calls uploadResults
 * with the passed-in identifiers and keeps the outcome in uploadStatus. So the lists must be
 * filled before these methods run and read before freeTest empties them.
 */
import com.eg.EgInstallInfo;

import java.util.ArrayList;

public class NSMemTest_DD extends EgTest_DD{
	
	/**
	 * Holds the result of the most recent upload from any of the three methods; each successful
	 * call overwrites it.
	 */
	boolean uploadStatus = false;

	public NSMemTest_DD(String testName){
	super(testName);
	}

	/**
	 * Reads dd_badMemory, which NSMemTest fills with the text after each FREEBADMEM tag.
	 */
	public void bad_memory_freed_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
									String info ,String msmtHost, String msmtTime ,String state,  EgTest baseTest ) {
		
		
		//check the status of dd alarm of failure for Memory
		try{
			ArrayList dd_badMemory = ((NSMemTest) baseTest).dd_badMemory;
			// The size check is true for any non-null list, so an empty list just adds no lines.
			if (dd_badMemory != null && dd_badMemory.size() >= 0) {

				int size = dd_badMemory.size();
				for (int i = 0; i < size; i++) {
					String dDetail = (String) dd_badMemory.get(i);
					addLine(dDetail.trim());
				}//end for
				
			}//end if dd_badMemory
			

		} catch (Exception ex) {
				// A failed cast or read is logged, and the upload below still runs with whatever
				// lines were added.
				String errString = EgInstallInfo.getStackTraceAsString(ex);
				logToErrorFile("Error", errString);
			}//end catch
		try{
				uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName, info,
						msmtHost,msmtTime,state);

			} catch (Exception e) {
				// An upload exception is only logged; uploadStatus keeps its earlier value because
				// the assignment never happens.
				logToErrorFile("Error","Exception while uploading NSMemTest_DD Test");
			}//end catch
}//end method
	
	/**
	 * Reads dd_duplicateMemory, which NSMemTest fills with the text after each FREEDUPMEM tag.
	 */
	public void duplicate_memory_free_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
			String info ,String msmtHost, String msmtTime ,String state,  EgTest baseTest){ 
		
		try{
			ArrayList dd_duplicateMemory = ((NSMemTest) baseTest).dd_duplicateMemory;
			if( dd_duplicateMemory != null && dd_duplicateMemory.size() >= 0){

				int size = dd_duplicateMemory.size();
				for(int i = 0; i < size;i++ ){
					String dDetail = (String) dd_duplicateMemory.get(i);
					addLine(dDetail.trim());
				}//end for
			}//end if dd_duplicateMemory
		} catch (Exception ex) {
			
				String errString = EgInstallInfo.getStackTraceAsString(ex);
				logToErrorFile("Error", errString);
			}//end catch
		
		try{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
				msmtHost, msmtTime,state);
			
		}//end try

		catch(Exception e){
			logToErrorFile("Error","Exception while uploading NSMemTest_DD Test");
			}//end catch
}//end method duplicate_memory_free_dd()

/**
 * Reads dd_wrongPool, which NSMemTest fills with the text after each FREEEXTMEM tag.
 */
public void wrong_pool_mem_free_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
								   String info ,String msmtHost, String msmtTime ,String state, EgTest baseTest ){
	
	try{
		ArrayList dd_wrongPool = ((NSMemTest) baseTest).dd_wrongPool;
		if( dd_wrongPool != null && dd_wrongPool.size() >= 0){

			int size = dd_wrongPool.size();
			for(int i = 0; i < size;i++ ){
				String dDetail = (String) dd_wrongPool.get(i);
				addLine(dDetail.trim());
			}//end for
			
		}//end if dd_wrongPool
		} catch (Exception ex) {
			
			String errString = EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile("Error", errString);
		}//end catch
		
		try{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
				msmtHost, msmtTime,state);
		
		}//end try
		catch(Exception e){
				logToErrorFile("Error","Exception while uploading NSMemTest_DD Test");
			}//end catch
}//end method wrong_pool_mem_free_dd
 
}// end class NSMemTest_DD
