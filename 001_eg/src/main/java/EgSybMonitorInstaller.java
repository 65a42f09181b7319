/*
 * Interactive console installer that asks for Sybase server connection details, can create a
 * database and a login, and then loads monitoring stored procedures into the server. main reads
 * answers from standard input in a fixed order: getInputs, getNewdataBaseInputs, getNewUserInputs.
 * That order matters because later steps read the fields earlier ones set (host, port, pwd,
 * procDatabase, device, dbSize, newUser, newPwd). main then runs createDB if asked, writes the
 * chosen database name to an ini file, runs createNewUser if asked, and finally install. install
 * extracts three procedure bodies from the script file named on the command line, drops any
 * existing copies and creates them. Each database step opens its own connection through
 * getConnection and closes it before returning, and reports failure with a false result.
 */
import com.eg.IniFile;
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/*****************************************************************************
	Uses:
		This class can install the EGSybmon procedure in the given target
	machine.

	The following resources from the eg Standard library
		are used:
		EgInstallInfo
		IniFile

******************************************************************************/

public class EgSybMonitorInstaller
{
	/**
	 * Server address and sa password come from getInputs; user stays "sa" for every connection
	 * this installer opens.
	 */
	private String host = "";
    	private String port = "";
    	private String user = "sa";
    	private String pwd = "";
	/**
	 * Name and password for the optional new login, filled by getNewUserInputs and used only when
	 * newUserCreation is true.
	 */
	private String newUser = "";
	private String newPwd = "";
	private boolean newUserCreation = false;
	private boolean newDatabaseCreation = false;
    	/**
    	 * Script file whose procedure sections are found by readQueryFromFile; name is the first
    	 * procedure install drops and recreates.
    	 */
    	private String file = "";
    	private String name = "sp_egmonitor";
    	private String driver = "com.sybase.jdbc2.jdbc.SybDriver";
   	/**
   	 * Database that receives the procedures, set by getNewdataBaseInputs to the typed name or
   	 * "master"; device and dbSize (in MB) matter only for createDB.
   	 */
   	private String procDatabase = "";
	private String device = "master";
	private int dbSize = 30;

    	public EgSybMonitorInstaller( String file )
    	{
        	this.file = file;
    	}

