/*
 * Reads and updates the eg_vm.ini file under the install directory's agent/logs folder, handing
 * all parsing and saving to IniFile. Each call builds its own IniFile, so nothing is cached
 * between calls. The three update methods hold one class-wide lock while they load, change and
 * save, so those updates from this JVM don't interleave.
 */
package com.eg;

import java.util.Vector;

/*
 * EgVmInfo provides the api to write/read from eg_vm.ini.
 */
public class EgVmInfo
{
	private static String		ini = new String(EgInstallInfo.getInstallDir()+"/agent/logs/eg_vm.ini");
	/**
	 * Built with new String, so the lock is a distinct object and not the interned literal that
	 * other code could also lock on.
	 */
	private static String		syncString = new String("syncString");
	
	public static void		deleteVariablesStartWith(String application, String variableToDelete)
	{
		synchronized (syncString)
		{
			IniFile		ifile = new IniFile(ini);
			// A null or empty variable list ends the call without reopening or saving the file.
			String[]	caches = ifile.getVariables(application);
			if(caches == null || caches.length == 0)
			{
				return;
			}
		
			boolean		upd = false;
			// The prefix test keeps only names that begin with variableToDelete; for example,
			// "cache_" matches "cache_1" but not "mycache".
			ifile = new IniFile(ini, true);
			for(int i=0; i<caches.length; i++)
			{
				if(caches[i].startsWith(variableToDelete))
				{
					ifile.deleteValue(application, caches[i]);
					upd = true;
				}
			}
		
			// The save is skipped when nothing matched.
			if(upd)
			{
				ifile.saveFile();
			}
		}
	}

	public static void		deleteSubject(String application)
	{
		IniFile		ifile = new IniFile(ini);
		ifile.deleteSubject(application);
	}

	public static String[]	getVariables(String application)
	{
		IniFile		ifile = new IniFile(ini);
		return	ifile.getVariables(application);
	}

	public static boolean	setValues(String application, Vector variables, Vector values)
	{
		synchronized (syncString)
		{
			IniFile		ifile = new IniFile(ini, true);
			ifile.setValues(application, variables, values, false);
			ifile.saveFile();
		}

		// Always true once the locked block finishes normally.
		return	true;
	}

	public static boolean	setValue(String application, String variable, String value)
	{
		synchronized (syncString)
		{
			IniFile		ifile = new IniFile(ini, true);
			ifile.setValue(application, variable, value);
			ifile.saveFile();
		}

		return	true;
	}
}
