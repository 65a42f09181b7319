/*
 * Builds a GenericTest from the arguments, passes the inherited measureCount to setMeasureCount
 * and sets isNewDynamicInfoTest; main runs computeMeasures with an empty Hashtable.
 */
import java.util.Hashtable;

public class FCMultiMsgTest extends GenericTest {
    public FCMultiMsgTest(String[] args) {
        super(args);
        this.setMeasureCount(this.measureCount);
        this.isNewDynamicInfoTest=true;
    }

    public static void main(String[] args) {
        FCMultiMsgTest tst = new FCMultiMsgTest(args);
        tst.computeMeasures(new Hashtable());
    }

    public void computeMeasures(Hashtable env) {
    }

}
