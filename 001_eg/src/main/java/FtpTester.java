/**
 * Adds nothing to EgHelperContext; the constructor only forwards its arguments.
 */
public class FtpTester  extends EgHelperContext
{
    public FtpTester(ThreadGroup tg, String entity, EgMainAgent parent, String mgrIp, String mgrPortNo, Long startTime)
    {
	super(tg, entity, parent, mgrIp, mgrPortNo, startTime);
    }
}
