/**
 * Agent context for DnsTest; the constructor only passes its arguments to the superclass.
 */
public class DnsTester
    extends EgHelperContext
{

    public DnsTester( ThreadGroup tg, String dataDir, EgMainAgent aAgt,
                             String trName,
                             String trArgs,  Long freq )
    {
        super( tg, dataDir, aAgt, trName, trArgs, freq );
    }
}
