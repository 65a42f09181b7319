/*
 * Turns the stored detail of one wait event into output lines and then uploads them. It reads the
 * DDhash of the OraObjWaitEventTest instance passed in, so it shows what that test's last
 * computeMeasures run stored.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraObjWaitEventTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    private OraObjWaitEventTest obj = null;	
    public OraObjWaitEventTest_DD(String testName) {
        super(testName);
    }

    /**
     * Emits the detail rows of one event, chosen by the second '+'-separated token of info.
     * For example, "x+db file sequential read" selects "db file sequential read".
     */
    public void Avg_time_obj_waited_dd(String methodName,String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest) {
        try
        {

            obj = (OraObjWaitEventTest)egTest;
	    Hashtable DD_test = obj.DDhash;	
	    // Returns before the upload, so nothing is uploaded for these values.
	    if(info != null && (info.trim().equals("++") || info.equals("++*") ) )
                return;
            // info must not be null here, or the tokenizer throws and the error path below
            // runs.
            StringTokenizer st=new StringTokenizer(info,"+");
            String key = "";
            // The first token is skipped, and the event name is taken from the second.
            if(st.countTokens()  > 0)
	    {
		st.nextToken();
		if(st.hasMoreTokens())	
			key = st.nextToken();
            }
            ArrayList dd_data=new ArrayList();
            // With no stored detail, dd_data stays an empty list and no lines are added.
            if(DD_test!=null && DD_test.size() > 0)
                dd_data=(ArrayList)DD_test.get(key);
	    if(dd_data != null && dd_data.size() > 0)
	    {
            StringTokenizer stk=null;
            String SAMPLE_TIME="",OBJECT_NAME="",OBJECT_TYPE="",OWNER="",EVENT_NAME="";
            String TOTAL_WAIT_TIME="",strData="";
	    for(int i=0;i < dd_data.size();i++)
	    {
		strData = (String)dd_data.get(i);
		stk=new StringTokenizer(strData,"#");
		// Only strings that split into exactly six '#' tokens are emitted; any other string is
		// skipped. Fields are rejoined with fieldSep.
		if(stk.countTokens() == 6)
		{
			SAMPLE_TIME=stk.nextToken();
			OBJECT_NAME=stk.nextToken();
			OBJECT_TYPE=stk.nextToken();
			OWNER=stk.nextToken();
			EVENT_NAME=stk.nextToken();
			TOTAL_WAIT_TIME=stk.nextToken();
			addLine(SAMPLE_TIME+fieldSep+OBJECT_NAME+fieldSep+OBJECT_TYPE+fieldSep+OWNER+fieldSep+EVENT_NAME+fieldSep+TOTAL_WAIT_TIME);
		} 
	    }
	    }
	}
  		catch (Exception exception) {
			System.out.println("Error : OraObjWaitEventTest_DD:"+exception.toString());
		exception.printStackTrace();
    		}
	// The upload runs even after an error in the block above, and both outcomes return the same
	// way.
	try
        {
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus)
               return;
            else
               return;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            logToErrorFile("Error","Exception while uploading");
            return;
        }
    }
}
