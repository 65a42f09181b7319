// Stands in for ftp.FtpBean (the FtpBean FTP client bean, not served by a registry), in the form the
// agent's FtpHelperThread calls it: connect and log in on a given port, recording whether each step
// worked and how long it took (seconds), then binary get/put and close. The FTP work is done by
// Apache commons-net's FTPClient.
package ftp;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpBean
{
	/** The TCP connection was made and the server greeted with a positive reply. */
	public boolean connectSuccess = false;
	/** Seconds taken to connect, -1 if it failed. */
	public double connectTime = -1.0;
	/** The server accepted the user and password (and account, if given). */
	public boolean authSuccess = false;
	/** Seconds taken to log in, -1 if it failed. */
	public double authTime = -1.0;

	private final FTPClient client = new FTPClient();

	public FtpBean()
	{
	}

	/** Connects to host:port and logs in; acct is sent with ACCT when not empty. */
	public void ftpConnect(String host, int port, String user, String password, String acct) throws IOException
	{
		long start = System.currentTimeMillis();
		client.connect(host, port);
		int reply = client.getReplyCode();
		if (!FTPReply.isPositiveCompletion(reply))
		{
			String text = client.getReplyString();
			client.disconnect();
			throw new IOException("FTP server refused connection: " + text.trim());
		}
		connectSuccess = true;
		connectTime = (System.currentTimeMillis() - start) / 1000.0;

		start = System.currentTimeMillis();
		boolean ok = (acct != null && acct.length() > 0) ? client.login(user, password, acct) : client.login(user, password);
		if (!ok)
			throw new IOException("FTP login failed: " + client.getReplyString().trim());
		authSuccess = true;
		authTime = (System.currentTimeMillis() - start) / 1000.0;
		if (!client.setFileType(FTP.BINARY_FILE_TYPE))
			throw new IOException("FTP binary mode refused: " + client.getReplyString().trim());
	}

	/** Downloads a remote file and returns its content. */
	public byte[] getBinaryFile(String remoteFile) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!client.retrieveFile(remoteFile, out))
			throw new IOException("FTP get of " + remoteFile + " failed: " + client.getReplyString().trim());
		return out.toByteArray();
	}

	/** Downloads a remote file into a local file. */
	public void getBinaryFile(String remoteFile, String localFile) throws IOException
	{
		OutputStream out = new FileOutputStream(localFile);
		try
		{
			if (!client.retrieveFile(remoteFile, out))
				throw new IOException("FTP get of " + remoteFile + " failed: " + client.getReplyString().trim());
		}
		finally
		{
			out.close();
		}
	}

	/** Uploads a local file to a remote file. */
	public void putBinaryFile(String localFile, String remoteFile) throws IOException
	{
		InputStream in = new FileInputStream(localFile);
		try
		{
			if (!client.storeFile(remoteFile, in))
				throw new IOException("FTP put of " + remoteFile + " failed: " + client.getReplyString().trim());
		}
		finally
		{
			in.close();
		}
	}

	/** Logs out (when logged in) and closes the connection. */
	public void close() throws IOException
	{
		try
		{
			if (client.isConnected() && authSuccess)
				client.logout();
		}
		finally
		{
			if (client.isConnected())
				client.disconnect();
		}
	}
}
