/*
 * Stores and reads the agent nickname as key Nick in the NICKNAME section of
 * agent/config/eg_nick.ini under the install directory, and switches nickname use on or off in the
 * manager's specs, services and agent settings. main picks an action from its first argument
 * (-set, -get or -setMgrNick), and an optional -dir path given as third and fourth arguments
 * replaces the install directory first. The file path is held in a static field, so each
 * constructor call overwrites it for every instance.
 */
package com.eg;

public class EgNick	{

	public static String nickFile	= "";
	public static String nickSection	= "NICKNAME"; 
	/**
	 * Opened for reading by the constructors and reopened after each setNick, so getNick sees the
	 * saved value.
	 */
	public IniFile	nickFilePtr		= null;	//for config\eg_nick.ini 

	public static void main(String args[]) {
		// With no arguments nothing happens; the -set and -setMgrNick branches also need args[1]
		// to be present.
		if ( ( args==null ) || ( args.length <=0) ) {
			return;
		}
	
		EgNick nick = null;
		if (args[0].equalsIgnoreCase("-set")) {
			nick = new EgNick(args);
			nick.setNick(args[1]);
		} else if (args[0].equalsIgnoreCase("-get")) {
			nick = new EgNick(args);
			System.out.println("Nickname for this agent is: "+nick.getNick());
		} else if (args[0].equalsIgnoreCase("-setMgrNick")) {
			// Any value starting with y or Y enables nicknames ("yes" gives true, "no" gives
			// false); the work is done inside the constructor.
			if (args[1].startsWith("y")||args[1].startsWith("Y")) {
				nick = new EgNick(args, true);
			} else {
				nick = new EgNick(args, false);
			}
		}
	}

	public EgNick()	{
		nickFile = EgInstallInfo.getInstallDir()+"/agent/config/eg_nick.ini";
		nickFilePtr = new IniFile(nickFile);
	}
	
	/**
	 * The -dir override is looked for only at args[2] and needs args[3]; this constructor leaves
	 * nickFile and nickFilePtr untouched.
	 */
	public EgNick(String args[], boolean useNicks)	{
		if ((args!=null)&&(args.length>2))	{
			if (args[2].equalsIgnoreCase("-dir"))	{
				EgInstallInfo.setInstallDir(args[3]);
			}
		}
		setUpMgrForNick(useNicks);
	}

	public EgNick(String args[])	{
		// For example "-set web1 -dir /opt/x" gives nickFile "/opt/x/agent/config/eg_nick.ini".
		if ((args!=null)&&(args.length>2))	{
			if (args[2].equalsIgnoreCase("-dir"))	{
				EgInstallInfo.setInstallDir(args[3]);
				nickFile = args[3]+"/agent/config/eg_nick.ini";
			}	else {
				nickFile = EgInstallInfo.getInstallDir()+"/agent/config/eg_nick.ini";
			}
		}	else {
			nickFile = EgInstallInfo.getInstallDir()+"/agent/config/eg_nick.ini";
		}
		nickFilePtr = new IniFile(nickFile);
	}
  
	public String getNick()	{
		return(nickFilePtr.getValue(nickSection,"Nick"));
	}
	
	public void setNick(String nickName)	{
		// Reopens with the two-argument IniFile constructor before writing and saving, then with
		// the one-argument form.
		nickFilePtr = new IniFile(nickFile,true);
		nickFilePtr.setValue(nickSection,"Nick",nickName);
		nickFilePtr.saveFile();
		nickFilePtr = new IniFile(nickFile);
	}
	
	/**
	 * All three manager-side objects get the same on or off switch.
	 */
	public static void setUpMgrForNick(boolean useNicks) {
		EgSpecsInfo2 si2 = new EgSpecsInfo2("manager");
		EgServicesInfo srvi = new EgServicesInfo("manager");
		EgAgentInfo agInfo = new EgAgentInfo("manager");
		if (useNicks) {
			si2.useNicks();			si2 = null;
			srvi.setNick();			srvi = null;
			agInfo.setNick();		agInfo = null;
		} else {
			si2.dontUseNicks();		si2 = null;
			srvi.unsetNick();		srvi = null;
			agInfo.unsetNick();		agInfo = null;
		}
	}
}
