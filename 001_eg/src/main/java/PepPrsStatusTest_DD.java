/*
 * Reads pre-built text lines for one named status from a test object's ddHashtable, hands them in
 * list order to the inherited addLine, and then reports the measurement through the inherited
 * uploadResults. Each method has two phases with separate guards: a read phase, and then an upload
 * phase. A failure during the read phase is caught and printed, and the upload still runs. If the
 * list is absent or empty, the method returns early and skips the upload entirely. Others_dd works
 * the same way, but instead of one fixed key it walks the names held in the test's otherProcs
 * list.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Each method expects its EgTest argument to be a PepPrsStatusTest. Any other type fails the cast,
 * the first catch absorbs the ClassCastException, and the upload phase still runs without any
 * lines having been added.
 */
public class PepPrsStatusTest_DD extends EgTest_DD {
	/**
	 * Holds the result of the most recent uploadResults call made by any method here. It stays
	 * false until a call returns. It keeps its old value when uploadResults throws or when a
	 * method returns before reaching the upload.
	 */
	boolean uploadStatus = false;
	/**
	 * Holds the test whose table was read last. Every method overwrites it from its own test
	 * argument, so it is state shared across calls on one instance rather than a fixed setting.
	 */
	private PepPrsStatusTest PepPrsStatusTest = null;

	/**
	 * Passes name to the EgTest_DD constructor, then prints a start message to standard output.
	 */
	public PepPrsStatusTest_DD(java.lang.String name) {
		super(name);
		System.out.println("PepPrsStatusTest_DD started");
	}

