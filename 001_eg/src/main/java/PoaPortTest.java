/**
 * Runs the inherited TCP connection test unchanged, passing its arguments to the parent
 * constructor.
 */
public class PoaPortTest extends TcpConnectionTest{

    public PoaPortTest(String[] test_args )   {
        super(test_args);
    }

}
