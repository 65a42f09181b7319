/*
 * Collects transaction-manager counters for every component under one home directory, turns them
 * into per-component values, and registers one merged measure per group of matching components.
 * computeMeasures fetches the raw counters and passes each component's list through
 * getTxMgrFinalMetrics, which turns cumulative counters into rates. It then groups components
 * whose keys match after the first colon and merges each group with processMetrics. Two tables
 * carry state between calls: ht_prevTxtMetrics holds the last raw counters across cycles, and
 * ht_compStatus lists the components seen in the current cycle only.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class O9iTxTest extends EgO9iAS {

    private String s_oraHomeDir;
    /**
     * Maps s_oraHomeDir + component key + ":" + measure name to the last raw counter value, so the
     * next cycle can compute a rate; entries outlive a single computeMeasures call.
     */
    private Hashtable ht_prevTxtMetrics = new Hashtable();
    /**
     * Marks components (s_oraHomeDir + key) seen in the current cycle; filled by
     * getTxMgrFinalMetrics, read by the pruning loop, then emptied at the end of computeMeasures.
     */
    private Hashtable ht_compStatus = new Hashtable();
    /**
     * Order matters: getTxMgrFinalMetrics reads the fetched lists by position, 0 = open, 1 =
     * committed, 2 = aborted.
     */
    private String[] txMeasures = {"open_transactions.value",
				   "committed_transactions.value",
				   "aborted_transactions.value"};
    private String requestPort;
 private String opmnUrl;
	
    public O9iTxTest(String[] inputParams) {
	super(inputParams);
	setMeasureCount(3);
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
     * paramHash is not read. If no metrics come back, both tables are emptied, so the next
     * successful cycle treats every component as new and reports -1 for both rates.
     */
    public void computeMeasures(Hashtable paramHash) {
	Hashtable metricsHash = null;
	Enumeration enumerator = null; 

	//get critical metrics
	metricsHash = getMetrics(s_oraHomeDir,"Transaction_Manager",
				 txMeasures,measurePeriod, opmnUrl);

	//if no txManager exiting
	if(metricsHash==null){
	    //clear component status table
	    for(enumerator = ht_compStatus.keys();enumerator.hasMoreElements();){
		ht_compStatus.remove(enumerator.nextElement());
	    }
	    //clear prev metrics table
	    for(enumerator = ht_prevTxtMetrics.keys();enumerator.hasMoreElements();){
		ht_prevTxtMetrics.remove(enumerator.nextElement());
	    }
	    return;
	}
		
	enumerator = metricsHash.keys();
	Hashtable txManagerHash = new Hashtable();
	ArrayList txMgrMetricsList = null;
	//get final metrics for each component
	for (String key = null; enumerator.hasMoreElements();) {
		key = (String) enumerator.nextElement();
		txMgrMetricsList = (ArrayList) metricsHash.get(key);
		
		//Stores one complete set of metrics i.e. measure value + computed metrics
		ArrayList completeMetricList = null;
		// Must run before the pruning loop below, because this call is what records the component
		// in ht_compStatus.
		completeMetricList = getTxMgrFinalMetrics(txMgrMetricsList,key);
		txManagerHash.put(key,completeMetricList);
		txMgrMetricsList = null;
	 }
		
	// remove components from prev metrics hash if cannot find them in current measured metrics hash
	for(enumerator= ht_prevTxtMetrics.keys();enumerator.hasMoreElements();){
		String prevMetricKey = (String) enumerator.nextElement();
		// Strips the measure suffix after the last colon, e.g. home + key +
		// ":aborted_transactions.value" becomes home + key, which is compared with ht_compStatus
		// so that baselines of components that did not report this cycle are dropped.
		String compKey = prevMetricKey.substring(0,prevMetricKey.lastIndexOf(":"));
		if(!ht_compStatus.containsKey(compKey))
			ht_prevTxtMetrics.remove(prevMetricKey);
	}
		
	//compute avg metrics for all identical components
	while(!txManagerHash.isEmpty()){
		enumerator= txManagerHash.keys();
		String key = (String) enumerator.nextElement();
		// The group name is everything after the first colon, e.g. "a:b:c" gives "b:c"; keys with
		// no colon use the whole key.
		String scKey= key.substring(key.indexOf(":")+1);
		ArrayList gcoreOC4JList = new ArrayList();
		gcoreOC4JList.add(txManagerHash.remove(key));
		while(enumerator.hasMoreElements()){
			String nextKey = (String)enumerator.nextElement();
			String scNextKey= nextKey.substring(nextKey.indexOf(":")+1);
			// The match ignores case, so "a:X" and "b:x" fall into one group, registered under the
			// first key's spelling.
			if(scKey.equalsIgnoreCase(scNextKey)){
				ArrayList sameGcoreOC4JList = 
				 (ArrayList) txManagerHash.remove(nextKey);
				gcoreOC4JList.add(sameGcoreOC4JList);
			}
		}

		//merge metrics
		gcoreOC4JList = processMetrics(gcoreOC4JList);

		//register with test engine
		addNewMeasure(scKey,gcoreOC4JList);
		gcoreOC4JList = null;
	}
	//clear component status table
	for(enumerator = ht_compStatus.keys();enumerator.hasMoreElements();){
		// Emptying the table makes the next cycle's pruning see only components that report in
		// that cycle.
		ht_compStatus.remove(enumerator.nextElement());
	}
    }


    /**
     * Returns [open transactions, committed per time unit, aborted per time unit] for one
     * component, updating the stored baselines as a side effect.
     */
    private ArrayList getTxMgrFinalMetrics(ArrayList txMgrMetricsList , String txMgrPrivateURL) {
	double currentValue=0;
	double metric1Value=0;
	double metric2Value=0;
	    
	//component identifier with prefix oracle home i.e. ORACLE HOME + txMgrPrivateURL;
	ht_compStatus.put(s_oraHomeDir+txMgrPrivateURL,new String("y"));
	    
	ArrayList txMgrList = new ArrayList();
	//metric 1: Open Transactions
	currentValue = ((Double)txMgrMetricsList.get(0)).doubleValue();
	txMgrList.add(new Double(currentValue));
	    
	//metric 2 : Committed Txs 
	if(!ht_prevTxtMetrics.containsKey(s_oraHomeDir+txMgrPrivateURL+":committed_transactions.value")) {
	    // First sighting has no baseline, so -1 is reported and the current counter is stored for
	    // next time.
	    txMgrList.add(new Double(-1.0));
	    ht_prevTxtMetrics.put(s_oraHomeDir+txMgrPrivateURL+":committed_transactions.value",new Double(((Double)txMgrMetricsList.get(1)).doubleValue()));
	}
	else {
	    currentValue = ((Double)txMgrMetricsList.get(1)).doubleValue();
	    metric1Value = ((Double)ht_prevTxtMetrics.get(s_oraHomeDir+txMgrPrivateURL+":committed_transactions.value")).doubleValue();
	    metric2Value=-1;
	    // Example: stored 100, current 160, timeSinceLastTest 30 gives (160-100)/30 = 2.0; a zero
	    // or negative timeSinceLastTest leaves -1.
	    if(timeSinceLastTest>0){
		metric2Value=(currentValue-metric1Value)/timeSinceLastTest;
	    }
	    if(metric2Value>=0){
		txMgrList.add(new Double(metric2Value));
		ht_prevTxtMetrics.put(s_oraHomeDir+txMgrPrivateURL+":committed_transactions.value",new Double(currentValue));
	    }
	    else{
		// A drop in the counter (negative rate) reports -1, but the baseline still moves to the
		// current value so the next cycle measures from there.
		txMgrList.add(new Double("-1"));
		ht_prevTxtMetrics.put(s_oraHomeDir+txMgrPrivateURL+":committed_transactions.value",new Double(currentValue));
	    }
	}
	
	if(!ht_prevTxtMetrics.containsKey(s_oraHomeDir+txMgrPrivateURL+":aborted_transactions.value")) {
	    txMgrList.add(new Double(-1.0));
	    ht_prevTxtMetrics.put(s_oraHomeDir+txMgrPrivateURL+":aborted_transactions.value",new Double(((Double)txMgrMetricsList.get(2)).doubleValue()));
	}
	else {
	    currentValue = ((Double)txMgrMetricsList.get(2)).doubleValue();
	    metric1Value = ((Double)ht_prevTxtMetrics.get(s_oraHomeDir+txMgrPrivateURL+":aborted_transactions.value")).doubleValue();
	    metric2Value=-1;
	    if(timeSinceLastTest>0){
		metric2Value=(currentValue-metric1Value)/timeSinceLastTest;
	    }
	    if(metric2Value>=0){
		txMgrList.add(new Double(metric2Value));
		ht_prevTxtMetrics.put(s_oraHomeDir+txMgrPrivateURL+":aborted_transactions.value",new Double(currentValue));
	    }
	    else{
		txMgrList.add(new Double("-1"));
		ht_prevTxtMetrics.put(s_oraHomeDir+txMgrPrivateURL+":aborted_transactions.value",new Double(currentValue));
	    }
	}	
	return txMgrList;
    }
	
    /*This method merges all the metrics for a single cluster
	 */
    private ArrayList processMetrics(ArrayList allMetricsList) {
	// Receives one three-value list per component in a group; computeMeasures always passes at
	// least one list, so dataSet[0] exists.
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
	    // Open transactions are added across the group, e.g. 3 and 5 give 8.
	    metricList.add(new Double(sum));
	}
	//next 2 are avg
	for(int i=1;i< 3; i++){
	    sum = 0;
	    for(int j=0;j< dataLength; j++){
		sum = sum + ((Double)dataSet[j].get(i)).doubleValue();
	    }
	    // Rates are averaged over every member, including -1 placeholders, e.g. 2.0 and -1 give
	    // 0.5.
	    metricList.add(new Double(sum/dataLength));
	}
	return metricList;
    }
}
