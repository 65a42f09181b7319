/*
 * Builds Apache command lines from an install path and runs them on a remote host over ssh or
 * rexec, depending on the access type given at construction. The version and module methods
 * compose "httpd" or "apachectl -d <path>" commands, adding a slash only when the path lacks one.
 * They pass these to execCommand, which returns the output records or null. Module lookup tries
 * httpd first and retries through apachectl when the output comes back empty.
 */
import java.util.ArrayList;

/*
 * Runs httpd/apachectl commands over ssh or rexec to fetch Apache version and module
 * information for the Apache collection tests.
 */
public class ApacheGeneric extends TestGeneric {
	String type = "";
	String machine = "";
	int port = 0;
	String sshUser = "";
	String sshPassword = "";
	
	/**
	 * Connection settings are kept in this class's own fields as well as passed to the superclass;
	 * execCommand reads these fields.
	 */
	public ApacheGeneric(String inType,String inMachine,int inPort,String inUser,String inPassword) {
		super(inType, inMachine, inPort, inUser, inPassword);		this.type=inType;
		this.machine=inMachine;
		this.port=inPort;
		this.sshUser=inUser;
		this.sshPassword=inPassword;
	}
	/**
	 * Returns the output of "apachectl -d <path> -V" run through execCommand, or null when that
	 * yields nothing.
	 */
	public ArrayList getApacheversionInfo(String apacheInstallPath){
		
		String command = null;
		ArrayList records  = null;
		command = apacheInstallPath+"/httpd -V";
		if (apacheInstallPath != null && apacheInstallPath.endsWith("/")) {
			command = apacheInstallPath + "httpd -V";
		}
		if(records  == null || records.isEmpty()){
			command = apacheInstallPath +"/apachectl -d "+apacheInstallPath+" -V";
			if (apacheInstallPath != null && apacheInstallPath.endsWith("/")) {
				command = apacheInstallPath +"apachectl -d "+apacheInstallPath+" -V";
			}
			records  = super.execCommand(command);
		}
		
		return records;
	}
	
	/**
	 * checkModFlag selects httpd -M over httpd -l. If httpd returns fewer than two records, the
	 * command is rerun through apachectl. The result is the first record, itself a list, and an
	 * empty first record triggers one more apachectl attempt. Returns null when nothing came back.
	 */
	public ArrayList getApacheModuleInfo(String apacheInstallPath,boolean checkModFlag) {

		ArrayList records = null;
		String processPath  = new String(apacheInstallPath+"/httpd -M");
		
		if(checkModFlag){
			processPath  = new String(apacheInstallPath+"/httpd -M");
			if (apacheInstallPath != null && apacheInstallPath.endsWith("/")) {
				processPath  = new String(apacheInstallPath+"httpd -M");
			}
		}else{
			processPath  = new String(apacheInstallPath+"/httpd -l");
			if (apacheInstallPath != null && apacheInstallPath.endsWith("/")) {
				processPath  = new String(apacheInstallPath+"httpd -l");
			}
		}

		records = this.execCommand(processPath);
		ArrayList subRec  = null;
		if (records == null || records.size() < 2) {
			String command = getProcessCommand(apacheInstallPath, checkModFlag);
			System.out.println("command ==11 "+command);
			records = this.execCommand(command);
		}
		if ( records != null && records.size() > 0 )
			subRec = (ArrayList) records.get(0);
		
		if (subRec ==  null || subRec.size() == 0) {
			String command = getProcessCommand(apacheInstallPath, checkModFlag);
			records = this.execCommand(command);
			if ( records != null && records.size() > 0 )
				subRec = (ArrayList) records.get(0);
		}
		return subRec;

	}
	
	/**
	 * For path "/opt/apache/bin/", the -M form is "/opt/apache/bin/apachectl -d /opt/apache/bin/
	 * -M". Without the trailing slash, one is inserted before apachectl only.
	 */
	public String getProcessCommand(String apacheInstallPath, boolean checkModFlag){
		
		String command = apacheInstallPath+"/apachectl -d "+apacheInstallPath+" -M";
		if(checkModFlag){
			command = apacheInstallPath+"/apachectl -d "+apacheInstallPath+" -M";
			if (apacheInstallPath != null && apacheInstallPath.endsWith("/")) {
				command = apacheInstallPath +"apachectl -d "+apacheInstallPath+" -M";
			}
		}else{
			command = apacheInstallPath+"/apachectl -d "+apacheInstallPath+" -l";
			if (apacheInstallPath != null && apacheInstallPath.endsWith("/")) {
				command = apacheInstallPath+"apachectl -d "+apacheInstallPath+" -l";
			}
		}
		return command;
	}
	
	/**
	 * Sets the inherited cmdToExec, then runs it over ssh or rexec, chosen by a case-insensitive
	 * match on type; any other type runs nothing. An empty result and any exception both return
	 * null, so callers see either null or a non-empty list.
	 */
	public ArrayList execCommand(String cmd){
		
		ArrayList records = null;
		this.cmdToExec = cmd;
		try{
			System.out.println("type "+this.type);
			System.out.println("cmd 11"+this.cmdToExec);
			if(this.type.equalsIgnoreCase("ssh")){
				records = new EgJavaSSH(machine, port, sshUser, sshPassword, EgMainAgent.TIME_OUT_JavaSsh).executeCommand(this.cmdToExec);
				System.out.println("data "+records);
			} else if(type.equalsIgnoreCase("rexec")) {
				records = EgRexecUtil.getExecResults(machine, port, sshUser, sshPassword, this.cmdToExec);
			}
			if (records == null)
				return records;
			else if(records.size() > 0)
				return records;
			else{
				System.out.println("Problem while executing the command "+cmdToExec+" for "+targetHost);
				return null;
			}
			
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Problem while executing the command "+cmdToExec+" for "+targetHost);
		}		
		return null;

	}
		
	public static void main(String args[]){
		ApacheGeneric  apacheGeneric = new ApacheGeneric ("ssh", "192.168.10.177", 22, "egurkha", "PASSWORD");
				
	}
}
