/**
 * Passes the test name to AlertLogTest_DD and adds no behaviour.
 */
public class WDispHttpLogTest_DD extends AlertLogTest_DD
{

    public WDispHttpLogTest_DD(String testName)
    {
        super(testName);
    }

}
