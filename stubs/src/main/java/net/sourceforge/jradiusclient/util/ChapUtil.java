// Stands in for net.sourceforge.jradiusclient.util.ChapUtil (JRadius client library, not served by a
// registry): CHAP identifiers, random challenges and the CHAP response (RFC 1994).
package net.sourceforge.jradiusclient.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class ChapUtil
{
	private final SecureRandom random = new SecureRandom();

	public ChapUtil()
	{
	}

	public synchronized byte getNextChapIdentifier()
	{
		byte[] b = new byte[1];
		random.nextBytes(b);
		return b[0];
	}

	public synchronized byte[] getNextChapChallenge(int length)
	{
		byte[] challenge = new byte[length];
		random.nextBytes(challenge);
		return challenge;
	}

	/** MD5(identifier + secret + challenge). */
	public byte[] chapEncrypt(byte identifier, byte[] secret, byte[] challenge)
	{
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(identifier);
			md5.update(secret);
			md5.update(challenge);
			return md5.digest();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
