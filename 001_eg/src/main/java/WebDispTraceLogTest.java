/**
 * Adds nothing to AlertLogTest; it only forwards the parameters.
 */
public class WebDispTraceLogTest extends AlertLogTest
{
	/**
	 * Constructor which takes as input the array of strings.  
	 */
	  public WebDispTraceLogTest(String[] parameters)
	  {
	  	super(parameters);
	  }
}
