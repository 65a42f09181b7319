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
        String w_format,
        String arg1,
        String arg2,
        String arg3,
        String arg4,
        String arg5,
        String arg6,
        String arg7,
        String arg8,
        String arg9,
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

                // The wait-class key is the text after the first "+" in arg6, trimmed. If arg6 has
                // no "+", indexOf returns -1 and the whole string is used as the key.
                String ddkey=arg6.substring(arg6.indexOf("+")+1,arg6.length()).trim();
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
        // The upload runs even when no lines were added or the collection step failed. arg2 is not
        // passed on.
        try {
            uploadStatus=uploadResults(w_format,arg1,arg3,arg4,arg5,arg6,arg7,arg8,arg9);
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading");
        }
    }

}
