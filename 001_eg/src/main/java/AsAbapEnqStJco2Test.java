/*
 * Reads the lock table of an ABAP system through the JCo function ENQUEUE_READ and turns it into
 * lock counts per category and per age bucket. getENQInfo does the work: it takes a pooled
 * connection, runs the function, sorts each row by its GMODE into exclusive, exclusive
 * non-cumulative or other locks, and measures each lock's age in minutes against the system
 * timestamp. It returns a table of five numbers per category plus an "All locks" total. Most rows
 * that land in an age bucket are also appended as separator-joined text to three public detail
 * tables, which keep growing across calls until freeTest replaces them. computeMeasures runs
 * getENQInfo and stores its lists for getMeasureHashtable, while main runs one read from the
 * command line and prints it.
 */
import com.sap.mw.jco.JCO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;

public class AsAbapEnqStJco2Test extends AsAbapJco2Base {
	String sysnr;
	String user;
	String pass;
	String thisServer = null;
	
	/**
	 * Pattern for both the joined system timestamp and each lock's date_time string; parsing both
	 * with the one formatter keeps the minute difference between them consistent.
	 */
	private final String timeFormat = "yyyyMMdd_HHmmss";
	
	/**
	 * Detail rows for locks aged up to 60 minutes, keyed by category name with an ArrayList of row
	 * strings as value; getENQInfo appends to it but never clears it, so rows from earlier calls
	 * remain until freeTest.
	 */
	public Hashtable asAbapEnqStMinsToHourDDHashtable = new Hashtable();
	/**
	 * Detail rows for locks aged 61 to 1440 minutes, keyed and kept the same way as the table
	 * above.
	 */
	public Hashtable asAbapEnqStHourToDayDDHashtable = new Hashtable();
	/**
	 * Detail rows for locks older than 1440 minutes, keyed and kept the same way as the table
	 * above.
	 */
	public Hashtable asAbapEnqStMoreThanDayDDHashtable = new Hashtable();
	/**
	 * Category name to its five-value list from the latest computeMeasures run; replaced with an
	 * empty table at the start of each run.
	 */
	protected Hashtable jCo2MeasureHashtable = new Hashtable(); 
	
    /**
     * Lock object for the one-time separator setup in the constructor; new String gives an
     * instance of its own rather than the shared interned literal.
     */
    private static String sync0 = new String("x");

    private static final String EXCULSIVE_LOCKS ="Exclusive locks";
	private static final String EXCULSIVE_NON_CUMULATIVE_LOCKS = "Exclusive non-cumulative locks";
	private static final String OTHER_LOCKS = "Other locks";
	private static final String ALL_LOCKS="All locks";
 	
    /**
     * Category names in output order; getENQInfo, computeMeasures and main each walk this list,
     * and its last entry is filled from sums rather than from rows.
     */
    private static final ArrayList descArrayList = new ArrayList();
    
    /**
     * Names of the five values in every category list, in index order: count, percent, 5 minutes
     * to an hour, an hour to a day, over a day.
     */
    public static final ArrayList debugMeasureNames = new ArrayList();
    static
    {
    	debugMeasureNames.add("No Of Locks");
    	debugMeasureNames.add("Locks percent");
    	debugMeasureNames.add("Five Mins To One Hour locks");
    	debugMeasureNames.add("One Hour To One Day locks");
    	debugMeasureNames.add("Locks Older Than One Day");
    	
    	descArrayList.add(EXCULSIVE_LOCKS);
    	descArrayList.add(EXCULSIVE_NON_CUMULATIVE_LOCKS);
    	descArrayList.add(OTHER_LOCKS);
    	descArrayList.add(ALL_LOCKS);
    }
    
    public AsAbapEnqStJco2Test(String[] args) {
        super(args);
        
        // The base class is told there are as many measures as names above, five.
        setMeasureCount(debugMeasureNames.size());

	// fieldSep is loaded from the agent's tester info only while still empty; the second check
	// inside the lock stops a constructor that waited on the lock from loading it again.
	if(fieldSep.length() == 0) {
	    synchronized(sync0) {
		if(fieldSep.length() == 0) {
		    EgTesterInfo ti = new EgTesterInfo("agent");
		    fieldSep = ti.getDDSeparator1();
		}
	    }
	}
    }
   