    	/**
    	 * Expects exactly one argument, the script file path, and returns silently otherwise.
    	 */
    	public static void main( String[] args )
    	{
		if ((args==null) || args.length!=1)
			return;
		String file = args[0];
		
		// The install directory is everything before the character preceding the first "lib":
		// "/opt/agent/lib/sp.sql" gives index 11 and "/opt/agent".
		int index = file.indexOf("lib");
		if (index>=0)
			EgInstallInfo.setInstallDir(file.substring(0,index-1));
		BufferedReader reader = null;
		try
		{
        		EgSybMonitorInstaller installer = new EgSybMonitorInstaller( file.trim() );
	        	//Check if the inputs are correct.
			reader = new BufferedReader( new InputStreamReader(System.in));
        		installer.getInputs(reader);
			// Only the database questions can stop the run here; getInputs and getNewUserInputs
			// absorb their own errors.
			if (!installer.getNewdataBaseInputs(reader))
			{
				System.err.println("Please provide valid inputs ");
				return ;
			}
			installer.getNewUserInputs(reader);
			
			// A failed createDB prints the values it was given and ends the run before the ini
			// file, login or procedures are touched.
			if(installer.newDatabaseCreation)
			{
			if (!installer.createDB(installer.procDatabase,installer.device,installer.dbSize))
			{
				System.out.println("database " +installer.procDatabase); 
				System.out.println("device " +installer.device); 
				System.out.println("size  "+ installer.dbSize); 
				System.err.println("Database Creation failed... Exiting the configuration ");
				return;
			}
			}
				// The database name is recorded whether a new database was created, an existing
				// one named, or master defaulted.
				String filePath = EgInstallInfo.getInstallDir() + "/agent/config/eg_sybase.ini";

				IniFile iniObj = new IniFile( filePath, true );
				iniObj.setValue( "EG_SYBASE", "DB_NAME", installer.procDatabase );
				iniObj.saveFile();
			// The login is created before the procedures, and if it fails the procedures are not
			// installed.
			if (installer.newUserCreation)
			{
				System.out.println("\nCreating new user..\n");
				if (!installer.createNewUser(installer.newUser,installer.newPwd,installer.procDatabase))
				{
					System.err.println("User creation step has failed.");
					return;
				}
				System.out.println("\nThe user has been created successfully in the database.");
				System.out.println("Please use this user name and password to configure the Sybase related tests \nusing the eG Admin UI.");
		    	}
			// The install result is only printed; main returns normally either way.
			if (!installer.install())
				System.out.println("eG Sybase monitor procedure installation step has failed.");
			else
				System.out.println("eG Sybase setup completed successfully!!!");
    		}
        catch(Exception e)
        {
        }
	finally
	{
		// Runs after the early returns as well, so the console reader is closed on every path out
		// of the try block.
		try
		{
			if (reader != null)
				reader.close();
		}
		catch (Exception e)
		{
		}
	}
    }
	/**
	 * Opens a connection without a database in the URL and issues CREATE DATABASE, returning false
	 * if the connection is null, any input is blank, size is zero or negative, or the statement
	 * throws.
	 */
	private boolean createDB(String dbName,String device,int size)
	{
		//Connect to the database and Create DB
		SybConnection con = getConnection(host, port, user, pwd);
        	SybStatement stmt = null;
	
        	if (con == null)
        	{
			return false;
        	}
        	if (dbName == null || dbName.trim().length() == 0 ||
			device == null || device.trim().length() == 0 || size <= 0)
        	{
				System.out.println("dbName is "+dbName);
				System.out.println("device "+device);
				System.out.println("Size is "+size);
			
            		System.err.println("Invalid inputs. Please check Database name or Device or size");
            		return false;
        	}

		// With procDatabase "egdb", device "default" and size 30 this builds "create database egdb
		// on default=30".
		String createDBTxt = "create database "+procDatabase +" on "+
			device+"="+ size;
		System.out.println("query to create database is "+createDBTxt);
        try
        {
            // Statement and connection are closed on both the success and the exception path
            // before returning.
            stmt = (SybStatement) con.createStatement();
            stmt.executeUpdate(createDBTxt );
            closeStmt(stmt);
            closeConn(con);
            return true;
        }
        	catch (Exception e)
        	{
			System.err.println("Invalid inputs. Please check Database name or Device or size");
			e.printStackTrace();
			closeStmt(stmt);
			closeConn(con);
			return false;
       		}
	}

