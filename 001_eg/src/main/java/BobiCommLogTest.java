/**
 * Runnable subclass whose executeTest only defers to BobiLogTest; main runs it twice, ten seconds
 * apart, and prints any exception instead of stopping.
 */
public class BobiCommLogTest extends BobiLogTest {

    public BobiCommLogTest(String args[]) {

        super(args);

    }
    
    public boolean executeTest() {
        
        return super.executeTest();
        
    }
    
    public static void main(String args[]) {
        BobiCommLogTest bc = new BobiCommLogTest(args);
        for (int i = 0; i < 2; i++ ) {
            try {
                bc.executeTest();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                Thread.sleep(10000);
            } catch (Exception ex) {
            }
        }
    }
}
