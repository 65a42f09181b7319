import java.util.Vector;

/**
 * Web site test for URLs that are posted to: as HttpTest, but each URL is sent by EgHttpPost
 * (the proxy settings of the agent reach it as -proxyHost/-proxyPort arguments).
 */
public class HttpPostTest extends HttpTest {

	public static void main(String[] args) {
		new HttpPostTest(args).executeTest();
	}

	public HttpPostTest(String[] args) {
		super(args);
		// Set after super, overriding the "EgHttpGet" default; executeTest builds the command from
		// httpClass.
		httpClass = "EgHttpPost";
	}

	protected Thread startThread(String url, String description, String urlCommand, Vector threads) {
		return new EgHttpPostThread(this, url, description, urlCommand, threads);
	}
}
