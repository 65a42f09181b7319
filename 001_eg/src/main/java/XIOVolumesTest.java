/*
 * Polls an XtremIO cluster for per-volume statistics and turns them into 17 measures per volume on
 * each cycle. debugComputeMeasures asks getVolumes for a table of volume names to links, fetches
 * each volume's JSON through getvolumesData into a list of up to 18 doubles, and derives two rates
 * by comparing the accumulated read count and written size with the list kept in prevHash from the
 * previous cycle. On the first cycle, or for a volume absent last cycle, the values that cannot be
 * derived are sent as -5. Results go to addNewMeasure unless running in debug mode, and index 17,
 * the logical block size, is stored as text in volumeSizeDDHT for XIOVolumesTest_DD.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Monitors the real time statistics of the volumes of an XtremIO device.
 * 
 * Per volume this collects bandwidth (aggregated, read, write), IOPS (aggregated, read, write),
 * latency (read, write, average), LUN mappings, destination snaps and space utilization,
 * plus the per-second rates of reads and written size between two measure cycles.
 * The logical block size is kept for the data deposit.
 */
public class XIOVolumesTest extends XtremIOBase {
    /**
     * Raw lists from the last cycle that collected any data, keyed by volume name. The whole table
     * is replaced at the end of each such cycle, so a volume that disappears is no longer
     * compared.
     */
    private Hashtable prevHash = new Hashtable();
    /**
     * Maps each volume name to a one-element list holding the logical block size as a string, or
     * "-" when it could not be read. XIOVolumesTest_DD reads this table directly.
     */
    public Hashtable volumeSizeDDHT = new Hashtable();
      
    /**
     * Starts empty and is filled once, from EgTesterInfo, by the first constructor to run; being
     * static, its value is shared by every instance.
     */
    private static String fieldSep = new String("");
    /**
     * Lock object that guards the one-time setup of fieldSep.
     */
    private static String sync0 = new String("x");
    /**
     * Matches the list built per volume: 15 copied values plus the read rate and the write-size
     * rate.
     */
    private static final int XTREM_IO_VOLUMES_MEASURE_COUNT = 17;
    