    /**
     * Returns category name to an ArrayList of five Doubles in debugMeasureNames order, or null
     * when no connection is got, the function can't be created or its execution throws; the
     * connection is released on each of these early returns and after the summary is built.
     */
    Hashtable getENQInfo() {

        JCO.Function function = null;
        JCO.Client connection = null;

        try {
	    connection = getConnection();
        } catch(Exception e) {
	    printOut("ERROR : Exception while getting connection from pool " + thisServer + " : " + e.toString());
	    logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while getting connection from pool " + thisServer + " : " + e.toString());
	    releaseClient(connection);
	    return null;
        }

        function = createFunction("ENQUEUE_READ");
        
        // Timing starts after the function is created, so it covers setting the inputs and the
        // remote call only.
        long executionTime = System.currentTimeMillis();
        
        if(function == null) {
	    releaseClient(connection);
	    return null;
        }
	
		JCO.ParameterList input = function.getImportParameterList();
		input.setValue("", "GCLIENT");
		
		JCO.ParameterList tableParams = null;

		input.setValue("", "GUNAME");

        try {

	    executeFunction(function, connection, false);

        } catch (Exception e) {
	    printOut("Error : Exception while executing ENQUEUE_READ : " + e.toString());
	    logToErrorFile("ERROR", entity,"Error : Exception while executing ENQUEUE_READ : " + e.toString());
	    e.printStackTrace();
	    releaseClient(connection);
	    return null; 
        }
        
		 executionTime = System.currentTimeMillis() - executionTime;
        printOut("DEBUG : ENQUEUE_READ successfully executed in " + executionTime + " ms.");
        
		Hashtable jCo2EnqSummaryHash=new Hashtable();

		// The lock entries come back in the ENQ table parameter; its getString calls read
		// whichever row setRow last selected.
		tableParams = function.getTableParameterList();
		JCO.Table enqTable = tableParams.getTable("ENQ");
		printOut("Number of records in SEQG3 table : " + enqTable.getNumRows());
		
		// Counters keyed by category, holding Doubles: one total per category and one per age
		// bucket. Unlike the detail tables they start empty on every call.
		Hashtable totalLocksTableCountHashtable = new Hashtable();
		Hashtable minsToHourCountHashtable = new Hashtable();
		Hashtable hourToDayCountHashtable = new Hashtable();
		Hashtable moreThanDayCountHashtable = new Hashtable();

		Object obj = null;
		ArrayList Temp = null;
		ArrayList metricValues = null;

	ArrayList systemTimestamp = getSystemTimestamp();
	// The first two parts of the system timestamp are joined with "_" so the string fits
	// timeFormat; lock ages are measured against this value, not the local clock.
	String currTimeStamp = (String)systemTimestamp.get(0)+"_"+(String)systemTimestamp.get(1);
	
		SimpleDateFormat myFormat = new SimpleDateFormat(timeFormat);
	    long currTStampLongFormat = timeStampToMillsecond(currTimeStamp,myFormat);
	    
	    int totalNoOfRecords = enqTable.getNumRows();

		String accessMode = null;
		String lockName= null;
		String type1 = null;
		String userVb = null;
		String gclient = null;
		String gUser = null;
		String gtcode=null;
		String gthost = null;
		String gtdate = null;
		String gttime = null;
		String gtwp = null;
		String gtsysnr = null;
		
	for (int i = 0; i < totalNoOfRecords; i++) {

	    enqTable.setRow(i);
	
		// accessMode chooses the category below; type1 reads the same column again for the detail
		// row.
		accessMode = enqTable.getString("GMODE").trim();
		
		printOut("Type : "+accessMode);
		
		lockName = enqTable.getString("GNAME").trim();
		type1= enqTable.getString("GMODE").trim();
		userVb = enqTable.getString("GUSRVB").trim();
		gclient = enqTable.getString("GCLIENT").trim();
		gUser = enqTable.getString("GUNAME").trim();
		gtcode=enqTable.getString("GTCODE").trim();
		gtdate = enqTable.getString("GTDATE").trim();
		// Stripping "-" and ":" turns GTDATE and GTTIME into digit strings so that date + "_" +
		// time fits yyyyMMdd_HHmmss; a time of 10:15:30 becomes 101530.
		gtdate = removeString(gtdate, "-");
		gttime = enqTable.getString("GTTIME").trim();
		gttime = removeString(gttime, ":");
		gthost = enqTable.getString("GTHOST").trim();
		gtwp = enqTable.getString("GTWP").trim();
		gtsysnr = enqTable.getString("GTSYSNR").trim();
		String temp1 = gtdate + "_"+ gttime;
		String tempEgFormat = convertTimeStampForEG(temp1);
		
		String myTemp = gtdate+"_"+gttime;
		// Example: a lock taken 90 minutes 40 seconds before the system time gives 5,440,000 ms,
		// which integer division by 60000 turns into 90, an age in the hour-to-day bucket.
		long z = timeStampToMillsecond(myTemp,myFormat);
		
		// age of the lock in minutes
		long diffTimeStamp = (currTStampLongFormat-z) / 60000L;
		 	
			// Detail row of eleven fields: lock name, mode, GUSRVB, quoted client, user,
			// transaction code, host, work process, quoted system number, converted lock time and
			// age in minutes.
			String mystr = lockName+ fieldSep + type1 + fieldSep + userVb + fieldSep + "\""+gclient+"\"" + fieldSep +
			gUser + fieldSep + gtcode + fieldSep + gthost + fieldSep + gtwp + fieldSep +"\""+gtsysnr+"\""+ fieldSep + tempEgFormat + fieldSep + diffTimeStamp;
			
				// GMODE "E" in either case counts as an exclusive lock, "X" as exclusive
				// non-cumulative, and any other value, blank included, as an other lock.
				if(accessMode.equalsIgnoreCase("E"))
				{
					
					// The category total grows for every row whatever its age, so rows that fit no
					// age bucket still count here and in the percent.
					if(totalLocksTableCountHashtable.get("Exclusive locks")!=null)
	 				{
	 					// Counts are stored as Doubles: the first hit puts 1.0, each later hit
	 					// reads the value, adds one and puts a new Double.
	 					obj = totalLocksTableCountHashtable.get("Exclusive locks");
						double d1 = ((Double)obj).doubleValue();
						double total = d1 + 1;
						totalLocksTableCountHashtable.put("Exclusive locks",new Double(total));
	 				}
	 				else
	 				{
	 					totalLocksTableCountHashtable.put("Exclusive locks",new Double(1));
	 				}
					
				// Exclusive locks enter this bucket from an age of 1 minute, while the other two
				// categories need more than 5; an age of 0 or less, as when the lock time is after
				// the system time, reaches no bucket.
				if(diffTimeStamp>0 && diffTimeStamp<=60) 
				{
					if(minsToHourCountHashtable.get("Exclusive locks")!=null)
	 				{
						obj = minsToHourCountHashtable.get("Exclusive locks");
						double d1 = ((Double)obj).doubleValue();
						double total = d1 + 1;
						minsToHourCountHashtable.put("Exclusive locks",new Double(total));
	 				}
	 				else
	 				{
	 					minsToHourCountHashtable.put("Exclusive locks",new Double(1));
	 				}
					
					// The row text is appended to this category's list in the shared detail table,
					// and the list is created on first use.
					if(asAbapEnqStMinsToHourDDHashtable.containsKey("Exclusive locks")) 
					 {
						 metricValues = (ArrayList) asAbapEnqStMinsToHourDDHashtable.get("Exclusive locks");
						 metricValues.add(mystr);
						 asAbapEnqStMinsToHourDDHashtable.put("Exclusive locks",metricValues);
					 }
					 else
					 {
						 metricValues = new ArrayList();
						 metricValues.add(mystr);
						 asAbapEnqStMinsToHourDDHashtable.put("Exclusive locks",metricValues);
					 }
					
				}
				else if(diffTimeStamp>60 && diffTimeStamp <= 1440)
				{
	 				// Ages 61 through 1440 minutes land here; exactly 60 stays in the first bucket
	 				// and exactly 1440 stays here.
	 				if(hourToDayCountHashtable.get("Exclusive locks")!=null)
	 				{
						obj = hourToDayCountHashtable.get("Exclusive locks");
						double d1 = ((Double)obj).doubleValue();
						double total = d1 + 1;
						hourToDayCountHashtable.put("Exclusive locks",new Double(total));
	 				}
	 				else
	 				{
	 					hourToDayCountHashtable.put("Exclusive locks",new Double(1));
	 				}
	 				
	 				if(asAbapEnqStHourToDayDDHashtable.containsKey("Exclusive locks")) 
					 {
						 metricValues = (ArrayList) asAbapEnqStHourToDayDDHashtable.get("Exclusive locks");
						 metricValues.add(mystr);
						 asAbapEnqStHourToDayDDHashtable.put("Exclusive locks",metricValues);
					 }
					 else
					 {
						 metricValues = new ArrayList();
						 metricValues.add(mystr);
						 asAbapEnqStHourToDayDDHashtable.put("Exclusive locks", metricValues);
					 }
					
				}
				else if(diffTimeStamp > 1440)
				{
	 				if(moreThanDayCountHashtable.get("Exclusive locks")!=null)
	 				{
						obj = moreThanDayCountHashtable.get("Exclusive locks");
						double d1 = ((Double)obj).doubleValue();
						double total = d1 + 1;
						moreThanDayCountHashtable.put("Exclusive locks",new Double(total));
	 				}
	 				else
	 				{
	 					moreThanDayCountHashtable.put("Exclusive locks",new Double(1));
	 				}
	 			
	 				if(asAbapEnqStMoreThanDayDDHashtable.containsKey("Exclusive locks")) 
					 {
						 metricValues = (ArrayList) asAbapEnqStMoreThanDayDDHashtable.get("Exclusive locks");
						 metricValues.add(mystr);
						 asAbapEnqStMoreThanDayDDHashtable.put("Exclusive locks",metricValues);
					 }
					 else
					 {
						 metricValues = new ArrayList();
						 metricValues.add(mystr);
						 asAbapEnqStMoreThanDayDDHashtable.put("Exclusive locks", metricValues);
					 }
					
				}
				
				}
				else if(accessMode.equalsIgnoreCase("X"))
				{
					if(totalLocksTableCountHashtable.get("Exclusive non-cumulative locks")!=null)
	 				{
	 					obj = totalLocksTableCountHashtable.get("Exclusive non-cumulative locks");
						double d1 = ((Double)obj).doubleValue();
						double total = d1 + 1;
						totalLocksTableCountHashtable.put("Exclusive non-cumulative locks",new Double(total));
	 				}
	 				else
	 				{
	 					totalLocksTableCountHashtable.put("Exclusive non-cumulative locks",new Double(1));
	 				}
					
	 			
				// For X locks the first bucket starts above 5 minutes, so a 3-minute lock adds to
				// the total only.
				if(diffTimeStamp>5 && diffTimeStamp<=60) 
				{
	 				if(minsToHourCountHashtable.get("Exclusive non-cumulative locks")!=null)
	 				{
						obj = minsToHourCountHashtable.get("Exclusive non-cumulative locks");
						double d1 = ((Double)obj).doubleValue();
						double total = d1 + 1;
						minsToHourCountHashtable.put("Exclusive non-cumulative locks",new Double(total));
	 				}
	 				else
	 				{
	 					minsToHourCountHashtable.put("Exclusive non-cumulative locks",new Double(1));
	 				}
	 				if(asAbapEnqStMinsToHourDDHashtable.containsKey("Exclusive non-cumulative locks")) 
					 {
						 metricValues = (ArrayList) asAbapEnqStMinsToHourDDHashtable.get("Exclusive non-cumulative locks");
						 metricValues.add(mystr);
						 asAbapEnqStMinsToHourDDHashtable.put("Exclusive non-cumulative locks",metricValues);
					 }
					 else
					 {
						 metricValues = new ArrayList();
						 metricValues.add(mystr);
						 asAbapEnqStMinsToHourDDHashtable.put("Exclusive non-cumulative locks", metricValues);
					 }
					
				}
				else if(diffTimeStamp>60 && diffTimeStamp <= 1440)
				{
	 				if(hourToDayCountHashtable.get("Exclusive non-cumulative locks")!=null)
	 				{
						obj = hourToDayCountHashtable.get("Exclusive non-cumulative locks");
						double d1 = ((Double)obj).doubleValue();
						double total = d1 + 1;
						hourToDayCountHashtable.put("Exclusive non-cumulative locks",new Double(total));
	 				}
	 				else
	 				{
	 					hourToDayCountHashtable.put("Exclusive non-cumulative locks",new Double(1));
	 				}
	 				
	 				if(asAbapEnqStHourToDayDDHashtable.containsKey("Exclusive non-cumulative locks")) 
					 {
						 metricValues = (ArrayList) asAbapEnqStHourToDayDDHashtable.get("Exclusive non-cumulative locks");
						 metricValues.add(mystr);
						 asAbapEnqStHourToDayDDHashtable.put("Exclusive non-cumulative locks",metricValues);
					 }
					 else
					 {
						 metricValues = new ArrayList();
						 metricValues.add(mystr);
						 asAbapEnqStHourToDayDDHashtable.put("Exclusive non-cumulative locks", metricValues);
					 }
					
				}
				else if(diffTimeStamp > 1440)
				{
	 				if(moreThanDayCountHashtable.get("Exclusive non-cumulative locks")!=null)
	 				{
						obj = moreThanDayCountHashtable.get("Exclusive non-cumulative locks");
						double d1 = ((Double)obj).doubleValue();
						double total = d1 + 1;
						moreThanDayCountHashtable.put("Exclusive non-cumulative locks",new Double(total));
	 				}
	 				else
	 				{
	 					moreThanDayCountHashtable.put("Exclusive non-cumulative locks",new Double(1));
	 				}
	 			
					if(asAbapEnqStMoreThanDayDDHashtable.containsKey("Exclusive non-cumulative locks")) 
					 {
						 metricValues = (ArrayList) asAbapEnqStMoreThanDayDDHashtable.get("Exclusive non-cumulative locks");
						 metricValues.add(mystr);
						 asAbapEnqStMoreThanDayDDHashtable.put("Exclusive non-cumulative locks",metricValues);
					 }
					 else
					 {
						 metricValues = new ArrayList();
						 metricValues.add(mystr);
						 asAbapEnqStMoreThanDayDDHashtable.put("Exclusive non-cumulative locks", metricValues);
					 }
					
				}
				
			}
			else
			{
					if(totalLocksTableCountHashtable.get("Other locks")!=null)
	 				{
	 					obj = totalLocksTableCountHashtable.get("Other locks");
						double d1 = ((Double)obj).doubleValue();
						double total = d1 + 1;
						totalLocksTableCountHashtable.put("Other locks",new Double(total));
	 				}
	 				else
	 				{
	 					totalLocksTableCountHashtable.put("Other locks",new Double(1));
	 				}
					
	 			// no detailed data is kept for other locks in this range
	 			if(diffTimeStamp>5 && diffTimeStamp<=60) 
				 {
	 				if(minsToHourCountHashtable.get("Other locks")!=null)
	 				{
						obj = minsToHourCountHashtable.get("Other locks");
						double d1 = ((Double)obj).doubleValue();
						double total = d1 + 1;
						minsToHourCountHashtable.put("Other locks",new Double(total));
	 				}
	 				else
	 				{
	 					minsToHourCountHashtable.put("Other locks",new Double(1));
	 				}
					
				 }
				 else if(diffTimeStamp>60 && diffTimeStamp <= 1440)
				 {
	 				if(hourToDayCountHashtable.get("Other locks")!=null)
	 				{
						obj = hourToDayCountHashtable.get("Other locks");
						double d1 = ((Double)obj).doubleValue();
						double total = d1 + 1;
						hourToDayCountHashtable.put("Other locks",new Double(total));
	 				}
	 				else
	 				{
	 					hourToDayCountHashtable.put("Other locks",new Double(1));
	 				}
	 				
	 				// Other locks older than an hour get detail rows, unlike those of 5 to 60
	 				// minutes above.
	 				if(asAbapEnqStHourToDayDDHashtable.containsKey("Other locks")) 
					 {
						 metricValues = (ArrayList) asAbapEnqStHourToDayDDHashtable.get("Other locks");
						 metricValues.add(mystr);
						 asAbapEnqStHourToDayDDHashtable.put("Other locks",metricValues);
					 }
					 else
					 {
						 metricValues = new ArrayList();
						 metricValues.add(mystr);
						 asAbapEnqStHourToDayDDHashtable.put("Other locks", metricValues);
					 }
					
				 }
				 else if(diffTimeStamp > 1440)
				 {
	 				if(moreThanDayCountHashtable.get("Other locks")!=null)
	 				{
						obj = moreThanDayCountHashtable.get("Other locks");
						double d1 = ((Double)obj).doubleValue();
						double total = d1 + 1;
						moreThanDayCountHashtable.put("Other locks",new Double(total));
	 				}
	 				else
	 				{
	 					moreThanDayCountHashtable.put("Other locks",new Double(1));
	 				}
	 				
	 				if(asAbapEnqStMoreThanDayDDHashtable.containsKey("Other locks")) 
					 {
						 metricValues = (ArrayList) asAbapEnqStMoreThanDayDDHashtable.get("Other locks");
						 metricValues.add(mystr);
						 asAbapEnqStMoreThanDayDDHashtable.put("Other locks",metricValues);
					 }
					 else
					 {
						 metricValues = new ArrayList();
						 metricValues.add(mystr);
						 asAbapEnqStMoreThanDayDDHashtable.put("Other locks", metricValues);
					 }
					
				 }
	 		
			}
	}

	
	// Running sums over the categories for the "All locks" list: other adds the 5-to-60-minute
	// counts, sumOneIntFiveMinsToHourCountr the hour-to-day counts, twoSum the over-a-day counts
	// and sumFormulaFiveMinsToHourCountr the totals.
	double other = 0; 
	double sumOneIntFiveMinsToHourCountr = 0;
	double twoSum = 0;
	double sumFormulaFiveMinsToHourCountr = 0;
	
	String desc = "";
	// The loop also reaches "All locks", which no counter holds, so that pass builds five zeros
	// and adds nothing to the sums; its entry is replaced after the loop.
	for(int ii=0;ii<descArrayList.size();ii++) {
		desc = (String)descArrayList.get(ii);
		Temp = new ArrayList();
		double fiveToOneHour = 0;
		double oneHourToOneDay = 0;
		double moreThanOneDay = 0;
		double pNumLocks=0;
		// A missing or NaN counter reads as 0, so a category with no rows still gets a full list
		// of zeros.
		Double fiveMinObj = (Double)minsToHourCountHashtable.get(desc);
		
		if (fiveMinObj!=null && !fiveMinObj.isNaN()) {
			fiveToOneHour=fiveMinObj.doubleValue();
		} else  {
			fiveToOneHour = 0;
		}

		fiveMinObj = (Double)hourToDayCountHashtable.get(desc);
		if (fiveMinObj!=null && !fiveMinObj.isNaN()) {
			oneHourToOneDay=fiveMinObj.doubleValue();
		} else  {
			oneHourToOneDay = 0;
		}

		fiveMinObj = (Double)moreThanDayCountHashtable.get(desc);
		if (fiveMinObj!=null && !fiveMinObj.isNaN()) {
			moreThanOneDay=fiveMinObj.doubleValue();
		} else  {
			moreThanOneDay = 0 ;
		}
		
		double tempPer = totalLocksTableCountHashtable.get(desc)!=null?((Double)totalLocksTableCountHashtable.get(desc)).doubleValue():0;
		// With zero rows in ENQ the percent stays 0.0. Example: 3 "E" locks out of 12 rows gives
		// (3/12)*100 = 25.0.
		pNumLocks = totalNoOfRecords==0 ? 0.0 : (tempPer/totalNoOfRecords)*100;
		
		// Order must match debugMeasureNames, since computeMeasures and main read these values by
		// index 0 to 4.
		Temp.add( new Double(tempPer));
		Temp.add(new Double(pNumLocks));
		Temp.add( new Double(fiveToOneHour));					
		Temp.add(new Double(oneHourToOneDay));
		Temp.add(new Double(moreThanOneDay));

		other = other +fiveToOneHour;
	
		sumOneIntFiveMinsToHourCountr = sumOneIntFiveMinsToHourCountr +oneHourToOneDay;
	
		twoSum = twoSum + moreThanOneDay;
	
		sumFormulaFiveMinsToHourCountr = sumFormulaFiveMinsToHourCountr + tempPer;
	
		printOut("Info  \t\t   :" + desc);
		printOut("fiveMinCount   :" + fiveToOneHour + ", oneHourCount   :" + oneHourToOneDay + ", oneDayCount    :" + moreThanOneDay + ", numLockCount   :" + tempPer + ", pctNumLock     :" + pNumLocks);
	
		jCo2EnqSummaryHash.put(desc,Temp);
	}

		// Totals for "All locks" in the same order, with the fixed value -5.0 in the percent slot;
		// for example 2 E and 1 X lock aged 5 to 60 minutes give 3.0 at index 2.
		ArrayList Temp1 = new ArrayList();
		Temp1.add(new Double(sumFormulaFiveMinsToHourCountr));
		Temp1.add(new Double(-5.0));
		Temp1.add(new Double(other));
		Temp1.add(new Double(sumOneIntFiveMinsToHourCountr));
		Temp1.add(new Double(twoSum));
		
		// Overwrites the zero-filled "All locks" entry made in the loop.
		jCo2EnqSummaryHash.put("All locks",Temp1);

        releaseClient(connection);
        
        return jCo2EnqSummaryHash;
    }


