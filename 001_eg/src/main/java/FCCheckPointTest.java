/*
 * Test whose computeMeasures does nothing; main constructs it from its arguments and runs it once
 * with empty parameters.
 */
import java.util.Hashtable;

public class FCCheckPointTest extends GenericTest{
    public FCCheckPointTest (String[] args) {
        super(args);
        // Hands the inherited measureCount to setMeasureCount and sets isNewDynamicInfoTest.
        setMeasureCount(measureCount);
        isNewDynamicInfoTest=true;
    }
    
    public static void main(String[] args){
        FCCheckPointTest obj = new FCCheckPointTest(args);
        obj.computeMeasures(new Hashtable());
    }

    public void computeMeasures(Hashtable params) {
    }
}
