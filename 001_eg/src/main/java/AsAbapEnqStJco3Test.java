/*
 * Reads the current enqueue lock table of an ABAP system over JCo by calling ENQUEUE_READ, and
 * turns its rows into measures per lock type. getENQInfo sorts each row by its GMODE into
 * exclusive (E), exclusive non-cumulative (X) or other locks. It counts each row, puts it in an
 * age bucket by minutes since the lock was set, and for most buckets records a drill-down row in
 * the public DD hashtables. It returns one five-value list per entry of descArrayList, and the
 * "All locks" entry holds the sums. computeMeasures stores those lists in jCo3MeasureHashtable for
 * getMeasureHashtable, while the DD hashtables keep growing across runs until freeTest replaces
 * them.
 */
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;

public class AsAbapEnqStJco3Test extends AsAbapJco3Base
{
	String sysnr = null;
	String user = null;
	String pass = null;
	String thisServer = null;
	/**
	 * Pattern shared by the system time and every lock's date and time, so both parse the same way
	 * and their difference gives a lock's age.
	 */
	private final String timeFormat = "yyyyMMdd_HHmmss";
    /**
     * Drill-down rows for locks in the up-to-one-hour age bucket, keyed by lock type description;
     * each value is an ArrayList of lockLogs strings. getENQInfo only appends to these lists, and
     * freeTest replaces them.
     */
    public Hashtable asAbapEnqStMinsToHourDDHashtable = new Hashtable(); 
    public Hashtable asAbapEnqStHourToDayDDHashtable = new Hashtable();
    public Hashtable asAbapEnqStMoreThanDayDDHashtable = new Hashtable();
	/**
	 * Measure lists keyed by lock type description, replaced on every computeMeasures call.
	 */
	protected Hashtable jCo3MeasureHashtable = new Hashtable();
	/**
	 * Static, so every instance locks on the same object while fieldSep is being initialized.
	 */
	private static String syncLock = new String("x");
	private static final String EXCULSIVE_LOCKS = "Exclusive locks";
	private static final String EXCULSIVE_NON_CUMULATIVE_LOCKS = "Exclusive non-cumulative locks";
	private static final String OTHER_LOCKS = "Other locks";
	private static final String ALL_LOCKS = "All locks";
	/**
	 * Order of the lock types in the result. ALL_LOCKS comes last, and its entry built in the
	 * per-type loop is later overwritten with the totals.
	 */
	private static final ArrayList descArrayList;
    static
    {
	descArrayList=new ArrayList();
    	descArrayList.add(EXCULSIVE_LOCKS);
    	descArrayList.add(EXCULSIVE_NON_CUMULATIVE_LOCKS);
    	descArrayList.add(OTHER_LOCKS);
    	descArrayList.add(ALL_LOCKS);
    }
	/**
	 * Names of the five values in each measure list, in index order. computeMeasures and main read
	 * the lists by these indices, and setMeasureCount receives their count of five.
	 */
	public static final ArrayList debugMeasureNames;
    
    static 
    {
		debugMeasureNames=new ArrayList();
		debugMeasureNames.add("No Of Locks");
		debugMeasureNames.add("Locks percent");
		debugMeasureNames.add("Five Mins To One Hour locks");
		debugMeasureNames.add("One Hour To One Day locks");
		debugMeasureNames.add("Locks Older Than One Day");
    }
	    
