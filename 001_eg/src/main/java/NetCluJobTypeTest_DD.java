import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Detailed diagnosis for NetCluJobTypeTest: each handler uploads the stored detail lines of one
 * job state for the requested job type.
 */
public class NetCluJobTypeTest_DD extends EgTest_DD {
    boolean uploadStatus =false;
    int count = 0;

    public NetCluJobTypeTest_DD(String egInstance) {
        super(egInstance);
        System.out.println("NetCluJobTypeTest_DD started");
    }

    /**
     * eg must be a NetCluJobTypeTest, otherwise the cast throws and the handler only logs the
     * exception.
     */
    public void Error_dd(String dsCode, String hostDomain, String egType,
                         String hostName, String instance, String instKey,
                         String objectName, String testName,
                         String category, String measureName, EgTest eg)
    {
        try {
        	NetCluJobTypeTest parent
        	               = (NetCluJobTypeTest) eg;

        	Hashtable  ddHash =  parent.ddErrorHash;
        	String job_type = "";
        	// The job type is objectName without a leading "+"; without the "+", the lookup key is
        	// an empty string.
        	if(objectName.startsWith("+")) {
        		job_type = objectName.substring(1,objectName.length());    
        	}
            ArrayList arrData = (ArrayList) ddHash.get(job_type);
            // Nothing is uploaded when no lines were stored for this type.
            if (arrData == null ||
                arrData.size() < 1)
                return;
            for (int i = 0; i < arrData.size(); i++) {
            	String item = (String)arrData.get(i);
                // Each stored line is added with addLine before uploadResults is called.
                addLine(item);

            }
            uploadStatus = uploadResults(dsCode, hostDomain,
                                         hostName, instance, instKey,
                                         objectName, testName, category,
                                         measureName);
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


    /**
     * Same flow as Error_dd, reading ddFailureHash; volume holds the job type key.
     */
    public void Failure_dd(String dsCode, String hostDomain, String egType,
                         String hostName, String instance, String instKey,
                         String objectName, String testName,
                         String category, String measureName, EgTest eg)
    {
       try {
        	NetCluJobTypeTest parent
        	               = (NetCluJobTypeTest) eg;

        	Hashtable  ddHash =  parent.ddFailureHash;
        	String volume = "";
        	if(objectName.startsWith("+")) {
        		volume = objectName.substring(1,objectName.length());    
        	}
        	ArrayList arrData = (ArrayList) ddHash.get(volume);
            if (arrData == null ||
                arrData.size() < 1)
                return;
            for (int i = 0; i < arrData.size(); i++) {
            	String item = (String)arrData.get(i);
                addLine(item);

            }
            uploadStatus = uploadResults(dsCode, hostDomain,
                                         hostName, instance, instKey,
                                         objectName, testName, category,
                                         measureName);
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

    /**
     * Same flow as Error_dd, reading ddDeadHash; red_plgy holds the job type key.
     */
    public void Dead_dd(String dsCode, String hostDomain, String egType,
                         String hostName, String instance, String instKey,
                         String objectName, String testName,
                         String category, String measureName, EgTest eg)
    {
       try {
        	NetCluJobTypeTest parent
        	               = (NetCluJobTypeTest) eg;

        	Hashtable  ddHash =  parent.ddDeadHash;

        	String red_plgy = "";
        	if(objectName.startsWith("+")) {
        		red_plgy = objectName.substring(1,objectName.length());    
        	}

        	ArrayList arrData = (ArrayList) ddHash.get(red_plgy);
            if (arrData == null ||
                arrData.size() < 1)
                return;
            for (int i = 0; i < arrData.size(); i++) {
            	String item = (String)arrData.get(i);
                addLine(item);

            }
            uploadStatus = uploadResults(dsCode, hostDomain,
                                         hostName, instance, instKey,
                                         objectName, testName, category,
                                         measureName);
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


    /**
     * Same flow as Error_dd, reading ddUnknownHash.
     */
    public void Unknownn_dd(String dsCode, String hostDomain, String egType,
                         String hostName, String instance, String instKey,
                         String objectName, String testName,
                         String category, String measureName, EgTest eg)
    {
    try {
 	NetCluJobTypeTest parent
 	               = (NetCluJobTypeTest) eg;

 	Hashtable  ddHash =  parent.ddUnknownHash;
 	String job_type = "";
 	if(objectName.startsWith("+")) {
 		job_type = objectName.substring(1,objectName.length());    
 	}
     ArrayList arrData = (ArrayList) ddHash.get(job_type);
     if (arrData == null ||
         arrData.size() < 1)
         return;
     for (int i = 0; i < arrData.size(); i++) {
     	String item = (String)arrData.get(i);
         addLine(item);

     }
     uploadStatus = uploadResults(dsCode, hostDomain,
                                  hostName, instance, instKey,
                                  objectName, testName, category,
                                  measureName);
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
