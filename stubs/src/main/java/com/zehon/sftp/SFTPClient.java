// Stands in for com.zehon.sftp.SFTPClient (Zehon file transfer library, not served by a registry), in
// the form the agent's SftpHelperThread calls it: password login, get one file, send one file. The SFTP
// work is done by JSch. Results are the library's status numbers: 1 done, 0 failed, 2 the server could
// not be reached or refused the login, 3 the file to transfer does not exist.
package com.zehon.sftp;

import java.io.File;
import java.util.Properties;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

public class SFTPClient
{
	public static final int FAILURE = 0;
	public static final int SUCCESS = 1;
	public static final int INVALID_LOGIN = 2;
	public static final int FILE_NOT_FOUND = 3;

	private static final int CONNECT_TIMEOUT = 30000;

	private final String host;
	private final int port;
	private final String user;
	private final String password;

	public SFTPClient(String host, int port, String user, String password)
	{
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/** Copies remoteFolder/fileName into localFolder/fileName. */
	public int getFile(String fileName, String remoteFolder, String localFolder)
	{
		File local = new File(localFolder, fileName);
		return transfer(false, local.getPath(), remotePath(remoteFolder, fileName));
	}

	/** Copies a local file into remoteFolder under its own name. */
	public int sendFile(String localFile, String remoteFolder)
	{
		return sendFile(localFile, remoteFolder, new File(localFile).getName());
	}

	/** Copies a local file into remoteFolder as remoteName. */
	public int sendFile(String localFile, String remoteFolder, String remoteName)
	{
		if (!new File(localFile).isFile())
			return FILE_NOT_FOUND;
		return transfer(true, localFile, remotePath(remoteFolder, remoteName));
	}

	private static String remotePath(String folder, String name)
	{
		if (folder == null || folder.length() == 0)
			return name;
		return folder.endsWith("/") ? folder + name : folder + "/" + name;
	}

	private int transfer(boolean put, String localPath, String remotePath)
	{
		Session session = null;
		ChannelSftp sftp = null;
		try
		{
			session = new JSch().getSession(user, host, port);
			session.setPassword(password);
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "no");
			session.setConfig(config);
			session.connect(CONNECT_TIMEOUT);
		}
		catch (JSchException e)
		{
			System.out.println("[SFTPClient] cannot log in to " + host + ":" + port + " as " + user + ": " + e.getMessage());
			if (session != null)
				session.disconnect();
			return INVALID_LOGIN;
		}
		try
		{
			sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect(CONNECT_TIMEOUT);
			if (put)
				sftp.put(localPath, remotePath);
			else
				sftp.get(remotePath, localPath);
			return SUCCESS;
		}
		catch (SftpException e)
		{
			System.out.println("[SFTPClient] " + (put ? "put " : "get ") + remotePath + " failed: " + e.getMessage());
			return e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE ? FILE_NOT_FOUND : FAILURE;
		}
		catch (JSchException e)
		{
			System.out.println("[SFTPClient] sftp channel to " + host + ":" + port + " failed: " + e.getMessage());
			return FAILURE;
		}
		finally
		{
			if (sftp != null)
				sftp.disconnect();
			session.disconnect();
		}
	}
}
