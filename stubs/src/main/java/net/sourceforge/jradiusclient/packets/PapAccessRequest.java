// Stands in for net.sourceforge.jradiusclient.packets.PapAccessRequest (JRadius client library, not
// served by a registry): an Access-Request with User-Name and a PAP password. The password is hidden
// (RFC 2865 5.2) by RadiusClient when it sends the packet, since that needs the shared secret and the
// request authenticator.
package net.sourceforge.jradiusclient.packets;

import java.nio.charset.StandardCharsets;

import net.sourceforge.jradiusclient.RadiusPacket;

public class PapAccessRequest extends RadiusPacket
{
	private final byte[] password;

	public PapAccessRequest(String userName, String plainTextPassword)
	{
		super(ACCESS_REQUEST);
		setAttribute(1, userName.getBytes(StandardCharsets.UTF_8));
		password = plainTextPassword.getBytes(StandardCharsets.UTF_8);
		if (password.length > 128)
			throw new IllegalArgumentException("PAP password longer than 128 bytes");
	}

	/** The clear password, for RadiusClient to hide in User-Password. */
	public byte[] getPlainPassword()
	{
		return password.clone();
	}
}
