public class LdapTester extends EgHelperContext
{
	/**
	 * Constructor
	 */
	public LdapTester(
		ThreadGroup		thisTG,
		String			thisName,
		EgMainAgent		thisContext,
		String			executeStr,	
		String			testReference,  	
		Long 			resultsRetentionTime 
					 ){
	
		//invoke the EgHelperContext constructor
		super(thisTG,
		      thisName,
		      thisContext,
		      executeStr,
		      testReference,
		      resultsRetentionTime);
	
	}
}
