/*
 * Gathers message, memory, storage and rate figures from the helper's server output and reports
 * them as one row of twelve values. computeMeasures compares each line's label, the text before
 * the first colon, against fixed names and keeps the text after it. Sizes go through getSize,
 * which turns KB, MB and GB text into a plain number of megabytes, using findAndReplaceString to
 * remove the unit. Every figure starts at -5, so a label that never appears is reported as -5. The
 * row is added only if every value converts to a Double.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;


public class TibEMSSrvMsgTest extends GenericTest
{	//0  doubleValue_pending_msgs   // pending_msgs_size       // doubleValue_message_mem_usage_free
	// 3  message_mem_usage_used      //message_mem_usage_total    // message_mem_usage_occupied
	// 6  message_mem_usage_pooled   // store_sync_size        // store_async_size    // message_mem_fsync_per_sync
	//10  store_inbound_msg_rate               // store_outbound_msg_rate
	private static final int i_measureCount = 12;
	private boolean debug = false;
	EgTibEMSHelper tibEMS = null;
	public TibEMSSrvMsgTest(String[] args)
	{
		super(args);

		setMeasureCount(i_measureCount);
		tibEMS = new EgTibEMSHelper(args);
	
		if (getValueForParam("debug")!= null && getValueForParam("debug").equalsIgnoreCase("true")) {
			debug = true;
	    }
	}

	public void computeMeasures(Hashtable params)
	{
		try
		{
			// -5 is the value reported for any figure whose line is missing or cannot be read.
			String pendMsgs = "-5";
			String pendMsgsSize = "-5";
			String msgMemoryPooled = "-5";
			String messageMemoryUsed = "-5";
			String messageMemoryLimit = "-5";
			String storeSync = "-5";
			String storeAsync = "-5";
			String fsyncPerSync = "-5";
			String inRate = "-5";
			String outRate = "-5";
			String size = "";
			double doubleValue_message_mem_usage_occupied = -5;
			double doubleValue_message_mem_usage_free = -5;
			ArrayList msgserSvr = new ArrayList();
			//Measures
			ArrayList measures = new ArrayList();
			tibEMS.setData();
			ArrayList serverMsgData = tibEMS.getServerData();
			// Starts at index 1 and skips blank lines, so the first line is never matched.
			for (int i = 1; i < serverMsgData.size(); i++) {
		         String data = (String) serverMsgData.get(i);
		         if (data == null || data.trim().length() == 0) {
		        	 continue;
		         }
		         
		         // Only the text between the first and second colon is used as a line's value.
		         StringTokenizer  st = new StringTokenizer((String)serverMsgData.get(i),":");
		         
		        
		         //Pending Messages
		         String label = st.nextToken();
		         if (label != null && label.trim().equalsIgnoreCase("Pending Messages")) {
		       	  // The pending message count is kept as trimmed text and must parse as a number
		       	  // when the row is built.
		       	  String pendingMsgs =  st.nextToken();
		       	  if (pendingMsgs != null) {
		       		  pendMsgs =  pendingMsgs.trim();
		       	  }
		         }
		         
		         // Pending size, pooled memory and both storage sizes all pass through getSize, so
		         // they are reported in megabytes.
		         if (label != null && label.trim().equalsIgnoreCase("Pending Message Size")) {
		        	 String pendingMsgsSizeLine = st.nextToken();
		        	 if (pendingMsgsSizeLine != null) {
		        		 pendMsgsSize = getSize(pendingMsgsSizeLine);
		        	 }
		         }
		         //Message Memory Usage
		         if (label != null && label.trim().equalsIgnoreCase("Message Memory Usage")) {
		        	 String messageMemoryUsage = st.nextToken();
		        	 if (messageMemoryUsage != null) {
		        		 // Upper-casing lets the split find OUT OF whatever its case. The text
		        		 // before it is the used memory, and the text after its six characters is
		        		 // the limit.
		        		 messageMemoryUsage = messageMemoryUsage.toUpperCase().trim();
		        		int index = 0;
		   				try {
		   					int indexOfspace = 0;;
		   					// OUT OF must be found after the first character; otherwise used,
		   					// limit, free and occupied all keep -5.
		   					if ((indexOfspace = messageMemoryUsage.indexOf("OUT OF")) > 0) {
		   						messageMemoryUsed = messageMemoryUsage.substring(0,indexOfspace);
		   						messageMemoryLimit = messageMemoryUsage.substring(indexOfspace+6);
		   						if (messageMemoryUsed != null) {
		   						  messageMemoryUsed = getSize(messageMemoryUsed);
			           			}
			           			if (messageMemoryLimit != null) {
			           			  messageMemoryLimit = getSize(messageMemoryLimit);
			           			}
			           			// For "512 MB OUT OF 1 GB", used is "512" and the limit is
			           			// "1024.0", so free is 512 MB and occupied is 512/1024*100 = 50
			           			// percent.
			           			doubleValue_message_mem_usage_free = new Double(messageMemoryLimit).doubleValue()- new 
											   Double(messageMemoryUsed).doubleValue();
			           			try {
			           				double doubleValue_message_mem_usage_limit_size = Double.parseDouble(messageMemoryLimit);
			           				double doubleValue_message_mem_usage_used = Double.parseDouble(messageMemoryUsed);
			           				// A zero or negative limit leaves occupied at -5 instead of
			           				// dividing by it.
			           				if(doubleValue_message_mem_usage_limit_size > 0) 
			    							doubleValue_message_mem_usage_occupied = ((doubleValue_message_mem_usage_used /
			    											doubleValue_message_mem_usage_limit_size)*100.0);
			    							else
			    							doubleValue_message_mem_usage_occupied =-5;		
			    			     
			           			}
			           			catch(Exception e) {
			           				doubleValue_message_mem_usage_occupied =-5;
			    	                System.out.println("TibEMSSrvMsgTest:"+ e+" "+ doubleValue_message_mem_usage_occupied);
			           			}
		   					}
		   				}
		   				catch (Exception e){
		   					e.printStackTrace();
		   				}
		        	 }
		         }
		         
		         if (label != null && label.trim().equalsIgnoreCase("Message Memory Pooled")) {
					    String messageMemoryPooled = st.nextToken();
					    if (messageMemoryPooled != null) {
					    	msgMemoryPooled = getSize(messageMemoryPooled);
					    }
					}
		         
		         if (label != null && label.trim().equalsIgnoreCase("Synchronous Storage")) {
		        	 String storeSyncSize = st.nextToken();
		        	 if (storeSyncSize != null) {
		        		 storeSync = getSize(storeSyncSize);
		        	 }
		         }
		         if (label != null && label.trim().equalsIgnoreCase("Asynchronous Storage")) {
			        	 String storeAsyncSize = st.nextToken();
			        	 if (storeAsyncSize != null) {
			        		 if (storeAsyncSize != null) {
			        			 storeAsync =  getSize(storeAsyncSize);
			        		 }
			        	 }
		         }
		         
		         // Fsync is reported as 0 when the value is DISABLED, ignoring case, and as 100
		         // for any other text.
		         if (label != null && label.trim().equalsIgnoreCase("Fsync for Sync Storage")) {
			        	 String fsyncPerSyncValue = st.nextToken();
			        	 if (fsyncPerSyncValue != null) {
			        		 if (fsyncPerSyncValue.trim().toUpperCase().equalsIgnoreCase("DISABLED"))
			        			 fsyncPerSync = "0";
			        		 else
			        			 fsyncPerSync =  "100";
			        	 }
		         }
		         if (label != null && label.trim().equalsIgnoreCase("Inbound Message Rate")) {
			        	 String inboundMessageRate = st.nextToken();
			        	 if (inboundMessageRate != null) {
			        		 // Only the first whitespace-separated word of the rate value is kept;
			        		 // an empty value leaves the -5 default.
			        		 StringTokenizer inTT = new StringTokenizer(inboundMessageRate);
			        		 if (inTT != null) {
			        			 if (inTT.countTokens() > 0) {
			        				 String inRate_new = inTT.nextToken();
			        				 if (inRate_new != null)
			        					 inRate = inRate_new.trim();
			        			 }
			        		 }
			        	 }
		         }
		         if (label != null && label.trim().equalsIgnoreCase("Outbound Message Rate")) {
			        	 String outboundMessageRate = st.nextToken();
			        	 if (outboundMessageRate != null) {
			        		  StringTokenizer outTT = new StringTokenizer(outboundMessageRate);
			        		  if (outTT != null) {
			        			 if (outTT.countTokens() > 0) {
			        				 String outRate_new = outTT.nextToken();
			        				 if (outRate_new != null)
			        					 outRate = outRate_new.trim();
			        			 }
			        		 }
			        	 }
		         }
			}	
		
			// 0  doubleValue_pending_msgs   // pending_msgs_size       // doubleValue_message_mem_usage_free
			// 3  message_mem_usage_used      //message_mem_usage_total    // message_mem_usage_occupied
			// 6  message_mem_usage_pooled   // store_sync_size        // store_async_size    // message_mem_fsync_per_sync
			//10  store_inbound_msg_rate               // store_outbound_msg_rate
			measures.add(new Double(pendMsgs));
			measures.add(new Double(pendMsgsSize));
			measures.add(new Double(doubleValue_message_mem_usage_free));			
			// The limit goes into the usage total slot.
			measures.add(new Double(messageMemoryUsed));
			measures.add(new Double(messageMemoryLimit));
			measures.add(new Double(doubleValue_message_mem_usage_occupied));
			measures.add(new Double(msgMemoryPooled));
			measures.add(new Double(storeSync));
			measures.add(new Double(storeAsync));
			measures.add(new Double(fsyncPerSync));
			measures.add(new Double(inRate));
			measures.add(new Double(outRate));
			if (debug) {
	            System.out.println(" Measures: "+measures);
	        }
			addNewMeasure(measures);
		}
		catch (Exception f)
    	{   			
			// Exceptions are only printed, and no row is added for that pass.
			System.out.println("Exception in TibEMSSrvMsgTest.computeMeasure():"+ f.toString());
			f.printStackTrace();
    	}	
	}
	/**
	 * Turns a size into megabytes as text: KB is divided by 1024, GB is multiplied by 1024, MB is
	 * kept, and text with none of these units is returned upper-cased and trimmed. KB is tested
	 * first, then GB, then MB. Null or blank input gives -5, as do KB or GB values that fail to
	 * parse. For example "2048 KB" gives "2.0" and "1.5 GB" gives "1536.0".
	 */
	private String getSize(String size) {
	       String returnValue = "-5";
	       
	       if (size == null || size.trim().length() == 0)
	       return returnValue;
	       
	       String givenSize = size.trim().toUpperCase();
	       
	       if (givenSize.indexOf("KB") != -1) {
	    	   givenSize = findAndReplaceString(givenSize,"KB"," ");
	    	   try {
	    		   if (givenSize != null) {
	    			   givenSize = givenSize.trim();
	    			   double values = Double.parseDouble(givenSize)/1024;
	    			   returnValue = values+"";
	    		   }
	    	   }
	    	   catch (Exception e) {
	    		   returnValue = "-5";
	    	   }
	       }
	       else if (givenSize.indexOf("GB") != -1) {
	    	   givenSize = findAndReplaceString(givenSize,"GB"," ");
	    	   try {
	    		   if (givenSize != null) {
	    			   givenSize = givenSize.trim();
	    			   double values = Double.parseDouble(givenSize)*1024;
	    			   returnValue = values+"";
	    		   }
	    	   }
	    	   catch (Exception e) {
	    		   returnValue = "-5";
	    	   }
	       } else if (givenSize.indexOf("MB") != -1) {
	    	   givenSize = findAndReplaceString(givenSize,"MB"," ");
	    	   returnValue = givenSize.trim();
	       } else {
	    	   returnValue = givenSize;
	       }
	       return returnValue;
	     }
	
	/**
	 * Replaces every occurrence of fromStr in tgtStr with toStr, working left to right. It appends
	 * the text before each match plus toStr, then continues after the match and finally appends
	 * the rest; "12KB" with KB replaced by a space becomes "12 ".
	 */
	private String  findAndReplaceString(String tgtStr, String fromStr, String toStr)
    {
        String          fin = null;
        String          tmp = tgtStr;
        StringBuffer    sb = new StringBuffer();
        int             matchPos;
        int             matchLen;


        matchLen = fromStr.length();

        while ( ( matchPos=tmp.indexOf( fromStr ) ) >= 0 )
        {  sb.append( tmp.substring( 0, tmp.indexOf( fromStr )) + toStr );
           tmp = tmp.substring( matchPos+matchLen, tmp.length());
        }
        
        if ( tmp.length() > 0 )
           sb.append(  tmp );

		fin = sb.toString();
		
		return fin;
     }
	/**
	 * Runs one pass from the command line with an empty parameter table.
	 */
	public static void main(String [] args)
	{
		GenericTest t = null;
		t = new TibEMSSrvMsgTest(args);
		t.computeMeasures(new Hashtable());
	}

}
