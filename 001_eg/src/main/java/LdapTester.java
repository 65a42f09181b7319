/**
 * Helper context that only passes its thread group, entity, parent agent, manager address, port
 * and start time to EgHelperContext.
 */
public class LdapTester extends EgHelperContext
{
	/**
	 * Constructor
	 */
	public LdapTester(
		ThreadGroup		tg,
		String			entity,
		EgMainAgent		parent,
		String			mgrIp,	
		String			mgrPortNo,  	
		Long 			startTime 
					 ){
	
		//invoke the EgHelperContext constructor
		super(tg,
		      entity,
		      parent,
		      mgrIp,
		      mgrPortNo,
		      startTime);
	
	}
}
