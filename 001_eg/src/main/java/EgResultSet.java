import com.eg.EgDbInfo;
/**
 * One row of measurement values for an index, with a threshold kept per measurement.
 */
public class EgResultSet
{

	public String index; // Specifies the index of this resultset

	public String[] measurementNames; // Specifies the names of the attributes

	public String[] values; // The list of values, one for each measurement

	public Threshold[] thresholds; // list of thresholds, used to define the
									// status for the thresholds

	public boolean flag; // if flag set to true it has a non-default value

	//
	// a constructor with an initializer
	//
	public EgResultSet(String index, int count)
	{
		this.index = new String(index);
		measurementNames = new String[count];
		values = new String[count];
		thresholds = new Threshold[count];
		for (int i = 0; i <measurementNames.length; i++)
			thresholds[i] = null;
		flag = false; // no non-default value yet.
	}

	public void initialize()
	{

		flag = false; // no non-default values yet
	}

	private static int numRoundingPlaces = 4;
	/**
	 * Precomputed so round() avoids calling Math.pow each time; both depend on numRoundingPlaces.
	 */
	private static double tenPowMinusPlace = Math.pow(10,-numRoundingPlaces);
	private static double tenPowPlace = Math.pow(10,numRoundingPlaces);


	public void addValue(int index, double value)
	{

		String str = round(value);
		values[index] = str;
		
		if ( thresholds[index] == null )
			thresholds[index]  = new Threshold("-1","-1",1,1,false);
		// The threshold sees the rounded string's value, so it judges the same number that is
		// reported.
		thresholds[index].computeThreshold(Double.parseDouble(str));

		flag = true; // has a non-defaultv alue.  
	}


	public void addValue(int index, double value, boolean upDown)
	{

		String str = round(value);
		values[index] = str;
		
		if ( thresholds[index] == null )
			thresholds[index]  = new Threshold("-1","-1",1,1,false);
		
		if (upDown)
			thresholds[index].computeThreshold(Double.parseDouble(str), true);
		else
			thresholds[index].computeThreshold(Double.parseDouble(str));  

		flag = true; // has a non-defaultv alue.
	}

	public void addFinalValue(int index, double value)
	{

		String str = round(value);
		values[index] = str; // last value
		
		if ( thresholds[index] == null )
			thresholds[index]  = new Threshold("-1","-1",1,1,false);
				
		// Resets the threshold to its good state and clears flag, so the row counts as default
		// again.
		thresholds[index].setGoodState();
		flag = false; // no longer has a non-defaultv alue.
	}


	public void addValue(int index, String str)
	{

		values[index] = str;
		flag = true; // has a non-default value  
	}


	public void initializeThresholds(String[] measurementNames, String[] lowerLimits, String[] upperLimits,
			int[] windowSizes, int[] steps)
	{

		this.measurementNames=measurementNames;
		// With no names, every existing threshold is replaced with the same fixed limits.
		if ((measurementNames ==null)||(measurementNames.length==0) )
		{
			if (thresholds == null)
				return;
			for (int i=0; i<thresholds.length; i++)
				thresholds[i]= new Threshold("-999999999","-999999999",-1,-1,false);
			return;
		}

		// Bounded by the shortest of three arrays; lowerLimits, upperLimits and steps must be at
		// least that long. A threshold is rebuilt when absent, when its window is non-positive, or
		// when its window size changed; otherwise it is updated in place and keeps its state.
		for (int i=0; i< measurementNames.length && i< thresholds.length && i< windowSizes.length; i++)
			if ((thresholds[i] == null )||( windowSizes[i] <=0))
				if (windowSizes[i] <=0)
					thresholds[i]= new Threshold(lowerLimits[i], upperLimits[i], windowSizes[i], steps[i], false);
				else
					thresholds[i]= new Threshold(lowerLimits[i], upperLimits[i], windowSizes[i], steps[i], true);
			else if (thresholds[i].windowSize != windowSizes[i])
				thresholds[i]= new Threshold(lowerLimits[i], upperLimits[i], windowSizes[i], steps[i], true);
			else thresholds[i].updateThreshold(lowerLimits[i], upperLimits[i], steps[i]);
	}

	private String round(double x)
	{
		String s = "";

		if (x < 0)
		{
			s += "-"; // if negative then include a "-"

			x = -x; // make it a positive number for now
		}

		// Adds half a unit in the fourth decimal, e.g. 1.23456 becomes 1.23461 and then "1.2346".
		x = x + 0.5 * tenPowMinusPlace; // poor-man's rounding
				// faster than using Math.pow.  but limited to halving "numRoundingPlaces" number of 10's

		if (x >= 1)
		{ // if x>=1 then include the whole part
				long L = (long) x;
				s += L;
				x -= L; // remove the whole part from x
		}
		else
		{
				s += "0"; // else just "0"
		}

		if (x > 0)
		{ // if there is any thing to the right of the decimal...

				long L;
				s += ".";
				// Adding 1 keeps leading zeros: 0.05 becomes 10500, then "0500", giving "0.0500".
				L = (long) ((x + 1) * tenPowPlace);
				String t = "" + L;
				s += t.substring(1);
		}

		// A non-blank result from formatValue replaces the locally rounded string.
		String strNew = EgDbInfo.formatValue(s);
		if ( strNew!=null && strNew.trim().length() != 0){
			s = strNew;
		}
		
		return s;
	} // rounds the input to numRoundingPlaces decimal places

}
