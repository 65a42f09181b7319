/*
 * Builds a GenericTest from the arguments, passes the inherited measureCount to setMeasureCount
 * and sets isNewDynamicInfoTest; main runs computeMeasures once with an empty Hashtable.
 */
import java.util.Hashtable;

public class FCCluSerAppTest extends GenericTest {
    public FCCluSerAppTest(String[] args) {
        super(args);
        this.setMeasureCount(this.measureCount);
        this.isNewDynamicInfoTest=true;
    }

    public static void main(String[] args) {
        FCCluSerAppTest tst = new FCCluSerAppTest(args);
        tst.computeMeasures(new Hashtable());
    }

    public void computeMeasures(Hashtable env) {
    }

}
