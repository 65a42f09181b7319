/*
 * main builds the test from the command-line arguments and calls computeMeasures once with an
 * empty Hashtable; the constructor passes the inherited measureCount to setMeasureCount.
 */
import java.util.Hashtable;

public class OHMHardDiskTest extends GenericTest {

    public OHMHardDiskTest(String[] arg) {
        super(arg);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params) {


    }

    public static void main(String[] args) {
        OHMHardDiskTest test = new OHMHardDiskTest(args);
        test.computeMeasures(new Hashtable());
    }
}
