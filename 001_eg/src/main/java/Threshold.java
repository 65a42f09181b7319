import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The threshold of one measure of a result set and the state its last value gave. The upper limit
 * comes first, as EgTest hands them on (its ub list, then its lb list). A limit holds
 * one level or several separated by "/" (critical/major/minor, e.g. "90/80/70"); "-1", "-" or an
 * empty level means no limit. A value above an upper level or below a lower level crosses that
 * level. With a window, a level is reported only once it was crossed in at least "steps" of the
 * last "windowSize" values. The state is one of the agent state letters of EgConfigInfo: good,
 * high/medium/low for the crossed level of a multi-level limit, bad for a single-level limit.
 */
public class Threshold
{
	public String state = EgConfigInfo.AG_GOOD_STATE;

	public int windowSize;

	public int steps;

	public boolean useWindow;

	private double[] lowerBound;

	private double[] upperBound;

	private int[] history; // crossed level of the last values, -1 for none

	private int historyCount = 0;

	private int historyPos = 0;

	public Threshold(String upperLimits, String lowerLimits, int windowSize, int steps, boolean useWindow)
	{
		this.windowSize = windowSize;
		this.useWindow = useWindow;
		updateThreshold(upperLimits, lowerLimits, steps);
		// At least one slot, so the ring index stays valid when windowSize is 0 or 1.
		// updateThreshold does not resize it.
		history = new int[windowSize > 1 ? windowSize : 1];
	}

	/**
	 * Takes new limits and steps; the values seen so far in the window are kept.
	 */
	public void updateThreshold(String upperLimits, String lowerLimits, int steps)
	{
		this.steps = steps;
		lowerBound = parseBounds(lowerLimits);
		upperBound = parseBounds(upperLimits);
	}

	public double[] getUpperBound()
	{
		return upperBound;
	}

	public double[] getLowerBound()
	{
		return lowerBound;
	}

	public void setGoodState()
	{
		state = EgConfigInfo.AG_GOOD_STATE;
	}

	/**
	 * A negative value is the marker of a missing value and is not compared.
	 */
	public void computeThreshold(double value)
	{
		computeThreshold(value, false);
	}

	/**
	 * allowNegative true compares negative values like any other.
	 */
	public void computeThreshold(double value, boolean allowNegative)
	{
		if (value < 0 && !allowNegative)
		{
			setGoodState();
			return;
		}
		int level = crossedLevel(value);
		// Without a window, the latest value alone sets the state, and history is not touched.
		if (!useWindow || windowSize <= 1)
		{
			state = stateFor(level);
			return;
		}
		history[historyPos] = level;
		// A ring: after windowSize values the oldest slot is overwritten, and historyCount stays
		// at windowSize.
		historyPos = (historyPos + 1) % history.length;
		if (historyCount < history.length)
			historyCount++;
		// Steps of zero or less count as 1. With steps 3 and history [0, 1, -1, 1, 2], level 0
		// counts 1 and level 1 counts 3, so level 1 sets the state.
		int needed = steps > 0 ? steps : 1;
		int levels = Math.max(lowerBound.length, upperBound.length);
		// the most severe level crossed often enough in the window wins; a value counts for its
		// own level and every less severe one
		for (int l = 0; l < levels; l++)
		{
			int count = 0;
			for (int i = 0; i < historyCount; i++)
			{
				if (history[i] >= 0 && history[i] <= l)
					count++;
			}
			if (count >= needed)
			{
				state = stateFor(l);
				return;
			}
		}
		setGoodState();
	}

	/**
	 * Level 0 is the most severe. The first level crossed on either side is returned, or -1 for
	 * none. A NaN level is never crossed.
	 */
	private int crossedLevel(double value)
	{
		int levels = Math.max(lowerBound.length, upperBound.length);
		for (int l = 0; l < levels; l++)
		{
			if (l < upperBound.length && !Double.isNaN(upperBound[l]) && value > upperBound[l])
				return l;
			if (l < lowerBound.length && !Double.isNaN(lowerBound[l]) && value < lowerBound[l])
				return l;
		}
		return -1;
	}

	private String stateFor(int level)
	{
		if (level < 0)
			return EgConfigInfo.AG_GOOD_STATE;
		int levels = Math.max(lowerBound.length, upperBound.length);
		// A limit with one level, or none, gives the bad state. With several, level 0 gives high,
		// 1 gives medium, and any later level gives low.
		if (levels <= 1)
			return EgConfigInfo.AG_BAD_STATE;
		if (level == 0)
			return EgConfigInfo.AG_HIGH_PRIORITY;
		if (level == 1)
			return EgConfigInfo.AG_MEDIUM_PRIORITY;
		return EgConfigInfo.AG_LOW_PRIORITY;
	}

	/**
	 * "90/80/70" gives [90, 80, 70]; an unset or unreadable level is NaN.
	 */
	private static double[] parseBounds(String limits)
	{
		if (limits == null)
			return new double[0];
		// Delimiters are returned as tokens, so two "/" in a row mark an empty level. "90//70"
		// gives [90, NaN, 70], a leading "/" gives NaN first, and a trailing "/" adds nothing.
		StringTokenizer st = new StringTokenizer(limits, "/", true);
		ArrayList list = new ArrayList();
		String last = "/";
		while (st.hasMoreTokens())
		{
			String tok = st.nextToken();
			if (tok.equals("/"))
			{
				if (last.equals("/"))
					list.add(new Double(Double.NaN));
			}
			else
				list.add(new Double(parseLevel(tok)));
			last = tok;
		}
		double[] bounds = new double[list.size()];
		for (int i = 0; i < bounds.length; i++)
			bounds[i] = ((Double) list.get(i)).doubleValue();
		return bounds;
	}

	private static double parseLevel(String level)
	{
		level = level.trim();
		// "-999999999" and "NULL" in any case also read as unset.
		if (level.length() == 0 || level.equals("-") || level.equals("-1") || level.equals("-999999999")
				|| level.equalsIgnoreCase("NULL"))
			return Double.NaN;
		try
		{
			return Double.parseDouble(level);
		}
		catch (Exception e)
		{
			return Double.NaN;
		}
	}
}
