/**
 * Passes its program arguments to AlertLogTest and adds no behaviour.
 */
public class WDispHttpLogTest extends AlertLogTest
{
    public WDispHttpLogTest(String[] programArgs)
    {
        super(programArgs);
    }
}
