/**
 * Runs the inherited AlertLogTest unchanged, passing its parameters through.
 */
public class TrexAlertLogTest extends AlertLogTest {

    public TrexAlertLogTest(String params[]) {
        super(params);
    }

    
}
