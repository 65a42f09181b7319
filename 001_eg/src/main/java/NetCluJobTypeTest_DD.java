/*
 * Serves detail requests for the job-type measures by replaying lines collected by
 * NetCluJobTypeTest. Each of the four handlers casts the passed test to NetCluJobTypeTest and
 * picks one of its hashes (error, failure, dead or unknown). It then derives a job type key from
 * info, adds every stored line for that key with addLine, and calls uploadResults with the
 * request's fields. A handler does nothing when no lines exist for the key, and an exception,
 * including a failed cast, is printed rather than thrown. Lines are read from the test's public
 * fields at call time.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NetCluJobTypeTest_DD extends EgTest_DD {
    /**
     * Holds the result of the latest uploadResults call and is shared by all four handlers.
     */
    boolean uploadStatus =false;
    int count = 0;

    public NetCluJobTypeTest_DD(String testName) {
        super(testName);
        System.out.println("NetCluJobTypeTest_DD started");
    }

    public void Error_dd(String methodName, String measureName, String targetHost,
                         String reportingName, String portNo, String siteName,
                         String info, String msmtHost,
                         String msmtTime, String state, EgTest eg)
    {
        try {
        	// eg must be the NetCluJobTypeTest instance that gathered the data; any other test
        	// type makes this cast throw ClassCastException, which the catch below reports.
        	NetCluJobTypeTest parent
        	               = (NetCluJobTypeTest) eg;

        	Hashtable  ddHash =  parent.ddErrorHash;
        	String job_type = "";
        	// The job type is info without a leading "+"; without the "+", the lookup key is
        	// an empty string.
        	if(info.startsWith("+")) {
        		job_type = info.substring(1,info.length());    
        	}
            // With no lines for this job type there is nothing to show, so no upload happens.
            ArrayList arrData = (ArrayList) ddHash.get(job_type);
            if (arrData == null ||
                arrData.size() < 1)
                return;
            // Lines go in stored order, one per job, each a fieldSep-joined vserver, name,
            // priority, description and progress.
            for (int i = 0; i < arrData.size(); i++) {
            	String item = (String)arrData.get(i);
                addLine(item);

            }
            // targetHost is not passed on, and info is forwarded unchanged, leading + included.
            uploadStatus = uploadResults(methodName, measureName,
                                         reportingName, portNo, siteName,
                                         info, msmtHost, msmtTime,
                                         state);
            if (uploadStatus == true) {
                return;
            }
        } catch (Exception e) {
            System.out.println(
                "Exception in NetCluJobTypeTest_DD.Error_dd():" +
                e.toString());
            e.printStackTrace();
        }
    }


    public void Failure_dd(String methodName, String measureName, String targetHost,
                         String reportingName, String portNo, String siteName,
                         String info, String msmtHost,
                         String msmtTime, String state, EgTest eg)
    {
       try {
        	NetCluJobTypeTest parent
        	               = (NetCluJobTypeTest) eg;

        	// Reads the lines kept for jobs in the failure state; the key looked up is a job type,
        	// since ddFailureHash is keyed by job type.
        	Hashtable  ddHash =  parent.ddFailureHash;
        	String volume = "";
        	if(info.startsWith("+")) {
        		volume = info.substring(1,info.length());    
        	}
        	ArrayList arrData = (ArrayList) ddHash.get(volume);
            if (arrData == null ||
                arrData.size() < 1)
                return;
            // Each line becomes one detail row before the single upload below.
            for (int i = 0; i < arrData.size(); i++) {
            	String item = (String)arrData.get(i);
                addLine(item);

            }
            uploadStatus = uploadResults(methodName, measureName,
                                         reportingName, portNo, siteName,
                                         info, msmtHost, msmtTime,
                                         state);
            if (uploadStatus == true) {
                return;
            }
        } catch (Exception e) {
            System.out.println(
                "Exception in NetCluJobTypeTest_DD.Failure_dd():" +
                e.toString());
            e.printStackTrace();
        }
    }

    public void Dead_dd(String methodName, String measureName, String targetHost,
                         String reportingName, String portNo, String siteName,
                         String info, String msmtHost,
                         String msmtTime, String state, EgTest eg)
    {
       try {
        	NetCluJobTypeTest parent
        	               = (NetCluJobTypeTest) eg;

        	// Reads the lines kept for jobs in the dead state.
        	Hashtable  ddHash =  parent.ddDeadHash;

        	String red_plgy = "";
        	if(info.startsWith("+")) {
        		red_plgy = info.substring(1,info.length());    
        	}

        	ArrayList arrData = (ArrayList) ddHash.get(red_plgy);
            if (arrData == null ||
                arrData.size() < 1)
                return;
            for (int i = 0; i < arrData.size(); i++) {
            	String item = (String)arrData.get(i);
                addLine(item);

            }
            uploadStatus = uploadResults(methodName, measureName,
                                         reportingName, portNo, siteName,
                                         info, msmtHost, msmtTime,
                                         state);
            if (uploadStatus == true) {
                return;
            }
        } catch (Exception e) {
            System.out.println(
                "Exception in NetCluJobTypeTest_DD.Dead_dd():" +
                e.toString());
            e.printStackTrace();
        }
    }


    public void Unknownn_dd(String methodName, String measureName, String targetHost,
                         String reportingName, String portNo, String siteName,
                         String info, String msmtHost,
                         String msmtTime, String state, EgTest eg)
    {
    try {
 	NetCluJobTypeTest parent
 	               = (NetCluJobTypeTest) eg;

 	// Reads the lines kept for jobs in the unknown state.
 	Hashtable  ddHash =  parent.ddUnknownHash;
 	String job_type = "";
 	if(info.startsWith("+")) {
 		job_type = info.substring(1,info.length());    
 	}
     ArrayList arrData = (ArrayList) ddHash.get(job_type);
     if (arrData == null ||
         arrData.size() < 1)
         return;
     for (int i = 0; i < arrData.size(); i++) {
     	String item = (String)arrData.get(i);
         addLine(item);

     }
     uploadStatus = uploadResults(methodName, measureName,
                                  reportingName, portNo, siteName,
                                  info, msmtHost, msmtTime,
                                  state);
     if (uploadStatus == true) {
         return;
     }
     } catch (Exception e) {
         System.out.println(
             "Exception in NetCluJobTypeTest_DD.Unknownn_dd():" +
             e.toString());
         e.printStackTrace();
     }
    }
}
