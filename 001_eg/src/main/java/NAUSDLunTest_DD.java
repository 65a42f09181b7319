/*
 * Supplies the detail lines for the Slow Luns and Busy Luns measures of NAUSDLunTest. info selects
 * slowLunDD or busyLunDD on the test object, and the entry under the group name lists the lines.
 * Each non-empty line is passed to addLine, and uploadResults then sends them.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NAUSDLunTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;
    private NAUSDLunTest obj = null;
    public NAUSDLunTest_DD(String testName)
    {
        super(testName);
        System.out.println("NAUSDLunTest_DD");
    }
    
    public void Lun_count_dd(String methodName,
    String measureName, String targetHost,
    String reportingName, String portNo, String siteName,
    String info, String msmtHost,
    String msmtTime, String state, EgTest testObj)
    {
        
        try
        {
            // Stays an empty table when info names neither group, so no lines are added but the
            // upload still runs.
            Hashtable IODD=new Hashtable();
            obj = (NAUSDLunTest)testObj;

            int size = 0;
              
            // info chooses which table to read; a "+" prefix is dropped before the lookup
            // because the tables are keyed by plain group names.
            if(info.indexOf("Slow Luns") > -1)
            {
                
                IODD=obj.slowLunDD;
                if(IODD != null)
                    size=IODD.size();
                
            }
                
            else if(info.indexOf("Busy Luns") > -1)
            {
                
                IODD=obj.busyLunDD;
                if(IODD != null)
                    size=IODD.size();
            }
            if( IODD != null && size  > 0)
            {
                
                String key=new String(info);
                if(info.startsWith("+"))
                    key=info.substring(1,info.length());
	
                // A missing entry gives no lines rather than an error.
                ArrayList dataList=(ArrayList)IODD.get(key);
			
                int lines=0;
                if(dataList != null)
                    lines=dataList.size();
                for(int i=0;i<lines;i++)
                {
                    String data=(String)dataList.get(i);
                    
                    // Null and empty strings are skipped so that no blank lines are added.
                    if(data != null && data.length()>0)
                        addLine(data);
                }

		
            }// end of if for IODD
		
        }
        catch(Exception e)
        {
            logToErrorFile("Error", "slowLunDD "+e.toString());
            e.printStackTrace();
        }
        
        // This is kept in a separate try so that a failure while building lines, once logged, does
        // not stop the upload.
        try
        {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (uploadStatus)
            {
                return;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
            return;
        }
        
    }
    
    
}
