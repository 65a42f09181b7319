import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Makes daemon threads, so that a worker that hangs (a remote call that never returns) does not
 * keep the agent's JVM from ending.
 */
public class DaemonThreadFactory implements ThreadFactory
{
	private ThreadFactory factory = Executors.defaultThreadFactory();

	public Thread newThread(Runnable r)
	{
		Thread t = factory.newThread(r);
		// Set before the thread is returned, because setDaemon throws once the thread has started.
		t.setDaemon(true);
		return t;
	}
}
