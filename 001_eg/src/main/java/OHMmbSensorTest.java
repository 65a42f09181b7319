import java.util.Hashtable;

/**
 * This is the OHMmbSensorTest extends Generic Test.
 */

public class OHMmbSensorTest extends GenericTest {

    /* This is OHMmbSensorTest constructor 
    * @param args
    */

    public OHMmbSensorTest (String[] args) {
        // The measure count is set after the superclass has parsed the arguments, so the inherited
        // measureCount value is the one passed on.
        super (args);
        /* initialize the measure count */
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }


    /** No measures are collected here. */
    public void computeMeasures (Hashtable params) {

    }



    /**
    * Run this test as a standalone  program.
    */

    public static void main(String[] args) {
        // computeMeasures is empty here, so a standalone run only builds the test and returns.
        OHMmbSensorTest mbobj = new OHMmbSensorTest(args);
        mbobj.computeMeasures (new Hashtable ());
    }
}
