/*
 * Polls seven SNMP scalar OIDs on each computeMeasures call and reports the growth of each since
 * the previous call. getMeasure reduces each OID to one numeric string, with "-5" when nothing
 * usable comes back, and computeMeasures parses the seven strings into currList. prevList carries
 * the last reading across calls. While it is empty, which is the case on the first call, seven -5
 * values are reported. getDiffValue gives -5 for a counter that fell or for an earlier read below
 * zero, and any negative result is reported as -5.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class WgVpnPairTest extends EgSnmpGenericTest {
	
public ArrayList currList = new ArrayList();
public ArrayList prevList = new ArrayList();


public WgVpnPairTest(String argv[]) {
    super(argv);	
    // Seven matches the seven values in each list passed to addNewMeasure.
    this.setMeasureCount(7);
    isNewDynamicInfoTest = true;
	snmpPortNo =getValueForParam("snmpPort");
	snmpVersion = getValueForParam("snmpVersion");
	community = getValueForParam("snmpCommunity");
}

public void computeMeasures(Hashtable localHash) {
	try {
	   String BandWidthUtilVal = getMeasure(".1.3.6.1.4.1.3097.5.1.2.3.0");
       String BytesoutboundVal = getMeasure(".1.3.6.1.4.1.3097.5.1.2.4.0"); 
       String BytesinboundVal = getMeasure(".1.3.6.1.4.1.3097.5.1.2.5.0");   
       String UncompressedBytesoutboundval = getMeasure(".1.3.6.1.4.1.3097.5.1.2.6.0"); 
       String UncompressedBytesOutVal = getMeasure(".1.3.6.1.4.1.3097.5.1.2.7.0"); 
       String PktTransmittedVal = getMeasure(".1.3.6.1.4.1.3097.5.1.2.8.0"); 
       String PktReceivedVal = getMeasure(".1.3.6.1.4.1.3097.5.1.2.9.0"); 
     
       // Parsing with new Double throws NumberFormatException on non-numeric text. The outer catch
       // then prints it, no measure is added and prevList keeps the older reading.
       currList = new ArrayList();	   
       currList.add(new Double(BandWidthUtilVal));
       currList.add(new Double(BytesoutboundVal));
       currList.add(new Double(BytesinboundVal));
       currList.add(new Double(UncompressedBytesoutboundval));
       currList.add(new Double(UncompressedBytesOutVal));
       currList.add(new Double(PktTransmittedVal));
       currList.add(new Double(PktReceivedVal));
      
   	   if(currList != null && currList.size() > 0 ){
   		   if(prevList !=null && prevList.size() > 0){	          		   
	       
      	   //get states for BandWidthUtilVal ==============================
          double BandWidthUtilVal1 = ((Double)currList.get(0)).doubleValue();// current read value
          double BytesoutboundVal2 = ((Double)currList.get(1)).doubleValue();// current read value
          double BytesinboundVal3 = ((Double)currList.get(2)).doubleValue();// current read value
          double UncompressedBytesoutboundval4 = ((Double)currList.get(3)).doubleValue();// current read value
           
          double UncompressedBytesOutVal5 = ((Double)currList.get(4)).doubleValue();// current read value
          double PktTransmittedVal6= ((Double)currList.get(5)).doubleValue();// current read value
          double PktReceivedVal7 = ((Double)currList.get(6)).doubleValue();// current read value
          
          
          double prevBandWidthUtilVal1 = ((Double)prevList.get(0)).doubleValue();
          double prevBytesoutboundVal2= ((Double)prevList.get(1)).doubleValue();
          double prevBytesinboundVal3= ((Double)prevList.get(2)).doubleValue();
          double prevUncompressedBytesoutboundval4= ((Double)prevList.get(3)).doubleValue();                   
          double prevUncompressedBytesOutVal5= ((Double)prevList.get(4)).doubleValue();
          double prevPktTransmittedVal6= ((Double)prevList.get(5)).doubleValue();
          double prevPktReceivedVal7= ((Double)prevList.get(6)).doubleValue();

    		// Only the first two differences are divided by 1024, and none is divided by elapsed
    		// time. Example: previous 4096 and current 6144 give 2048, reported as 2.0. If
    		// getDiffValue returns -5, the quotient is about -0.0049 and the clamp below reports
    		// -5.
    		double diffrateBandWidthUtilVal1 = getDiffValue(BandWidthUtilVal1, prevBandWidthUtilVal1)/1024.0;  	
    		double diffrateBytesoutboundVal2 = getDiffValue(BytesoutboundVal2, prevBytesoutboundVal2)/1024.0; 
    		double diffrateBytesinboundVal3 = getDiffValue(BytesinboundVal3, prevBytesinboundVal3); 
    		double diffrateUncompressedBytesoutboundval4 = getDiffValue(UncompressedBytesoutboundval4, prevUncompressedBytesoutboundval4);
    		double diffrateUncompressedBytesOutVal5 = getDiffValue(UncompressedBytesOutVal5, prevUncompressedBytesOutVal5); 
    		double diffratePktTransmittedVal6 = getDiffValue(PktTransmittedVal6, prevPktTransmittedVal6); 
    		double diffratePktReceivedVal7 = getDiffValue(PktReceivedVal7, prevPktReceivedVal7); 
    		
    		
    		diffrateBandWidthUtilVal1 =  diffrateBandWidthUtilVal1 < 0 ? -5 : diffrateBandWidthUtilVal1 ;
    		diffrateBytesoutboundVal2 = diffrateBytesoutboundVal2 < 0 ? -5 : diffrateBytesoutboundVal2;
    		
    		diffrateBytesinboundVal3 = diffrateBytesinboundVal3 < 0 ? -5 : diffrateBytesinboundVal3;
    		diffrateUncompressedBytesoutboundval4 = diffrateUncompressedBytesoutboundval4 < 0 ? -5 : diffrateUncompressedBytesoutboundval4;
    		diffrateUncompressedBytesOutVal5 = diffrateUncompressedBytesOutVal5 < 0 ? -5 : diffrateUncompressedBytesOutVal5;
    		
    		diffratePktTransmittedVal6 = diffratePktTransmittedVal6 < 0 ? -5 : diffratePktTransmittedVal6;
    		diffratePktReceivedVal7 = diffratePktReceivedVal7 < 0 ? -5 : diffratePktReceivedVal7;
    		
    		
    		
    		// Positions 0 to 6 follow the order of the seven OIDs read above.
    		ArrayList value = new ArrayList();
    		value.add(new Double(diffrateBandWidthUtilVal1));
    		value.add(new Double(diffrateBytesoutboundVal2));
    		value.add(new Double(diffrateBytesinboundVal3));
    		value.add(new Double(diffrateUncompressedBytesoutboundval4));
    		
    		
    		value.add(new Double(diffrateUncompressedBytesOutVal5));  
    		value.add(new Double(diffratePktTransmittedVal6));  
    		value.add(new Double(diffratePktReceivedVal7));  
    		
    		System.out.println("[WgVpnPairTest]  value===>"+value);
		    addNewMeasure(value);
	      	  
   		   }else{
   		     ArrayList value = new ArrayList();   		    
   		     value.add(new Double(-5));
   		     value.add(new Double(-5));
   		     value.add(new Double(-5));
   		     value.add(new Double(-5));
   		     
   		     
   		     value.add(new Double(-5));
   		     value.add(new Double(-5));
   		     value.add(new Double(-5));
   		     
   		     System.out.println("[WgVpnPairTest]  value===>"+value);
   		     addNewMeasure(value);
   		   }
   		   // Saved as the baseline for the next call. This runs after both branches, so the first
   		   // call only primes it.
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
				  // Each non-blank rhs entry replaces valueStr, so the last one is returned,
				  // untrimmed. The loop runs over lhs.length, so rhs must be at least as long as
				  // lhs.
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
			  logToErrorFile("Error", "WgVpnPairTest error occured in getMeasures for targetHost :" , targetHost);
			  valueStr = "-5";
		  }
		return valueStr;
		  
	}
	
	/**
	 * Example: 900 and 300 give 600. 300 and 900 give -5, as does any negative v2, such as an
	 * earlier reading of -5.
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
