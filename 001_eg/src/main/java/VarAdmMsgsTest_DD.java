/**
 * Passes the test name to AlertLogTest_DD and adds nothing of its own.
 */
public class VarAdmMsgsTest_DD extends AlertLogTest_DD
{
    
    
    public VarAdmMsgsTest_DD(String testName) 
	{
    	super(testName);
    }

}
