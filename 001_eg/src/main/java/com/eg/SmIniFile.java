/*
 * SmIniFile holds a file name but does not parse it: every query method returns null regardless of
 * its arguments. The two static collections are shared across all instances.
 */
package com.eg;

import java.util.Hashtable;
import java.util.Vector;

public class SmIniFile {
	private String fileName = "";
	/**
	 * Public and static, so any caller can read or modify these collections.
	 */
	public static Vector specificIniList = new Vector();
	public static Hashtable subjectsInAllMgrs=new Hashtable();

	public SmIniFile( String fileName ){
		
		this.fileName = fileName;
	}


	public String[] getLinesUnderSubject( String subject ){
		
		return null;
	}


	public String getValue( String subject, String keyword){
		return null;
	}

	public String getValue( String subject, int i ){
		return null;
	}



	public Vector getAllValues(String keyword , boolean inhibitTrailingSpace){
		return null;
	}

	public String[] getSubjects(){
		return null;
	}

	public String[] getVariables( String subject ){
		return null;
	}

	public Vector getVariables( String subject, boolean getAll ){
		return null;
	}

	public Vector getLines(){
		return null;


	}
}
