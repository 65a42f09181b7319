/*
 * Collects a speed and a state code for each fan and reports each fan as a named measure whose two
 * values are speed, then state. computeMeasures picks the source. When meAgentless is off and
 * isAix is set, it parses the output of a local sensor command. Otherwise it probes SNMP tables
 * through runSnmpCmdForOid and reads the inherited lhs and rhs arrays that each walk fills. The
 * isDell, isCpq and isIbm flags are set by the probe that finds data, and they narrow later calls
 * to that probe; unreadable values fall back to -5.0.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HwFanTest extends EgSnmpGenericTest 
{
	private static String fanSpeed =  ".1.3.6.1.4.1.674.10892.1.700.12.1.6";
	private static String fanName  =  ".1.3.6.1.4.1.674.10892.1.700.12.1.8";
	private static String state    = ".1.3.6.1.4.1.674.10892.1.700.12.1.4"; //contains the value as 2 for Fans
	private static String status   = ".1.3.6.1.4.1.674.10892.1.700.12.1.5";
	/**
	 * runDellFanTest walks this base OID once. The column numbers that end the four OIDs above (6,
	 * 8, 4 and 5) are the prefixes it strips from each returned lhs entry to sort rows into speed,
	 * name, state and status tables.
	 */
	private static String oid      = ".1.3.6.1.4.1.674.10892.1.700.12.1";//base OID

	private boolean isDell = false;
	private boolean isCpq  = false;
	private boolean isIbm  = false;

	private static int numMeasures = 2;

	private static String cpqFanSpeed = ".1.3.6.1.4.1.232.6.2.6.6.1.7";
	private static String cpqFanStatus = ".1.3.6.1.4.1.232.6.2.6.6.1.5";

	private static String cpqFtFanSpeed = ".1.3.6.1.4.1.232.6.2.6.7.1.6";
	private static String cpqFtFanStatus = ".1.3.6.1.4.1.232.6.2.6.7.1.9";

	private static String ibmFanName   =   ".1.3.6.1.4.1.2.6.159.1.1.80.5.1.1";
	private static String ibmFanSpeed  =   ".1.3.6.1.4.1.2.6.159.1.1.80.5.1.2";
	private static String ibmFanStatus =   ".1.3.6.1.4.1.2.6.159.1.1.80.5.1.20";

	private boolean isAix = false;
		
	public static void main(String [] args)
	{
		HwFanTest me = new HwFanTest(args);
		me.computeMeasures(new Hashtable());
	}

	public HwFanTest(String args[])
	{
		super(args);
		setMeasureCount(numMeasures);
		isDynamicInfoTest = true;
		String tmp = System.getProperty("os.name");
		if  (tmp != null)
		{
			if (tmp.equalsIgnoreCase("aix"))
			{
				isAix = true;
			}
		}
	}

	/**
	 * Parses rhs[index] from the last SNMP walk as a number. An empty or null lhs, a parse failure
	 * or a negative result all give -5.0. For example, "3200" gives 3200.0, while "abc" and "-1"
	 * both give -5.0.
	 */
	private double getValue(int index)
	{
		if (lhs == null || lhs.length == 0)
			return -5.0;
		double dVal = -5.0;
		try
		{
			dVal = Double.parseDouble(rhs[index]);
		}
		catch(Exception e)
		{
			dVal = -5.0;
		}
		if (dVal < 0)
			dVal = -5.0;
		return dVal;
	}

	/**
	 * The first element of the returned list is cast to the list of output lines, and a null
	 * result ends the call with no measures. A line is used only when it has exactly five
	 * whitespace-separated tokens and the first is 9001. Lines with another token count are
	 * printed, then skipped.
	 */
	public void runAixTest()
	{
		EgUtilities util = EgUtilities.createInstance();
		ArrayList retVal = util.getExecOutputLines("/usr/lpp/diagnostics/bin/uesensor -a");
		if (retVal == null)
			return;
		ArrayList output = (ArrayList) retVal.get(0);
		for (int i = 0; i < output.size(); i++)
		{
			String oneLine = (String) output.get(i);
			if (oneLine == null || oneLine.trim().length() == 0)
				continue;
			// SExample line :   9001 29 11 5 Backplane_Fan
			StringTokenizer tok1 = new StringTokenizer(oneLine);
			if (tok1.countTokens() != 5)
			{		
				System.out.println("Fan speed values are not obtained properly. " + oneLine);
				continue;
			}
			if (!tok1.nextToken().equals("9001")) // It is not a fan.
				continue;
			String loc     = tok1.nextToken();
			String state   = tok1.nextToken();
			String speed   = tok1.nextToken();
			String name    = tok1.nextToken();
			// For the sample line the tokens give location 29, state 11, speed 5 and name
			// Backplane_Fan, so the measure is Backplane_Fan:29 with values 5.0 and 1.
			String cName   = name + ":" + loc;

			double sVal = -5.0;
			try
			{
				sVal = Double.parseDouble(speed);
			}
			catch(Exception e)
			{
				sVal = -5.0;
			}
			// A state code not listed below, such as 14, keeps this default and is reported the
			// same as OK.
			int mVal = 1;
			if (state.equals("11"))
				mVal = 1; //OK
			else if (state.equals("10"))
				mVal = 2; // Warning
			else if (state.equals("9"))
				mVal = 2; // Warning
			else if (state.equals("12"))
				mVal = 3; // Error
			else if (state.equals("13"))
				mVal = 4; // Upper Fatal error
			ArrayList values = new ArrayList();
			values.add(new Double(sVal));
			values.add(new Double(mVal));
			addNewMeasure(cName, values);
		}
	}

	/**
	 * The three flags persist on the instance between calls. When all are false, cpqFound is false
	 * and all three probes run in order. Once a probe has set its flag, only that probe runs; for
	 * example, isCpq alone makes only runCpqFanTest run.
	 */
	public void computeMeasures(Hashtable params)
	{
		if (!meAgentless && isAix)
		{
			runAixTest();
			return;
		}		
		boolean cpqFound = false;
		if (isDell || isCpq || isIbm)
			cpqFound = true;
		// Check for Dell first.
		if (isDell || !cpqFound)
			runDellFanTest();
		if ((!isDell && isCpq && !isIbm) || !cpqFound)
			runCpqFanTest();
		if ((!isDell && !isCpq && isIbm) || !cpqFound)
			runIbmFanTest();
	}

	/**
	 * Builds speed and status tables keyed by lhs for up to two sets of fans, then adds one
	 * measure per speed row. A status walk runs only after its speed walk returned rows, and it
	 * replaces lhs and rhs, so getValue in the status loop reads the new walk.
	 */
	private void runCpqFanTest()
	{
		Hashtable fanSpdH = new Hashtable();
		Hashtable fanStatH = new Hashtable();
		Hashtable fanSpdH2 = new Hashtable();
		Hashtable fanStatH2 = new Hashtable();
		
		// Check for the first set of fans.
		boolean cpqFound = false;
		if (runSnmpCmdForOid(cpqFanSpeed) && lhs != null && lhs.length > 0)
		{
			cpqFound = true;
			isCpq = true;
			for (int i = 0; i < lhs.length; ++i)
			{
				double val = getValue(i);
				fanSpdH.put(lhs[i], new Double(val));
			}

			if (runSnmpCmdForOid(cpqFanStatus) && lhs != null)
			{
				for (int i = 0; i < lhs.length; ++i)
				{
					double val = getValue(i);
					// For example, raw 2 gives 1, raw 3 gives 3 and raw 5 gives 4.
					if (val <= 2)
						fanStatH.put(lhs[i], new Double(1)); // OK
					else if (val == 3)
						fanStatH.put(lhs[i], new Double(3)); // fail
					else 
						fanStatH.put(lhs[i], new Double(4)); // fatal error
				}
			}
		}
		if (runSnmpCmdForOid(cpqFtFanSpeed) && lhs != null && lhs.length > 0)
		{
			cpqFound = true;
			isCpq = true;
			for (int i = 0; i < lhs.length; ++i)
			{
				double val = getValue(i);
				fanSpdH2.put(lhs[i], new Double(val));
			}
			System.out.println("FS2 is " + fanSpdH2);
			if (runSnmpCmdForOid(cpqFtFanStatus) && lhs != null)
			{
				for (int i = 0; i < lhs.length; ++i)
				{
					double val = getValue(i);
					if (val <= 2)
						fanStatH2.put(lhs[i], new Double(1)); // OK
					else if (val == 3)
						fanStatH2.put(lhs[i], new Double(3)); // fail
					else 
						fanStatH2.put(lhs[i], new Double(4)); // fatal error
				}
			}
			System.out.println("State 2 is " + fanStatH2);
		}
		
		// isCpq ends true only when at least one speed walk returned rows.
		isCpq = cpqFound;
		
		// Now create the measures.
		Enumeration keys = fanSpdH.keys();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			double speed = ((Double) fanSpdH.get(key)).doubleValue();
			double state = -5.0;
			Double dobj = (Double) fanStatH.get(key);
			if (dobj != null)
				state = dobj.doubleValue();
			ArrayList measures = new ArrayList();
			measures.add(new Double(speed));
			measures.add(new Double(state));
			addNewMeasure(key, measures);
		}
		
		keys = fanSpdH2.keys();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			double speed = ((Double) fanSpdH2.get(key)).doubleValue();
			double state = -5.0;
			Double dobj = (Double) fanStatH2.get(key);
			if (dobj != null)
				state = dobj.doubleValue();
			ArrayList measures = new ArrayList();
			measures.add(new Double(speed));
			measures.add(new Double(state));
			addNewMeasure(key, measures);
		}
	}

	/**
	 * Sorts each row of one walk by its column prefix and overwrites lhs[i] with the key that
	 * follows the two-character prefix. For example, "6.1.2" goes into speedH and "8.1.2" into
	 * nameH, both under key "1.2", so the four tables share keys. isDell is set only when the walk
	 * succeeds with a non-null lhs.
	 */
	private void runDellFanTest()
	{
		Hashtable nameH  = new Hashtable();
		Hashtable speedH = new Hashtable();
		Hashtable stateH = new Hashtable();
		Hashtable statusH = new Hashtable();
		
		isDell = false;
		boolean isPresent = runSnmpCmdForOid(oid);
		if (isPresent)
		{
			if (lhs == null)
				return;
			isDell = true;
			// get all values
			for (int i = 0; i < lhs.length; ++i)
			{
				if (lhs[i].startsWith("6."))  // Fan Speed
				{
					lhs[i] = lhs[i].substring(2);
					speedH.put(lhs[i], new Double(getValue(i)));
				}
				else if (lhs[i].startsWith("8.")) // Fan name.
				{
					lhs[i] = lhs[i].substring(2);
					nameH.put(lhs[i], rhs[i]);
				}
				else if (lhs[i].startsWith("4."))
				{
					lhs[i] = lhs[i].substring(2);
					stateH.put(lhs[i], new Double(getValue(i)));
				}
				else if (lhs[i].startsWith("5."))
				{
					lhs[i] = lhs[i].substring(2);
					statusH.put(lhs[i], new Double(getValue(i)));
				}
			}
		}
		else
		{
			isDell = false;
		}
		// Only rows with a name are reported, and only when their state value is exactly 2; the
		// name text becomes the measure name. Each such key must also have speed, state and status
		// entries.
		Enumeration names = nameH.keys();
		while (names.hasMoreElements())
		{
			String key = (String) names.nextElement();
			String name = (String) nameH.get(key);
			if (name == null)
				continue;
			double speed = ((Double)speedH.get(key)).doubleValue();
			double state = ((Double)stateH.get(key)).doubleValue();
			if (state != 2.0)
				continue; // Skip
			double status = ((Double)statusH.get(key)).doubleValue();
			ArrayList values = new ArrayList();
			values.add(new Double(speed));
			// Status 3 maps to 1, 4 or 7 to 2, 6 or 9 to 3, and 5, 8 or 10 to 4. Any other status,
			// including the -5.0 fallback, is reported as -1.
			double newStat = -1;
			if (status == 3)
			{
				newStat = 1;
			}
			else if (status == 4 || status == 7)
			{
				newStat = 2;
			}
			else if (status == 6 || status == 9)
			{
				newStat = 3;
			}
			else if (status == 5 || status == 8 || status == 10)
			{
				newStat = 4;
			}
			values.add(new Double(newStat));
			addNewMeasure(name, values);
		}
	}

	/**
	 * Walks the name, speed and status columns in that order. It returns without adding measures
	 * at the first walk that fails or leaves lhs null, so isIbm ends true only when all three
	 * succeed. Values are kept as strings and joined by the name table's keys.
	 */
	private void runIbmFanTest()
	{
		Hashtable nameH  = new Hashtable();
		Hashtable speedH = new Hashtable();
		Hashtable statusH = new Hashtable();
		
		isIbm = false;
		boolean isPresent = runSnmpCmdForOid(ibmFanName);
		if (isPresent)
		{
			if (lhs == null)
				return;
			isIbm = true;
			// get all values.
			for (int i = 0; i < lhs.length; ++i)
			{
				nameH.put(lhs[i], rhs[i]);
			}
		}
		else
		{
			isIbm = false;
		}
		if (isIbm == false)
			return;

		// Now get speeds
		isIbm = false;
		isPresent = runSnmpCmdForOid(ibmFanSpeed);
		if (isPresent)
		{
			if (lhs == null)
				return;
			isIbm = true;
			// get all values.
			for (int i = 0; i < lhs.length; ++i)
			{
				speedH.put(lhs[i], rhs[i]);
			}
		}
		else
		{
			isIbm = false;
		}
		
		if (isIbm == false)
			return;

		// Now get status
		isIbm = false;
		isPresent = runSnmpCmdForOid(ibmFanStatus);
		if (isPresent)
		{
			if (lhs == null)
				return;
			isIbm = true;
			// get all values.
			for (int i = 0; i < lhs.length; ++i)
			{
				statusH.put(lhs[i], rhs[i]);
			}
		}
		else
		{
			isIbm = false;
		}
		
		if (isIbm == false)
			return;

		Enumeration names = nameH.keys();
		while (names.hasMoreElements())
		{
			String key = (String) names.nextElement();
			String name = (String) nameH.get(key);
			if (name == null)
				continue;
			// A fan whose speed entry is missing or not numeric is skipped rather than reported
			// with -5.0.
			double speed;
			try
			{
				speed = Double.parseDouble((String)speedH.get(key));
			}
			catch(Exception e)
			{
				continue;
			}
			String status = (String)statusH.get(key);
			// Status text is matched ignoring case: OK or Normal gives 1, Warning or Pred Fail
			// gives 3, and Degraded or Error gives 4. Any other text, a missing entry or the text
			// "null" leaves -5.0.
			double stat = -5.0;
			if (status == null || status.equalsIgnoreCase("null"))
			{
				// Do nothing. It stays at -5.
			}
			else if (status.equalsIgnoreCase("OK") || status.equalsIgnoreCase("Normal")) 
			{
				stat = 1;
			}
			else if (status.equalsIgnoreCase("Warning") || status.equalsIgnoreCase("Pred Fail"))
			{
				stat = 3;
			}
			else if (status.equalsIgnoreCase("Degraded") || status.equalsIgnoreCase("Error"))
			{
				stat = 4;
			}
			ArrayList values = new ArrayList();
			values.add(new Double(speed));
			values.add(new Double(stat));
			addNewMeasure(name, values);
		}
	}	
}
