/*
 * Opens a session to host:port on a thread the constructor starts; callers poll done, then read
 * session, which is null if the connect failed.
 */
import com.sssw.rt.util.AgRuntime;
import com.sssw.rt.util.AgrServerSession;

public class EgSsHelperThread extends Thread {

    public volatile AgrServerSession session;
	private String host, port;
    public volatile boolean done;

    public EgSsHelperThread(String host, String port) {
        this.host = host;
        this.port = port;
        start();
    }

    public void run() 
    {
        try
        {
            session = AgRuntime.connect(host + ":" + port);
	    // Set after session, so a reader that sees done as true also sees the session value.
	    done = true;
        } catch (Exception e) {
            session = null;
	    done = true;
        }
    }
}
