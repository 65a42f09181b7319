/*
 * Counts the rows of the lock_waits table by hold lock mode and reports one measure per mode,
 * while keeping one detail row per mode for DbLockWaitsTest_DD to upload. computeMeasures runs the
 * query through getOutput and hands the rows to parseOutput. It then turns the returned
 * mode-to-count table into measures with addNewMeasure. parseOutput rebuilds ddLockWaits on each
 * call, so the details always belong to the latest run; freeTest clears them.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DbLockWaitsTest extends DbBaseTest {
	/**
	 * Upper-case keys under which each row's columns are looked up; they match the column list of
	 * the select in computeMeasures.
	 */
	private static String tableName = "TABLENAME";
	private static String holdTerminal = "H_TERMID";
	private static String holdProc = "H_PROCESS";
	private static String holdApplProc = "H_APPLPROCESS";
	private static String holdDate = "H_DATE";
	private static String holdTime = "H_TIME";
	private static String holdLockMode = "H_LOCKMODE";
	private static String reqTerminal= "R_TERMID";
	private static String reqProc = "R_PROCESS";
	private static String reqApplProc = "R_APPLPROCESS";
	private static String reqMode = "R_REQMODE";
	private static String reqDate = "R_DATE";
	private static String reqTime = "R_TIME";
	private static String reqTimeout = "R_REQTIMEOUT";
	
	/**
	 * Hold lock modes counted by parseOutput; they also name the measures and the keys of the
	 * count table.
	 */
	static final String EXCLUSIVE = "EXCLUSIVE";
	static final String SHARE = "SHARE";
	static final String NULL = "NULL";
	/**
	 * Maps a hold lock mode, as spelled in the data, to the 11-field detail list of the last row
	 * seen with that mode; DbLockWaitsTest_DD picks the entry matching the description value.
	 */
	Hashtable ddLockWaits = null;
	
	public DbLockWaitsTest(String args[])
	{
		super(args);
		setMeasureCount(1);
	}
	
	public void computeMeasures(Hashtable params)
	{
		Hashtable numlocks = null;
		
		ArrayList dbOutput = getOutput("select tablename, h_lockmode, h_termid, h_process, h_applprocess, h_date, h_time, r_termid, r_process, r_applprocess, r_reqmode, r_date, r_time, r_reqtimeout from lock_waits");	
		
		numlocks = parseOutput(dbOutput);
		
		System.out.println("numlocks:"+numlocks);
		
		if(numlocks != null)
		{
			Enumeration keysIter = null;
			String sKey = null;
			ArrayList data = null;
		
			keysIter = numlocks.keys();
			while(keysIter.hasMoreElements())
			{
				data = new ArrayList();			
				sKey = (String) keysIter.nextElement();
				// Each key is one of the three mode names, so one measure is added per mode, with
				// its count wrapped in a one-element list.
				data.add((Double)numlocks.get(sKey));
				addNewMeasure(sKey, data);
			}
		}	
		else
		{
			// A null table means there were no rows or there was an empty row; zero is then
			// reported for all three modes, with the same list object passed to each call.
			ArrayList data = new ArrayList();
			data.add(new Double(0.0));
			
			addNewMeasure(NULL, data);
			addNewMeasure(SHARE, data);
			addNewMeasure(EXCLUSIVE, data);
		}
	}
		
	public static void main(String[] args) 
	{
		DbLockWaitsTest obj = new DbLockWaitsTest(args);
		Hashtable testProps = new Hashtable();
		obj.computeMeasures(testProps);
	}

	private Hashtable parseOutput(ArrayList output) 
	{
		ArrayList data = null;
		Hashtable locksTable = null;
		Hashtable retVal = null;
		
		String strTablename = null;
		String strHoldTerminal = null;
		String strHoldProc = null;
		String strHoldDate = null;
		String strHoldLockMode = null;
		String strHoldTime = null;
		String strRequestTerminal = null;
		String strReqProc = null;
		String strReqApplProc = null;
		String strReqLockMode = null;
		String strReqTimestamp = null;		
		String strHoldApplProc = null;
		String strReqTimeout = null;
		String sTime = null;
		String delimiter = ":";
		
		// Reset before the empty check, so a query that returns nothing also drops the details of
		// the previous run.
		ddLockWaits = new Hashtable();		
		
		if(output == null || output.size() <= 0)
		{
			return null;
		}

		locksTable = new Hashtable();
			
		retVal = new Hashtable();
		int numnormal = 0, numshares = 0, numexclusive = 0;
		int numrows = output.size();
		
		for(int i = 0; i < numrows; i++)
		{
			locksTable = (Hashtable) output.get(i);
			
			// An empty row abandons the whole parse: counts so far are discarded and the caller
			// falls back to zeros, though ddLockWaits keeps the rows already stored.
			if(locksTable == null || locksTable.size() <= 0)
				return null;
			else
			{
				
				data = new ArrayList();   //create new ArrayList for each hashtable.
								
				strTablename = getMeasureValue(locksTable, tableName);				
				strHoldTerminal = getMeasureValue(locksTable, holdTerminal);
				strHoldProc = getMeasureValue(locksTable, holdProc);
				strHoldLockMode = getMeasureValue(locksTable, holdLockMode);
				strHoldApplProc = getMeasureValue(locksTable, holdApplProc);
				strHoldDate = getMeasureValue(locksTable, holdDate);
				strHoldTime = getMeasureValue(locksTable, holdTime);
				
				strRequestTerminal = getMeasureValue(locksTable, reqTerminal);
				strReqProc = getMeasureValue(locksTable, reqProc);
				strReqApplProc = getMeasureValue(locksTable, reqApplProc);
				strReqTimestamp = getMeasureValue(locksTable, reqDate);
				sTime = getMeasureValue(locksTable, reqTime);
				strReqTimeout = getMeasureValue(locksTable, reqTimeout);
				strReqLockMode = getMeasureValue(locksTable, reqMode);												
				
				// Modes are compared ignoring case: rows SHARE, share and EXCLUSIVE give NULL 0.0,
				// SHARE 2.0 and EXCLUSIVE 1.0. A mode outside the three is stored but counted
				// nowhere.
				if(strHoldLockMode.equalsIgnoreCase(NULL))
				{
					numnormal++;
				}
				if(strHoldLockMode.equalsIgnoreCase(SHARE))
				{
					numshares++;
				}
				if(strHoldLockMode.equalsIgnoreCase(EXCLUSIVE))
				{
					numexclusive++;
				}
				
				// Eleven fields in a fixed order, with date and time joined by ':'; Lock_waits_dd
				// formats only lists of exactly this size.
				data.add(strTablename);
				data.add(strHoldTerminal);
				data.add(strHoldProc);				
				data.add(strHoldDate+delimiter+strHoldTime);				
				data.add(strHoldApplProc);
				data.add(strRequestTerminal);				
				data.add(strReqProc);
				data.add(strReqApplProc);
				data.add(strReqTimestamp+delimiter+sTime);
				data.add(strReqLockMode);				
				data.add(strReqTimeout);
				
				// Keyed by the raw mode string, so a later row with the same spelling replaces an
				// earlier one.
				ddLockWaits.put(strHoldLockMode,data);
			}				
		}
		
		retVal.put(NULL,new Double(numnormal));
		retVal.put(SHARE,new Double(numshares));
		retVal.put(EXCLUSIVE,new Double(numexclusive));
		
		System.out.println("ddLockwaits:"+ddLockWaits);
		return retVal;
	}
	
	/**
	 * Returns null when the row has no such column.
	 */
	private String getMeasureValue(Hashtable row, String measureTag)
	{
		String strRetVal = null;
		
		if(row.containsKey(measureTag))
		{
			strRetVal = (String) row.get(measureTag);						
		}
		
		return strRetVal;
	}
	
	private double getValue(String strVal)
	{
		double val;
		if(strVal == null)
			return -5;
		try
		{
			val = Double.parseDouble(strVal);
		}
		catch(NumberFormatException e)
		{
			val = -5;
		}
		return val;
	}	
		
	/**
	 * reset the collected lock wait details.
	 * 
	 * @pre none
	 * @post
	 *      ddLockWaits = new Hashtable.
	 */
	public void freeTest()
	{
		ddLockWaits = new Hashtable();		
	}	
	
}