    /**
     * Only the sp_egmonitor section must be non-blank; an unreadable file yields "" from
     * readQueryFromFile and makes this return false before connecting.
     */
    public boolean install()
    {

	String script = readQueryFromFile(file,"sp_egmonitor");
	String script1 = readQueryFromFile(file,"sp_eglockdetails");
	String script2 = readQueryFromFile(file,"sp_egmonitor_dd");
	if(script == null || script.trim().length() == 0 )
		return false;
        SybConnection con = null;
        SybStatement stmt = null;
        try
        {
        	// Connects into procDatabase when a database was created or a database other than
        	// master was chosen, so the procedures are created there; for master the URL names no
        	// database.
        	if( newDatabaseCreation || (!procDatabase.equalsIgnoreCase("master")) )
               	con = getConnection(host, port, user, pwd, true);
		else
               	con = getConnection(host, port, user, pwd);

            if (con == null)
            {
                return false;
            }

            stmt = (SybStatement) con.createStatement();

            // Recreates the scratch table tempdb.dbo.egtempmonitor: drop if present, then create,
            // with errors from either ignored so installation continues.
            String dropQryTemp="";
            try
            {
			dropQryTemp = "if exists (select * from tempdb.dbo.sysobjects where name = 'egtempmonitor')\n";
                       	dropQryTemp += "begin\n";
                        dropQryTemp+= "drop table tempdb.dbo.egtempmonitor";
                        dropQryTemp += "\nend";
                        stmt.executeUpdate(dropQryTemp);
            }
            catch (Exception e)
            {
            }

			String createQryTemp = "create table tempdb.dbo.egtempmonitor(field_name char(79),group_name char(25),value int)";
                        try
                        {
                                stmt.executeUpdate(createQryTemp);
                        }
			catch (Exception e)
			{
			}
            // Each of the three procedures follows the same steps: conditional drop with errors
            // ignored, create from its script section, then grant all to sa_role.
            System.out.println("\nInstalling the procedure " + name + "...");
	    String drop ="";
	    try
	    {
	    	drop = getProcDropQuery(name,procDatabase);
	    	stmt.executeUpdate(drop );
	    }
	    catch (Exception e)
	    {
	    }
		// Unlike the drops, a failing create or grant leaves through the SQLException handler,
		// returning false and skipping the procedures after it.
		stmt.executeUpdate(script);

	System.out.println("Granting permissions..");
	stmt.executeUpdate("grant all on sp_egmonitor to sa_role");
	System.out.println("\nInstalling the procedure sp_eglockdetails...");
	   try
	    {
		drop  =  getProcDropQuery("sp_eglockdetails",procDatabase);
	    	stmt.executeUpdate(drop );
	    }

	    catch (Exception e)
	    {
	    }
           stmt.executeUpdate(script1);

	System.out.println("Granting permissions..");
	stmt.executeUpdate("grant all on sp_eglockdetails to sa_role");
	System.out.println("\nInstalling the procedure sp_egmonitor_dd...");
	   try
	    {
	   	drop  =  getProcDropQuery("sp_egmonitor_dd",procDatabase);
            	stmt.executeUpdate(drop );
	    }

	    catch (Exception e)
	    {
	    }
           stmt.executeUpdate(script2);
	System.out.println("Granting permissions..");
	stmt.executeUpdate("grant all on sp_egmonitor_dd to sa_role");
	   // Reached only when all three creates and grants succeeded.
	   return true;
        }
        catch (SQLException e)
        {
            System.out.println(e.getMessage());
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            closeStmt(stmt);
            closeConn(con);
        }
    }
	/**
	 * Adds a login whose default database is the given one, then grants it sa_role and
	 * sybase_ts_role; a failure at any step returns false and leaves the earlier steps in place.
	 */
	public boolean createNewUser(String uid,String password,String database)
	{
        SybConnection con = getConnection(host, port, user, pwd);
        SybStatement stmt = null;
        try
        {
        	if (con == null)
        	{
                	return false;
        	}

            	stmt = (SybStatement) con.createStatement();

		// Single quotes in the password are doubled: login "mon", password ab'cdef, database
		// "egdb" gives sp_addlogin mon,'ab''cdef',egdb.
		String query = "sp_addlogin " +uid+",'"+newPwd.replace("'", "''")+"',"+database;
            	stmt.executeUpdate(query);
				
		query = "sp_role 'grant',sa_role,"+uid;
		stmt.executeUpdate(query);

		query = "sp_role 'grant',sybase_ts_role,"+uid;
		stmt.executeUpdate(query);

            	return true;
        }
        catch (SQLException e)
        {
            System.out.println(e.getMessage());
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            closeStmt(stmt);
            closeConn(con);
        }
	}
	/**
	 * Builds a batch that drops procName only if the target database's sysobjects has it. For
	 * ("sp_x","egdb") the result is "if exists (select * from egdb.dbo.sysobjects where name =
	 * 'sp_x')", then begin, "use egdb", "drop procedure sp_x", end. For master the use line is
	 * left out.
	 */
	private String getProcDropQuery(String procName,String databaseName)
	{
		if(databaseName.equalsIgnoreCase("master") )
		{
			String qry = "if exists (select * from master.dbo.sysobjects where name = '"+procName+"')\n";
			qry += "begin\n";
			qry+= "drop procedure "+procName ;
			qry += "\nend";
			return qry;
		}
		String qry = "if exists (select * from "+databaseName+".dbo.sysobjects where name = '"+procName+"')\n";
			qry += "begin\n";
			qry+= "use "+databaseName+"\n";
			qry+= "drop procedure "+procName ;
			qry += "\nend";
			return qry;
	}
	private String readQueryFromFile(String file,String tokenName) 
	{
		String fileText = "";
        	String startToken = "/*" + tokenName + ":start";
        	String stopToken = "/*" + tokenName + ":end";
		boolean flag = false;
		BufferedReader reader = null;
		try
		{
			
			reader = new BufferedReader(new FileReader(file));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = reader.readLine())!=null)
			{
				// The end check comes before the append and the start check after it, so neither
				// marker line is copied; the first end marker stops reading even before any start
				// marker.
				if (line.startsWith(stopToken))
				{
					flag = false;
					break;
				}
				if (flag)
				{
					sb.append(line);
					sb.append("\n");
				}
				if (line.startsWith(startToken))
				{
					flag = true;
				}
			}
			// Assigned only after the loop, so an exception mid-file returns "" rather than a
			// partial section.
			fileText = sb.toString();
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (Exception e)
			{
			}
		}
		return fileText;	
	}

    /**
     * Connects without naming a database in the URL.
     */
    private SybConnection getConnection(String hostName, String portNumber, String userName, String password)
    {
        return getConnection(hostName, portNumber, userName, password, false);
    }

	private SybConnection getConnection(String hostName, String portNumber, String userName, String password, boolean isNewDBCreated)
	{
		SybConnection sybaseCon = null;
        	try
        	{
            		Class.forName(driver);
            		String url = "";
            		if (isNewDBCreated)
                		url = "jdbc:sybase:Tds:" + hostName + ":" + portNumber + "/" + procDatabase + "";
            		else
                		url = "jdbc:sybase:Tds:" + hostName + ":" + portNumber;

			Properties props = new Properties();
			props.put( "user", userName );
			props.put( "password", password );
			props.put( "charset", "iso_1" ) ;
			sybaseCon = (SybConnection) DriverManager.getConnection(url, props );
                }
		catch (Exception e)
		{
			String errText = e.toString();
			if (errText.indexOf("java.net.ConnectException") >= 0)
                		System.out.println("\nConnection could not be established with the Sybase Adaptive server.\n");
			else if (errText.indexOf("java.sql.SQLException") >= 0 && errText.indexOf("Login failed") >= 0)
                		System.out.println("\nLogin failed. Please enter the correct password for sa user.\n");
			else if (errText.indexOf("Incorrect URL format") >= 0)
				System.out.println("\nIncorrect URL format. Please enter the correct IP address and port number.\n");
			e.printStackTrace();
		}
		return sybaseCon;
    	}

    	/**
    	 * Null-tolerant close with errors ignored, so cleanup in finally blocks never throws.
    	 */
    	private void closeStmt(SybStatement stmt)
    	{
        	if (stmt != null)
        	{
			try
			{
			stmt.close();
			stmt = null;
            		}
        		catch (Exception e)
        		{
        		}
		}
    	}

    	private void closeConn(SybConnection con)
    	{
        	if (con != null)
        	{
            	try
            	{
                	con.close();
                	con = null;
               	}
            	catch (Exception e)
            	{
            	}
        	}
    	}
	/**
	 * Reads host, port and sa password; any error leaves the remaining fields at their previous
	 * values.
	 */
	private void getInputs(BufferedReader reader)
	{
		try
		{
			System.out.println("\nPlease enter the details of Sybase Adaptive server which is running\non this machine.\n");
			System.out.print("IP address\t\t: ");
			host = reader.readLine();
			System.out.print("Port number\t\t: ");
            port = reader.readLine();
			pwd = getPassword("Password for sa login\t: ");
			System.out.println("host is "+host);
			System.out.println("port is "+port);
			System.out.println("");
		}
		catch (Exception e)
		{
		}
	} 
	/**
	 * Only "y" in any case selects a new database. Blank device becomes "default" and blank size
	 * becomes 30. A non-numeric size, or end of input (null from readLine), throws, is reported,
	 * and returns false, which makes main stop.
	 */
	public boolean getNewdataBaseInputs(BufferedReader reader)
	{
		try
                {
			System.out.print("\nDo you want me to create a new database to store eG System procedures and Tables? [y/n]:");
                    	String newUser = reader.readLine();
                    	if (newUser.equalsIgnoreCase("y"))
                    	{
                        	newDatabaseCreation = true;
                    	}
                    	else
                        	newDatabaseCreation = false;
			if(newDatabaseCreation)
			{
				System.out.println("\nPlease enter the new Database Name.: ");
				// A blank new database name is not defaulted here; createDB rejects it later.
				procDatabase = reader.readLine();
				System.out.println("\nPlease enter the device name for the new Database Name..[DEFAULT='default'] :");
				device = reader.readLine();
				if(device == null || device.trim().length() == 0)
					device = "default";
				System.out.println("\nPlease enter the size of the database in MB without units  [DEFAULT=30] :");
				String datasize = "";
				datasize = reader.readLine();
				if(datasize == null || datasize.trim().length() == 0)
					datasize = "30";
				dbSize = Integer.parseInt(datasize);

			}
			else
			{
				System.out.println("\nPlease enter the Existing Database Name you wish to use .[DEFAULT=master] :");
				procDatabase = reader.readLine();
				if(procDatabase == null || procDatabase.trim().length() == 0)
					procDatabase = "master";

			}
			System.out.println("the New Database Name is :"+procDatabase);
			return true;
		}
		catch (Exception e)
		{
			System.err.println("Error getting user inoputs for database creation "+e.toString());
			return false;
		}

	}

	/**
	 * With "y", keeps asking until a password of at least 6 characters is typed twice identically;
	 * the login name itself is not checked.
	 */
	private void getNewUserInputs(BufferedReader reader)
	{
		try
		{
			System.out.println("To monitor a Sybase Adaptive server, the eG Agent requires a user account \nwith the sa_role and sybase_ts_role privileges");
			System.out.print("\nDo you want me to create a user with sa_role and sybase_ts_role privileges\nin the database? [y/n]:");
                    	String newUser = reader.readLine();
                    	if (newUser.equalsIgnoreCase("y"))
                    	{
                        	newUserCreation = true;
                    	}
		    	if (newUserCreation)
			{
				boolean showMsg = false;
				while (true)
				{
		    			if (showMsg)
						System.out.println("\nPlease reenter the user details.\n");
					else
						System.out.println("\nPlease enter the new user details.\n");

		    			System.out.print("User\t\t: ");
            				this.newUser = reader.readLine();

					newPwd = getPassword("Password\t: ");
					if (newPwd.length() < 6)
					{
						System.out.println("\nThe specified password is too short. Passwords must be at least 6 character(s) long.");
						showMsg = true;
						continue;
					}

					String reEnterPass = getPassword("Retype password\t: ");

					if (newPwd.equals(reEnterPass))
					{
						break;
					}
					else
					{
						System.out.println("\nPasswords do not match.");
						showMsg = true;
						continue;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	
	}

	/**
	 * Starts an EgHider thread that keeps blanking the echoed characters while one line is read,
	 * then interrupts it and sleeps 100 ms to give the thread time to finish its last write.
	 */
	private String getPassword(String prompt)
	{
		EgHider h = new EgHider(this, System.out, prompt);
		h.start();
		BufferedReader reader = new BufferedReader( new InputStreamReader(System.in));
		String pwd = "";
		try
		{
			pwd = reader.readLine();
		}
		catch (IOException e )
		{	
		}
		h.interrupt();
		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
		}
		return pwd;
	}

	// Keeps overwriting the console echo so the typed password stays hidden
	static class EgHider extends Thread
	{
	    /**
	     * finish is set only when the thread is interrupted.
	     */
	    PrintStream out;
	    boolean finish;

	    /**
	     * The three spaces after the prompt give run's first backspaces something to step over.
	     */
	    public EgHider(EgSybMonitorInstaller ownerObj,PrintStream out,String prompt)
	    {
			this.finish=false;
	        this.out=out;
	        this.out.print(prompt + "   ");
	    }

	    /**
	     * About every 2 ms writes three backspaces and three spaces, blanking the last three
	     * columns; an interrupt during sleep ends the loop.
	     */
	    public void run()
	    {
	     while (!finish)
		{
	            out.print("\b\b\b   ");
		try
		 {
	                sleep(2);
	            }
		catch(InterruptedException e)
		 {
		    finish=true;
	            }
	        }
	    }
	}
}
