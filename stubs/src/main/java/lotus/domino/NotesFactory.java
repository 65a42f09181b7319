// Stands in for lotus.domino.NotesFactory (IBM/HCL Domino Java API, not served by a registry). A remote
// session ("host:port" with the server's HTTP port) starts as the real client does: it reads the
// server's IOR from http://host:port/diiop_ior.txt, decodes it (CORBA CDR, IIOP profile) and connects
// to the DIIOP endpoint it names. A failure there gives the real client's NotesException (id 4616,
// "Could not get IOR from Domino Server" when nothing answers). The Domino object protocol that the
// real client then speaks over IIOP is not part of this stand-in: a server that does answer gets a
// NotesException saying so, never a pretend session.
package lotus.domino;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NotesFactory
{
	/** NotesError.NOTES_ERR_GETIOR_FAILED of the real API. */
	public static final int NOTES_ERR_GETIOR_FAILED = 4616;
	private static final int TIMEOUT = 30000;

	private NotesFactory()
	{
	}

	public static Session createSession(String host, String user, String password) throws NotesException
	{
		if (host == null || host.trim().length() == 0)
			throw new NotesException(NOTES_ERR_GETIOR_FAILED, "Could not get IOR from Domino Server: no host given");
		String target = host.trim();
		if (target.indexOf(':') < 0)
			target = target + ":80";
		String ior = getIOR(target);
		String[] endpoint = iiopEndpoint(ior);
		Socket s = new Socket();
		try
		{
			s.connect(new InetSocketAddress(endpoint[0], Integer.parseInt(endpoint[1])), TIMEOUT);
		}
		catch (Exception e)
		{
			throw new NotesException(NOTES_ERR_GETIOR_FAILED, "Could not open Notes session: DIIOP endpoint " + endpoint[0] + ":" + endpoint[1] + " not reachable: " + e, e);
		}
		finally
		{
			try { s.close(); } catch (Exception e) { }
		}
		// Unlike the real NotesFactory, which returns a Session once the server answers, this stub
		// always throws here, so createSession never returns normally. A reachable server gives id
		// -1, and any failure before this point gives 4616.
		throw new NotesException(-1, "Domino server " + target + " answered (DIIOP at " + endpoint[0] + ":" + endpoint[1]
			+ ") but the Domino session protocol over IIOP is not part of this stand-in; no session for " + user);
	}

	private static String getIOR(String target) throws NotesException
	{
		String url = "http://" + target + "/diiop_ior.txt";
		try
		{
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			int code = c.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new NotesException(NOTES_ERR_GETIOR_FAILED, "Could not get IOR from Domino Server: " + url + " answered HTTP " + code);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			String ior = new String(out.toByteArray(), StandardCharsets.US_ASCII).trim();
			if (!ior.startsWith("IOR:"))
				throw new NotesException(NOTES_ERR_GETIOR_FAILED, "Could not get IOR from Domino Server: " + url + " holds no IOR");
			return ior;
		}
		catch (NotesException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new NotesException(NOTES_ERR_GETIOR_FAILED, "Could not get IOR from Domino Server: " + e, e);
		}
	}

	/** Host and port of the first IIOP profile of a stringified IOR (CORBA 2.3, 13.6.2 and 15.7.2). */
	static String[] iiopEndpoint(String ior) throws NotesException
	{
		try
		{
			String hex = ior.substring(4);
			byte[] b = new byte[hex.length() / 2];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			Cdr ref = new Cdr(b, 0, b.length);
			ref.readString(); // type id
			int profiles = ref.readLong();
			for (int p = 0; p < profiles; p++)
			{
				int tag = ref.readLong();
				int len = ref.readLong();
				int start = ref.pos;
				if (tag == org.omg.IOP.TAG_INTERNET_IOP.value)
				{
					Cdr prof = new Cdr(b, start, len);
					prof.pos += 2; // IIOP version
					String h = prof.readString();
					int port = prof.readShort() & 0xffff;
					return new String[] { h, String.valueOf(port) };
				}
				ref.pos = start + len;
			}
			throw new NotesException(NOTES_ERR_GETIOR_FAILED, "Could not get IOR from Domino Server: IOR has no IIOP profile");
		}
		catch (NotesException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new NotesException(NOTES_ERR_GETIOR_FAILED, "Could not get IOR from Domino Server: bad IOR: " + e, e);
		}
	}

	/** A CDR encapsulation: first octet gives the byte order, alignment counts from it. */
	private static final class Cdr
	{
		final byte[] b;
		final int base;
		final boolean little;
		int pos;

		Cdr(byte[] b, int base, int len)
		{
			if (len < 1 || base + len > b.length)
				throw new IllegalArgumentException("short encapsulation");
			this.b = b;
			this.base = base;
			this.little = b[base] != 0;
			this.pos = base + 1;
		}

		void align(int n)
		{
			int rel = pos - base;
			pos = base + (rel + n - 1) / n * n;
		}

		int readShort()
		{
			align(2);
			int v = little ? (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 : (b[pos] & 0xff) << 8 | (b[pos + 1] & 0xff);
			pos += 2;
			return v;
		}

		int readLong()
		{
			align(4);
			int v;
			if (little)
				v = (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
			else
				v = (b[pos] & 0xff) << 24 | (b[pos + 1] & 0xff) << 16 | (b[pos + 2] & 0xff) << 8 | (b[pos + 3] & 0xff);
			pos += 4;
			return v;
		}

		String readString()
		{
			int len = readLong();
			String s = new String(b, pos, Math.max(0, len - 1), StandardCharsets.ISO_8859_1);
			pos += len;
			return s;
		}
	}
}
