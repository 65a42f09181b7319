/*
 * Collects per-target port statistics as JSON and turns them into 25 numeric measures plus one
 * joined text measure per target on each cycle. debugComputeMeasures gets name-to-href pairs from
 * getTargets, calls getTargetsData for each href to get a positional list (instant values,
 * cumulative counters, then strings), and keeps that cycle's lists in prevHash so the next cycle
 * can turn counters into deltas and rates. On the first cycle only the instant values are real; on
 * later cycles a target with no previous sample gets all -5. Numeric lists go to addNewMeasure
 * unless justValues is set, while text values accumulate in targetDDHT. Throughout, -5 marks a
 * value that could not be read or derived.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class XIOTargetsTest extends XtremIOBase 
{		
	/**
	 * Raw lists from the last cycle that collected any data, keyed by target name; it is the
	 * baseline that counters are diffed against and is replaced as a whole, never merged.
	 */
	private Hashtable prevHash = new Hashtable();
	/**
	 * Target name to a one-element list holding the joined text measure; entries survive across
	 * cycles until freeTest replaces the table.
	 */
	public Hashtable targetDDHT = new Hashtable();
	/**
	 * Shared by all instances and filled once from the agent settings. If that lookup throws or
	 * returns an empty string, it stays empty and the next constructor tries again.
	 */
	private static String fieldSep = new String("");
	private static String fieldSepLock = new String("x");
	
	/**
	 * 25 slots per target: 8 instant values, 6 I/O rates and sizes, then 11 error counts and
	 * rates; every branch below builds lists of exactly this length.
	 */
	private static final int XTREM_IO_TARGETS_MEASURE_COUNT = 25;
	public XIOTargetsTest(String[] inputArguments) {
		super(inputArguments);
		try {
			setMeasureCount(XTREM_IO_TARGETS_MEASURE_COUNT);
            // Double-checked test: the unlocked check skips the lock once the separator is set,
            // and the locked check stops two threads that both saw it empty from loading it twice.
            if (fieldSep.length() == 0) 
	        {
	            synchronized(fieldSepLock) 
	            {
	                if (fieldSep.length() == 0) 
	                {
	                    EgTesterInfo testerInfo = new EgTesterInfo("agent");
	                    fieldSep = testerInfo.getDDSeparator1();
	                }
	            }
	        }
		} catch (Exception ex) {
			printOut("Error in constructor " + ex.toString());
			putErrorMessageToLogfile("Error in constructor " + ex.toString());
		}
	}

	public void freeTest() {
		// Drops all text measures held from earlier cycles; prevHash is not touched, so counter
		// deltas keep their baseline.
		targetDDHT = new Hashtable();
	}

	// justValues: when true, values are only computed and printed, not reported
	public void debugComputeMeasures(Hashtable params, boolean justValues) {
		try {
			long startTime = System.currentTimeMillis();
			printOut("Before getTargets API call ");
			Hashtable targetsHashtable = getTargets();
			long getTargetsAPIEndTime = System.currentTimeMillis();
			printOut("After getTargets API call and total time took for this API call (millis):" + (getTargetsAPIEndTime - startTime));
			Hashtable measureHashtable = new Hashtable();
			Hashtable targetDataHashtable = new Hashtable();
			double p1 = 0.0;
			double p2 = 0.0;
			double p3 = 0.0;
			double p4 = -5.0;
			double p5 = 0.0;
			double p6 = 0.0;
			double p7 = 0.0;
			double p8 = -5.0;
			double p9 = 0.0;
			double p10 = 0.0;
			double p11 = 0.0;
			double p12 = -5.0;
			double p13 = 0.0;
			double p14 = 0.0;
			double p15 = 0.0;
			double p16 = -5.0;
			double p17 = -5.0;
			double p18 = -5.0;
			double p19 = 0.0;
			double p20 = 0.0;
			double p21 = -5.0;
			double p22 = -5.0;
			double p23 = 0.0;
			double p24 = 0.0;
			double p25 = -5.0;
			double p26 = -5.0;
			double p27 = 0.0;
			double p28 = 0.0;
			double p29 = -5.0;
			double p30 = -5.0;
			double p31 = 0.0;
			double p32 = 0.0;
			double p33 = -5.0;
			double p34 = -5.0;
			double p35 = 0.0;
			double p36 = 0.0;
			double p37 = -5.0;
			double p38 = -5.0;
			double p39 = 0.0;
			double p40 = 0.0;
			double p41 = -5.0;
			String ddMeasure="";			
			
			printOut("targetsHashtable" + targetsHashtable, false);
			Enumeration targetKeys = targetsHashtable.keys();
			ArrayList targetList = null;
			targetList = new ArrayList();
            String targetName;
			String targetHref;
			ArrayList oneTargetData;
			String temphref;
			while ((targetKeys != null) && (targetKeys.hasMoreElements())) {

				targetName = (String) targetKeys.nextElement();
				targetHref = (String) targetsHashtable.get(targetName);
				// With API versions above 1.0 the last path segment is swapped for a name and
				// cluster query, for example "api/targets/7" with target "t1" and cluster "c1"
				// becomes "api/targets?name=t1&cluster-name=c1". An href with no slash is used as
				// it is.
				if((targetHref.lastIndexOf("/")>-1)&& (xioAPIVersion>1.0)){
					 temphref = targetHref;
					temphref=temphref.substring(0, temphref.lastIndexOf("/"));
					printOut("Temp href :"+temphref);				
					targetHref= temphref+"?name="+targetName+"&cluster-name="+monitoredCluster;
				}				
				printOut("Target Name  :" +targetName+" href  :"+targetHref);
				oneTargetData = getTargetsData(targetHref);
				// Targets whose fetch or parse gave nothing are left out for this cycle, so they
				// get no measure and are missing from the baseline saved below.
				if (oneTargetData != null && !oneTargetData.isEmpty() && oneTargetData.size() > 0) {
					targetDataHashtable.put(targetName, oneTargetData);
				}
			}
			ArrayList prevList;
			ArrayList currList;
			printOut("targetDataHashtable" + targetDataHashtable,true);
			if(targetDataHashtable != null && !targetDataHashtable.isEmpty() && targetDataHashtable.size() > 0){
			// No baseline yet, so counters cannot be diffed; the current data becomes the baseline
			// and only instant values are reported.
			if (prevHash == null || prevHash.isEmpty() || prevHash.size() == 0) {
				prevHash = targetDataHashtable;			

				Enumeration keys = targetDataHashtable.keys();
				targetList = new ArrayList();
				String key="";
				while ((keys != null) && (keys.hasMoreElements())) {
					ArrayList measureValues = new ArrayList();
					key = (String) keys.nextElement();
					currList = (ArrayList) targetDataHashtable.get(key);
					// Indices 0 to 7 are instant values copied as they are; a short or broken list
					// throws on get and that slot becomes -5.
					for(int i=0;i<8;i++){
						try{
							measureValues.add((Double) currList.get(i));	
						}catch(Exception e){
							measureValues.add(new Double(-5));			
						}
					}
									
					// Slots 8 through 24 (17 values) need a previous sample, so they are all -5
					// this cycle, giving 8 + 17 = 25 values.
					for(int i=8;i<=24;i++){
						measureValues.add(new Double(-5));
					}	

					measureHashtable.put(key, measureValues);
				
				//DD measure
				 String ddErrReason;
				 String ddPortSpeed;
				 String ddMtu;
				 String ddJumbo;
				 String ddPortType;
				try{
					ddErrReason = (String) currList.get(18);
				}catch(Exception ex){
					ddErrReason="-"; 
				}
				try{
					ddPortSpeed = (String) currList.get(19);
				}catch(Exception ex){
					ddPortSpeed="-"; 
				}
				try{
					ddMtu = (String) currList.get(20);
				}catch(Exception ex){
					ddMtu ="-"; 
				}
				try{
					ddJumbo = (String) currList.get(21);
				}catch(Exception ex){
					ddJumbo="-"; 
				}
				try{
					ddPortType = (String) currList.get(22);
				}catch(Exception ex){
					ddPortType="-"; 
				}
				
				// Any string that is absent becomes "-", while one present as null is joined as
				// "null"; for example, with all five absent the result is five "-" joined by four
				// separators.
				ddMeasure = ddErrReason + fieldSep + ddPortSpeed + fieldSep + ddMtu + fieldSep + ddJumbo + fieldSep + ddPortType;
				
				ArrayList ddMeasureList = new ArrayList();
				ddMeasureList.add(ddMeasure);
				targetDDHT.put(key, ddMeasureList);			
				}
				// Logged once per cycle after the loop, not once per target.
				printOut("prevHashtable is null ");
				putWarningMessageToLogfile("prevHashtable is null ");
			} else {
				// Only targets present in this cycle are walked, so a target seen only in the
				// baseline gets no measure.
				Enumeration prevKeys = targetDataHashtable.keys();
				targetList = new ArrayList();
				String key="";
				while ((prevKeys != null) && (prevKeys.hasMoreElements())) {
					ArrayList measureValues = new ArrayList();
					key = (String) prevKeys.nextElement();
					currList = (ArrayList) targetDataHashtable.get(key);
					prevList = (ArrayList) prevHash.get(key);
					// A target with no baseline entry (new this cycle) gets 25 × -5 and no
					// text-measure update; the baseline saved at the end of this pass lets it be
					// diffed next cycle.
					if(prevList == null || prevList.isEmpty() || prevList.size() == 0){
						putErrorMessageToLogfile("  key :[" + key + "] missing this measure cycle so assinging default values ");
						for(int i=0;i<XTREM_IO_TARGETS_MEASURE_COUNT;i++){							
								measureValues.add(new Double(-5));							
						}
						measureHashtable.put(key, measureValues);
					}else{
					for(int i=0;i<8;i++){
						try{
							measureValues.add((Double) currList.get(i));	
						}catch(Exception e){
							measureValues.add(new Double(-5));			
						}
					}
					
					
										
					 // Indices 8 to 11 hold cumulative totals: read count, write count, read size
					 // and write size.
					 p8 = 0;
					try{
						p8 = (Double) prevList.get(8);						
					}catch(Exception ex){
						p8=-5;
					}
					 p9 = 0;
					 p10 = 0;
					 p11 = 0;
					try{
						p9 = (Double) currList.get(8);						
					}catch(Exception ex){
						p9=-5;
					}
					
					// Both samples must be zero or more, otherwise the delta is -5. A counter that is
					// zero in both cycles gives 0. Example: reads 1000 then 1600 gives p12
					// = 600.
					if(p8>=0 && p9>=0){
						// A counter that dropped (prev 1000, curr 100) gives p12 = -900, which
						// passes this test; the rate and size steps below only accept deltas of
						// zero or more, so they then stay at -5.
						p12=p9-p8;
					}else{
						p12=-5;
					}
					
					// The same rule is applied to the write count (index 9), read size (10) and
					// write size (11), giving p13, p16 and p19.
					try{
						p10 = (Double) prevList.get(9);						
					}catch(Exception ex){
						p10=-5;
					}
					try{
						p11 = (Double) currList.get(9);						
					}catch(Exception ex){
						p11=-5;
					}
					
					if(p10>=0 && p11>=0){
						p13=p11-p10;
					}else{
						p13=-5;
					}
					
					try{
						p14 = (Double) prevList.get(10);						
					}catch(Exception ex){
						p14=-5;
					}
					try{
						p15 = (Double) currList.get(10);						
					}catch(Exception ex){
						p15=-5;
					}
					
					if(p14>=0 && p15>=0){
						p16=p15-p14;
					}else{
						p16=-5;
					}
					
					try{
						p17 = (Double) prevList.get(11);						
					}catch(Exception ex){
						p17=-5;
					}
					try{
						p18 = (Double) currList.get(11);						
					}catch(Exception ex){
						p18=-5;
					}
					
					if(p17>=0 && p18>=0){
						p19=p18-p17;
					}else{
						p19=-5;
					}
					//calculation of I/O rates, KBytes/sec and Kbytes/IO
					//I/O rates
					p20=-5;
					// Each of these is reset for every target so no value carries over from the
					// target handled before.
					p21=-5;
					p22=-5;
					p23=-5;
					p24=-5;
					p25=-5;
					p26=-5;
					p27=-5;
					// If timeSinceLastTest is zero or negative, all four rates stay at -5 and no
					// division happens.
					if(timeSinceLastTest>0){
						
										
						// Rates are only set for a delta of zero or more over a positive interval.
						// Example: 600 reads over 60 s gives p20 = 10 per second. Sizes are
						// divided by 1024 first: 2,048,000 over 60 s gives p22 = 33.33.
						if(p12>=0){
							p20=p12/timeSinceLastTest;
						}
						if(p13>=0){
							p21=p13/timeSinceLastTest;
						}
						if(p16>=0){
							// A zero size delta gives 0.0 KB/sec, not -5; only a missing or
							// negative delta leaves -5.
							p24=0;
							if(p16>0){
								p24=p16/1024;
							}
							p22=roundDouble(p24/timeSinceLastTest,2);								
						}
						if(p19>=0){
							p25=0;
							if(p19>0){
								p25=p19/1024;
							}
							p23=roundDouble(p25/timeSinceLastTest,2);							
						}
						
					}
					
					
					//Kbyes/IO
					if(p12>0){
						if(p16>0){
							p26=roundDouble(((p16/1024)/p12),4);
						}			
					}
					if(p13>0){
						if(p19>0){
							p27=roundDouble(((p19/1024)/p13),4);
						}			
					}
					
					
					// These fill slots 8 to 13: read/s, write/s, read KB/s, write KB/s, read
					// KB/IO, write KB/IO.
					measureValues.add(new Double(p20));
					measureValues.add(new Double(p21));
					measureValues.add(new Double(p22));
					measureValues.add(new Double(p23));
					measureValues.add(new Double(p26));
					measureValues.add(new Double(p27));
					
					//Loss of signal count
					p28=-5;
					
						// Indices 12 to 17 are cumulative link error counters. Each one is turned
						// into a delta that falls back to the current value after a reset, so
						// unlike the I/O counters a drop does not give -5.
						try{
							p28= (Double) prevList.get(12);						
						}catch(Exception ex){
							p28=-5;
						}
					
						p29=-5;
					try{
						p29= (Double) currList.get(12);						
					}catch(Exception ex){
						p29=-5;
					}
					
					// a counter that went down is taken as reset, so the current value is used
					if(p28>=0 && p29>=0){
						// Example: prev 50, curr 80 gives 30; prev 50, curr 5 gives -45, which
						// becomes 5.
						p28=p29-p28;
						if(p28<0){
							p28=p29;
						}
					}else{
						p28=-5;
					}
					//Loss of sync count
					p30=-5;
					try{
						// Loss of sync (index 13), CRC (14), protocol errors (15), link failures
						// (16) and dumped frames (17) repeat the same read, diff and reset steps
						// in the same order.
						p30= (Double) prevList.get(13);						
					}catch(Exception ex){
						p30=-5;
					}
					
						p31=-5;
					try{
						p31= (Double) currList.get(13);						
					}catch(Exception ex){
						p31=-5;
					}
					
					if(p30>=0 && p31>=0){
						p30=p31-p30;
						if(p30<0){
							p30=p31;
						}
					}else{
						p30=-5;
					}
					//Invalid CRC count
					try{
						p32= (Double) prevList.get(14);						
					}catch(Exception ex){
						p32=-5;
					}
					
						p33=-5;
					try{
						p33= (Double) currList.get(14);						
					}catch(Exception ex){
						p33=-5;
					}
					
					if(p32>=0 && p33>=0){
						p32=p33-p32;
						if(p32<0){
							p32=p33;
						}
					}else{
						p32=-5;
					}	
					
					//Primitive sequence protocol error count
					try{
						p34= (Double) prevList.get(15);						
					}catch(Exception ex){
						p34=-5;
					}
					
						p35=-5;
					try{
						p35= (Double) currList.get(15);						
					}catch(Exception ex){
						p35=-5;
					}
					
					if(p34>=0 && p35>=0){
						p34=p35-p34;
						if(p34<0){
							p34=p35;
						}
					}else{
						p34=-5;
					}	
					//Link failure count
					try{
						p36= (Double) prevList.get(16);						
					}catch(Exception ex){
						p36=-5;
					}
					
						p37=-5;
					try{
						p37= (Double) currList.get(16);						
					}catch(Exception ex){
						p37=-5;
					}
					
					if(p36>=0 && p37>=0){
						p36=p37-p36;
						if(p36<0){
							p36=p37;
						}
					}else{
						p36=-5;
					}	
					
					//Dumped frames
					try{
						p38= (Double) prevList.get(17);						
					}catch(Exception ex){
						p38=-5;
					}					
						p39=-5;
					try{
						p39= (Double) currList.get(17);						
					}catch(Exception ex){
						p39=-5;
					}					
					if(p38>=0 && p39>=0){
						p38=p39-p38;
						if(p38<0){
							p38=p39;
						}
					}else{
						p38=-5;
					}
					
					//calculating Rates
					double p28Rate=-5;
					double p30Rate=-5;
					double p32Rate=-5;
					double p34Rate=-5;
					double p36Rate=-5;
					if(timeSinceLastTest > 0){
						if(p28>=0){
							// Example: 30 losses over a timeSinceLastTest of 60 gives 0.5.
							p28Rate=p28/timeSinceLastTest;
						}
						if(p30>=0){
							p30Rate=p30/timeSinceLastTest;
						}
						if(p32>=0){
							p32Rate=p32/timeSinceLastTest;
						}
						if(p34>=0){
							p34Rate=p34/timeSinceLastTest;
						}
						if(p36>=0){
							p36Rate=p36/timeSinceLastTest;
						}
						
					}
					// Slots 14 to 24, so with the 14 values above each list here holds 25.
					measureValues.add(new Double(p28));//Loss of signal count
					measureValues.add(new Double(p28Rate));//Loss of signal count/sec
					measureValues.add(new Double(p30));//Loss of sync count
					measureValues.add(new Double(p30Rate));//Loss of sync count/sec
					measureValues.add(new Double(p32));//Invalid CRC count
					measureValues.add(new Double(p32Rate));//Invalid CRC count/sec
					measureValues.add(new Double(p34));//Primitive sequence protocol error count
					measureValues.add(new Double(p34Rate));//Primitive sequence protocol error count/sec
					measureValues.add(new Double(p36));//Link failure count
					measureValues.add(new Double(p36Rate));//Link failure count/sec
					measureValues.add(new Double(p38));//Dumped frames
					
					// Only targets that had a baseline reach this point, so only they get a fresh
					// text measure.
					measureHashtable.put(key, measureValues);
					
					//DD measure
					 String ddErrReason;
					 String ddPortSpeed;
					 String ddMtu;
					 String ddJumbo;
					 String ddPortType;
					try{
						ddErrReason = (String) currList.get(18);
					}catch(Exception ex){
						ddErrReason="-"; 
					}
					try{
						ddPortSpeed = (String) currList.get(19);
					}catch(Exception ex){
						ddPortSpeed="-"; 
					}
					try{
						ddMtu = (String) currList.get(20);
					}catch(Exception ex){
						ddMtu ="-"; 
					}
					try{
						ddJumbo = (String) currList.get(21);
					}catch(Exception ex){
						ddJumbo="-"; 
					}
					try{
						ddPortType = (String) currList.get(22);
					}catch(Exception ex){
						ddPortType="-"; 
					}
					
					// Built the same way as in the first-cycle branch, so both paths give the same
					// field order: error reason, speed, MTU, jumbo, port type.
					ddMeasure = ddErrReason + fieldSep + ddPortSpeed + fieldSep + ddMtu + fieldSep + ddJumbo + fieldSep + ddPortType;
					
					ArrayList ddMeasureList = new ArrayList();
					ddMeasureList.add(ddMeasure);
					targetDDHT.put(key, ddMeasureList);
					}
				}
				// The baseline is replaced only after every target has been diffed, so all targets
				// in one cycle use the same previous sample. This line is not reached when nothing
				// was collected, so the old baseline stays for the next cycle.
				prevHash = targetDataHashtable;
			}
			} else {
				printOut("Could not collect the data  ");
				putWarningMessageToLogfile("Could not collect the data  ");
			}
			// Only a warning; the reporting loop below then runs zero times.
			if (measureHashtable == null || measureHashtable.isEmpty() || measureHashtable.size() == 0) {
				putWarningMessageToLogfile("measureHashtable value null ,So could not send measure data for this measure cycle  ");
			}
			Enumeration newTargetsList = measureHashtable.keys();			
			ArrayList measureValue;
			while ((newTargetsList != null) && (newTargetsList.hasMoreElements())) {
				targetName = (String) newTargetsList.nextElement();
				measureValue = (ArrayList) measureHashtable.get(targetName);
				if (debug) {
					printOut("Key   :" + targetName);
					printOut("Value :" + measureValue);
				}				
				// With justValues set, values are only printed, as main does.
				if (!justValues) {					
					addNewMeasure(targetName, measureValue);
				}
			}
			// The text measures are printed here only in debug mode and are never passed to
			// addNewMeasure; other code reads them through the public field.
			Enumeration newDDTargetsList = targetDDHT.keys();
			if (debug) {
				printOut("DD data ");
				while ((newTargetsList != null) && (newDDTargetsList.hasMoreElements())) {
					targetName = (String) newDDTargetsList.nextElement();
					measureValue = (ArrayList) targetDDHT.get(targetName);
					printOut("Key   :" + targetName);
					printOut("Value :" + measureValue);
				}
			}
			long endTime = System.currentTimeMillis();
			printOut("Total time(millis) took to this computeMeasure call :"+(endTime-startTime));
		} catch (Exception ex) {
			printOut("Error in debugComputeMeasure " + ex.toString());
			putErrorMessageToLogfile("Error in debugComputeMeasure " + ex.toString());
		}
	}// debugComputeMeasures
	
	
	public void computeMeasures(Hashtable input) {
		// The input table is ignored; every real cycle reports its values.
		debugComputeMeasures(input, false);
	}

	/**
	 * Main for standalone testing
	 */
	public static void main(String args[]) {
		XIOTargetsTest activeObj = new XIOTargetsTest(args);
	    int i = 0;
	    // The pre-increment runs the body for i = 1 to 4, so four cycles run; the first seeds
	    // prevHash and the next three print deltas.
	    while(++i < 5)
	    {
	        activeObj.debugComputeMeasures(new Hashtable(), true);
            try{
                // The pause sets the gap between cycles, and timeSinceLastTest is used as the
                // divisor for the rates.
                Thread.sleep(2000);
            }
            catch(InterruptedException e){
                e.printStackTrace();
            }
	    }
	}

	/**
	 * Returns a positional list: 0 to 7 instant doubles, 8 to 17 cumulative doubles, 18 to 22
	 * strings. Any failure returns the part already filled, often empty, and the caller turns
	 * absent indices into -5 or "-".
	 */
	private ArrayList getTargetsData(String href) {
		ArrayList targetsData = new ArrayList();
		try {
			
			String targetsDataJSONStr = getJSONDataFromURL(href);
			String targerErrReason;
			JSONObject jsonObject=null;
			// A null or empty response returns an empty list, which the caller skips.
			if (targetsDataJSONStr != null && targetsDataJSONStr.length() > 0) {
				JSONParser parser = new JSONParser();
				
				try {
					// When parsing fails the trace is printed and jsonObject stays null, so the
					// next line throws; the outer catch logs it and an empty list is returned.
					jsonObject = (JSONObject) parser.parse(targetsDataJSONStr);
				} catch (ParseException pe) {
					pe.printStackTrace();
				}
				JSONObject attributeObject = (JSONObject) jsonObject.get("content");
				//Port State
				String portState = (String) attributeObject.get("port-state");
				// Status strings are mapped to numbers so they can sit in the numeric slots 0 and
				// 1.
				double portStateValue = portState(portState);
				printOut("Port state :" +portStateValue);
				targetsData.add(new Double(portStateValue));
				
				//target health status
				String targHealthLevel = (String) attributeObject.get("port-health-level");
				double targHealthLevelValue = targetHealthStatus(targHealthLevel);
				printOut("Target health :" +targHealthLevelValue);				
				targetsData.add(new Double(targHealthLevelValue));
				
				//Bandwidth
				double bandwidth = getValueFromJSONObject(attributeObject,"bw");
				printOut("Bandwidth :" +bandwidth);
				targetsData.add(new Double(bandwidth));
				//Read and write bandwidth
				double readBandwidth = getValueFromJSONObject(attributeObject,"rd-bw");
				printOut("Read bandwidth :" +readBandwidth);				
				targetsData.add(new Double(readBandwidth));
				
				double writeBandwidth = getValueFromJSONObject(attributeObject,"wr-bw");
				printOut("Write bandwidth :" +writeBandwidth);				
				targetsData.add(new Double(writeBandwidth));
				
				double iops = getValueFromJSONObject(attributeObject,"iops");
				printOut("IOPS :" +iops);
				targetsData.add(new Double(iops));
				
				double readIOPS = getValueFromJSONObject(attributeObject,"rd-iops");
				printOut("Read IOPS :" +readIOPS);
				targetsData.add(new Double(readIOPS));
				
				double writeIOPS = getValueFromJSONObject(attributeObject,"wr-iops");
				printOut("Write IOPS :" +writeIOPS);
				targetsData.add(new Double(writeIOPS));
								
				//Read Operations and Throughput (KBytes/sec)
				double currReads = getValueFromJSONObject(attributeObject,"acc-num-of-rd");
				printOut("Current reads :" +currReads);
				targetsData.add(new Double(currReads));
				
				double currWrites = getValueFromJSONObject(attributeObject,"acc-num-of-wr");
				printOut("Current writes :" +currWrites);
				targetsData.add(new Double(currWrites));
				
				double currReadSize = getValueFromJSONObject(attributeObject,"acc-size-of-rd");
				printOut("Current read size :" +currReadSize);
				targetsData.add(new Double(currReadSize));
				
				double currWriteSize = getValueFromJSONObject(attributeObject,"acc-size-of-wr");
				printOut("Current write size :" +currWriteSize);
				targetsData.add(new Double(currWriteSize));
				
			//IO Statistics - Exception, Sequential Errors and Packet Loss Statistics
				
				double currLossOfSignalCount = getValueFromJSONObject(attributeObject,"fc-loss-of-signal-count");
				printOut("curr Loss Of Signal Count :" +currLossOfSignalCount);
				targetsData.add(new Double(currLossOfSignalCount));
				
				double currLossOfSyncCount = getValueFromJSONObject(attributeObject,"fc-loss-of-sync-count");
				printOut("curr Loss Of Sync Count :" +currLossOfSyncCount);
				targetsData.add(new Double(currLossOfSyncCount));
				
				double currInvalidCRCCount = getValueFromJSONObject(attributeObject,"fc-invalid-crc-count");
				printOut("curr Invalid CRC Count :" +currInvalidCRCCount);
				targetsData.add(new Double(currInvalidCRCCount));
				
				double currPrimSeqProtocolErrorCount = getValueFromJSONObject(attributeObject,"fc-prim-seq-prot-err-count");
				printOut("curr Primitive Seqential Protocol Error Count :" +currPrimSeqProtocolErrorCount);
				targetsData.add(new Double(currPrimSeqProtocolErrorCount));
				
				double currLinkFailureCount = getValueFromJSONObject(attributeObject,"fc-link-failure-count");
				printOut("curr Link Failure Count :" +currLinkFailureCount);
				targetsData.add(new Double(currLinkFailureCount));
				
				double currDumpedFrames = getValueFromJSONObject(attributeObject,"fc-dumped-frames");
				printOut("curr Dumped Frames :" +currDumpedFrames);
				targetsData.add(new Double(currDumpedFrames));
				
				//-----------String data-------------//
				targerErrReason = (String) attributeObject.get("tar-error-reason");
				printOut("targerErrReason :" +targerErrReason);
				targetsData.add(targerErrReason);
				
				String portSpeed = (String) attributeObject.get("port-speed");
				printOut("portSpeed :" +portSpeed);
				targetsData.add(portSpeed);
				
				// String concatenation turns the number into text for the text measure.
				String max_trans_unit = ""+getValueFromJSONObject(attributeObject,"mtu",true);
				printOut("maxTransUnit :" +max_trans_unit);
				targetsData.add(max_trans_unit);
				
				// Concatenating a Boolean gives "true", "false" or "null" when the key is absent.
				String jumbo_enabled = ""+(Boolean) attributeObject.get("jumbo-enabled");
				printOut("jumboEnabled :" +jumbo_enabled);
				targetsData.add(jumbo_enabled);
				
				String portType = (String) attributeObject.get("port-type");
				printOut("portType :" +portType);
				targetsData.add(portType);
			}

			} catch (Exception ex) {
				printOut("Error in  getTargetsData " + ex.toString());
				putErrorMessageToLogfile("Error in getTargetsData " + ex.toString());
			}
			return targetsData;
	}
	
	/**
	 * Port State
	 * 0.0 (Up), 1.0 (Down) , 2.0 (Other States)
	 */
	private double portState(String portState){
		double value = -5;
	    
		try {
			// Checked first so the equalsIgnoreCase calls below never run on null.
			if (portState == null || portState.trim().length() == 0) {
				value = -5;
			} else if (portState.equalsIgnoreCase("up")) {
				value = 0;
			}else if (portState.equalsIgnoreCase("down")) {
				value = 1;
			}else{
				value = 2;
			}
		} catch (Exception ex) {
			printOut("Error in portState " + ex.toString());
			putErrorMessageToLogfile("Error in portState " + ex.toString());
		}
		return value;
	}
	
	/**
	 * Target Health Index 
	 * Level_1_Clear = good state (0.0) and other (1.0)
	 * 0.0 (Good), 1.0(Not normal)
	 */
	private double targetHealthStatus(String targHealthLevel){
		
	   double value = -5;
		try {
			if (targHealthLevel == null || targHealthLevel.trim().length() == 0) {
				value = -5;
			} else if (targHealthLevel.equalsIgnoreCase("level_1_clear")) {
				value = 0;
			}else{
				value = 1;
			}
		} catch (Exception ex) {
			printOut("Error in targetHealthStatus " + ex.toString());
			putErrorMessageToLogfile("Error in targetHealthStatus " + ex.toString());
		}
		return value;
	}

	
}// XIOTargetsTest
