/*
 * Writes the detail-diagnosis line for one link-aggregation measure and uploads it. link_dd reads
 * the ddlink table from the EthernetAggrTest instance, strips the leading "+" from info to get the
 * aggrName:linkName key, and joins the five stored fields with fieldSep.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class EthernetAggrTest_DD extends  EgTest_DD
{

	boolean uploadStatus = false;                                      

	public EthernetAggrTest_DD(String testName)
        {
		super( testName );
	}


    	public  void link_dd(String methodName,String measureName,String  targetHost,String reportingName,String portNo,String  siteName,String 
info,String msmtHost,String msmtTime,String state,EgTest test)
    	{

		try{
		Hashtable ddlink = ((EthernetAggrTest)test).ddlink;
        	// These returns leave the method, so no upload is attempted when there is no table or
        	// no entry.
        	if (ddlink== null || ddlink.size()==0 ) return;
		String key=null;
		if(info.startsWith("+"))
			key=info.substring(1);
		ArrayList ddlinkArray = (ArrayList) ddlink.get(key);
		if (ddlinkArray == null || ddlinkArray.size()<5 ) return;
		String obj = (String) ddlinkArray.get(0);
		String obj_type=(String)ddlinkArray.get(1);
		String desc = (String)ddlinkArray.get(2);
		String status = (String)ddlinkArray.get(3);
		String aggName =(String)ddlinkArray.get(4);
		// The field order follows the list built by EthernetAggrTest: link name, then its second,
		// third, fifth and seventh tokens.
		addLine(obj+fieldSep+obj_type+fieldSep+desc+fieldSep+status+fieldSep+aggName);
		}catch(Exception e){e.printStackTrace();}
		// A failure while building the line is only printed, and the upload still runs.
		try
        	{
            		uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state) ;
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
