/**
 * Runs the inherited TCP connection test, passing its arguments through unchanged.
 */
public class GwWebAgentPortTest extends TcpConnectionTest {


  public GwWebAgentPortTest(String[] args) {
    super(args);
  }

}
