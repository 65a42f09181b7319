/*
 * Opens a NetScaler Insight session on a background thread. The constructor stores the host,
 * protocol and credentials before calling start, so run sees them. done becomes true only after
 * login returns without throwing. ns_session is set before login, so it may hold a session whose
 * login failed.
 */
import com.citrix.insight.nitro.service.nitro_service;

public class CtxNsIsWebConnectionThread extends Thread 
{
	public nitro_service ns_session = null;
	public boolean done = false;
	private String targetHost = null;
	private String protocol = null;
	private String insightUsername = null;
	private String insightPassword = null;

	public CtxNsIsWebConnectionThread(String targetHost, String protocol,  String insightUsername, String insightPassword)
	{
		super();
		this.targetHost = targetHost;
		this.protocol = protocol;
		this.insightUsername = insightUsername;
		this.insightPassword = insightPassword;
		start();
	}

	public void run()
	{
		try
		{
			ns_session = new nitro_service(targetHost, protocol);
			if(ns_session != null) 
			{
				ns_session.login(insightUsername, insightPassword);
				done = true;
			}
		}catch(Exception e)
		{
			EgInstallInfo.getStackTraceAsString(e);
			System.out.println("[CtxNsIsWebConnectionThread] Exception occured while establish connection to NetScaler Insight " +e);
			e.printStackTrace();
		}
	}
}
