/**
 * The Log Related Measurements and drill down PeopleSoft Application Server Test
 */
public class PepTuxLogTest extends AlertLogTest{

	/**
	 * Adds nothing to AlertLogTest; it only passes the arguments on.
	 */
	public PepTuxLogTest(String[] args)
	{
	         super(args);
	}

}
