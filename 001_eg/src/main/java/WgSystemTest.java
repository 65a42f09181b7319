/*
 * Polls four SNMP scalar OIDs on each computeMeasures call and reports how much each one grew
 * since the previous call. getMeasure turns each OID into a numeric string, or "-5" on failure,
 * and computeMeasures parses the four strings into currList. prevList keeps the last reading
 * between calls, so the first call has no baseline and reports four -5 values. Differences come
 * from getDiffValue, which returns -5 when a counter fell or the earlier read was negative. Every
 * negative result is then reported as -5.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class WgSystemTest extends EgSnmpGenericTest {
  
public ArrayList currList = new ArrayList();
public ArrayList prevList = new ArrayList();


public WgSystemTest(String argv[]) {
    super(argv);	
    // Four matches the four values in each list passed to addNewMeasure.
    this.setMeasureCount(4);
    isNewDynamicInfoTest = true;
	snmpPortNo =getValueForParam("snmpPort");
	snmpVersion = getValueForParam("snmpVersion");
	community = getValueForParam("snmpCommunity");
}

public void computeMeasures(Hashtable localHash) {
	try {
	   String CpsValue = getMeasure(".1.3.6.1.4.1.3097.6.3.8.0");
       String HTTPCpsValue = getMeasure(".1.3.6.1.4.1.3097.6.3.9.0"); 
       String ActiveUsrVal = getMeasure(".1.3.6.1.4.1.3097.6.3.10.0");   
       String ActiveSvrVal = getMeasure(".1.3.6.1.4.1.3097.6.3.11.0"); 
     
       // new Double(String) throws NumberFormatException on non-numeric text. The outer catch then
       // prints it, adds no measure and leaves prevList unchanged.
       currList = new ArrayList();	   
       currList.add(new Double(CpsValue));
       currList.add(new Double(HTTPCpsValue));
       currList.add(new Double(ActiveUsrVal));
       currList.add(new Double(ActiveSvrVal));
    	   
      
   	   if(currList != null && currList.size() > 0 ){
   		   if(prevList !=null && prevList.size() > 0){	
          	   //get states for CpsValue ==============================
	           double CpsVal1 = ((Double)currList.get(0)).doubleValue();// current read value
	           double CpsVal2 = ((Double)currList.get(1)).doubleValue();// current read value
	           
	           
	           double CpsVal11 = ((Double)currList.get(2)).doubleValue();// current read value
	           double CpsVal22 = ((Double)currList.get(3)).doubleValue();// current read value
	          
	          
	          
	           double prevCpsValue = ((Double)prevList.get(0)).doubleValue();
	           double prevCpsValue1 = ((Double)prevList.get(1)).doubleValue();
	           
	           double prevCpsValue11 = ((Double)prevList.get(2)).doubleValue();
	           double prevCpsValue22 = ((Double)prevList.get(3)).doubleValue();

	    		// Only the first two values are divided by 1024 and then by timeSinceLastTest; the
	    		// last two are reported as raw differences. Example: current 5120 and previous
	    		// 2048 give 3072, then 3.0, then 1.0 if timeSinceLastTest is 3. A -5 from
	    		// getDiffValue becomes about -0.0049, which the clamp below turns back into -5.
	    		double diffrateCpsVal1 = getDiffValue(CpsVal1, prevCpsValue)/1024.0;  	
	    		double diffrateCpsVal2 = getDiffValue(CpsVal2, prevCpsValue1)/1024.0;  	
	    		
	    		double diffrateCpsVal11 = getDiffValue(CpsVal11, prevCpsValue11);  	
	    		double diffrateCpsVal22 = getDiffValue(CpsVal22, prevCpsValue22); 
	    		  	
	    		double snCpsVal1 = diffrateCpsVal1/this.timeSinceLastTest ;
	    		double snCpsVal2 = diffrateCpsVal2/this.timeSinceLastTest ;
	    		
	    		snCpsVal1 = snCpsVal1 < 0 ? -5 : snCpsVal1;  //Set to -5 if value is invalid
	    		snCpsVal2 = snCpsVal2 < 0 ? -5 : snCpsVal2;  //Set to -5 if value is invalid
	    		
	    		diffrateCpsVal11 = diffrateCpsVal11 < 0 ? -5 : diffrateCpsVal11;  //Set to -5 if value is invalid
	    		diffrateCpsVal22 = diffrateCpsVal22 < 0 ? -5 : diffrateCpsVal22;  //Set to -5 if value is invalid
	    		
	    		
	    		
	    		ArrayList value = new ArrayList();
	    		value.add(new Double(snCpsVal1));
	    		value.add(new Double(snCpsVal2));
	    		value.add(new Double(diffrateCpsVal11));
	    		value.add(new Double(diffrateCpsVal22));
	    		       
	    		System.out.println("[WgSystemTest]  value===>"+value);
			    addNewMeasure(value);
		      	  
   		   }else{
   		     ArrayList value = new ArrayList();   		    
   		     value.add(new Double(-5));
   		     value.add(new Double(-5));
   		     value.add(new Double(-5));
   		     value.add(new Double(-5));   		    
   		     System.out.println("[WgSystemTest]  value===>"+value);
   		     addNewMeasure(value);
   		   }
   		   // The copy becomes the baseline that the next call subtracts from.
   		   prevList = (ArrayList)currList.clone();
      	   
         }
   	    
	 
	         
	  }catch (Exception e) {
		  e.printStackTrace();
	  }
	  
	}
	
	public String getMeasure(String oid) {
		  boolean flag = runSnmpCmdForOid(oid);
		  String valueStr = "" ;
		  try{
			  if(flag ){
				  // Each non-blank rhs entry overwrites valueStr, so the last one wins. The loop
				  // runs over lhs.length, so rhs must be at least as long as lhs.
				  for(int i =0; i<lhs.length; i++){
					 if(rhs[i]!=null && rhs[i].trim().length()>0){
					   valueStr =	rhs[i];	 
					 }
				  } 
			  }
			 if(valueStr ==null || valueStr.trim().length()==0){
			   valueStr = "-5";
			 }
			  
		  }catch(Exception e){
			  logToErrorFile("Error", "WgSystemTest error occured in getMeasures for targetHost :" , targetHost);
			  valueStr = "-5";
		  }
		return valueStr;
		  
	}
	/**
	 * Example: v1 100 and v2 40 give 60. v1 30 and v2 40 give -5, as does a v2 of -5 left by a
	 * failed earlier read.
	 */
	private double getDiffValue(double v1, double v2){
	  double diff = -5;
	  try{
	    if((v2 >= 0) && v2 <= v1){
	     diff = v1-v2;
	    }
	  }catch(Exception e){
	    e.printStackTrace();
	  }
	  return diff;
	}




}
