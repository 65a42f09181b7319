package com.egurkha.util;

import com.eg.IniFile;

/**
 * An ini file of the agent (subjects in brackets, name=value lines under them); the reading,
 * writing and caching are those of com.eg.IniFile.
 */
public class IniFile2 extends IniFile
{
	public IniFile2(String fileName)
	{
		super(fileName);
	}

	/**
	 * saveOnChange is passed unchanged to IniFile.
	 */
	public IniFile2(String fileName, boolean saveOnChange)
	{
		super(fileName, saveOnChange);
	}
}
