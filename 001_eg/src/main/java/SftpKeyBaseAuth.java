/*
 * Copies one file to or from an SFTP server with private-key login through the JSch library. The
 * constructor stores the settings, maps a missing passphrase to an empty one and turns backslashes
 * into forward slashes. getFileTransferStatus then loads the key, sets up host key checking from
 * the user's known_hosts, opens the session and calls cp. cp opens an sftp channel, does the put
 * or get, and closes both the channel and the session. Any failure is printed and reported as
 * false.
 */
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.File;

public class SftpKeyBaseAuth 
{
  String userName,pKeyPath,pKeyPass,command, remote,  remotef , local ; 
  String connHost;
	public int connPort=22;
	
  public SftpKeyBaseAuth( String connHost, int connPort, String userName, String pKeyPath, String pKeyPass, String command, String remote, String remotef , String local )
  {
   this.connHost = connHost;
   this.connPort = connPort;
   this.userName = userName;
   this.pKeyPath = pKeyPath;
   this.pKeyPass = pKeyPass;
   this.command = command;
   this.remote = remote;
   this.remotef = remotef;
   this.local = local;
  
   // null, and "NULL" or "none" in any letter case, all mean no passphrase.
   if( this.pKeyPass == null || this.pKeyPass.equalsIgnoreCase("NULL") || this.pKeyPass.equalsIgnoreCase("none") )
    this.pKeyPass = "";
	
   this.local = this.local.replace('\\','/');
   this.remotef = this.remotef.replace('\\','/');
   this.pKeyPath = this.pKeyPath.replace('\\','/');
  }
	  
 public boolean  getFileTransferStatus() 
 {
  JSch jsch=new JSch();  
  Session sess=null;
  boolean flag= false;
  

  if( pKeyPath == null )
  	return flag;
	
  try
  {
  
   jsch.addIdentity( pKeyPath , pKeyPass );
   // A host listed in the agent user's known_hosts must show a key recorded there; a host not
   // listed there is reached unchecked, as before, and nothing is written to that file.
   JSch known = new JSch();
   known.setKnownHosts( System.getProperty("user.home") + "/.ssh/known_hosts" );
   // known_hosts lists hosts on a non-default port as [host]:port, so port 2222 is looked up as
   // "[host]:2222", while port 22 uses the bare host name.
   HostKey[] hostKeys = known.getHostKeyRepository().getHostKey( connPort == 22 ? connHost : "[" + connHost + "]:" + connPort, null );
   String keyTypes = "";
   // Joins the recorded key types with commas, for example ssh-ed25519,ssh-rsa, so the server is
   // asked only for a key type that can be checked.
   for( int i = 0; hostKeys != null && i < hostKeys.length; i++ )
    keyTypes += ( i > 0 ? "," : "" ) + hostKeys[i].getType();
   sess=jsch.getSession(userName, connHost, connPort );
   java.util.Properties config = new java.util.Properties();
   config.put("StrictHostKeyChecking", "no");
   if( keyTypes.length() > 0 )
   {
    jsch.setHostKeyRepository( known.getHostKeyRepository() );
    config.put("StrictHostKeyChecking", "yes");
    config.put("server_host_key", keyTypes);
   }
   sess.setConfig(config);
   sess.connect();
 
  // Only get and put start a copy; a value of none for the needed file leaves flag false.
  if( command.equalsIgnoreCase("get") )
  {
   if( !remote.equalsIgnoreCase("none") )	 
    flag = cp( sess,command);
  }	
  else if( command.equalsIgnoreCase("put") )
  {
   if( !local.equalsIgnoreCase("none") )	
    flag = cp( sess,command);
  }     	
  
  return flag;
  	
  }
  catch( Exception e )
  {
   System.out.println("[SftpKeyBaseAuth]  exception occured in getFileTransferStatus for "+connHost+"\t msg "+e);
   e.printStackTrace();
   return false;
  }
 }
 
 public boolean cp( Session sess,String mode  )
 {
   boolean flag = false;
   if ( !sess.isConnected() )
   { 
	System.out.println("[SftpKeyBaseAuth] Session is not connected...");
   	return flag;
   }
   
   Channel channel=null;
   ChannelSftp sftpChannel=null;

   try 
   {
	channel = sess.openChannel("sftp");
	channel.connect();
	sftpChannel = (ChannelSftp)channel;
	
	// Forces a leading and a trailing slash on the folder, so "upload" becomes "/upload/".
	if ( !remotef.endsWith( "/" ) ) remotef = remotef +"/";
	if ( !remotef.startsWith( "/" ) ) remotef = "/"+remotef;
	
	if( mode.equalsIgnoreCase("put") )
	{	
	 File file = new File( local );
 	 if( !file.exists() )
   	 {
     	  System.out.println("[SftpKeyBaseAuth] file "+ local +" is not available to put" ); 
	  return flag;
   	 }	
   	 sftpChannel.put(local,  remotef );
   	 System.out.println("[SftpKeyBaseAuth] file "+file.getName()+" successfully copied to sftp server" ); 
	 flag = true;
	}
	
	if( mode.equalsIgnoreCase("get") )
	{
		// The download keeps the remote name: folder "/data/", file "a.txt" and local "C:/tmp"
		// save to "C:/tmp/a.txt".
		String remoteFile = remotef + remote;
        	String localFolder = local;
		if ( !localFolder.endsWith( "/" ) ) localFolder = localFolder +"/";
        	sftpChannel.get( remoteFile , localFolder + remote );
		System.out.println("[SftpKeyBaseAuth] file "+remote+" successfully copied from sftp server"); 
		flag = true;
	}	

	return true;

   } 
   catch (Exception e) 
   {
   	System.out.println(" [SftpKeyBaseAuth] Exception occured while coping the file"+ e);
	e.printStackTrace();
	return false;
   }
   finally 
   {
	if (channel == null)
	 System.out.println(" [SftpKeyBaseAuth]  Channel is null ..."); 
	else if ( sftpChannel != null  && !sftpChannel.isClosed() ) 
	{
	 sftpChannel.exit();
	 sftpChannel.disconnect();
	}
	// The session is always disconnected here, so it cannot be reused after one cp call.
	sess.disconnect();
   } 
}
}
