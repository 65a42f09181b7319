/**
 * Runs the inherited process test, setting numOutputFields to 3 after the base constructor.
 */
public class BackupProcessTest extends ProcessTest{
	public BackupProcessTest(String[] args){
		super(args);
		numOutputFields=3;
	}
}
