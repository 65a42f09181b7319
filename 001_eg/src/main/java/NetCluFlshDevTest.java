/*
 * Polls flash devices and records two measures per entry, keyed by node name: a status code and
 * the percent-online value. computeMeasures opens a connection and pages through
 * flash-device-get-iter ten records at a time. It turns each returned entry into a list, hands it
 * to addNewMeasure, and then closes the connection; main runs one such pass.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

class NetCluFlshDevTest extends NAUSDCluBase {

	public NetCluFlshDevTest(String args[]) {
		super(args);
		// There are two measures per row: the status code and the percent-online value built
		// below.
		setMeasureCount(2);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable hashtable){

		
		NaServer filer = null;
		ArrayList list = new ArrayList();

		try{
			filer = getConnection();
			if(filer == null) {
				closeConnection(filer);
				logToErrorFile("Error :","NetCluFlshDevTest ","Connection is null");
				printOut("Error", "NetCluFlshDevTest Connection is null");
				return;
			}
		}
		catch (Exception ex)
		{
			logToErrorFile("Error :","NetCluFlshDevTest error occured while connecting " ,ex.toString());
			printOut("Error", "NetCluFlshDevTest error occured while connecting :" + ex.toString());
			ex.printStackTrace();
		}

		try{						
			NaElement input = null;
			String tag="";
			input = new NaElement("flash-device-get-iter");
			NaElement output = null;
			// tag starts empty, so the first request carries no tag. Each response's next-tag is
			// sent back on the next request, and the loop ends once a response has no next-tag or
			// reports zero records.
			while(tag!=null){
				input=new NaElement("flash-device-get-iter");
				input.addNewChild("max-records", "10");
				if(!tag.equals(""))
					input.addNewChild("tag", tag);			
				output = execONTAPI (filer, input);

				if(output == null)
				{
					closeConnection(filer);
					printOut("DEBUG", "NetCluFlshDevTest output is null");
					return ;
				}

				tag = output.getChildContent("next-tag");								
				int noOfRecords = output.getChildIntValue("num-records", 0);								
				if(noOfRecords <= 0){					
					printOut("DEBUG", "NetCluFlshDevTest noOfRecords" + noOfRecords);
					break;
				}
				
				for(NaElement item : output.getChildByName("attributes-list").getChildren()){
					String nodeName = item.getChildContent("node");
					String logStatus=  item.getChildContent("status");
					long perOnline= item.getChildLongValue("percent-online", 0);
					System.out.println("node:"+nodeName+" status:"+logStatus+" per_online:"+perOnline);
					
					list = new ArrayList();
					// Status is coded online 0, offline_failed 1, offline_threshold 2; for
					// example, offline_failed at 40 percent online yields [1.0, 40.0].
					if(logStatus.equals("online"))
						list.add(new Double(0));
					else if(logStatus.equals("offline_failed"))
						list.add(new Double(1));
					else if(logStatus.equals("offline_threshold"))
						list.add(new Double(2));
					list.add(new Double(perOnline));
					addNewMeasure(nodeName, list);
				}
			}
		}catch (Exception ex)
		{
			logToErrorFile("Error :","NetCluFlshDevTest error occured in computeMeasure ", ex.toString());
			printOut("Error", "NetCluFlshDevTest error occured in computeMeasure" + ex.toString());
			ex.printStackTrace();
		}
		closeConnection(filer);
	} // main for testing

		public static void main(String[] args)
	{
		NetCluFlshDevTest objt = new NetCluFlshDevTest(args);
		Hashtable hashtable = new Hashtable();
		objt.computeMeasures(hashtable);
	}


}
