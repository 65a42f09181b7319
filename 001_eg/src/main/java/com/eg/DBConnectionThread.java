/*
 * Opens a thin JDBC connection on its own thread, started from the constructor; a caller polls the
 * public done flag and then reads conn, which stays null if getConnection threw.
 */
package com.eg;

import java.sql.Connection;
import java.sql.DriverManager;

public class DBConnectionThread extends Thread {
	Connection conn = null;
	public boolean done = false;
	public String host = "", dbaUser = "", dbaPassword = "";
	
	public DBConnectionThread(String host, String dbaUser, String dbaPassword){
		this.host = host;
		this.dbaUser = dbaUser;
		this.dbaPassword = dbaPassword;
		
		start();
		}
		
		public void run(){
		try{
			conn = DriverManager.getConnection("jdbc:oracle:thin:@"+host, dbaUser, dbaPassword);
		} catch(Exception e) {
			e.printStackTrace();
		}	
		
		done = true;
	}
}
