/*
 * Gathers an overall hardware condition summary as rows of five values. With the starting flags,
 * computeMeasures runs runCpqStatusTest, which reads five single-value SNMP objects and maps
 * condition codes through getCpqValue. It also turns the raw corrected-error counter into a change
 * since the previous call, using numErrors. If that first walk fails, isCpq is cleared and later
 * calls probe all three sources. runIbmStatusTest then builds a readable name for each instance
 * and reports only its state, padding the other four values with -5.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HwOverviewTest extends EgSnmpGenericTest 
{
	private boolean isDell = false;
	/**
	 * isCpq starts true, so the first call goes straight to runCpqStatusTest.
	 */
	private boolean isCpq  = true;
	private boolean isIbm  = false;

	private static int numMeasures = 5;

	/**
	 * Holds the corrected-error count from the previous read; a negative value means no baseline
	 * yet.
	 */
	private double numErrors = -1;
	
	private static String mibCondOid = ".1.3.6.1.4.1.232.6.1.3";
	private static String memCondOid = ".1.3.6.1.4.1.232.6.2.3.2";
	private static String errOid = ".1.3.6.1.4.1.232.6.2.3.3";
	private static String asrCondOid = ".1.3.6.1.4.1.232.6.2.5.17";
	private static String driveCondOid = ".1.3.6.1.4.1.232.3.1.3";

	private static String ibmNameOid   = ".1.3.6.1.4.1.2.6.159.1.1.30.3.1.9";
	private static String ibmStateOid  = ".1.3.6.1.4.1.2.6.159.1.1.30.3.1.2";


	public HwOverviewTest(String args[])
	{
		super(args);
		setMeasureCount(numMeasures);
		isDynamicInfoTest = true;
	}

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

		if (dVal <= 2)
			return -1;
		else if (dVal == 3)
			return 1;
		else if (dVal == 4)
			return 2;
		else if (dVal == 5 || dVal == 6)
			return 3;
		return -5.0;
	}
	
	/**
	 * A value from 0 up to, but not including, 1 gives 1; exactly 1 gives 2; exactly 2 gives 3.
	 * Negative, unparsable or other values give -5.0; for example, "3" yields -5.0.
	 */
	private double getIbmValue(String snmpVal)
	{
		double dVal = -5.0; 
		try
		{
			dVal = Double.parseDouble(snmpVal);
		}
		catch(Exception e)
		{
			dVal = -5.0;
		}
		if (dVal < 0)
			dVal = -5.0;
		else if (dVal < 1)
			return 1;
		else if (dVal == 1)
			return 2;
		else if (dVal == 2)
			return 3;
		return -5.0;
	}


	/**
	 * Buckets rhs[index]: 2 or less gives 1, exactly 3 gives 2 and anything else gives 3, so 4
	 * gives 3. An empty or null lhs returns -5.0.
	 */
	private double getCpqValue(int index)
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

		if (dVal <= 2)
			return 1;
		else if (dVal == 3)
			return 2;
		return 3;
	}
	/**
	 * isOkay is false only when all three flags are false, and then every probe runs. Otherwise
	 * only the probe whose flag is set runs.
	 */
	public void computeMeasures(Hashtable params)
	{
		boolean isOkay = false;
		if (isDell ||  isCpq || isIbm)
			isOkay = true;
		if (isDell || !isOkay)
			runDellStatusTest();
		if ((!isDell && !isIbm && isCpq) || !isOkay)
			runCpqStatusTest();
		if ((!isDell && !isCpq && isIbm) || !isOkay)
			runIbmStatusTest();
	}

	/**
	 * One unnamed row is added only when the overall condition walk succeeds. The memory, error,
	 * asrCondOid and driveCondOid walks each leave -5.0 when they fail. A failed overall walk
	 * clears isCpq and resets numErrors, so the next good read starts a new baseline.
	 */
	private void runCpqStatusTest()
	{
		ArrayList measures = null;
		// Run all tests. Condition, Mem Condition and ASR Condition.
		if (runSnmpCmdForOid(mibCondOid))
		{
			isCpq = true;
			double overall = getCpqValue(0); // Expects a single value.
			double mem     = -5.0;
			
			if (runSnmpCmdForOid(memCondOid))
			{
				mem = getCpqValue(0); // Expects a single value.
			}
			measures = new ArrayList();
			measures.add(new Double(overall));
			measures.add(new Double(mem));
			// Put the corrected errors too. They should be collected as delta.
			double corErrs = -5.0;
			if (runSnmpCmdForOid(errOid))
			{
				// The raw error count is read directly so the delta is a change in error count.
				try
				{
					corErrs = Double.parseDouble(rhs[0]); // Expects a single value.
				}
				catch(Exception e)
				{
					corErrs = -5.0;
				}
			}
			// The first reading only stores the baseline and reports -5.0; later readings report
			// the increase, so 10 then 13 gives 3. A drop, such as 13 then 4, gives -5.0 and makes
			// 4 the new baseline. A failed read leaves the baseline unchanged.
			if (corErrs >= 0)
			{
				//Compute the change from previous.
				if (numErrors < 0)
				{
					numErrors = corErrs;
					corErrs = -5.0;
				}
				else 
				{
					double currErrs = corErrs;
					corErrs = corErrs - numErrors;
					if (corErrs < 0)
						corErrs = -5.0;
					numErrors = currErrs;
				}
			}
			measures.add(new Double(corErrs));
			
			double asrOverall = -5.0;
			if (runSnmpCmdForOid(asrCondOid))
			{
				asrOverall = getCpqValue(0); // Expects a single value.
			}
			measures.add(new Double(asrOverall));

			double driveCond = -5.0;
			if (runSnmpCmdForOid(driveCondOid))
			{
				driveCond = getCpqValue(0); // Expects a single value.
			}
			measures.add(new Double(driveCond));
			addNewMeasure(measures);
		}
		else
		{
			isCpq = false;
			numErrors = -5.0;
		}
	}
	
	/**
	 * Joins the name and state columns by row key and skips rows whose instance name lacks
	 * .CreationClassName=. Each kept row gets its state from getIbmValue and has its other four
	 * values fixed at -5.0.
	 */
	private void runIbmStatusTest()
	{
		Hashtable nameTable = null;
		if (runSnmpCmdForOid(ibmNameOid))
		{
			isIbm = true;
			nameTable = new Hashtable();
			for (int i = 0; i < lhs.length; ++i) 
			{
				nameTable.put(lhs[i],rhs[i]);
			}
				
			if (runSnmpCmdForOid(ibmStateOid))
			{
				Hashtable stateTable = new Hashtable();
				for (int i = 0; i < lhs.length; ++i) 
				{
					stateTable.put(lhs[i],rhs[i]);
				}
				Enumeration keys = stateTable.keys();
				while (keys.hasMoreElements())
				{
					String key = (String) keys.nextElement();
					String value = (String) stateTable.get(key);
					String instName = (String) nameTable.get(key);
					if (instName == null)
						continue;
					// Don't go for hierarchy. Only those that have CreationClassName
					int i = instName.indexOf(".CreationClassName=");
					if (i < 0)
						continue;
					double state = -5.0;
					// Build the name from the CreationClassName, DeviceID and Tag parts of the comma separated instance name.

					if (i >= 0)
					{
						String name1 = "";
						// Each key=value part has its quotes trimmed. A CreationClassName value
						// loses the prefix tested below, and a value whose key ends in DeviceID,
						// or is exactly Tag, keeps only the text after its last backslash. Matches
						// are joined with colons in order, so class Fan then DeviceID a\fan1 gives
						// Fan:fan1. With no match, the whole instance string is kept.
						StringTokenizer tok1 = new StringTokenizer(instName, ",");
						while (tok1.hasMoreTokens())
						{
							String ntoken = tok1.nextToken();
							int leq = ntoken.indexOf("=");
							if (leq < 0)
								continue;
							String name2 = ntoken.substring(0, leq);
							String val   = ntoken.substring(leq+1);
							// Explicitly remove " on either side of the string.
							if (val.startsWith("\""))
							{
								val = val.substring(1);
							}
							if (val.endsWith("\""))
							{
								val = val.substring(0,val.length() - 1);
							}
							if (name2.endsWith(".CreationClassName"))
							{
								if (val.startsWith("IBMPSG_"))
								{
									val = val.substring(7);
								}
								if (name1.length() == 0)
									name1 = val;
								else
									name1 = name1 + ":" + val;
							}
							else if (name2.endsWith("DeviceID") || name2.equals("Tag"))
							{
								int dp = val.lastIndexOf("\\");
								if (dp >= 0)
								{
									val = val.substring(dp+1);
								}
								if (name1.length() == 0)
									name1 = val;
								else
									name1 = name1 + ":" + val;
							}
						}
						if (name1.length() == 0)
							name1 = instName;
						instName = name1;
					}

					state = getIbmValue(value);
					ArrayList measures = new ArrayList();
					measures.add(new Double(state));
					measures.add(new Double(-5));
					measures.add(new Double(-5));
					measures.add(new Double(-5));
					measures.add(new Double(-5));
					addNewMeasure(instName, measures);
				}
			}
		}
		else
		{
			isIbm = false;
			numErrors = -5.0;
		}
	}

	private void runDellStatusTest()
	{
		isDell = false;
	}

}
