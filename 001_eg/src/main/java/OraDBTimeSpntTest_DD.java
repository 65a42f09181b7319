import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Uploads the detailed-diagnosis lines that OraDBTimeSpntTest collected, one wait class per call.
 */
public class OraDBTimeSpntTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    private OraDBTimeSpntTest obj=null;
    int count=0;

    public OraDBTimeSpntTest_DD(String n)
    {
        super(n);
    }

    @SuppressWarnings("unchecked")
    public void DB_timewait_prcnt_dd(
        String methodName,
        String measureName,
        String targetHost,
        String reportingName,
        String portNo,
        String siteName,
        String info,
        String msmtHost,
        String msmtTime,
        String state,
        EgTest test)
    {
        try
        {

            // The test passed in must be an OraDBTimeSpntTest. Any other type fails the cast, the
            // error is logged, and the upload below still runs.
            obj=(OraDBTimeSpntTest)test;
            Hashtable ddhash = obj.ddhash;
            int sizeofddhash=0;
            if(ddhash!=null){
                sizeofddhash= ddhash.size();
            }


            if (ddhash != null && sizeofddhash > 0)
            {

                // The wait-class key is the text after the first "+" in info, trimmed. If info has
                // no "+", indexOf returns -1 and the whole string is used as the key.
                String ddkey=info.substring(info.indexOf("+")+1,info.length()).trim();
                ArrayList ddlinearray= (ArrayList)ddhash.get(ddkey);

                int sizeOfArray=0;
                if(ddlinearray!=null){
                    sizeOfArray=ddlinearray.size();
                }
                for(int k=0;k<sizeOfArray;k++){
                    String ddline=(String)ddlinearray.get(k);
                    if (ddline != null && ddline.length() > 0)
                    {
                        addLine(ddline);
                    }
                }
            }//end of ddhash!=null
        } catch (Exception e) {
            logToErrorFile("Error","OraDBTimeSpntTest_DD "+e.toString());
            e.printStackTrace();
        }
        // The upload runs even when no lines were added or the collection step failed. targetHost is not
        // passed on.
        try {
            uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading");
        }
    }

}
