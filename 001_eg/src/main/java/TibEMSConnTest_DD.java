/*
 * Uploads the detail lines TibEMSConnTest collected for one client id when the
 * Tot_no_of_connections measure is reported. The client id is siteName without its leading '+'.
 * Each stored line is passed to addLine before uploadResults runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class TibEMSConnTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;

	public TibEMSConnTest_DD(String name)
	{
		super(name);
	}	
	
	// Method name should be measure name suffixed by _dd
	public void Tot_no_of_connections_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egt)
	{
		try{
			// The EgTest must be a TibEMSConnTest; any other type throws ClassCastException, which
			// is caught below.
			Hashtable tempTibcoTable = ((TibEMSConnTest)egt).TibcoConnTableDD;
				
			// A siteName of "+abc" gives the key "abc". Without the '+', the key stays empty; no
			// id matches it because tokens are never empty, so tempAl.size() throws and is caught.
			String temp_inst_name = "";
			if (siteName.startsWith("+") )
				temp_inst_name = siteName.substring(1,siteName.length());
			ArrayList tempAl = (ArrayList)tempTibcoTable.get(temp_inst_name);					
			for(int i1 =0; i1<tempAl.size(); i1++)
			{
				String temp_str = (String)tempAl.get(i1);
				addLine(temp_str ); // order of values is important and should be same as define in MDD
			}
		}catch(Exception e1){
			System.out.println("Exception in TibEMSConnTest_DD.Tot_no_of_connections_dd():"+e1.toString());			
			e1.printStackTrace();
		}
	    // The upload has its own try, so it runs even when adding lines failed.
	    try {
 	       	uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
	        if(!uploadStatus) {
	        }
	    } catch(Exception e) {
		   logToErrorFile("Error", "Exception while uploading");
	    }
	}
	
}
