/*
 * Uploads the detail lines for one lock-mode measure. The lines are read from the detail table of
 * the HanaBlockTransTest run passed in, and the lock mode comes from the measure's info value with
 * its leading '+' removed.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HanaBlockTransTest_DD extends EgTest_DD {
	boolean uploadStatus=false;
	 Hashtable hanaBlockedTransDDHashtable = null;

	public HanaBlockTransTest_DD(String testName) {
		super(testName);
		System.out.println("HanaBlockTransTest_DD constructor");
	
	}
	
	/**
	 * Looks up the lines for this measure's lock mode, adds each one in order, then uploads them
	 * with the measurement metadata.
	 */
	public void blockedTransCount_dd(String methodName, String measureName, String targetHost, String reportingName,String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest egTest)
	  {
	   try
	    {
	      HanaBlockTransTest hanaBlockTransTest = (HanaBlockTransTest)egTest;
	      hanaBlockedTransDDHashtable = hanaBlockTransTest.hanaBlockedTransDDHashtable;

	      // the info value arrives with a leading '+'
	      String str = "";
	      // Info values without a leading '+' leave str empty, and no lines are expected under
	      // that key.
	      if (info.startsWith("+")) {
	        str = info.substring(1, info.length());
	      }

	      ArrayList ddLines = (ArrayList)this.hanaBlockedTransDDHashtable.get(str);

	      // Returning here also skips uploadResults, so a mode with no lines uploads nothing.
	      if ((ddLines == null) || (ddLines.size() < 1)) {
	        return;
	      }

	      for (int i = 0; i < ddLines.size(); i++)
	        addLine((String)ddLines.get(i));
	    }
	    catch (Exception e)
	    {
	      System.out.println("Exception in HanaBlockTransTest_DD.Table_count_dd():" + e.toString());

	      e.printStackTrace();
	    }
	    try {
	      // An upload failure is recorded in uploadStatus or logged, and it is not retried.
	      this.uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime,state);

	      if (!this.uploadStatus)
	        return;
	    } catch (Exception e) {
	      logToErrorFile("Error", "Exception while uploading HanaBlockTransTest_DD");
	      return;
	    }
	  }

}
