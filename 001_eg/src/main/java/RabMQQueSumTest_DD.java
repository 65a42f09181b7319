/*
 * Looks up stored text lines for one of seven queue measures, appends them through addLine and
 * then uploads the result with uploadResults. Each *_dd method casts testObject to RabMQQueSumTest
 * and picks one of its hashtables. It turns info into a key and adds every String in the ArrayList
 * stored under that key. The seven methods differ only in the hashtable they read and the name
 * they log, so a change to one usually belongs in all of them. The chosen table sits in the shared
 * ddHashtable field, and every call overwrites it.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Every method needs testObject to be a RabMQQueSumTest whose tables map a key to an ArrayList of
 * String lines. Any other type makes the cast throw, and the catch prints the error and still lets
 * the upload run.
 */
public class RabMQQueSumTest_DD extends EgTest_DD {

	/**
	 * Holds the result of the most recent uploadResults call; both branches after the call simply
	 * return, so the value is only kept here.
	 */
	boolean uploadStatus = false;
	/**
	 * Points at whichever of the test object's tables the current call picked; it is replaced at
	 * the start of every call and carries nothing from one call to the next.
	 */
	Hashtable ddHashtable = null;
	/**
	 * Runtime class name used as the prefix of console and error-file messages, so a subclass
	 * reports under its own name.
	 */
	String className = this.getClass().getName();

	/**
	 * Passes test to EgTest_DD and prints one line to standard output naming the class.
	 */
	public RabMQQueSumTest_DD(String test) {
		super(test);
		System.out.println(className+" constructor");
	}

