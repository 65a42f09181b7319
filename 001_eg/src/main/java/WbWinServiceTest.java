/*
 * Sets up a dynamic-info test with twelve measures whose computeMeasures does nothing; main builds
 * it from the arguments and runs one empty pass.
 */
import java.util.Hashtable;

public class WbWinServiceTest extends GenericTest {

	// constructor
	public WbWinServiceTest(String[] parameters)
	{
		super(parameters);
		setMeasureCount(12);
		isDynamicInfoTest = true;
	} 
	
	public void computeMeasures(Hashtable params)
	{   
	
	}
	
	public static void main (String args[])
	{
	    WbWinServiceTest test = new WbWinServiceTest(args);
	    test.computeMeasures(new Hashtable());
	}	
}
