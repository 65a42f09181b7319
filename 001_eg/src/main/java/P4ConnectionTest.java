/*
 * Reports P4 connectivity as two measures: status 100 and the isP4Connected call time in seconds
 * when connected, otherwise 0 and -1. For example, a 250 ms call gives 0.25.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class P4ConnectionTest extends SapWasGenericTest
{

	public P4ConnectionTest(String args[])
	{
		super(args);
		setMeasureCount( 2);
	}

	public void computeMeasures(Hashtable params)
	{
		ArrayList data = new ArrayList();
		double status = 0;
		double rTime = -1;

		double t1 = System.currentTimeMillis();
		boolean isConnected = isP4Connected();
		double t2 = System.currentTimeMillis();

		if (isConnected)
		{
			status = 100;
			rTime = (t2 - t1) / 1000;
		}

		data.add(new Double(status));
		data.add(new Double(rTime));

		addNewMeasure(data);
	}
}
