/*
 * Runs one SFTP get or put on its own thread and leaves the outcome in public fields for another
 * thread to poll. The constructor stores the settings, turns backslashes into forward slashes and
 * starts the thread at once. run hands the work to SftpKeyBaseAuth when a private key is in use,
 * or to SFTPClient with the password otherwise. As it ends, run sets availability to 100 or 0,
 * puts the elapsed seconds in totalResponseT on success, and sets done to true last.
 */
import com.zehon.sftp.SFTPClient;

// This class is responsible for SFTP Calls
// It uses SFTPClient to do SFTP with password authentication


class SftpHelperThread extends Thread 
{
  public boolean done = false;
  String userName,passWord,pKeyPath,command,remote,remotef, local,connHost,pKeyPass ;
  public int connPort=22;
  public boolean usePKey = false; 
  public int availability = 0, transferStatus=0;
  public double totalResponseT = -1;
	  
  // Starts the transfer thread as soon as it is constructed
  public SftpHelperThread(String connHost,int connPort,String userName,String passWord,String pKeyPath,boolean usePKey,String command, String remote, String remotef, String local,int timeOut,String pKeyPass )
  {
	this.connHost = connHost;
	this.connPort = connPort;
	this.userName = userName;
	this.passWord = passWord;	
	this.pKeyPath = pKeyPath;
	this.usePKey = usePKey;
	this.command = command;
	this.remote = remote;
	this.remotef = remotef;
	this.local = local;
	this.pKeyPass = pKeyPass;
	
	// local, remotef and pKeyPath must be non-null, or these calls throw before the thread starts.
	this.local = this.local.replace('\\','/');
	this.remotef = this.remotef.replace('\\','/');
	this.pKeyPath = this.pKeyPath.replace('\\','/');
	start();
  }
		      
  //Code to do Sftp operation
  public void run() 
  {
    long t1 = System.currentTimeMillis();
    // availability starts at 100, so in the password branch it stays 100 unless a status code or
    // an exception sets it to 0.
    availability = 100;
     
   //using private key authentiocation 
   if( usePKey ){
	   SftpKeyBaseAuth sftpClient = new SftpKeyBaseAuth( connHost, connPort, userName,pKeyPath, pKeyPass, command, remote,  remotef , local ); 
	   if( sftpClient.getFileTransferStatus() )
			availability = 100;
	   else
			availability = 0;
   }else{	   
   	if(command.equalsIgnoreCase("get"))
	   {
		if(!remote.equalsIgnoreCase("none"))
		{
			try
			{
				SFTPClient ssh = new SFTPClient(connHost,connPort,userName,passWord);
				// Status codes as the messages below read them: 1 means downloaded, 0 means
				// failed, 3 means the remote file is missing, and 2 means the login or host was
				// not found.
				transferStatus= ssh.getFile(remote,remotef,local);

				if(1 == transferStatus)
				{
					System.out.println(remote+" got downloaded successfully to  folder "+local);
					availability = 100;
				}
				else if(0 == transferStatus)
				{
					System.out.println("Fail to download  to  folder "+local);
					availability = 0;
				}
				else if(3 == transferStatus)
				{
					availability = 0;
					System.out.println(remotef+"/"+remote +" doesn't exist");
				}
				else if(2 == transferStatus)
				{
					availability = 0;
					System.out.println("username or password or servername is not found");
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				availability = 0;
			}
		}
	   }
	   else if(command.equalsIgnoreCase("put"))
	   {
		if(!local.equalsIgnoreCase("none"))
		{
			try
			{
				// An empty remote name uses the two-argument sendFile; otherwise the remote name
				// is passed as well.
				if(remote.length() > 0)
					transferStatus=(new SFTPClient(connHost,connPort,userName,passWord)).sendFile(local,remotef,remote);
				else
					transferStatus=(new SFTPClient(connHost,connPort,userName,passWord)).sendFile(local,remotef);

				if(1==transferStatus)
				{
					System.out.println(local +" got sftp-ed successfully to  folder "+ remotef);
					availability = 100;
				}
				else if(0==transferStatus)
				{
					System.out.println("Fail to ssftp  to  folder "+remotef);
					availability = 0;
				}
				else if(3==transferStatus)
				{
					System.out.println("File doesn't exist");
					availability = 0;
				}
				else if(2==transferStatus)
				{
					System.out.println("username or password or servername is not found");
					availability = 0;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				availability = 0;
			}
		}
	   	
	   }
   	}
    long t2 = System.currentTimeMillis();
    // Elapsed time is kept only on success, in seconds: 2350 ms gives 2.35. Otherwise it stays -1.
    if(availability == 100)
    	totalResponseT = ( t2-t1 )/1000.0 ;
	
	// Set after the result fields are assigned; SftpTest polls this flag to know the transfer has
	// ended.
	done = true;
  } //run()
}
