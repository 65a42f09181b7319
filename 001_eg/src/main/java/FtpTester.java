public class FtpTester  extends EgHelperContext
{
    /**
     * Only passes its arguments on to EgHelperContext.
     */
    public FtpTester(ThreadGroup threadgroup, String n, EgMainAgent ea, String s, String s1, Long long0)
    {
	super(threadgroup, n, ea, s, s1, long0);
    }
}
