/*
 * Picks a list from FaPortStatusTest.portStatusDD by the text after '+' in rawData and adds one
 * name/state line per pair, then uploads whether or not any lines were added.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/*
 * Writes the per-port details collected by FaPortStatusTest
 * for the link status named in the raw data.
 */

public class FaPortStatusTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	public FaPortStatusTest_DD(String name) {
		super(name);
	}

	public void Port_count_dd(String node, String test, String time, String resultString, String units, String plotLabel, String rawData, String collectTime,
														String uniqueID, String communicationNeeded, 
														EgTest SrcTest){
	
	
		
		String port_info = null;
		String slotport = "";
		String status = "";
		String info = "";
		String ports = "";
    	FaPortStatusTest tmpSrcTest = (FaPortStatusTest) SrcTest;
    	Hashtable portStatusTable = tmpSrcTest.portStatusDD;
    	// the link status follows the '+' in the raw data
    	if (rawData.indexOf("+")>=0){ 	    		
    		
    		// Example: "x+Disabled" gives "Disabled"; only the first '+' splits, so "a+b+Loopback"
    		// gives "b+Loopback", which matches no key.
    		info = rawData.substring(rawData.indexOf("+")+1); 
    		
    	}
    	else
    		info ="";    	
    	
		// With no '+', or a table that is null or lacks the key, no lines are added but the upload
		// below still runs.
		if(portStatusTable != null && portStatusTable.containsKey(info) ){
			ports = info;
				ArrayList slotOperstatus = (ArrayList)portStatusTable.get(ports);
				
				if(slotOperstatus!= null && slotOperstatus.size() >= 2 ){ 
					// An odd list size above two makes get(i + 1) throw here, outside the try.
					for(int i=0;i<slotOperstatus.size();i=i+2){		
						slotport = (String)slotOperstatus.get(i);
						status = (String)slotOperstatus.get(i + 1);
						port_info = slotport+fieldSep+status;	
						addLine(port_info);													
					}	
				} //second if	
		} //first if
	
	try{					
			uploadStatus = uploadResults(node,test,resultString,units,plotLabel,rawData,collectTime,uniqueID,communicationNeeded);
			if(uploadStatus == false)
				return;
			return;
  		}catch(Exception ex){
  			logToErrorFile("Error","Exception while uploading");
  		}
  		
	}	
// End of Port_count_dd()


    public static void main(String args[])
	{
	      

		
	}
}
