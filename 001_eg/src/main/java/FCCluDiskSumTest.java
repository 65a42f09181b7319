/*
 * The constructor forwards the arguments to GenericTest, re-sends the inherited measureCount to
 * setMeasureCount and sets isNewDynamicInfoTest; main calls computeMeasures once with an empty
 * Hashtable.
 */
import java.util.Hashtable;

public class FCCluDiskSumTest extends GenericTest {
    public FCCluDiskSumTest(String[] args) {
        super(args);
        this.setMeasureCount(this.measureCount);
        this.isNewDynamicInfoTest=true;
    }

    public static void main(String[] args) {
        FCCluDiskSumTest tst = new FCCluDiskSumTest(args);
        tst.computeMeasures(new Hashtable());
    }

    public void computeMeasures(Hashtable env) {

    }

}
