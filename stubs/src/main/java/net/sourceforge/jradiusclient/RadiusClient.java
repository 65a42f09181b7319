// Stands in for net.sourceforge.jradiusclient.RadiusClient (JRadius client library, not served by a
// registry): sends an Access-Request to a RADIUS server over UDP and returns its answer (RFC 2865).
// User-Password is hidden with the shared secret (RFC 2865 5.2), a Message-Authenticator is added
// (RFC 3579 3.2), and the answer's Response Authenticator (and Message-Authenticator, if sent) is
// checked against the secret before the answer is returned.
package net.sourceforge.jradiusclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.sourceforge.jradiusclient.exception.RadiusException;
import net.sourceforge.jradiusclient.packets.PapAccessRequest;

public class RadiusClient
{
	private static final int USER_PASSWORD = 2;
	private static final int MESSAGE_AUTHENTICATOR = 80;
	private static final int MAX_PACKET = 4096;

	private final InetAddress host;
	private final int authPort;
	private final int acctPort;
	private final byte[] secret;
	private final int timeout;
	private final SecureRandom random = new SecureRandom();
	private int nextIdentifier;

	public RadiusClient(String hostname, int authPort, int acctPort, String secret, int sockTimeout)
		throws RadiusException
	{
		if (hostname == null || hostname.trim().length() == 0)
			throw new RadiusException("RADIUS server host name is empty");
		if (secret == null || secret.length() == 0)
			throw new RadiusException("RADIUS shared secret is empty");
		if (authPort <= 0 || authPort > 65535)
			throw new RadiusException("Invalid RADIUS authentication port " + authPort);
		try
		{
			this.host = InetAddress.getByName(hostname.trim());
		}
		catch (UnknownHostException e)
		{
			throw new RadiusException("Unknown RADIUS server host " + hostname, e);
		}
		this.authPort = authPort;
		this.acctPort = acctPort;
		this.secret = secret.getBytes(StandardCharsets.UTF_8);
		this.timeout = sockTimeout;
		this.nextIdentifier = random.nextInt(256);
	}

	/** Sends the Access-Request and returns the server's answer (Accept, Reject or Challenge). */
	public RadiusPacket authenticate(RadiusPacket accessRequest) throws RadiusException
	{
		if (accessRequest == null || accessRequest.getPacketType() != RadiusPacket.ACCESS_REQUEST)
			throw new RadiusException("authenticate needs an Access-Request packet");
		int identifier;
		synchronized (this)
		{
			identifier = nextIdentifier;
			nextIdentifier = (nextIdentifier + 1) & 0xff;
		}
		byte[] requestAuthenticator = new byte[16];
		random.nextBytes(requestAuthenticator);

		try
		{
			ByteArrayOutputStream attrs = new ByteArrayOutputStream();
			List list = accessRequest.getAttributes();
			for (int i = 0; i < list.size(); i++)
			{
				Object[] a = (Object[]) list.get(i);
				writeAttribute(attrs, ((Integer) a[0]).intValue(), (byte[]) a[1]);
			}
			if (accessRequest instanceof PapAccessRequest)
				writeAttribute(attrs, USER_PASSWORD, hidePassword(((PapAccessRequest) accessRequest).getPlainPassword(), requestAuthenticator));
			int maOffset = 20 + attrs.size() + 2;
			writeAttribute(attrs, MESSAGE_AUTHENTICATOR, new byte[16]);

			byte[] packet = header(RadiusPacket.ACCESS_REQUEST, identifier, 20 + attrs.size(), requestAuthenticator, attrs.toByteArray());
			byte[] ma = hmacMd5(packet);
			System.arraycopy(ma, 0, packet, maOffset, 16);

			byte[] answer = exchange(packet);
			return parseAnswer(answer, identifier, requestAuthenticator);
		}
		catch (IOException e)
		{
			throw new RadiusException("RADIUS exchange with " + host.getHostAddress() + ":" + authPort + " failed: " + e, e);
		}
	}

	private byte[] exchange(byte[] packet) throws IOException, RadiusException
	{
		DatagramSocket socket = new DatagramSocket();
		try
		{
			socket.setSoTimeout(timeout);
			socket.send(new DatagramPacket(packet, packet.length, host, authPort));
			byte[] buf = new byte[MAX_PACKET];
			DatagramPacket in = new DatagramPacket(buf, buf.length);
			try
			{
				socket.receive(in);
			}
			catch (SocketTimeoutException e)
			{
				throw new RadiusException("No answer from RADIUS server " + host.getHostAddress() + ":" + authPort + " within " + timeout + " ms", e);
			}
			return Arrays.copyOf(buf, in.getLength());
		}
		finally
		{
			socket.close();
		}
	}

