/** 
 Monitor the server logs for errors.
*/

public class SiebelSvrLogTest extends AlertLogTest {

    /**
     * All log checking comes from AlertLogTest; this class only names the test.
     */
    public SiebelSvrLogTest (String[] args) {
	super (args);
    }
    
}
