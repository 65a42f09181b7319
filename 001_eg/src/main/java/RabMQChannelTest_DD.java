/*
 * Uploads the sorted per-channel rows that RabMQChannelTest left in rabbitMQChannelsHashDD:
 * count_dd picks the list for one measurement's info key, adds each entry as a line, then calls
 * uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class RabMQChannelTest_DD extends EgTest_DD {
	boolean uploadStatus = false;

	Hashtable ddHashtable = null;	
	String className = this.getClass().getName();
	
	public RabMQChannelTest_DD(String args){
		super(args);
		
		System.out.println(className+" constructor");
	}

    public void count_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest obj) {
		 		
		try {
			
			ddHashtable = ((RabMQChannelTest)obj).rabbitMQChannelsHashDD;
			
			String key2="";
			// The lookup key is info without its leading "+"; the rows were stored under the group
			// key or "Summary".
			if(info.startsWith("+"))
				key2=info.substring(1, info.length());
			
			ArrayList ddLineArrList = (ArrayList)ddHashtable.get(key2);
			String line;
			// A missing or empty list returns before uploadResults, so nothing is uploaded for
			// that info.
			if(ddLineArrList==null || ddLineArrList.size()<1)	
				return;
			
			for(int i=0;i<ddLineArrList.size();i++){
				line = (String)ddLineArrList.get(i);
				addLine(line);
			}	
		}catch(Exception e) {
			System.out.println("Exception in "+className+".count_dd():"+e.toString());
			e.printStackTrace();
		}
		
		// Reached after the lines are added, and also after an exception in the block above, so a
		// failed read still attempts an upload.
		try{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus)
				return;
			
		}catch(Exception e) {
			logToErrorFile("Error","Exception while uploading "+ className);
			e.printStackTrace();
		}


	}
}
