/*
 * Collects seven JVM figures each measurement period: the loaded class count, classes loaded and
 * unloaded since the last period, the daemon thread count, the thread count, the DedlockThreads
 * value and uptime in minutes. The inherited viaJmx flag picks the source: a JMX details table or
 * "JVMDetails:" lines from a URL connection. Either path defaults missing values to -5 and hands
 * them to doOperations. doOperations turns the cumulative loaded and unloaded counts into
 * per-period differences using the Classes_loaded_last and Classes_unloaded_last fields, publishes
 * seven values through addNewMeasure, then saves the current counts for the next call.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class JVMDetailsTest extends EgTomcatBase {

			
	Hashtable lastMeasure = new Hashtable();

	/**
	 * Cumulative counts from the previous sample; any negative value means no prior sample, so the
	 * next per-period difference is reported as -1.
	 */
	double Classes_loaded_last=-5;
	double Classes_unloaded_last=-5;

	// Constructor
	public JVMDetailsTest (String args[]){
		super(args);
		// Must match the seven values that doOperations adds to newMeasure.
		setMeasureCount(7);
	}
		
    // Main program for testing
	public static void main(String args[]) {
	// Builds the test from command-line arguments and runs a single computation with an empty
	// parameter table.
	JVMDetailsTest tst = new JVMDetailsTest(args);
			
		Hashtable m = new Hashtable();
		tst.computeMeasures(m);
	}

		
	// Compute measures for this period and populate measurements
	public void computeMeasures(Hashtable measureParams) {

		if(viaJmx){

			double daemon_thread_count=-5;
			double threadCount=-5;
			double dedlockThreads=-5;
			double totalLoadedClassCount=-5;
			double loadedClassCount=-5;       
			double unloadedClassCount=-5;
			double jvmUptime=-5;

			Hashtable t= getJvmTestDetails();
			if(t != null && t.size() > 0){

				Object tempObj;

// Each key is optional; an absent key or a null value leaves the -5 default, which doOperations
// later reports or turns into -1.
if(t.containsKey("LoadedClassCount")){
 	tempObj = t.get("LoadedClassCount");
 	if(tempObj != null){
	 loadedClassCount = parsingOfDouble(tempObj.toString());
 }
}
if(t.containsKey("TotalLoadedClassCount")){
	tempObj = t.get("TotalLoadedClassCount");
	if(tempObj != null){
	 totalLoadedClassCount = parsingOfDouble(tempObj.toString());         		
	}
}
if(t.containsKey("UnloadedClassCount")){
  tempObj = t.get("UnloadedClassCount");
  if(tempObj != null){
	 unloadedClassCount = parsingOfDouble(tempObj.toString());
 }
}
if(t.containsKey("DaemonThreadCount")){
  tempObj = t.get("DaemonThreadCount");
  if(tempObj != null){
	 daemon_thread_count = parsingOfDouble(tempObj.toString());
 }
}
if(t.containsKey("ThreadCount")){
  tempObj = t.get("ThreadCount");
  if(tempObj != null){
  	threadCount = parsingOfDouble(tempObj.toString());
  }
}
if(t.containsKey("DedlockThreads")){
  tempObj = t.get("DedlockThreads");
  if(tempObj != null){
  	dedlockThreads = parsingOfDouble(tempObj.toString());
  }
}
if(t.containsKey("Uptime")){
  tempObj = t.get("Uptime");
  if(tempObj != null){
 	jvmUptime = parsingOfDouble(tempObj.toString());
  }
  // Converts milliseconds to minutes, e.g. 7,200,000 / 60,000 = 120.
  jvmUptime=jvmUptime/(1000 * 60);
}
// Passing lastMeasure() makes doOperations reparse the same previous counts it then compares
// against.
doOperations(lastMeasure(),loadedClassCount,totalLoadedClassCount,unloadedClassCount,daemon_thread_count,threadCount,dedlockThreads,jvmUptime);
}
}else{
	double daemon_thread_count = -5;
	double threadCount = -5;
	double dedlockThreads = -5;
	double totalLoadedClassCount = -5;
	double loadedClassCount = -5;       
	double unloadedClassCount = -5;
	double jvmUptime = -5;
	try{
		ArrayList jvmDetailList=getDataFromUrlConnection();
		if(jvmDetailList !=null && jvmDetailList.size() > 0){
			for(int i=0;i < jvmDetailList.size();i++){
				String key = (String)jvmDetailList.get(i);
				// Expected form is "JVMDetails:v1,...,v7"; the colon split must give exactly two
				// tokens, so a line with another colon is skipped.
				if(key.startsWith("JVMDetails:")){
					StringTokenizer st = new StringTokenizer(key,":");
					if(st.countTokens() == 2){
						st.nextToken();
						key = st.nextToken().trim();
							st = new StringTokenizer(key,",");
							// Exactly seven values are required, in the order total loaded
							// classes, loaded classes, unloaded classes, daemon threads, threads,
							// DedlockThreads, uptime in milliseconds.
							if (st.countTokens()==7){
								String lastMeasure = lastMeasure();
								// key is reused to hold the rounded total-loaded value until
								// totalLoadedClassCount is set below.
								key = round(Double.parseDouble(st.nextToken()),4);
								loadedClassCount = Double.parseDouble(round(Double.parseDouble(st.nextToken()),4));
								totalLoadedClassCount = Double.parseDouble(key);
								unloadedClassCount = Double.parseDouble(round(Double.parseDouble(st.nextToken()),4));
								daemon_thread_count = Double.parseDouble(round(Double.parseDouble(st.nextToken()),4));
								threadCount = Double.parseDouble(round(Double.parseDouble(st.nextToken()),4));
								dedlockThreads = Double.parseDouble(round(Double.parseDouble(st.nextToken()),4));
								jvmUptime = Double.parseDouble(round(Double.parseDouble(st.nextToken()),4));
								jvmUptime = jvmUptime/(1000 * 60);
									doOperations(lastMeasure,loadedClassCount,totalLoadedClassCount,unloadedClassCount,daemon_thread_count,threadCount,dedlockThreads,jvmUptime);
						}
					}
				}
			}
		}
	}catch(Exception e){
		// A malformed number on any line ends processing of the remaining lines for this period.
		System.out.println(e);
	}
}
}

