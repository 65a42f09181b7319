/**
 * Agent context for DiskTest; the constructor only passes its arguments to the superclass.
 */
public class DiskTester
    extends EgHelperContext
{

    public DiskTester( ThreadGroup tg, String dataDir, EgMainAgent aAgt,
                             String trName,
                             String trArgs,  Long freq )
    {
        super( tg, dataDir, aAgt, trName, trArgs, freq );
    }
}
