import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the elements of an XML configuration file (a WebLogic config.xml, a Tomcat server.xml or
 * tomcat-users.xml) given by URL, e.g. "file:/opt/bea/user_projects/mydomain/config.xml".
 * <p>
 * An element is named by its path of tag names from the root, e.g. "Domain>Server>SSL". Each tag
 * may be given, by setTagInfo, a description of the form
 * "info-finder=ATTR[#criteria=[ATTR=VALUE]...][#text-node-config-tags=CHILD[NAMETAG=VALUETAG]]":
 * <ul>
 * <li>info-finder: the attribute whose value tells elements of that tag apart. An element's key
 * is the ">"-joined list of these values from the root down to it ("mydomain>myserver"); a tag
 * without one (or an element lacking the attribute) puts its tag name in the key
 * ("Server>Catalina>8080").</li>
 * <li>criteria: the element is read only where each ATTR has VALUE (a comma-separated list
 * attribute such as Targets="s1,s2" matches each of its entries).</li>
 * <li>text-node-config-tags: child elements CHILD whose NAMETAG and VALUETAG child texts are read
 * as more name=value pairs of the element (Tomcat's
 * &lt;ResourceParams&gt;&lt;parameter&gt;&lt;name&gt;url&lt;/name&gt;&lt;value&gt;...&lt;/value&gt;&lt;/parameter&gt;).
 * The whole list, "name=value, name=value", is the value of the pseudo attribute
 * "CHILD[NAMETAG=VALUETAG]".</li>
 * </ul>
 * setRequired limits reading to the given paths. getData returns the elements read, for
 * getConfigList; getDataAll returns, as XML text, every element of one tag along the required
 * paths, for getConfigListAll, which keys each by its Name attribute. Both give, for every element
 * of the asked path, its key and the list of the asked attribute values, "-" for a missing or
 * blank one.
 */
public class EgXmlConfig {

	private static final String SEPARATOR = ">";

	private String url = null;
	/**
	 * Maps a tag name to {finder, criteria Hashtable, textTags}. A tag's setting applies wherever
	 * that tag appears, whatever its path.
	 */
	private Hashtable tagInfo = new Hashtable();
	private String[] required = null;

	public EgXmlConfig(String url) {
		this.url = url;
	}

	public void setTagInfo(String tag, String info) {
		String finder = null, textTags = null;
		Hashtable criteria = new Hashtable();
		// Parts without a known prefix are ignored. If a part is repeated, the later one wins.
		StringTokenizer st = new StringTokenizer(info, "#");
		while (st.hasMoreTokens()) {
			String part = st.nextToken().trim();
			if (part.startsWith("info-finder=")) {
				finder = part.substring("info-finder=".length()).trim();
			} else if (part.startsWith("criteria=")) {
				String c = part.substring("criteria=".length());
				int open;
				// Each "[ATTR=VALUE]" is one criterion, e.g. "[Targets=s1][Enabled=true]" gives
				// two. An unclosed '[' ends the list, and a pair without a name before '=' is
				// skipped.
				while ((open = c.indexOf('[')) >= 0) {
					int close = c.indexOf(']', open);
					if (close < 0) break;
					String pair = c.substring(open + 1, close);
					int eq = pair.indexOf('=');
					if (eq > 0) criteria.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
					c = c.substring(close + 1);
				}
			} else if (part.startsWith("text-node-config-tags=")) {
				textTags = part.substring("text-node-config-tags=".length()).trim();
			}
		}
		// Calling again for the same tag replaces its earlier description.
		tagInfo.put(tag, new Object[] {finder, criteria, textTags});
	}

	public void setRequired(String[] paths) {
		// Null means every path is read.
		required = paths;
	}

	/**
	 * Reads the file: for each path read, a Hashtable from the key of each element to a Hashtable
	 * of its attributes.
	 */
	public Hashtable getData() throws Exception {
		Hashtable data = new Hashtable();
		Element root = parse(url).getDocumentElement();
		// The root starts with an empty parent key, so its key has no leading separator.
		collect(root, root.getTagName(), "", data);
		return data;
	}

