/*
 * Runs one command on a remote host over ssh or rexec and returns its output lines. The agent type
 * given to the full constructors fixes the transport. execCommand then uses the stored host, port,
 * user and password, and the Java ssh client also uses the encryption type and key file.
 */
import java.util.ArrayList;

public abstract class TestGeneric {
	String cmdToExec, targetHost;
	int sshPort;
	String pwd,user;
	/**
	 * At most one of these is set, chosen from the agent type; if neither is set, execCommand
	 * returns null without contacting the host.
	 */
	boolean isSsh=false, isRexec=false;
	/**
	 * Stays "Password" unless the key-aware constructor supplies another value.
	 */
	String encryptionType="Password",sshKeyFile;
	
	/**
	 * Leaves the connection fields and transport flags at their defaults, as does the next
	 * constructor.
	 */
	public TestGeneric (){
		
	}
	
	public TestGeneric (String sshType){
		
	}
	
	public  TestGeneric (String remoteAgentType, String targetHost,int sshPort, String user, String pwd) {
		this.targetHost=targetHost;
		this.sshPort=sshPort;
		this.user=user;
		this.pwd=pwd;
		// remoteAgentType must not be null. Matching ignores case, and any other value selects
		// neither transport.
		if (remoteAgentType.equalsIgnoreCase("ssh"))
			isSsh=true;
		else if (remoteAgentType.equalsIgnoreCase("rexec"))
			isRexec=true;
	}
    	
	
    /**
    * Constructor for ssh with key support
    */
    public TestGeneric (String remoteAgentType, String targetHost,int sshPort, String user, String pwd, String encrypType,String keyFilePath) {
                this.targetHost=targetHost;
                this.sshPort=sshPort;
                this.user=user;
                this.pwd=pwd;
                this.encryptionType=encrypType;
                this.sshKeyFile = keyFilePath;
                if (remoteAgentType.equalsIgnoreCase("ssh"))
                        isSsh=true;
                else if (remoteAgentType.equalsIgnoreCase("rexec"))
                        isRexec=true;
     }

	/**
	 * Returns the output lines, or null when no transport is set, the command throws, or the
	 * output is empty. rexec also connects on sshPort.
	 */
	public ArrayList execCommand(String cmd){
		ArrayList al = null;
		cmdToExec=cmd;
		try{
			if (isSsh){
                            if (EgMainAgent.bUseJavaSshForRemoteAgent)
                            {
                                // The Java ssh result counts only when it is a list of exactly two
                                // entries, the first being the output lines; otherwise al stays
                                // null.
                                ArrayList jSshOutput = (new EgJavaSSH(targetHost,sshPort,user,pwd,encryptionType,sshKeyFile,EgMainAgent.TIME_OUT_JavaSsh)).executeCommand(cmdToExec);
                                if(jSshOutput != null && jSshOutput.size() == 2)
                                    al = (ArrayList) jSshOutput.get(0);
                            }
                            else
                                al = EgSSHUtil.getExecResults(targetHost,sshPort,user,pwd,cmdToExec);
                        }
			else if (isRexec)
				al =EgRexecUtil.getExecResults(targetHost,sshPort,user,pwd,cmdToExec);
		} catch(Exception e){
			e.printStackTrace();
			System.out.println("Problem while executing the command "+cmdToExec +" for "+targetHost);
			return null;
		}
		// A null result is returned as it is with no message, while an empty list is reported and
		// turned into null.
		if(al == null)
			return al;
		 	if(al.size()>0)
		 	  return al;
		  	else{
		 		System.out.println("Problem while executing the command "+cmdToExec +" for "+targetHost);
			return null;
		 	}
	}
}
