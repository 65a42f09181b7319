/*
 * Publishes lists of text rows gathered by a Db2DPFWorkloadTest object as detailed diagnosis
 * results. Each of the five public methods casts the passed EgTest to Db2DPFWorkloadTest and reads
 * one of its list fields: usrCpuTime, sysCpuTime, elapsedTime, directReads or directWrites. It
 * adds every element as a line through addLine, then calls uploadResults with the method's measure
 * details. A null or empty list returns early, so nothing is uploaded for that measure.
 */
import java.util.ArrayList;

public class Db2DPFWorkloadTest_DD extends EgTest_DD {
     /**
      * Shared by all five methods and holds the result of whichever uploadResults call ran last;
      * it keeps its earlier value when a method returns early or throws before uploading.
      */
     boolean uploadStatus = false;

    public Db2DPFWorkloadTest_DD (String name) {
        super (name) ;
        System.out.println("Db2DPFWorkloadTest_DD started");
    }

    /**
     * The targetHost parameter is accepted but never passed to uploadResults.
     */
    public void Top_most_usr_cpu_dd (String methodName,
                                String measureName,
                                String targetHost,
                                String reportingName,
                                String portNo,
                                String siteName,
                                String info,
                                String msmtHost,
                                String msmtTime,
                                String state,
                                EgTest mainObj) {

    	try {
    		// The cast throws ClassCastException when mainObj is another EgTest type; the catch
    		// below only logs it and the method returns.
    		ArrayList usrCPU_DD = ((Db2DPFWorkloadTest) mainObj).usrCpuTime;

    		// Returns before any addLine or upload, so a measure with no collected rows sends no
    		// detail record.
    		if ((usrCPU_DD == null)
    				|| (usrCPU_DD.size () <1)) return ;

    		// Add lines to the query test results
    		for (int i = 0; i < usrCPU_DD.size (); i++) {
    			// Every element must be a String; a non-String element fails the cast partway
    			// through the loop, after earlier lines were already added.
    			this.addLine((String)usrCPU_DD.get(i));
    		}
    		// Uploads the lines accumulated through addLine; the boolean result only lands in
    		// uploadStatus.
    		uploadStatus = uploadResults(methodName,
    				measureName,
    				reportingName,
    				portNo,
    				siteName,
    				info,
    				msmtHost,
    				msmtTime,
    				state);
    		if (!uploadStatus) {
    			// error in upload
    		}
    		else {
    		}
    	}

    	catch (Exception e) {
    		// Any exception from the cast, the loop or the upload is printed to standard output
    		// with its stack trace, and the method returns normally to its caller.
    		System.out.println ("Exception in Db2DPFWorkloadTest_DD.Table_count_dd():" + e.toString());
    		e.printStackTrace();
    	}
    }

    /**
     * Same steps as Top_most_usr_cpu_dd, but the rows come from sysCpuTime.
     */
    public void Top_most_sys_cpu_dd (String methodName,
            					String measureName,
            					String targetHost,
            					String reportingName,
            					String portNo,
            					String siteName,
            					String info,
            					String msmtHost,
            					String msmtTime,
            					String state,
            					EgTest mainObj) {
    	
    	try {
    		ArrayList sysCPU_DD = ((Db2DPFWorkloadTest) mainObj).sysCpuTime;

    		if ((sysCPU_DD == null)
    				|| (sysCPU_DD.size () <1)) return ;

    		// Add lines to the query test results
    		for (int i = 0; i < sysCPU_DD.size (); i++) {
    			this.addLine((String)sysCPU_DD.get(i));
    		}
    		uploadStatus = uploadResults(methodName,
    				measureName,
    				reportingName,
    				portNo,
    				siteName,
    				info,
    				msmtHost,
    				msmtTime,
    				state);
    		if (!uploadStatus) {
    			// error in upload
    		}
    		else {
    		}
    	}

    	catch (Exception e) {
    		System.out.println ("Exception in Db2DPFWorkloadTest_DD.Table_count_dd():" + e.toString());
    		e.printStackTrace();
    	}
    }

    /**
     * Same steps as Top_most_usr_cpu_dd, but the rows come from elapsedTime.
     */
    public void Top_most_elapsed_dd (String methodName,
            					String measureName,
            					String targetHost,
            					String reportingName,
            					String portNo,
            					String siteName,
            					String info,
            					String msmtHost,
            					String msmtTime,
            					String state,
            					EgTest mainObj) {
    	
    	try {
    		ArrayList elapsedTimeE_DD = ((Db2DPFWorkloadTest) mainObj).elapsedTime;

    		if ((elapsedTimeE_DD == null)
    				|| (elapsedTimeE_DD.size () <1)) return ;

    		// Add lines to the query test results
    		for (int i = 0; i < elapsedTimeE_DD.size (); i++) {
    			this.addLine((String)elapsedTimeE_DD.get(i));
    		}
    		uploadStatus = uploadResults(methodName,
    				measureName,
    				reportingName,
    				portNo,
    				siteName,
    				info,
    				msmtHost,
    				msmtTime,
    				state);
    		if (!uploadStatus) {
    			// error in upload
    		}
    		else {
    		}
    	}

    	catch (Exception e) {
    		System.out.println ("Exception in Db2DPFWorkloadTest_DD.Table_count_dd():" + e.toString());
    		e.printStackTrace();
    	}
    }

    /**
     * Same steps as Top_most_usr_cpu_dd, but the rows come from directReads.
     */
    public void Top_most_phy_read_dd (String methodName,
	    String measureName,
	    String targetHost,
	    String reportingName,
	    String portNo,
	    String siteName,
	    String info,
	    String msmtHost,
	    String msmtTime,
	    String state,
	    EgTest mainObj) {

	try {
		ArrayList physicalR_DD = ((Db2DPFWorkloadTest) mainObj).directReads;

		if ((physicalR_DD == null)
				|| (physicalR_DD.size () <1)) return ;

		// Add lines to the query test results
		for (int i = 0; i < physicalR_DD.size (); i++) {
			this.addLine((String)physicalR_DD.get(i));
		}
		uploadStatus = uploadResults(methodName,
				measureName,
				reportingName,
				portNo,
				siteName,
				info,
				msmtHost,
				msmtTime,
				state);
		if (!uploadStatus) {
			// error in upload
		}
		else {
		}
	}

	catch (Exception e) {
		System.out.println ("Exception in Db2DPFWorkloadTest_DD.Table_count_dd():" + e.toString());
		e.printStackTrace();
	}
}

    /**
     * Same steps as Top_most_usr_cpu_dd, but the rows come from directWrites.
     */
    public void Top_most_phy_write_dd (String methodName,
	    String measureName,
	    String targetHost,
	    String reportingName,
	    String portNo,
	    String siteName,
	    String info,
	    String msmtHost,
	    String msmtTime,
	    String state,
	    EgTest mainObj) {

	try {
		ArrayList physicalW_DD = ((Db2DPFWorkloadTest) mainObj).directWrites;

		if ((physicalW_DD == null)
				|| (physicalW_DD.size () <1)) return ;

		// Add lines to the query test results
		for (int i = 0; i < physicalW_DD.size (); i++) {
			this.addLine((String)physicalW_DD.get(i));
		}
		uploadStatus = uploadResults(methodName,
				measureName,
				reportingName,
				portNo,
				siteName,
				info,
				msmtHost,
				msmtTime,
				state);
		if (!uploadStatus) {
			// error in upload
		}
		else {
		}
	}

	catch (Exception e) {
		System.out.println ("Exception in Db2DPFWorkloadTest_DD.Table_count_dd():" + e.toString());
		e.printStackTrace();
	}
}


}
