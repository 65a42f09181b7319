/*
 * Test with an empty computeMeasures and no main; the constructor sets isNewDynamicInfoTest.
 */
import java.util.Hashtable;

public class FCCluCoreResTest extends GenericTest{
        public FCCluCoreResTest (String[] args) {
            super(args);
            setMeasureCount(measureCount);
            isNewDynamicInfoTest=true;
        }

        public void computeMeasures(Hashtable params) {
        }

}
