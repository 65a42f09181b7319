/*
 * Emits the detail lines behind the message-queue measures, reading the public tables that
 * IpcsMsgQTest.computeMeasures filled on the test object passed in. Each method strips a leading
 * "+" from the instance name in info, then either looks up the matching table entry or walks the
 * whole table. It adds one field-separated line per row and then uploads. Exceptions while
 * building lines are swallowed so the upload still runs, but an early return on empty or missing
 * data skips the upload.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IpcsMsgQTest_DD extends EgTest_DD {

    /**
     * Result of the most recent uploadResults call made by any of the three methods.
     */
    boolean uploadStatus = false;

    public IpcsMsgQTest_DD(String name) {
	super(name);
    }

    /**
     * info names a key in dataMsgQHash: owner:queue-id or owner, depending on the mode. Each queue
     * row under that key becomes a line of owner, group, creator, creator group, used KB, the two
     * pid fields and the three time fields.
     */
    public void Data_in_msg_queue_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName, String info,String msmtHost,String msmtTime, String state, EgTest egT ) {
	try {
 	    IpcsMsgQTest mpT = (IpcsMsgQTest) egT;
 	    Hashtable ipcsMsgQHash = mpT.dataMsgQHash;
	    if(ipcsMsgQHash == null || ipcsMsgQHash.size() == 0) {
		return;
	    }

 	    String ipQueName = info;
	    // check with leading +
	    if(info.startsWith("+")) {
		ipQueName = info.substring(1,info.length());
	    }
 	    ArrayList ipData = (ArrayList) ipcsMsgQHash.get(ipQueName);
	    if(ipData == null  || ipData.size() == 0)  {
		return;
	    }

 	    int sz = ipData.size();
	    for(int i = 0; i < sz ; i++) {
		ArrayList dLine = (ArrayList) ipData.get(i);
		// A row with fewer than 12 fields ends the method at once, so no upload is made by this
		// call.
		if(dLine == null || dLine.size() < 12) {
		    return;
		}
        String owner      =  (String) dLine.get(0);
        String gr         =  (String) dLine.get(1);
        String creator    =  (String) dLine.get(2);
        String maxBytes   =  (String) dLine.get(3);
        String usedBytes  =  (String) dLine.get(4);
        String messages   =  (String) dLine.get(5);
        String creatorGr  =  (String) dLine.get(6);
        String lspid      =  (String) dLine.get(7);
        String lrpid      =  (String) dLine.get(8);
        String stime      =  (String) dLine.get(9);
        String rtime      =  (String) dLine.get(10);
        String ctime      =  (String) dLine.get(11);
		addLine(owner + this.fieldSep + gr + this.fieldSep + creator + this.fieldSep + creatorGr + this.fieldSep + usedBytes + this.fieldSep +lspid +this. fieldSep +lrpid + this.fieldSep +stime + this.fieldSep +rtime + this.fieldSep + ctime );
 	    }
	}catch(Exception e) {

	}

  try {
    uploadStatus = this.uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
  } catch(Exception e) {
    e.printStackTrace();
  	logToErrorFile("Error","Exception while uploading");
  }
    }

	/**
	 * Only the "Total" instance gets detail. It walks every key in nonZeroHash in the table's
	 * unspecified enumeration order and lists each non-empty queue, adding message count and max
	 * KB after used KB.
	 */
	public void No_of_nonzero_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName, String info,String msmtHost,String msmtTime, String state,  EgTest egT ) {
	try {
 		IpcsMsgQTest mpT = (IpcsMsgQTest) egT;
 		Hashtable ipcsMsgQHash = mpT.nonZeroHash;
		if(ipcsMsgQHash == null || ipcsMsgQHash.size() == 0) {
			return;
		}

 		String ipQueName = info;
		// check with leading +
		if(info.startsWith("+")) {
			ipQueName = info.substring(1,info.length());
		}
		if(!ipQueName.equals("Total")) {
			return ;
		}

		Enumeration allHash = ipcsMsgQHash.keys();
		while(allHash.hasMoreElements()) {

			String key = (String) allHash.nextElement();
			ArrayList ipData = (ArrayList) ipcsMsgQHash.get(key);
			if(ipData == null  || ipData.size() == 0)  {
					continue;
			}
			int sz = ipData.size();
			for(int i = 0; i < sz ; i++) {
				ArrayList dLine = (ArrayList) ipData.get(i);
				// Short rows are skipped here instead of ending the method as the per-instance
				// detail does.
				if(dLine == null || dLine.size() < 12) {
		    			continue;
				}

        String owner      =  (String) dLine.get(0);
        String gr         =  (String) dLine.get(1);
        String creator    =  (String) dLine.get(2);
        String maxBytes   =  (String) dLine.get(3);
        String usedBytes  =  (String) dLine.get(4);
        String messages   =  (String) dLine.get(5);
        String creatorGr  =  (String) dLine.get(6);
        String lspid      =  (String) dLine.get(7);
        String lrpid      =  (String) dLine.get(8);
        String stime      =  (String) dLine.get(9);
        String rtime      =  (String) dLine.get(10);
        String ctime      =  (String) dLine.get(11);

		addLine(owner + this.fieldSep + gr + this.fieldSep + creator + this.fieldSep + creatorGr + this.fieldSep + usedBytes + this.fieldSep +messages +this.fieldSep + maxBytes+ this.fieldSep +lspid +this.fieldSep +lrpid + this.fieldSep +stime + this.fieldSep +rtime + this.fieldSep + ctime );
 			}

		}
	}catch(Exception e) {

	}

  try {

    uploadStatus = this.uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
  } catch(Exception e) {
    e.printStackTrace();

  	logToErrorFile("Error","Exception while uploading");
	}
	}


	/**
	 * totDataMsqQHash holds only the key "Total", so only that instance produces lines; each
	 * stored "~!~"-joined string is added unchanged.
	 */
	public void Total_no_bytes_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName, String info,String msmtHost,String msmtTime, String state,  EgTest egT ) {
	try {
 		IpcsMsgQTest mpT = (IpcsMsgQTest) egT;
 		Hashtable totDataMsqQHash = mpT.totDataMsqQHash;
		if(totDataMsqQHash == null || totDataMsqQHash.size() == 0) {
			return;
		}

 		String ipQueName = info;
		// check with leading +
		if(info.startsWith("+")){
			ipQueName = info.substring(1,info.length());
		}
 		ArrayList ipData = (ArrayList) totDataMsqQHash.get(ipQueName);
		if(ipData == null  || ipData.size() == 0)  {
				return;
		}
		int sz = ipData.size();
		for(int i = 0; i < sz ; i++) {
			String dLine = (String) ipData.get(i);
			if(dLine == null || dLine.length() == 0) {
		    	continue;
			}
				addLine(dLine);
		}
	}catch(Exception e) {

	}

	try {
		uploadStatus = this.uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
  	}
	catch(Exception e) {
    	e.printStackTrace();

  		logToErrorFile("Error","Exception while uploading");
	}
	}


}
