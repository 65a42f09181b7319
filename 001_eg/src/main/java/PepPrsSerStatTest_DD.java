/*
 * Supplies detailed-diagnosis rows for the four server-status measures of PepPrsSerStatTest. Each
 * of the four methods reads one list (active, running, idle or inactive) filled by that test's
 * latest computeMeasures call, adds its rows with addLine, then calls uploadResults. A null or
 * empty list returns without uploading. The row counter is shared by all four methods.
 */
import java.util.ArrayList;

public class PepPrsSerStatTest_DD extends EgTest_DD{

    boolean uploadStatus = false;
	/**
	 * Shared row cap for all four methods. Nothing here resets it, so once 10 rows have been added
	 * in total, later calls add no rows but still call uploadResults.
	 */
	int count = 0;

    public PepPrsSerStatTest_DD(String testName){
        super(testName);
    }

	public void Active_server_dd(String methodName,String measureName,String targetHost, String reportingName,String portNo, String siteName, String info, String msmtHost,String msmtTime, String state, EgTest testObj){

	try{
		// testObj must be a PepPrsSerStatTest; any other type throws ClassCastException, which is
		// caught and printed below.
		ArrayList<String> active_list = ((PepPrsSerStatTest)testObj).activeList;
  		if (active_list == null || active_list.size() < 1) {
     		return;
    	}

		// Stops at the end of the list or when the shared count reaches 10. For example, if 7
		// active rows were added earlier, the next method adds at most 3.
		for (int i=0;i < active_list.size() && count < 10;i++){
			String line = active_list.get(i);
			addLine(line);
			count++;
		}
		uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName, info, msmtHost,msmtTime, state);
		if (uploadStatus == false){
		}
		}catch(Exception e){
		System.out.println("Exception in PepPrsSerStatTest_DD:"+e.toString());
		e.printStackTrace();
	}
  	}

	public void Running_server_dd(String methodName,String measureName,String targetHost, String reportingName,String portNo, String siteName, String info, String msmtHost,String msmtTime, String state, EgTest testObj){

	try{

		// Rows here are servers whose status matched none of Active, Idle, Inactive or Dead.
		ArrayList<String> running_list = ((PepPrsSerStatTest)testObj).runningList;
  		if (running_list == null || running_list.size() < 1) {
     		return;
    	}
		for (int i=0;i < running_list.size() && count < 10;i++){
			String line = running_list.get(i);
			addLine(line);
			count++;
		}
		uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName, info, msmtHost,msmtTime, state);
		if (uploadStatus == false){
		}

		}catch(Exception e){
		System.out.println("Exception in PepPrsSerStatTest_DD:"+e.toString());
		e.printStackTrace();
	}
  	}

public void Idle_server_dd(String methodName,String measureName,String targetHost, String reportingName,String portNo, String siteName, String info, String msmtHost,String msmtTime, String state, EgTest testObj){

	try{

		ArrayList<String> idle_list = ((PepPrsSerStatTest)testObj).idleList;
  		if (idle_list == null || idle_list.size() < 1) {
     		return;
    	}
		// Same shared cap as the other methods: idle rows only fill whatever room is left below
		// 10.
		for (int i=0;i < idle_list.size() && count < 10;i++){
			String line = idle_list.get(i);
			addLine(line);
			count++;
		}
		uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName, info, msmtHost,msmtTime, state);
		if (uploadStatus == false){
		}

		}catch(Exception e){
		System.out.println("Exception in PepPrsSerStatTest_DD:"+e.toString());
		e.printStackTrace();
	}
  	}

 public void In_active_server_dd(String methodName,String measureName,String targetHost, String reportingName,String portNo, String siteName, String info, String msmtHost,String msmtTime, String state, EgTest testObj){

	try{

		// This list holds servers reported as Inactive or Dead.
		ArrayList<String> inActive_list = ((PepPrsSerStatTest)testObj).inActiveList;
  		if (inActive_list == null || inActive_list.size() < 1) {
     		return;
    	}

		for (int i=0;i < inActive_list.size() && count < 10;i++){
			String line = inActive_list.get(i);
			addLine(line);
			count++;
		}
		// Upload runs only when the list had rows, even if the cap let none of them be added.
		uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName, info, msmtHost,msmtTime, state);
		if (uploadStatus == false){
		}

		}catch(Exception e){
		System.out.println("Exception in PepPrsSerStatTest_DD:"+e.toString());
		e.printStackTrace();
	}
  	}
}
