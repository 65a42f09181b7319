// Stands in for net.sourceforge.jradiusclient.RadiusPacket (JRadius client library, not served by a
// registry): a RADIUS packet (RFC 2865) - its code and its attributes, in the order they were set.
package net.sourceforge.jradiusclient;

import java.util.ArrayList;
import java.util.List;

public class RadiusPacket
{
	public static final int ACCESS_REQUEST = 1;
	public static final int ACCESS_ACCEPT = 2;
	public static final int ACCESS_REJECT = 3;
	public static final int ACCOUNTING_REQUEST = 4;
	public static final int ACCOUNTING_RESPONSE = 5;
	public static final int ACCESS_CHALLENGE = 11;

	private final int packetType;
	private final List attributes = new ArrayList(); // of Object[]{Integer type, byte[] value}

	public RadiusPacket(int type)
	{
		this.packetType = type;
	}

	public int getPacketType()
	{
		return packetType;
	}

	public void setAttribute(int type, byte[] value)
	{
		if (value.length > 253)
			throw new IllegalArgumentException("RADIUS attribute " + type + " longer than 253 bytes");
		attributes.add(new Object[] { Integer.valueOf(type), value.clone() });
	}

	/** First value of the attribute, or null. */
	public byte[] getAttribute(int type)
	{
		for (int i = 0; i < attributes.size(); i++)
		{
			Object[] a = (Object[]) attributes.get(i);
			if (((Integer) a[0]).intValue() == type)
				return (byte[]) a[1];
		}
		return null;
	}

	/** All attributes as Object[]{Integer type, byte[] value}, in order. */
	public List getAttributes()
	{
		return attributes;
	}

	public String toString()
	{
		return "RadiusPacket[type=" + packetType + ", attributes=" + attributes.size() + "]";
	}
}
