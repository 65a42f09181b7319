/**
 * Change the class name of AlertLogTest to Alert<env>LogTest
 */
public class R3LogTest extends AlertLogTest {
	
	public R3LogTest(String args[]){
		super(args);	
	}
	
}
