import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of SapControlBase.parseXML. It collects the text of the elements named in the
 * base's gList and, each time the last element of that list ends, adds one record to the base's
 * rtnList: the values in gList order joined by the delimiter, an empty or missing value as "-".
 */
class SapControlBaseClosure extends DefaultHandler
{
	private final SapControlBase base;
	private final String delimiter;
	private Hashtable values = new Hashtable();
	private StringBuffer text = null;

	SapControlBaseClosure(SapControlBase base, String delimiter)
	{
		this.base = base;
		this.delimiter = delimiter;
	}

	private static String localName(String localName, String qName)
	{
		// A parser that is not namespace aware gives an empty local name. Then the prefix of the
		// qualified name is dropped: "ns:Name" gives "Name".
		if (localName != null && localName.length() > 0)
			return localName;
		int idx = qName.indexOf(':');
		return idx == -1 ? qName : qName.substring(idx + 1);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// Only listed elements collect text. A listed start tag discards any text still being
		// collected.
		if (base.gList.contains(localName(localName, qName)))
			text = new StringBuffer();
	}

	public void characters(char[] ch, int start, int length)
	{
		if (text != null)
			text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
	{
		String name = localName(localName, qName);
		if (text == null || !base.gList.contains(name))
			return;
		values.put(name, text.toString().trim());
		text = null;
		// The last name in gList closes a record, and names not seen since the previous record
		// come out as "-". With gList [a, b] and delimiter ";", an empty a and b "x" give "-;x".
		if (name.equals(base.gList.get(base.gList.size() - 1)))
		{
			StringBuffer record = new StringBuffer();
			for (int i = 0; i < base.gList.size(); i++)
			{
				String value = (String) values.get(base.gList.get(i));
				if (i > 0)
					record.append(delimiter);
				record.append((value == null || value.length() == 0) ? "-" : value);
			}
			base.rtnList.add(record.toString());
			// A fresh map, so a record never reuses values from the one before.
			values = new Hashtable();
		}
	}
}
