import java.util.ArrayList;
import java.util.Hashtable;

class TibEMSDurTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;

	public TibEMSDurTest_DD(String name)
	{
		super(name);
	}	
	
	// Method name should be measure name suffixed by _dd
	public void Status_Offline_dd(String eventProcessingDate, String agentNo, String agentName, String monitorNo, String monitorName, String instanceName, String severity, String diagnostic, String message, String raw_text, EgTest egt)
	{
		try{		
		Hashtable tempTibcoTable = ((TibEMSDurTest)egt).TibcoDurableTableDD;
				
		String temp_inst_name = "";
		if (instanceName.startsWith("+") )
		temp_inst_name = instanceName.substring(1,instanceName.length());			
		ArrayList tempAl = (ArrayList)tempTibcoTable.get(temp_inst_name);					
			for(int i =0; i<tempAl.size(); i++)
			{
				String temp_str = (String)tempAl.get(i);
				addLine(temp_str ); // order of values is important and should be same as define in MDD
			}
		}catch(Exception e1){
			System.out.println("Exception in TibEMSDurTest_DD.Durable_status_dd():"+e1.toString());			
			e1.printStackTrace();
		}
	    try {
 	       	uploadStatus = uploadResults(eventProcessingDate, agentNo, monitorNo, monitorName, instanceName, severity, diagnostic, message, raw_text);
	        if(!uploadStatus) {
	        }
	    } catch(Exception e) {
		   logToErrorFile("Error", "Exception while uploading");
	    }
	}
	
	
}