    public XIOVolumesTest(String[] args) {
    	super(args) ;

    	try
    	{
    		
	    	   // Tells the base class how many values each list passed to addNewMeasure carries.
	    	   setMeasureCount(XTREM_IO_VOLUMES_MEASURE_COUNT) ;
	        
	    	   
	           if(fieldSep.length()==0){
	            	synchronized(sync0){
	           	  // Checked again inside the lock, so a second constructor that waited on sync0
	           	  // finds the value already set and does not query EgTesterInfo again.
	           	  if(fieldSep.length()==0){
	                   // must be the first invocation of a XIOVolumesTest
	                   // instance
	                   fieldSep = (new EgTesterInfo("agent")).getDDSeparator1() ;
	           	  }
	            	}
	            }
    	}catch(Exception e)
    	{
		     // A failure here is only logged, and the instance is still built, with fieldSep
		     // possibly still empty.
		     printOut("Error in constructor "+e.toString());
		     putErrorMessageToLogfile("Error in constructor "+e.toString());
    	}
    }
    public void freeTest() {
    	// Drops the stored block sizes, so the data deposit class finds nothing until the next
    	// cycle refills the table; prevHash is kept, so rates continue across this call.
    	volumeSizeDDHT = new Hashtable() ;
   }
    /**
     * Runs one measure cycle; with isDebug true, everything is fetched, computed and printed, but
     * nothing is passed to addNewMeasure. An exception raised before prevHash is reassigned leaves
     * the previous baseline in place and ends the cycle in the catch at the bottom.
     */
    public void debugComputeMeasures(Hashtable params, boolean isDebug) {
    	try
    	{
    		long startTime1 = System.currentTimeMillis();
	      	
	       	printOut("Before getVolumes API call ");
	    	 
	    	// A null table would throw on keys() and end the cycle in the catch below.
	    	Hashtable volumesDataHashtable =  getVolumes();

	    	long endTime1 = System.currentTimeMillis();
	    	
	    	long timeTakenToAPICall= (endTime1-startTime1);
	    	printOut("After getVolumes API call and total time took for this API call (millis):"+timeTakenToAPICall);
	    	
	    	// Volume name to the 17-value list that is finally sent.
	    	Hashtable measureHashtable=new Hashtable();
	    	
	    	
	    	// Volume name to the raw list fetched this cycle; a volume whose fetch gave an empty
	    	// list is left out and gets no measures this cycle.
	    	Hashtable freshdataHashtable = new Hashtable();
			double prevTotal = 0.0;
			double currTotal = 0.0;
			double writeBandwidth = 0.0;
			double towRound = -5;
			double iops = 0.0 ;
			double readIops = 0.0 ;
			double writeIops = 0.0 ;
			double towRound5 = -5;
			String percentUsed = "";
   
			printOut(new StringBuffer().append("volumesDataHashtable").append(volumesDataHashtable).toString(), false);
	    	Enumeration volumeNames =  volumesDataHashtable.keys();
	    	ArrayList fieldArray = new ArrayList();
	    	while(volumeNames != null && volumeNames.hasMoreElements()){
	    		
	    		String volumeName = (String)volumeNames.nextElement();
	    		String volumeUrl = (String)volumesDataHashtable.get(volumeName);
	    		
	    		// For API versions above 1, the last path segment of the link is replaced by a
	    		// name and cluster query; for example, .../volumes/7 for volume db1 becomes
	    		// .../volumes?name=db1&cluster-name= followed by monitoredCluster.
	    		if(volumeUrl.lastIndexOf("/")> -1 && (xioAPIVersion > 1))
	    		{
	    			String tempHrefData =volumeUrl;
	    				volumeUrl = tempHrefData.substring(0,tempHrefData.lastIndexOf("/"));
	    			printOut("Temp href :"+volumeUrl);
	    			volumeUrl =volumeUrl+"?name="+volumeName+"&cluster-name="+monitoredCluster;	
	    		}
	    			
	    		printOut(new StringBuffer().append("volumes Name  :").append(volumeName).append(" href  :").append(volumeUrl).toString(), true);
	    		
	    		ArrayList volumeDataArray = getvolumesData(volumeUrl) ;
	    		
	    		if(volumeDataArray != null && !volumeDataArray.isEmpty() && volumeDataArray.size() > 0   ) {
			    	freshdataHashtable.put(volumeName,volumeDataArray);
	    		}
	    	}
	    	printOut(new StringBuffer().append("volumesDataHashtable  ").append(freshdataHashtable).toString(), true);
	    	

	    	
	    	if( freshdataHashtable != null && !freshdataHashtable.isEmpty() && freshdataHashtable.size() > 0   ){
	    		// previous cycle data exists, so rates can be computed
	    		if(prevHash !=null && !prevHash.isEmpty() && prevHash.size() != 0)
	    		{
	    			ArrayList dataArrayList  =  new ArrayList() ;
	    			Enumeration newVolumeNames =  freshdataHashtable.keys();
	    			
	    			while(newVolumeNames != null && newVolumeNames.hasMoreElements())
	    			{
	    			
	    				ArrayList samsung=new ArrayList();
	    				String newVolumeName = (String)newVolumeNames.nextElement();
						
						ArrayList dataArrayList1 = (ArrayList)prevHash.get(newVolumeName);
						ArrayList totaldataArrayList1 = (ArrayList)freshdataHashtable.get(newVolumeName);
						
						// Only volumes that were also seen last cycle get rates; the else branch
						// logs the gap and sends 17 values of -5.
						if(dataArrayList1 != null && !dataArrayList1.isEmpty() && dataArrayList1.size() != 0)
		    			{
		    			// Indices 0 to 14 are copied unchanged. A short list, left when
		    			// getvolumesData stopped on an exception, or an entry that is not a Double
		    			// gives -5 for that slot.
		    			for(int i=0;i<15;i++)
		    			{
	    				try{
	    					samsung.add((Double)totaldataArrayList1.get(i));
	    				}catch(Exception ex)
	    				{
	    					samsung.add(new Double(-5));
	    				}
		    					
		    			}
		    			
		    			
		    			 try
		 	    	    	  {
		    					 // The previous cycle's accumulated read count; currTotal holds
		    					 // the current one.
		    					 prevTotal = (Double)dataArrayList1.get(15);
		    					  }catch(Exception ex)
			    				{
			    					prevTotal = -5;
			    				}
		    			
		    			 try
			 	    	    	 {
		    				 currTotal = (Double)totaldataArrayList1.get(15);
		    				 }catch(Exception ex){
		 	    				currTotal = -5;
		 	    			}
		    			
		    			 // A negative sample on either side, such as the -5 fallback, yields -5
		    			 // instead of a bogus delta. A counter that goes backwards gives a
		    			 // negative delta, which also leads to -5 further down.
		    			 if(prevTotal>= 0 && currTotal>= 0	)
		    			towRound = currTotal-prevTotal ;
		    			 else
		    				 towRound=-5;
		    			
		    			 // Index 16 holds the accumulated written size, which gets the same
		    			 // fallback and sign check as the read count.
		    			 try
		 	    	    	  {
		    			 prevTotal = (Double)dataArrayList1.get(16);
		    	    	  }catch(Exception ex)
		    				{
		    					prevTotal = -5;
		    				}
		    			
		    			 try
			 	    	    	  {
		    			 currTotal = (Double)totaldataArrayList1.get(16);
			    	    	}catch(Exception ex)
		    				{
		    					currTotal = -5;
		    				}
		    			
		    			 if(prevTotal>= 0 && currTotal >= 0)
							towRound5 = (currTotal-prevTotal);

		    			 else
		    				 towRound5=-5;
		    			
		    			double temp2Round3 = -5 ;
	   		    		 double temp2Round4 = -5 ;
	   		    		 
	   		    	 // Rates need a positive interval; when timeSinceLastTest is zero or negative,
	   		    	 // both stay -5. For example, reads of 1000 then 1600 over an interval of 300
	   		    	 // give 2.0, and written sizes of 1024000 then 1331200 give 307200/1024 = 300,
	   		    	 // which over 300 gives 1.0 before roundDouble with 2 is applied.
	   		    	 if(timeSinceLastTest > 0){
	   		    		 if(towRound >= 0){
	   		    			temp2Round3 = (towRound/timeSinceLastTest) ;
	   		    		 }
	   		    		 double roundWriteLatency = 0.0 ;
	   		    		 
	   		    		 if(towRound5 >= 0){
	   		    			temp2Round4 = roundDouble((towRound5/1024)/timeSinceLastTest,2) ;
	   		    		 }
	   		    	 }

	  			// Appended as slots 15 and 16, which brings the list to
	  			// XTREM_IO_VOLUMES_MEASURE_COUNT.
	  			samsung.add(new Double(temp2Round3));
    			samsung.add(new Double(temp2Round4));
    			
    			measureHashtable.put(newVolumeName,samsung);
    			
    			}else{
	    			putErrorMessageToLogfile(new StringBuffer().append("  key :[").append(newVolumeName).append("] missing this measure cycle so assinging default values ").toString());
	    			for(int i=0;i<XTREM_IO_VOLUMES_MEASURE_COUNT;i++)
		    			{
	    				samsung.add(new Double(-5));
		    					
		    			}
	    			measureHashtable.put(newVolumeName,samsung);
    			}
	    			// The block size is recorded for every volume in this cycle's data, whether or
	    			// not rates were computed for it.
	    			percentUsed = "" ;
	    			
	    		 try
				{
				 
	    			// Index 17 holds the logical block size. A short list or a wrong type leaves "-"
	    			// instead.
	    			Double value = (Double)totaldataArrayList1.get(17);
				
	    			percentUsed = ""+value;
	    		     
	    		}
	    		catch(Exception de){
	    		   	percentUsed = "-";
	    		}
	    		 
	    		 ArrayList subHash2 = new ArrayList();
	    		 subHash2.add(percentUsed);
	    		 // Overwrites any earlier entry; entries for volumes gone from the cluster stay
	    		 // until freeTest replaces the table.
	    		 volumeSizeDDHT.put(newVolumeName, subHash2);
	    		}
	    			 // Becomes the baseline for the next cycle.
	    			 prevHash = freshdataHashtable;
	    			
	    			
	    		}else{
    				// First cycle with data: the baseline is stored now, and the directly read
    				// values are sent with -5 in both rate slots.
    				prevHash = freshdataHashtable;
    				Enumeration prevVolumeNames =  freshdataHashtable.keys();  
	    			ArrayList dataArrayList = null;
	    			while(prevVolumeNames != null && prevVolumeNames.hasMoreElements()){
	    				dataArrayList = new ArrayList();
						String prevVolumeName = (String)prevVolumeNames.nextElement();						
						ArrayList totaldataArrayList1 = (ArrayList)freshdataHashtable.get(prevVolumeName);
						
		    			for(int i=0;i<15;i++)
		    			{
	    				try{
	    					dataArrayList.add((Double)totaldataArrayList1.get(i));
	    				}catch(Exception ex)
	    				{
	    					dataArrayList.add(new Double(-5));
	    				}
		    					
		    			}
						
		    			// No previous cycle values, so the rate measures get default values
	    			for(int i=15;i<XTREM_IO_VOLUMES_MEASURE_COUNT;i++)
					    			{
						dataArrayList.add(new Double(-5));
					    			}
		    			
	    			measureHashtable.put(prevVolumeName,dataArrayList);
	    			percentUsed = "" ;
		    		 try
		 			{
		    		 Double value = (Double)totaldataArrayList1.get(17);
	 			
		 			 percentUsed = ""+value;
		 		}
		 		catch(Exception de){
		 		      percentUsed = "-";
		 		}

		    		 ArrayList subHash =  new ArrayList();
		    		 subHash.add(percentUsed);
		    		 volumeSizeDDHT.put(prevVolumeName, subHash);
	    			}
	    			printOut("prevHashtable is null ");
	    			putWarningMessageToLogfile("prevHashtable is null ");
	    		}
	    	}else
	    	{
				// With no fresh data, prevHash keeps the older sample and measureHashtable stays
				// empty, so nothing is sent.
				printOut("Could not collect the data  ");
				putWarningMessageToLogfile("Could not collect the data  ");
	    		
	    	}
	    	
	    	// Only a warning; the send loop below then has nothing to iterate.
	    	if(measureHashtable== null || measureHashtable.isEmpty() || measureHashtable.size() == 0  ){
	    		
	    		putWarningMessageToLogfile("measureHashtable value null ,So could not send measure data for this measure cycle  ");
	    		
	    	}
	    	
	    	Enumeration sendVolumeNames =  measureHashtable.keys();
	    	while(sendVolumeNames != null && sendVolumeNames.hasMoreElements()){
	    		
	    		String sendVolumeName = (String)sendVolumeNames.nextElement();
	    		ArrayList addHashArrayList = (ArrayList)measureHashtable.get(sendVolumeName);
	    		if (debug){
	    		printOut(new StringBuffer().append("Key   :").append(sendVolumeName).toString());
	    		printOut(new StringBuffer().append("Value :").append(addHashArrayList).toString());}

	    		// In debug mode the lists are only printed.
	    		if(!isDebug)
	    			addNewMeasure(sendVolumeName, addHashArrayList) ;
	    	}
	    	
	    	//Data deposit source DD 
	    	if(debug)
	    		printOut("DD data ");
	    	
	    	// Only prints the stored block sizes when debug is set; XIOVolumesTest_DD reads
	    	// volumeSizeDDHT itself.
	    	Enumeration newVolumeNames1 =  volumeSizeDDHT.keys();
	    	while(sendVolumeNames != null && newVolumeNames1.hasMoreElements()){
	    		
	    		String newVolumeName1 = (String)newVolumeNames1.nextElement();
	    		ArrayList addHashArrayList = (ArrayList)volumeSizeDDHT.get(newVolumeName1);
	    		if (debug){
	    			printOut(new StringBuffer().append("Key   :").append(newVolumeName1).toString());
	    			printOut(new StringBuffer().append("Value :").append(addHashArrayList).toString());}
	    		
	    	}
	    	
	    	 	
	    	long endTime2 = System.currentTimeMillis();
	    	
	    	// Measured from before the getVolumes call, so it covers every fetch and the sending.
	    	long timeTakenToAPICall1= (endTime2-startTime1);
	    	printOut("Total time(millis) took to this computeMeasure call :"+timeTakenToAPICall1);
    	}catch(Exception e)
    	{
    		printOut("Error in debugComputeMeasure "+e.toString());
    		putErrorMessageToLogfile("Error in debugComputeMeasure "+e.toString());
    	}
	    	
    }


