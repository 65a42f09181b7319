// Stand-in for the manager the monitoring agent (001_eg, EgMainAgent) reports to: a JDK HttpServer that
// answers the agent's requests under /final/servlet/ as the agent code reads them (time sync, file
// downloads, data and detailed diagnosis uploads, agent info, thresholds, test lists...). The tests it
// hands out come from its own config file, the other files it serves from a folder it is given. Every
// request and every upload it receives is written to files in its output folder and to its output.
// It passes no licence or registration check: com.eg.EgLicenseServlet is refused (403).
//
// Usage: java standin.manager.ManagerStandIn <port (0 = any free port)> <config file> <output folder>
package standin.manager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.BufferedReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ManagerStandIn {

	/** Prefix of every address the agent calls (com.eg.EgConfigInfo.egMgrUrl). */
	public static final String SERVLET_PREFIX = "/final/servlet/";

	/** Section of the config file that holds the stand-in's own settings; every other section is a host. */
	public static final String SETTINGS = "SETTINGS";

	/** The files the upload reply names with their times, as the agent compares them (bare file names). */
	private static final String[] REPORTED_FILES = { "eg_agents.ini", "eg_topology.ini", "eg_thresholds.ini",
			"eg_tests.ini", "eg_aggregate.ini", "eg_composite.ini", "eg_db.ini", "eg_maintenance.ini" };

	private final File configFile;
	private final File outDir;
	private final PrintStream out;
	private HttpServer server;
	private final AtomicInteger uploadCount = new AtomicInteger();
	private final AtomicInteger ddCount = new AtomicInteger();
	/** Every measure line received, in order of arrival ("Test=line"). */
	public final List<String> measureLines = new ArrayList<String>();
	/** Every detailed diagnosis record received, its fields joined by " | ". */
	public final List<String> ddRecords = new ArrayList<String>();
	/** Every request received: "<servlet> <summary>". */
	public final List<String> requests = new ArrayList<String>();

	public ManagerStandIn(File configFile, File outDir, PrintStream out) {
		this.configFile = configFile;
		this.outDir = outDir;
		this.out = out;
		outDir.mkdirs();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("Usage: ManagerStandIn <port (0 = any)> <config file> <output folder>");
			System.exit(2);
		}
		ManagerStandIn m = new ManagerStandIn(new File(args[1]), new File(args[2]), System.out);
		int port = m.start(Integer.parseInt(args[0]));
		System.out.println("[manager stand-in] listening on 127.0.0.1:" + port + ", config " + args[1]
				+ ", serving files of " + m.serveDir() + ", writing to " + args[2]);
	}

	/** Starts the server on 127.0.0.1 and returns its port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "manager-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	// ---------------------------------------------------------------- config

	/** Sections of the config file in order, each an ordered map of key to value. */
	Map<String, Map<String, String>> readConfig() throws IOException {
		return readIni(configFile);
	}

	static Map<String, Map<String, String>> readIni(File f) throws IOException {
		Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
		Map<String, String> current = null;
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String t = line.trim();
				if (t.length() == 0 || t.startsWith("#") || t.startsWith(";"))
					continue;
				if (t.startsWith("[") && t.endsWith("]")) {
					current = sections.get(t.substring(1, t.length() - 1).trim());
					if (current == null) {
						current = new LinkedHashMap<String, String>();
						sections.put(t.substring(1, t.length() - 1).trim(), current);
					}
					continue;
				}
				int eq = t.indexOf('=');
				if (eq <= 0 || current == null)
					continue;
				current.put(t.substring(0, eq).trim(), t.substring(eq + 1).trim());
			}
		} finally {
			in.close();
		}
		return sections;
	}

	private String setting(String key, String dflt) {
		try {
			Map<String, String> s = readConfig().get(SETTINGS);
			if (s != null && s.get(key) != null)
				return s.get(key);
		} catch (IOException e) {
		}
		return dflt;
	}

	private boolean settingOn(String key, boolean dflt) {
		String v = setting(key, dflt ? "true" : "false");
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("y");
	}

	/** The folder whose files are served (ServeDir of the config, relative to the config's folder). */
	public File serveDir() {
		String dir = setting("ServeDir", ".");
		File f = new File(dir);
		if (!f.isAbsolute())
			f = new File(configFile.getAbsoluteFile().getParentFile(), dir);
		return f;
	}

	/** The agents file handed out: every host section of the config file, with its tests. */
	String agentsFileText() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Map<String, String>> e : readConfig().entrySet()) {
			if (e.getKey().equals(SETTINGS))
				continue;
			sb.append('[').append(e.getKey()).append("]\n");
			for (Map.Entry<String, String> kv : e.getValue().entrySet())
				sb.append(kv.getKey()).append('=').append(kv.getValue()).append('\n');
		}
		return sb.toString();
	}

	/** Time of a served file as the agent compares it: the file's last change (the config file for eg_agents.ini). */
	long fileTime(String name) {
		if (name.equals("eg_agents.ini"))
			return configFile.lastModified();
		return new File(serveDir(), "manager/config/" + name).lastModified();
	}

	// ---------------------------------------------------------------- dispatch

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		byte[] body = readAll(ex.getRequestBody());
		String servlet = path.startsWith(SERVLET_PREFIX) ? path.substring(SERVLET_PREFIX.length()) : path;
		try {
			switch (servlet) {
			case "com.eg.EgTimeServlet":
				log(servlet, "time sync " + describeObjects(body));
				answerObjects(ex, Long.valueOf(System.currentTimeMillis()), TimeZone.getDefault(), "", Boolean.FALSE);
				break;
			case "com.eg.EgLicenseServlet":
				log(servlet, "licence check " + describeObjects(body)
						+ " -> refused (403): the manager stand-in grants no licence");
				answerText(ex, 403, "The manager stand-in grants no licence.\n");
				break;
			case "com.eg.EgCryptServlet":
				log(servlet, "encryption query -> " + settingOn("Encryption", false));
				answerObjects(ex, Boolean.valueOf(settingOn("Encryption", false)));
				break;
			case "com.eg.EgDetailedDiagnosis":
				log(servlet, "detailed diagnosis query -> " + settingOn("DetailedDiagnosis", true));
				answerObjects(ex, Boolean.valueOf(settingOn("DetailedDiagnosis", true)));
				break;
			case "com.eg.download":
				download(ex, query, body);
				break;
			case "com.eg.upload":
				upload(ex, body);
				break;
			case "com.eg.UploadDiagnosis":
				uploadDiagnosis(ex, body);
				break;
			case "com.eg.UploadImage":
				saveBody(servlet, "image", body);
				answerText(ex, 200, "");
				break;
			case "com.eg.ThresholdServlet":
				thresholds(ex, body);
				break;
			case "com.eg.EgUDServlet":
				testDownloads(ex, body);
				break;
			case "com.eg.DiscoveryInfoDownload":
				discoveryInfo(ex, body);
				break;
			case "com.eg.AgentInfoServlet":
			case "com.eg.EgVirtualServlet":
			case "com.eg.EgDisableServlet":
			case "com.eg.routeupdate":
				log(servlet, "lines " + lines(body));
				answerText(ex, 200, "");
				break;
			case "com.eg.AgentDiscoverServlet":
				log(servlet, "agent discovery " + agentDiscovery(readObjects(body)));
				answerText(ex, 200, "");
				break;
			case "com.eg.TopologyDiscoveryServlet":
				log(servlet, "topology discovery " + topologyDiscovery(readObjects(body)));
				answerText(ex, 200, "");
				break;
			default:
				log(servlet, "not served by the stand-in (404), query " + query + ", " + body.length + " bytes");
				answerText(ex, 404, "not served by the manager stand-in\n");
			}
		} catch (Exception e) {
			log(servlet, "failed: " + e);
			answerText(ex, 500, e.toString() + "\n");
		}
	}

	// ---------------------------------------------------------------- servlets

	/**
	 * com.eg.download: the body holds "Ip=...", "File=<path under the install folder>" and the agent's
	 * digest. The answer is "<file>=<time>" and then the file's lines; 404 when there is no such file.
	 */
	private void download(HttpExchange ex, String query, byte[] body) throws IOException {
		String file = null;
		String ip = null;
		for (String l : lines(body)) {
			if (l.startsWith("File="))
				file = l.substring(5).trim();
			else if (l.startsWith("Ip="))
				ip = l.substring(3).trim();
		}
		if (file == null) {
			log("com.eg.download", "no File= line (" + query + ")");
			answerText(ex, 404, "");
			return;
		}
		String name = new File(file).getName();
		String text;
		if (name.equals("eg_agents.ini")) {
			text = agentsFileText();
		} else {
			File f = new File(serveDir(), file);
			if (!f.getCanonicalPath().startsWith(serveDir().getCanonicalPath()) || !f.isFile()) {
				log("com.eg.download", file + " for " + ip + " (" + query + ") -> 404, not in " + serveDir());
				answerText(ex, 404, "");
				return;
			}
			text = new String(readAll(new FileInputStream(f)), StandardCharsets.UTF_8);
		}
		log("com.eg.download", file + " for " + ip + " (" + query + ") -> " + text.split("\n").length + " lines");
		answerText(ex, 200, name + "=" + fileTime(name) + "\n" + text);
	}

	/**
	 * com.eg.upload: the body is "ag", "Ip=...", the digest, "Encrypt=...", then one "Test=line" per
	 * measure line. Each upload goes to its own file and every measure line to measures.log and the
	 * output. The answer names the served files with their times ("name=time"), so the agent fetches
	 * what changed.
	 */
	private void upload(HttpExchange ex, byte[] body) throws IOException {
		List<String> ls = lines(body);
		int n = uploadCount.incrementAndGet();
		File f = new File(outDir, String.format("upload-%04d.txt", n));
		writeLines(f, ls, false);
		List<String> measures = new ArrayList<String>();
		String ip = "";
		for (int i = 0; i < ls.size(); i++) {
			String l = ls.get(i);
			if (i == 0 && l.equals("ag"))
				continue;
			if (l.startsWith("Ip=")) {
				ip = l.substring(3);
				continue;
			}
			if (l.startsWith("Encrypt=") || l.indexOf('=') < 0)
				continue;
			if (l.startsWith("#")) { // the agent's heartbeat (EgDummyTest) is sent commented out
				log("com.eg.upload", "heartbeat " + l);
				continue;
			}
			measures.add(l);
		}
		synchronized (measureLines) {
			measureLines.addAll(measures);
		}
		writeLines(new File(outDir, "measures.log"), measures, true);
		log("com.eg.upload", "upload " + n + " from " + ip + ": " + measures.size() + " measure lines -> " + f.getName());
		for (String m : measures)
			out.println("[manager stand-in] measure " + m);
		StringBuilder reply = new StringBuilder();
		for (String name : REPORTED_FILES) {
			long t = fileTime(name);
			if (t > 0)
				reply.append(name).append('=').append(t).append('\n');
		}
		answerText(ex, 200, reply.toString());
	}

	/**
	 * com.eg.UploadDiagnosis: a Java object stream of "ag" and then one list of ten fields per
	 * detailed diagnosis record (DDDataUploader). Records go to dd.log and the output.
	 */
	private void uploadDiagnosis(HttpExchange ex, byte[] body) throws IOException {
		List<Object> objs = readObjects(body);
		List<String> recs = new ArrayList<String>();
		for (Object o : objs) {
			if (o instanceof List) {
				StringBuilder sb = new StringBuilder();
				for (Object field : (List) o) {
					if (sb.length() > 0)
						sb.append(" | ");
					sb.append(String.valueOf(field));
				}
				recs.add(sb.toString());
			}
		}
		int n = ddCount.incrementAndGet();
		writeLines(new File(outDir, String.format("dd-%04d.txt", n)), recs, false);
		writeLines(new File(outDir, "dd.log"), recs, true);
		synchronized (ddRecords) {
			ddRecords.addAll(recs);
		}
		log("com.eg.UploadDiagnosis", "detailed diagnosis upload " + n + ": " + recs.size() + " records");
		for (String r : recs)
			out.println("[manager stand-in] diagnosis " + r);
		answerText(ex, 200, "");
	}

	/**
	 * com.eg.ThresholdServlet: the body names TestName=...; the answer is "eg_thresholds.ini=<time>"
	 * and then the lines of manager/thresholds/<TestName> of the served folder, if there is one.
	 */
	private void thresholds(HttpExchange ex, byte[] body) throws IOException {
		String test = null;
		for (String l : lines(body))
			if (l.startsWith("TestName="))
				test = l.substring(9).trim();
		StringBuilder sb = new StringBuilder("eg_thresholds.ini=" + fileTime("eg_thresholds.ini") + "\n");
		File f = test == null ? null : new File(serveDir(), "manager/thresholds/" + new File(test).getName());
		if (f != null && f.isFile())
			sb.append(new String(readAll(new FileInputStream(f)), StandardCharsets.UTF_8));
		log("com.eg.ThresholdServlet", "thresholds of " + test);
		answerText(ex, 200, sb.toString());
	}

	/**
	 * com.eg.EgUDServlet: "filelist" is answered with the (empty) table of test classes the manager
	 * offers and its time; the stand-in offers no class downloads.
	 */
	private void testDownloads(HttpExchange ex, byte[] body) throws IOException {
		List<String> ls = lines(body);
		log("com.eg.EgUDServlet", ex.getRequestMethod() + " " + ls);
		if (ls.size() >= 2 && ls.get(1).equals("filelist")) {
			answerObjects(ex, new Hashtable(), Long.valueOf(System.currentTimeMillis()));
			return;
		}
		if (ls.size() >= 2 && ls.get(1).equals("files")) {
			answerText(ex, 404, "");
			return;
		}
		answerText(ex, 200, "");
	}

	/**
	 * com.eg.DiscoveryInfoDownload: a table of the sections of manager/config/eg_agentTests.ini of
	 * the served folder (AGENT_SETTINGS keys as strings, other sections as their "key=value" lines in
	 * file order: the agent takes the first line of [AGENT_DISCOVERY] for its format line).
	 */
	private void discoveryInfo(HttpExchange ex, byte[] body) throws IOException {
		File f = new File(serveDir(), "manager/config/eg_agentTests.ini");
		if (!f.isFile()) {
			log("com.eg.DiscoveryInfoDownload", "no " + f + " -> 404");
			answerText(ex, 404, "");
			return;
		}
		Hashtable ht = new Hashtable();
		for (Map.Entry<String, Map<String, String>> e : readIni(f).entrySet()) {
			if (e.getKey().equals("AGENT_SETTINGS")) {
				ht.putAll(e.getValue());
			} else {
				List<String> sec = new ArrayList<String>();
				for (Map.Entry<String, String> kv : e.getValue().entrySet())
					sec.add(kv.getKey() + "=" + kv.getValue());
				ht.put(e.getKey(), sec.toArray(new String[0]));
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Object k : ht.keySet()) {
			Object v = ht.get(k);
			sb.append(sb.length() == 0 ? "" : ", ").append(k).append('=')
					.append(v instanceof String[] ? java.util.Arrays.toString((String[]) v) : v);
		}
		log("com.eg.DiscoveryInfoDownload", "discovery settings {" + sb + "}");
		answerObjects(ex, ht);
	}

	/**
	 * com.eg.AgentDiscoverServlet (AgentDiscovery.uploadAgentDiscoveryData): a list of the agent's
	 * nick names, a list of its addresses, then the components found as triples of server type,
	 * address (or "address,host name") and port; then the table of addresses to host names and, when
	 * there are any, the list of groups.
	 */
	static String agentDiscovery(List<Object> objs) {
		if (objs.isEmpty() || !(objs.get(0) instanceof List))
			return "not read: " + objs;
		List r = (List) objs.get(0);
		StringBuilder sb = new StringBuilder();
		sb.append("of ").append(r.size() > 1 ? r.get(1) : "[]").append(" (nick names ").append(r.size() > 0 ? r.get(0) : "[]")
				.append("): ");
		for (int i = 2; i + 2 < r.size(); i += 3)
			sb.append(i > 2 ? ", " : "").append(r.get(i)).append(' ').append(r.get(i + 1)).append(' ').append(r.get(i + 2));
		sb.append(r.size() > 2 ? "" : "no component");
		if (objs.size() > 1)
			sb.append("; host names ").append(objs.get(1));
		if (objs.size() > 2)
			sb.append("; groups ").append(objs.get(2));
		return sb.toString();
	}

	/**
	 * com.eg.TopologyDiscoveryServlet (EgNetStatDependencyThread, AgentDiscovery): a list of the
	 * connections found ("local host:port###remote host:port") and, last, a table whose
	 * AGENT_DEPENDENCY_COMPONENTS are the dependencies found ("parent#child=Yes"); then the table of
	 * addresses to host names.
	 */
	static String topologyDiscovery(List<Object> objs) {
		if (objs.isEmpty() || !(objs.get(0) instanceof List))
			return "not read: " + objs;
		List<String> conns = new ArrayList<String>();
		Object deps = "[]";
		for (Object o : (List) objs.get(0)) {
			if (o instanceof Map)
				deps = ((Map) o).get("AGENT_DEPENDENCY_COMPONENTS") == null ? "[]" : ((Map) o).get("AGENT_DEPENDENCY_COMPONENTS");
			else
				conns.add(String.valueOf(o).replace("###", " -> "));
		}
		return "connections " + conns + "; dependencies " + deps + (objs.size() > 1 ? "; host names " + objs.get(1) : "");
	}

	// ---------------------------------------------------------------- helpers

	private void log(String servlet, String what) {
		String line = new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + servlet + " " + what;
		synchronized (requests) {
			requests.add(servlet + " " + what);
		}
		List<String> one = new ArrayList<String>();
		one.add(line);
		writeLines(new File(outDir, "requests.log"), one, true);
		out.println("[manager stand-in] " + line);
	}

	private void saveBody(String servlet, String kind, byte[] body) {
		File f = new File(outDir, kind + "-" + System.currentTimeMillis() + ".bin");
		try {
			OutputStream os = new FileOutputStream(f);
			os.write(body);
			os.close();
		} catch (IOException e) {
		}
		log(servlet, kind + " upload of " + body.length + " bytes -> " + f.getName());
	}

	private synchronized void writeLines(File f, List<String> ls, boolean append) {
		try {
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f, append), StandardCharsets.UTF_8));
			for (String l : ls)
				pw.println(l);
			pw.close();
		} catch (IOException e) {
			out.println("[manager stand-in] cannot write " + f + ": " + e);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bo.write(buf, 0, n);
		in.close();
		return bo.toByteArray();
	}

	static List<String> lines(byte[] body) {
		List<String> ls = new ArrayList<String>();
		for (String l : new String(body, StandardCharsets.UTF_8).split("\r?\n"))
			if (l.length() > 0)
				ls.add(l);
		return ls;
	}

	/** Reads a Java object stream of JDK classes only (strings, numbers, collections); anything else ends the read. */
	static List<Object> readObjects(byte[] body) {
		List<Object> objs = new ArrayList<Object>();
		if (body.length == 0)
			return objs;
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body)) {
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String n = desc.getName();
					if (!(n.startsWith("java.lang.") || n.startsWith("java.util.") || n.startsWith("[Ljava.lang.")
							|| n.startsWith("sun.util.calendar.")))
						throw new InvalidClassException(n, "not read by the manager stand-in");
					return super.resolveClass(desc);
				}
			};
			while (true)
				objs.add(in.readObject());
		} catch (Exception e) {
			// end of stream, or a class the stand-in does not read
		}
		return objs;
	}

	static String describeObjects(byte[] body) {
		List<Object> objs = readObjects(body);
		String s = objs.toString();
		if (s.length() > 300)
			s = s.substring(0, 300) + "...";
		return s + " (" + body.length + " bytes)";
	}

	private static void answerObjects(HttpExchange ex, Object... objs) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo = new ObjectOutputStream(bo);
		for (Object o : objs)
			oo.writeObject(o);
		oo.close();
		answer(ex, 200, "application/octet-stream", bo.toByteArray());
	}

	private static void answerText(HttpExchange ex, int code, String text) throws IOException {
		answer(ex, code, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		if (data.length > 0)
			os.write(data);
		os.close();
	}
}