	/**
	 * The XML text of the file cut down to the elements named tag that lie on a required path (all
	 * of them when no path is required), with their ancestors.
	 */
	public String getDataAll(String tag) throws Exception {
		Document doc = parse(url);
		Element root = doc.getDocumentElement();
		Vector paths = new Vector();
		if (required != null) {
			for (int i = 0; i < required.length; i++) {
				// A required path is taken when its last tag is this tag. The separator keeps
				// "Domain>MyServer" from matching tag "Server".
				if (required[i].equals(tag) || required[i].endsWith(SEPARATOR + tag)) paths.add(required[i]);
			}
		} else {
			findPaths(root, root.getTagName(), tag, paths);
		}
		// No element of the tag lies below the root, so there is nothing to print.
		if (!onPath(root.getTagName(), paths)) return "";
		// prune edits this parsed document in place before it is written out.
		prune(root, root.getTagName(), paths);
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter out = new StringWriter();
		t.transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}

	/**
	 * For each element of the path in data (from getData): its key and the values of the finders,
	 * in order.
	 */
	public static Hashtable getConfigList(Hashtable data, String path, String[] finders) {
		Hashtable result = new Hashtable();
		Hashtable elements = data == null ? null : (Hashtable) data.get(path);
		if (elements == null) return result;
		for (Enumeration e = elements.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			result.put(key, values((Hashtable) elements.get(key), finders));
		}
		return result;
	}

	/**
	 * For each element of the path in dataAll (from getDataAll): its Name (its tag name when it has
	 * none) and the values of the finders, in order.
	 */
	public static Hashtable getConfigListAll(String dataAll, String path, String[] finders) {
		Hashtable result = new Hashtable();
		if (dataAll == null || dataAll.trim().length() == 0) return result;
		Element root;
		try {
			DocumentBuilder db = builder();
			root = db.parse(new InputSource(new StringReader(dataAll))).getDocumentElement();
		} catch (Exception e) {
			System.out.println("EgXmlConfig: unreadable data " + e);
			return result;
		}
		Vector found = new Vector();
		find(root, root.getTagName(), path, found);
		for (int i = 0; i < found.size(); i++) {
			Element el = (Element) found.get(i);
			// getAttribute gives "" when Name is missing, hence the tag name fallback. Elements
			// sharing a key overwrite one another in result.
			String key = el.getAttribute("Name");
			if (key.length() == 0) key = el.getTagName();
			Hashtable attrs = attributes(el, null);
			for (int j = 0; j < finders.length; j++) {
				int open = finders[j].indexOf('[');
				// A finder such as "parameter[name=value]" is a text-node spec. attributes(el,
				// null) does not add those pairs, so they are read here on demand.
				if (open > 0 && finders[j].endsWith("]") && !attrs.containsKey(finders[j])) addTextNodes(el, finders[j], attrs);
			}
			result.put(key, values(attrs, finders));
		}
		return result;
	}

