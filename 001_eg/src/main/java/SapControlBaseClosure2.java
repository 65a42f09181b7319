import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of SapControlBase.getFaultMessage: puts the text of the SOAP fault's faultcode and
 * faultstring elements into the base's fields of those names.
 */
class SapControlBaseClosure2 extends DefaultHandler
{
	private final SapControlBase base;
	private String current = null;
	private StringBuffer text = null;

	SapControlBaseClosure2(SapControlBase base)
	{
		this.base = base;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// A name without a prefix gives indexOf -1, so the whole name is kept. "soap:faultcode"
		// gives "faultcode".
		String name = qName.substring(qName.indexOf(':') + 1);
		if (name.equals("faultcode") || name.equals("faultstring"))
		{
			current = name;
			text = new StringBuffer();
		}
	}

	public void characters(char[] ch, int start, int length)
	{
		if (text != null)
			text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
	{
		// The first end tag after a faultcode or faultstring start stores the collected text.
		// Other end tags are ignored.
		if (current == null)
			return;
		if (current.equals("faultcode"))
			base.faultcode = text.toString().trim();
		else
			base.faultstring = text.toString().trim();
		current = null;
		text = null;
	}
}
