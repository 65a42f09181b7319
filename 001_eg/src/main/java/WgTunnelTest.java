/*
 * Polls a table of tunnel rows over SNMP and reports, per tunnel id, how much ten counters grew
 * since the previous call. getMeasure fetches one column as a Hashtable from row key to trimmed
 * value, with "-5" for blank values. computeMeasures joins the columns on that row key and parses
 * ten numbers per row into curhash, keyed by the tunnel id read from the first column. A second
 * pass compares each curhash entry with prevhash, the copy kept from the previous call. It passes
 * ten differences to addNewMeasure keyed by tunnel id, or ten -5 values when no baseline exists,
 * and then replaces prevhash with a copy of curhash.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class WgTunnelTest extends EgSnmpGenericTest {

  /**
   * curhash is cleared at the start of each cycle, so a tunnel that disappears is no longer
   * reported.
   */
  public Hashtable curhash = new Hashtable();
  /**
   * Holds the previous call's lists of ten parsed Doubles, keyed by tunnel id. It stays empty
   * until the first call that finds a tunnel, so that call reports -5 for each tunnel.
   */
  public Hashtable prevhash = new Hashtable();
 
  
	public WgTunnelTest(String argv[]) {
		super(argv);		
		// Ten matches the ten values in every list handed to addNewMeasure.
		this.setMeasureCount(10);
		isNewDynamicInfoTest = true;		 
		 snmpPortNo =getValueForParam("snmpPort");
		 snmpVersion = getValueForParam("snmpVersion");
		 community = getValueForParam("snmpCommunity");
	}

	 public void computeMeasures(Hashtable localHash) {
		  try {  			 
			  // The values of this column, not its row keys, become the curhash keys. Every other
			  // column is looked up by the same row key below.
			  Hashtable TIDsample = getMeasure(".1.3.6.1.4.1.3097.6.5.1.2.1.1.0");	
				Hashtable BytesReceivesample = getMeasure(".1.3.6.1.4.1.3097.6.5.1.2.1.28.0");
				Hashtable BytesSentsample = getMeasure(".1.3.6.1.4.1.3097.6.5.1.2.1.29.0");
				Hashtable TotalBytesReceivesample = getMeasure(".1.3.6.1.4.1.3097.6.5.1.2.1.30");
				Hashtable TotalBytesSentsample = getMeasure(".1.3.6.1.4.1.3097.6.5.1.2.1.31");
				Hashtable TxDatasample = getMeasure(".1.3.6.1.4.1.3097.6.5.1.2.1.32");
				Hashtable RxDatasample = getMeasure(".1.3.6.1.4.1.3097.6.5.1.2.1.33");
				Hashtable TxUncompressedDatasample = getMeasure(".1.3.6.1.4.1.3097.6.5.1.2.1.34");
				Hashtable RxUncompressedDatasample = getMeasure(".1.3.6.1.4.1.3097.6.5.1.2.1.36");
				Hashtable CompressionTxsample = getMeasure(".1.3.6.1.4.1.3097.6.5.1.2.1.37");
				Hashtable CompressionRxsample = getMeasure(".1.3.6.1.4.1.3097.6.5.1.2.1.38");
		    	  	
				  	  
		  	
		  	  // Data Rate 	 	 	 
			   String TID = "";			 	  
			 
			   String BytesReceiveVal = "";	
			   String BytesSentVal = ""; 
			   String TotalBytesReceiveVal = "";	
			   String TotalBytesSentVal = ""; 
			   String TxDataVal = ""; 
			   String RxDataVal = ""; 
			   String TxUncompressedDataVal = "";
			   String RxUncompressedDataVal = "";
			   String CompressionTxVal = ""; 
			   String CompressionRxVal = "";
			
		    
			   // An empty tunnel-id table adds nothing.
			   curhash.clear();
			   Enumeration enumeration = TIDsample.keys();
			   while(enumeration.hasMoreElements()){
			      // Hashtable enumeration order is unspecified. If two rows return the same tunnel
			      // id, whichever row is visited later replaces the other in curhash.
			      String key = (String)enumeration.nextElement();
			      // the tunnel id is the value returned for the index
			      TID = (String)TIDsample.get(key);
			      
			      
			     // A row key missing from a column's table gives null here, and the checks below
			     // turn that null into "-5".
			     BytesReceiveVal = (String)	BytesReceivesample.get(key);
			     BytesSentVal = (String)	BytesSentsample.get(key);
			     TotalBytesReceiveVal = (String)	TotalBytesReceivesample.get(key);
			     TotalBytesSentVal = (String)	TotalBytesSentsample.get(key);
			     TxDataVal = (String)TxDatasample.get(key);
			     RxDataVal = (String)RxDatasample.get(key);
			     TxUncompressedDataVal= (String)TxUncompressedDatasample.get(key);
			     RxUncompressedDataVal= (String)RxUncompressedDatasample.get(key);
			     CompressionTxVal= (String)CompressionTxsample.get(key);
			     CompressionRxVal= (String)CompressionRxsample.get(key);
			    
			     
			     // Set Value to -5 if value is null
			     if(BytesReceiveVal == null){BytesReceiveVal ="-5";}
			     if(BytesSentVal == null){BytesSentVal ="-5";}
			     if(TotalBytesReceiveVal == null){TotalBytesReceiveVal ="-5";}
			     if(TotalBytesSentVal == null){TotalBytesSentVal ="-5";}
			     if(TxDataVal == null){TxDataVal ="-5";}
			     if(RxDataVal == null){RxDataVal ="-5";}
			     if(TxUncompressedDataVal == null){TxUncompressedDataVal ="-5";}  
			     if(RxUncompressedDataVal == null){RxUncompressedDataVal ="-5";}
			     if(CompressionTxVal == null){CompressionTxVal ="-5";}
			     if(CompressionRxVal == null){CompressionRxVal ="-5";}	
			   	 
			     
				  
			      // Positions 0 to 9 follow the order of the ten columns above, and the second
			      // pass reads them back by index. new Double throws NumberFormatException on
			      // non-numeric text; the call then ends in the outer catch with curhash partly
			      // filled and prevhash untouched.
			      ArrayList value = new ArrayList();
				  value.add(new Double(BytesReceiveVal));
				  value.add(new Double(BytesSentVal));
				  value.add(new Double(TotalBytesReceiveVal));
				  value.add(new Double(TotalBytesSentVal));
				  value.add(new Double(TxDataVal));
				  value.add(new Double(RxDataVal));
				  value.add(new Double(TxUncompressedDataVal));
				  value.add(new Double(RxUncompressedDataVal));
				  value.add(new Double(CompressionTxVal));
				  value.add(new Double(CompressionRxVal));
				   
				  
				  curhash.put(TID,value);
				 
				  
				  
			   }
			  
		  
					  
			 	      	  
	      	  // When no tunnel was found, this block is skipped: nothing is reported and prevhash
	      	  // keeps the older baseline.
	      	  if(curhash != null && curhash.size() > 0){
	      		  Enumeration mapEnumeration = curhash.keys();	      		
	           	   while(mapEnumeration.hasMoreElements()){	           		  	           		  
	           		  String rtid = (String)mapEnumeration.nextElement();
	           		  // prevhash is empty only before the first call that stored tunnels. On that
	           		  // call every tunnel takes the else branch and reports ten -5 values.
	           		  if(prevhash !=null && prevhash.size() > 0){
		           		  ArrayList tabval = new ArrayList();
		           		 // get status for the corresponding tid	
		           		  ArrayList prevtid =(ArrayList)prevhash.get(rtid);
		           		  ArrayList currtid =(ArrayList)curhash.get(rtid);
		           		  
		           		 
		           		  // A tunnel absent from the previous call has no baseline and is left out
		           		  // of this call's report. It is reported from the next call onward.
		           		  if(prevtid == null ){
		           		    continue;
		           		  }
		    		
		    		//get states for BytesReceiveVal ==============================
		    		
			           double BytesReceiveVal1= ((Double)currtid.get(0)).doubleValue();// current read value
			          
		    		double prevBytesReceiveVal1 = ((Double)prevtid.get(0)).doubleValue();
		    		
		            //get states form BytesSentVal===================================
			           double BytesSentVal2= ((Double)currtid.get(1)).doubleValue();// current read value
			      	 		
		    		double prevBytesSentVal2 = ((Double)prevtid.get(1)).doubleValue();
		    		
		    		//get states form TotalBytesReceiveVal===================================
			           double TotalBytesReceiveVal3= ((Double)currtid.get(2)).doubleValue();// current read value
		    				   			
		    		double prevTotalBytesReceiveVal3 = ((Double)prevtid.get(2)).doubleValue();
		    		
		    		//get states form TotalBytesSentVal===================================
			           double TotalBytesSentVal4= ((Double)currtid.get(3)).doubleValue();// current read value
		    		 
		    		double prevTotalBytesSentVal4 = ((Double)prevtid.get(3)).doubleValue();
		    		
		    		//get states form TxDataVal===================================
			           double TxDataVal5= ((Double)currtid.get(4)).doubleValue();// current read value
		    		 
		    		double prevTxDataVal5 = ((Double)prevtid.get(4)).doubleValue();
		    		
		    		//get states form RxDataVal===================================
			           double RxDataVal6= ((Double)currtid.get(5)).doubleValue();// current read value
		    		 
		    		double prevRxDataVal6 = ((Double)prevtid.get(5)).doubleValue();
		    		
		    		//get states form TxUncompressedDataVal===================================
			           double TxUncompressedDataVal7 = ((Double)currtid.get(6)).doubleValue();// current read value
		    		 
		    		double prevTxUncompressedDataVal7 = ((Double)prevtid.get(6)).doubleValue();
		    		
		    		//get states form RxUncompressedDataVal==================================
			           double RxUncompressedDataVal8 = ((Double)currtid.get(7)).doubleValue();// current read value
		    		 
		    		double prevRxUncompressedDataVal8 = ((Double)prevtid.get(7)).doubleValue();
		    		
		    		//get states CompressionTxVal ==============================
			           double CompressionTxVal9 = ((Double)currtid.get(8)).doubleValue();// current read value
		    		 
		    		double prevCompressionTxVal9 = ((Double)prevtid.get(8)).doubleValue();
		    		
		    		//get states CompressionRxVal ==============================
			           double CompressionRxVal10 = ((Double)currtid.get(9)).doubleValue();// current read value
		    		 
		    		double prevCompressionRxVal10 = ((Double)prevtid.get(9)).doubleValue();
		    		
		    		
		    		// Only the first two differences are scaled by 1024; the other eight are raw,
		    		// and none is divided by elapsed time. Example: previous 10240 and current
		    		// 20480 give 10240, reported as 10.0. When getDiffValue returns -5, the
		    		// division gives about -0.0049, which the clamp below turns back into -5.
		    		double diffrateBytesReceiveVal1 = (getDiffValue(BytesReceiveVal1, prevBytesReceiveVal1))/1024.0;  	
		    		double diffrateBytesSentVal2 = (getDiffValue(BytesSentVal2, prevBytesSentVal2))/1024.0;  	
		    		double diffrateTotalBytesReceiveVal3 = getDiffValue(TotalBytesReceiveVal3, prevTotalBytesReceiveVal3);  	
		    		double diffrateTotalBytesSentVal4 = getDiffValue(TotalBytesSentVal4, prevTotalBytesSentVal4);  
		    		double diffrateTxDataVal5 = getDiffValue(TxDataVal5, prevTxDataVal5);  
		    		double diffrateRxDataVal6 = getDiffValue(RxDataVal6, prevRxDataVal6); 
		    		double diffrateTxUncompressedDataVal7 = getDiffValue(TxUncompressedDataVal7, prevTxUncompressedDataVal7); 
		    		double diffrateRxUncompressedDataVal8 =getDiffValue(RxUncompressedDataVal8, prevRxUncompressedDataVal8);  
		    		double diffrateCompressionTxVal9 = getDiffValue(CompressionTxVal9, prevCompressionTxVal9); 
		    		double diffrateCompressionRxVal10 = getDiffValue(CompressionRxVal10, prevCompressionRxVal10);  
	
	    		
	    		  	
		    		diffrateBytesReceiveVal1 = diffrateBytesReceiveVal1 < 0 ? -5 : diffrateBytesReceiveVal1;  //Set to -5 if value is invalid
		    		diffrateBytesSentVal2 = diffrateBytesSentVal2 < 0 ? -5 : diffrateBytesSentVal2;  //Set to -5 if value is invalid
		    		diffrateTotalBytesReceiveVal3 = diffrateTotalBytesReceiveVal3 < 0 ? -5 : diffrateTotalBytesReceiveVal3;  //Set to -5 if value is invalid
		    		diffrateTotalBytesSentVal4 = diffrateTotalBytesSentVal4 < 0 ? -5 : diffrateTotalBytesSentVal4;  //Set to -5 if value is invalid
		    		diffrateTxDataVal5 = diffrateTxDataVal5 < 0 ? -5 : diffrateTxDataVal5;  //Set to -5 if value is invalid
		    		diffrateRxDataVal6 = diffrateRxDataVal6 < 0 ? -5 : diffrateRxDataVal6;  //Set to -5 if value is invalid
		    		diffrateTxUncompressedDataVal7 = diffrateTxUncompressedDataVal7 < 0 ? -5 : diffrateTxUncompressedDataVal7;  //Set to -5 if value is invalid
		    		diffrateRxUncompressedDataVal8 = diffrateRxUncompressedDataVal8 < 0 ? -5 : diffrateRxUncompressedDataVal8;  //Set to -5 if value is invalid
		    		diffrateCompressionTxVal9 = diffrateCompressionTxVal9 < 0 ? -5 : diffrateCompressionTxVal9;  //Set to -5 if value is invalid
		    		diffrateCompressionRxVal10 = diffrateCompressionRxVal10 < 0 ? -5 : diffrateCompressionRxVal10;  //Set to -5 if value is invalid

		 
		    		// Same order as the parsed columns, so position i of the measure is the change
		    		// in column i.
		    		tabval.add(new Double(diffrateBytesReceiveVal1));
		    		tabval.add(new Double(diffrateBytesSentVal2));
		    		tabval.add(new Double(diffrateTotalBytesReceiveVal3));
		    		tabval.add(new Double(diffrateTotalBytesSentVal4));
		    		tabval.add(new Double(diffrateTxDataVal5));
		    		tabval.add(new Double(diffrateRxDataVal6));
		    		tabval.add(new Double(diffrateTxUncompressedDataVal7));
		    		tabval.add(new Double(diffrateRxUncompressedDataVal8));
		    		tabval.add(new Double(diffrateCompressionTxVal9));	
		    		tabval.add(new Double(diffrateCompressionRxVal10)); 
		    		
		    		System.out.println("[WgTunnelTest]  value===>"+tabval);
				    this.addNewMeasure(rtid,tabval);


	           		  }else{
	           			 // Ten -5 values, one per measure, stand for a tunnel with no baseline
	           			 // yet.
	           			 ArrayList tabval = new ArrayList();
	           			 tabval.add(new Double(-5));
	           			 tabval.add(new Double(-5));
	           			 tabval.add(new Double(-5));
	           			 tabval.add(new Double(-5));
	           			 tabval.add(new Double(-5));
	           			 tabval.add(new Double(-5));
	           			 tabval.add(new Double(-5));
	           			 tabval.add(new Double(-5));
	           			 tabval.add(new Double(-5));	           			 	
	           			 tabval.add(new Double(-5));	           		
	 		    		 System.out.println("[WgTunnelTest]  value===>"+tabval);
					    this.addNewMeasure(rtid,tabval);
	           		  }
               	  
	           	     
	       		    
	           	  }
	           	 // A shallow copy. curhash is cleared on the next call, but each row builds a new
	           	 // ArrayList, so the lists shared with prevhash are never altered.
	           	 prevhash = (Hashtable)curhash.clone();
           	  
      	  }
	         
	  }catch (Exception e) {
	    e.printStackTrace();
	  }
	  
	}
	
	/**
	 * Every lhs entry becomes a key, so the table has one entry per returned row. When
	 * runSnmpCmdForOid returns false the table is empty. When an exception is caught and logged,
	 * it holds only the rows stored before the exception.
	 */
	public Hashtable getMeasure(String oid) {
		  boolean flag = runSnmpCmdForOid(oid);
		 Hashtable table = new Hashtable();
		  String keyStr = "" ;
		  String valueStr = "" ;
		  try{
			  if(flag ){
				  for(int i =0; i<lhs.length; i++){
				     keyStr =lhs[i];   
					 if(rhs[i]!=null && rhs[i].trim().length()>0){
					   valueStr =rhs[i].trim();	 
					 }else{
					   valueStr = "-5";	 
					 }
				     table.put(keyStr, valueStr);
				  } 
			  }
			  
		  }catch(Exception e){
			  logToErrorFile("Error", "WgTunnelTest error occured in getMeasures for targetHost :" , targetHost);
		  }
		return table;
		  
	}
	
	/**
	 * Returns v1 - v2 only when the earlier reading v2 is non-negative and not above v1; otherwise
	 * it returns -5. Example: 500 and 200 give 300, while 100 and 200 give -5, as does an earlier
	 * reading of -5.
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