	/**
	 * Handles the status stored under the key "Initiated". Hashtable lookup uses equals, so the
	 * key must match the stored key's spelling and capitalization exactly. The test argument
	 * supplies the data, and the measurement strings go to uploadResults in the order shown in
	 * that call.
	 */
	public void Initiated_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			// A null test passes this cast but then throws NullPointerException when ddHashtable
			// is read. That exception is caught below, and the upload still runs.
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Initiated");
			// An absent key and an empty list are treated alike. The method returns here, so
			// neither addLine nor uploadResults is reached for this status.
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			// For example, if "Initiated" maps to two strings, both are printed and passed to
			// addLine, first then second. If an element is not a String, the cast throws: lines
			// already added stay added, and control jumps to the catch.
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));				
				
			}
			
		} catch (Exception e) {
			// Catches any failure in the read phase and prints it with its stack trace. It then
			// falls through to the upload instead of returning.
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			// Runs whenever the read phase did not return early, including after a caught
			// exception. This means a measurement can be uploaded with fewer lines than the list
			// held.
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			// Upload failures are only written to the error file. Nothing is rethrown, and
			// uploadStatus is not assigned on this path.
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Same two-phase flow as Initiated_dd, reading the key "Processing". Lines are added in index
	 * order, and uploadResults is called once afterwards.
	 */
	public void Processing_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Processing");
			// A status with no lines produces no upload at all, not an upload with zero lines.
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));				
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Reads the key "Pending". For example, a list of three strings gives addLine calls for
	 * indexes 0, 1 and 2, followed by exactly one uploadResults call.
	 */
	public void Pending_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Pending");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));				
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Reads the key "Queued". A null ddHashtable on the test throws NullPointerException here,
	 * which is caught, and the upload still follows.
	 */
	public void Queued_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Queued");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Looks up "Hold", which is not derived from the method name. A mismatch between this literal
	 * and the stored key is silent: the lookup returns null and the method ends without uploading.
	 */
	public void Hold_req_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Hold");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Reads "Posted", a separate table entry from the "Posting" key used by Posting_dd. The two
	 * lists are never combined.
	 */
	public void Posted_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Posted");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Reads "Posting". Its lines go through the same addLine path as every other status, so the
	 * calling order of these methods decides the order in which lines are added.
	 */
	public void Posting_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Posting");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Reads "Content Generated", with a space and a capital G. Because the lookup is exact, a
	 * stored key of "Content generated" would find nothing, and the method would return without
	 * uploading.
	 */
	public void Content_generated_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Content Generated");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Reads the key "Unable to Post", which contains spaces and mixed case that must match the
	 * producer's key exactly.
	 */
	public void Unable_to_post_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Unable to Post");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Reads "Blocked". A list that holds a non-String element stops the loop at that element, yet
	 * the upload still runs.
	 */
	public void Blocked_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Blocked");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Reads "Cancel". Cancelled_dd reads "Cancelled", so these are two distinct entries, and each
	 * method sees only its own.
	 */
	public void Cancelling_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Cancel");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Reads "Cancelled". Same flow as the other single-key methods.
	 */
	public void Cancelled_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Cancelled");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Reads "Success". Kept separate from "Success with Warning", which Success_with_Warn_dd
	 * reads.
	 */
	public void Success_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Success");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));				
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Reads the key "Success with Warning". An empty list here suppresses the upload just as a
	 * missing key does.
	 */
	public void Success_with_Warn_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Success with Warning");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));				
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Reads "Not Successful". Each line is printed to standard output before it reaches addLine.
	 */
	public void Not_successful_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Not Successful");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));				
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Reads "Resend". The whole read phase sits inside one try, so any exception ends the loop
	 * early but not the method.
	 */
	public void Resend_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {	
			
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Resend");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));				
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Restarts_dd reads the singular key "Restart".
	 */
	public void Restarts_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Restart");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));				
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Deletes_dd reads the singular key "Delete".
	 */
	public void Deletes_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Delete");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));				
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Errors_dd reads "Error". A failure inside uploadResults is logged to the error file, not
	 * printed.
	 */
	public void Errors_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;	
			java.util.ArrayList dataArr = (ArrayList) PepPrsStatusTest.ddHashtable
					.get("Error");
			if (dataArr == null || dataArr.size() < 1) {
				return;
			}
			for (int i = 0; i < dataArr.size(); i++) {
				System.out.println("PepPrsStatusTest_DD value is:" + dataArr.get(i));
				addLine((String) dataArr.get(i));				
				
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
	
	/**
	 * Collects lines for every name listed in the test's otherProcs, using each name as a key into
	 * the same ddHashtable. It then uploads once for all of them together.
	 */
	public void Others_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {
			PepPrsStatusTest = (PepPrsStatusTest) test;
			Hashtable hashtable =PepPrsStatusTest.ddHashtable;
			// If otherProcs is null, the size call throws NullPointerException. That exception is
			// caught below, and the upload still runs. A null element in the list makes
			// Hashtable.get throw NullPointerException in the same way.
			ArrayList dataArr = PepPrsStatusTest.otherProcs;
			for(int i=0; i<dataArr.size();i++){
				java.util.ArrayList ddArr = (ArrayList) hashtable
						.get(dataArr.get(i));
				// This return sits inside the outer loop. The first name whose list is absent or
				// empty ends the whole method, so later names are never read and no upload
				// happens, even if earlier names already added lines. For example, with names A, B
				// and C and B missing, A's lines are added, and then the method returns.
				if (ddArr == null || ddArr.size() < 1) {
					return;
				}
				// Lines are added grouped by name, in otherProcs order, and by index within each
				// name's list.
				for (int j = 0; j < ddArr.size(); j++) {
					System.out.println("PepPrsStatusTest_DD value is:" + ddArr.get(j));
					addLine((String) ddArr.get(j));
					
				}
			}
			
		} catch (Exception e) {
			System.out.println("Exception in PepPrsStatusTest_DD.Table_count_dd():"
					+ e.toString());
			e.printStackTrace();

		}
		try {
			// Reached only when every name had a non-empty list or an exception cut the read phase
			// short. An empty otherProcs skips the loop and comes straight here.
			uploadStatus = uploadResults (methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus != true) {
			}
		} catch(Exception e) {
			logToErrorFile("Error","Exception while uploading PepPrsStatusTest_DD");
		}	
	}
}
