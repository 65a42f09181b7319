/**
 * Adds nothing to TcpConnectionTest; the constructor passes the parameters straight through to it.
 */
public class MtaPortTest extends TcpConnectionTest
{
    public MtaPortTest(String params[])
    {
        super(params);
    }
}
