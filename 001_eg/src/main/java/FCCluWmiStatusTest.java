/*
 * The constructor forwards the arguments to GenericTest, hands the inherited measureCount to
 * setMeasureCount and sets isNewDynamicInfoTest.
 */
import java.util.Hashtable;

public class FCCluWmiStatusTest extends GenericTest {
    public FCCluWmiStatusTest(String[] args) {
        super(args);
        this.setMeasureCount(this.measureCount);
        this.isNewDynamicInfoTest=true;
    }


    public void computeMeasures(Hashtable env) {

    }

}
