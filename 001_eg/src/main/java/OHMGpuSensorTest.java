/*
 * main builds the test from the command-line arguments and calls computeMeasures once with an
 * empty Hashtable; the constructor passes the inherited measureCount to setMeasureCount.
 */
import java.util.Hashtable;

public class OHMGpuSensorTest extends GenericTest {

    public OHMGpuSensorTest(String[] arg) {
        super(arg);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params) {


    }

    public static void main(String[] args) {
        OHMGpuSensorTest test = new OHMGpuSensorTest(args);
        test.computeMeasures(new Hashtable());
    }
}
