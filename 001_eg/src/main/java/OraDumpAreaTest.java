/*
 * Keeps the parent's computeMeasures unchanged and only sets the measure count to nine.
 */
import java.util.Hashtable;

public class OraDumpAreaTest extends OraArchiveAreaTest {

	private static final int i_measureCount = 9;
	
	
	public OraDumpAreaTest(String[] as)
	{
		super(as);
		setMeasureCount(i_measureCount);
	}
    
    
    // computeMeasures() inherited from parent
    
    	
	public static void main(String args[])
	{
		Hashtable hashtable = new Hashtable();
		new OraDumpAreaTest(args).computeMeasures(hashtable);
	}       
    
}
