/**
 * Inherits the TCP port checks of TcpConnectionTest unchanged. main only builds an instance and
 * computes no measures.
 */
public class TcpPortStatusTest extends TcpConnectionTest
{

    public TcpPortStatusTest( String[] args )
    {
        super( args );
    }

    public static void main( String[] args )
    {
        TcpPortStatusTest t1 = new TcpPortStatusTest( args );
    }
}
