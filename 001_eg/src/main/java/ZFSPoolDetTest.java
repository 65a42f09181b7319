/*
 * Sets up a test of nine measures with isNewDynamicInfoTest set; computeMeasures is empty, so main
 * runs a pass that reports nothing.
 */
import java.util.Hashtable;

public class ZFSPoolDetTest extends GenericTest {

    public ZFSPoolDetTest(String args[]) {
        super(args);
        setMeasureCount(9);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable hst) {
    }

    public static void main(String args[]) {
        ZFSPoolDetTest ww = new ZFSPoolDetTest(args);
        ww.computeMeasures(new Hashtable());
    }
}