	private static ArrayList values(Hashtable attrs, String[] finders) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < finders.length; i++) {
			String v = (String) attrs.get(finders[i]);
			list.add(v == null || v.trim().length() == 0 ? "-" : v);
		}
		return list;
	}

	private void collect(Element el, String path, String parentKey, Hashtable data) {
		Object[] info = (Object[]) tagInfo.get(el.getTagName());
		String finder = info == null ? null : (String) info[0];
		// An element without the finder attribute contributes its tag name to the key.
		String part = finder == null || !el.hasAttribute(finder) ? el.getTagName() : el.getAttribute(finder);
		String key = parentKey.length() == 0 ? part : parentKey + SEPARATOR + part;
		// Children are visited whether or not this element is read, so descendants on required
		// paths are still reached and keep their ancestors' key parts.
		if (isRequired(path) && matches(el, info)) {
			Hashtable elements = (Hashtable) data.get(path);
			if (elements == null) {
				elements = new Hashtable();
				data.put(path, elements);
			}
			// Two elements with the same key under one path leave only the later one.
			elements.put(key, attributes(el, info == null ? null : (String) info[2]));
		}
		NodeList children = el.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				Element child = (Element) children.item(i);
				collect(child, path + SEPARATOR + child.getTagName(), key, data);
			}
		}
	}

	private boolean isRequired(String path) {
		if (required == null) return true;
		for (int i = 0; i < required.length; i++) {
			// Only exact paths count; a required "Domain>Server" does not read "Domain".
			if (required[i].equals(path)) return true;
		}
		return false;
	}

	private static boolean matches(Element el, Object[] info) {
		if (info == null) return true;
		Hashtable criteria = (Hashtable) info[1];
		for (Enumeration e = criteria.keys(); e.hasMoreElements();) {
			String attr = (String) e.nextElement();
			String wanted = (String) criteria.get(attr);
			String value = el.getAttribute(attr);
			if (value.equals(wanted)) continue;
			boolean found = false;
			// A list attribute matches when one entry, trimmed, equals the value: Targets="s1, s2"
			// matches "s2".
			StringTokenizer st = new StringTokenizer(value, ",");
			while (st.hasMoreTokens() && !found) found = st.nextToken().trim().equals(wanted);
			if (!found) return false;
		}
		return true;
	}

	private static Hashtable attributes(Element el, String textTags) {
		Hashtable attrs = new Hashtable();
		NamedNodeMap map = el.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			attrs.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
		}
		if (textTags != null) {
			StringTokenizer st = new StringTokenizer(textTags, ",");
			while (st.hasMoreTokens()) addTextNodes(el, st.nextToken().trim(), attrs);
		}
		return attrs;
	}

	/** spec "CHILD[NAMETAG=VALUETAG]": adds each pair, and the whole list under spec. */
	private static void addTextNodes(Element el, String spec, Hashtable attrs) {
		// '=' is looked for after '[', and ']' after '='. Any of them missing leaves attrs
		// unchanged.
		int open = spec.indexOf('['), eq = spec.indexOf('=', open), close = spec.indexOf(']', eq);
		if (open <= 0 || eq < 0 || close < 0) return;
		String child = spec.substring(0, open), nameTag = spec.substring(open + 1, eq), valueTag = spec.substring(eq + 1, close);
		StringBuffer all = new StringBuffer();
		NodeList children = el.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (!(n instanceof Element) || !((Element) n).getTagName().equals(child)) continue;
			String name = childText((Element) n, nameTag), value = childText((Element) n, valueTag);
			// A CHILD without a NAMETAG element adds nothing; a missing VALUETAG gives "".
			if (name == null) continue;
			if (value == null) value = "";
			// Real attributes and earlier pairs of the same name are kept; the pair still appears
			// in the full list.
			if (!attrs.containsKey(name)) attrs.put(name, value);
			if (all.length() > 0) all.append(", ");
			all.append(name).append("=").append(value);
		}
		// Without any pair the pseudo attribute is absent, so it reads as "-".
		if (all.length() > 0) attrs.put(spec, all.toString());
	}

	private static String childText(Element el, String tag) {
		NodeList children = el.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			// Only the first matching child is used, with its whole text trimmed.
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) return n.getTextContent().trim();
		}
		return null;
	}

	private static void find(Element el, String path, String wanted, Vector found) {
		if (path.equals(wanted)) {
			found.add(el);
			return;
		}
		// Subtrees whose path is not a prefix of the wanted path cannot hold it and are skipped.
		if (!wanted.startsWith(path + SEPARATOR)) return;
		NodeList children = el.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				Element child = (Element) children.item(i);
				find(child, path + SEPARATOR + child.getTagName(), wanted, found);
			}
		}
	}

	private static void findPaths(Element el, String path, String tag, Vector paths) {
		// A path is recorded once however many elements share it.
		if (el.getTagName().equals(tag) && !paths.contains(path)) paths.add(path);
		NodeList children = el.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				Element child = (Element) children.item(i);
				findPaths(child, path + SEPARATOR + child.getTagName(), tag, paths);
			}
		}
	}

	private static boolean onPath(String path, Vector paths) {
		for (int i = 0; i < paths.size(); i++) {
			String p = (String) paths.get(i);
			// The separator keeps "Domain>Server" from passing as an ancestor of "Domain>ServerX".
			if (p.equals(path) || p.startsWith(path + SEPARATOR)) return true;
		}
		return false;
	}

	/** Removes the children of el that lie on none of the paths; an element at a path keeps all. */
	private static void prune(Element el, String path, Vector paths) {
		// An element at a required path is kept whole, with all its descendants.
		if (paths.contains(path)) return;
		NodeList children = el.getChildNodes();
		// Walking backwards keeps removeChild from shifting the live NodeList items not yet
		// visited.
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node n = children.item(i);
			// Text and comment nodes are never removed.
			if (!(n instanceof Element)) continue;
			String childPath = path + SEPARATOR + ((Element) n).getTagName();
			if (onPath(childPath, paths)) prune((Element) n, childPath, paths);
			else el.removeChild(n);
		}
	}

	private static DocumentBuilder builder() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(false);
		f.setValidating(false);
		// Xerces feature: a DOCTYPE's external DTD is not fetched, so the files parse without
		// access to it.
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return f.newDocumentBuilder();
	}

	private static Document parse(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return builder().parse(in);
		} finally {
			// The stream is closed even when parsing throws.
			in.close();
		}
	}
}
