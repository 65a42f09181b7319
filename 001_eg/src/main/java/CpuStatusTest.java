/*
 * A one-measure dynamic-info test whose computeMeasures adds no values.
 */
import java.util.Hashtable;

public class CpuStatusTest extends GenericTest
{
    public CpuStatusTest(String[] args)
    {
        super(args);
        setMeasureCount(1);
        isDynamicInfoTest=true;
    }
    

    public void computeMeasures(Hashtable params)
    {                
    }
    
    

}
