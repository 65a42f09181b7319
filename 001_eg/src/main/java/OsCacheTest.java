/*
 * Sets up a test with twelve measures marked as dynamic; computeMeasures ignores its parameters.
 */
import java.util.Hashtable;

public class OsCacheTest extends GenericTest {
    
    public OsCacheTest(String[] args) {
        super(args);
        setMeasureCount(12);
        //Dynamic test setting
        isDynamicInfoTest = true;
    }
    
	public void computeMeasures(Hashtable params){
	}
}
