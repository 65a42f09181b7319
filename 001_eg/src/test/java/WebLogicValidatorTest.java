/*
 * Starts a local HTTP server that plays the WLServerTest page under a fresh temporary install
 * folder, records each decoded query parameter, and answers with a RUNNING line. It then builds a
 * WeblogicValidator aimed at that port and checks that the values sent arrived unchanged and that
 * connectivity was reported OK.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** WeblogicValidator against an egurkha WLServerTest page served here on 127.0.0.1, in an install folder of its own. */
public class WebLogicValidatorTest {

	/** The user, host and server reach the page whole, and its RUNNING line is read as connectivity OK. */
	@Test
	public void pageReadsTheValuesWhole() throws Exception {
		File inst = Files.createTempDirectory("weblogic-eg").toFile();
		com.eg.EgInstallInfo.setInstallDir(inst.getPath());
		File mgr = new File(com.eg.EgConfigInfo.egMgrConfigDir);
		mgr.mkdirs();
		new File(mgr, "eg_specs.ini").createNewFile();
		new File(mgr, "eg_tests.ini").createNewFile();
		final Map params = new HashMap();
		// Port 0 lets the system choose a free port, which is read back when the arguments are
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/egurkha/WLServerTest.jsp", ex -> {
			for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
				// Each pair is split at its first '=' and its value URL-decoded, so a '+' becomes
				// a space and %2B becomes '+'.
				params.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
			}
			byte[] body = "WLServerTest:RUNNING,4,120\n".getBytes("UTF-8");
			// The byte length, not the character count, is the fixed Content-Length.
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			WeblogicValidator v = new WeblogicValidator(new String[] {"-host:127.0.0.1", "-port:" + server.getAddress().getPort(),
				"-user:ops admin+1", "-password:secret", "-server:my server", "-version:10", "-useWarFile:yes", "-ssl:false"}, Boolean.FALSE);
			// These checks only hold if the constructor has already made the request.
			assertEquals("ops admin+1", params.get("user"));
			assertEquals("my server", params.get("server"));
			assertEquals("127.0.0.1", params.get("host"));
			assertTrue(v.validationMsgs.contains("Weblogic Server Connectivity$#$OK"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
