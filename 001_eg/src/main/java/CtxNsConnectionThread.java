import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * This thread class helps in creating a new connection to Citrix NetScaler and authenticating to establish
 * a session. 
 **/
public class CtxNsConnectionThread extends Thread
{
	/**
	 * The caller reads this field after the thread finishes; it is set before login, so it can be
	 * non-null even when login failed.
	 */
	public nitro_service ns_session = null;
	/**
	 * Set only after login returns without error, so callers should check done rather than whether
	 * ns_session is null.
	 */
	public boolean done = false;
	private String targetHost       = null;
	private String protocol         = null;
	private String netscalerUsername = null;
	private String netscalerPassword = null;

	/**
	* Constructor. This is used to create a connection to the specified Citrix NetScaler
	* host and get a session for further metrics extraction.
	**/
	public CtxNsConnectionThread(String targetHost,
			                     String protocol,
								 String userName,
								 String password
								 )
	{
		this.targetHost       = targetHost;
		this.protocol         = protocol;
		this.netscalerUsername = userName;
		this.netscalerPassword = password;

		// The connection starts in the constructor, so the fields must be assigned before start().
		this.start();
	}

	/**
	* This thread run method is to create a connection to the specified host and
	* get a session, which is later used for further metrics extraction.
	**/

	public void run()
	{
		try
		{
			// create a nitro_service object to create a connection to Citrix NetScaler
			ns_session = new nitro_service(this.targetHost, this.protocol);

			// if the ns_session handle is not null, then login to the specified Citrix NetScaler host
			if (ns_session != null)
			{
				ns_session.login(this.netscalerUsername, this.netscalerPassword);

				// Now you have successfully connected to the Citrix NetScaler host to collect metrics from it.

				this.done = true;
		
			}
		}
		catch(Exception e)
		{
			// The trace string is built but not logged; only the console output below records the
			// failure.
			EgInstallInfo.getStackTraceAsString(e);
			System.out.println("[CtxNsConnectionThread] Exception occured while establish connection to Citrix NetScaler " + e);
			e.printStackTrace();
		}
	}
}
