/*
 * Declares a dynamic-info test whose computeMeasures body is empty and adds no measures.
 */
import java.util.Hashtable;

public class VMMemTest extends GenericTest
{
	public VMMemTest(String[] args_a_a)
	{
		super(args_a_a);
		isNewDynamicInfoTest = true;
		setMeasureCount(measureCount);
	}
	

	public void computeMeasures(Hashtable params)
	{
	}
}
