/**
 * Adds nothing to AlertLogTest; construction just forwards the arguments.
 */
public  class SiebelGwyErrLogTest extends AlertLogTest {
  public SiebelGwyErrLogTest(String[] args) {
    super(args);
  }  
}
