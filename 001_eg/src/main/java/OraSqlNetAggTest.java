/**
 * Aggregate test named OraSqlNetTest; the constructor turns on storing measures for DD and clears
 * measureList.
 */
public class OraSqlNetAggTest extends EgAggregateTest {


    public static void main(String[] args)
    {
    }

    public OraSqlNetAggTest(String[] args)
    {
        super(args);
        testName = "OraSqlNetTest";
        // make this flag as true
        needToStoreMeasuresForDD = true;
        measureList = null;
    }
}
