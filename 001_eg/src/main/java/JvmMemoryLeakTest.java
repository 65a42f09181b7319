/*
 * Gathers heap-dump analysis measures over JMX and keeps the lists of biggest objects and leak
 * suspects for the detailed-diagnosis accessors. computeMeasures starts a JvmHelperThread with the
 * leak percentage limit and polls it while holding a static lock, so runs from all instances wait
 * on one another. After it finishes, seven numbers are read from the result map with -5.0 defaults
 * and reported in a fixed order. getLeakSuspects and getBiggestObjectsByRetainedSize return the
 * stored "~"-separated rows sorted by their fifth field, largest first.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class JvmMemoryLeakTest extends HotSpotHeapDump {
	private ArrayList topList = null;
	private ArrayList leakSuspectList = null;
	/**
	 * Passed to the helper thread; stays 30 unless Pct_Heap_Limit parses, e.g. " 45 " gives 45.0
	 * and "abc" or blank gives 30.
	 */
	private double leakPercentageLimit = 30;
	/**
	 * new String makes a distinct object rather than the interned literal, so this lock is used
	 * only by this class; being static, all instances share it.
	 */
	private static final String heapDumpSync = new String("heapDumpSync");
	//-----Constructor---------------------------------------------------//

	public JvmMemoryLeakTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		this.isNewDynamicInfoTest = true;
		String pct_Heap_limit = getValueForParam("Pct_Heap_Limit");
		if(pct_Heap_limit != null && pct_Heap_limit.trim().length() > 0){
			try{
				leakPercentageLimit = Double.parseDouble(pct_Heap_limit.trim());
			}catch(Exception e){
				leakPercentageLimit = 30;
			}
			
		}else {
			leakPercentageLimit = 30;
		}
	}


	//-----Compute Measures- Heap Dump Information---------------//
	public void computeMeasures(Hashtable h) {
		ArrayList al1 = new ArrayList();
		// Reset at every run so the accessors never return an earlier run's lists; they stay empty
		// when the run fails.
		topList = new ArrayList();
		leakSuspectList=new ArrayList();
		Double d1,d2,d3,d4,d5,d6,d7;
		 d1= d2= d3 = d4 =d5=d6=d7=d1 = new Double(-5.0);
		 Hashtable result=null;
		 int statusCode =0;
		 boolean status=false;
		 // The lock is held for the whole wait, so a concurrent run starts its helper only after
		 // this one ends, then waits up to its own timeout.
		 synchronized(heapDumpSync){
			 JvmHelperThread JHT = new JvmHelperThread(entity, this, urlStr, userName, password,leakPercentageLimit);
			 long increment = 250;
			 long timeout = this.timeout;
			 long suspensions2 = 0;
			 int NewMBeanFetchKillCount = 0; // counts polls; every fifth poll the elapsed time is re-read from the clock
			 long startTime = System.currentTimeMillis();		 	
			 while (true) {
				suspendForPeriod(increment);
				if(JHT.isDone()){
					statusCode = JHT.getStatusCode();
					status = JHT.isStatus();
					result = JHT.getResult();
					break;
				}
				if(++NewMBeanFetchKillCount >= 5){ // resync the elapsed time with the wall clock
					NewMBeanFetchKillCount = 0;
					suspensions2 = System.currentTimeMillis() - startTime;
				}else {
					suspensions2 += increment;
				}
				if ( suspensions2 >= timeout || increment <= 0) {
					JHT.closeJVMconnectionWhenInterrupt();
					break;
				}
				long remainingWaitTime = timeout - suspensions2;
				if (remainingWaitTime < increment) {
					increment = remainingWaitTime;
				}
			 }
		 }
		 // Measures are reported only for status code 100 with a true status; a null result then
		 // still reports seven -5.0 values.
		 if(statusCode == 100 && status){
			try{
				if(result != null ){
					 if(result.containsKey("Live")){
						 d1 = (Double)result.get("Live");
					 }
					 if(result.containsKey("LeakSuspects")){
						 d2 =(Double)result.get("LeakSuspects");
					 }
					 if(result.containsKey("LiveInstances")){
						 d3 = (Double)result.get("LiveInstances");
					 }
					 if(result.containsKey("TotalClasses")){
						 d4 = (Double)result.get("TotalClasses");
					 }
					 if(result.containsKey("ClassLoader")){
						 d5 = (Double)result.get("ClassLoader");
					 }
					 if(result.containsKey("GcRoots")){
						 d6 = (Double)result.get("GcRoots");
					 }
					 if(result.containsKey("FinalizerObject")){
						 d7 = (Double)result.get("FinalizerObject");
					 }
					 if(result.containsKey("BigObject")){
						 topList = (ArrayList)result.get("BigObject");
					 }
					 if(result.containsKey("LeakList")){
						 leakSuspectList = (ArrayList)result.get("LeakList");
					 }
				}
				// The order is fixed: Live, LeakSuspects, LiveInstances, TotalClasses,
				// ClassLoader, GcRoots, FinalizerObject; any missing key keeps -5.0.
				al1.add(d1);
				al1.add(d2);
				al1.add(d3);
				al1.add(d4);
				al1.add(d5);
				al1.add(d6);
				al1.add(d7);
				addNewMeasure(al1);
			    }catch(Exception e){
			    	System.out.println(e.toString()+" in "+entity+" JMX mode...");
			    }
		 }
	  }
	
	public ArrayList getLeakSuspects(){
		return getSortedOutputList(leakSuspectList);
	}
	 
	public ArrayList getBiggestObjectsByRetainedSize(){
		 return getSortedOutputList(topList);
	 }

	 /**
	  * Flattens each "a~b~c~d~e" entry into five list items, dropping entries without exactly five
	  * tokens. EgSorter is told the row width is 5 and asked to sort on column 5 as a Double in
	  * descending order; e.g. rows ending in 10 and 200 come back with the 200 row first.
	  */
	 private ArrayList getSortedOutputList(ArrayList leakList){
		 ArrayList list = new ArrayList();
		 for(int i = 0; i < leakList.size(); i++){
			 String str = (String)leakList.get(i);
			 StringTokenizer st = new StringTokenizer(str,"~");
			 if(st.countTokens() == 5){
				 String str1 = st.nextToken();
				 String str2 = st.nextToken();
				 String str3 = st.nextToken();
				 String str4 = st.nextToken();
				 String str5 = st.nextToken();
				 list.add(str1);
				 list.add(str2);
				 list.add(str3);
				 list.add(str4);
				 list.add(str5);
			 }
		 }
		 ArrayList returnList = new ArrayList();
		 if(list != null && list.size() > 0){
			 EgSorter sor1 = new EgSorter(list, 5);
			 ArrayList nl1 = new ArrayList();
			 nl1 = (ArrayList)sor1.sort(5, "Double", "desc");
			 list.clear();
			 StringBuffer sb = new StringBuffer();
			 // Reads the sorted list back in steps of five, rebuilding one "~"-joined string per
			 // row.
			 for(int i = 0; i < nl1.size(); i = i+5){
				 String s1 = (String)nl1.get(i);
				 String s2 = (String)nl1.get(i+1);
				 String s3 = (String)nl1.get(i+2);
				 String s4 = (String)nl1.get(i+3);
				 String s5 = (String)nl1.get(i+4);
			 	 returnList.add(s1+"~"+s2+"~"+s3+"~"+s4+"~"+s5);
			 }
		 }
		 return returnList;
	 }
}
