import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class O9iDriverTest extends EgO9iAS {
	/*metrics that are needed for the JDBC driver*/
	String driverMeasures[]={"ConnectionCreate.active","ConnectionCreate.completed","ConnectionCreate.time","ConnectionCreate.maxTime","ConnectionOpenCount.count","ConnectionCloseCount.count"}; 
	private Hashtable ht_jdbc_previous_metrics=new Hashtable();  
	private Hashtable ht_compStatus=new Hashtable();
	private String s_oraHomeDir;
	private String requestPort;
	private String opmnUrl;
    public O9iDriverTest(String[] paramNames)
    {
		
        super(paramNames);
		setMeasureCount(5);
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
        
		Hashtable ht_metrics =getMetrics(s_oraHomeDir,"JDBC_Driver",driverMeasures,measurePeriod,opmnUrl);
		// When no metrics come back, the status and previous-value tables are emptied. Rates and
		// averages then restart from -1 on the next successful poll instead of using stale counts.
		if(ht_metrics == null){
			System.out.println("O9iDriverTest-----> hashtable is null");
			Enumeration enum_status=ht_compStatus.keys();
			while(enum_status.hasMoreElements())
					ht_compStatus.remove(enum_status.nextElement());
			
			Enumeration enum_jdbctemp=ht_jdbc_previous_metrics.keys();
			
			while(enum_jdbctemp.hasMoreElements()){  
					ht_jdbc_previous_metrics.remove(enum_jdbctemp.nextElement());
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
			// Must run for every key before the purge below, since it records homeDir+key in
			// ht_compStatus.
			ht_metrics_removeid.put(key,getJDBCFinalMetrics((ArrayList)objValue, key));
		}

		key=null;
		objValue=null;

		/*
			We iterate through the ht_jdbc_previous_metrics and remove any
			components that were not measured in the current polling (i.e not
			present in ht_compStatus), so that no residual data is used
			at the next measure trigger.
		*/
		enumKeys=ht_jdbc_previous_metrics.keys();
		while(enumKeys.hasMoreElements()){

			key=(String)enumKeys.nextElement();
			// Keys are homeDir+key+":"+measure name. Cutting at the last ':' gives the
			// ht_compStatus form.
			String ins_cur=key.substring(0,key.lastIndexOf(":"));
			if(!ht_compStatus.containsKey(ins_cur))
				ht_jdbc_previous_metrics.remove(key);
			
		}
		/*
			Once we have fixed up the ht_jdbc_previous_metrics, we move on to process ht_metrics_removeid.
			We iterate through the hashtable and find all entries with the same id
			(the part of the Key after the first ':'), collect their values
			and process them together so that sums and averages can be calculated.
		*/
		key=null;	//Key
		String id=null;	//xx-yyy-zzzz-58639
		objValue=null;
		ArrayList ar_metric=null;	//Array of values for all the above
        // Each pass drains one id group, and a fresh Enumeration is taken because entries were
        // removed.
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
		// Clearing status here means only components reported in the next poll keep their previous
		// values.
		Enumeration enum_status=ht_compStatus.keys();
        while(enum_status.hasMoreElements()){
			Object objKey = enum_status.nextElement();
            ht_compStatus.remove(objKey);
		}

      
		 
        
    }

    /**
     * Returns five values: active count, average create time, max time, open rate and close rate.
     * The completed and time counters are stored together on first sighting, so later deltas use
     * matching baselines.
     */
    private ArrayList getJDBCFinalMetrics(ArrayList ar_metric, String key) {
			ArrayList metric;
			ht_compStatus.put(s_oraHomeDir+key,new String("y")); 
            metric = new ArrayList();
            double value = ((Double)ar_metric.get(0)).doubleValue();
			metric.add(new Double(value));

			//if this jdbc connection was not queried in the previous polling cycle then we do not want to use any residual info, and hence add a -1
            if(!ht_jdbc_previous_metrics.containsKey(s_oraHomeDir+key+":"+"ConnectionCreate.completed")){
                metric.add(new Double(-1));
				ht_jdbc_previous_metrics.put(s_oraHomeDir+key+":"+"ConnectionCreate.completed",new Double(((Double)ar_metric.get(1)).doubleValue()));
				ht_jdbc_previous_metrics.put(s_oraHomeDir+key+":"+"ConnectionCreate.time",new Double(((Double)ar_metric.get(2)).doubleValue()));
            }
			else
			{         //A measure for this connection has been done in the past
                double currentVal = ((Double)ar_metric.get(1)).doubleValue();
                double previousVal = ((Double)ht_jdbc_previous_metrics.get(s_oraHomeDir+key+":"+"ConnectionCreate.completed")).doubleValue();

                // This is a count difference, not a rate. It becomes the divisor for the average
                // below.
                double delta = currentVal - previousVal;

                // Completed is unchanged in this branch, so only the time baseline is refreshed.
                if(delta == 0){
				//Since there were no new connections that were successfully created. the ConnTime parameter should be 0
                    metric.add(new Double(0));
					ht_jdbc_previous_metrics.put(s_oraHomeDir+key+":"+"ConnectionCreate.time",new Double(((Double)ar_metric.get(2)).doubleValue()));
                }
				else
				{       //Some new connections were created in the last polling cycle
                    double currentTime = ((Double)ar_metric.get(2)).doubleValue();
                    double timeDelta = currentTime - ((Double)ht_jdbc_previous_metrics.get(s_oraHomeDir+key+":"+"ConnectionCreate.time")).doubleValue();

                    if(timeDelta >= 0 && delta > 0){
						// For example, a time of 5000 moving to 5600 while completed goes from 10
						// to 13 gives 200 per new connection.
						metric.add(new Double(timeDelta/delta));//Some new connections have been created. Record the average time taken for their creation
						ht_jdbc_previous_metrics.put(s_oraHomeDir+key+":"+"ConnectionCreate.time",new Double(currentTime ));
						ht_jdbc_previous_metrics.put(s_oraHomeDir+key+":"+"ConnectionCreate.completed",new Double(((Double)ar_metric.get(1)).doubleValue()));
                    }
				/*  If we cannot calculate the average (the time delta is negative) or the completed
				    connections have dipped below the previous count, add a -1
					*/
					else
					{
                        metric.add(new Double(-1));
						ht_jdbc_previous_metrics.put(s_oraHomeDir+key+":"+"ConnectionCreate.time",new Double(currentTime));
						ht_jdbc_previous_metrics.put(s_oraHomeDir+key+":"+"ConnectionCreate.completed",new Double(((Double)ar_metric.get(1)).doubleValue()));
                    }
                }
            }
            value = ((Double)ar_metric.get(3)).doubleValue(); 
            metric.add(new Double(value)); 
			//if this connection was not queried in the previous polling cycle then we add a -1
			if(!ht_jdbc_previous_metrics.containsKey(s_oraHomeDir+key+":"+"ConnectionOpenCount.count")){
                metric.add(new Double(-1));
				ht_jdbc_previous_metrics.put(s_oraHomeDir+key+":"+"ConnectionOpenCount.count",new Double(((Double)ar_metric.get(4)).doubleValue()));
            }
			else
			{     //A measure for this connection has been done in the past

                double currentVal = ((Double)ar_metric.get(4)).doubleValue();
                double previousVal = ((Double)ht_jdbc_previous_metrics.get(s_oraHomeDir+key+":"+"ConnectionOpenCount.count")).doubleValue();

                double delta = -1;
                // The open rate is -1 unless timeSinceLastTest is positive and the count did not
                // drop.
                if(timeSinceLastTest > 0.0)
                    delta = (currentVal - previousVal)/(timeSinceLastTest );
				
				if(delta >= 0){
					metric.add(new Double(delta));
					ht_jdbc_previous_metrics.put(s_oraHomeDir+key+":"+"ConnectionOpenCount.count",new Double(currentVal));
				}
				else
				{    
					metric.add(new Double("-1"));
					ht_jdbc_previous_metrics.put(s_oraHomeDir+key+":"+"ConnectionOpenCount.count",new Double(currentVal));
				}
			}

			//if this jdbc connection was not queried in the previous polling cycle then we do not want to use any residual info, and hence add a -1
			if(!ht_jdbc_previous_metrics.containsKey(s_oraHomeDir+key+":"+"ConnectionCloseCount.count")){
                metric.add(new Double(-1));
				ht_jdbc_previous_metrics.put(s_oraHomeDir+key+":"+"ConnectionCloseCount.count",new Double(((Double)ar_metric.get(5)).doubleValue()));
			}
			else
			{     //A measure for this connection has been done in the past
				double currentVal = ((Double)ar_metric.get(5)).doubleValue();
                double previousVal = ((Double)ht_jdbc_previous_metrics.get(s_oraHomeDir+key+":"+"ConnectionCloseCount.count")).doubleValue();

                double delta = -1;
                if(timeSinceLastTest > 0.0)
                    delta = (currentVal - previousVal)/(timeSinceLastTest );
			
				if(delta >= 0){
					metric.add(new Double(delta));
					ht_jdbc_previous_metrics.put(s_oraHomeDir+key+":"+"ConnectionCloseCount.count",new Double(currentVal));
				}
				else
				{
					metric.add(new Double("-1"));
					ht_jdbc_previous_metrics.put(s_oraHomeDir+key+":"+"ConnectionCloseCount.count",new Double(currentVal));		
				}
			}
			return metric;
}

    /**
     *  Given a list of metric lists sharing the same id, sums the first value
     *  and averages the remaining ones.
     */

    private ArrayList processMetrics(ArrayList ar) {
            int size = ar.size();
            ArrayList[] ar_metric_data = new ArrayList[size];
            /*We read all the 'size' array lists that are present as the elements of ar into a separate array.
            size is the number of entries that share the same id*/
            for(int count=0;count < size;count++){
                ar_metric_data[count] = (ArrayList)ar.get(count);
             }
			// Reads the value count from the first entry, so at least one entry is required and
			// all entries are expected to have the same length.
			int num_measures=ar_metric_data[0].size();
            ArrayList ar_metric = new ArrayList(num_measures);
			//for ConnectionCreate.active
			for(int x=0;x<1;x++){
                double value = 0;
                for(int y=0;y<size;y++){
               			value += ((Double)ar_metric_data[y].get(x)).doubleValue();
				   }
				ar_metric.add(new Double(value));
            }
			//for connection create time, max time, open rate and close rate
			for(int x=1;x<5;x++){
			double d_value=0;
			int valid=0;
			for(int y=0;y<size;y++){
				// -1 markers (no earlier sample) are left out of the sum and the average
				double v=((Double)ar_metric_data[y].get(x)).doubleValue();
				if(v>=0){
					d_value += v;
					valid++;
				}
			}
			// For example, a sum of 400 at index 2 or 3 across 2 entries becomes 0.4, which gives
			// 0.2 after averaging.
			if(x==2||x==3){
			// these values are scaled by 0.001 when positive
			if(d_value>0)
				d_value=d_value*0.001;
			if(size>0)
			{
			if(valid>0)
				ar_metric.add(new Double(d_value/valid));
			else
				ar_metric.add(new Double(-1));
			}
			else
			   ar_metric.add(new Double(0));
			}
			else	
			{
				if(size>0)
				{
				if(valid>0)
					ar_metric.add(new Double(d_value/valid));
				else
				ar_metric.add(new Double(-1));
				}
				else
				   ar_metric.add(new Double(0));
			}
			}
            return ar_metric;    
    }
}
