/*
 * Reports, for each garbage collector, the collections in the period, the collection time in
 * seconds and that time as a percentage of the measurement period. Via JMX, a table maps each
 * collector name to a count and a time in milliseconds. Otherwise
 * "GarbageCollector:name,count,time" lines are parsed. doOperations keeps each collector's
 * previous values as a "count,time" string in lastMeasure, keyed by name. The two double fields
 * are working copies loaded from that table and written back on every call.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class JVMGarbageTest extends EgTomcatBase {

	/**
	 * Working copies of one collector's previous count and time; they are reloaded from
	 * lastMeasure on each doOperations call.
	 */
	double Tot_no_of_collection_last=-5;
	double Collection_elapsed_time_last=-5; 
	Hashtable lastMeasure = new Hashtable();

	// Constructor
	public JVMGarbageTest (String args[]){
		super(args);
		// Three values per collector: the collection count, the elapsed time and the percentage.
		setMeasureCount(3);
	}
		
	// Main program for testing
	public static void main(String args[]) {
	JVMGarbageTest tst = new JVMGarbageTest(args);
			
        Hashtable m = new Hashtable();
		tst.computeMeasures(m);
	}

	// Compute measures for this period and populate measurements
	public void computeMeasures(Hashtable measureParams) {
		
			
		if(viaJmx){
			Hashtable t = getJvmGarbageDetails();
			if(t != null && t.size() > 0){
				for(Iterator i = t.keySet().iterator();i.hasNext();){
					String key = (String)i.next();
					ArrayList counts =(ArrayList) t.get(key);
				double totalCount=-5;
				double gcCount=-5;
				double gcTime=-5;
				
				if(counts != null && counts.size() != 0){
				// Only a two-element list of Longs is read; any other non-empty list passes the -5
				// defaults, which are reported as -1.
				if(counts.size() == 2){
				for(int j=0;j < counts.size();){
					Long crrGcCount = (Long)counts.get(j);
					j++;
					Long crrGcTime = (Long)counts.get(j);
					j++;
					totalCount = crrGcCount.doubleValue();
					// Milliseconds to seconds, e.g. 2500 ms becomes 2.5.
					gcCount = crrGcTime.doubleValue()/1000;
				}
			}
			doOperations(key,totalCount,gcCount);
		}
			}
			}
	}else{
		double totalCount=-5;
		double gcCount=-5;
		double gcTime=-5;
		String key = "";
		try{
			ArrayList garbageList = getDataFromUrlConnection();
			if(garbageList !=null && garbageList.size() > 0){
				for(int i=0;i < garbageList.size();i++){
					key = (String)garbageList.get(i);
				if(key.startsWith("GarbageCollector:")){
					StringTokenizer st = new StringTokenizer(key,":");
					if(st.countTokens() == 2){
						st.nextToken();
						key = st.nextToken().trim();
						st = new StringTokenizer(key,",");
						// Requires exactly a name, a cumulative count and a cumulative time in
						// milliseconds.
						if(st.countTokens() == 3){
							String name = st.nextToken().trim();
							totalCount = Double.parseDouble(round(Double.parseDouble(st.nextToken().trim()),4));
							gcTime = Double.parseDouble(round(Double.parseDouble(st.nextToken().trim()),4));
							gcTime = gcTime/1000;
							doOperations(name,totalCount,gcTime);							
						}
					}
				}
			}
		}
	}catch(Exception e){
		System.out.println(e);
	}
}
}

public void doOperations(String key,double totalCount,double gcTime){

	String lastTime = (String)lastMeasure.get(key);
	// A collector seen for the first time is seeded with "-5.0,-5.0", so its first differences are
	// -1.
	if(lastTime == null || lastTime.length() <= 0){
	Tot_no_of_collection_last=-5;
	Collection_elapsed_time_last=-5;
	lastTime = (new StringBuffer().append(Tot_no_of_collection_last).append(",").append(Collection_elapsed_time_last)).toString();
	lastMeasure.put(key,lastTime);
	}
	StringTokenizer st = new StringTokenizer(lastTime,",");
	if (st.countTokens() == 2) {
		Tot_no_of_collection_last = parsingOfDouble(st.nextToken());
		Collection_elapsed_time_last = parsingOfDouble(st.nextToken());
	}        
	
	if(totalCount < 0){
	totalCount = -1;
	}
	double tot_no_of_collection=-1;
	if(totalCount >= 0){
	if(Tot_no_of_collection_last >= 0){
    // Example: previous 40 collections, now 46, gives 6 for this period.
    tot_no_of_collection = totalCount-Tot_no_of_collection_last;
    if(tot_no_of_collection < 0){
    tot_no_of_collection=-1;
    }
   }
  }
  tot_no_of_collection = parsingOfDouble(round(tot_no_of_collection,4));
  
  if(gcTime < 0){
  gcTime =-1;
  }
  double collection_elapsed_time=-1;
  if(gcTime >=0){
  if(Collection_elapsed_time_last >= 0){
  collection_elapsed_time = gcTime-Collection_elapsed_time_last;
  if(collection_elapsed_time < 0){
  collection_elapsed_time=-1;
  }
 }
}

collection_elapsed_time = parsingOfDouble(round(collection_elapsed_time,4));
// measurePeriod is divided by 1000, i.e. treated as milliseconds: 3 s of collecting in a 300,000
// ms period gives 3/300*100 = 1.
double cpu_utllization = ((collection_elapsed_time/(measurePeriod/1000))*100);
cpu_utllization = parsingOfDouble(round(cpu_utllization,4));

// A -1 elapsed time yields a negative percentage, which is reported as -1.
if(cpu_utllization<0) cpu_utllization=-1;
	
ArrayList newMeasure = new ArrayList();

newMeasure.add(new Double(tot_no_of_collection));
newMeasure.add(new Double(collection_elapsed_time));
newMeasure.add(new Double(cpu_utllization));
	
// Populate measurements
addNewMeasure(key,newMeasure);

// Stored cumulative values become the baseline for this collector on the next call.
Tot_no_of_collection_last = totalCount;
Collection_elapsed_time_last = gcTime;

String temp = (new StringBuffer().append(Tot_no_of_collection_last).append(",").append(Collection_elapsed_time_last)).toString();
lastMeasure.put(key,temp);
}
}
