/**
 * Change the class name of AlertLogTest to Alert<env>LogTest
 */
public class R3DatabaseLogTest extends AlertLogTest {
	
	/**
	 * All behaviour comes from AlertLogTest.
	 */
	public R3DatabaseLogTest(String args[]){
		super(args);	
	}
	
}
