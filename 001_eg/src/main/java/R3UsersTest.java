/*
 * Turns the "System Configuration" data into one concurrent-user measure per client. getOutput
 * keeps lines of the form command|key|value whose command is "Concurrent Users" and builds a table
 * from key to Double. debugComputeMeasures stores that table in ht, takes the text between the
 * first "(" and the final character of each key as the info name, and adds a one-value measure for
 * it. The ht table stays on the object after each run and is read by R3UsersTest_DD.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class R3UsersTest extends EgSapGenericTest
{
	Hashtable ht;
	private double defValue = -1;
	public R3UsersTest(String args[])
	{
		super(args);
		setMeasureCount(1);
		if(isPassive)
		{
			defValue = -5;
		}
	}

	public void computeMeasures(Hashtable ht)
	{
		debugComputeMeasures(true);
	}

	public void debugComputeMeasures(boolean addMeasures)
	{
		setData();

		ArrayList measureList = new ArrayList();

		String command = "Concurrent Users";

		ht = getOutput(command, "System Configuration");
		printOut("HashTable" + ht);

		// getOutput returns null when getData does, and an empty table when no line matched, so
		// both cases fall back to the -5 default measures.
		if(ht == null || ht.size() == 0)
		{
			execDefaultMeas(measureCount);
			return;
		}
		try
		{
			for(Enumeration e = ht.keys(); e.hasMoreElements(); )
			{
				printOut("-------------------------------");
				String key = (String)e.nextElement();
				// Takes the text inside the parentheses by assuming the key ends with ")", so
				// "Concurrent Users (host1)" gives "host1".
				String computer = key.substring(key.indexOf("(") + 1, key.length() - 1).trim();
				Double measure = getValue(key, ht);
				measureList = new ArrayList();
				measureList.add(measure);
				if(computer.equalsIgnoreCase("all Clients")) computer = "Summary";
				printOut("Adding measure for info "+computer+" : "+measureList.toString());
				// main passes false, so a standalone run only prints what would have been added.
				if(addMeasures) addNewMeasure(computer, measureList);
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void execDefaultMeas(int measureCount)
	{
		ArrayList defaultList = new ArrayList();
		for(int i = 0; i < measureCount; i++)
		{
			Double measure = new Double(-5.0D);
			defaultList.add(measure);
		}
		if(defaultList != null || !defaultList.isEmpty() || defaultList.size() != 0)
		{
			System.out.println("Adding Default Measure....................................");
			addNewMeasure(defaultList);
		}
	}

	private Double getValue(String key, Hashtable ht)
	{
		Double value = (Double)ht.get(key);
		if(value == null) return new Double(-5D);
		else return value;
	}

	private Hashtable getOutput(String sc, String ac)
	{
		ArrayList al = getData(ac);
		printOut("ArrayList :" + al);
		Hashtable htValues = new Hashtable();
		if(al == null)
		{
			printOut("ArrayList is null");
			return null;
		}
		for(int i = 0; i < al.size(); i++)
		{
			String tmp = null;
			String fullMsg = (String)al.get(i);
			if(fullMsg == null) continue;
			StringTokenizer st = new StringTokenizer(fullMsg, "|");
			// StringTokenizer merges adjacent '|' separators and skips empty tokens, so "a||b"
			// counts as two tokens and is skipped.
			if(st.countTokens() != 3) continue;
			tmp = st.nextToken();
			if(tmp == null || !tmp.equalsIgnoreCase(sc)) continue;
			String VMstr = st.nextToken();
			String valStr = st.nextToken();
			if(VMstr == null) continue;
			// only the first value seen for a key is kept
			boolean processed = false;
			if(htValues.containsKey(VMstr)) processed = true;
			if(processed) continue;
			Double val;
			try
			{
				val = new Double(Double.parseDouble(valStr));
			}
			catch(NumberFormatException e)
			{
				// An unparsable value is stored as -5 rather than dropping the key.
				val = new Double(-5D);
			}
			htValues.put(VMstr, val);
		}

		return htValues;
	}

	public static void main(String args[])
	{
		for(int i = 0; i < args.length; i++)
			if(args[i].equalsIgnoreCase("-password"))
			{
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}

		R3UsersTest obj = new R3UsersTest(args);
		obj.debugComputeMeasures(false);
	}
}
