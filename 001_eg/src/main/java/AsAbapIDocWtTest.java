/*
 * Turns a Communications tree into eight IDoc measures and sends them as one list.
 * debugComputeMeasures calls setData, reads the tree and passes it to getOutput. getOutput sums
 * values per measure name, using only lines whose tree name contains "1 hour waited". The sums are
 * placed in the fixed order of measureNameArrayList. An empty tree, or an empty or null map, sends
 * dummyMeasureList instead. main runs the same path with sending turned off.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AsAbapIDocWtTest
	extends EgSapGenericTest
{
	/**
	 * Fixed order of the eight output slots; values are sent by position, so reordering this list
	 * moves every measure.
	 */
	private static final ArrayList measureNameArrayList = new ArrayList() ;
	private static final ArrayList dummyMeasureList = new ArrayList() ;
	/**
	 * The -5 placeholder, one shared instance used in every slot of dummyMeasureList.
	 */
	private static final Double NaDbl = new Double(-5);

	static
	{
		measureNameArrayList.add("open changepointers") ;
		measureNameArrayList.add("Outbound: IDoc ready for dispatch") ;
		measureNameArrayList.add("Outbound: IDoc in external system") ;
		measureNameArrayList.add("Outbound: Error in IDoc interface") ;
		measureNameArrayList.add("Outbound: Error in external system") ;
		measureNameArrayList.add("Inbound: IDoc generated") ;
		measureNameArrayList.add("Inbound: Error in IDoc interface") ;
		measureNameArrayList.add("Inbound: Error in application") ;
		dummyMeasureList.add(NaDbl) ;
		dummyMeasureList.add(NaDbl) ;
		dummyMeasureList.add(NaDbl) ;
		dummyMeasureList.add(NaDbl) ;
		dummyMeasureList.add(NaDbl) ;
		dummyMeasureList.add(NaDbl) ;
		dummyMeasureList.add(NaDbl) ;
		dummyMeasureList.add(NaDbl) ;
	}
	
	public AsAbapIDocWtTest(String[] args)
	{
		super(args) ;
		
		setMeasureCount(measureCount) ;

		isDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ht)
	{
		debugComputeMeasures(ht, true) ;
	}

	public void debugComputeMeasures(Hashtable ht, boolean sendMeasures)
	{
		setData();
		
		ArrayList tree = getData("Communications");

		if(tree == null || tree.size() == 0)
		{
			printOut("Output for Communications tree is empty or null") ;
			if(sendMeasures)
				addNewMeasure(dummyMeasureList) ;
			return ;
		}
		
		Hashtable measureHt = getOutput(tree) ;
		
		// getOutput returns null for a malformed line and an empty map when no line passed its
		// tree-name filter; both cases send the all-placeholder list.
		if( measureHt == null || measureHt.size() <= 0)
		{
			printOut("Adding dummy measure : " + dummyMeasureList) ;
			if(sendMeasures)
				addNewMeasure(dummyMeasureList) ;
			return ;
		}
		
		printOut("measure Hashtable value  :" + measureHt) ;

		ArrayList al = new ArrayList() ;
		// A name missing from the map gets the -5 placeholder, so each value keeps its own slot
		// and the list always has eight values.
		for(int i=0; i<measureNameArrayList.size(); i++)
		{
			String mkey = (String)measureNameArrayList.get(i) ;
			if(measureHt.containsKey(mkey))
			{
				Double Dbl = (Double)measureHt.get(mkey) ;
				printOut("DEBUG : Measure Name " + mkey + ", Value is  :" + Dbl) ;
				al.add(Dbl) ;
			}
			else
			{
				al.add(NaDbl) ;
			}
		}
		
		if(al.size() == 0)
		{
			printOut("Adding dummy measure list : " + dummyMeasureList) ;
			al = dummyMeasureList ;
		}
		else
		{
			printOut("Adding measure : " + al) ;
		}
		
		if(sendMeasures)
			addNewMeasure(al) ;
	}

	private Hashtable getOutput(ArrayList tree)
	{
		Hashtable measureHt = new Hashtable() ;
		
		double dVal = 0 ;
		
		for(int i=0; i < tree.size(); i++)
		{
			String s = (String)tree.get(i) ;
			
			if(s == null)
				continue ;
			
			// Each line is expected as: tree name|measure name|value
			StringTokenizer st = new StringTokenizer(s, "|") ;
			// One line that does not split into exactly three tokens discards the whole tree.
			// StringTokenizer drops empty tokens, so a||5 counts as two tokens and also returns
			// null.
			if(st.countTokens() != 3)
			{
				return null ;
			}
			
			String treeName = st.nextToken() ;
			if(treeName == null || treeName.indexOf("1 hour waited") == -1)
				continue ;
				
			String measureName = st.nextToken() ;
			if(measureName == null)
				continue ;

			String valStr = st.nextToken() ;
				
			if(valStr == null)
				valStr = "0" ;
			
			// Reset before parsing, so a value that fails to parse counts as 0 and does not carry
			// over the previous line's number.
			dVal = 0 ;
			try
			{
				dVal = Double.parseDouble(valStr) ;
			}
			catch (Exception exe)
			{
				printOut("Exception parsing value " + valStr
					+ " : " + exe.toString())  ;
			}
				
			Double origDbl = (Double)measureHt.get(measureName) ;
			// A matched name is stored with 0 even when its value is zero or negative, so it later
			// reports 0 rather than -5.
			if(origDbl == null)
			{
				origDbl = new Double(0) ;
				measureHt.put(measureName, origDbl) ;
			}
				
			// Positive values add up per name: lines X 1 hour waited|Inbound: IDoc generated|3 and
			// |2 under the same filter give 5.0.
			if(dVal > 0)
			{
				Double addedDbl = new Double(origDbl.doubleValue() + dVal) ;
				measureHt.put(measureName, addedDbl) ;
				printOut("Debug : updated " + measureName + " value." 
					+ " Added " + dVal + " to get " + addedDbl.toString()) ;
			}
		}
		
		return measureHt ;
	}

	public static void main(String args[])
	{
		for (int i = 0; i < args.length; i++) 
			if (args[i].equalsIgnoreCase("-password")) 
			{
				args[i+1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		AsAbapIDocWtTest t = new AsAbapIDocWtTest(args) ; 
		// sendMeasures is false here, so the results are only printed.
		t.debugComputeMeasures(new Hashtable(), false) ;
	}

}
