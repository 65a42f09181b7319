import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Reads the answer of the WebSphere monitoring servlet in its own thread, so that the caller can
 * give up after its timeout. The answer has one "type:name:values" line per measured object; the
 * lines whose type starts with the requested instance type are kept in arraylist, and done is set
 * once the answer has been read (also when it could not be read; arraylist then stays empty).
 */
public class WsHelper extends Thread {
	public ArrayList arraylist = new ArrayList();
	public boolean done = false;
	private HttpURLConnection connection = null;
	private String instance = null;

	public WsHelper(HttpURLConnection connection, String instance) {
		this.connection = connection;
		this.instance = instance;
		setDaemon(true);
		// Starts itself from the constructor. As a daemon, a read that never ends cannot keep the
		// JVM alive.
		start();
	}

	public void run() {
		BufferedReader in = null;
		ArrayList lines = new ArrayList();
		try {
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				// Lines with no colon, or that start with one, have no type and are skipped.
				if (line.length() == 0 || line.indexOf(':') <= 0) {
					continue;
				}
				String type = line.substring(0, line.indexOf(':'));
				// Case-insensitive prefix match on the type: instance "abc" keeps "ABCDef:...". A
				// null instance keeps every line.
				if (instance == null || type.toLowerCase().startsWith(instance.toLowerCase())) {
					lines.add(line);
				}
			}
			// The list is handed over only after the whole answer is read, so a failed read never
			// leaves a partial list.
			arraylist = lines;
		} catch (Exception e) {
			System.out.println("WsHelper: cannot read " + connection.getURL() + ": " + e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			connection.disconnect();
			// Set after the disconnect, on every way out of run.
			done = true;
		}
	}
}
