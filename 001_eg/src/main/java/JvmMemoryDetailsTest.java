/*
 * Collects JVM memory usage measures for the heap, the non-heap area and the memory pools, either
 * over JMX through a helper thread or by SNMP walks, chosen by isSnmp. In JMX mode computeMeasures
 * polls a JvmHelperThread until it finishes or the timeout runs out, then turns each "#"-separated
 * result string into a named measure. For an IBM JVM on AIX with the MAT plugin installed, it also
 * starts a MatHelperThread that is kept in a field across runs; getHeapHistoInfo hands back its
 * heap details once it is done and clears the field so a later run can start a new one. In SNMP
 * mode it fills parallel lists of names, types and four values from two OID subtrees, derives a
 * difference and a percentage per entry, and with heap analysis on it stores jmap output in
 * heap_histo_info.
 */
import com.eg.EgUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class JvmMemoryDetailsTest extends JVMInstrumentation {
  /**
   * Stays non-null from the moment a MAT analysis starts until getHeapHistoInfo finds it done, and
   * while set, later runs only log instead of starting a second thread.
   */
  private MatHelperThread matHelperThread = null; // Thread running the MAT heap analysis
  private static String memPoolIndexOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.2.110.1"; // Index for Memory Pool information
  private static String jvmMemIndexOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.2"; // Index for JVM Memory information
  private static String pidOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.4.1"; // OID for "jvmRTProcessID" required to run jmap if Heap Analysis is set to true
  /**
   * Set when a MAT thread is started, and used only to log how long a still-running one has been
   * busy.
   */
  long startTime = 0L;
  /**
   * True when the helper thread reported an IBM JVM; together with an AIX target OS this selects
   * the MAT path.
   */
  boolean jvmType = false;
  /**
   * Static, so every instance shares one value and each constructor overwrites it with its own
   * parameter.
   */
  private static String heapDumpLocation = null;
  
  
  // -----Constructor---------------------------------------------------//
  
  public JvmMemoryDetailsTest(String args[]) {
	super(args);
	needAgentlessDD = true;
	setMeasureCount(12);
    this.jmappath = getValueForParam("Java_Home");
    this.heapOnOff = getValueForParam("Heap_Analysis");
    this.include = getValueForParam("Include_Packages");
    this.exclude = getValueForParam("Exclude_Packages");
    this.useSudo = getValueForParam("Use_Sudo");
    this.targetProcessUserName=getValueForParam("Target_Process_User_Name");
    heapDumpLocation = getValueForParam("Heap_Dump_Location");
  }
  
  
  
  //----- Compute Measures--------------------------------------------//
  
  public void computeMeasures(Hashtable h) {
	if(!isSnmp){
	    Hashtable result=null;
	    JvmHelperThread JHT = new JvmHelperThread(entity, this, urlStr, userName, password);
	    // The wait loop counts time in the same units as System.currentTimeMillis, so increment is
	    // a 250 ms poll step.
	    long increment = 250;
	    long timeout = this.timeout;
	    long suspensions2 = 0;
	    int NewMBeanFetchKillCount = 0; // counts polls; every fifth poll the elapsed time is re-read from the clock
	    int statusCode = 0;
	    String jvmPid = null;
	    long loopStartTime = System.currentTimeMillis();
	    boolean status= false;
	    while (true) {
	    	// Sleeps before the first check, so even a fast helper is seen only after one
	    	// increment.
	    	suspendForPeriod(increment);
	    	if(JHT.isDone()){
	    		statusCode = JHT.getStatusCode();
		    	status = JHT.isStatus();
	    		result = JHT.getResult();
	    		jvmPid= JHT.getPID();
		    	jvmType=JHT.isIBMJVM();
		    	break;
	    	}
	    	if(++NewMBeanFetchKillCount >= 5){ // resync the elapsed time with the wall clock
	    		NewMBeanFetchKillCount = 0;
	    		suspensions2 = System.currentTimeMillis() - loopStartTime;
	    	}else {
	    		suspensions2 += increment;
	    	}
	    	
	    	// Example with timeout 600: polls at 250 and 500, remaining 100 shrinks increment to
	    	// 100, the third poll reaches 600 and stops. On timeout, statusCode stays 0, so no JMX
	    	// measures are added.
	    	if ( suspensions2 >= timeout || increment <= 0) {
	    		JHT.closeJVMconnectionWhenInterrupt();
	    		break;
	    	}
	    	long remainingWaitTime = timeout - suspensions2;
	    	if (remainingWaitTime < increment) {
	    		increment = remainingWaitTime;
	    	}
	    }
	    // MAT-based heap analysis applies only to IBM JVMs on AIX; jvmPid comes from the helper
	    // thread, and stays null if it timed out.
	    if(targetJVMOsName != null && jvmType && targetJVMOsName.equalsIgnoreCase("aix")){
	    	File matFile = new File(EgInstallInfo.getInstallDir()+"/mat");
	    	if(matFile.exists()){
		    	if(matHelperThread != null ){
					long time_progressed_Thread =System.currentTimeMillis()-this.startTime;
					System.out.println("Already - MAT Helper Thread is running from past "+time_progressed_Thread+" ms" +"for the "+ reportingName);
				 }else {
					matHelperThread = new MatHelperThread(reportingName, entity, jvmPid, heapOnOff, include, exclude, useSudo, targetProcessUserName,jmappath,heapDumpLocation);
					Thread matHelpThr = new Thread(matHelperThread);
					matHelpThr.setName("MAT_Helper_Thread_"+reportingName);
					startTime = System.currentTimeMillis();
					System.out.println("MAT Helper Thread is started for the Reporting name : "+reportingName+" @ " + new Date());
					matHelpThr.start();
				 }
			}else{
				System.err.println("DD Will Not be captured  for JVMMemoryDetails Test because MAT Plugin not exists in egurkha directory ");
			}
	    }
	    // Measures are reported only when the helper finished with status code 100 and a true
	    // status.
	    if(statusCode == 100 && status){
	    	try{
	    		if(result != null  && result.size() > 0){
		    	    	 Enumeration e = result.keys();
		    	         while(e.hasMoreElements()){
		    	        	 ArrayList measureResultsList = new ArrayList();
		    	        	 // Each value has the form "name#v1#v2…", e.g. "Heap#10.5#20" becomes
		    	        	 // measure Heap with [10.5, 20.0]. A non-numeric token throws, which
		    	        	 // ends the loop at the catch below, but measures already added stay.
		    	        	 String strValue= (String)result.get((String)e.nextElement());
		    	        	 String measureName="";
		    	        	 StringTokenizer st = new StringTokenizer(strValue, "#");
		    	        	 if(st.hasMoreTokens()){
		    	        		measureName=st.nextToken(); 
		    	        	 }
		    	        	while(st.hasMoreTokens())
		    	        	{
		    	        		double measureValue = Double.valueOf(st.nextToken()).doubleValue();
		    	        		measureResultsList.add(new Double(measureValue));
		    	        	}
		    	        	addNewMeasure(measureName, measureResultsList);
		    	         }
		    	}
	    	}catch(Exception e){
	    		System.out.println(e.toString()+" in "+entity+" JMX mode...");
	    	}
	    }
	    
	    
	}else {
		  double d1,d2,d3,d4;
		  // -5.0 marks a value that could not be read, here and in every fallback below.
		  d1 = d2 = d3 = d4 = -5.0;
		  // These lists are parallel, matched by index; entries 0 and 1 are always heap and
		  // non-heap, and pool entries follow.
		  ArrayList memPoolName = new ArrayList();
		  ArrayList memPoolType = new ArrayList();
		  ArrayList memPoolValue1 = new ArrayList();
		  ArrayList memPoolValue2 = new ArrayList();
		  ArrayList memPoolValue3 = new ArrayList();
		  ArrayList memPoolValue4 = new ArrayList();
		  heap_histo_info= new ArrayList();
		  try{
			  
			  // snmpCmd Query start 1
			  
			  if(runSnmpCmdForOid(JvmMemoryDetailsTest.jvmMemIndexOID)){ //get the JVM Memory Usage Info
				  // Type "2" means heap and "1" non-heap, matching the test that builds the
				  // "(Heap)"/"(Non-Heap)" suffix below.
				  memPoolName.add("Heap Memory Usage");
				  memPoolType.add("2");
				  memPoolName.add("Non-Heap Memory Usage");
				  memPoolType.add("1");
				  // The loop treats lhs[t] as the OID suffix and rhs[t] as its value. With cnt 1
				  // the prefixes "10.0".."13.0" feed the heap values, with cnt 2 "20.0".."23.0"
				  // the non-heap values, so each value list gets heap first. It stops at "100.1".
				  for(int t = 0;t < lhs.length; t++){
					  if(lhs[t].startsWith("1.0") || lhs[t].startsWith("2.0") || lhs[t].startsWith("3.0")) continue;
					  if(lhs[t].startsWith("100.1")) break;
					  for(int cnt = 1; cnt <= 2; cnt++){
						  if(lhs[t].startsWith(cnt+"0.0")) memPoolValue1.add(new Double(getValue(t)));
						  else if(lhs[t].startsWith(cnt+"1.0")) memPoolValue2.add(new Double(getValue(t)));
						  else if(lhs[t].startsWith(cnt+"2.0")) memPoolValue3.add(new Double(getValue(t)));
						  else if(lhs[t].startsWith(cnt+"3.0")) memPoolValue4.add(new Double(getValue(t)));
					  }
				  }
			  }
			  int count = 0;
			  // The number of rows under the name column gives the pool count used to match
			  // indexes in the next walk; if this walk fails, count stays 0 and no pool is
			  // matched.
			  if(runSnmpCmdForOid(new StringBuffer().append(JvmMemoryDetailsTest.memPoolIndexOID).append(".2").toString()) && (lhs!=null)){
				  count = lhs.length; //get the no. of memory pool
			  }
			  if(runSnmpCmdForOid(JvmMemoryDetailsTest.memPoolIndexOID)){
				  for(int i = 0; i < lhs.length; i++){
					  // Rows from prefix "21." onward are not read; for each pool index j the
					  // column number before the dot picks the list, e.g. "12.3" gives pool 3's
					  // third value.
					  if(lhs[i].startsWith("21.")) break;
					  for(int j = 1; j<=count; j++){
					  if(lhs[i].startsWith("2."+j)) memPoolName.add(rhs[i]);
					  else if(lhs[i].startsWith("3."+j)) memPoolType.add(rhs[i]);
					  else if(lhs[i].startsWith("10."+j)) memPoolValue1.add(new Double(getValue(i)));
					  else if(lhs[i].startsWith("11."+j)) memPoolValue2.add(new Double(getValue(i)));
					  else if(lhs[i].startsWith("12."+j)) memPoolValue3.add(new Double(getValue(i)));
					  else if(lhs[i].startsWith("13."+j)) memPoolValue4.add(new Double(getValue(i)));
					  }
				  }
			  }
			  // Per entry the measures go out in this order: value1, value2, value3, value4 minus
			  // value2, value4, and value2 as a percentage of value4.
			  for(int i = 0; i < memPoolName.size(); i++){
				  ArrayList al1 = new ArrayList();
				  String n = (String)memPoolName.get(i);
				  String dupeType = (((String)memPoolType.get(i)).equals("1"))?"(Non-Heap)":"(Heap)";
				  // Only pool entries get the prefix and suffix, e.g. name "Eden Space" of type
				  // "2" becomes "Memory Pool Eden Space(Heap)".
				  if(i > 1) n = "Memory Pool " + n + dupeType;
				  try{
					  // A list shorter than the name list throws on get, and the catch records
					  // -5.0 for that slot.
					  al1.add((Double)memPoolValue1.get(i));
				  }catch(Exception ee){ al1.add(new Double(-5.0)); }
				  try{
					  d1 = (Double)memPoolValue2.get(i);
				  }catch(Exception ee){ d1 = -5.0; }
				  al1.add(new Double(d1));
				  try{
					  d2 = (Double)memPoolValue3.get(i);
				  }catch(Exception ee){ d2 = -5.0; }
				  al1.add(new Double(d2));
				  
				  boolean negativeFlag = false;
				  try{
					  d3 = (Double)memPoolValue4.get(i);
	                  // A negative value4 is replaced by -5.0 and also forces the difference and
	                  // the percentage to -5.0.
	                  if(d3 < 0.0){ d3 = -5.0; negativeFlag = true;}
				  }catch(Exception ee){ d3 = -5.0; }
				  try{
					  d4 = (negativeFlag)?-5.0:(d3 - d1);
				  }catch(Exception ee){ d4 = -5.0; }
				  al1.add(new Double(d4));
				  
				  al1.add(new Double(d3));
				  
				  if(d1 > 0){
					 if(!negativeFlag){
						 // Equals d1 / d3 * 100; e.g. d1 = 256 and d3 = 1024 give 25.0. A d1 of
						 // zero or below reports -5.0 instead.
						 d4 = d1*1000000/d3/10000;
						 al1.add(new Double(d4));
	                  } else{
	                     al1.add(new Double(-5.0));
					  }
				   } else{ 
					  al1.add(new Double(-5.0));
				   }
				  addNewMeasure(n, al1);
			  }
			  
			  // snmpCmd Query Done 1
			  
			  if(heapOnOff != null && heapOnOff.equals("true") && runSnmpCmdForOid(JvmMemoryDetailsTest.pidOID)) {
		    	    String jvmPid = rhs[0]; // Obtain PID of JVM from SNMP request for "jvmRTProcessID"
		    	    // Only the text before "@" is passed, e.g. "1234@host" gives "1234"; a value
		    	    // without "@" makes substring throw, which the outer catch logs.
		    	    heap_histo_info = getJmapResult(jvmPid.substring(0, jvmPid.indexOf("@")));
		     }
				
		  } catch(Exception ee){ System.out.println(ee.toString()+" in "+entity+" SNMP mode..."); }
	}
  }

  /**
   * Converts rhs[tokenNo] from bytes to megabytes with EgUtils and parses it; an empty lhs, a
   * conversion failure or a parse failure all give -5.0.
   */
  private double getValue(int tokenNo){
	    double d = -5.0;
	    if(lhs == null || lhs.length == 0) return d;
	    try{
	       d = Double.parseDouble(EgUtils.convertMemoryValues(String.valueOf(rhs[tokenNo]), "B", "MB"));
	    } catch(Exception e1){ }
	    return d;
	}
  
  // Heap details for the DD; for IBM JVMs on AIX they come from the MAT helper thread once it has finished.
  public ArrayList getHeapHistoInfo(){
	  	// On the AIX/IBM path this stays null while the MAT thread is still running; once it is
	  	// done its result is returned once and the field is cleared.
	  	ArrayList resultList = null;
	    if(jvmType && targetJVMOsName != null && targetJVMOsName.equalsIgnoreCase("aix")){
	    	if(matHelperThread != null ){
	    		if(matHelperThread.isDone()){
		    		resultList = matHelperThread.getMatHeapDetails();
		    		matHelperThread = null;
		    	}
		    }else {
		    	resultList=heap_histo_info;		    	
		    }
	    }else {
	    	resultList=heap_histo_info;
	    }
	  	return resultList;
	  }
  
}
