/**
 * Log monitor that takes all its behavior from AlertLogTest.
 */
public class PepPrsLogTest extends AlertLogTest
{
	/**
 	* Constructor which calls super class <code>AlertLogTest</code>
 	*
 	*/
	public PepPrsLogTest(String[] arr)
	{
		super(arr);

	}


}
