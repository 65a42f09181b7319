/*
 * Turns "id|name|value" text rows into one list of memory measures per call and hands it to
 * addNewMeasure. computeMeasures refreshes the data with setData, getOutput filters the
 * R3MemMgmtResources rows into a name-to-Double map, and getValue reads eight raw values from it.
 * Two more entries are counter deltas against values kept in prevD9 and prevD10 from the previous
 * call, so the first call reports -5.0 for both.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AsAbapMemTest extends EgSapGenericTest
{

	double defValue = -1.0;
	/**
	 * The same value that getValue and getOutput put in place of a missing or unparsable entry. A
	 * delta is not computed whenever either side equals it.
	 */
	Double NaDbl = new Double (-5.0);

	public AsAbapMemTest (String[] cmd_args)
	{
		super (cmd_args);

		this.setMeasureCount (measureCount);
		if (isPassive)
		{
			defValue = -5.0;
		}

	}

	/* To hold previous collected measure : starts */
	Double prevD9 = null;
	Double prevD10 = null;

	/* To hold previous collected measure : ends */

	/* Called by the framework to compute the measures and set them */
	public void computeMeasures (Hashtable hash)
	{
		setData ();

		double result = 0.0;

		Hashtable mapaux = getOutput ("R3MemMgmtResources");
		ArrayList mADD = new ArrayList ();
		if (mapaux == null || mapaux.size () == 0)
		{
			// Returning here leaves prevD9 and prevD10 untouched, so the next delta spans every
			// call back to the last one that had data.
			return;
		}

		Double K1R = getValue ("EsTotal", mapaux);
		Double K2R = getValue ("EsAct", mapaux);
		Double K3R = getValue ("EsAttached", mapaux);
		Double K4R = getValue ("HeapTotal", mapaux);
		Double K5R = getValue ("HeapAct", mapaux);
		Double K6R = getValue ("EmSlotsTotal", mapaux);
		Double K7R = getValue ("EmSlotsAct", mapaux);
		Double K8R = getValue ("PrivWpNo", mapaux);

		mADD.add (K1R);
		mADD.add (K2R);
		mADD.add (K3R);
		mADD.add (K4R);
		mADD.add (K5R);
		mADD.add (K6R);
		mADD.add (K7R);
		mADD.add (K8R);

		// following measure is of type : accumulativeCount
		Double D9 = getValue ("WpDiaRestart", mapaux);
		/* differential count :begin */
		if (prevD9 == null || prevD9.doubleValue () == this.NaDbl.doubleValue () || D9.doubleValue () == this.NaDbl.doubleValue ())
		{
			mADD.add (this.NaDbl);
		}
		else
		{
			// For example, a previous WpDiaRestart of 3 and a current one of 7 add 4.0; if either
			// is -5.0, the branch above adds -5.0 instead.
			result = 0;
			result = D9 - prevD9;
			mADD.add (new Double (result));
		}
		// following measure is of type : accumulativeCount
		Double D10 = getValue ("WpNonDiaRestart", mapaux);
		/* differential count :begin */
		if (prevD10 == null || prevD10.doubleValue () == this.NaDbl.doubleValue () || D10.doubleValue () == this.NaDbl.doubleValue ())
		{
			mADD.add (this.NaDbl);
		}
		else
		{
			result = 0;
			result = D10 - prevD10;
			mADD.add (new Double (result));
		}
		/* differential count :: end */

		// values to be stored for the next time delta to be calculated
		prevD9 = D9;
		// Stored even when D9 or D10 is -5.0; in that case the next call adds -5.0 for that delta.
		prevD10 = D10;

		printOut ("DEBUG : AsAbapMemTest : going to add measure : " + mADD.toString ());
		// The list always holds ten entries here: the eight raw values in the order added, then
		// the two deltas.
		addNewMeasure (mADD);

	}

	/**
	 * Never returns null, because a missing key yields a new -5.0. This lets the delta checks call
	 * doubleValue without a null test.
	 */
	private Double getValue (String key, Hashtable map)
	{
		Double retVal = (Double) map.get (key);
		if (retVal == null)
		{
			return new Double ( -5.0);
		}
		return retVal;
	}

	/**
	 * Returns null only when getData gives null. Otherwise it returns a map, possibly empty, of
	 * names from rows whose first token equals ID ignoring case.
	 */
	private Hashtable getOutput (String ID)
	{

		ArrayList lala = getData ("Entire System");
		Hashtable map = new Hashtable ();
		if (lala != null)
		{

			for (int loop = 0; loop < lala.size (); loop++)
			{
				String temp = (String) lala.get (loop);
				if (temp != null && temp.length () > 0)
				{
					StringTokenizer listTokenizer = new StringTokenizer (temp, "|");
					// StringTokenizer skips empty fields, so "R3MemMgmtResources||5" counts as two
					// tokens and is dropped. A row with more than three fields is dropped too.
					if (listTokenizer.countTokens () == 3)
					{
						String squash_id = listTokenizer.nextToken ();

						if (squash_id != null && squash_id.length () > 0 && squash_id.equalsIgnoreCase (ID))
						{

							String name = listTokenizer.nextToken ();
							String li = listTokenizer.nextToken ();
							double value = -5;
							if (name != null)
							{
								boolean checkMap = false;
								// Only the first row for a name is kept; later duplicates are
								// ignored.
								if (map.containsKey (name))
								{
									checkMap = true;
								}
								if (!checkMap)
								{
									Double dLi = null;
									try
									{
										value = Double.parseDouble (li);
										dLi = new Double (value);
									}
									catch (NumberFormatException ne)
									{
										dLi = new Double ( -5.0);
									}
									map.put (name, dLi);
								}
							}

						}
					}
				}
			}
		}
		else
		{
			System.out.println ("ArrayList is null");
			return null;
		}
		return map;
	}

	public static void main (String args[])
	{
		for (int loop = 0; loop < args.length; loop++)
		{
			if (args[loop].equalsIgnoreCase ("-password"))
			{

				// Replaces the value after the first "-password" with the result of
				// EgCrypt.decrypt before the arguments reach the constructor.
				String decrypted = EgCrypt.decrypt (args[loop + 1]);
				args[loop + 1] = decrypted;
				break;
			}
		}
		AsAbapMemTest egsap = new AsAbapMemTest (args);
		egsap.computeMeasures (new Hashtable ());
	} /* main ends*/
}
