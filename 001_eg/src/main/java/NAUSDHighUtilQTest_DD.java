import java.util.ArrayList;
import java.util.Hashtable;

/**
 * NAUSDHighUtilQTest DD class
 *
 **/
 public class NAUSDHighUtilQTest_DD extends EgTest_DD {

  /**
   * uploadResults flag
   */
  boolean uploadStatus = false;

  private NAUSDHighUtilQTest obj = null;

  /**
   * NAUSDHighUtilQTest constructor
   *
   * @param name name of the dd
   */
  public NAUSDHighUtilQTest_DD(String name) {
      super(name);
      System.out.println ("NAUSDHighUtilQTest");
  }

  /**
   * Log quotas crossing hard limit, threshold and soft limit DD
   * @param  methodName the measure key
   * @param  measureName the detailed-diagnosis measure names
   * @param  targetHost the target host
   * @param  reportingName the reporting name
   * @param  portNo the port number
   * @param  siteName the site name
   * @param  info the info (descriptor)
   * @param  msmtHost the measurement host
   * @param  msmtTime the measurement time
   * @param  state the state
   * @param  obj The object that has done all the work, in this case, a copy of the object NAUSDHighUtilQTest
   */
  public void Number_of_quotas_dd(String methodName, String measureName, String targetHost,
				  String reportingName, String portNo, String siteName,
				  String info, String msmtHost,
				  String msmtTime, String state, EgTest obj) {
      try {
	Hashtable ddHash = new Hashtable();
        // The cast assumes the caller passes the NAUSDHighUtilQTest instance that filled ddHash;
        // any other type goes to the catch below.
        this.obj = ((NAUSDHighUtilQTest) obj);
	ddHash = this.obj.ddHash;
	int size = 0;
	if (ddHash != null) {
	  size = ddHash.size();
	}
	if (ddHash!=null && size>0) {
		String key1 = new String(info);

		// Keys may come with a leading '+'; it is stripped before the lookup because the ddHash
		// keys are the bare measure names.
		if (info.startsWith("+")) {
			key1 = info.substring(1, info.length());
		}
		ArrayList objList = (ArrayList)ddHash.get(key1);
		int arraySize = 0;

		if (objList != null) {
			arraySize = objList.size();
		}

		for (int i=0;i<arraySize;i++) {
			String line = (String)objList.get(i);
			// Null or empty entries are skipped, so they never become blank DD rows.
			if (line!=null && line.length()>0){
				addLine (line);
			}
		}
	}
      } catch (Exception e) {
	logToErrorFile("Error", "NAUSDHighUtilQTest " + e.toString());
	e.printStackTrace();
      }
      // Upload runs even when the collection above threw, so the lines already added still go up.
      try{
	uploadStatus = uploadResults( methodName, measureName, reportingName,
				      portNo, siteName, info,
				      msmtHost, msmtTime, state);
	if (!uploadStatus) {
	}
      } catch (Exception e) {
	e.printStackTrace();
	logToErrorFile("Error", "Exception while uploading");
      }
  }
} // public class NAUSDHighUtilQTest  extends EgTest_DD
