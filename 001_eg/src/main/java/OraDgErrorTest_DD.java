/*
 * Builds the detailed-diagnosis output for OraDgErrorTest and uploads it. Error_msg_dd takes the
 * test object and finds the Error lines that computeMeasures stored in ddHash for the destination
 * named by info. It adds each line, then calls uploadResults whether or not any lines were found.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraDgErrorTest_DD extends EgTest_DD {
    boolean uploadStatus = false;

    private OraDgErrorTest obj = null;

    public OraDgErrorTest_DD(String testName) {
        super(testName);
    }

    public void Error_msg_dd(String methodName, String measureName, String targetHost,String reportingName,String portNo, String siteName, String info, String msmtHost, String msmtTime,String state,EgTest mtobj) {
        try {
            obj = (OraDgErrorTest)mtobj;
            Hashtable ddHash = obj.ddHash;
            int msg_size = 0;
            if(ddHash != null)
               msg_size = ddHash.size();
            if(ddHash != null && msg_size > 0)
            {
			String TableName1 =  new String(info);
			
			// A leading "+" is dropped, so "+D" looks up "D"; a destination with no entry adds no
			// lines.
			if(info.startsWith("+"))
				TableName1 = info.substring(1, info.length());
			
                ArrayList q = (ArrayList)ddHash.get(TableName1);
                int port_size = 0;
                if(q != null)
                    port_size = q.size();
                    
                for(int j=0; j<port_size ; j++)
                {
                    String line = (String)q.get(j);
                    addLine(line);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
        uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
         if (uploadStatus) {

            }else{
             }

        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
        }
    }
}
