/*
 * Sets up a one-measure dynamic-info test on top of RunPrtdiag whose computeMeasures does nothing.
 */
import java.util.Hashtable;

public class MemoryStatusTest extends RunPrtdiag
{
    public MemoryStatusTest(String[] args)
    {
        super(args);
        setMeasureCount(1);
        isDynamicInfoTest = true;
    }// end constructor

    public void computeMeasures( Hashtable params )
    {
    }
}
