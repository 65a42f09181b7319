/*
 * The constructor passes the arguments to GenericTest, hands the inherited measureCount to
 * setMeasureCount and sets isNewDynamicInfoTest; main runs computeMeasures once with an empty
 * Hashtable.
 */
import java.util.Hashtable;

public class FCCluDatabasTest extends GenericTest {
    public FCCluDatabasTest(String[] args) {
        super(args);
        this.setMeasureCount(this.measureCount);
        this.isNewDynamicInfoTest=true;

    }

    public static void main(String[] args) {
        FCCluDatabasTest tst = new FCCluDatabasTest(args);
        tst.computeMeasures(new Hashtable());
    }

    public void computeMeasures(Hashtable env) {

    }

}
