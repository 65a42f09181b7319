/*
 * Reports how five SNMP counters changed since the previous run. A version probe picks one of two
 * OID sets, and the five readings go into currList. Each reading is differenced against prevList
 * from the last call. Readings are not divided by elapsed time, so each value is a raw count for
 * the interval. The first call has no previous list and reports five -5 placeholders. The error
 * sentinel -5 marks any value that could not be read or that came out negative.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class FgFnWebFilterTest extends EgSnmpGenericTest {
  /**
   * Readings from the current run in fixed order: the five getMeasure results as listed below.
   */
  public ArrayList currList = new ArrayList();
  /**
   * Copy of currList from the previous run; empty until the first run finishes.
   */
  public ArrayList prevList = new ArrayList();
  static private String versionoid = ".1.3.6.1.4.1.12356.1.1.0";
  boolean b_result = false;
  
  public FgFnWebFilterTest(String data[]) {
    super(data);
    setMeasureCount(5);
    this.snmpPortNo = getValueForParam("snmpPort");
    this.snmpVersion = getValueForParam("snmpVersion");
    this.community=getValueForParam("snmpCommunity");
    this.isNewDynamicInfoTest = true;
  }

  public void computeMeasures(Hashtable params) {

    try {

      double webfltr_urls = -5;
      double prohibitedWebUrls = -5;
      double web_block_count = -5;
	  double avrequests = -5;
	  double avtotalbytes = -5;

      // Success of this scalar probe chooses which of the two OID families the five reads use.
      b_result=runSnmpCmdForOid(versionoid);
      
      System.err.println("[FgFnWebFilterTest:] b_result::"+b_result);      

      if(b_result)
      {
      webfltr_urls = getMeasure(".1.3.6.1.4.1.12356.13.1.1.4");
      prohibitedWebUrls = getMeasure(".1.3.6.1.4.1.12356.13.1.1.5");
      web_block_count = getMeasure(".1.3.6.1.4.1.12356.13.1.1.6");
      avrequests = getMeasure(".1.3.6.1.4.1.12356.13.1.1.8");
      avtotalbytes = getMeasure(".1.3.6.1.4.1.12356.13.1.1.7");
      
                
      }
      else
      {
      webfltr_urls = getMeasure(".1.3.6.1.4.1.12356.101.10.1.2.1.1.3");
      prohibitedWebUrls = getMeasure(".1.3.6.1.4.1.12356.101.10.1.2.1.1.4");
      web_block_count = getMeasure(".1.3.6.1.4.1.12356.101.10.1.2.1.1.5");
      avrequests = getMeasure(".1.3.6.1.4.1.12356.101.10.1.2.1.1.7");
      avtotalbytes = getMeasure(".1.3.6.1.4.1.12356.101.10.1.2.1.1.6");
      
      }
      currList = new ArrayList();
      currList.add(new Double(webfltr_urls));
      currList.add(new Double(prohibitedWebUrls));      
      currList.add(new Double(web_block_count));
      currList.add(new Double(avrequests));
      currList.add(new Double(avtotalbytes));


      if (currList != null && currList.size() > 0) {

        // With no previous readings there is nothing to subtract from, so the else branch reports
        // all -5.
        if (prevList != null && prevList.size() > 0) {

          double n1 = ((Double)currList.get(0)).doubleValue();
          double n2 = ((Double)currList.get(1)).doubleValue();
     	  double n3 = ((Double)currList.get(2)).doubleValue();
          double n4 = ((Double)currList.get(3)).doubleValue();
     	  double n5 = ((Double)currList.get(4)).doubleValue();
    	  double p1 = ((Double)prevList.get(0)).doubleValue();
       	  double p2 = ((Double)prevList.get(1)).doubleValue();
   		  double p3 = ((Double)prevList.get(2)).doubleValue();
          double p4 = ((Double)prevList.get(3)).doubleValue();
     	  double p5 = ((Double)prevList.get(4)).doubleValue();
  
     	  double val1 = -5;
     	  double val2 = -5;
     	  double val3 = -5;
          double val4 = -5;
     	  double val5 = -5;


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
             		
          ArrayList rateValueList = new ArrayList();

          rateValueList.add(new Double(val1));
          rateValueList.add(new Double(val2));
	      rateValueList.add(new Double(val3));
          rateValueList.add(new Double(val4));
          rateValueList.add(new Double(val5));
      
          System.out.println("[FgFnWebFilterTest]  value===>"+rateValueList);
          
          // Reported values follow the same order as currList.
          this.addNewMeasure( rateValueList);
        } else {
          ArrayList rateValueList = new ArrayList();
          rateValueList.add(new Double(-5));
          rateValueList.add(new Double(-5));          
          rateValueList.add(new Double(-5));
          rateValueList.add(new Double(-5));
    	  rateValueList.add(new Double(-5));
          
          System.out.println("[FgFnWebFilterTest]  value===>"+rateValueList);
          
          this.addNewMeasure( rateValueList);
                    
        }
        // Saved on every run that gets this far, including the placeholder run, so the next call
        // always has a baseline.
        prevList = (ArrayList) currList.clone();
       
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }     
  
 /**
  * Parses the rhs value at the last index. It returns -5 when the command fails, when there are no
  * entries, or when the last value is not numeric.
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
