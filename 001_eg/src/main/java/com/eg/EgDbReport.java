/*
 * Gathers database connection settings and one SQL query, either from exactly nine command-line
 * arguments (type, host, port, database, instance, user, encrypted password, domain, query) or
 * from console prompts, then prints every result row. The type choice ("1" SQL Server via jTDS,
 * "2" Oracle, "3" MySQL, "4" Sybase) selects the driver class and URL shape. Types other than 4
 * connect in the first try block, while Sybase connects inside the query block. In argument mode
 * useSSL stays "false" and sid stays empty, so SQL Server runs without SSL and Oracle uses the SID
 * form.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Properties;

/**
 * Outputs query results for Sybase, SQLServer, MySQL and Oracle 
 */

public class EgDbReport {

	/**
	 * @param args the command line arguments
	 */

	public static void main(String[] args) throws Exception {

		System.setProperty("jsse.enableCBCProtection", "false");
		//default settings
		int interact = 0;
		String type = "", ip="",port="",dbName = "", user="",password="",domain="none",query="",useSSL="false",sid="";

		BufferedReader dataIn = new BufferedReader( new InputStreamReader( System.in));
		Connection c=null;
		String instance = "";
		if(args.length==9){
			type = args[0];
			ip = args[1];
			port = args[2];
			dbName = args[3];
			instance = args[4]; 
			user = args[5];
			password = args[6];
			// The password argument goes through EgCrypt.decrypt before use, as the prompted
			// password does at 662.
			password=EgCrypt.decrypt(password); 
			domain = args[7];
			query = args[8]; 
		}else{
			System.out.println("");
			System.out.println("Choose the DB type ");
			System.out.println("===================");
			System.out.println("");
			System.out.println("1. Microsoft SQL Server (Type NONE for port and domain if not applicable)");
			System.out.println("2. Oracle ");
			System.out.println("3. MySQL ");
			System.out.println("4. Sybase ");
			System.out.println("");
			System.out.print("Enter your choice \t : ");
			type	=	dataIn.readLine();
			System.out.print("Enter the Host IP \t : ");
			ip		=	dataIn.readLine();
			System.out.print("Enter the Port \t \t : ");
			port	=	dataIn.readLine();
			if(type.equalsIgnoreCase("1")){
				System.out.print("Enter the DB name \t : ");
				dbName	=	dataIn.readLine();
				// Typing NONE for the port switches SQL Server to a named-instance connection, so
				// only then is the instance asked for.
				if(port!=null&&port.length()>0&& port.equalsIgnoreCase("NONE") ){
					System.out.print("Enter the Instance name  : ");
					instance	=	dataIn.readLine();			
				}
				System.out.print("Is the SQL server SSL enabled? [y/n] \t : ");
				useSSL	=	dataIn.readLine();

			}else if(type.equalsIgnoreCase("2")){
				System.out.print("Enter the SID name \t : ");
				dbName	=	dataIn.readLine();
				// An empty, "null" or "none" SID means the Oracle database is reached by service
				// name instead, read into sid.
				if( dbName==null || dbName.equalsIgnoreCase("NULL")|| dbName.equalsIgnoreCase("none")|| dbName.length()==0|| dbName.equalsIgnoreCase("")  ){
					System.out.print("Enter the Service Name \t : ");
					sid	=	dataIn.readLine();
				}
			}else{
				System.out.print("Enter the DB name \t : ");
				dbName	=	dataIn.readLine();
			}
			System.out.print("Enter the User name \t : ");
			user	=	dataIn.readLine();
			System.out.print("Enter the Password \t : ");
			password	=	dataIn.readLine();	
			password=EgCrypt.decrypt(password);
			if(type.equalsIgnoreCase("1")){
				System.out.print("Enter the Domain \t : ");
				domain	=	dataIn.readLine();
			}

			System.out.print("Enter the Query \t : ");
			query	=	dataIn.readLine();
		}

		// The Oracle driver is the default; types 1 and 3 overwrite it below. Any type outside 1
		// to 4 keeps this driver with an empty URL, so the connect attempt fails into the catch at
		// 737.
		String driver = "oracle.jdbc.driver.OracleDriver";
		String url = "";
		if(type.equalsIgnoreCase("2")){
			// A service name gives the "@//host:port/service" URL; otherwise the "@host:port:SID"
			// form is built from dbName.
			if( sid!=null && !sid.equalsIgnoreCase("NULL") && !sid.equalsIgnoreCase("none") && sid.length()!=0){
				System.out.println("Entering the Oracle cluster Connection for getting ServiceName !!!");
				url = "jdbc:oracle:thin:@//"+ip+":"+port+"/"+sid;
			}else{
				System.out.println("Entering the Oracle Connection for getting SID !!!");
				url = "jdbc:oracle:thin:@"+ip+":"+port+":"+dbName;
			}
		}
		boolean ui =false;


		// Only empty, "false", "no" or "n" (any case) turn SSL off; any other answer, such as "y"
		// or "yes", appends ";ssl=request".
		if(useSSL==null || useSSL.length()==0 || 
				useSSL.equalsIgnoreCase("false")||
				useSSL.equalsIgnoreCase("no")||  
				useSSL.equalsIgnoreCase("n"))
		{
			ui = false;
		}
		else{
			ui = true;

		}		

		///if TDS	
		if(type.equalsIgnoreCase("1")){
			driver = "net.sourceforge.jtds.jdbc.Driver";

			String urlp= "jdbc:jtds:sqlserver://"+ip;
			if(port!=null&&port.length()>0&& port.equalsIgnoreCase("NONE")){
				if(ui==false) 		url = urlp+"/"+dbName+";INSTANCE="+instance;
				else  				url = urlp+"/"+dbName+";INSTANCE="+instance+";ssl=request";

			}else{
				if(ui==false) 		url = urlp+":"+port+"/"+dbName;
				else  				url = urlp+":"+port+"/"+dbName+";ssl=request";

			}
		}
		if(type.equalsIgnoreCase("3")){
			driver = "org.gjt.mm.mysql.Driver";
			url = "jdbc:mysql://"+ip+":"+port+"/"+dbName;
		}
		//if not Sybase
		if(!type.equalsIgnoreCase("4")){
			try{
				Class.forName(driver);
				Properties prop = new Properties();
				// A domain other than "none" or blank adds domain login properties; the NTLMv2
				// question reads the console even in argument mode.
				if(domain!=null && !domain.equalsIgnoreCase("none")&& domain.trim().length()!=0){
					System.out.print("Is the domain authentication NTLMv2 enabled? [y/n] \t : ");
					String in 	=	dataIn.readLine();
					boolean nm = false;
					if( in!=null && in.trim().equalsIgnoreCase("y")) {
						nm =true;}
					prop.put("user", user);
					prop.put("password", password);
					prop.put("domain", domain);	
					prop.put("useNTLMv2", ""+nm);	
				}else{
					prop.put("user", user);
					prop.put("password", password);
				}
				c = DriverManager.getConnection(url,prop);
			}catch(Exception e){
				System.out.println("error in Connection");
				e.printStackTrace();
				return; }

		}
		try{

			Statement stmt=null;
			if(type.equalsIgnoreCase("4")){
				Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
				// The Sybase URL carries only host and port, so dbName is not used for type 4.
				String urlp= "jdbc:sybase:Tds:"+ip+":"+port;
				Properties prop = new Properties();
				prop.put("user", user);
				prop.put("password", password);
				prop.put("charset", "iso_1");
				c = DriverManager.getConnection(urlp,prop); 
				stmt=c.createStatement();
			} else {				
				stmt=c.createStatement();
			}
			String qu = query;

			System.out.println("Query is "+qu);
			ResultSet rs=stmt.executeQuery(qu);
			ResultSetMetaData rsmd = rs.getMetaData();
			int cc = rsmd.getColumnCount();

			while(rs.next()){
				// Each column value is prefixed with a space, so a row of a and b prints " a b",
				// and SQL NULL prints as "null".
				String record="";
				for(int j=1;j<=cc;++j) {
					// If reading a column throws, the loop stops and the row is printed with the
					// columns read so far.
					try{
						record+=" "+rs.getString(j);
					}catch(Exception ee){break;}
				}

				System.out.println(record);
			}

			rs.close();
			stmt.close();

		}catch(Exception e){System.out.println("Error While executing query"+e.toString());  e.printStackTrace(); return;}
		finally{
			if(c!=null){c.close();}
			if(dataIn!=null){dataIn.close();}
		}
	}
}
