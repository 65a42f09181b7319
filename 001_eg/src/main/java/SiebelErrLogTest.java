/**
 * Adds nothing to AlertLogTest; construction just forwards the arguments.
 */
public  class SiebelErrLogTest extends AlertLogTest {
  public SiebelErrLogTest(String[] args) {
    super(args);
  }  
}
