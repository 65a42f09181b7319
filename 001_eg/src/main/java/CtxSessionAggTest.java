/**
 * Sets testName to CtxSessionTest, turns needToStoreMeasuresForDD on and clears measureList; main
 * is empty.
 */
public class CtxSessionAggTest extends EgAggregateTest {

/**
* Constructor
*/
   public CtxSessionAggTest(String[] args) {
        super(args) ;
        testName = "CtxSessionTest" ;
        needToStoreMeasuresForDD = true ;
        this.measureList = null ;
   }


/**
* main method
*/
   public static void main(String args[]) {
   }
}