    /**
     * The measure table is replaced first, so a failed read leaves it empty rather than holding
     * the previous run's lists. The detail tables are not reset here, only by freeTest.
     */
    public void computeMeasures(Hashtable params) {
    	jCo2MeasureHashtable = new Hashtable();
		
 		Hashtable Hash1= getENQInfo();
 		if(Hash1==null)
 		{
 			return;
 		}
 		
 		for(int ii=0;ii<descArrayList.size();ii++)
 		{
 			
 			// Every category name is a key of the returned table and each list has five entries,
 			// so the index loop below stays in range.
 			ArrayList values = (ArrayList)Hash1.get((String)descArrayList.get(ii));
 			
 			System.out.print("For the Info  :"+(String)descArrayList.get(ii));
 			
 			for (int i=0;i<debugMeasureNames.size();i++) {
 		    	System.out.print((String)debugMeasureNames.get(i)+" : "+ ((Double)values.get(i)).toString()+", ");
 			}
 			System.out.println();
 			jCo2MeasureHashtable.put((String)descArrayList.get(ii),values);		
 			
 		}
 		
 		printOut(" asAbapEnqStMinsToHourDDHashtable  "+asAbapEnqStMinsToHourDDHashtable);
		printOut(" asAbapEnqStHourToDayDDHashtable  "+asAbapEnqStHourToDayDDHashtable);
		printOut(" asAbapEnqStMoreThanDayDDHashtable  "+asAbapEnqStMoreThanDayDDHashtable);
 		
 	}



