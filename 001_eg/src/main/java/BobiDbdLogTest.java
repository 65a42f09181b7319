/**
 * Runs the log test inherited from BobiLogTest with no changes of its own: executeTest only
 * delegates to the parent, and main runs it twice, ten seconds apart, printing any exception
 * instead of stopping.
 */
public class BobiDbdLogTest extends BobiLogTest {
  /*****************************************************************************
    CONSTRUCTOR
   *****************************************************************************/
  public BobiDbdLogTest(String[] args) {
    super(args);
  }

  /*****************************************************************************
    executeTest
   *****************************************************************************/
  public boolean executeTest() {
    // Returns the parent's boolean unchanged.
    return super.executeTest();
  }

  /*****************************************************************************
    main: Test harness for BobiDbdLogTest
   *****************************************************************************/
  public static void main(String[] args){
        /* Instantiate Test */
    BobiDbdLogTest lt = new BobiDbdLogTest(args);

        /* Execute test */
    int i = 0;
    // Two runs as i goes 0, 1, 2; a failure in one run is printed and the next run still happens.
    while (i < 2) {
                i++;
                try{
      lt.executeTest();
                } catch (Exception e) {e.printStackTrace();}
      try{
        // The sleep follows every run, the last one included, and an interruption is ignored.
        Thread.sleep(10000);  //sleep for 10 sec (10000 ms) between consecutive tests
      }catch (Exception e){}
    }
  }
}
