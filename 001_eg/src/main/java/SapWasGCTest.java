/*
 * Fetches the JVM garbage-collection history over SOAP and turns the GC events that started within
 * the last test interval into measures for each process and GC type. debugComputeMeasures splits
 * each 12-field record and filters it with isNewGC. It adds the record's values into a table of
 * sums for each key through updateMeasTbl and updateTypeTbl, and keeps detail lines for concurrent
 * and full GCs in ddTbl. finalizeAndAdd then turns those sums into averages and a rate, reports
 * each key, and adds zero/NA rows for keys seen in earlier runs. ddTbl is rebuilt on every run and
 * read by SapWasGCTest_DD, so the detail step only sees this run's lines if it follows this
 * computation.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SapWasGCTest extends SapControlBase {
	/**
	 * Element names handed to parseXML; its twelve entries match the twelve tokens each record
	 * must split into, in the order the loop reads them.
	 */
	private static ArrayList elemList = new ArrayList();
	private static String operation = "J2EEGetVMGCHistory";
	private static Double zeroDbl = new Double (0d);
	private SimpleDateFormat mySDF = new SimpleDateFormat ("yyyy MM dd HH:mm:ss") ;
	/**
	 * Ten measure names; finalizeAndAdd builds each value list in this same order.
	 */
	private static final ArrayList  measNamesList = new ArrayList() ;
	/**
	 * Row reported for a key with no new GC this run: a count of zero followed by nine NaDbl
	 * values, one for each remaining entry of measNamesList.
	 */
	private static final ArrayList  dummyMeasList = new ArrayList() ;
	/**
	 * For each process\type key, the detail lines of concurrent and full GCs found this run;
	 * replaced at the start of every run.
	 */
	protected Hashtable ddTbl = new Hashtable() ;
	protected Hashtable measTbl = new Hashtable() ;
	/**
	 * Every key reported so far; nothing here clears it, so a key whose GCs stop arriving keeps
	 * being reported with the dummy row.
	 */
	protected ArrayList infoList = new ArrayList() ;
	
	private static final String NUM_GC = "NUM_GC" ;
	private static final String GC_RATE = "GC_RATE" ;
	private static final String DURN = "DURN" ;
	private static final String CPU = "CPU" ;
	private static final String OBJ_MEM_FREED = "OBJ_MEM_FREED" ;
	private static final String OBJ_MEM = "OBJ_MEM" ;
	private static final String CLASS_MEM_FREED = "CLASS_MEM_FREED" ;
	private static final String CLASS_MEM = "CLASS_MEM" ;
	private static final String HEAP_SIZE = "HEAP_SIZE" ;
	private static final String CLASS_UNLOAD = "CLASS_UNLOAD" ;

	
	
	static {
		elemList.add("processname");
		elemList.add("type");
		elemList.add("reason");
		elemList.add("startTime");
		elemList.add("duration");
		elemList.add("cpuTime");
		elemList.add("objBytesAfter");
		elemList.add("objBytesFreed");
		elemList.add("clsBytesAfter");
		elemList.add("clsBytesFreed");
		elemList.add("heapSize");
		elemList.add("unloadedClasses");
	
		measNamesList.add(NUM_GC) ;
		measNamesList.add(GC_RATE) ;
		measNamesList.add(DURN)  ;	
		measNamesList.add(CPU) ;
		measNamesList.add(OBJ_MEM_FREED) ;
		measNamesList.add(OBJ_MEM) ;
		measNamesList.add(CLASS_MEM_FREED) ;
		measNamesList.add(CLASS_MEM) ;
		measNamesList.add(HEAP_SIZE) ;
		measNamesList.add(CLASS_UNLOAD) ;
		
		dummyMeasList.add(zeroDbl) ;
		dummyMeasList.add(NaDbl)  ;	
		dummyMeasList.add(NaDbl)  ;	
		dummyMeasList.add(NaDbl)  ;	
		dummyMeasList.add(NaDbl) ;
		dummyMeasList.add(NaDbl) ;
		dummyMeasList.add(NaDbl) ;
		dummyMeasList.add(NaDbl) ;
		dummyMeasList.add(NaDbl) ;
		dummyMeasList.add(NaDbl) ;
		
		
	}

	public SapWasGCTest(String[] args) {
		super(args);
		setMeasureCount (measureCount);
		
	}

	public void computeMeasures(Hashtable params) {
		debugComputeMeasures (true) ;
		
	}
	/**
	 * With addTOTest false, as main uses it, rows are only printed and not registered. A missing
	 * response, a SOAP fault or an empty parse is logged and ends the run with no measures; any
	 * later exception is caught below and leaves ddTbl holding whatever lines were added before
	 * it.
	 */
	public void debugComputeMeasures(boolean addTOTest) {
	
		measTbl = new Hashtable() ;
		ArrayList infoNameList = new ArrayList() ;
		ArrayList infoMeasList = new ArrayList() ;
		
		String procName = "" ;
		String typeGC = "" ;
		String reason = "" ;
		String startTime = "" ;
		String durn = "" ;
		String cpuTime = "" ;
		String objBytesAfter = "" ;
		String objBytesFreed = "" ;
		String clsBytesAfter = "" ;
		String clsBytesFreed = "" ;
		String heapSize = "" ;
		String unloadedClasses = "" ;
		// Sums for each process\type key, filled by updateMeasTbl and averaged by finalizeAndAdd.
		Hashtable tmpHT = new Hashtable() ;
		ddTbl = new Hashtable () ;
		
		try {
			String soapRequest = getSoapRequest(operation);
			String soapResponse = invokeOperation(soapRequest, operation, wsdlUrl, os_user, os_pass);

			if (soapResponse == null || soapResponse.trim().length() == 0) {
				printOut ("Error : could not get soap response from invokeOperation()") ;
				logToErrorFile("Error", entity + ":" + reportingName, " : could not get soap response from invokeOperation()") ;
				return;
			}

			// A fault is detected by plain text search, so any response containing either word is
			// treated as a fault.
			if (soapResponse.indexOf("faultcode") >= 0 || soapResponse.indexOf("faultstring") >= 0) {
				errMsg = getFaultMessage(soapResponse);
				printOut ("Error : Got fault code " + errMsg);
				logToErrorFile("Error", entity + ":" + reportingName, " : Error : Got fault code " + errMsg);
				return;
			}

			
			ArrayList parsedList = parseXML(elemList, soapResponse, delimiter);

			
			if (parsedList.size() == 0) {
				printOut ("Error : parsedList size is zero") ;
				logToErrorFile ("Error", entity+":"+reportingName, " : Error : parsedList size is zero") ;
				return;
			}
			printOut ("Output is " + parsedList.toString());

			Object metricObj = null ;
			double durnSum = 0d ;
			double cpuTimeSum = 0d ;

			double objFreedSum = 0d ;
			double objAfterSum = 0d ;
			double clsFreedSum = 0d ;
			double clsAfterSum = 0d ;
			double heapSizeSum = 0d ;
			int numGC = 0 ;

			String key = null ;
			
			// Falls back to five minutes when no previous interval is known; the same window
			// drives isNewGC and the CPU normalisation below.
			if (timeSinceLastTest <= 0) {
				timeSinceLastTest = 5 * 60 ;
			}
			// Processor count times interval seconds times 1000; e.g. 2 processors over 300 s give
			// 600000, so a cpuTime of 1200 becomes 0.2 percent in getCpuUtil.
			double cpuNorm = numberOfProcessors * timeSinceLastTest * 1000 ;
			
			String gcType = null ;
			Object valObj = null ;
			double cpuUtil = 0 ;
			String objKey = null ;
			String clsKey = null ;
			
			for (int f = 0 ; f < parsedList.size() ; f++) {
				double objAfter = 0 ;
				double objFreed = 0 ;
				double clsAfter = 0 ;
				double clsFreed = 0 ;
				double heapSizeVal = 0 ;
				
				String oneline = (String) parsedList.get(f);
			printOut ("Oneline is " + oneline) ;
				
				// StringTokenizer merges adjacent delimiters, so a record with an empty field
				// yields fewer than 12 tokens and is skipped by the check below.
				StringTokenizer st = new StringTokenizer (oneline, delimiter) ;
				// A malformed line is skipped; the remaining lines are still read and finalised
				// below.
				if (st.countTokens() != 12) {
					logToErrorFile("Error : ", reportingName + ":" + entity, "No of tokens are less than elements required at : " + oneline) ;
					printOut ("Error : No of tokens are less than elements required at : " + oneline) ;
					continue ;
				}
				procName = st.nextToken().trim() ;
				// Only the type token is normalised; the numeric fields keep any surrounding
				// spaces, which Double.parseDouble tolerates.
				gcType = checkAndGetFullType (st.nextToken().trim()) ;
				reason = st.nextToken() ;
				startTime = st.nextToken().trim() ;
				durn = st.nextToken() ;
				cpuTime = st.nextToken() ;
				objBytesAfter = st.nextToken() ;
				objBytesFreed = st.nextToken() ;
				clsBytesAfter = st.nextToken() ;
				clsBytesFreed = st.nextToken() ;
				heapSize = st.nextToken() ;
				unloadedClasses = st.nextToken() ;
				
				// calculate the durn
				double durnVal = parseDbl (durn) ;
				
				// calculate the cpu utilization
				cpuUtil = getCpuUtil (cpuTime, cpuNorm) ;
				
				// calculate the obj after in MB
				objAfter = convToMB (objBytesAfter) ;
				
				// calculate the obj freed in MB
				objFreed = convToMB (objBytesFreed) ;
								
				// calculate clsAfter and clsfreed
				clsAfter = convToMB (clsBytesAfter) ;
				clsFreed = convToMB (clsBytesFreed) ;
				
				// heap size value
				heapSizeVal = convToMB (heapSize) ;
				
				// unloaded classes
				double unloaded = parseDbl (unloadedClasses) ;
										
				// Joins process and full type with a backslash, e.g. server0\Full GC; the same key
				// is used in tmpHT, ddTbl and infoList.
				key = procName + "\\" + gcType ;
				
				// Records outside the last interval are parsed but add nothing, neither to the
				// sums nor to ddTbl.
				boolean isNew = isNewGC (startTime) ;
				printOut ("is new GC ? : " + isNew)  ;		
				if (isNew) { // we have got a new GC
					updateMeasTbl (tmpHT, key, durnVal, cpuUtil, objAfter, objFreed, clsAfter, clsFreed, heapSizeVal, unloaded) ;
					// Only concurrent and full GCs get detail lines; an unrecognised type stays
					// lower case after checkAndGetFullType and never matches.
					if (gcType.indexOf("Concurrent") > -1 || gcType.indexOf("Full") > -1) {
						
						// Field order: reason, start time, raw duration text, CPU percent, object
						// MB freed, object MB after, class MB freed, class MB after, heap MB and
						// unloaded count, joined with fieldSep.
						String ddLine = reason + fieldSep + startTime + fieldSep + durn + fieldSep  + cpuUtil + fieldSep +  
						objFreed + fieldSep +  objAfter + fieldSep +  clsFreed  + fieldSep + clsAfter  + fieldSep + heapSizeVal + fieldSep + 
						unloaded ;
						
						ArrayList gcList = (ArrayList) ddTbl.get(key) ;
						
						
						if (gcList == null) {
							gcList = new ArrayList () ;
							ddTbl.put(key, gcList) ;
						}
												
						gcList.add (ddLine) ;
					}					
				}
				
			}	// end for f
						
			// Runs even when every record was skipped or old, so previously seen keys still
			// receive their dummy rows.
			finalizeAndAdd (tmpHT, addTOTest) ;
			printOut ("DD : " + ddTbl) ;

		} catch (Exception e) {
			printOut("ERROR : Exception in computeMeasures " + e.toString());
			logToErrorFile("ERROR", reportingName + ":" + entity, ": Exception in computeMeasures " + e.toString());
			e.printStackTrace();
		} 
	
	}	


	/**
	 * Returns 0 for unparseable text after logging it, which updateTypeTbl then treats as nothing
	 * to add.
	 */
	double parseDbl (String str) {
		double val = 0 ;
		try {
			val = Double.parseDouble(str) ;
		} catch (Exception e) {
			printOut("ERROR : Exception parsing double value " + str + " : " + e.toString());
			logToErrorFile("ERROR", reportingName + ":" + entity, "ERROR : Exception parsing double value " + str + " : " + e.toString());
		}
		return val ;
	}
	
	
	/**
	 * Matches by substring in a fixed order, so e.g. FULL becomes Full GC, and text containing
	 * both sma and ful is taken as Small GC. Unknown types are logged and returned lower-cased and
	 * trimmed.
	 */
	String checkAndGetFullType (String shortType) {
		shortType = shortType.toLowerCase().trim()  ;
		if (shortType.indexOf("sma") > -1)
			return "Small GC" ;
		if (shortType.indexOf("con") > -1)
			return "Concurrent GC" ;
		if (shortType.indexOf("ful") > -1)
			return "Full GC" ;
		if (shortType.indexOf("ski") > -1)
			return "Skipped GC" ;
			
		printOut ("Found possible unknown partial GC type " + shortType) ;
		logToErrorFile("ERROR", entity + ":" + reportingName, "Found possible unknown partial GC type " + shortType) ;
		return shortType ;
	}
	
	/**
	 * gcType here is the process\type key. Every call adds 1 to NUM_GC, so each key in tmpHT has a
	 * count of at least one, which finalizeAndAdd uses as its divisor.
	 */
	void updateMeasTbl (Hashtable tmpHT, String gcType, double durn, double cpu, double objAfter, double objFreed, double clsAfter, double clsFreed, double heapVal, double unloaded) {
		Hashtable typeTbl = (Hashtable) tmpHT.get(gcType) ;
		if (typeTbl == null) {
			typeTbl = new Hashtable () ;
			tmpHT.put(gcType, typeTbl) ;
		}
		updateTypeTbl (typeTbl, NUM_GC, 1d) ;
		updateTypeTbl (typeTbl, DURN, durn) ;
		updateTypeTbl (typeTbl, CPU, cpu) ;
		updateTypeTbl (typeTbl, OBJ_MEM_FREED, objFreed) ;
		updateTypeTbl (typeTbl, OBJ_MEM, objAfter) ;
		updateTypeTbl (typeTbl, CLASS_MEM_FREED, clsFreed) ;
		updateTypeTbl (typeTbl, CLASS_MEM, clsAfter) ;
		updateTypeTbl (typeTbl, HEAP_SIZE, heapVal) ;
		updateTypeTbl (typeTbl, CLASS_UNLOAD, unloaded) ;
		
	}
	
	/**
	 * Only positive values are summed; zero or negative ones, including the -5 convToMB returns
	 * for bad text, are skipped and only seed a missing entry with zero. E.g. durations 40, -5 and
	 * 60 give a sum of 100 while the count is 3.
	 */
	void updateTypeTbl (Hashtable typeTbl, String tblKey, double value) {
		Double currVal = (Double) typeTbl.get(tblKey) ;
		if (value <= 0) {			
			printOut ("Warning : Not updating double value " + value + " for key " + tblKey) ;
			if (currVal == null) {
				typeTbl.put(tblKey, zeroDbl) ;
			}
			return ;
		}		
		if (currVal != null ) {
			value += (double) currVal ;
		}
		typeTbl.put (tblKey, new Double (value)) ;
	}	
	
	/**
	 * For each key, emits the count, the rate per minute and the other eight sums divided by the
	 * GC count, so averages include GCs whose value was skipped as non-positive.
	 */
	void finalizeAndAdd (Hashtable gcTbl, boolean addTOTest) {
		ArrayList finalList = null ;
		Enumeration e = gcTbl.keys() ;
		String key = null ;
		Hashtable typeTbl = null ;
		double gcCntVal = 0 ;
		double gcRateVal = 0 ;
		Double dblVal = null ;
		// Interval in minutes for the rate, e.g. 300 seconds give 5.
		double timeSinceLastTestMinute = timeSinceLastTest / 60 ;
		String hashKey = null ;
		double durnVal = 0 ;
		double numerator = 0 ;
		double denominator = 1 ;
		
		if (timeSinceLastTest <= 0) {
			timeSinceLastTest = 300 ;
		}
		
		while (e.hasMoreElements()) {
			finalList = new ArrayList() ;
			key = (String) e.nextElement() ;
			typeTbl = (Hashtable) gcTbl.get (key) ;
			
			// add the info to list if not added
			
			if (infoList.contains(key) == false) {
				infoList.add(key) ;
			}			
			// get all the values from ht		
			hashKey = NUM_GC ;
			dblVal = (Double) typeTbl.get(hashKey) ;
			finalList.add(dblVal) ;
			gcCntVal =  (double) dblVal ;
			
			// gcRate
			numerator = gcCntVal/timeSinceLastTestMinute ;
			denominator = 1 ;
			// GCs per minute: 3 GCs over a 5-minute interval give 0.6.
			gcRateVal = roundDouble (numerator/denominator) ;			
			finalList.add (new Double (gcRateVal)) ;
			
			// durn
			hashKey = DURN ;
			dblVal = (Double) typeTbl.get(hashKey) ;
			durnVal = (double) dblVal ;
			numerator = durnVal ;
			denominator = gcCntVal ;
			// Mean duration, e.g. summed durations of 300 over 2 GCs give 150.
			dblVal = new Double(roundDouble(numerator/denominator)) ;
			finalList.add (dblVal) ;
			
			// cpu util
			hashKey = CPU ;
			dblVal = (Double) typeTbl.get(hashKey) ;
			// Mean of the CPU percentages computed by getCpuUtil for each GC.
			numerator =  (double) dblVal ;
			denominator = gcCntVal ;
			dblVal = new Double (roundDouble(numerator/denominator)) ;
			finalList.add (dblVal) ;
									
			// obj mem freed
			hashKey = OBJ_MEM_FREED ;
			dblVal = (Double) typeTbl.get(hashKey) ;
			numerator =  (double) dblVal ;
			denominator = gcCntVal ;
			dblVal = new Double (roundDouble(numerator/denominator)) ;
			finalList.add (dblVal) ;
				
			// obj mem
			hashKey = OBJ_MEM ;
			dblVal = (Double) typeTbl.get(hashKey) ;
			numerator =  (double) dblVal ;
			denominator = gcCntVal ;
			dblVal = new Double (roundDouble(numerator/denominator)) ;
			finalList.add (dblVal) ;
						
			// class mem freed
			hashKey = CLASS_MEM_FREED ;
			dblVal = (Double) typeTbl.get(hashKey) ;
			numerator =  (double) dblVal ;
			denominator = gcCntVal ;
			dblVal = new Double (roundDouble(numerator/denominator)) ;
			finalList.add (dblVal) ;

			// class mem
			hashKey = CLASS_MEM ;
			dblVal = (Double) typeTbl.get(hashKey) ;
			numerator =  (double) dblVal ;
			denominator = gcCntVal ;
			dblVal = new Double (roundDouble(numerator/denominator)) ;
			finalList.add (dblVal) ;

			// HEAP_SIZE
			hashKey = HEAP_SIZE ;
			dblVal = (Double) typeTbl.get(hashKey) ;
			numerator =  (double) dblVal ;
			denominator = gcCntVal ;
			dblVal = new Double (roundDouble(numerator/denominator)) ;
			finalList.add (dblVal) ;

			// class unload
			hashKey = CLASS_UNLOAD ;
			dblVal = (Double) typeTbl.get(hashKey) ;
			numerator =  (double) dblVal ;
			denominator = gcCntVal ;
			dblVal = new Double (roundDouble(numerator/denominator)) ;
			finalList.add (dblVal) ;

			printOut ("Adding GC measure for type " + key + " : " + finalList.toString()) ;
			
			// The key was recorded in infoList above before this, so it gets dummy rows in later
			// runs without GCs.
			if (addTOTest)
				addNewMeasure (key, finalList) ;
		}
				
		// add zero values for remaining GC types
		String zeroML = "" ;
		// Keys seen in an earlier run but absent now get dummyMeasList, so their row shows zero
		// GCs rather than stale values.
		for (int f = 0 ; f < infoList.size() ; f++) {
			zeroML = (String) infoList.get(f) ;
			
			if (gcTbl.containsKey(zeroML) == false) {
				printOut ("Adding dummy GC measure for type " + zeroML) ;
				if (addTOTest)
					addNewMeasure (zeroML, dummyMeasList) ;
			}
		}
		
			
	}
	
	/**
	 * Negative parsed values are returned unchanged and later skipped by updateTypeTbl; others
	 * become a percentage of cpuTimeNorm.
	 */
	double getCpuUtil (String cpuTime, double cpuTimeNorm) {
		double cpu = parseDbl (cpuTime) ;
		if (cpu < 0)
			return cpu ;
		cpu = cpu/cpuTimeNorm * 100 ;
		printOut ("cpu time is " + cpuTime + ", parsed cpu utilization pct = " + cpu) ;
		return cpu ;
	}
	
	/**
	 * Decimal megabytes: 52428800 bytes give 52.4288 before roundDouble. Unparseable text gives
	 * -5.
	 */
	double convToMB (String strBytes ) {
		double memMB = 0 ;
		Object valObj = null ;
		try {
			valObj = roundDouble (Double.parseDouble(strBytes) / 1000000) ;	// bytes to MB
		
			memMB = (double) valObj ;
		} catch (java.lang.NumberFormatException e) {
			printOut ("Exception while parsing size value " + strBytes + " : " + e.toString()) ;
			logToErrorFile("ERROR", reportingName + ":" + entity, "Exception while parsing size value " + strBytes + " : " + e.toString()) ;
			memMB = -5 ;
		}
		return memMB ;
	}
	
	/**
	 * New means the start time, parsed as yyyy MM dd HH:mm:ss in the JVM's default time zone, is
	 * in the past by at most the interval; e.g. with 300 s, a GC from 120 s ago is new, while one
	 * from 400 s ago or in the future is not. Unparseable dates count as not new.
	 */
	private boolean isNewGC (String startString) {
		Date currdate = null ;
		long startTimeMillis = 0 ;
		long gcMillis = 0 ;
		long currMillis = 0 ;
		long diffMillis = 0 ;
		long timeSinceLastTestMillis = 0 ;
		try {
			currdate = mySDF.parse(startString) ;
			
			printOut ("startTime = " + startString + " => Parsed GC date = " + currdate.toString());
			gcMillis = currdate.getTime() ;
			currMillis = System.currentTimeMillis();
			diffMillis = currMillis - gcMillis ;
			// Only zero is replaced here; debugComputeMeasures has already set non-positive
			// intervals to 300 before calling this.
			if (timeSinceLastTest == 0) {
				timeSinceLastTest = 300 ;
			}
			timeSinceLastTestMillis = ((long) timeSinceLastTest) * 1000 ;
			printOut ("GC millis = " + gcMillis + ", current Millis = " + currMillis + ", diffMillis = " + diffMillis + ", timeSinceLastTestMillis = " + timeSinceLastTestMillis) ;
			if (diffMillis > 0 && diffMillis <= timeSinceLastTestMillis) {
				printOut ("Found new GC") ;
				return true ;				
			}
		} catch (Exception e) {
			printOut ("Exception while parsing GC start date " + startString + " : " + e.toString()) ;
			return false ;
		}
		return false ;
	}
	
	/**
	 * Runs once from the command line and prints the results without registering measures.
	 */
	public static void main(String[] args) {
				
		SapWasGCTest ots = new SapWasGCTest(args);
		ots.decryptPassword() ;
		ots.debugComputeMeasures(false);
	}


}
