/*
 * Collects per-snapshot metrics from a JSON REST interface on each measure cycle and turns them
 * into 20 measures and one detail string per snapshot. getSnapShots supplies name-to-href pairs,
 * and getSnapShotData fetches each href into a raw list of 20 values. debugComputeMeasures copies
 * the first 14 values, derives six rates and ratios from the cumulative counters at indices 14 to
 * 17 against prevHash, and passes the list to addNewMeasure. snapShotsDestDDHT holds the detail
 * strings read by XIOSnapshotsTest_DD, and the static fieldSep is shared by all instances. The
 * derived values stay -5 until a snapshot appears in two successive cycles that returned data.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class XIOSnapshotsTest extends XtremIOBase {
	/**
	 * Raw lists from the last cycle that collected any data, keyed by snapshot name; a cycle that
	 * collects nothing leaves it alone, so the next delta uses the older baseline.
	 */
	private Hashtable prevHash = new Hashtable();
	/**
	 * Snapshot name to a one-element list holding its detail string. Entries are only added or
	 * overwritten, so a snapshot that disappears keeps its last string until freeTest replaces the
	 * table.
	 */
	public Hashtable snapShotsDestDDHT = new Hashtable();
	/**
	 * Shared by every instance; an empty value means the separator has not been fetched from the
	 * agent yet.
	 */
	private static String fieldSep = new String("");
	/**
	 * Monitor used only to guard the one-time fetch of fieldSep.
	 */
	private static String lock = new String("x");
	/**
	 * Matches the list reported each cycle: 14 copied values plus 6 derived ones.
	 */
	private static final int XTREM_IO_SNAPSHOTS_MEASURE_COUNT = 20;

	public XIOSnapshotsTest(String [] argv) {
		super(argv);
		try {
			setMeasureCount(XTREM_IO_SNAPSHOTS_MEASURE_COUNT);
			//Get the DD field separator from the agent
			if(fieldSep.length() == 0) {
				synchronized(lock) {
					// Checked again under the lock so only the first constructor to get here asks
					// the agent; later ones see the filled value and skip the call.
					if(fieldSep.length() == 0) {
						fieldSep = new EgTesterInfo("agent").getDDSeparator1();
					}
				}
			}

		}
		catch(Exception u) {
			// Construction still completes on failure; if the agent call threw, fieldSep stays
			// empty and the next constructor tries again.
			printOut("Error in constructor "+ u.toString());
			putErrorMessageToLogfile("Error in constructor "+ u.toString());
		}		
	}
	
	public void freeTest() {
		// The next cycle refills entries only for snapshots it collects.
		this.snapShotsDestDDHT = new Hashtable();
	}
	
	
	/**
	 * Runs one measure cycle; with skipAddMeasure true everything is computed and logged but
	 * nothing is reported, as main uses it. Any exception ends the cycle with an error log.
	 */
	public void debugComputeMeasures(Hashtable params, boolean skipAddMeasure) {
		try {
			long measureStartTime =  System.currentTimeMillis();
		   Hashtable snapShotsHashtable = getSnapShots();
		   
		   Hashtable measureHashtable = new Hashtable();
		   Hashtable snapShotsDataHashtable = new Hashtable();
		   
		   double noOfDestSnaps = 0.0;
		   double currentALL = 0.0;
		   double currentUS = 0.0;
		   double currentHIT = -5.0;
		   double lastALL = 0.0;
		   double lastUS = 0.0;
		   double lastHIT = -5.0;
		   double deltaALL = 0.0;
		   double deltaUS = 0.0;
		   double deltaHIT = -5.0;
		   double currentReadSize = 0.0;
		   double currentWriteSize = -5;
		   double lastReadSize = -5.0;
		   double lastWriteSize = -5.0;
		   double currentReads = -5.0;
		   double currentWrites = -5.0;
		   double logicalBlockSize = -5.0;
		   String snapShotName = "";
		   double deltaReadSize = -5.0;
		   double deltaWriteSize = -5.0;
		   double deltaTime= -5.0;
		   double deltaSize = -5.0;
		   printOut("snapShotsHashtable"+snapShotsHashtable,false);
		   Enumeration keys = snapShotsHashtable.keys();
		   ArrayList measureDataArr = new ArrayList();
		   while (keys != null && keys.hasMoreElements()) {
			   String snapShotNameTemp= (String)keys.nextElement();
			   String hrefDetails = (String)snapShotsHashtable.get(snapShotNameTemp);
			   
			   // Example with xioAPIVersion 2.0: an href ending in /snapshots/12 for snapshot s1
			   // becomes .../snapshots?name=s1&cluster-name= followed by monitoredCluster. Hrefs
			   // with no slash, or API versions of 1.0 and below, are fetched as given.
			   if(hrefDetails.lastIndexOf("/") > -1 && xioAPIVersion > 1.0) {
				   String temp = hrefDetails;
				   //replace the trailing id of the href with a query by snapshot name and cluster name
				   temp = temp.substring(0,temp.lastIndexOf("/"));
				   printOut("Temp href :"+temp);
				   hrefDetails = temp+"?name="+snapShotNameTemp+"&cluster-name="+monitoredCluster;
			   }
			   printOut("snapShot Name  :"+snapShotNameTemp+" href  :"+hrefDetails);
			   measureDataArr = getSnapShotData(hrefDetails);
			   // An empty list means the fetch or parse failed, so the snapshot is left out of
			   // this cycle and reports nothing.
			   if(measureDataArr !=null && !measureDataArr.isEmpty() && measureDataArr.size() > 0) {
				   snapShotsDataHashtable.put(snapShotNameTemp,measureDataArr);
			   }
		   }
		   printOut("snapShotsDataHashtable"+snapShotsDataHashtable,true);
		   if(snapShotsDataHashtable != null && !snapShotsDataHashtable.isEmpty() && snapShotsDataHashtable.size() > 0) {
			   // Deltas need a previous sample, so this branch runs only once prevHash holds data;
			   // the else branch seeds it.
			   if(prevHash != null && !prevHash.isEmpty() && prevHash.size() !=0 ) {
				   
				   ArrayList dataArr = new ArrayList();
				   keys = snapShotsDataHashtable.keys();
				   
				   while (keys != null && keys.hasMoreElements()) {
					   
					   measureDataArr = new ArrayList();
					   String snapShotNameTemp = (String)keys.nextElement();
					   ArrayList prevData=(ArrayList)prevHash.get(snapShotNameTemp);
					   ArrayList currentData=(ArrayList)snapShotsDataHashtable.get(snapShotNameTemp);
					   // A snapshot new since the last cycle has no baseline and goes to the else
					   // branch, which reports all 20 values as -5 and adds no detail string.
					   if(prevData != null && !prevData.isEmpty() && prevData.size() !=0 ) {
							   //adding curent measured value and  calculating delata values
							   for(int i=0;i<14;i++) { 
									   // A list cut short by a failed fetch throws
									   // IndexOutOfBoundsException here, and each missing slot
									   // becomes -5.
									   try {
										   measureDataArr.add((Double)currentData.get(i));
									   }
									   catch(Exception u) {
										   measureDataArr.add(new Double(-5));
									   }

							   }
							   //deltaSize , deltaTime , deltaReadSize and deltaWriteSize
							   // deltaSize
							   double prevValueTemp = -5.0;
							   double currentValueTemp = -5.0;
							   try {
								   // Index 14 in the list is a raw counter used only for deltas.
								   // Both ends must be zero or more, or the delta is -5, so a missing
								   // value never yields a false delta.
								   prevValueTemp = (Double)prevData.get(14);
							   }
							   catch(Exception u) {
								   prevValueTemp = -5;
							   }
							   try {
								   currentValueTemp = (Double)currentData.get(14);
							   }
							   catch(Exception u) {
								   currentValueTemp = -5;
							   }
							   // A counter that went down gives a negative delta, which the later
							   // ">= 0" checks turn into -5.
							   if(prevValueTemp >= 0 && currentValueTemp >= 0) {
								   // Index 14 is acc-num-of-rd from getSnapShotData, so deltaSize
								   // is reads since the last cycle; e.g. 120 then 150 gives 30.
								   deltaSize = (currentValueTemp -prevValueTemp );
							   }
							   else {
								   deltaSize = -5 ;
							   }
							   // deltaTime
							   prevValueTemp = -5.0;
							   currentValueTemp = -5.0;
							   try {
								   // Index 15 is acc-num-of-wr, so deltaTime is the number of
								   // writes since the last cycle.
								   prevValueTemp = (Double)prevData.get(15);
							   }
							   catch(Exception u) {
								   prevValueTemp = -5;
							   }
							   try {
								   currentValueTemp = (Double)currentData.get(15);
							   }
							   catch(Exception u) {
								   currentValueTemp = -5;
							   }
							   if(prevValueTemp >= 0 && currentValueTemp >= 0) {
								   deltaTime = (currentValueTemp -prevValueTemp );
							   }
							   else {
								   deltaTime = -5 ;
							   }
							   //deltaReadSize
							   prevValueTemp = -5.0;
							   currentValueTemp = -5.0;
							   try {
								   // Index 16 is acc-size-of-rd, the running total of read size.
								   prevValueTemp = (Double)prevData.get(16);
							   }
							   catch(Exception u) {
								   prevValueTemp = -5;
							   }
							   try {
								   currentValueTemp = (Double)currentData.get(16);
							   }
							   catch(Exception u) {
								   currentValueTemp = -5;
							   }
							   if(prevValueTemp >= 0 && currentValueTemp >= 0) {
								   deltaReadSize = (currentValueTemp -prevValueTemp );
							   }
							   else {
								   deltaReadSize = -5 ;
							   }
							   //deltaWriteSize
							   prevValueTemp = -5.0;
							   currentValueTemp = -5.0;
							   try {
								   // Index 17 is acc-size-of-wr, the running total of write size.
								   prevValueTemp = (Double)prevData.get(17);
							   }
							   catch(Exception u) {
								   prevValueTemp = -5;
							   }
							   try {
								   currentValueTemp = (Double)currentData.get(17);
							   }
							   catch(Exception u) {
								   currentValueTemp = -5;
							   }
							   if(prevValueTemp >= 0 && currentValueTemp >= 0) {
								   deltaWriteSize = (currentValueTemp -prevValueTemp );
							   }
							   else {
								   deltaWriteSize = -5 ;
							   }
							   // Each derived value stays -5 unless its inputs pass the checks
							   // below.
							   double sizeRate = -5.0;
							   double timeRate = -5.0;
							   double readRate = -5.0;
							   double writeRate = -5.0;
							   double readRatio = -5.0;
							   double writeRatio = -5.0;
							   // A zero interval leaves all four rates at -5, while a zero delta
							   // gives a rate of 0. Example: read size going from 10240 to 30720
							   // gives deltaReadSize 20480, /1024 is 20, and with
							   // timeSinceLastTest 10 readRate is 2.0.
							   if(timeSinceLastTest > 0) {
									   
									   if(deltaSize >= 0) {
										   sizeRate = deltaSize/timeSinceLastTest;
									   }
									   
									   if(deltaTime >= 0 ) {
										   timeRate = deltaTime /timeSinceLastTest;
									   }
									   
									   if(deltaReadSize >= 0) {
										   readRate =  roundDouble((deltaReadSize/1024)/timeSinceLastTest,2);
									   }
									   
									   if(deltaWriteSize >= 0) {
										   writeRate =  roundDouble((deltaWriteSize/1024)/timeSinceLastTest,2);
									   }
							   }
							   
							   	   // Ratios need a strictly positive count as divisor, so a cycle
							   	   // with no reads leaves readRatio at -5 instead of dividing by
							   	   // zero. Example: deltaReadSize 20480 over 40 reads gives
							   	   // (20480/1024)/40 = 0.5.
							   	   if(deltaSize > 0 ) {
							   		   if(deltaReadSize > 0) {
										   readRatio =    roundDouble((deltaReadSize/1024)/deltaSize,4);
									   }	   
							   	   }
							   	   
							   	   // Same shape for writes: write size delta divided by 1024, over
							   	   // the write count delta.
							   	   if(deltaTime > 0 ) {
									   if(deltaWriteSize > 0) {
										   writeRatio =  roundDouble((deltaWriteSize/1024)/deltaTime,4);
									   }
								   }
							   
						   // The six derived values take indices 14 to 19 of the reported list in
						   // place of the raw counters.
						   measureDataArr.add(new Double(sizeRate));
						   measureDataArr.add(new Double(timeRate));
						   measureDataArr.add(new Double(readRate));
						   measureDataArr.add(new Double(writeRate));
						   measureDataArr.add(new Double(readRatio));
						   measureDataArr.add(new Double(writeRatio));
						   
						   
						   measureHashtable.put(snapShotNameTemp,measureDataArr);
						   
						   //Construct the DD data
						   String destSnapsDDStr = "";
						   String bCHitDDStr = "-";
						   String noOfDestSnapsDDStr = "-";
						   Double noOfDestSnapsDouble = 0.0;
						   // Indices 18 (LUN mappings) and 19 (logical block size) come from the
						   // raw list; a failed lookup falls back to "-".
						   try {
							   noOfDestSnapsDouble = (Double)currentData.get(18);
							   noOfDestSnapsDDStr = ""+noOfDestSnapsDouble;
						   }
						   catch(Exception u) {
							   noOfDestSnapsDDStr = "-";
						   }
						   String allHitDDStr = "-";
						   Double allHitDouble = 0.0;
						   try {
							   allHitDouble = (Double)currentData.get(19);
							   allHitDDStr = ""+allHitDouble;
						   }
						   catch(Exception u) {
							   allHitDDStr = "-";
						   }
						   // Example: values 2.0 and 512.0 give "2.0", fieldSep, "512.0" joined; a
						   // missing index gives "-" for that part only.
						   destSnapsDDStr = noOfDestSnapsDDStr + fieldSep + allHitDDStr ;
						   ArrayList arr = new ArrayList();
						   arr.add(destSnapsDDStr);
						   // Overwrites this snapshot's earlier string, so there is one entry per
						   // snapshot.
						   snapShotsDestDDHT.put(snapShotNameTemp,arr);


					   }
					   else {
						   putErrorMessageToLogfile("  key :["+snapShotNameTemp+"] missing this measure cycle so assinging default values ");
						   // Padding to the full count keeps the list the same length as in a
						   // normal cycle.
						   for(int i=0;i<XTREM_IO_SNAPSHOTS_MEASURE_COUNT;i++) { 
							   measureDataArr.add(new Double(-5));
						   }
						   measureHashtable.put(snapShotNameTemp,measureDataArr);

					   }
					   
				   }
				   // Replacing the whole baseline drops snapshots not collected this cycle, so one
				   // that returns later starts again with -5 values.
				   prevHash = snapShotsDataHashtable;
			   }
			   else {
				   // Seeded before the loop; this first pass reports raw values only.
				   prevHash = snapShotsDataHashtable;
				   keys = snapShotsDataHashtable.keys();
				   ArrayList dataArr = new ArrayList();
				   while (keys != null && keys.hasMoreElements()) {
					   measureDataArr = new ArrayList();
					   String snapShotNameTemp = (String)keys.nextElement();
					   ArrayList currentData=(ArrayList)snapShotsDataHashtable.get(snapShotNameTemp);
					   for(int i=0;i<14;i++) { 
									   try {
										   measureDataArr.add((Double)currentData.get(i));
									   }
									   catch(Exception u) {
										   measureDataArr.add(new Double(-5));
									   }
						   }
						   // No baseline yet, so indices 14 to 19 are reported as -5.
						   for(int i=14;i<XTREM_IO_SNAPSHOTS_MEASURE_COUNT;i++) { 
							   measureDataArr.add(new Double(-5));
						   }
						   
						   measureHashtable.put(snapShotNameTemp,measureDataArr);
						   
						   
						   
						   // Detail strings come from the current sample even on this first pass,
						   // in the same way as the branch above.
						   String destSnapsDDStr = "";
						   String bCHitDDStr = "-";
						   String noOfDestSnapsDDStr = "-";
						   Double noOfDestSnapsDouble = 0.0;
						   try {
							   noOfDestSnapsDouble = (Double)currentData.get(18);
							   noOfDestSnapsDDStr = ""+noOfDestSnapsDouble;
						   }
						   catch(Exception u) {
							   noOfDestSnapsDDStr = "-";
						   }
						   String allHitDDStr = "-";
						   Double allHitDouble = 0.0;
						   try {
							   allHitDouble = (Double)currentData.get(19);
							   allHitDDStr = ""+allHitDouble;
						   }
						   catch(Exception u) {
							   allHitDDStr = "-";
						   }
						   destSnapsDDStr = noOfDestSnapsDDStr + fieldSep + allHitDDStr ;
						   ArrayList arr = new ArrayList();
						   arr.add(destSnapsDDStr);
						   snapShotsDestDDHT.put(snapShotNameTemp,arr);

						   
					   
				   }
				   
				   printOut("prevHashtable is null ");
				   putWarningMessageToLogfile("prevHashtable is null ");
			   }
		   }
		   else {
			   printOut("Could not collect the data  ");
			   putWarningMessageToLogfile("Could not collect the data  ");
			   //snapShotsDataHashtable value null ,So could not send measure data for this measure cycle 
		   }
			   
			   // Only a warning; the loop below then finds nothing to report.
			   if(measureHashtable == null || measureHashtable.isEmpty() || measureHashtable.size() ==0 ) {
				   putWarningMessageToLogfile("measureHashtable value null ,So could not send measure data for this measure cycle  ");
			   }
			   keys = measureHashtable.keys();
		   while (keys != null && keys.hasMoreElements()) {
			   snapShotName= (String)keys.nextElement();
			   measureDataArr = (ArrayList)measureHashtable.get(snapShotName);
    			
				if(debug)  {
					printOut("Key   :" + snapShotName);
					printOut("Value :" + measureDataArr);
				}

				// Each list passed here has 20 values on every path above.
				if (!skipAddMeasure) 
					addNewMeasure(snapShotName, measureDataArr);
			}
		   	//Print DD data
			printOut("DD data ");
			// Includes strings kept from earlier cycles, not only those written in this one.
			keys = snapShotsDestDDHT.keys();
		   while (keys != null && keys.hasMoreElements()) {
			   snapShotName = (String)keys.nextElement();
			   measureDataArr = (ArrayList)snapShotsDestDDHT.get(snapShotName);
			   if(debug) {
					printOut("Key   :" + snapShotName);
					printOut("Value :" + measureDataArr);
				}
			}
			
			long measureEndTime =  System.currentTimeMillis();
			long totalTimeTookToExecuteThisCycle = measureEndTime - measureStartTime;
			printOut("Total time(millis) took to this computeMeasure call :"+totalTimeTookToExecuteThisCycle);
		}  catch (Exception e) {
			printOut("Error in debugComputeMeasure "+e.toString());
			putErrorMessageToLogfile("Error in debugComputeMeasure "+e.toString());
		}
	}
	
	
	/**
	 * Normal entry point: one full cycle with measures reported.
	 */
	public void computeMeasures(Hashtable params) {
		debugComputeMeasures(params, false);
	}
	
	//for testing
	public static void main(String argv[]) {
		XIOSnapshotsTest it = new XIOSnapshotsTest(argv);
		int i =0;
		// Runs four cycles two seconds apart without reporting; ++i < 5 stops once i reaches 5.
		while(++i < 5) {
			it.debugComputeMeasures(new Hashtable(), true);
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the 20 raw values in fixed order: 0 dest snaps, 1-2 free and used size, 3-4 their
	 * percentages, 5-7 bandwidths, 8-10 IOPS, 11-13 latencies, 14-17 running read and write counts
	 * and sizes, 18 LUN mappings, 19 logical block size. An empty body gives an empty list, and a
	 * step that throws gives a list cut short at that point.
	 */
	private ArrayList getSnapShotData(String snapShotDetailsUrl) {

   		ArrayList measureDataArr = new ArrayList();
   		
   		JSONParser displayData_parser = null;
   		JSONObject jsonData = null;
   		try
	   	 {
    		String snapShotDetailsStr= getJSONDataFromURL(snapShotDetailsUrl);
    		
    		if(snapShotDetailsStr != null && snapShotDetailsStr.length() > 0) {	
		        displayData_parser = new JSONParser();
		        try{
		           jsonData = (JSONObject) displayData_parser.parse(snapShotDetailsStr);
		        }catch(ParseException pe){
		           pe.printStackTrace();
		        }
   			
	   			double valueTemp = -5.0;
	   			// If parsing failed above, jsonData is still null and this line throws, so the
	   			// outer catch logs it and the list comes back empty.
	   			JSONObject dataContent = (JSONObject)jsonData.get("content");
	   			
	   			//add all measures to this arraylist
		    	
	   			valueTemp = getValueFromJSONObject(dataContent,"num-of-dest-snaps",true);
   				printOut("No Of Destination Snaps :"+valueTemp);
   				measureDataArr.add(new Double(valueTemp));
   				
   				
	   			valueTemp = getValueFromJSONObject(dataContent,"vol-size");
	   			valueTemp = kbToGB(valueTemp);
   				printOut("Shapshot Size"+valueTemp);
   				double sizeTotal = valueTemp;
   				
   				
	   			valueTemp = getValueFromJSONObject(dataContent,"logical-space-in-use");
	   			valueTemp = kbToGB(valueTemp) ;
   				printOut("Logical Space In Use  :"+valueTemp );
   				double currentLogSpUs =  valueTemp;
   				
   				// Free space is size minus logical space in use, both after kbToGB; e.g. 100 and
   				// 30 give 70 free and 30 used.
   				double sizeFree = roundDouble(sizeTotal - currentLogSpUs,2);
   				double sizeUsed = roundDouble(currentLogSpUs,2);
   				
   				
   				measureDataArr.add(new Double(sizeFree));
   				measureDataArr.add(new Double(sizeUsed));
   				
   				
   				// Example: 70 free of 100 gives 70.0 and 30 used gives 30.0.
   				double sizeFreePer = (sizeFree/sizeTotal)*100;
   				double sizeUsedPer = (sizeUsed/sizeTotal)*100;
   				
   				sizeFreePer = roundDouble(sizeFreePer,2);
   				sizeUsedPer = roundDouble(sizeUsedPer,2);
   				
   				measureDataArr.add(new Double(sizeFreePer));
   				measureDataArr.add(new Double(sizeUsedPer));
   				
   				
   				
   				
   				//Bandwidth
   				valueTemp = getValueFromJSONObject(dataContent,"bw");
   				printOut("Bandwidth :"+valueTemp );
   				measureDataArr.add(new Double(valueTemp));
   				//read bandwidth
   				valueTemp = getValueFromJSONObject(dataContent,"rd-bw");
   				printOut("Read bandwidth :"+valueTemp );
   				measureDataArr.add(new Double(valueTemp));
   				//write bandwidth
   				valueTemp = getValueFromJSONObject(dataContent,"wr-bw");
   				printOut("Write bandwidth :"+valueTemp );
   				measureDataArr.add(new Double(valueTemp));
   				//I/O Rate
   				valueTemp = getValueFromJSONObject(dataContent,"iops");
   				printOut("IOPS :"+valueTemp );
   				measureDataArr.add(new Double(valueTemp));
   				//read I/O Rate
   				valueTemp = getValueFromJSONObject(dataContent,"rd-iops");
   				printOut("Read IOPS :"+valueTemp );
   				measureDataArr.add(new Double(valueTemp));
   				//write I/O Rate
   				valueTemp = getValueFromJSONObject(dataContent,"wr-iops");
   				printOut("Write IOPS :"+valueTemp );
   				measureDataArr.add(new Double(valueTemp));
   				//Read latency
   				valueTemp = getValueFromJSONObject(dataContent,"rd-latency");
   				// Each latency is divided by 1000 before it is stored.
   				valueTemp = valueTemp/1000.0;
   				printOut("Read latency :"+valueTemp );
   				measureDataArr.add(new Double(valueTemp));
   				//Write latency
   				valueTemp = getValueFromJSONObject(dataContent,"wr-latency");
   				valueTemp = valueTemp/1000.0;
   				printOut("Write latency :"+valueTemp );
   				measureDataArr.add(new Double(valueTemp));
   				//Average latency
   				valueTemp = getValueFromJSONObject(dataContent,"avg-latency");
   				valueTemp = valueTemp/1000.0;
   				printOut("Average latency :"+valueTemp );
   				measureDataArr.add(new Double(valueTemp));
   				
   				
   				
   				//Current reads
   				valueTemp = getValueFromJSONObject(dataContent,"acc-num-of-rd");
   				// Indices 14 to 17 are running totals; debugComputeMeasures reports only their
   				// change between cycles.
   				printOut("Current reads :"+valueTemp );
   				measureDataArr.add(new Double(valueTemp));
   				
   				//Current writes
   				valueTemp = getValueFromJSONObject(dataContent,"acc-num-of-wr");
   				printOut("Current writes :"+valueTemp );
   				measureDataArr.add(new Double(valueTemp));
   				
   				
   				
   				//Current read size
   				valueTemp = getValueFromJSONObject(dataContent,"acc-size-of-rd");
   				printOut("Current read size :"+valueTemp );
   				measureDataArr.add(new Double(valueTemp));
   				
   				//Current write size
   				valueTemp = getValueFromJSONObject(dataContent,"acc-size-of-wr");
   				printOut("Current write size :"+valueTemp );
   				measureDataArr.add(new Double(valueTemp));
   				
   				
   				
   				//LUN mappings
   				valueTemp = getValueFromJSONObject(dataContent,"num-of-lun-mappings",true);
   				printOut("No Of LUN Mappings :"+valueTemp );
   				measureDataArr.add(new Double(valueTemp));
   				
   				
   				//Logical block size
   				valueTemp = getValueFromJSONObject(dataContent,"lb-size",true);
   				measureDataArr.add(new Double(valueTemp));
   				printOut("Logical block size :"+valueTemp );
	   		}  
   	}
   	catch(Exception u)
   	{
   		printOut("Error in  getSnapShotData "+u.toString());
   		putErrorMessageToLogfile("Error in getSnapShotData "+u.toString());
   	}
   	return measureDataArr;
   }
}
