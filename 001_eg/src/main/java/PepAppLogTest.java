/** Log test built on AlertLogTest.
**/


public  class PepAppLogTest extends AlertLogTest {
	/**
	 * All log matching is inherited from AlertLogTest.
	 */
	public PepAppLogTest(String argsStringArray[]) {
		//call super constructor
		super(argsStringArray);
	}//end of constructor
}// end of main class
