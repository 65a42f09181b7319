/**
 * Sets up an aggregate test named MsSqlDatabaseTest with needToStoreMeasuresForDD on and no
 * measure list.
 */
public class MsSqlDatabaseAggTest extends EgAggregateTest{

    public static void main(String[] args){

    }

    public MsSqlDatabaseAggTest( String[] args )
    {
        super( args );
        testName="MsSqlDatabaseTest";
        needToStoreMeasuresForDD=true;
        measureList = null;
   }
}
