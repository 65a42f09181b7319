/*
 * Reads the whole file into memory in the constructor, then cuts it into tokens that getTokens
 * enumerates in file order. If the file cannot be read, whatever was read before the failure
 * (possibly nothing) is still tokenized.
 */
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Splits an HTML file into its tags ("<tr>", "<td width=10>", "</td>", comments) and the text
 * between them, in the order they stand in the file.
 */
public class HTMLTokenizer {
	private Vector tokens = new Vector();

	public HTMLTokenizer(String fileName) {
		StringBuffer content = new StringBuffer();
		Reader in = null;
		try {
			in = new InputStreamReader(new FileInputStream(fileName));
			char[] buf = new char[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				content.append(buf, 0, n);
			}
		} catch (Exception e) {
			System.out.println("HTMLTokenizer: cannot read " + fileName + ": " + e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		tokenize(content.toString());
	}

	private void tokenize(String html) {
		int i = 0;
		int len = html.length();
		while (i < len) {
			if (html.charAt(i) == '<') {
				int end;
				// Comments are closed only by "-->", so a '>' inside one does not end the token:
				// "<!-- a>b -->" is one token.
				if (html.startsWith("<!--", i)) {
					end = html.indexOf("-->", i + 4);
					// A tag or comment that is never closed runs to the end of the text as one
					// token.
					end = (end < 0) ? len : end + 3;
				} else {
					end = html.indexOf('>', i + 1);
					end = (end < 0) ? len : end + 1;
				}
				tokens.add(html.substring(i, end));
				i = end;
			} else {
				int end = html.indexOf('<', i);
				if (end < 0)
					end = len;
				String text = html.substring(i, end);
				// Text that is only whitespace is dropped; kept text is not trimmed.
				if (text.trim().length() > 0)
					tokens.add(text);
				i = end;
			}
		}
	}

	public Enumeration getTokens() {
		return tokens.elements();
	}
}
