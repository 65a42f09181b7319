import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Writes the detail row stored by EthernetAggrTest for a single "+aggr:link" object.
 */
public class EthernetAggrTest_DD extends  EgTest_DD
{

	boolean uploadStatus = false;                                      

	public EthernetAggrTest_DD(String logFile)
        {
		super( logFile );
	}


    	public  void link_dd(String date,String time,String  ad_id,String node,String alias,String  console,String 
object,String measFein,String token_id_ipappresmib_str,String edId,EgTest test)
    	{

		try{
		Hashtable ddlink = ((EthernetAggrTest)test).ddlink;
        	if (ddlink== null || ddlink.size()==0 ) return;
		String key=null;
		// An object without "+" leaves key null; the Hashtable lookup then throws and is caught
		// below, so the detail line is skipped.
		if(object.startsWith("+"))
			key=object.substring(1);
		ArrayList ddlinkArray = (ArrayList) ddlink.get(key);
		if (ddlinkArray == null || ddlinkArray.size()<5 ) return;
		String obj = (String) ddlinkArray.get(0);
		String obj_type=(String)ddlinkArray.get(1);
		String desc = (String)ddlinkArray.get(2);
		String status = (String)ddlinkArray.get(3);
		String aggName =(String)ddlinkArray.get(4);
		addLine(obj+fieldSep+obj_type+fieldSep+desc+fieldSep+status+fieldSep+aggName);
		}catch(Exception e){e.printStackTrace();}
		// Uploads even when no detail line was added.
		try
        	{
            		uploadStatus = uploadResults(date,time,node,alias,console,object,measFein,token_id_ipappresmib_str,edId) ;
            		if ( ! uploadStatus )
            		{
               		 return;
            		}
	 	}catch(Exception e)
	 	{
	  		logToErrorFile("Error","Exception while uploading Ethernet Aggregation Test");
		}
	}
}
