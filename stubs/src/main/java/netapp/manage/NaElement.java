// Stand-in for netapp.manage.NaElement of the NetApp Manageability SDK (ONTAPI client), not served by any
// registry: one element of an ONTAPI request or reply (name, text content, attributes, children), with
// the SDK's accessors the callers use and its XML form.
package netapp.manage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NaElement {

	private String name;
	private String content;
	private final Map<String, String> attrs = new LinkedHashMap<String, String>();
	private final List<NaElement> children = new ArrayList<NaElement>();

	public NaElement(String name) {
		this.name = name;
	}

	public NaElement(String name, String content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttr(String attrName) {
		return attrs.get(attrName);
	}

	public void setAttr(String attrName, String value) {
		attrs.put(attrName, value);
	}

	public List<NaElement> getChildren() {
		return children;
	}

	public void addChildElem(NaElement child) {
		children.add(child);
	}

	public void addNewChild(String childName, String childContent) {
		children.add(new NaElement(childName, childContent));
	}

	/** First direct child with that name, or null. */
	public NaElement getChildByName(String childName) {
		for (NaElement c : children) {
			if (c.name.equals(childName)) {
				return c;
			}
		}
		return null;
	}

	/** Text content of the first direct child with that name, or null when there is none. */
	public String getChildContent(String childName) {
		NaElement c = getChildByName(childName);
		return c == null ? null : c.content;
	}

	public int getChildIntValue(String childName, int defaultValue) {
		String v = getChildContent(childName);
		if (v == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public int childGetInt(String childName, int defaultValue) {
		return getChildIntValue(childName, defaultValue);
	}

	public long getChildLongValue(String childName, long defaultValue) {
		String v = getChildContent(childName);
		if (v == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The element as ONTAPI XML on one line. */
	public String toEncodedString() {
		StringBuilder sb = new StringBuilder();
		write(sb, null, "");
		return sb.toString();
	}

	/** The element as indented ONTAPI XML, each level indented by one more {@code indent}. */
	public String toPrettyString(String indent) {
		StringBuilder sb = new StringBuilder();
		write(sb, indent, "");
		return sb.toString();
	}

	public String toString() {
		return toPrettyString("");
	}

	private void write(StringBuilder sb, String indent, String prefix) {
		if (indent != null) {
			sb.append(prefix);
		}
		sb.append('<').append(name);
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		if (children.isEmpty() && content == null) {
			sb.append("/>");
		} else {
			sb.append('>');
			if (content != null) {
				sb.append(escape(content));
			}
			if (!children.isEmpty()) {
				if (indent != null) {
					sb.append('\n');
				}
				for (NaElement c : children) {
					c.write(sb, indent, indent == null ? null : prefix + indent);
				}
				if (indent != null) {
					sb.append(prefix);
				}
			}
			sb.append("</").append(name).append('>');
		}
		if (indent != null) {
			sb.append('\n');
		}
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}
