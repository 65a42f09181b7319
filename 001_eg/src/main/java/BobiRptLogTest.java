/**
 * Runs the log test inherited from BobiLogTest unchanged; main runs it twice, ten seconds apart,
 * printing any exception.
 */
public class BobiRptLogTest extends BobiLogTest {
	
	public BobiRptLogTest(String pram[]){
		super(pram);
	}
	
	public boolean executeTest(){
		return super.executeTest();
	}

	public static void main(String[] argv) {
		int i = 0;
		BobiRptLogTest rptLogTest = new BobiRptLogTest(argv);
		while (i < 2) {
			i = i + 1;
			try {
				rptLogTest.executeTest();
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			try {
				Thread.sleep(10000);
			} catch (Exception e) {
			}
		}
	}
}
