/*
 * Reads and writes this agent's nickname in agent/config/eg_nick.ini under the install directory,
 * and switches the manager's use of nicknames on or off. main picks the action from the first
 * argument: -set and -get, or -setMgrNick, which turns nicknames on when the second argument
 * starts with y.
 */
import com.eg.EgAgentInfo;
import com.eg.EgServicesInfo;
import com.eg.EgSpecsInfo2;
import com.eg.IniFile;

import java.util.StringTokenizer;
import java.util.Vector;

public class EgNick extends com.eg.EgNick
{
	public static String nickFile = "";
	public static String nickSection = "NICKNAME";
	public IniFile nickFilePtr = null;

	public static void main(String[] args)
	{

		EgNick egNick = null;
		if( args==null || args.length ==-0)
		{
			return;
		}
		if(args[0].equalsIgnoreCase("-set"))
		{
			egNick = new EgNick(args);
			egNick.setNick(args[1]);
		}
		else if(args[0].equalsIgnoreCase("-get"))
		{
			egNick = new EgNick(args);
			System.out.println("Nickname for this agent is: "+egNick.getNick());
		}
		else if(args[0].equalsIgnoreCase("-setMgrNick")) {//use nicks for the manager only
			if(args[1].startsWith("y") || args[1].startsWith("Y")) { //set nicks on
				egNick = new EgNick(args, true);
			}
			else {
				egNick = new EgNick(args, false);
			}
		}
	}

	public EgNick()
	{
		nickFile = EgInstallInfo.getInstallDir()+"/agent/config/eg_nick.ini";
		nickFilePtr = new IniFile(nickFile);
	}

	public EgNick(String[] args, boolean useNick) {
		// The -dir option is recognised only as the third argument, with the directory in the
		// fourth.
		if(args != null && args.length > 2 && args[2].equalsIgnoreCase("-dir")) { //-dir overrides the install directory
			EgInstallInfo.setInstallDir(args[3]);
		}
		setUpMgrForNick(useNick);
	}

	public EgNick(String[] args)
	{
		if(args != null && args.length > 2 && args[2].equalsIgnoreCase("-dir")) { //-dir overrides the install directory
			EgInstallInfo.setInstallDir(args[3]);
			nickFile = args[3]+"/agent/config/eg_nick.ini";
		}
		else
			nickFile = EgInstallInfo.getInstallDir()+"/agent/config/eg_nick.ini";
		
		nickFilePtr = new IniFile(nickFile);
	}

	public String getNick()
	{
		// A missing Nick key gives null.
		String val = nickFilePtr.getValue(nickSection,"Nick");

		// could be a ":" separated list, so parse it, shorten long entries,
		// remove duplicates and add the lowercase form of each entry
		Vector nicks = new Vector();
		if(val != null) 
		{
			StringTokenizer st = new StringTokenizer(val, ":");
			while(st.hasMoreTokens())
			{
				String nick = st.nextToken();
				// Tokens over 32 characters are cut to their first 31, so a 40-character nick
				// keeps 31 and a 32-character one is kept whole.
				if(nick != null && nick.length() > 32)
				{
					nick = nick.substring(0, 31);
				}
				if(!nicks.contains(nick))
					nicks.add(nick);
				if(!nicks.contains(nick.toLowerCase()))
					nicks.add(nick.toLowerCase());
			}
		}

		// Entries are joined with the IPv6 separator, not the colon they were read with; for a
		// stored Web1 the result is Web1, the separator, then web1.
		for(int i=0;i<nicks.size();i++)
		{
			String nk = (String)nicks.get(i);
			if(i==0) val = nk;
			else val+=EgInstallInfo.ipV6Sep+nk;
		}
		return val;
	}

	public void setNick(String nick)
	{
		nick = nick.toLowerCase(); // All nicks in lowercase
		// After saving, the file is reopened the way the constructor opens it, so later getNick
		// calls read the saved value.
		nickFilePtr = new IniFile(nickFile,true);
		nickFilePtr.setValue(nickSection,"Nick",nick);
		nickFilePtr.saveFile();
		nickFilePtr = new IniFile(nickFile);
	}

	public static void setUpMgrForNick(boolean useNicks)
	{
		EgSpecsInfo2 specsInfo = new EgSpecsInfo2("manager");
		EgServicesInfo serInfo = new EgServicesInfo("manager");
		EgAgentInfo agInfo = new EgAgentInfo("manager");
		// Applies the same on or off choice to the manager's specs, services and agent info.
		if(useNicks) {
			specsInfo.useNicks();
			specsInfo = null;
			serInfo.setNick();
			serInfo = null;
			agInfo.setNick();
			agInfo = null;
		}
		else {
			specsInfo.dontUseNicks();
			specsInfo = null;
			serInfo.unsetNick();
			serInfo = null;
			agInfo.unsetNick();
			agInfo = null;
		}
	}
}
