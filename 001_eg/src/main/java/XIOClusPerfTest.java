/*
 * Reports performance per block-size bucket for the monitored cluster. The cluster's JSON record
 * is fetched, and for each entry of infoArrayList seven metrics are read: rd-bw, wr-bw,
 * rd-latency, wr-latency, avg-latency, rd-iops and wr-iops. Each entry is then reported as a
 * measure list keyed by the entry name. collectData turns one metric prefix into a table keyed
 * like infoArrayList, and debugComputeMeasures joins the seven tables by key into one list per
 * entry. infoArrayList is shared and fixed when the class loads.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class XIOClusPerfTest extends XtremIOBase{

	/**
	 * Length of each measure list built below, in this order: rdBw, wrBw, rdLatency, wrLatency,
	 * avgLatency, rdIops, wrIops.
	 */
	private static final int XTREM_IO_CLUSTER_PERFORMANCE_MEASURE_COUNT =7;

	/**
	 * Fifteen keys: fourteen become JSON key suffixes, including "by-block", and "Cluster", which
	 * collectData reads as the unsuffixed total.
	 */
	private static final ArrayList infoArrayList = new ArrayList();
	  
	static{
		
		infoArrayList.add("512b");
		infoArrayList.add("1kb");
		infoArrayList.add("2kb");
		infoArrayList.add("4kb");
		infoArrayList.add("8kb");
		infoArrayList.add("16kb");
		infoArrayList.add("32kb");
		infoArrayList.add("64kb");
		infoArrayList.add("128kb");
		infoArrayList.add("256kb");
		infoArrayList.add("512kb");
		infoArrayList.add("1mb");
		infoArrayList.add("gt1mb");
		infoArrayList.add("by-block");
		infoArrayList.add("Cluster");

	}

	public XIOClusPerfTest(String [] xioArgs) {
		super(xioArgs);

		try {
			//Setting the measure count for this test.
			setMeasureCount(XTREM_IO_CLUSTER_PERFORMANCE_MEASURE_COUNT);

			
		}catch (Exception e) {
			printOut("Error in constructor "+e.toString());
			putErrorMessageToLogfile("Error in constructor "+e.toString());
		}

	}

	public void debugComputeMeasures(Hashtable hashtable,boolean isDryRunOnly) 
	{


		try{

			long startTime =System.currentTimeMillis();
			Hashtable readBandwidthHashtable = new Hashtable();
			Hashtable writeBandwidthHashtable = new Hashtable();
			Hashtable  r_iopsHashtable =new Hashtable ();
			Hashtable w_iopsHashtable =new Hashtable ();
			Hashtable r_LatencyHashtable=new Hashtable();
			Hashtable w_LatencyHashtable =new Hashtable ();
			Hashtable avg_LatencyHashtable =new Hashtable  ();

			// All lists are gathered here before any is reported, so an exception in the fetch
			// loop jumps to the catch and nothing at all is reported.
			Hashtable partitionHashtable = new Hashtable () ;

			Hashtable clusterHashtable = getClusters();

			printOut("clusterHashtable"+clusterHashtable,false);

			Enumeration keys = clusterHashtable.keys();

			while(keys != null && keys.hasMoreElements()){



				String clusName = (String)keys.nextElement();

				String clusHref = (String)clusterHashtable.get(clusName);
				
				// Above version 1.0 only the monitored cluster is fetched; at 1.0 and below every
				// listed cluster is.
				if(xioAPIVersion > 1.0){
					//This request is to only for monitored cluster,other clusters need to be ignored.
					if(!clusName.equalsIgnoreCase(monitoredCluster)){
						continue;
					}
				}
				
				
				// Example: href x/clusters/1 for cluster C1 becomes x/clusters?name=C1.
				if(clusHref.lastIndexOf("/") >-1)
				{
					String temp = clusHref.substring(0, clusHref.lastIndexOf("/"));
					clusHref = temp+"?name="+clusName;
				}
				printOut("Cluster Name  :"+clusName +" href  :"+clusHref);

				String responseText  = getJSONDataFromURL(clusHref);

				JSONObject  jsonObject = null;


				if(responseText!=null && responseText.length() >0){

					JSONParser parser = new JSONParser();
					try {
						jsonObject = (JSONObject) parser.parse(responseText);
					} catch (ParseException e) {
						// After a parse failure jsonObject stays null, so the next lines throw and
						// the outer catch ends the pass with no measures reported.
						e.printStackTrace();
					}

					JSONObject rootObject = jsonObject;
					JSONObject contentObject = (JSONObject)rootObject.get("content");

					
					// Each call returns one value per infoArrayList key.
					Hashtable rdBwHS = collectData(contentObject,"rd-bw");
					Hashtable wrBwHS = collectData(contentObject,"wr-bw");
					Hashtable rdLatencyHS = collectData(contentObject,"rd-latency");
					Hashtable wrLatencyHS = collectData(contentObject,"wr-latency");
					Hashtable avgLatencyHS = collectData(contentObject,"avg-latency");
					Hashtable rdIopsIopsHS = collectData(contentObject,"rd-iops");
					Hashtable wrIopsIopsHS = collectData(contentObject,"wr-iops");
					
						
					for(int index=0;index <infoArrayList.size();index++){
						
						
						String key  = (String)infoArrayList.get(index);
						
						Double  rdBw = (Double)rdBwHS.get(key);
						Double  wrBw = (Double)wrBwHS.get(key);
						// Unboxed directly from the table. Positive values are divided by 1000, so
						// 1500 becomes 1.5; zero or negative values become -5.
						double rdLatency = (Double)rdLatencyHS.get(key);
						if(rdLatency > 0.0)
							rdLatency = rdLatency / 1000;// Getting the response from Cluster URL in micro seconds  ,so converting it to millis by dividing with 1000
						else
							rdLatency = -5;
						double  wrLatency = (Double)wrLatencyHS.get(key);
						
						if(wrLatency > 0.0)
							wrLatency = wrLatency / 1000;// Getting the response from Cluster URL in micro seconds  ,so converting it to millis by dividing with 1000
						else
							wrLatency = -5;
						
						double avgLatency = (Double)avgLatencyHS.get(key);
						
						if(avgLatency > 0.0)
							avgLatency = avgLatency / 1000;// Getting the response from Cluster URL in micro seconds  ,so converting it to millis by dividing with 1000
						else
							avgLatency = -5;
						
						
						Double rdIops = (Double)rdIopsIopsHS.get(key);
						Double wrIops = (Double)wrIopsIopsHS.get(key);
						
										
						ArrayList arrayList = new ArrayList();
						arrayList.add(rdBw);
						arrayList.add(wrBw);
						arrayList.add(new Double(rdLatency));
						arrayList.add(new Double(wrLatency));
						arrayList.add(new Double(avgLatency));
						arrayList.add(rdIops);
						arrayList.add(wrIops);
						
						
						
						// The display name is set only after the list is built, so it never
						// reaches the lookups in collectData.
						if(key.equalsIgnoreCase("gt1mb"))
							key  = "Greater than 1MB";
						
						partitionHashtable.put(key, arrayList);
						
						
					}
				}

			}

			// Measures are reported in Hashtable order, not in infoArrayList order.
			keys = partitionHashtable.keys();
			
			while(keys != null && keys.hasMoreElements()){
				
				String partName =  (String)keys.nextElement();
				ArrayList  arrayList = (ArrayList)partitionHashtable.get(partName);
				if(debug){
					printOut("Key   :"+partName);
					printOut("Value :"+arrayList);
				}
				
				if(isDryRunOnly == false){
					addNewMeasure(partName,arrayList);
				}
				
			}
			
			

			long endTime = System.currentTimeMillis();
			long timeTaken =endTime-startTime;

			printOut("Total time(millis) took to this computeMeasure call :"+timeTaken);

		}
		catch (Exception e) {
			printOut("Error in debugComputeMeasure method "+e.toString());
			putErrorMessageToLogfile("Error in debugComputeMeasure method "+e.toString());
		}

	}

	public void computeMeasures(Hashtable hashtable) {

		debugComputeMeasures(hashtable,false);
	}




	public static void main(String [] args) {

		XIOClusPerfTest xio = new XIOClusPerfTest(args);

		Hashtable h = new Hashtable();
		xio.debugComputeMeasures(h,true);

	}
	
	
	/**
	 * Never returns null; if an exception occurs it returns the values gathered so far, and a
	 * missing latency then fails to unbox in the caller.
	 */
	private Hashtable collectData(JSONObject contentObject ,String infoToCollect){
		
		Hashtable resultHT = new Hashtable();
		
		try{
			for(int index=0;index <infoArrayList.size();index++){			
						
				String key  = (String)infoArrayList.get(index);
				String jsKey =  "";
				// Example with "rd-latency": key "4kb" reads rd-latency-4kb, while key "Cluster"
				// reads plain rd-latency.
				if(key.equalsIgnoreCase("Cluster")){
					jsKey  = infoToCollect;
					key  ="Cluster";
				}
				else{
					jsKey = infoToCollect+"-"+key;
				}
				double value =getValueFromJSONObject(contentObject,jsKey);
				resultHT.put(key,new Double(value));
			}
		}catch(Exception e){
			printOut("Error in collectData :"+e.toString());
			putErrorMessageToLogfile("Error in collectData :"+e.toString());
		}		
		return resultHT;
	}

	
	
}