	/**
	 * Reads lines from queuesRunningDDHash. An upload happens only when a non-empty list was found
	 * or the lookup threw. Example: info "+orders" with a stored list of two lines gives two
	 * addLine calls and then one upload.
	 */
	public void runningState_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state,
			EgTest testObject) {
		try {
			ddHashtable = ((RabMQQueSumTest) testObject).queuesRunningDDHash;
			String user = "";
			// The lookup key is info without its leading "+". For example, "+alice" is
			// looked up as "alice". Without a "+", the key stays the empty string.
			if(info.startsWith("+"))
			user = info.substring(1,info.length());
			// A null info or a missing table makes this block throw. The exception is
			// caught, and control still falls through to the upload.
			ArrayList dataToSend = (ArrayList) ddHashtable.get(user);
			// size() >= 1 is the same test as non-empty, so an empty list takes the early return
			// just like a missing one.
			if(dataToSend != null && dataToSend.size()>= 1){
				for(int i=0;i<dataToSend.size();i++){
					String line = (String) dataToSend.get(i);
					addLine(line);
				}
			}
			else{
				// Returning here skips the upload block, so a key with no lines produces no upload
				// at all.
				return ;
			}
		} catch (Exception e) {
			// Unlike the early return, an exception lets control reach the upload with whatever
			// lines addLine had already received before the failure.
			System.out.println("Exception in "+className+".runningState_dd():" + e.toString());
			e.printStackTrace();
		}
		// Every argument except targetHost and testObject is forwarded to uploadResults.
		try {
						uploadStatus = uploadResults(methodName, measureName,reportingName, portNo, siteName, info, msmtHost, msmtTime,
							state);
				if (uploadStatus) {
					return;
				} else {
					return;
				}
		}
		
		catch (Exception e) {
			// Upload failures go to the error file, while lookup failures above only go to
			// standard output.
			logToErrorFile("Error", "Exception while uploading " + className);
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as runningState_dd, reading queuesIdleDDHash instead.
	 */
	public void idleState_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state,
			EgTest testObject) {
		try {
			ddHashtable = ((RabMQQueSumTest) testObject).queuesIdleDDHash;
			String user = "";
			if(info.startsWith("+"))
			user = info.substring(1,info.length());
			ArrayList dataToSend = (ArrayList) ddHashtable.get(user);
			if(dataToSend != null && dataToSend.size()>= 1){
				for(int i=0;i<dataToSend.size();i++){
					String line = (String) dataToSend.get(i);
					addLine(line);
				}
			}
			else{
				return ;
			}
		} catch (Exception e) {
			System.out.println("Exception in "+className+".idleState_dd():" + e.toString());
			e.printStackTrace();
		}
		try {
						uploadStatus = uploadResults(methodName, measureName,reportingName, portNo, siteName, info, msmtHost, msmtTime,
							state);
				if (uploadStatus) {
					return;
				} else {
					return;
				}
		}
		
		catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading " + className);
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as runningState_dd, reading queuesUnackDDHash.
	 */
	public void avgUnacknowledged_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest testObject) {
		try {
			ddHashtable = ((RabMQQueSumTest) testObject).queuesUnackDDHash;
			String user = "";
			if(info.startsWith("+"))
			user = info.substring(1,info.length());
			ArrayList dataToSend = (ArrayList) ddHashtable.get(user);
			if(dataToSend !=null && dataToSend.size()>= 1){
				for(int i=0;i<dataToSend.size();i++){
					String line = (String)dataToSend.get(i);
					addLine(line);
				}
			}
			else{
				return ;
			}
		} catch (Exception e) {
			System.out.println("Exception in "+className+".avgUnacknowledged_dd():" + e.toString());
			e.printStackTrace();
		}
		try {
						uploadStatus = uploadResults(methodName, measureName,reportingName, portNo, siteName, info, msmtHost, msmtTime,
							state);
				if (uploadStatus) {
					return;
				} else {
					return;
				}
		}
		
		catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading " + className);
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as runningState_dd, reading queuesReturnDDHash.
	 */
	public void avgReturnValue_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest testObject) {
		try {
			ddHashtable = ((RabMQQueSumTest) testObject).queuesReturnDDHash;
			String user = "";
			if(info.startsWith("+"))
			user = info.substring(1,info.length());
			ArrayList dataToSend = (ArrayList) ddHashtable.get(user);
			if(dataToSend !=null && dataToSend.size()>= 1){
				for(int i=0;i<dataToSend.size();i++){
					String line =(String) dataToSend.get(i);
					addLine(line);
				}
			}
			else{
				return ;
			}
		} catch (Exception e) {
			System.out.println("Exception in "+className+".avgReturnValue_dd():" + e.toString());
			e.printStackTrace();
		}
		try {
						uploadStatus = uploadResults(methodName, measureName,reportingName, portNo, siteName, info, msmtHost, msmtTime,
							state);
				if (uploadStatus) {
					return;
				} else {
					return;
				}
		}
		
		catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading " + className);
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as runningState_dd, reading queuesDiskReadsDDHash.
	 */
	public void avgDiskReads_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest testObject) {
		try {
			ddHashtable = ((RabMQQueSumTest) testObject).queuesDiskReadsDDHash;
			String user = "";
			if(info.startsWith("+"))
			user = info.substring(1,info.length());
			ArrayList dataToSend = (ArrayList) ddHashtable.get(user);
			if(dataToSend !=null && dataToSend.size()>= 1){
				for(int i=0;i<dataToSend.size();i++){
					String line = (String)dataToSend.get(i);
					addLine(line);
				}
			}
			else{
				return ;
			}
		} catch (Exception e) {
			System.out.println("Exception in "+className+".avgDiskReads_dd():" + e.toString());
			e.printStackTrace();
		}
		try {
						uploadStatus = uploadResults(methodName, measureName,reportingName, portNo, siteName, info, msmtHost, msmtTime,
							state);
				if (uploadStatus) {
					return;
				} else {
					return;
				}
		}
		
		catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading " + className);
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as runningState_dd, reading queuesDiskWriteDDHash.
	 */
	public void avgDiskWrites_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest testObject) {
		try {
			ddHashtable = ((RabMQQueSumTest) testObject).queuesDiskWriteDDHash;
			String user = "";
			if(info.startsWith("+"))
			user = info.substring(1,info.length());
			ArrayList dataToSend = (ArrayList) ddHashtable.get(user);
			if(dataToSend !=null && dataToSend.size()>= 1){
				for(int i=0;i<dataToSend.size();i++){
					String line = (String) dataToSend.get(i);
					addLine(line);
				}
			}
			else{
				return ;
			}
		} catch (Exception e) {
			System.out.println("Exception in "+className+".avgDiskWrites_dd():" + e.toString());
			e.printStackTrace();
		}
		try {
						uploadStatus = uploadResults(methodName, measureName,reportingName, portNo, siteName, info, msmtHost, msmtTime,
							state);
				if (uploadStatus) {
					return;
				} else {
					return;
				}
		}
		
		catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading " + className);
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as runningState_dd, reading queuesMemoryDDHash.
	 */
	public void memory_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state,
			EgTest testObject) {
		try {
			ddHashtable = ((RabMQQueSumTest) testObject).queuesMemoryDDHash;
			String user = "";
			if(info.startsWith("+"))
			user = info.substring(1,info.length());
			ArrayList dataToSend = (ArrayList) ddHashtable.get(user);
			if(dataToSend !=null && dataToSend.size()>= 1){
				for(int i=0;i<dataToSend.size();i++){
					String line = (String) dataToSend.get(i);
					addLine(line);
				}
			}
			else{
				return ;
			}
		} catch (Exception e) {
			System.out.println("Exception in "+className+".memory_dd():" + e.toString());
			e.printStackTrace();
		}
		try {
						uploadStatus = uploadResults(methodName, measureName,reportingName, portNo, siteName, info, msmtHost, msmtTime,
							state);
				if (uploadStatus) {
					return;
				} else {
					return;
				}
		}
		
		catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading " + className);
			e.printStackTrace();
		}
	}

}
