import java.util.ArrayList;
import java.util.Hashtable;

public class OraDgErrorTest_DD extends EgTest_DD {
    boolean uploadStatus = false;

    private OraDgErrorTest obj = null;

    public OraDgErrorTest_DD(String a1) {
        super(a1);
    }

    /**
     * Writes the stored Error detail lines for one destination and then uploads them, even when
     * there are none.
     */
    public void Error_msg_dd(String entity, String h_ip, String h_name,String portNo,String sid, String username, String TableName, String cname, String op,String testername,EgTest mtobj) {
        try {
            // The test object must be an OraDgErrorTest; any other type raises a
            // ClassCastException, which is printed, and the upload still runs.
            obj = (OraDgErrorTest)mtobj;
            Hashtable ddHash = obj.ddHash;
            int msg_size = 0;
            if(ddHash != null)
               msg_size = ddHash.size();
            if(ddHash != null && msg_size > 0)
            {
			String TableName1 =  new String(TableName);
			
			// A leading "+" on the table name is removed before the name is looked up in ddHash.
			if(TableName.startsWith("+"))
				TableName1 = TableName.substring(1, TableName.length());
			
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
        // Runs outside the first try block so the upload still happens after a failure while
        // reading the detail lines.
        uploadStatus = uploadResults(entity, h_ip, portNo, sid, username, TableName, cname, op, testername);
         if (uploadStatus) {

            }else{
             }

        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
        }
    }
}
