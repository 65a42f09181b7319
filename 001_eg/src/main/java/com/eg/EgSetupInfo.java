/*
 * Opens agent/config/eg_setup.ini under the install directory; getMgrInfo always returns null.
 */
package com.eg;

import java.util.Hashtable;

public class EgSetupInfo	{
	IniFile		iniFile = null;
	public EgSetupInfo()	{
		iniFile		= new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_setup.ini");
	}
	public Hashtable getMgrInfo()	{
		Hashtable	mgrInfo = null;
		return(mgrInfo);
  }
}