/**
 * Encodes the previous counts as "loaded,unloaded", e.g. "-5.0,-5.0" before any sample.
 */
public String lastMeasure() {
return((new StringBuffer().append(Classes_loaded_last).append(",").append(Classes_unloaded_last)).toString());
}


public void doOperations(String lastMeasure ,double loadedClassCount,double totalLoadedClassCount,double unloadedClassCount,double daemon_thread_count,double threadCount,double dedlockThreads,double jvmUptime){

StringTokenizer st = new StringTokenizer(lastMeasure,",");
// If the string does not split into two tokens, the fields keep their current values.
if (st.countTokens() == 2) {
while(st.hasMoreTokens()) {
Classes_loaded_last = parsingOfDouble(st.nextToken());
Classes_unloaded_last = parsingOfDouble(st.nextToken());
}
}                         

// A missing total is normalised to -1 so it is saved as no sample and blocks the next difference.
if(totalLoadedClassCount < 0){
totalLoadedClassCount = -1;
}

double classesLoaded=-1;
String classesLoadedStr;
if(totalLoadedClassCount >= 0){
	if(Classes_loaded_last >= 0){
		// Example: last 1200, now 1250 gives 50 classes loaded this period; a drop in the count,
		// such as after a restart, gives a negative result that becomes -1.
		classesLoaded = totalLoadedClassCount-Classes_loaded_last;
		if(classesLoaded < 0){
		classesLoaded=-1;
		}
	}
}
// Rounded to four places through the inherited helpers before publishing.
classesLoadedStr = round(classesLoaded,4);
classesLoaded = parsingOfDouble(classesLoadedStr);
String loadedClassCountStr = round(loadedClassCount,4);

if(unloadedClassCount < 0){
unloadedClassCount = -1;
}
double classesUnLoaded=-1;
String classesUnLoadedStr;
if(unloadedClassCount >= 0){
   if(Classes_unloaded_last >= 0){
     classesUnLoaded = unloadedClassCount-Classes_unloaded_last;
     if(classesUnLoaded < 0)
        classesUnLoaded=-1;
   }
 }

classesUnLoadedStr = round(classesUnLoaded,4);
classesUnLoaded = parsingOfDouble(classesUnLoadedStr);

String daemonThreadCountStr = round(daemon_thread_count,4);         
String threadCountStr = round(threadCount,4);         
String dedlockThreadsStr = round(dedlockThreads,4);
String jvmUptimeStr = round(jvmUptime,4);
		
// Order is loaded class count, classes loaded, classes unloaded, daemon threads, threads,
// DedlockThreads, uptime.
ArrayList newMeasure = new ArrayList();
newMeasure.add(new Double(loadedClassCountStr));
newMeasure.add(new Double(classesLoaded));
newMeasure.add(new Double(classesUnLoaded));
newMeasure.add(new Double(daemonThreadCountStr));
newMeasure.add(new Double(threadCountStr));
newMeasure.add(new Double(dedlockThreadsStr));
newMeasure.add(new Double(jvmUptimeStr));
	
// Populate measurements
addNewMeasure(newMeasure);

// Saved only after publishing, so the next period measures against this sample.
Classes_loaded_last = totalLoadedClassCount;
Classes_unloaded_last = unloadedClassCount;
}

}
