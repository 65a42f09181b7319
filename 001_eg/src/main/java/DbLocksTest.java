/*
 * Collects ten lock statistics from four queries and reports them as one measure list, while
 * keeping per-lock detail rows for DbLocksTest_DD. computeMeasures runs the locks,
 * lockliststatistics, oms_lockobj_info and monitor_lock queries through getOutput. It appends, in
 * this order, the lock row count, two list statistics, the OMS lock row count and six monitor
 * values: ten entries, matching setMeasureCount(10). parseLockOutput and parseOmsLockOutput
 * rebuild ddLockResults and ddOmsLockResults as a side effect. Counter statistics pass through
 * getMeasurePrevValue, which keeps the previous reading of each counter in the prev fields between
 * calls, so counter-based values are -5 on the first call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DbLocksTest extends DbBaseTest {
	String description = "DESCRIPTION";
	String descValue = "VALUE";
	/**
	 * Substrings searched for in each statistics description. Each selects a branch in
	 * parseOutput, and most also select a baseline in getMeasurePrevValue. Matching is exact and
	 * case-sensitive, spaces included.
	 */
	String collisions = "collisions";
	String escalations = "escalations";
	String insRows = "inserted row";
	String insTables = "inserted table";
	String deadlocks = "deadlocks";
	String timeouts = "timeouts";
	String transHoldLocks = "TRANSACTIONS HOLDING     LOCKS";
	String transReqLocks = "TRANSACTIONS REQUESTING";	
	/**
	 * Upper-case column keys for the locks and oms_lockobj_info rows; lockUser and omsLockUser
	 * hold the same key.
	 */
	String lockUser = "USERNAME";
	String lockDate = "LOCKDATE";
	String lockTime = "LOCKTIME";
	String lockMode = "LOCKMODE";
	String lockState = "LOCKSTATE";
	String tableName = "TABLENAME";
	String applProcId = "APPLPROCESS";
	String processId = "PROCESS";
	String applNode = "APPLNODE";
	String lockId = "LOCK_HANDLE";
	String omsLockMode = "LOCK_MODE";
	String reqTimeout = "REQ_TIMEOUT";
	String session = "SESSION";
	String omsLockUser = "USERNAME";
	String applNodeId = "APPLNODEID";
	String reqMode = "REQ_MODE";
	String termId = "TERMID";
		
	/**
	 * Detail rows, each a list of ten strings, rebuilt by parseLockOutput and parseOmsLockOutput
	 * on every computeMeasures call and read by DbLocksTest_DD.
	 */
	ArrayList ddLockResults = null;
	ArrayList ddOmsLockResults = null;
	
	/**
	 * Last reading of each counter, kept across computeMeasures calls; -5 means there is no
	 * baseline yet, so the next reading only sets one.
	 */
	double prevCollisions = -5;
	double prevEscalations = -5;
	double prevInsRows = -5;
	double prevInsTables = -5;
	double prevDeadlocks = -5;
	double prevReqTimeouts = -5;
	double prevReqLocks = -5;
		
	public DbLocksTest(String args[])
	{
		super(args);
		setMeasureCount(10);
	}
	
	public void computeMeasures(Hashtable params)
	{
		String dbCmd = null;
		ArrayList numlocks = null;
		ArrayList lockliststats = null;
		ArrayList omslocks = null;
		ArrayList monitorlocks = null;
		ArrayList al = new ArrayList();
		
		
		dbCmd = "select session, username, date as lockdate, time as locktime, lockmode, lockstate, termid, applnode, tablename, process, applprocess from locks";
		
		// The first and only element of parseLockOutput's list is the number of rows returned,
		// that is, the number of locks.
		numlocks = parseLockOutput(getOutput(dbCmd));
		if(numlocks != null && numlocks.size()!=0)
		{				
			al.add((Double)numlocks.get(0));
		}
		else
		{
			al.add(new Double(0));
		}
		
		dbCmd = "select description, value from lockliststatistics";			
		lockliststats = parseOutput(getOutput(dbCmd));
		
		if(lockliststats != null && lockliststats.size()!=0)
		{				
			// Assumes lockliststatistics yields at least two recognised rows. Missing rows are
			// reported as -5.
			for(int i=0;i<2;i++)
			{
				// parseOutput adds a value only for rows whose description matched, in row order,
				// so position i is the i-th matched row rather than a fixed statistic.
				al.add(i < lockliststats.size() ? (Double)lockliststats.get(i) : new Double(-5.0));
			}
		}
		else
		{
			for(int i=0;i<2;i++)
			{
				al.add(new Double(-5.0));
			}
		}
		
		dbCmd = "select process, session, username, termid, applprocess, applnodeid, lock_handle, lock_mode, req_mode, req_timeout from oms_lockobj_info";
		
		omslocks = parseOmsLockOutput(getOutput(dbCmd));
		if(omslocks != null && omslocks.size()!=0)
		{				
			// Likewise the OMS lock row count, or 0 when the query gave nothing.
			al.add((Double)omslocks.get(0));
		}
		else
		{
			al.add(new Double(0));
		}
		
		dbCmd = "select description, value from monitor_lock";
		monitorlocks = parseOutput(getOutput(dbCmd));
		
		// A null, empty or short list from parseOutput reports -5 for each missing row.
		if(monitorlocks == null)
		{
			for(int i=0;i<6;i++)
			{
				al.add(new Double(-5.0));
			}
		}
		else
		{			
			for(int i=0;i<6;i++)
			{
				// Same positional reading as above: with three matched rows, the fourth to sixth
				// entries are -5.
				al.add(i < monitorlocks.size() ? (Double)monitorlocks.get(i) : new Double(-5.0));
			}
		}
		System.out.println("al:"+al);
		// All ten values go out together as one measure list.
		addNewMeasure(al);
	}
	
	public static void main(String[] args) 
	{
		DbLocksTest obj = new DbLocksTest(args);
		Hashtable testProps = new Hashtable();
		obj.computeMeasures(testProps);
	}

	/**
	 * Turns description/value rows into numbers, one per row whose description matches a known
	 * name, in row order. Returns null for null or empty output, or at the first empty row,
	 * discarding any values already parsed.
	 */
	private ArrayList parseOutput(ArrayList output) 
	{
		Hashtable locksTable = null;
		ArrayList retVal = new ArrayList();
		String fieldName = null;
		String descText = null;
		String fieldValue = null;
		
		if(output == null || output.size() <= 0)
		{
			return null;
		}
			
		for(int i = 0; i < output.size(); i++)
		{
			locksTable = (Hashtable) output.get(i);

			if(locksTable == null || locksTable.size() <= 0)
				return null;
			else
			{
				// -5 marks a value that could not be computed; it is added as is and never
				// divided.
				double value = -5;
				
				// each row: first column is the description, second one its value
				Enumeration e = locksTable.keys();
				if(e.hasMoreElements())
				{
					fieldName = (String) e.nextElement();					
					if(fieldName == null)
						continue;
				}
				
				descText = (String) locksTable.get(fieldName);
				
				if(descText == null || descText.length() <= 0)
					continue;

				if(e.hasMoreElements())
				{
					fieldName = (String) e.nextElement();	
										
					if(fieldName == null)
						continue;
				}
				
				fieldValue = (String) locksTable.get(fieldName);
				
				if(fieldValue == null || fieldValue.length() <= 0)
					continue;

				// Tests run in this order and the first match wins; a row matching no name adds
				// nothing. A counter delta above zero becomes a rate: previous 100, current 120
				// and timeSinceLastTest 10 give 2.0. A zero delta stays 0.
				if(descText.indexOf(deadlocks) >= 0)
				{							
					value = getMeasurePrevValue(fieldValue,deadlocks);				
					if(value > 0)
					{
						value = value / (timeSinceLastTest);																
					}
					retVal.add(new Double(value));
				}
				else if(descText.indexOf(collisions) >= 0)
				{			
					value = getMeasurePrevValue(fieldValue,collisions);				
					if(value > 0)
					{
						value = value / (timeSinceLastTest);																
					}
					retVal.add(new Double(value));
				}
				else if(descText.indexOf(escalations) >= 0)
				{							
					value = getMeasurePrevValue(fieldValue,escalations);				
					if(value > 0)
					{
						value = value / (timeSinceLastTest);																
					}
					retVal.add(new Double(value));
				}
				else if(descText.indexOf(insRows) >= 0)
				{						
					value = getMeasurePrevValue(fieldValue,insRows);				
					if(value > 0)
					{
						value = value / (timeSinceLastTest);																
					}
					retVal.add(new Double(value));
				}
				else if(descText.indexOf(insTables) >= 0)
				{
					value = getMeasurePrevValue(fieldValue,insTables);				
					if(value > 0)
					{
						value = value / (timeSinceLastTest);																
					}
					retVal.add(new Double(value));
				}					
				else if(descText.indexOf(timeouts) >= 0)
				{						 		
					value = getMeasurePrevValue(fieldValue,timeouts);				
					if(value > 0)
					{
						value = value / (timeSinceLastTest);																
					}
					retVal.add(new Double(value));
				}
				else if(descText.indexOf(transHoldLocks) >= 0)
				{						 		
					// Holding locks is read as a level, so the raw reading is used without a delta
					// or a division.
					value = getValue(fieldValue);																								
					retVal.add(new Double(value));
				}
				else if(descText.indexOf(transReqLocks) >= 0)
				{						 		
					// Requesting locks goes through the delta but, unlike the counters above, is
					// not divided by timeSinceLastTest.
					value = getMeasurePrevValue(fieldValue,transReqLocks);																								
					retVal.add(new Double(value));
				}
			}
		}		
		return retVal;		
	}
	
	/**
	 * Records one detail list per lock row in ddLockResults and returns a one-element list holding
	 * the row count. Returns null for null or empty output, or at the first empty row, leaving
	 * ddLockResults with the rows read so far.
	 */
	private ArrayList parseLockOutput(ArrayList output) 
	{
		Hashtable locksTable = null;
		int numrows;
		ArrayList retVal = null;
		String strTablename = null;
		String strUsername = null;
		String strLockMode = null;
		String strLockState = null;
		String strDate = null;
		String sTime = null;
		String applicationProc = null;
		String applnode = null;
		String process = null;
		String delimiter = "-";
		String termid = null;
		
		// Cleared before the empty check, so an empty result also drops the old details.
		ddLockResults = new ArrayList();
		if(output == null || output.size() <= 0)
		{
			return null;
		}	
		
		locksTable = new Hashtable();
			
		retVal = new ArrayList();
		numrows = output.size();
		retVal.add(new Double(numrows));
		for(int iIndex = 0; iIndex < numrows; iIndex++)
		{
			locksTable = (Hashtable) output.get(iIndex);

			if(locksTable == null || locksTable.size() <= 0)
				return null;
			else
			{
				ArrayList internalData = new ArrayList();
				
                String session_val = getMeasureValue(locksTable, session);
				strUsername = getMeasureValue(locksTable, lockUser);
				strDate = getMeasureValue(locksTable, lockDate);
				sTime = getMeasureValue(locksTable, lockTime);
				strLockMode = getMeasureValue(locksTable, lockMode);								
				strLockState = getMeasureValue(locksTable, lockState);								
				strTablename = getMeasureValue(locksTable, tableName);					
				termid = getMeasureValue(locksTable, termId);
				applnode = getMeasureValue(locksTable, applNode);				
				process = getMeasureValue(locksTable, processId);
				applicationProc = getMeasureValue(locksTable, applProcId);
				
				internalData.add(session_val);
				internalData.add(strUsername);
				// Date and time are joined with '-' into one field, which gives ten fields, the
				// size Num_locks_dd requires.
				internalData.add(strDate + delimiter+sTime);
				internalData.add(strLockMode);
				internalData.add(strLockState);				
				internalData.add(strTablename);
				internalData.add(termid);				
				internalData.add(process);
				internalData.add(applnode);				
				internalData.add(applicationProc);
				ddLockResults.add(internalData); 
			}				
		}
		System.out.println("ddLockresults:"+ddLockResults);
		return retVal;
	}
	
	/**
	 * Same scheme as parseLockOutput, applied to oms_lockobj_info rows and filling
	 * ddOmsLockResults; fields are stored session first, not in the select's column order.
	 */
	private ArrayList parseOmsLockOutput(ArrayList output) 
	{
		Hashtable omslocksTable = null;
		ArrayList internalData = null;
		String process = null; 
		String session_oms = null;
		String username = null;
		String lockhandleId = null;
		String lock_mode = null;		
		String req_timeout = null;
		String term = null;		
		String applprocess = null;
		String applnodeid = null;
		String req_mode = null;
		
		ddOmsLockResults = new ArrayList();
		
		if(output == null || output.size() <= 0)
		{
			return null;
		}	
		
		omslocksTable = new Hashtable();
			
		ArrayList retVal = new ArrayList();
		int numrows = output.size();
		retVal.add(new Double(numrows));
		
		for(int iIndex = 0; iIndex < numrows; iIndex++)
		{
			omslocksTable = (Hashtable) output.get(iIndex);

			if(omslocksTable == null || omslocksTable.size() <= 0)
				return null;
			else
			{
				internalData = new ArrayList();
				
				lockhandleId = getMeasureValue(omslocksTable, lockId);				
				lock_mode = getMeasureValue(omslocksTable, omsLockMode);
				req_timeout = getMeasureValue(omslocksTable, reqTimeout);
				session_oms = getMeasureValue(omslocksTable, session);
				process = getMeasureValue(omslocksTable, processId);
				username = getMeasureValue(omslocksTable, omsLockUser);
				applnodeid = getMeasureValue(omslocksTable, applNodeId);
				term = getMeasureValue(omslocksTable, termId);			
				applprocess = getMeasureValue(omslocksTable, applProcId);				
				req_mode = getMeasureValue(omslocksTable, reqMode);			
				
				internalData.add(session_oms);
				internalData.add(process);
				internalData.add(username);
				internalData.add(lockhandleId);				
				internalData.add(lock_mode);
				internalData.add(req_mode);
				internalData.add(req_timeout);				
				internalData.add(term);
				internalData.add(applprocess);
				internalData.add(applnodeid);
				
				ddOmsLockResults.add(internalData); 
			}				
		}
		System.out.println("ddOmsLockresults:"+ddOmsLockResults);
		return retVal;
	}
	
	/**
	 * Returns how far a counter grew since the previous call and updates its baseline, or returns
	 * -5 when no delta is possible; fieldName is one of the name constants and picks the baseline.
	 * Trace: baseline -5 and reading 100 give -5 and baseline 100. Reading 130 then gives 30 and
	 * baseline 130. Reading 20 gives -5 and clears the baseline, so a later reading of 25 only
	 * sets a new one.
	 */
	private double getMeasurePrevValue(String fieldValue, String fieldName)
	{
		double retVal = -5;
		double prevVal = -5;
		double currVal = -5;
		
		currVal = getValue(fieldValue);
	
		// A negative reading, including the -5 from null or unparsable text, returns -5 and leaves
		// the baseline untouched.
		if(currVal >= 0)
		{
			if(fieldName.indexOf(collisions)>=0)
			{
				prevVal = prevCollisions;
			}
			else if(fieldName.indexOf(escalations)>=0)
			{
				prevVal = prevEscalations;
			}
			else if(fieldName.indexOf(insRows)>=0)
			{
				prevVal = prevInsRows;
			}
			else if(fieldName.indexOf(insTables)>=0)
			{
				prevVal = prevInsTables;
			}			
			else if(fieldName.indexOf(deadlocks)>=0)
			{
				prevVal = prevDeadlocks;
			}
			else if(fieldName.indexOf(timeouts)>=0)
			{
					prevVal = prevReqTimeouts;
			}
			else if(fieldName.indexOf(transReqLocks)>=0)
			{
					prevVal = prevReqLocks;
			}
			
			// Equal readings give 0, which counts as a valid delta and keeps the reading as the
			// baseline.
			double myVal = -5;
			if(prevVal >= 0)
			{						
				myVal = currVal - prevVal;										
			}
			if(myVal >= 0)
			{
				retVal = myVal;
			}

			// the current reading becomes the new baseline unless the counter went backwards
			double newPrev;
			if(prevVal < 0)
			{
				newPrev = currVal;
			}
			else if(retVal >= 0)
			{
				newPrev = currVal;								
			}
			else
			{
				newPrev = -5;						
			}

			if(fieldName.indexOf(collisions)>=0)
			{
				prevCollisions = newPrev;
			}
			else if(fieldName.indexOf(escalations)>=0)
			{
				prevEscalations = newPrev;
			}
			else if(fieldName.indexOf(insRows)>=0)
			{
				prevInsRows = newPrev;
			}
			else if(fieldName.indexOf(insTables)>=0)
			{
				prevInsTables = newPrev;
			}			
			else if(fieldName.indexOf(deadlocks)>=0)
			{
				prevDeadlocks = newPrev;
			}
			else if(fieldName.indexOf(timeouts)>=0)
			{
					prevReqTimeouts = newPrev;
			}
			else if(fieldName.indexOf(transReqLocks)>=0)
			{
					prevReqLocks = newPrev;
			}
		}
		return retVal;		
	}
	
	/**
	 * Returns null when the row lacks the column.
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
	
	/**
	 * Parses a reading; null or unparsable text gives -5, the same marker used for missing values.
	 */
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
}
