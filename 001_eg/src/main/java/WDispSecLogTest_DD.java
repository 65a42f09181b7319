/**
 * Passes the test name to AlertLogTest_DD and adds no behaviour.
 */
public class WDispSecLogTest_DD extends AlertLogTest_DD
{

    public WDispSecLogTest_DD(String testName)
    {
        super(testName);
    }

}
