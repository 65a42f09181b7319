/*
 * Reports eight values per run from six SNMP counters. Six values are the change of each counter
 * since the previous call, and two are percentages built from those changes. A version probe picks
 * one of two OID sets. currList holds this run's six readings, and prevList holds the last run's.
 * The first call, with no prevList, reports eight -5 placeholders. Any value that cannot be read,
 * or whose change is negative, is reported as -5.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class FgFnWebFltrReqTest extends EgSnmpGenericTest {
  /**
   * Six readings in the order they are added below; the indexes 0 to 5 are the ones the diff step
   * reads.
   */
  public ArrayList currList = new ArrayList();
  public ArrayList prevList = new ArrayList();
  static private String versionoid = ".1.3.6.1.4.1.12356.1.1.0";
  boolean b_result = false;
  
  public FgFnWebFltrReqTest(String data[]) {
    super(data);
    setMeasureCount(8);
    this.snmpPortNo = getValueForParam("snmpPort");
    this.snmpVersion = getValueForParam("snmpVersion");
    this.community=getValueForParam("snmpCommunity");
    this.isNewDynamicInfoTest = true;
  }

  public void computeMeasures(Hashtable params) {

    try {

      double total_urls = -5;
      double total_blocked_urls = -5;
      double web_count=-5;
	  double spyware_count=-5;
	  double cookie_count=-5;
      double block_score_count = -5;

      // The outcome of this probe decides which of the two OID families all six reads use.
      b_result=runSnmpCmdForOid(versionoid);
      
      System.err.println("[FgFnWebFltrReqTest:] b_result::"+b_result);      
      
      if(b_result)
      {
      total_urls = getMeasure(".1.3.6.1.4.1.12356.13.2.1.8");
      total_blocked_urls = getMeasure(".1.3.6.1.4.1.12356.13.2.1.9");
      web_count = getMeasure(".1.3.6.1.4.1.12356.13.2.1.4");
      spyware_count = getMeasure(".1.3.6.1.4.1.12356.13.2.1.5");
      cookie_count = getMeasure(".1.3.6.1.4.1.12356.13.2.1.6");
      block_score_count = getMeasure(".1.3.6.1.4.1.12356.13.2.1.7");
      
               
      }
      else
      {
      total_urls = getMeasure(".1.3.6.1.4.1.12356.101.10.1.2.2.1.7");
      total_blocked_urls = getMeasure(".1.3.6.1.4.1.12356.101.10.1.2.2.1.8");
      web_count = getMeasure(".1.3.6.1.4.1.12356.101.10.1.2.2.1.3");
      spyware_count = getMeasure(".1.3.6.1.4.1.12356.101.10.1.2.2.1.4");
      cookie_count = getMeasure(".1.3.6.1.4.1.12356.101.10.1.2.2.1.5");
      block_score_count = getMeasure(".1.3.6.1.4.1.12356.101.10.1.2.2.1.6");
      }

      currList = new ArrayList();
      currList.add(new Double(total_urls));
      currList.add(new Double(total_blocked_urls));      
      currList.add(new Double(web_count));
      currList.add(new Double(spyware_count));
      currList.add(new Double(cookie_count));
      currList.add(new Double(block_score_count));


      if (currList != null && currList.size() > 0) {

        if (prevList != null && prevList.size() > 0) {

          double n1 = ((Double)currList.get(0)).doubleValue();
          double p1 = ((Double)prevList.get(0)).doubleValue();
          double n2 = ((Double)currList.get(1)).doubleValue();
          double p2 = ((Double)prevList.get(1)).doubleValue();
    	  double n3 = ((Double)currList.get(2)).doubleValue();
       	  double p3 = ((Double)prevList.get(2)).doubleValue();
   		  double n4 = ((Double)currList.get(3)).doubleValue();
          double p4 = ((Double)prevList.get(3)).doubleValue();
    	  double n5 = ((Double)currList.get(4)).doubleValue();
    	  double p5 = ((Double)prevList.get(4)).doubleValue();
    	  double n6 = ((Double)currList.get(5)).doubleValue();
    	  double p6 = ((Double)prevList.get(5)).doubleValue();
       
     	  double val1 = -5;
     	  double val2 = -5;
     	  double val3 = -5;
          double val4 = -5;
    	  double val5 = -5;
    	  double val6 = -5;

          double bp1 = -5;
          double bp2 = -5;
            
          // Assumption: no -ve values will be contributed by SNMP CGI.
          //If any value comes as -5, then it is error, so put this
          if ((n1 >= 0) && (p1 >= 0))
    	         val1 = n1 - p1;

          if ((n2 >= 0) && (p2 >= 0))
    	         val2 = n2 - p2;

	      if ((n3 >= 0) && (p3 >= 0))
	    	val3 = n3 - p3;

          if ((n4 >= 0) && (p4 >= 0))
    	         val4 = n4 - p4;

          if ((n5 >= 0) && (p5 >= 0))
    	         val5 = n5 - p5;
         
          if ((n6 >= 0) && (p6 >= 0))
                 val6 = n6 - p6;
          
	      // Negative deltas, from counter resets or failed reads, are all reported as the single
	      // sentinel -5.
	      if (val1 < 0)
            val1 = -5;
        
          if (val2 < 0)
            val2 = -5;

          if (val3 < 0)
                 val3 = -5;

	      if (val4 < 0)
            val4 = -5;
      
          if (val5 < 0)
                 val5 = -5;
          	
          if (val6 < 0)
                 val6 = -5;

          // Percentages of the totals, only when the counts are positive
          if(val5 > 0 && val1 > 0) 
              bp1 = (val5 / val1)*100;
          if(val6 > 0 && val2 > 0) 
                  bp2 = (val6 / val2)*100;
          

          ArrayList rateValueList = new ArrayList();

          // Eight values in measure order: the six deltas, then bp1 and bp2, matching
          // setMeasureCount(8).
          rateValueList.add(new Double(val1));
          rateValueList.add(new Double(val2));
	      rateValueList.add(new Double(val3));
	      rateValueList.add(new Double(val4));
          rateValueList.add(new Double(val5));
          rateValueList.add(new Double(val6));
          rateValueList.add(new Double(bp1));
          rateValueList.add(new Double(bp2));
        
          System.out.println("[FgFnWebFltrReqTest]  value===>"+rateValueList);
         

          this.addNewMeasure( rateValueList);
        } else {
            // Eight placeholders so the first run still reports the full measure count.
            ArrayList rateValueList = new ArrayList();
            rateValueList.add(new Double(-5));
            rateValueList.add(new Double(-5));
            rateValueList.add(new Double(-5));
            rateValueList.add(new Double(-5));
            rateValueList.add(new Double(-5));
            rateValueList.add(new Double(-5));
            rateValueList.add(new Double(-5));
            rateValueList.add(new Double(-5));
          System.out.println("[FgWebFltrReqTest]  value===>"+rateValueList);



          this.addNewMeasure(rateValueList);

        }
        // Stored after both branches, so the first run's readings become the baseline for the
        // second.
        prevList = (ArrayList) currList.clone();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  
 /**
  * Parses the rhs value at the last index. It gives -5 if the SNMP command fails, returns nothing,
  * or the value is not numeric.
  */
 public double getMeasure(String oid){
    
    boolean b_Result = false;
    b_Result = runSnmpCmdForOid(oid);
    
       
    int i = 0;
    String line = "";
    String str = "";
    double measureValue = -5;

    if(b_Result)
    { 
     for (i = 0; i < lhs.length; i++) {
      line = rhs[i];
      
      try
      {
      measureValue = Double.parseDouble(line);
      }
      catch(Exception e)
      {
      	measureValue = -5;
      }
      
    }
    }
    
    return measureValue;
  }
}
