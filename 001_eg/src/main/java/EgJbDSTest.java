/*
 * Polls JSON endpoints for data-source statistics and reports 21 measures per data source.
 * computeMeasures resolves the endpoint list once and fetches each endpoint. It labels the first
 * response of each poll "deployment" and every later one "subdeployment". ProcessingJson then
 * reads pool and JDBC statistics plus pool-size settings from each array entry. Cumulative
 * counters pass through getCurrentMinusPrevious, which keeps the last raw value per key in
 * prevMeasure across calls, so every report after the first carries the change since the previous
 * poll. Results go to addNewMeasure keyed by label and data-source name.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class EgJbDSTest extends EgJbBase{
	
	    boolean isfirstTime = true;
		String server_type_name = null;
		String uri = null;
		ArrayList uris = new ArrayList();
		/**
		 * Maps counter prefix plus source label to the last raw value as a String;
		 * getCurrentMinusPrevious reads and writes it, and it is kept for the life of the
		 * instance.
		 */
		Hashtable prevMeasure = new Hashtable();
		/**
		 * Overwritten for every endpoint in computeMeasures just before ProcessingJson receives it
		 * as a parameter.
		 */
		String deploymentType = null;
		
		public EgJbDSTest(String []arg){
			super(arg, true);
			// 21 matches the number of values added per data source in ProcessingJson.
			setMeasureCount(21);
			isNewDynamicInfoTest = true;
		}
		
		 public void computeMeasures(Hashtable params) {
			
			 try{
				 
			     // Local to each call, so the "deployment" label goes to the first endpoint of
			     // every poll, not only of the first poll.
			     int index = 0; 
			     boolean isProcessing = true;
			     
			     // URI resolution happens only on the first call; later calls reuse uris, and a
			     // null URI makes every later call return immediately.
			     if(isfirstTime){
			    	 Hashtable serverMap = getWildFlyURIAndServerType();
			    		uri = (String)serverMap.get("URI");
			    		server_type_name = (String)serverMap.get("ServerType");
			    		if(uri != null){
			    			uris = myTokenizer(uri, "#~#");
			    		}
			    		isfirstTime = false;
			     }
			     
			     	if(server_type_name != null && server_type_name.equals("WildFly")){
			     		isProcessing = true;	
			     	}else{
			     		isProcessing = true;	
			     	}
			     	
			     	if(uri == null){
			     		isProcessing = false;
			     		return;
			     	}
			     	
			     	if(uris == null || uris.size() < 1 ){
			     		isProcessing = false;
			     		return;
			     	}
			     	
			     	for(int i=0; i<uris.size(); i++){	    
			     		if(isProcessing){
				   			String dataResponseUrl = getDataFromUrlConnection(uris.get(i).toString());
				   			// the first URI holds the deployment, the rest are subdeployments
				   			if(index==0){
				   				deploymentType = "deployment";
				   				index = 1;
				   			}else{
				   				deploymentType = "subdeployment";
				   			}
				   			// Response and label travel together; a null or empty response is
				   			// ignored inside ProcessingJson.
				   			ProcessingJson(dataResponseUrl, deploymentType );
			     		}
			     	}
			   }catch(Exception e){
				   e.printStackTrace();
			   }			  
		  }	
	
		/**
		 * Each array entry needs "address", an array whose second element holds "data-source", and
		 * a "result" with a "statistics" object containing "pool" and "jdbc". Only a missing
		 * "statistics" skips the entry. Any other missing piece throws, and the single catch below
		 * then ends processing of the rest of this response.
		 */
		public void ProcessingJson(String jsonResponseDate, String deploymentTypeNew){
			JSONObject log = new JSONObject();
			JSONObject add = new JSONObject();		
			Hashtable mesurement = new Hashtable();	
			try{
				if (jsonResponseDate != null && jsonResponseDate.length() > 0) {
					
					JSONArray jsonArray = (JSONArray) JSONValue.parse(jsonResponseDate);
					for (Iterator iterator = jsonArray.iterator(); iterator.hasNext();) {
						// -5 marks a value that was absent or unparsable; every entry starts again
						// from these defaults.
						double activeCount = -5, availableCount = -5, avgBlockingTime = -5, createdCount = -5, destroyedCount = -5,
								maxCreationTime = -5, maxUsedCount = -5, maxWaitTime = -5, timedOut = -5, totalBlockingTime = -5, totalCreationTime = -5,
								psCacheAccessCount = -5, psCacheAddCount = -5, psCacheCurrentSize = -5, psCacheDeleteCount = -5, psCacheHitCount = -5,
								psCacheMissCount = -5, connPoolMaxPoolSize = -5, connPoolMinPoolSize = -5, psCacheTotalSize = -5;
						log = (JSONObject) iterator.next();	
						
						JSONArray addressArray = (JSONArray)log.get("address");					
							
						JSONObject qdata = (JSONObject) log.get("result");
						
						JSONObject dstats =  (JSONObject)qdata.get("statistics");
						if(dstats == null)
							continue;
						
						// Index 1 is the element read for the data-source name; the index-0
						// element is not read.
						add = (JSONObject)addressArray.get(1);
						
						String dsName = (String)add.get("data-source");
						// Prefixing with the label keeps same-named data sources from different
						// endpoints apart, e.g. "deployment:pool1" versus "subdeployment:pool1",
						// both in the measure key and in the prevMeasure keys.
						String source = deploymentTypeNew + ":"+ dsName;
						
						JSONObject jdbcstats = (JSONObject)dstats.get("jdbc");
						JSONObject poolstats  = (JSONObject) dstats.get("pool");			
						Object qdata_pool_activeCount = poolstats.get("ActiveCount");
						Object qdata_pool_availableCount = poolstats.get("AvailableCount");
						Object qdata_pool_averageBlockingTime = poolstats.get("AverageBlockingTime");
						Object qdata_pool_createdCount = poolstats.get("CreatedCount");
						Object qdata_pool_destroyedCount = poolstats.get("DestroyedCount");
						Object qdata_pool_maxCreationTime = poolstats.get("MaxCreationTime");
						Object qdata_pool_maxUsedCount = poolstats.get("MaxUsedCount");
						Object qdata_pool_maxWaitTime = poolstats.get("MaxWaitTime");
						Object qdata_pool_timedOut = poolstats.get("TimedOut");
						Object qdata_pool_totalBlockingTime = poolstats.get("TotalBlockingTime");
						Object qdata_pool_totalCreationTime = poolstats.get("TotalCreationTime");
						
						Object qdata_jdbc_preparedStatementCacheAccessCount = jdbcstats.get("PreparedStatementCacheAccessCount");
						Object qdata_jdbc_preparedStatementCacheAddCount = jdbcstats.get("PreparedStatementCacheAddCount");
						Object qdata_jdbc_preparedStatementCacheCurrentSize = jdbcstats.get("PreparedStatementCacheCurrentSize");
						Object qdata_jdbc_preparedStatementCacheDeleteCount = jdbcstats.get("PreparedStatementCacheDeleteCount");
						Object qdata_jdbc_preparedStatementCacheHitCount = jdbcstats.get("PreparedStatementCacheHitCount");
						Object qdata_jdbc_preparedStatementCacheMissCount = jdbcstats.get("PreparedStatementCacheMissCount");

						// These three settings come from result directly, not from the statistics
						// object, and are reported as raw values.
						Object ps = qdata.get("prepared-statements-cache-size");
						Object mps = qdata.get("max-pool-size");
						Object minps = qdata.get("min-pool-size");
							
						if(qdata_pool_activeCount != null){
							activeCount = convertDouble((qdata_pool_activeCount.toString()));
						}
						if(qdata_pool_availableCount != null){
							availableCount = convertDouble((qdata_pool_availableCount.toString()));
						}
						if(qdata_pool_averageBlockingTime != null){
							avgBlockingTime = convertDouble((qdata_pool_averageBlockingTime.toString()));
						}
						if(qdata_pool_createdCount != null){
							createdCount = convertDouble((qdata_pool_createdCount.toString()));
						}
						if(qdata_pool_destroyedCount != null){
							destroyedCount = convertDouble((qdata_pool_destroyedCount.toString()));
						}
						if(qdata_pool_maxCreationTime != null){
							maxCreationTime = convertDouble((qdata_pool_maxCreationTime.toString()));
						}
						if(qdata_pool_maxUsedCount != null){
							maxUsedCount = convertDouble((qdata_pool_maxUsedCount.toString()));
						}
						if(qdata_pool_maxWaitTime != null){
							maxWaitTime = convertDouble((qdata_pool_maxWaitTime.toString()));
						}
						if(qdata_pool_timedOut != null){
							timedOut = convertDouble((qdata_pool_timedOut.toString()));
						}
						if(qdata_pool_totalBlockingTime != null){
							totalBlockingTime = convertDouble((qdata_pool_totalBlockingTime.toString()));
						}
						if(qdata_pool_totalCreationTime != null){
							totalCreationTime = convertDouble((qdata_pool_totalCreationTime.toString()));
						}

						if(qdata_jdbc_preparedStatementCacheAccessCount != null){
							psCacheAccessCount = convertDouble((qdata_jdbc_preparedStatementCacheAccessCount.toString()));
						}
						if(qdata_jdbc_preparedStatementCacheAddCount != null){
							psCacheAddCount = convertDouble((qdata_jdbc_preparedStatementCacheAddCount.toString()));
						}
						if(qdata_jdbc_preparedStatementCacheCurrentSize != null){
							psCacheCurrentSize = convertDouble((qdata_jdbc_preparedStatementCacheCurrentSize.toString()));
						}
						if(qdata_jdbc_preparedStatementCacheDeleteCount != null){
							psCacheDeleteCount = convertDouble((qdata_jdbc_preparedStatementCacheDeleteCount.toString()));
						}
						if(qdata_jdbc_preparedStatementCacheHitCount != null){
							psCacheHitCount = convertDouble((qdata_jdbc_preparedStatementCacheHitCount.toString()));
						}
						if(qdata_jdbc_preparedStatementCacheMissCount != null){
							psCacheMissCount = convertDouble((qdata_jdbc_preparedStatementCacheMissCount.toString()));
						}
						
						if(mps != null){
							connPoolMaxPoolSize = convertDouble((mps.toString()));
						}
						if(minps != null){
							connPoolMinPoolSize = convertDouble((minps.toString()));
						}
						if(ps != null){
							psCacheTotalSize = convertDouble((ps.toString()));
						}
						
						// Five pool counters become per-poll differences, while active, available,
						// max used, max creation and max wait values are reported as read.
						double totalCreatedCount = getCurrentMinusPrevious("totalCreatedCount" + source, createdCount);
						double totalDestroyCount = getCurrentMinusPrevious("totalDestroyCount" + source, destroyedCount);
						double clTimeOutCount = getCurrentMinusPrevious("timedOut" + source, timedOut);
						double totalBlockingTimeDiff = getCurrentMinusPrevious("totalBlockTime" + source, totalBlockingTime);
						double totalCreationTimeDiff = getCurrentMinusPrevious("totalCreationTime" + source, totalCreationTime);
						
						double avgCreationTime;
						// Average creation time per newly created connection in this interval,
						// e.g. 600 ms over 3 creations gives 200. It is zero when either
						// difference is not positive, which also avoids dividing by zero.
						if(totalCreationTimeDiff > 0.0 && totalCreatedCount > 0.0 ){
							avgCreationTime = totalCreationTimeDiff / totalCreatedCount;
						}else{
							avgCreationTime = 0.0;
						}
						
						// Cache counters are differenced, but the current cache size is passed
						// through as read.
						double psCacheAccessCountDiff = getCurrentMinusPrevious("psAccessCount" + source, psCacheAccessCount);
						double psCacheAddCountDiff = getCurrentMinusPrevious("psAddCount" + source, psCacheAddCount);
						double psCacheDeleteCountDiff = getCurrentMinusPrevious("psDeleteCount" + source, psCacheDeleteCount);
						double psCacheHitCountDiff = getCurrentMinusPrevious("psHitCount" + source, psCacheHitCount);
						double psCacheMissCountDiff = getCurrentMinusPrevious("psMissCount" + source, psCacheMissCount);
							
						//convert msecond to second
						double avgBlkingTime = avgBlockingTime / 1000;        	         
						// avgCreationTime is in milliseconds per creation, so this gives seconds
						// per creation, e.g. 200 becomes 0.2.
						double avgCreationTimeSec = avgCreationTime / 1000; 
						double maxCreationTimeSec = maxCreationTime / 1000;
						double maxWaitingTime = maxWaitTime / 1000;
						double totalBlockingTimeSec = totalBlockingTimeDiff / 1000;
						double totalCreationTimeSec = totalCreationTimeDiff / 1000;

						// The order of these 21 values defines the measure slots. Inserting or
						// reordering shifts every later slot, and the count must still match
						// setMeasureCount.
						ArrayList tempList = new ArrayList();			

						tempList.add(new Double(activeCount));
						tempList.add(new Double(availableCount));
						tempList.add(new Double(avgBlkingTime));
						tempList.add(new Double(avgCreationTimeSec));
						tempList.add(new Double(totalCreatedCount));
						tempList.add(new Double(totalDestroyCount));
						tempList.add(new Double(maxCreationTimeSec));
						tempList.add(new Double(maxUsedCount));
						tempList.add(new Double(maxWaitingTime));
						tempList.add(new Double(clTimeOutCount));
						tempList.add(new Double(totalBlockingTimeSec));
						tempList.add(new Double(totalCreationTimeSec));
						tempList.add(new Double(connPoolMaxPoolSize));
						tempList.add(new Double(connPoolMinPoolSize));
						tempList.add(new Double(psCacheTotalSize));
						tempList.add(new Double(psCacheAccessCountDiff));
						tempList.add(new Double(psCacheAddCountDiff));
						tempList.add(new Double(psCacheCurrentSize));
						tempList.add(new Double(psCacheDeleteCountDiff));
						tempList.add(new Double(psCacheHitCountDiff));
						tempList.add(new Double(psCacheMissCountDiff));
						
						addNewMeasure(source, tempList);
					}
				}	
			}catch(Exception e){
				e.printStackTrace();
			}	  
		}


		/**
		 * Returns -5 for null or non-numeric input, because every exception from parsing is
		 * caught.
		 */
		public double convertDouble(String dblValStr){
			double dblVal = -5;
			try{
				dblVal = Double.parseDouble(dblValStr);
			}catch(Exception err){
				dblVal = -5 ;
			}
			return dblVal;
		} 
		
		
		public static void main(String[] args) {
			// Runs a single poll with empty parameters.
			EgJbDSTest test = new EgJbDSTest(args);
			test.computeMeasures(new Hashtable());
		}
		
		/**
		 * The first call for a key stores curVal and returns it unchanged. After that it returns
		 * curVal minus the stored value when curVal is not lower, e.g. stored 100, now 130 gives
		 * 30. If curVal drops to 40, then 40 is returned. In both later cases curVal becomes the
		 * new stored value. If the stored string is empty, curVal is returned and nothing is
		 * stored.
		 */
		private double getCurrentMinusPrevious(String key,double curVal)
		{
			double tmpTotalCreatedCnt = curVal;
			if(prevMeasure  == null || !prevMeasure .containsKey(key)){
				prevMeasure.put(key, String.valueOf(tmpTotalCreatedCnt));	 
			}else{
				String strPrevValue = (String)prevMeasure.get(key);
				if(strPrevValue != null && strPrevValue.length() >0){
					double dPrev = convertDouble(strPrevValue);
					if(tmpTotalCreatedCnt >= dPrev){                        	 
						tmpTotalCreatedCnt = tmpTotalCreatedCnt - dPrev;
				   }
					prevMeasure.put(key, String.valueOf(curVal));
				}   
			}
			return tmpTotalCreatedCnt;
		}
}
