/**
 * Builds an AlertLogTest from the command-line arguments and adds nothing of its own.
 */
public class VarAdmMsgsTest extends AlertLogTest 
{
	
    public VarAdmMsgsTest(String argv[])
	{
		super(argv);
    }
}