	private RadiusPacket parseAnswer(byte[] answer, int identifier, byte[] requestAuthenticator) throws RadiusException
	{
		if (answer.length < 20)
			throw new RadiusException("RADIUS answer too short: " + answer.length + " bytes");
		int code = answer[0] & 0xff;
		int id = answer[1] & 0xff;
		int length = ((answer[2] & 0xff) << 8) | (answer[3] & 0xff);
		if (id != identifier)
			throw new RadiusException("RADIUS answer identifier " + id + " does not match request " + identifier);
		if (length < 20 || length > answer.length)
			throw new RadiusException("RADIUS answer has a bad length " + length);

		byte[] check = Arrays.copyOf(answer, length);
		System.arraycopy(requestAuthenticator, 0, check, 4, 16);
		byte[] expected = md5(check, secret);
		if (!MessageDigest.isEqual(expected, Arrays.copyOfRange(answer, 4, 20)))
			throw new RadiusException("RADIUS answer has a bad Response Authenticator (wrong shared secret?)");

		RadiusPacket result = new RadiusPacket(code);
		int pos = 20;
		while (pos < length)
		{
			if (pos + 2 > length)
				throw new RadiusException("RADIUS answer has a truncated attribute");
			int type = answer[pos] & 0xff;
			int alen = answer[pos + 1] & 0xff;
			if (alen < 2 || pos + alen > length)
				throw new RadiusException("RADIUS answer has a bad attribute length");
			byte[] value = Arrays.copyOfRange(answer, pos + 2, pos + alen);
			if (type == MESSAGE_AUTHENTICATOR)
			{
				if (value.length != 16)
					throw new RadiusException("RADIUS answer has a bad Message-Authenticator");
				byte[] zeroed = Arrays.copyOf(check, length);
				Arrays.fill(zeroed, pos + 2, pos + alen, (byte) 0);
				if (!MessageDigest.isEqual(hmacMd5(zeroed), value))
					throw new RadiusException("RADIUS answer has a bad Message-Authenticator");
			}
			result.setAttribute(type, value);
			pos += alen;
		}
		return result;
	}

	/** RFC 2865 5.2: c(i) = p(i) xor MD5(S + c(i-1)), c(0) = Request Authenticator. */
	private byte[] hidePassword(byte[] password, byte[] requestAuthenticator)
	{
		int len = Math.max(16, (password.length + 15) / 16 * 16);
		byte[] padded = Arrays.copyOf(password, len);
		byte[] out = new byte[len];
		byte[] last = requestAuthenticator;
		for (int i = 0; i < len; i += 16)
		{
			byte[] b = md5(secret, last);
			for (int j = 0; j < 16; j++)
				out[i + j] = (byte) (padded[i + j] ^ b[j]);
			last = Arrays.copyOfRange(out, i, i + 16);
		}
		return out;
	}

	private static void writeAttribute(ByteArrayOutputStream out, int type, byte[] value)
	{
		out.write(type);
		out.write(value.length + 2);
		out.write(value, 0, value.length);
	}

	private static byte[] header(int code, int identifier, int length, byte[] authenticator, byte[] attributes)
	{
		if (length > MAX_PACKET)
			throw new IllegalArgumentException("RADIUS packet longer than " + MAX_PACKET + " bytes");
		byte[] p = new byte[length];
		p[0] = (byte) code;
		p[1] = (byte) identifier;
		p[2] = (byte) (length >> 8);
		p[3] = (byte) length;
		System.arraycopy(authenticator, 0, p, 4, 16);
		System.arraycopy(attributes, 0, p, 20, attributes.length);
		return p;
	}

	private static byte[] md5(byte[] a, byte[] b)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(a);
			md.update(b);
			return md.digest();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private byte[] hmacMd5(byte[] data)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(secret, "HmacMD5"));
			return mac.doFinal(data);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String toString()
	{
		return "RadiusClient[" + host.getHostAddress() + ":" + authPort + "/" + acctPort + "]";
	}
}
