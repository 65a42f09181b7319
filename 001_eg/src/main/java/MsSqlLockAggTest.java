/**
 * Aggregate test that runs under the name MsSqlLockTest, keeps measures stored for drill-down and
 * starts with no measure list.
 */
public class MsSqlLockAggTest extends EgAggregateTest {
    public static void main(String[] args) {
       
    }
    
    public MsSqlLockAggTest(String[] argNames) {
        super(argNames);
        this.testName="MsSqlLockTest";
        this.needToStoreMeasuresForDD=true;
        this.measureList =null;
    

    }
}
