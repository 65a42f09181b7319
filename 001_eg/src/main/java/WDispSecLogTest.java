/**
 * Passes its program arguments to AlertLogTest and adds no behaviour.
 */
public class WDispSecLogTest extends AlertLogTest
{
    public WDispSecLogTest(String[] programArgs)
    {
        super(programArgs);
    }
}
