/*
 * Opens and logs in a nitro_service session on its own thread, started by the constructor. Callers
 * watch done and read ns_session.
 */
import com.citrix.insight.nitro.service.nitro_service;

public class CtxNsIsConnectionThread extends Thread
{
  public nitro_service ns_session = null;

  public boolean done = false;
  private String targetHost = null;
  private String protocol = null;
  private String insightUsername = null;
  private String insightPassword = null;

  public CtxNsIsConnectionThread(String targetHost,String protocol,String insightUsername,String insightPassword)
  {
	this.targetHost = targetHost;
	this.protocol = protocol; 
	this.insightUsername = insightUsername;
	this.insightPassword = insightPassword;
    start();
  }

  public void run() {
	try {
		    ns_session =  new nitro_service(this.targetHost, this.protocol);
		    if (ns_session != null) {
		      ns_session.login(this.insightUsername, this.insightPassword);
		      // Set only when login returns normally. After a failure done stays false, though
		      // ns_session may already hold a session object.
		      done = true;
		    }
	}catch (Exception exception) {
		EgInstallInfo.getStackTraceAsString(exception);
		System.out.println("[CtxNsIsConnectionThread] Exception occured while establish connection to NetScaler Insight "
				+ exception);
		exception.printStackTrace();
	}
  }
}
