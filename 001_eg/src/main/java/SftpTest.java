/*
 * Measures one SFTP transfer against targetHost and reports two values: availability and response
 * time. The constructor fills in defaults and overrides each one from the test parameters.
 * computeMeasures starts an SftpHelperThread, polls it until it finishes or the timeout passes,
 * and records the thread's own result fields as the measures. main runs one measurement with the
 * command-line arguments.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SftpTest extends GenericTest
{
  private String localFile;
  private String remoteFile;
  private String remoteFolder;
  private String user;
  private String pass;
  private String cmd;
  private String privateKeyPath;
  private String privateKeyPass;
  private boolean usePrivateKey;
  private int portno;
  private int timeOut;

  public SftpTest(String[] args)
  {
    super(args);
    privateKeyPath = "none";
    privateKeyPass ="";
    usePrivateKey = false;
    user = "";
    pass = "none";
    localFile = EgInstallInfo.getInstallDir() + "/agent/logs";
    remoteFile = "";
    remoteFolder = "";
    cmd = "Get";
    portno=22;
    timeOut=30;

    // Two measures, in the order computeMeasures adds them: availability, then response time.
    setMeasureCount(2);

	  String PUser=getValueForParam("user"); 
    String PPassword=getValueForParam("password"); 
    String PPrivateKeyPath=getValueForParam("privatekeypath"); 
    String PPrivateKeyPass=getValueForParam("privatekeypass"); 
    String PRemoteFile=getValueForParam("remotefile"); 
    String PRemoteFolder=getValueForParam("remotefolder"); 
    String PLocalFile=getValueForParam("local"); 
    String PCmd=getValueForParam("cmd"); 
	  String PTimeOut=getValueForParam("timeout"); 
    
	  
	  // A parameter is used only when present and not "NULL" or "none" in any letter case;
	  // otherwise the default stays.
	  if(portNo != null && !portNo.equalsIgnoreCase("NULL") && !portNo.equalsIgnoreCase("none"))
		 portno = Integer.parseInt(portNo.trim());
		  
    if(PUser != null && !PUser.equalsIgnoreCase("NULL") && !PUser.equalsIgnoreCase("none"))
     user = PUser.trim();
    if(PPassword != null && !PPassword.equalsIgnoreCase("NULL") && !PPassword.equalsIgnoreCase("none"))
     pass=PPassword.trim();
    // Giving a key path is what switches the helper to key login.
    if(PPrivateKeyPath != null && !PPrivateKeyPath.equalsIgnoreCase("NULL") && !PPrivateKeyPath.equalsIgnoreCase("none")){
     privateKeyPath = PPrivateKeyPath.trim();
	 usePrivateKey = true;
	}
	if(PPrivateKeyPass != null && !PPrivateKeyPass.equalsIgnoreCase("NULL") && !PPrivateKeyPass.equalsIgnoreCase("none"))
     privateKeyPass = EgCrypt.decrypt(PPrivateKeyPass.trim());
	else
     privateKeyPass="";

    if(PRemoteFile != null && !PRemoteFile.equalsIgnoreCase("NULL") && !PRemoteFile.equalsIgnoreCase("none"))
     remoteFile = PRemoteFile.trim();
    if(PRemoteFolder != null && !PRemoteFolder.equalsIgnoreCase("NULL") && !PRemoteFolder.equalsIgnoreCase("none"))
     remoteFolder=PRemoteFolder.trim();
    if(PLocalFile != null && !PLocalFile.equalsIgnoreCase("NULL") && !PLocalFile.equalsIgnoreCase("none"))
     localFile = PLocalFile.trim();
    if(PCmd != null && !PCmd.equalsIgnoreCase("NULL") && !PCmd.equalsIgnoreCase("none"))
    {
      // Only Get or Put is accepted, in any letter case; other values keep the default Get.
      if(PCmd.trim().equalsIgnoreCase("Get")||PCmd.trim().equalsIgnoreCase("Put"))
        cmd = PCmd;
    }
    if(PTimeOut !=null && !PTimeOut.equalsIgnoreCase("NULL") && !PTimeOut.equalsIgnoreCase("none"))
    {
      try
      {
	  	timeOut = Integer.parseInt(PTimeOut.trim());
      }
      catch(NumberFormatException e)
      {
    	  System.out.println("time out should be integer");
      }
    }
		// The timeout is given in seconds and kept in milliseconds, so 30 becomes 30000. A
		// non-numeric value keeps the default of 30.
		timeOut = timeOut * 1000;
  }

 public void computeMeasures(Hashtable params)
 {
    long elapsedTime = 0;
    long sleepInterval = 250;
    int availability = 0;
    SftpHelperThread thCall = new SftpHelperThread(targetHost,portno,user,pass,privateKeyPath,usePrivateKey,cmd,remoteFile,remoteFolder,localFile,timeOut,privateKeyPass);
    while(true)
    {
      try
      {
        // Polls every 250 ms. With timeOut 30000, the thread is stopped on the 121st pass, when
        // elapsed reaches 30250 and first exceeds 30000.
        Thread.sleep(sleepInterval);
        if ( thCall.done )
        {
          availability=1;
          break;
        }
        elapsedTime = elapsedTime + sleepInterval;
        if (  elapsedTime  > timeOut )
        {
          thCall.interrupt();
          thCall.stop();
          availability=0;
          break;
        }
      }
      catch ( Exception ex )
      {
        // An interrupted sleep does not add to the elapsed time, so the loop just goes on.
        System.out.println("connect error" );
        continue;
      }
    }//while(true)
    ArrayList resTime = new ArrayList();
    // The reported values come from the helper's fields, not the local availability flag: 0 or
    // 100, then seconds or -1.
    resTime.add( new Double ( thCall.availability ) );
    resTime.add( new Double ( thCall.totalResponseT ) );
    addNewMeasure( resTime );
    thCall=null;
  }

  public static void main(String[] args)
  {
    SftpTest obj = new SftpTest(args);
    Hashtable oResults = new Hashtable();
    obj.computeMeasures(oResults);
  }
}
