/*
 * Sets up a one-measure, dynamic-info test on the RunPrtdiag base class.
 */
import java.util.Hashtable;

public class FanStatusTest extends RunPrtdiag 
{
		
	public FanStatusTest(String argv[])
	{
		super(argv);
		setMeasureCount(1);
		isDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params)
	{
	}
}
