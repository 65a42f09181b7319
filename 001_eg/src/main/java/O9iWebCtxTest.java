/*
 * Collects web-context counters for the components under one home directory and reports four
 * values per group of matching components. computeMeasures fetches six raw values per component
 * and passes them through getWEBContextFinalMetrics, which turns cumulative counts and times into
 * average time per completed call, with baselines kept in ht_webctx_previous_metrics. Components
 * whose keys match after the first colon are merged by processMetrics: active sessions are added
 * and the other three values are scaled and averaged. ht_compStatus lists the components seen in
 * the current cycle; it lets stale baselines be pruned and is emptied at the end of each cycle.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class O9iWebCtxTest extends EgO9iAS {

	/**
	 * Maps s_oraHomeDir + key + ":" + measure name to the last raw count or total time, kept
	 * across cycles.
	 */
	private  Hashtable ht_webctx_previous_metrics = new Hashtable();
	/**
	 * Components (s_oraHomeDir + key) seen this cycle; emptied at the end of computeMeasures.
	 */
	private  Hashtable ht_compStatus = new Hashtable();
	private String s_oraHomeDir;
	/**
	 * Positions are read by index: 0 active, 1-2 session completed/time, 3 maxTime, 4-5 resolve
	 * completed/time.
	 */
	private String[] webCtxMeasures = {"sessionActivation.active","sessionActivation.completed","sessionActivation.time",
						"resolveServlet.maxTime","resolveServlet.completed","resolveServlet.time"};

	private String requestPort; 
 	private String opmnUrl;
	

	public O9iWebCtxTest(String[] inputParams) {
		super(inputParams);
		// Matches the four values built by getWEBContextFinalMetrics and kept by processMetrics.
		setMeasureCount(4);
		s_oraHomeDir=getValueForParam("homeDir");
		requestPort = getValueForParam("request_port");
		if (requestPort != null && 
		    !requestPort.equalsIgnoreCase ("NULL") &&
		    !requestPort.equalsIgnoreCase ("none")) {
	    		opmnUrl = "opmn://" + targetHost + ":" + requestPort;		
		} else {
		    opmnUrl = "";
		}

	}

	/**
	 * Runs a single cycle with the command-line arguments as test parameters; computeMeasures does
	 * not read the empty table passed in.
	 */
	public static void main(String[] args){
		O9iWebCtxTest test = new O9iWebCtxTest(args);
		Hashtable ht = new Hashtable();
		test.computeMeasures(ht);
	}

	public void computeMeasures(Hashtable paramHash){
	        Hashtable metricsHash=null;
		Enumeration enu = null;
		// get critical metrics
		metricsHash = getMetrics(s_oraHomeDir,"OC4J_WEB_CONTEXT",webCtxMeasures, measurePeriod, opmnUrl);
		if(metricsHash==null){
			//remove web context .. which are not running
			for(enu = ht_compStatus.keys();enu.hasMoreElements();){
				ht_compStatus.remove(enu.nextElement());
			}
			for(enu = ht_webctx_previous_metrics.keys();enu.hasMoreElements();){
				ht_webctx_previous_metrics.remove(enu.nextElement());
			}
			// No measure is registered in this cycle, and with both tables emptied every component
			// starts again from a first-sighting -1.
			return;
		}
		enu = metricsHash.keys();
		
		String key = null;
		
		Hashtable webCtxHash = new Hashtable();
		for(;enu.hasMoreElements();){
			key = (String) enu.nextElement();
			// Each component key is printed to standard output as it is processed.
			System.out.println(key);
			
			ArrayList webCtxMetricsList = (ArrayList) metricsHash.get(key);
			// Must run before the pruning loop, since it records the component in ht_compStatus.
			ArrayList completeMetricList = getWEBContextFinalMetrics(webCtxMetricsList,key);

			webCtxHash.put(key,completeMetricList);
		}
		// remove components from prev metrics hash if cannot find them in current measured metrics hash
		for(enu= ht_webctx_previous_metrics.keys();enu.hasMoreElements();){
			String prevMetricKey = (String) enu.nextElement();
			// Cuts the suffix after the last colon, e.g. home + key + ":resolveServlet.time"
			// becomes home + key, then drops the baseline if that component did not report this
			// cycle.
			String compKey = prevMetricKey.substring(0,prevMetricKey.lastIndexOf(":"));
			if(!ht_compStatus.containsKey(compKey))
				ht_webctx_previous_metrics.remove(prevMetricKey);
		}
		while(!webCtxHash.isEmpty()){
			enu= webCtxHash.keys();
			key= (String) enu.nextElement();
			// Groups keys by the text after the first colon, compared without regard to case.
			String scKey= key.substring(key.indexOf(":")+1);
			ArrayList gcoreWebCtxList = new ArrayList();
			gcoreWebCtxList.add(webCtxHash.remove(key));
			for(;enu.hasMoreElements();){
				String nextKey = (String)enu.nextElement();
				String scNextKey = nextKey.substring(nextKey.indexOf(":")+1);
				if(scKey.equalsIgnoreCase(scNextKey)){
					ArrayList samegcoreWebCtxList = (ArrayList)webCtxHash.remove(nextKey);
					gcoreWebCtxList.add(samegcoreWebCtxList);
				}
			}
			gcoreWebCtxList = processMetrics(gcoreWebCtxList);
			addNewMeasure(scKey,gcoreWebCtxList);
			gcoreWebCtxList = null;
		}
		//clear component status table
		for(enu = ht_compStatus.keys();enu.hasMoreElements();){
			ht_compStatus.remove(enu.nextElement());
		}
	}

	/**
	 * Returns [active sessions, avg session-activation time, resolve max time, avg resolve time].
	 */
	private ArrayList getWEBContextFinalMetrics(ArrayList webCtxMetricsList, String webCtxPrivateURL) {
		ArrayList webCtxList = new ArrayList();
		double prevResolveInvocations=0;
		double currResolveInvocations=0;
		double prevTime=0;
		double currTime=0;
		double timeDiff = 0;
		double metricValue = 0;
		
		
		//component identifier with prefix oracle home i.e. ORACLE HOME + webCtxPrivateURL;
		ht_compStatus.put(s_oraHomeDir+webCtxPrivateURL,new String("y"));
		
		//metric 1 : # of active session
		double metric1Value = ((Double)webCtxMetricsList.get(0)).doubleValue();
		webCtxList.add(new Double(metric1Value));
		
		//metric 2 Session Activation invocations avg time and for diff method
		if(!ht_webctx_previous_metrics.containsKey(s_oraHomeDir+webCtxPrivateURL+":sessionActivation.completed")) {
			// First sighting: report -1 and store both the completed count and the total time as
			// baselines.
			webCtxList.add(new Double(-1.0));
			ht_webctx_previous_metrics.put(s_oraHomeDir+webCtxPrivateURL+":sessionActivation.completed",new Double(((Double)webCtxMetricsList.get(1)).doubleValue()));
			ht_webctx_previous_metrics.put(s_oraHomeDir+webCtxPrivateURL+":sessionActivation.time",new Double(((Double)webCtxMetricsList.get(2)).doubleValue()));
		}
		else {
			currResolveInvocations = ((Double)webCtxMetricsList.get(1)).doubleValue();
			prevResolveInvocations = ((Double)ht_webctx_previous_metrics.get(s_oraHomeDir+webCtxPrivateURL+":sessionActivation.completed")).doubleValue();
			// Despite its name, timeDiff holds the change in the completed count, not a time.
			timeDiff = currResolveInvocations-prevResolveInvocations;
			// No new completions gives 0.0; only the time baseline is refreshed because the count
			// is unchanged.
			if(timeDiff==0){
				webCtxList.add(new Double(0.0));
				ht_webctx_previous_metrics.put(s_oraHomeDir+webCtxPrivateURL+":sessionActivation.time",new Double(((Double)webCtxMetricsList.get(2)).doubleValue()));
			}
			else{			
				currTime = ((Double)webCtxMetricsList.get(2)).doubleValue();
				prevTime = ((Double)ht_webctx_previous_metrics.get(s_oraHomeDir+webCtxPrivateURL+":sessionActivation.time")).doubleValue();
				// Example: time 5000 to 5600 with completed 40 to 43 gives 600/3 = 200 per
				// completed activation.
				metricValue = (currTime - prevTime);
				if(metricValue>=0 && timeDiff>0){
					metricValue = metricValue/timeDiff;
					webCtxList.add(new Double(metricValue));
					ht_webctx_previous_metrics.put(s_oraHomeDir+webCtxPrivateURL+":sessionActivation.time",new Double(currTime));
					ht_webctx_previous_metrics.put(s_oraHomeDir+webCtxPrivateURL+":sessionActivation.completed",new Double(((Double)webCtxMetricsList.get(1)).doubleValue()));
				}
				else{
					// A drop in the time or the count reports -1, and both baselines move to the
					// current values.
					webCtxList.add(new Double(-1.0));
					ht_webctx_previous_metrics.put(s_oraHomeDir+webCtxPrivateURL+":sessionActivation.time",new Double(currTime));
					ht_webctx_previous_metrics.put(s_oraHomeDir+webCtxPrivateURL+":sessionActivation.completed",new Double(((Double)webCtxMetricsList.get(1)).doubleValue()));
				}
			}
		}

		//metric 3 Resolver Servlet invocations max time and avg time for diff cycle
		//get tack of max time
		metric1Value = ((Double)webCtxMetricsList.get(3)).doubleValue();
		// Max time is passed through as fetched, without a baseline.
		webCtxList.add(new Double(metric1Value));

		//code to get avg time for diff cycle
		if(!ht_webctx_previous_metrics.containsKey(s_oraHomeDir+webCtxPrivateURL+":resolveServlet.completed")) {
			// Same baseline scheme as session activation, using indices 4 (completed) and 5
			// (time).
			webCtxList.add(new Double(-1.0));
			ht_webctx_previous_metrics.put(s_oraHomeDir+webCtxPrivateURL+":resolveServlet.completed",new Double(((Double)webCtxMetricsList.get(4)).doubleValue()));
			ht_webctx_previous_metrics.put(s_oraHomeDir+webCtxPrivateURL+":resolveServlet.time",new Double(((Double)webCtxMetricsList.get(5)).doubleValue()));
		}
		else {
			currResolveInvocations = ((Double)webCtxMetricsList.get(4)).doubleValue();
			prevResolveInvocations = ((Double)ht_webctx_previous_metrics.get(s_oraHomeDir+webCtxPrivateURL+":resolveServlet.completed")).doubleValue();
			timeDiff = currResolveInvocations-prevResolveInvocations;
			if(timeDiff==0){
				webCtxList.add(new Double(0.0));
				ht_webctx_previous_metrics.put(s_oraHomeDir+webCtxPrivateURL+":resolveServlet.time",new Double(((Double)webCtxMetricsList.get(5)).doubleValue()));
			}
			else{			
				currTime = ((Double)webCtxMetricsList.get(5)).doubleValue();
				prevTime = ((Double)ht_webctx_previous_metrics.get(s_oraHomeDir+webCtxPrivateURL+":resolveServlet.time")).doubleValue();
				metricValue = (currTime - prevTime);
				if(metricValue>=0 && timeDiff>0){
					metricValue = metricValue/timeDiff;
					webCtxList.add(new Double(metricValue));
					ht_webctx_previous_metrics.put(s_oraHomeDir+webCtxPrivateURL+":resolveServlet.time",new Double(currTime));
					ht_webctx_previous_metrics.put(s_oraHomeDir+webCtxPrivateURL+":resolveServlet.completed",new Double(((Double)webCtxMetricsList.get(4)).doubleValue()));
				}
				else{
					webCtxList.add(new Double(-1.0));
					ht_webctx_previous_metrics.put(s_oraHomeDir+webCtxPrivateURL+":resolveServlet.time",new Double(currTime));
					ht_webctx_previous_metrics.put(s_oraHomeDir+webCtxPrivateURL+":resolveServlet.completed",new Double(((Double)webCtxMetricsList.get(4)).doubleValue()));
				}
			}
		}
		
		return webCtxList;
	}
    /*This method merges all the metrics for a single cluster
	 */
	private ArrayList processMetrics(ArrayList allMetricsList) {
		// Receives one four-value list per component in a group; at least one list is always
		// passed, so dataSet[0] exists.
		ArrayList measure = null;
		measure = allMetricsList;
		int dataLength = measure.size();
		ArrayList dataSet[] = new ArrayList[dataLength];
		for(int i=0;i < dataLength; i++){
			dataSet[i]= (ArrayList)measure.get(i);
		}
		
		int totalMetrics = dataSet[0].size();
		ArrayList metricList = new ArrayList(totalMetrics);
		
		double sum = 0;
		
		//first stat is sum
		for(int i=0;i< 1; i++){
			sum = 0;
			for(int j=0;j<dataLength;j++){
				sum = sum + ((Double)dataSet[j].get(i)).doubleValue();
			}
			// Active sessions are added across the group, e.g. 2 and 7 give 9.
			metricList.add(new Double(sum));
		}
		//next 3 are avg
		for(int i=1;i< 4; i++){
			sum = 0;
			for(int j=0;j< dataLength; j++){
				sum = sum + ((Double)dataSet[j].get(i)).doubleValue();
			}
			// Only a positive sum is multiplied by 0.001 before averaging.
			if(sum>0)
				sum=sum*0.001;
			// A negative total reports 0.0. Example: 200 and 400 give 600, then 0.6, then 0.3 for
			// two members; 200 and -1 give 199, then 0.199, then 0.0995.
			if(dataLength>0 && sum>=0)
				metricList.add(new Double(sum/dataLength));
			else 
				metricList.add(new Double(0.0));
		}

		return metricList;
	}

}
