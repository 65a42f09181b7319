/**
 * Agent context for DominoDbTest; the constructor only passes its arguments to the superclass.
 */
public class DominoDbTester
    extends EgHelperContext
{

    public DominoDbTester( ThreadGroup tg, String dataDir, EgMainAgent aAgt,
                           String trName, String trArgs,  Long freq )
    {
        super( tg, dataDir, aAgt, trName, trArgs, freq );
    }
}
