import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Uploads the sorted per-instance lines that RabMQChannelTest prepared in rabbitMQChannelsHashDD.
 */
public class RabMQChannelTest_DD extends EgTest_DD {
	boolean uploadStatus = false;

	Hashtable ddHashtable = null;	
	String className = this.getClass().getName();
	
	public RabMQChannelTest_DD(String args){
		super(args);
		
		System.out.println(className+" constructor");
	}

    public void count_dd(String testName, String tagName, String productName, String centralserver_name,
			String centralserver_port, String customer_id, String testInstance, String instance_type,
			String testOnInstance, String flowpathInstance, EgTest obj) {
		 		
		try {
			
			// obj must be a RabMQChannelTest; any other type throws a ClassCastException that the
			// catch below logs.
			ddHashtable = ((RabMQChannelTest)obj).rabbitMQChannelsHashDD;
			
			String key2="";
			// Only instances prefixed with "+" get a lookup key; otherwise the empty key finds
			// nothing and the method returns before uploading.
			if(testInstance.startsWith("+"))
				key2=testInstance.substring(1, testInstance.length());
			
			ArrayList ddLineArrList = (ArrayList)ddHashtable.get(key2);
			String line;
			if(ddLineArrList==null || ddLineArrList.size()<1)	
				return;
			
			for(int i=0;i<ddLineArrList.size();i++){
				// Entries are cast to String, so the sorted table must hold lines here, not the
				// raw lists built during measurement.
				line = (String)ddLineArrList.get(i);
				addLine(line);
			}	
		}catch(Exception e) {
			System.out.println("Exception in "+className+".count_dd():"+e.toString());
			e.printStackTrace();
		}
		
		try{
			// Upload runs even when adding lines failed, as long as the first block did not return
			// early.
			uploadStatus = uploadResults(testName, tagName, centralserver_name, centralserver_port, customer_id, testInstance, instance_type, testOnInstance, flowpathInstance);
			if (uploadStatus)
				return;
			
		}catch(Exception e) {
			logToErrorFile("Error","Exception while uploading "+ className);
			e.printStackTrace();
		}


	}
}
