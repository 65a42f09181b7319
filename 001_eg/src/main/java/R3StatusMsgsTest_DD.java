/*
 * Uploads the message lines behind the two R3StatusMsgsTest measures for one node. Both methods
 * read tables that R3StatusMsgsTest.computeMeasures fills: Total_messages_dd uses ht_StatusValues,
 * all messages per key, and New_messages_dd uses ht_Stats, the messages first seen in that run.
 * Each adds one key+fieldSep+message line per distinct message with addLine and then calls
 * uploadResults, even when no line was added.
 */
import java.util.ArrayList;
import java.util.Enumeration;

public class R3StatusMsgsTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	
	public R3StatusMsgsTest_DD(String testName) {
		super(testName);
	}

	public void Total_messages_dd(String caller, String reportName, String entity, String node , String metrictype, String metricName,String depType,
			  String groupName, String serviceName, EgTest test)
	{
		R3StatusMsgsTest at = (R3StatusMsgsTest)test;
		ArrayList altemp = null;
		try {
			
			ArrayList totalMsgs = new ArrayList();
			
	 		// A null ht_StatusValues, or an empty node string making substring(1) throw, ends in
	 		// the catch and is logged as an upload error.
	 		Enumeration key1= at.ht_StatusValues.keys();
	 		while(key1.hasMoreElements()){
	 			String layer_key=(String)key1.nextElement();
	 			//skip the entire system and every layer other than the node without its first character
	 if(	layer_key==null || layer_key.equalsIgnoreCase("Entire System")|| !layer_key.equalsIgnoreCase(node.substring(1))) {
		 continue;
	 }
	 else{
	 ArrayList al_total= (ArrayList)at.ht_StatusValues.get(layer_key);
		for(int j = 0; j < al_total.size(); j++){
			String total_values_local=(String)al_total.get(j);
			// Entries ending in "Ok" are skipped, and totalMsgs stops a repeated message from
			// adding a second line.
			if(total_values_local!=null && !total_values_local.endsWith("Ok") && !totalMsgs.contains(total_values_local)){
				totalMsgs.add(total_values_local);
				String valuesToBeadded=layer_key+fieldSep+total_values_local;
				addLine(valuesToBeadded);
			}
		}
	 }

			}
			this.uploadStatus = this.uploadResults(caller,reportName, entity, node,metrictype, metricName,  depType,
					  groupName, serviceName);
				if(!this.uploadStatus){
				}
		}
		catch(Exception e){
			e.printStackTrace();System.out.println(e.getMessage());
			logToErrorFile("Error", "Exception while uploading");
		}

	}

	public void New_messages_dd(String caller, String reportName, String entity, String node , String metrictype, String metricName,String depType,
			  String groupName, String serviceName, EgTest test)
	{
		R3StatusMsgsTest at = (R3StatusMsgsTest)test;
		ArrayList altemp = null;
		try {
			ArrayList newMsgs = new ArrayList();
			
			
			// ht_Stats is rebuilt per run, so only messages first seen in the last computeMeasures
			// are listed; the key filter is the same as in Total_messages_dd.
			Enumeration key1= at.ht_Stats.keys();
	 		while(key1.hasMoreElements()){
	 			String layer_key=(String)key1.nextElement();
	 if(	layer_key==null || layer_key.equalsIgnoreCase("Entire System")|| !layer_key.equalsIgnoreCase(node.substring(1))) {
		 continue;
	 }
	 else{
	 			ArrayList al_new= (ArrayList)at.ht_Stats.get(layer_key);
	 			
	 			System.out.println("altemp size:"+al_new.size());
	 			for(int j = 0; j < al_new.size(); j++){
		 			
			         String new_values_local=(String)al_new.get(j);
			         // newMsgs stops a repeated message from adding a second line.
			         if(new_values_local!=null && !newMsgs.contains(new_values_local)){
			        	 System.out.println("DD:"+new_values_local);
			        	 newMsgs.add(new_values_local);
						String valuesToBeadded=layer_key+fieldSep+new_values_local;
						addLine(valuesToBeadded);
					}
				}
	 			}
	 		}

						
			this.uploadStatus = this.uploadResults(caller,reportName, entity, node,metrictype, metricName,  depType,
					  groupName, serviceName);
				if(!this.uploadStatus){
				}
		}
		catch(Exception e){
			e.printStackTrace();System.out.println(e.getMessage());
			logToErrorFile("Error", "Exception while uploading");
		}

	}

	

}
