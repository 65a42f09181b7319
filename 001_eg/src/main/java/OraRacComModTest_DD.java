import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacComModTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private OraRacComModTest conn=null;

	public OraRacComModTest_DD(String pInstanceName)
	{
		super(pInstanceName);

	}

/**
 * Looks up the detail lines for one instance, adds them, then uploads. The upload still runs when
 * the instance has no lines.
 */
public void Number_of_session_dd(String host, String ver, String class_id,
        String obj_name, String mo_name,String mo_class_name,String o_name,String d_name,String d_type, String is_array, EgTest test)
{
    try
    {
    	conn = (OraRacComModTest) test;
        // the instance key follows the '+' when present
        String d_name1 = o_name;
        if (o_name != null) {
            if (o_name.indexOf("+")> -1) {
                d_name1 = o_name.substring(o_name.indexOf("+")+1, o_name.length());
            }
        }

        Hashtable hash=conn.ddHash;
        if(hash==null)
        	return;
        ArrayList val = (ArrayList)hash.get(d_name1);
        System.out.println("[OraRacComModTest_DD].Number_of_session_dd() addLine value ==> "+val);
        
        if (val != null && val.size() > 0)
        {
            for(int i=0;i<val.size();i++)
            {
            	String ddData = ((String)val.get(i)).trim();
            	// After trim the value cannot be null; a null element would already have failed in
            	// the line above, and that error is only logged.
            	if(ddData!=null)
            	addLine(  ddData  );  
          
            } // for ends
        }
        
         uploadStatus = uploadResults(host, ver, obj_name, mo_name, mo_class_name, o_name, d_name, d_type, is_array);
        	}
         catch(Exception e)
     	  {
     		 logToErrorFile("[OraRacComModTest_DD].Number_of_session_dd()", "Exception while uploading "+e.toString());
     	  }

}
}
