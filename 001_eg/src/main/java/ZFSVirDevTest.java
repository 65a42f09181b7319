/*
 * Sets up a test of six measures with isNewDynamicInfoTest set; computeMeasures is empty, so main
 * runs a pass that reports nothing.
 */
import java.util.Hashtable;

public class ZFSVirDevTest extends GenericTest {

    public ZFSVirDevTest(String[] args) {
        super(args);
        setMeasureCount(6);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable hst) {
    }

    public static void main(String[] args) {
        ZFSVirDevTest ww = new ZFSVirDevTest(args);
        ww.computeMeasures(new Hashtable());
    }
}
