/**
 * Passes its arguments to AlertLogTest and adds no behavior of its own.
 */
public class LogMonitorTest extends AlertLogTest {

  public LogMonitorTest(String[] argv) {
    super( argv );
  }



} // class
