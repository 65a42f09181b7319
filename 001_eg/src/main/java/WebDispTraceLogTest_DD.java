/**
 * Passes its name straight to AlertLogTest_DD and adds nothing of its own.
 */
public class WebDispTraceLogTest_DD extends AlertLogTest_DD
{
	  public WebDispTraceLogTest_DD(String name)
	  {
	  	super(name);
	  }
}
