/**
 * Aggregate test that runs under the name MsSqlLatchTest, keeps measures stored for drill-down and
 * starts with no measure list.
 */
public class MsSqlLatchAggTest extends EgAggregateTest {
    public static void main(String[] args) {
       
    }
    
    public MsSqlLatchAggTest(String[] argNames) {
        super(argNames);
        this.testName="MsSqlLatchTest";
        this.needToStoreMeasuresForDD=true;
        this.measureList =null;
    

    }
}
