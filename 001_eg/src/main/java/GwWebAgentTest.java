/*
 * Walks one SNMP table and reports five measures, either for the single agent named by the
 * WebAgentName parameter or, when that is missing or "all", for every agent row. Table keys come
 * back as "<column>.<index>". Column 2 holds the agent name used as the measure instance, columns
 * 3 and 4 are counters turned into rates, and 5, 6 and 8 are reported as read. ht_prev keeps each
 * index's last counter pair between calls, so the first sighting of an index reports -1 rates.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class GwWebAgentTest extends EgSnmpGenericTest{
  //per agent
  Hashtable ht_prev=new Hashtable();
  //snmp results of the previous run
  Hashtable prev_ht_values=null;
  
  boolean b_firstTime=false;
  /**
   * Set once WebAgentName is absent or "all" and never cleared in this class, so the instance
   * stays in all-agents mode.
   */
  boolean isAllMta=false;
  
  
  public GwWebAgentTest(String[] args) {
    super(args);
    setMeasureCount(5);
    b_firstTime=true;
  }
  
  /**
   * Returns true if exactly one table is null or the sizes differ; otherwise true only if some key
   * of ht_values is missing from ht_prev_values, so equal sizes plus this check mean identical key
   * sets. Values are not compared, so changed counters alone give false.
   */
  private boolean isDiff(Hashtable ht_values,Hashtable ht_prev_values){
	  if(ht_values == null && ht_prev_values!=null)
		  return true;
	  else if(ht_prev_values == null && ht_values!=null){
		  return true;
	  }
	  else if(ht_values !=null && ht_prev_values!=null){
	  if(ht_values.size() != ht_prev_values.size()){
		  return true;
	  }
	  else{
		  Enumeration enumt = ht_values.keys();
		  while(enumt.hasMoreElements()){
			  if(!ht_prev_values.containsKey((String)enumt.nextElement())){
				  return true;
			  }
		  }
	  }
	  }
	  return false;
  }
  public void computeMeasures(java.util.Hashtable ht) {
	String s_param2 = getValueForParam("WebAgentName");
	if(s_param2 == null || s_param2.equalsIgnoreCase("all")){
		isAllMta = true;    		    	
	}
    String s_agentoid="";
    boolean b_found=false;
    Hashtable ht_result=null;
    if(!runSnmpCmdForOid(".1.3.6.1.4.1.23.2.77.1.1.1")) {
      //this server's down
      ht_prev=new Hashtable();
      return;
    } else {
      // Every row is stored under its full left side, such as "3.7", which is how doTheWork later
      // finds each column by index.
      ht_result=new Hashtable(lhs.length);
      for(int n=0;n<lhs.length;n++) {
        if(!isAllMta){
	        // Any cell whose trimmed value equals the parameter, ignoring case, selects the text
	        // after the first dot as the index; with several matches the last one wins.
	        if(rhs[n].trim().equalsIgnoreCase(s_param2)) {
	          s_agentoid=lhs[n].substring(lhs[n].indexOf(".")+1);
	          b_found=true;
	        }
        }
        ht_result.put(lhs[n],rhs[n]);
      }
      if(!isAllMta){      //if we couldn't match the name we passed in
    	  if(!b_found) {
    		  System.out.println("GwWebAgentTest Error:Unable to match WebAgentName test parameter with the SNMP results");
    		  return;    		  
    	  }
      }else { //isAllMTa
    	  // A changed key set clears all stored counters, so every agent restarts with -1 rates.
    	  if(isDiff(ht_result,prev_ht_values)){
    		  prev_ht_values = ht_result;
    		  ht_prev=new Hashtable();
    		  
    	  }
    	  for(int n=0;n<lhs.length;n++) {
    		  // Only column-2 (name) rows are used to list agents, with one doTheWork call per
    		  // index.
    		  if(lhs[n].startsWith("2.")){
    			  String s_mta=lhs[n].substring(lhs[n].indexOf(".")+1);
    			  double [] d_prev=(double [])ht_prev.get(s_mta);
    		      if(d_prev==null) {
    		    	  b_firstTime=true;
    		    	  d_prev=new double[]{0,0};
    		      } else {
    		    	  b_firstTime=false;
    		      }
    		      double [] d_array=doTheWork(s_mta,d_prev,b_firstTime,ht_result);			
    		      if(d_array==null) {
    		    	  ht_prev.remove(s_mta);
    		      } else {
    		    	  ht_prev.put(s_mta,d_array);
    		      }   			  
    		  }
    	  }	
    	  return;
      }
      
      
      
    }
    //now that we have the agent oid
    //check to see if we have a previous entry
    double [] d_prev=(double [])ht_prev.get(s_agentoid);
    if(d_prev==null) {
      b_firstTime=true;
      d_prev=new double[]{0,0};
    } else {
      b_firstTime=false;
    }
    double [] d_array=doTheWork(s_agentoid,d_prev,b_firstTime,ht_result);
    if(d_array==null) {
      //we never want to put this into here if it's null
      ht_prev.remove(s_agentoid);
    } else {
      ht_prev.put(s_agentoid,d_array);
    }
  }


  /**
   * Builds and reports the five measures for one index and returns the same array it was given,
   * now holding this call's counters. A missing or non-numeric column makes parseDouble or the
   * Double constructor throw, and neither this method nor computeMeasures catches it.
   */
  private double[] doTheWork(String s_agentoid,double [] d_prevEntry, boolean b_firstTime, Hashtable ht_result) {
    double [] d_ret=d_prevEntry;
    String ss_agent=(String)ht_result.get("2."+s_agentoid);
    ArrayList a_measureData=new ArrayList(5);
    double d_1= Double.parseDouble( (String)ht_result.get("3."+s_agentoid) );
    double d_2= Double.parseDouble( (String)ht_result.get("4."+s_agentoid) );

    double d_rate1=0;
    double d_rate2=0;

    if(b_firstTime) {
      a_measureData.add(new Double(-1));
      a_measureData.add(new Double(-1));
      d_prevEntry[0]=d_1;
      d_prevEntry[1]=d_2;
    } else {
      // With previous 500, current 620 and timeSinceLastTest 60 the rate is 2.0; a zero or
      // negative interval leaves 0, and a counter drop is reported as -1.
      if(timeSinceLastTest>0)  {
        d_rate1=(d_1-d_prevEntry[0])/timeSinceLastTest;
        d_rate2=(d_2-d_prevEntry[1])/timeSinceLastTest;
      }
      if(d_rate1<0) {
        d_rate1=-1;
      }
      if(d_rate2<0) {
        d_rate2=-1;
      }
      d_prevEntry[0]=d_1;
      d_prevEntry[1]=d_2;
      a_measureData.add(new Double(d_rate1));
      a_measureData.add(new Double(d_rate2));
    }
    a_measureData.add(new Double( (String)ht_result.get("5."+s_agentoid) ));
    a_measureData.add(new Double( (String)ht_result.get("6."+s_agentoid) ));
    a_measureData.add(new Double( (String)ht_result.get("8."+s_agentoid) ));
    addNewMeasure(ss_agent,a_measureData);
    return d_ret;
  }
}
