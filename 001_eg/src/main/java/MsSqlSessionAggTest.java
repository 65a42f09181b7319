/**
 * Builds an aggregate test named "MsSqlSessionTest" that keeps its measures for detail uploads.
 */
public class MsSqlSessionAggTest extends EgAggregateTest
{

    public static void main(String[] args)
    {

    } 

    public MsSqlSessionAggTest(String[] config)
    {
        super(config);
        testName = "MsSqlSessionTest";
        needToStoreMeasuresForDD = true;
        measureList = null;
    }

}