	public void computeMeasures(Hashtable params) {
		 debugComputeMeasures(params,false);
	}
	
	
	/**
	 * Runs 14 debug cycles two seconds apart, as infCount goes from 1 to 14. Rates can appear from
	 * the second cycle on if timeSinceLastTest is positive, and nothing is sent.
	 */
	public static void main(String args[]){
		XIOVolumesTest xiot = new XIOVolumesTest(args) ;
		
		
		int infCount = 0 ;
		
		while(++infCount < 15) {
			xiot.debugComputeMeasures(new Hashtable(), true) ;
			try {
				Thread.sleep(2000) ;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
		}
		
		
				
	}

	/**
	 * Fetches one volume's JSON and returns its values in a fixed order: 0 bandwidth, 1 and 2 read
	 * and write bandwidth, 3 to 5 IOPS, 6 to 8 latencies, 9 LUN mappings, 10 destination snaps, 11
	 * used GB, 12 free GB, 13 and 14 percentages, 15 accumulated reads, 16 accumulated write size,
	 * 17 block size. An empty response gives an empty list, and an exception keeps whatever was
	 * added before it.
	 */
	private ArrayList getvolumesData(String href) {
			ArrayList measureArrayList =new ArrayList();
			try{
				String volumeDataJSON = null;
				 volumeDataJSON =  getJSONDataFromURL(href);
				
				 JSONObject json = null;
				 if(volumeDataJSON != null && volumeDataJSON.length() > 0 ){
						JSONParser parser = new JSONParser();
				        try {
				            json = (JSONObject) parser.parse(volumeDataJSON);
				            
				        } catch (ParseException e) {
				            e.printStackTrace();
				        }
				        
				            	 // The values sit under the content object. A null json left by a
				            	 // failed parse throws here, so the outer catch returns the list
				            	 // still empty.
				            	 json = (JSONObject)json.get("content");
				             	 double bwDouble = 0.0; 
				             	 
				             	 bwDouble = getValueFromJSONObject(json, "bw");
				 				printOut(new StringBuffer().append("Bandwidth :").append(bwDouble).toString());
				 			 	
				 			 	measureArrayList.add(new Double(bwDouble));
				 			 	
				 			 	double rdBWDouble = 0.0 ;
				 			 	
				 			 	rdBWDouble = getValueFromJSONObject(json, "rd-bw");
				 			 	
				 			 	printOut(new StringBuffer().append("Read bandwidth :").append(rdBWDouble).toString());
				 				measureArrayList.add(new Double(rdBWDouble)) ;
				     	
				         		double wrBWDouble=0.0;
				         		 	 wrBWDouble = getValueFromJSONObject(json, "wr-bw");
				         		 	
				        	    	printOut(new StringBuffer().append("Write bandwidth :").append(wrBWDouble).toString());
				        			measureArrayList.add(new Double(wrBWDouble)) ;
				        	    	
				        	    	double iopsDouble = 0.0 ;
				        			 
									iopsDouble = getValueFromJSONObject(json, "iops");
				
									printOut(new StringBuffer().append("IOPS :").append(iopsDouble).toString());
									measureArrayList.add(new Double(iopsDouble)) ;
				    	    	
									
									double rdIopsDouble = 0.0 ;
									rdIopsDouble = getValueFromJSONObject(json, "rd-iops");
									
									printOut(new StringBuffer().append("Read IOPS :").append(rdIopsDouble).toString());
									measureArrayList.add(new Double(rdIopsDouble)) ;
									
									
				
				    	    	double wrIopsDouble=0.0;
				    	    	wrIopsDouble=  getValueFromJSONObject(json, "wr-iops");
				    	    	
				    	    	printOut(new StringBuffer().append("Write IOPS :").append(wrIopsDouble).toString());
								measureArrayList.add(new Double(wrIopsDouble)) ;				
				
				    	    	double rdLatencyDouble = 0 ;
				    	    	rdLatencyDouble=  getValueFromJSONObject(json, "rd-latency") ;
								
								// microseconds to milliseconds
								rdLatencyDouble = rdLatencyDouble / 1000.0 ;
								
								printOut(new StringBuffer().append("Read latency :").append(rdLatencyDouble).toString());
								measureArrayList.add(new Double(rdLatencyDouble)) ;
								
				    	    	double wrLatencyDouble=0.0;
				    	    	wrLatencyDouble=  getValueFromJSONObject(json, "wr-latency");
				
								wrLatencyDouble = wrLatencyDouble / 1000.0 ;
								
								printOut(new StringBuffer().append("Write latency :").append(wrLatencyDouble).toString());
								measureArrayList.add(new Double(wrLatencyDouble)) ;
								
					    	    	double avgLatencyDouble=0.0;
					    	    	avgLatencyDouble=  getValueFromJSONObject(json, "avg-latency");
									
									avgLatencyDouble = avgLatencyDouble / 1000.0 ;
									printOut(new StringBuffer().append("Average latency :").append(avgLatencyDouble).toString());
									measureArrayList.add(new Double(avgLatencyDouble)) ;
									 
				
								
									 double noOfLUNMappingsDouble = 0.0 ;
				    				 noOfLUNMappingsDouble = getValueFromJSONObject(json, "num-of-lun-mappings", true);
									 printOut(new StringBuffer().append("No Of LUN Mappings :").append(noOfLUNMappingsDouble).toString());
									 measureArrayList.add(new Double(noOfLUNMappingsDouble)) ;
									 
									 
									 double noOfDestSnapsDouble = 0.0 ;
					    			 noOfDestSnapsDouble = getValueFromJSONObject(json, "num-of-dest-snaps", true);
									 
									 printOut(new StringBuffer().append("No Of Destination Snaps :").append(noOfDestSnapsDouble).toString());
									 measureArrayList.add(new Double(noOfDestSnapsDouble)) ;
									 
									 double allocatedGBDouble = 0.0 ;
									 // The volume size is used only to work out the free amount
									 // and the percentages; it is not added to the list.
									 allocatedGBDouble= kbToGB(getValueFromJSONObject(json, "vol-size")); 
									 printOut(new StringBuffer().append("Volume Size").append(allocatedGBDouble).toString());
				
				
									 double usedGBDouble=0.0;
				
				
					    	    	usedGBDouble= kbToGB(getValueFromJSONObject(json, "logical-space-in-use")); 
				
					    	    	usedGBDouble = roundDouble(usedGBDouble,2);
				
									printOut(new StringBuffer().append("Logical Space In Use  :").append(usedGBDouble).toString());
									
									// Free space is the unrounded size minus the rounded used
									// amount. For example, a size of 200 and a used amount of 50
									// give 150 free, 25 percent used and 75 percent free. A size
									// of 0 gives non-finite percentages from double division
									// rather than an exception.
									double freeGBDouble = allocatedGBDouble-usedGBDouble;
				
									double freePercentDouble = roundDouble((freeGBDouble/allocatedGBDouble)*100,2);							 
				
									double usedPercentDouble = roundDouble((usedGBDouble/allocatedGBDouble)*100,2);
				
									
									measureArrayList.add(new Double(usedGBDouble)) ;
									measureArrayList.add(new Double(freeGBDouble)) ;
									// Index 13 holds the used percent.
									measureArrayList.add(new Double(usedPercentDouble)) ;
									measureArrayList.add(new Double(freePercentDouble)) ;
									
				
					    	 		
				        	    	// These two accumulated totals are not sent directly;
				        	    	// debugComputeMeasures turns their change between cycles into
				        	    	// rates.
				        	    	double currentReadsDouble = 0.0 ;
				        	    	currentReadsDouble = getValueFromJSONObject(json, "acc-num-of-rd");
				        	    	printOut(new StringBuffer().append("Current reads :").append(currentReadsDouble).toString());
									measureArrayList.add(new Double(currentReadsDouble)) ;
									 	
							    	double currentWriteSizeDouble = 0.0 ;
					    	    	currentWriteSizeDouble = getValueFromJSONObject(json, "acc-size-of-wr");
				        	    	printOut(new StringBuffer().append("Current write size :").append(currentWriteSizeDouble).toString());
									measureArrayList.add(new Double(currentWriteSizeDouble)) ;
				        	    	
				        	    	
				        	    	// Index 17 lies past the 17 measures and only reaches
				        	    	// volumeSizeDDHT.
				        	    	double logicalblocksizeDouble = 0.0 ;
									logicalblocksizeDouble = getValueFromJSONObject(json, "lb-size",true);
				          	    	measureArrayList.add(new Double(logicalblocksizeDouble)) ;
				          	    	printOut(new StringBuffer().append("Logical block size :").append(logicalblocksizeDouble).toString());
				        	 }		
		}catch(Exception e)
		{
			printOut("Error in getvolumesData "+e.toString());
			putErrorMessageToLogfile("Error in getvolumesData "+e.toString());
		}
		return measureArrayList;
 }
}
