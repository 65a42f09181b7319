/*
 * Tests whether a driver, URL, user and password can open a JDBC connection. main demands exactly
 * eight arguments, and the constructor takes the values that follow the -driver, -url, -user and
 * -password flags. execute connects and then closes, so main prints TRUE on success or the
 * recorded error message.
 */
package com.eg;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class EgCheckDBUser {
	Connection conn=null;
	Statement stmt=null;
	String url,driver,username,password,errorMsg="";
	public boolean canContinue=false;
	
	
	public static void main(String[] args) {
		
		if(args.length!=8)
		{
			System.out.println("Please pass 8 arguments to execute ...");
			return;
		}
		EgCheckDBUser t=new EgCheckDBUser(args);
		
		if(t.execute())System.out.println("TRUE");
		else System.out.println(t.errorMsg);
	}
	
	/**
	 * The connection is closed whether or not connect succeeded; the result only says whether it
	 * opened.
	 */
	public boolean execute()
	{
		boolean status=false;
		try
		{
			if(!connect())
				status=false;
			else
				status=true;
		}
		catch(Exception e1){}
		this.closeConnection();
		return status;
	}
	
	public EgCheckDBUser(String[] args){
		// All four flags must match, in order, to take the four values from the odd positions.
		if(args[0].equals("-driver") && args[2].equals("-url") && args[4].equals("-user") && args[6].equals("-password"))
		{
			driver=args[1];
			url=args[3];
			username=args[5];
			password=args[7];
		}
		else
		{
			errorMsg="Usage java UserCreate -url <url> -driver <driver> -user <username -password <password>";
			return;
		}
	}

	void closeConnection()
	{
		try
		{
			if((stmt)!=null)
			{
				stmt.close();
			}
			
			if(conn!=null)
			{		
				conn.close();
			}
		}catch(Exception e){errorMsg="Error When the connection is closed ...!";}
		
	}
	
	/**
	 * Loading the driver class by name lets DriverManager find it. Any failure, whether loading
	 * the driver or logging in, is reported as the user not existing.
	 */
	public boolean connect()
	{
		try
		{
			Class.forName(driver);
			
			conn=DriverManager.getConnection(url,username,password);
			return true;
		}
		catch(Exception lce)
		{
			errorMsg="User "+username+" does not exist!";
			return false;
		} 
	}
}
