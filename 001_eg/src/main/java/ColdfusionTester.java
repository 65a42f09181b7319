/**
 * This only passes its arguments on to EgHelperContext.
 */
public class ColdfusionTester extends EgHelperContext
{
	public ColdfusionTester(ThreadGroup group,String  targetName,EgMainAgent agent,String argv,String protocol,Long sleptTime)
	{
		super(group,targetName,agent,argv,protocol,sleptTime);
	}
	
	
}
