import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
* <p><B>MemMgmtTest</B> is a Java implementation of the Memory Performance Test of the R3
* Server resources test.</p>
*
*/
public class MemMgmtTest extends EgSapGenericTest
{
	/**
	 * This variable holds the default value for unavailable measures
	 */
	double defValue = -5.0;
	/**
	 * Sixteen -5.0 entries, one per measure set in the constructor, reported when no R3 memory
	 * data comes back so every measure reads as unavailable.
	 */
	static ArrayList dummyMeasList = new ArrayList();
	static
	{
		dummyMeasList.add( new Double ( -5.0 ) );		
		dummyMeasList.add( new Double ( -5.0 ) );		
		dummyMeasList.add( new Double ( -5.0 ) );		
		dummyMeasList.add( new Double ( -5.0 ) );		
		dummyMeasList.add( new Double ( -5.0 ) );		
		dummyMeasList.add( new Double ( -5.0 ) );
		dummyMeasList.add( new Double ( -5.0 ) );		
		dummyMeasList.add( new Double ( -5.0 ) );		
		dummyMeasList.add( new Double ( -5.0 ) );		
		dummyMeasList.add( new Double ( -5.0 ) );		
		dummyMeasList.add( new Double ( -5.0 ) );		
		dummyMeasList.add( new Double ( -5.0 ) );
		dummyMeasList.add( new Double ( -5.0 ) );		
		dummyMeasList.add( new Double ( -5.0 ) );		
		dummyMeasList.add( new Double ( -5.0 ) );		
		dummyMeasList.add( new Double ( -5.0 ) );		
	}

	/**
	 * This is the constructor for making a new MemMgmtTest instance. It
	 * calls the base class constructor and sets the measure count to 16
	 */
	public MemMgmtTest(String targs[])
	{
		super(targs);
		
		// Must match the sixteen values computeMeasures adds, both on the normal path and on the
		// dummy path.
		setMeasureCount (16);
	}

	/**
	 * This method is called when computeMeasures is invoked on the MemoryPerformance
	 * test. It sets the SAP data and then parses the values and sets them in the
	 * corresponding measure place in the measures
	 * 
	 * A sample entry would be: " R3MemMgmtResources|EsTotal|16384.00"
	 * A Null value is represented by -5.0
	 * If no data is found, dummy values are added
	 * @param params unused
	 */
	public void computeMeasures( Hashtable params)
	{
		setData(); //Retreives data from R3 using the base class.
		ArrayList measList = new ArrayList();
		Hashtable outputTable = getOutput ( "R3MemMgmtResources" );


		// A null table means getData returned nothing; an empty one means no line carried the
		// R3MemMgmtResources tag. Both report the dummy list.
		if ( outputTable == null || outputTable.size() == 0 )
		{
			// Adding dummy measures indicating no data
			printOut ("Adding dummy measures : " + dummyMeasList);
			addNewMeasure (dummyMeasList);
			return;
		}

		// The order of these sixteen lookups fixes the measure positions, so they must not be
		// reordered. Any key missing from the table becomes -5.0.
		Double Value;
		Value = getValue ( "EsTotal", outputTable );
		measList.add (Value);
		Value = getValue ( "EsPeak", outputTable );
		measList.add (Value);
		Value = getValue ( "EsRecentPeak", outputTable );
		measList.add (Value);
		Value = getValue ( "EsAct", outputTable );
		measList.add (Value);
		Value = getValue ( "EsAttached", outputTable );
		measList.add (Value);

		Value = getValue ( "HeapTotal", outputTable );
		measList.add (Value);
		Value = getValue ( "HeapPeak", outputTable );
		measList.add (Value);
		Value = getValue ( "HeapRecentPeak", outputTable );
		measList.add (Value);
		Value = getValue ( "HeapAct", outputTable );
		measList.add (Value);

		Value = getValue ( "EmSlotsTotal", outputTable );
		measList.add (Value);
		Value = getValue ( "EmSlotsPeak", outputTable );
		measList.add (Value);
		Value = getValue ( "EmSlotRecentPeak", outputTable );
		measList.add (Value);
		Value = getValue ( "EmSlotsAct", outputTable );
		measList.add (Value);

		Value = getValue ( "PrivWpNo", outputTable );
		measList.add (Value);
		Value = getValue ( "WpDiaRestart", outputTable );
		measList.add (Value);
		Value = getValue ( "WpNonDiaRestart", outputTable );
		measList.add (Value);
		

		printOut ("Adding measures : " + measList);
		addNewMeasure (measList);
	}
	/**
	 * Looks up one memory type by its exact key, which is case sensitive, and returns -5.0 when
	 * the key is absent.
	 */
	private Double getValue ( String temp, Hashtable table )
	{
		Double value = ( Double ) table.get ( temp );
		if ( value == null )
		{
			value = new Double ( -5.0 );
		}
		return value;
	}

	/**
	 * Builds a map from memory type to value for the lines whose first field matches tag, ignoring
	 * case. Returns null only when getData returns null.
	 */
	private Hashtable getOutput ( String tag )
	{
		ArrayList Dat = getData ("Entire System");
		Hashtable outputTable = new Hashtable();
		if ( Dat != null )
		{
			for ( int i = 0; i < Dat.size (); i++ )
			{
				String line = ( String ) Dat.get (i);

				if ( line == null || line.length() <= 0 )
					continue;

				StringTokenizer Length = new StringTokenizer ( line, "|" );
				// Only lines with exactly three "|" separated fields are used, for example
				// "R3MemMgmtResources|EsTotal|16384.00". StringTokenizer skips empty fields, so
				// "a||b" counts as two tokens and is dropped.
				if ( Length.countTokens() != 3 )
				{
					continue;
				}
				String Tag = Length.nextToken();
				if ( Tag == null || Tag.length() <= 0 ||
						Tag.equalsIgnoreCase ( tag ) == false )
				{
					continue;
				}

				// Verified the Tag. Now do the Comparison of Each Line
				String memType = Length.nextToken();
				String memValue = Length.nextToken();
				if ( memType == null )
					continue;

				// The first occurrence of a memory type wins, and later duplicates are ignored.
				boolean exists = false;
				// Don't add duplicates
				if ( outputTable.containsKey ( memType ) )
				{
					exists = true;
				}

				if ( exists == false )
				{
					Double newValue = null;
					try
					{
						newValue = new Double ( Double.parseDouble ( memValue ) );
					} 
					catch ( NumberFormatException ne )
					{
						// A value that does not parse is stored as -5.0, so the key still exists
						// and getValue returns the same marker.
						newValue = new Double ( -5.0 );
					}
					outputTable.put ( memType, newValue );
				}
			}
		}
		else
		{
			System.out.println ("ArrayList is null");
			outputTable = null;
		}

		return ( outputTable );
	}// end getOutput

	public static void main(String[] args)
	{
		for ( int i = 0; i < args.length; i ++ )
		{
			// Replaces the value after -password with its decrypted form before the test reads its
			// arguments. If -password is the last argument, args[i+1] throws
			// ArrayIndexOutOfBoundsException.
			if ( args[i].equalsIgnoreCase ("-password") )
			{
				String passwd = EgCrypt.decrypt( args[i+1] );
				args[i+1] = passwd;
				break;
			}
		}

		MemMgmtTest mgmtTest = new MemMgmtTest (args);
		Hashtable table = new Hashtable();
		mgmtTest.computeMeasures (table);
	}
}// end class
