/*
 * Test with an empty computeMeasures; main builds it from the arguments and runs one pass with
 * empty parameters.
 */
import java.util.Hashtable;

public class FCApiAndHandlTest extends GenericTest{
    public FCApiAndHandlTest (String[] args) {
        super(args);
        // Passes back the inherited measureCount, then sets the isNewDynamicInfoTest flag.
        setMeasureCount(measureCount);
        isNewDynamicInfoTest=true;
    }
    
    public static void main(String[] args){
        FCApiAndHandlTest obj = new FCApiAndHandlTest(args);
        obj.computeMeasures(new Hashtable());
    }

    public void computeMeasures(Hashtable params) {
    }
}