	public AsAbapEnqStJco3Test(String[] args)
	{
		super(args);		
		setMeasureCount(debugMeasureNames.size());
		// Initialize field Separator, used for drill down data
		if (fieldSep.length() == 0)
		{
			synchronized (syncLock)
			{
				// Checked again inside the lock, so that when several threads find the separator
				// empty only the first one fetches it.
				if (fieldSep.length() == 0)
				{
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}
	}
	
	/**
	 * Returns null if the destination lookup, the function lookup or the execution fails.
	 * Otherwise it returns a Hashtable with one list of five Doubles for each descArrayList entry,
	 * including ALL_LOCKS.
	 */
	Hashtable getENQInfo()
	{
	    ArrayList retArrayList=null;
	    JCoDestination destination = null;
	    Hashtable fullResultHashReturned = null;	    
	    try
	    {
		destination = JCoDestinationManager.getDestination(destName);
	    }
	    catch (Exception e)
	    {
		printOut("ERROR : Exception while getting destination with name " + destName + " : " + e.toString());
		logToErrorFile("ERROR", entity, "Exception while getting destination with name " + destName + " : " + e.toString());
		return null;
	    }
	    printOut("DEBUG : Got destination "+destName);
	    JCoFunction function = null;
	    try
	    {
		function = destination.getRepository().getFunction("ENQUEUE_READ");
	    }
	    catch (Exception e)
	    {
		printOut("ERROR : Exception while getting ENQUEUE_READ function for destination name " + destName + " : " + e.toString());
		return null;
	    }
	    // getFunction can yield null when the repository has no such function, which is treated as
	    // a failure.
	    if (function == null)
	    {
		return null;
	    }
	    
	    // Read the locks of all clients and all users
	    function.getImportParameterList().setValue("GCLIENT", "");
	    function.getImportParameterList().setValue("GUNAME", "");
	    
	    long startTime = System.currentTimeMillis();
	    try
	    {
		// A session is set before the call and ended after it, but endSession is reached only when
		// the execution succeeds.
		setSessID();
		executeFunction(function, false);	// perform the execution
	    }
	    catch (Exception e)
	    {
		printOut("Error : Exception while executing ENQUEUE_READ : " + e.toString());
		logToErrorFile("ERROR", entity, "Error : Exception while executing ENQUEUE_READ : " + e.toString());
		e.printStackTrace();
		return null;
	    }
	    endSession();
	    printOut("DEBUG : ENQUEUE_READ successfully executed in " + (System.currentTimeMillis() - startTime) + " ms.");
	    
		ArrayList hostList = new ArrayList();		
		fullResultHashReturned = new Hashtable();
		
		JCoTable jCo3Table = function.getTableParameterList().getTable("ENQ");
	    printOut ("Number of records in SEQG3 table : " + jCo3Table.getNumRows());
	    String tableName = null; // open lock object tableName, e.g. GLRFCAPI
	    int miliSecond=0;
		// Create a sum counter for total number of locks
	    double fiveMinCount = 0.0;
	    double oneHourCount = 0.0;
	    double oneDayCount = 0.0;
	    double numLockCount = 0.0;
	    double pctNumLock   = 0.0;
	    	    
		Hashtable enqNumHashtable=new Hashtable();				
		Hashtable asAbapEnqStMinsToHourHashtable = new Hashtable();
		Hashtable asAbapEnqStHourToDayHashtable = new Hashtable();
		Hashtable asAbapEnqStMoreThanDayHashtable = new Hashtable();
		Double tmpEnqCount=null;
		String infoName=null;
		
		 String gname="";
		 String gmode="";
		 String gusrvb="";
		 String gclient="";
		 String guname="";
		 String gtcode="";
		 String gtdate="";
		 String gttime="";
		 String gthost="";
		 String gtwp="";
		 String gtsysnr="";
		 
		 //Get system time		
		 ArrayList timestamp=getSystemTimestamp();
		 String tmpDate=(String)timestamp.get(0);
		 String tmpTime=(String)timestamp.get(1);
		 String dateTimeStr=tmpDate+"_"+tmpTime;

		 // This local variable shadows the field of the same name and is built from the field's
		 // pattern string.
		 SimpleDateFormat timeFormat = new SimpleDateFormat(this.timeFormat);
		 // Get Current Time in millsecond
		 long systemTime = timeStampToMillsecond(dateTimeStr,timeFormat);
		 int min=0;
		 long timeDiff=0;
		 String timeStamp=null;
	    
	    
	    for (int i = 0, ii = jCo3Table.getNumRows(); i < ii; i++)
	    {
	    		gname="";
	    		gmode="";
	    		gusrvb="";
	    		gclient="";
	    		guname="";
	    		gtcode="";
	    		gtdate="";
	    		gttime="";
	    		gthost="";
	    		gtwp="";
	    		gtsysnr="";
	    		// Moves the table cursor, so every getString below reads this row.
	    		jCo3Table.setRow(i);
				String t= jCo3Table.getString("GMODE").trim();
				printOut("Type : " + t);
				gname=jCo3Table.getString("GNAME").trim();
				gmode=jCo3Table.getString("GMODE").trim();
				gusrvb=jCo3Table.getString("GUSRVB").trim();
				gclient=jCo3Table.getString("GCLIENT").trim();
				guname=jCo3Table.getString("GUNAME").trim();
				gtcode=jCo3Table.getString("GTCODE").trim();
				// The cleaned date and time are joined with "_" and parsed with the same
				// yyyyMMdd_HHmmss pattern as the system time.
				gtdate=removeString(jCo3Table.getString("GTDATE").trim(),"-");
				gttime=removeString(jCo3Table.getString("GTTIME").trim(),":");
				gthost=jCo3Table.getString("GTHOST").trim();
				gtwp=jCo3Table.getString("GTWP").trim();
				gtsysnr=jCo3Table.getString("GTSYSNR").trim();
	            				
				// Used only as a field of the drill-down row.
				timeStamp = convertTimeStampForEG(gtdate+"_"+gttime);
				
				// Age of the lock in minutes
				timeDiff = systemTime-timeStampToMillsecond(gtdate+"_"+gttime,timeFormat);
				// Long division truncates to whole minutes. A lock set 5,400,000 ms ago gives 90
				// and lands in the hour-to-day bucket, while one set 119 seconds ago gives 1.
				timeDiff = timeDiff/(60*1000);
												
	            // Drill-down row joined with fieldSep. The client and the system number are
	            // wrapped in double quotes, and the row ends with the converted timestamp and the
	            // age in minutes.
	            String lockLogs = gname+fieldSep+gmode+fieldSep+gusrvb+fieldSep+"\""+gclient+"\""+fieldSep+guname+fieldSep+gtcode+fieldSep+gthost+fieldSep+gtwp+fieldSep+"\""+gtsysnr+"\""+fieldSep+timeStamp+fieldSep+timeDiff;
			    
				// GMODE is compared case-insensitively. Any mode other than E or X, including an
				// empty one, counts as "Other locks".
				if (t.equalsIgnoreCase("E"))
				{
					infoName = EXCULSIVE_LOCKS;
					tmpEnqCount=(Double)enqNumHashtable.get(EXCULSIVE_LOCKS);
					// A missing or NaN count starts again at 1. Otherwise the stored Double is
					// replaced by one greater by one.
					if (tmpEnqCount!=null && !tmpEnqCount.isNaN())
						enqNumHashtable.put(EXCULSIVE_LOCKS,new Double(tmpEnqCount.doubleValue()+1));
					else
						enqNumHashtable.put(EXCULSIVE_LOCKS,new Double(1));
					
					// Exclusive-lock buckets are 1 to 60 minutes, 61 to 1440 minutes and over 1440
					// minutes. A lock aged 0 minutes adds only to the total count.
					if (timeDiff>0 && timeDiff <=60)
					{
						tmpEnqCount=(Double)asAbapEnqStMinsToHourHashtable.get(EXCULSIVE_LOCKS);
						if (tmpEnqCount!=null && !tmpEnqCount.isNaN())
							asAbapEnqStMinsToHourHashtable.put(EXCULSIVE_LOCKS,new Double(tmpEnqCount.doubleValue()+1));
						else
							asAbapEnqStMinsToHourHashtable.put(EXCULSIVE_LOCKS,new Double(1));
						
						//for drill down
						if (asAbapEnqStMinsToHourDDHashtable.containsKey(EXCULSIVE_LOCKS))
						{
							retArrayList=(ArrayList)asAbapEnqStMinsToHourDDHashtable.get(EXCULSIVE_LOCKS);
							retArrayList.add(lockLogs);
							asAbapEnqStMinsToHourDDHashtable.put(EXCULSIVE_LOCKS, retArrayList);
						}
						else
						{
							retArrayList  = new ArrayList();
							retArrayList.add(lockLogs);
							asAbapEnqStMinsToHourDDHashtable.put(EXCULSIVE_LOCKS, retArrayList);
						}
					}
					else if (timeDiff>60 && timeDiff<= 1440)
					{	
						tmpEnqCount=(Double)asAbapEnqStHourToDayHashtable.get(EXCULSIVE_LOCKS);
						if (tmpEnqCount!=null && !tmpEnqCount.isNaN())
							asAbapEnqStHourToDayHashtable.put(EXCULSIVE_LOCKS,new Double(tmpEnqCount.doubleValue()+1));
						else
							asAbapEnqStHourToDayHashtable.put(EXCULSIVE_LOCKS,new Double(1));
						
						//for drill down
						if (asAbapEnqStHourToDayDDHashtable.containsKey(EXCULSIVE_LOCKS))
						{
							retArrayList=(ArrayList)asAbapEnqStHourToDayDDHashtable.get(EXCULSIVE_LOCKS);
							retArrayList.add(lockLogs);
							asAbapEnqStHourToDayDDHashtable.put(EXCULSIVE_LOCKS, retArrayList);
						}
						else
						{
							retArrayList  = new ArrayList();
							retArrayList.add(lockLogs);
							asAbapEnqStHourToDayDDHashtable.put(EXCULSIVE_LOCKS, retArrayList);
						}
					}
					else if (timeDiff>1440)
					{
						tmpEnqCount=(Double)asAbapEnqStMoreThanDayHashtable.get(EXCULSIVE_LOCKS);
						if (tmpEnqCount!=null && !tmpEnqCount.isNaN())
							asAbapEnqStMoreThanDayHashtable.put(EXCULSIVE_LOCKS,new Double(tmpEnqCount.doubleValue()+1));
						else
							asAbapEnqStMoreThanDayHashtable.put(EXCULSIVE_LOCKS,new Double(1));
						
						//for drill down
						if (asAbapEnqStMoreThanDayDDHashtable.containsKey(EXCULSIVE_LOCKS))
						{
							retArrayList=(ArrayList)asAbapEnqStMoreThanDayDDHashtable.get(EXCULSIVE_LOCKS);
							retArrayList.add(lockLogs);
							asAbapEnqStMoreThanDayDDHashtable.put(EXCULSIVE_LOCKS, retArrayList);
						}
						else
						{
							retArrayList  = new ArrayList();
							retArrayList.add(lockLogs);
							asAbapEnqStMoreThanDayDDHashtable.put(EXCULSIVE_LOCKS, retArrayList);
						}
					}
				}
				else if (t.equalsIgnoreCase("X"))
				{
					infoName = EXCULSIVE_NON_CUMULATIVE_LOCKS;
					tmpEnqCount=(Double)enqNumHashtable.get(EXCULSIVE_NON_CUMULATIVE_LOCKS);
					if (tmpEnqCount!=null && !tmpEnqCount.isNaN())
						enqNumHashtable.put(EXCULSIVE_NON_CUMULATIVE_LOCKS,new Double(tmpEnqCount.doubleValue()+1));
					else
						enqNumHashtable.put(EXCULSIVE_NON_CUMULATIVE_LOCKS,new Double(1));	
					
					// For X locks the first bucket starts above 5 minutes. A lock aged 5 minutes
					// adds to the total but to no age bucket or drill-down list.
					if (timeDiff>5 && timeDiff <=60)
					{
						tmpEnqCount=(Double)asAbapEnqStMinsToHourHashtable.get(EXCULSIVE_NON_CUMULATIVE_LOCKS);
						if (tmpEnqCount!=null && !tmpEnqCount.isNaN())
							asAbapEnqStMinsToHourHashtable.put(EXCULSIVE_NON_CUMULATIVE_LOCKS,new Double(tmpEnqCount.doubleValue()+1));
						else
							asAbapEnqStMinsToHourHashtable.put(EXCULSIVE_NON_CUMULATIVE_LOCKS,new Double(1));
						
						//for drill down
						if (asAbapEnqStMinsToHourDDHashtable.containsKey(EXCULSIVE_NON_CUMULATIVE_LOCKS))
						{
							retArrayList=(ArrayList)asAbapEnqStMinsToHourDDHashtable.get(EXCULSIVE_NON_CUMULATIVE_LOCKS);
							retArrayList.add(lockLogs);
							asAbapEnqStMinsToHourDDHashtable.put(EXCULSIVE_NON_CUMULATIVE_LOCKS, retArrayList);
						}
						else
						{
							retArrayList  = new ArrayList();
							retArrayList.add(lockLogs);
							asAbapEnqStMinsToHourDDHashtable.put(EXCULSIVE_NON_CUMULATIVE_LOCKS, retArrayList);
						}
					}						
					else if (timeDiff>60 && timeDiff <=1440)
					{					
						tmpEnqCount=(Double)asAbapEnqStHourToDayHashtable.get(EXCULSIVE_NON_CUMULATIVE_LOCKS);
						if (tmpEnqCount!=null && !tmpEnqCount.isNaN())
							asAbapEnqStHourToDayHashtable.put(EXCULSIVE_NON_CUMULATIVE_LOCKS,new Double(tmpEnqCount.doubleValue()+1));
						else
							asAbapEnqStHourToDayHashtable.put(EXCULSIVE_NON_CUMULATIVE_LOCKS,new Double(1));
						
						//for drill down
						if (asAbapEnqStHourToDayDDHashtable.containsKey(EXCULSIVE_NON_CUMULATIVE_LOCKS))
						{
							retArrayList=(ArrayList)asAbapEnqStHourToDayDDHashtable.get(EXCULSIVE_NON_CUMULATIVE_LOCKS);
							retArrayList.add(lockLogs);
							asAbapEnqStHourToDayDDHashtable.put(EXCULSIVE_NON_CUMULATIVE_LOCKS, retArrayList);
						}
						else
						{
							retArrayList  = new ArrayList();
							retArrayList.add(lockLogs);
							asAbapEnqStHourToDayDDHashtable.put(EXCULSIVE_NON_CUMULATIVE_LOCKS, retArrayList);
						}	
					}
					else if (timeDiff>1440)
					{
						tmpEnqCount=(Double)asAbapEnqStMoreThanDayHashtable.get(EXCULSIVE_NON_CUMULATIVE_LOCKS);
						if (tmpEnqCount!=null && !tmpEnqCount.isNaN())
							asAbapEnqStMoreThanDayHashtable.put(EXCULSIVE_NON_CUMULATIVE_LOCKS,new Double(tmpEnqCount.doubleValue()+1));
						else
							asAbapEnqStMoreThanDayHashtable.put(EXCULSIVE_NON_CUMULATIVE_LOCKS,new Double(1));
						
						//for drill down
						if (asAbapEnqStMoreThanDayDDHashtable.containsKey(EXCULSIVE_NON_CUMULATIVE_LOCKS))
						{
							retArrayList=(ArrayList)asAbapEnqStMoreThanDayDDHashtable.get(EXCULSIVE_NON_CUMULATIVE_LOCKS);
							retArrayList.add(lockLogs);
							asAbapEnqStMoreThanDayDDHashtable.put(EXCULSIVE_NON_CUMULATIVE_LOCKS, retArrayList);
						}
						else
						{
							retArrayList  = new ArrayList();
							retArrayList.add(lockLogs);
							asAbapEnqStMoreThanDayDDHashtable.put(EXCULSIVE_NON_CUMULATIVE_LOCKS, retArrayList);
						}	
					}					
				}
				else
				{
					infoName = OTHER_LOCKS;
					tmpEnqCount=(Double)enqNumHashtable.get(OTHER_LOCKS);
					if (tmpEnqCount!=null && !tmpEnqCount.isNaN())
						enqNumHashtable.put(OTHER_LOCKS,new Double(tmpEnqCount.doubleValue()+1));
					else
						enqNumHashtable.put(OTHER_LOCKS,new Double(1));							
					
					// Other locks in the first bucket are only counted; no drill-down row is added
					// for them here.
					if (timeDiff>5 && timeDiff <=60)
					{
						tmpEnqCount=(Double)asAbapEnqStMinsToHourHashtable.get(OTHER_LOCKS);
						if (tmpEnqCount!=null && !tmpEnqCount.isNaN())
							asAbapEnqStMinsToHourHashtable.put(OTHER_LOCKS,new Double(tmpEnqCount.doubleValue()+1));
						else
							asAbapEnqStMinsToHourHashtable.put(OTHER_LOCKS,new Double(1));						
					}
					else if (timeDiff>60 && timeDiff <=1440)
					{
						tmpEnqCount=(Double)asAbapEnqStHourToDayHashtable.get(OTHER_LOCKS);
						if (tmpEnqCount!=null && !tmpEnqCount.isNaN())
							asAbapEnqStHourToDayHashtable.put(OTHER_LOCKS,new Double(tmpEnqCount.doubleValue()+1));
						else
							asAbapEnqStHourToDayHashtable.put(OTHER_LOCKS,new Double(1));			
						
						//for drill down
						if (asAbapEnqStHourToDayDDHashtable.containsKey(OTHER_LOCKS))
						{
							retArrayList=(ArrayList)asAbapEnqStHourToDayDDHashtable.get(OTHER_LOCKS);
							retArrayList.add(lockLogs);
							asAbapEnqStHourToDayDDHashtable.put(OTHER_LOCKS, retArrayList);
						}
						else
						{
							retArrayList  = new ArrayList();
							retArrayList.add(lockLogs);
							asAbapEnqStHourToDayDDHashtable.put(OTHER_LOCKS, retArrayList);
						}	
					}
					else if (timeDiff>1440)
					{
						tmpEnqCount=(Double)asAbapEnqStMoreThanDayHashtable.get(OTHER_LOCKS);
						if (tmpEnqCount!=null && !tmpEnqCount.isNaN())
							asAbapEnqStMoreThanDayHashtable.put(OTHER_LOCKS,new Double(tmpEnqCount.doubleValue()+1));
						else
							asAbapEnqStMoreThanDayHashtable.put(OTHER_LOCKS,new Double(1));
						
						//for drill down
						if (asAbapEnqStMoreThanDayDDHashtable.containsKey(OTHER_LOCKS))
						{
							retArrayList=(ArrayList)asAbapEnqStMoreThanDayDDHashtable.get(OTHER_LOCKS);
							retArrayList.add(lockLogs);
							asAbapEnqStMoreThanDayDDHashtable.put(OTHER_LOCKS, retArrayList);
						}
						else
						{
							retArrayList  = new ArrayList();
							retArrayList.add(lockLogs);
							asAbapEnqStMoreThanDayDDHashtable.put(OTHER_LOCKS, retArrayList);
						}						
					}					
				}				
		}
	    // Build the measures per lock type and sum them up
		double nlCount=0.0;
		double fmCount=0.0;
		double ohCount=0.0;
		double odCount=0.0;
		double nlPct=0.0;
		Double nlDouble=null;
		Double fmDouble=null;
		Double ohDouble=null;
		Double odDouble=null;
		
		// Builds one result list per lock type from the four count tables. A type with no rows
		// gets five zeros.
		for (int i=0;i<descArrayList.size();i++)
		{
			nlCount=0.0;
			fmCount=0.0;
			ohCount=0.0;
			odCount=0.0;
			nlPct=0.0;
			nlDouble=null;
			fmDouble=null;
			ohDouble=null;
			odDouble=null;
			infoName = (String)descArrayList.get(i);
			// A new list is needed on each pass because the list object itself is stored in the
			// result.
			retArrayList = new ArrayList();
			
			fmDouble=(Double)asAbapEnqStMinsToHourHashtable.get(infoName);
			if (fmDouble!=null && !fmDouble.isNaN())
			{
				fmCount=fmDouble.doubleValue();
			}
			ohDouble=(Double)asAbapEnqStHourToDayHashtable.get(infoName);
			if (ohDouble!=null && !ohDouble.isNaN() )
			{
				ohCount=ohDouble.doubleValue();
			}
			odDouble=(Double)asAbapEnqStMoreThanDayHashtable.get(infoName);
			if (odDouble!=null && !odDouble.isNaN())
			{
				odCount=odDouble.doubleValue();
			}			
			nlDouble=(Double)enqNumHashtable.get(infoName);
			if (nlDouble!=null && !nlDouble.isNaN())
			{
				nlCount=nlDouble.doubleValue();
			}
			// Percent of all rows in the ENQ table, e.g. 3 locks of 12 rows gives 25.0. With zero
			// rows the percent stays 0.0.
			nlPct=jCo3Table.getNumRows()==0 ? 0.0 : nlCount/jCo3Table.getNumRows()*100;
			
			// The order must match debugMeasureNames: count, percent, up-to-one-hour, hour-to-day,
			// older than a day.
			retArrayList.add(new Double(nlCount));
			retArrayList.add(new Double(nlPct));		
			retArrayList.add(new Double(fmCount));
			retArrayList.add(new Double(ohCount));
			retArrayList.add(new Double(odCount));
			
			// Running sums across lock types. The ALL_LOCKS pass adds zeros because no row is ever
			// keyed by it.
			fiveMinCount+=fmCount;
			oneHourCount+=ohCount;
			oneDayCount+=odCount;
			numLockCount+=nlCount;
			pctNumLock+=nlPct;
			printOut("Info  \t\t   :"+infoName);
			printOut ("fiveMinCount   :"+fmCount+", oneHourCount   :"+ohCount+", oneDayCount    :"+odCount+ ", numLockCount   :"+nlCount+", pctNumLock     :"+nlPct);
			
			fullResultHashReturned.put(infoName,retArrayList);
		}
		// Totals over all lock types
		ArrayList allLockArray = new ArrayList();
		allLockArray.add(new Double(numLockCount));
		allLockArray.add(new Double(-5.0));
		allLockArray.add(new Double(fiveMinCount));
		allLockArray.add(new Double(oneHourCount));
		allLockArray.add(new Double(oneDayCount));
	    // Replaces the zero-filled ALL_LOCKS entry put in by the loop above.
	    fullResultHashReturned.put(ALL_LOCKS, allLockArray);
	    return fullResultHashReturned;
	}
	

	/**
	 * The params argument is not read. When getENQInfo returns null, the measure table is left
	 * empty.
	 */
	public void computeMeasures(Hashtable params)
	{
		// Clear old data first
		jCo3MeasureHashtable = new Hashtable();
		Hashtable fullEnqHash = getENQInfo();
		
		if(fullEnqHash==null){
			return;
		}
		String info=null;
		for (int i=0;i<descArrayList.size();i++)
		{
			info = (String)descArrayList.get(i);
			ArrayList eachEnqArrayList = (ArrayList)fullEnqHash.get(info);
			printOut ("For the Info  :"+info);
			for (int j=0;j<debugMeasureNames.size();j++){
				// Relies on every list holding five Doubles in debugMeasureNames order, which
				// getENQInfo builds for each descArrayList entry.
				System.out.print(debugMeasureNames.get(j)+" : "+((Double)eachEnqArrayList.get(j)).toString()+","); 
			}
			System.out.println();
			jCo3MeasureHashtable.put(info,eachEnqArrayList);
			
		}
			
		printOut (" asAbapEnqStMinsToHourDDHashtable  "+asAbapEnqStMinsToHourDDHashtable);
		printOut (" asAbapEnqStHourToDayDDHashtable  "+asAbapEnqStHourToDayDDHashtable);
		printOut (" asAbapEnqStMoreThanDayDDHashtable  "+asAbapEnqStMoreThanDayDDHashtable);
	}

    protected Hashtable getMeasureHashtable(){
    	return jCo3MeasureHashtable;
    }

    /**
     * Resets the drill-down tables. Because getENQInfo only appends to them, rows from earlier
     * runs stay until this is called.
     */
    public void freeTest()
	{
		asAbapEnqStMinsToHourDDHashtable = new Hashtable();
		asAbapEnqStHourToDayDDHashtable = new Hashtable();
		asAbapEnqStMoreThanDayDDHashtable = new Hashtable();
    }
    
    /**
     * Stand-alone run that queries the locks once and prints every measure and drill-down table.
     */
    public static void main(String[] args)
    {
        // Decrypt the password given after "-password"
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equalsIgnoreCase("-password"))
            {
                // The value after "-password" is replaced in args by EgCrypt.decrypt's result
                // before args reach the constructor.
                args[i+1] = EgCrypt.decrypt(args[i+1]);
                break;
            }
        }

		AsAbapEnqStJco3Test jt=new AsAbapEnqStJco3Test(args);
		// Calls getENQInfo directly instead of computeMeasures, so jCo3MeasureHashtable stays
		// empty in this run.
		Hashtable fullEnqHash = jt.getENQInfo();
		
		ArrayList eachEnqArrayList=null;
		String info=null;
		for (int i=0;i<descArrayList.size();i++)
		{
			info = (String)descArrayList.get(i);
			eachEnqArrayList = (ArrayList)fullEnqHash.get(info);
			jt.printOut ("For the Info  :"+info);
			for (int j=0;j<debugMeasureNames.size();j++){
				jt.printOut(debugMeasureNames.get(j)+" : "+((Double)eachEnqArrayList.get(j)).toString()); 
			}			
		}
		jt.printOut(" asAbapEnqStMinsToHourDDHashtable  "+jt.asAbapEnqStMinsToHourDDHashtable);
		jt.printOut(" asAbapEnqStHourToDayDDHashtable  "+jt.asAbapEnqStHourToDayDDHashtable);
		jt.printOut(" asAbapEnqStMoreThanDayDDHashtable  "+jt.asAbapEnqStMoreThanDayDDHashtable);
    }


}
