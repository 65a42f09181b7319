/**
 * A ProcessTest subclass that adds no behaviour: executeTest returns the parent's result
 * unchanged.
 */
public class AppProcessTest extends ProcessTest
{
    public AppProcessTest(String _args[])
    {
        super(_args);
    }

    public boolean executeTest()
    {
        return super.executeTest();
    }
}
