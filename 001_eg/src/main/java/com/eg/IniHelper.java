/*
 * Holds one INI edit as plain strings: the file, an action, a section-like subject, a variable and
 * a value. The strings are set through constructors or setters and read back through getters. The
 * three-argument constructor also accepts a delete request in shifted form. main builds a list of
 * entries and prints each as subject:variable:value.
 */
package com.eg;

import java.util.ArrayList;

public class IniHelper {
	
	private String iniFile;
	private String action;
	private String subject;
	private String variable;
	private String value;
	
	/**
	 * Action names compared with equals; within this class only DELETE is checked, by the
	 * three-argument constructor.
	 */
	public static String DELETE = new String("Delete");
	public static String SET = new String("Set");
	public static String DELETE_SUBJECT = new String("DeleteSubject");
	
	public IniHelper(){
		
	}
	public IniHelper(String iniFile,String action,String subject,String variable,String value){
		this.iniFile=iniFile;
		this.action = action;
		this.subject=subject;
		this.variable=variable;
		this.value=value;
	}
	
	public IniHelper(String subject,String variable,String value){
		this.subject = subject;
		this.variable = variable;
		this.value = value;
		// A leading "Delete" marks the arguments as shifted one place: ("Delete","Sec","key") ends
		// with subject "Sec", variable "key" and value still "key".
		if (this.subject.equals(IniHelper.DELETE)) {
			this.subject = variable;
			this.variable = value;
		}
	}
	
	public IniHelper(String subject,String variable) {
		this.subject = subject;
		this.variable = variable;
	}
	
	public IniHelper(String action,String subject,String variable,String value) {
		this.action = action;
		this.subject = subject;
		this.variable = variable;
		this.value = value;
	}
	
	public void setIniFile(String iniFile){
		this.iniFile=iniFile;
	}
	
	public void setAction(String action){
		this.action=action;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public void setVariable(String variable) {
		this.variable = variable;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getIniFile(){
		return iniFile;
	}
	
	public String getAction(){
		return action;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public String getVariable() {
		return variable;
	}
	
	public String getValue() {
		return value;
	}
	
	public static void main(String[] args) {
		ArrayList<IniHelper> al = new ArrayList<IniHelper>();
		IniHelper i = new IniHelper();
		
		al.add(new IniHelper("Sub1","var1","val1"));
		al.add(new IniHelper("Sub2","var2","val2"));
		al.add(new IniHelper("Sub3","var3","val3"));
		
		for (int j = 0; j < al.size(); j++) {
			IniHelper ih = al.get(j);
			System.out.println(ih.getSubject()+":"+ih.getVariable()+":"+ih.getValue());
		}
		
	}
}