	/**
	 * Returns the table filled by the latest computeMeasures run, empty if that run's read
	 * returned null.
	 */
	protected Hashtable getMeasureHashtable() {
		return jCo2MeasureHashtable;
	}

	/**
	 * Replaces the three detail tables with empty ones; without this call each getENQInfo appends
	 * its rows to those of earlier calls, so a lock held across reads appears once per read.
	 */
	public void freeTest() {
		asAbapEnqStMinsToHourDDHashtable = new Hashtable();
	asAbapEnqStHourToDayDDHashtable = new Hashtable();
	asAbapEnqStMoreThanDayDDHashtable = new Hashtable();
		
	}

    public static void main(String[] args) {
        for(int i=0; i<args.length; i++) {
            // The value after the first "-password" argument is replaced in place by its decrypted
            // form before the constructor sees the arguments; any later occurrence is left as is.
            if((args[i].equalsIgnoreCase("-password")) ) {
                args[i+1] = EgCrypt.decrypt(args[i+1]);
                break;
            }
        }
    	
        AsAbapEnqStJco2Test ee = new AsAbapEnqStJco2Test(args);

        // Runs one read directly, without computeMeasures, then prints each category's five values
        // and the detail tables filled by that read.
        Hashtable Hash1= ee.getENQInfo();
    	
		for(int ii=0;ii<descArrayList.size();ii++)
		{
			
			ArrayList values = (ArrayList)Hash1.get((String)descArrayList.get(ii));
			ee.printOut("For the Info  :"+(String)descArrayList.get(ii));
			for (int i=0;i<debugMeasureNames.size();i++) {
				ee.printOut((String)debugMeasureNames.get(i)+" : "+((Double)values.get(i)).toString());
			}
            
		}
		ee.printOut(" asAbapEnqStMinsToHourDDHashtable  "+ee.asAbapEnqStMinsToHourDDHashtable);
		ee.printOut(" asAbapEnqStHourToDayDDHashtable  "+ee.asAbapEnqStHourToDayDDHashtable);
		ee.printOut(" asAbapEnqStMoreThanDayDDHashtable  "+ee.asAbapEnqStMoreThanDayDDHashtable);
		
    }
    
}
