/*
 * Builds a GenericTest from the command-line arguments, re-sends measureCount to setMeasureCount
 * and sets isNewDynamicInfoTest; main runs computeMeasures once with an empty Hashtable.
 */
import java.util.Hashtable;

public class FCEvtMangrTest extends GenericTest {
    public FCEvtMangrTest(String[] args) {
        super(args);
        this.setMeasureCount(this.measureCount);
        this.isNewDynamicInfoTest=true;
    }

    public static void main(String[] args) {
        FCEvtMangrTest tst = new FCEvtMangrTest(args);
        tst.computeMeasures(new Hashtable());
    }

    public void computeMeasures(Hashtable env) {
    }

}
