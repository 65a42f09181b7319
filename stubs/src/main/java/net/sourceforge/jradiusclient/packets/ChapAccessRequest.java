// Stands in for net.sourceforge.jradiusclient.packets.ChapAccessRequest (JRadius client library, not
// served by a registry): an Access-Request with User-Name, CHAP-Password and CHAP-Challenge
// (RFC 2865 5.3 and 5.40, RFC 1994): the response is MD5(ident + password + challenge).
package net.sourceforge.jradiusclient.packets;

import java.nio.charset.StandardCharsets;

import net.sourceforge.jradiusclient.RadiusPacket;
import net.sourceforge.jradiusclient.util.ChapUtil;

public class ChapAccessRequest extends RadiusPacket
{
	public ChapAccessRequest(String userName, String plainTextPassword)
	{
		super(ACCESS_REQUEST);
		ChapUtil chap = new ChapUtil();
		byte ident = chap.getNextChapIdentifier();
		byte[] challenge = chap.getNextChapChallenge(16);
		byte[] response = chap.chapEncrypt(ident, plainTextPassword.getBytes(StandardCharsets.UTF_8), challenge);
		byte[] chapPassword = new byte[17];
		chapPassword[0] = ident;
		System.arraycopy(response, 0, chapPassword, 1, 16);
		setAttribute(1, userName.getBytes(StandardCharsets.UTF_8));
		setAttribute(3, chapPassword);
		setAttribute(60, challenge);
	}
}
