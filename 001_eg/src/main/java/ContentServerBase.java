import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;

/**
 * Base of the content server tests (CS*): reads a statistics page of the content server over
 * HTTP (http://host:port/path, with basic authentication when a user is given) and picks values
 * out of the XML text it returns.
 */
public class ContentServerBase extends GenericTest {

	protected String host = "localhost";
	protected int port = 80;
	protected String user = null;
	protected String passwd = null;

	public ContentServerBase(String[] args) {
		super(args);
	}

	/**
	 * Returns the page at the given path of the content server, or "" when it cannot be read
	 * (errorMsg then says why).
	 */
	public String executeQuery(String path) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			URL url = new URL("http", host, port, path);
			conn = (HttpURLConnection) url.openConnection();
			// The same timeout bounds the connect and each single read, not the whole download.
			conn.setConnectTimeout((int) timeout);
			conn.setReadTimeout((int) timeout);
			if (user != null && user.length() > 0) {
				// A null password is sent as empty, so the credentials become "user:".
				String cred = user + ":" + (passwd != null ? passwd : "");
				// The UTF-8 bytes of "user:password" are Base64-encoded, as Basic authentication
				// requires.
				conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(cred.getBytes("UTF-8")));
			}
			// Any status but 200, other 2xx codes included, gives "" with errorMsg set.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				errorMsg = "Content server " + host + ":" + port + path + " answered " + code;
				return "";
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The body is always decoded as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			errorMsg = "Content server " + host + ":" + port + path + " cannot be read: " + e;
			return "";
		} finally {
			// A failing close is ignored so that it cannot replace the page already being
			// returned.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * For the pages whose counters grow from one reading to the next: the page is always read,
	 * but on the first run its answer covers an unknown period, so "" is returned and the test
	 * reports its values as unknown.
	 */
	public String executeQuery(String path, boolean firstTime) {
		// The read happens before the firstTime check. The first run therefore still sends one
		// request and still sets errorMsg on failure.
		String answer = executeQuery(path);
		if (firstTime) {
			return "";
		}
		return answer;
	}

	/**
	 * Splits the text at each start tag of the element: entry 0 holds the text before the first
	 * element, each further entry the text from the end of one start tag to the next start tag.
	 * A start tag with attributes keeps them (the entry then begins with "name=..."); one without
	 * begins right after the '>'.
	 */
	public String[] parse(String text, String tag) {
		ArrayList parts = new ArrayList();
		// Null text gives a single empty entry, the same shape as text without the element.
		if (text == null) {
			return new String[] { "" };
		}
		String open = "<" + tag;
		int from = 0;
		int start = nextStartTag(text, open, 0);
		// Example: for "x<a>1<a k=2>3" and tag "a", the parts are "x", "1" and "k=2>3".
		while (start >= 0) {
			parts.add(text.substring(from, start));
			int contentStart = start + open.length();
			// A self-closing "<a/>" is not followed by '>', so its entry starts with "/>".
			if (contentStart < text.length() && text.charAt(contentStart) == '>') {
				contentStart++;
			} else {
				while (contentStart < text.length() && Character.isWhitespace(text.charAt(contentStart))) {
					contentStart++;
				}
			}
			from = contentStart;
			start = nextStartTag(text, open, from);
		}
		parts.add(text.substring(from));
		return (String[]) parts.toArray(new String[parts.size()]);
	}

	private int nextStartTag(String text, String open, int from) {
		int idx = text.indexOf(open, from);
		while (idx >= 0) {
			int after = idx + open.length();
			// An "<a" at the very end of the text has no following character, so the search ends
			// there.
			if (after >= text.length()) {
				return -1;
			}
			char c = text.charAt(after);
			// A match must be followed by '>', '/' or whitespace. With tag "a", the text "<abc>"
			// is therefore not a start tag.
			if (c == '>' || c == '/' || Character.isWhitespace(c)) {
				return idx;
			}
			idx = text.indexOf(open, after);
		}
		return -1;
	}

	/**
	 * Splits the text at every occurrence of the name and returns field number index (0 is the
	 * text before the first occurrence), without the markup around it: for
	 * "&lt;a&gt;&lt;b&gt;3&lt;/b&gt;&lt;c&gt;5&lt;/c&gt;&lt;/a&gt;", field 1 of "b" is "3" and
	 * field 2 of "b" is "&lt;c&gt;5&lt;/c&gt;&lt;/a&gt;" (the text following the element); field 1
	 * of an attribute name="x" is x. "" when there is no such field.
	 */
	public String select(String text, String name, int index) {
		if (text == null || name == null || name.length() == 0) {
			return "";
		}
		ArrayList fields = new ArrayList();
		int from = 0;
		int idx = text.indexOf(name);
		// The name is matched anywhere, not only inside tags, and matches do not overlap: "b" also
		// splits "<abc>".
		while (idx >= 0) {
			fields.add(text.substring(from, idx));
			from = idx + name.length();
			idx = text.indexOf(name, from);
		}
		fields.add(text.substring(from));
		// An index out of range, a negative one included, gives "".
		if (index < 0 || index >= fields.size()) {
			return "";
		}
		String field = ((String) fields.get(index)).trim();
		if (field.startsWith("=")) {
			// attribute: the (quoted) value after '='
			field = field.substring(1).trim();
			if (field.startsWith("\"") || field.startsWith("'")) {
				// The closing quote must be the same character as the opening one. Without a
				// closing quote, the rest of the field is returned.
				int end = field.indexOf(field.charAt(0), 1);
				return (end > 0) ? field.substring(1, end) : field.substring(1);
			}
			// An unquoted value ends at whitespace, '>' or '/': for "=5 />" the value is "5".
			int end = 0;
			while (end < field.length() && !Character.isWhitespace(field.charAt(end)) && field.charAt(end) != '>'
					&& field.charAt(end) != '/') {
				end++;
			}
			return field.substring(0, end);
		}
		// For "<b>3</b>" split at "b", field 1 is ">3</". The leading '>' and the trailing "</"
		// are removed, giving "3".
		if (field.startsWith(">")) {
			field = field.substring(1);
		}
		if (field.endsWith("</")) {
			field = field.substring(0, field.length() - 2);
		} else if (field.endsWith("<")) {
			field = field.substring(0, field.length() - 1);
		}
		return field.trim();
	}
}
