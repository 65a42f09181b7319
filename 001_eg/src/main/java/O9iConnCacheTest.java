import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class O9iConnCacheTest extends EgO9iAS {

	private Hashtable ht_jdbccache_previous_metrics=new Hashtable();  
	private Hashtable ht_compStatus=new Hashtable();
	private String connCacheMeasures[]={"CacheFreeSize.value","CacheSize.value","CacheHit.count","CacheMiss.count"}; 
	private String s_oraHomeDir;
	private String requestPort;
	private String opmnUrl;
	 public O9iConnCacheTest(String[] paramNames)
    {
        super(paramNames);
		setMeasureCount(4);
        s_oraHomeDir = getValueForParam("homeDir");
	requestPort = getValueForParam("request_port");
	if(requestPort==null || requestPort.equalsIgnoreCase("NULL") || requestPort.equalsIgnoreCase("none"))
	{
	opmnUrl = "";
	}
	else
	{
	opmnUrl = "opmn://"+ targetHost + ":" + requestPort;
	}
	    }

     // compute metrics 
    public void computeMeasures(Hashtable table)
    {
	 	Hashtable ht_metrics =getMetrics(s_oraHomeDir,"JDBC_ConnectionSource",connCacheMeasures,measurePeriod,opmnUrl);
		// When no metrics come back, both the status table and the previous-value table are
		// emptied. The next successful poll then reports -1 rates instead of deltas against stale
		// counts.
		if(ht_metrics == null){
			
			Enumeration enum_status=ht_compStatus.keys(); 
			while(enum_status.hasMoreElements()){
					Object key = enum_status.nextElement();
					ht_compStatus.remove(key);
			}
			Enumeration enum_chttemp=ht_jdbccache_previous_metrics.keys();
			while(enum_chttemp.hasMoreElements()){  
				Object key = enum_chttemp.nextElement();
					ht_jdbccache_previous_metrics.remove(key);
			}
			
			return;
		} 
		Enumeration enumKeys=ht_metrics.keys();
		String key=null;
		Hashtable ht_metrics_removeid=new Hashtable();
		
		/*
			ht_metrics_removeid contains the metric data relating to components measured  for  the current polling cycle. 
			The Key used to identify this hashtable has the form ins:id
		 */

		Object objValue=null;
		while(enumKeys.hasMoreElements()){
			key=(String)enumKeys.nextElement();
			objValue=ht_metrics.get(key);
			// This must run for every key before the purge below, because getJdbcCacheFinalMetrics
			// records each key in ht_compStatus and the purge relies on that.
			ht_metrics_removeid.put(key,getJdbcCacheFinalMetrics((ArrayList)objValue, key));
		}

		key=null;
		objValue=null;

		/*
			We iterate through the ht_jdbccache_previous_metrics and remove any
			components that were not measured in the current polling (i.e not
			present in ht_compStatus), so that no residual data is used
			at the next measure trigger.
		 */
		enumKeys=ht_jdbccache_previous_metrics.keys();
		while(enumKeys.hasMoreElements()){
			key=(String)enumKeys.nextElement();
			// Previous-value keys have the form homeDir+key+":"+measure name. Cutting at the last
			// ':' leaves homeDir+key, which is the form stored in ht_compStatus.
			String ins_cur=key.substring(0,key.lastIndexOf(":"));
			if(!ht_compStatus.containsKey(ins_cur))
				ht_jdbccache_previous_metrics.remove(key);
			
		}
		/*
			Once we have fixed up the ht_jdbccache_previous_metrics, we move on to process ht_metrics_removeid.
			We iterate through the hashtable and find all entries with the same id
			(the part of the Key after the first ':'), collect their values
			and process them together so that sums and averages can be calculated.
		*/
		key=null;	//Key
		String id=null;	//xx-yyy-zzzz-58639
		objValue=null;
		ArrayList ar_metric=null;	//Array of values for all the above
        // Each pass removes one whole id group, so the loop ends once the table is empty. A fresh
        // Enumeration is taken on each pass because entries were removed during the previous one.
        while(!ht_metrics_removeid.isEmpty()){
			enumKeys=ht_metrics_removeid.keys();
			key=(String)enumKeys.nextElement();
			id=key.substring(key.indexOf(":")+1);
			ArrayList ar=new ArrayList();
			objValue = ht_metrics_removeid.remove(key);
			ar.add(objValue);
			while(enumKeys.hasMoreElements()){
				key=(String)enumKeys.nextElement();
				String id_cmp=key.substring(key.indexOf(":")+1);
				if(id.equalsIgnoreCase(id_cmp)){
					objValue=ht_metrics_removeid.remove(key);
					ar.add(objValue);
				}
			}
			ar_metric=processMetrics(ar);
			key=null;
			objValue=null;
			ar=null;
			addNewMeasure(id,ar_metric);
		}

		// Status is cleared at the end, so only components seen in the next poll survive the next
		// purge.
		Enumeration enum_status=ht_compStatus.keys();
        while(enum_status.hasMoreElements()){
			Object objKey = enum_status.nextElement();
            ht_compStatus.remove(objKey);
		}
    }
    /**
     * Returns four values in connCacheMeasures order: free size, size, hit rate and miss rate. A
     * rate is -1 on the first sighting of a key, when the delta is negative, or when
     * timeSinceLastTest is not positive. The current count is stored in every case.
     */
    private ArrayList getJdbcCacheFinalMetrics(ArrayList ar_metric, String key) {
			ht_compStatus.put(s_oraHomeDir+key,"y");
            ArrayList metric = new ArrayList();
            
            double value = ((Double)ar_metric.get(0)).doubleValue();
            // A free size equal to Integer.MAX_VALUE is reported as -5.
            if(value == Integer.MAX_VALUE)
                value = -5;
            metric.add(new Double(value));  //CacheFreeSize
            
            value = ((Double)ar_metric.get(1)).doubleValue();
			metric.add(new Double(value)); //CacheSize
            
            int isNegative=0;
            
            //if this connection cache was not queried in the previous polling cycle then we do not want to use any residual info, and hence add a -1
			if(!ht_jdbccache_previous_metrics.containsKey(s_oraHomeDir+key+":"+"CacheHit.count")){
				metric.add(new Double("-1"));
				ht_jdbccache_previous_metrics.put(s_oraHomeDir+key+":"+"CacheHit.count",new Double(((Double)ar_metric.get(2)).doubleValue()));
			}
			else
			{     //A measure for this connection cache has been done in the past
				double currentVal = ((Double)ar_metric.get(2)).doubleValue();
                double previousVal = ((Double)ht_jdbccache_previous_metrics.get(s_oraHomeDir+key+":"+"CacheHit.count")).doubleValue();

                double delta = -1;
                if(timeSinceLastTest > 0.0)
                    delta = (currentVal - previousVal)/(timeSinceLastTest );
				
				if(delta>=0)
				{
					metric.add(new Double(delta));
					ht_jdbccache_previous_metrics.put(s_oraHomeDir+key+":"+"CacheHit.count",new Double(currentVal));
				}
				else
				{
				 isNegative=1;
				 metric.add(new Double("-1"));
				 ht_jdbccache_previous_metrics.put(s_oraHomeDir+key+":"+"CacheHit.count",new Double(currentVal));
				}
			}

			//if this connection cache was not queried in the previous polling cycle then we do not want to use any residual info, and hence add a -1
			if(!ht_jdbccache_previous_metrics.containsKey(s_oraHomeDir+key+":"+"CacheMiss.count")){
				metric.add(new Double("-1"));
				ht_jdbccache_previous_metrics.put(s_oraHomeDir+key+":"+"CacheMiss.count",new Double(((Double)ar_metric.get(3)).doubleValue()));
			}
			else
			{     //A measure for this connection cache has been done in the past
				double currentVal = ((Double)ar_metric.get(3)).doubleValue();
                double previousVal = ((Double)ht_jdbccache_previous_metrics.get(s_oraHomeDir+key+":"+"CacheMiss.count")).doubleValue();

                double delta = -1;
                if(timeSinceLastTest > 0.0)
                    delta = (currentVal - previousVal)/(timeSinceLastTest );
				
				// A rejected hit rate also forces the miss rate to -1 for this cycle.
				if(delta>=0 && isNegative==0)
				{
					metric.add(new Double(delta));
					ht_jdbccache_previous_metrics.put(s_oraHomeDir+key+":"+"CacheMiss.count",new Double(currentVal));
				}
				else
				{
				 
				 metric.add(new Double("-1"));
				 ht_jdbccache_previous_metrics.put(s_oraHomeDir+key+":"+"CacheMiss.count",new Double(currentVal));
				}
			}
			return metric;
    }
	 /**
	  * Sums the two sizes across all entries sharing an id and averages the hit and miss rates.
	  * Any -1 values take part in the average. Expects at least one entry of four values.
	  */
	 private ArrayList processMetrics(ArrayList ar) {
            int size = ar.size();
            ArrayList[] ar_metric_data = new ArrayList[size];
            //We read all the 'size' array lists that are present as the elements of ar into a separate array.
            //size is the number of entries that share the same id.
			for(int count=0;count < size;count++){
                ar_metric_data[count] = (ArrayList)ar.get(count);
            }
			int num_measures=ar_metric_data[0].size();
            ArrayList ar_metric = new ArrayList(num_measures);
            //for CacheFreeSize & CacheSize, 
			for(int x=0;x<2;x++){
                double value = 0;
                for(int y=0;y<size;y++){
                        value += ((Double)ar_metric_data[y].get(x)).doubleValue();
                    }
				ar_metric.add(new Double(value));
            }
			//for CacheHit && CacheMiss
			for(int x=2;x<4;x++){
				double value = 0;
				for(int y=0;y<size;y++){
						value += ((Double)ar_metric_data[y].get(x)).doubleValue();
                    }
				ar_metric.add(new Double(value/size));
			}
            return ar_metric;    
    }
}
