/*
 * Finds the ten transactions using the most undo blocks across all instances of an Oracle cluster,
 * with their session and process details, and reports measures per instance. computeMeasures opens
 * a cluster connection using the settings the constructor normalized. It groups each row under its
 * instance key, keeps a running duration sum and row count per key in measureHash, and stores one
 * separator-joined detail line per row in ddHash. It then emits the average duration and the row
 * count for each instance through addNewMeasure. ddHash stays on the object between runs so the
 * detail-diagnosis class can read it, until freeTest replaces it.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class OraRacUnTbsTest extends GenericTest {
    
	//Contains value of all oracle connection properties
        private String oraSid = "";
        private String userName = "";
        private String userPasswd = "";
        private boolean service = true;
	    private String serviceName = "";		
        ArrayList measureList = null;
        Hashtable measureHash = null;
	/**
	 * Maps an instance key such as DB01 to the detail lines from the last run that saw that key;
	 * keys absent from a later run keep their old list until freeTest.
	 */
	public  Hashtable ddHash = new Hashtable();
	 /**
	  * Static and filled during the first construction; the second length check under syncLock
	  * means only the first thread to enter fetches it, even if several threads saw it empty.
	  */
	 private static String fieldSep = new String("");
	 private static String syncLock = new String("x");



    //Takes parameter array string as an argument 
    //and does the neccessary initialization
    public OraRacUnTbsTest(String[] args) {
        super(args);
        // Two measures per instance, in the order computeMeasures adds them: average transaction
        // duration, then transaction count.
        setMeasureCount(2); 
        isDynamicInfoTest = true;


        oraSid = getValueForParam("orasid");
	    userName = getValueForParam("username");
      	if(userName == null)
           userName = getValueForParam("user");
      	userPasswd = getValueForParam("password");
      	serviceName = getValueForParam("servicename");
		if(oraSid == null)
			oraSid = getValueForParam("sid");
		
       // A parameter that is missing, empty, or spelled NULL or none in any case is treated as
       // blank; for the service name this instead clears the service flag passed to the connection
       // call.
       if(userName == null || userName.equalsIgnoreCase("NULL") || 
          userName.equalsIgnoreCase("none") || 
          userName.length() == 0)
          userName = "";

       if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || 
          oraSid.equalsIgnoreCase("none") || 
          oraSid.length() == 0)
          oraSid = "";

       if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || 
          userPasswd.equalsIgnoreCase("none") || 
          userPasswd.length() == 0)
          userPasswd = "";

       if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || 
          serviceName.equalsIgnoreCase("none") || 
          serviceName.length() == 0)
          service = false; 
		 
		if ( fieldSep.length() == 0 ) 
		{
			 synchronized(syncLock)
			 {
				 if ( fieldSep.length() == 0)
				 {
					 fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
				 }
			 }
		}
		needAgentlessDD=true;
    }

    //Collects the top undo-consuming transactions per RAC instance
    public void computeMeasures(Hashtable params) {

            String myMethod = "[OraRacUnTbsTest]";
	        String tempWorkLoad = "";
            
			// Picks the ten transactions with the most used undo blocks across the whole cluster,
			// then outer-joins session and process by instance, so a transaction without a
			// matching session still comes back with null columns. Column 1 is the key, e.g.
			// inst_id 2 becomes DB02, and duration is whole seconds since the transaction started.
			String queryStr = "select 'DB0'||t.inst_id db,s.username,"+
				  "s.sid sessionId,s.serial#,substrb(p.spid, 1, 8) session_pid,"+
   			       "s.machine machine,substrb(s.process, 1, 8) processId,"+
				   "substrb(s.module, 1, 16) module,s.sql_id,"+
   			       "substrb(t.status, 1, 8) status,t.used_ublk undo_blocks,"+
			       "t.used_urec undo_records,t.duration from (select * from (select inst_id, ses_addr, status, "+ 
			  	   "start_date, round((sysdate - start_date) * 86400) duration," +
				   "used_ublk, used_urec,"+
			  	   "log_io,phy_io,cr_get,cr_change from gv$transaction t order by used_ublk desc) t where "+ 
			  	   " rownum <= 10) t, gv$session s,gv$process p where "+  
			  	   " t.inst_id = s.inst_id(+) and t.ses_addr = s.saddr(+)"+
			  	   " and s.inst_id = p.inst_id(+) and s.paddr = p.addr(+) order by used_ublk desc";
        
            Connection dbCon = null;
            Statement stmt = null;
            Statement stmt2 = null;
	    ResultSet rs = null;
            ResultSet rs2 = null;
            boolean debug = false;
	    if (debug )
		System.out.println("OraRacUnTbsTest.............."+ queryStr );
            // Used only when the main query returns no rows, to list every instance key in the
            // same DB0-prefixed form.
            String str = "select 'DB0'||inst_id from gv$instance";
	
        try {
                
            //Get a connection to the cluster database
			dbCon = ConnectionManager.getOraClstrConn(entity, targetHost, portNo,
							                          oraSid, service, serviceName, userName, 
														  userPasswd,debug);
							   
           // Returning here skips all measures for this run; the finally block still runs, with
           // only nulls to close.
           if ( dbCon == null)
           {   
			System.out.println("Connection is null ");
		return;
           }
                //Create Statement
			stmt = dbCon.createStatement();
                //Query database
			
			rs = stmt.executeQuery(queryStr);
			//Populate measure-array
			
            measureHash = new Hashtable();
			// Stays 0 only if the query returned no rows; any row sets it to 1.
			int msCount = 0;
	        String dd_tablespace_name = "";
 			String dd_user_name = "";
			String dd_sid = "";
			String dd_serial = "";	
			String dd_spid = "";
			String dd_machine_name = "";	
			String dd_process_name = "";
			String dd_module = "";
			String dd_sql_id = "";
			String dd_status = "";	
			String dd_undo_blocks = "";
			String dd_undo_records = "";
			String dd_duration = "";	
			String db="";
            while (rs.next()) {
                 	msCount = 1;
                	db = rs.getString(1).trim();
					String userNameTmp = rs.getString(2);
					String sidTmp = rs.getString(3);
					String serialTmp = rs.getString(4);
					String spidTmp = rs.getString(5);
					String machineTmp = rs.getString(6);
					String processTmp = rs.getString(7);
					String moduleTmp = rs.getString(8);
					String sql_idTmp = rs.getString(9);
					String statusTmp = rs.getString(10);
					String undoBlocksTmp = rs.getString(11);
					String undoRecordsTmp = rs.getString(12);
					String durationTmp = rs.getString(13);

					
					// Each column that is SQL NULL or the text null becomes a single dash, so
					// every detail line has the same number of fields; this includes duration,
					// which the sum below parses as an integer.
					if ((userNameTmp != null) && (! (userNameTmp.equalsIgnoreCase("null")))){
						dd_user_name= userNameTmp.trim();
					}else{
						dd_user_name ="-";
					}

					if ((sidTmp != null) && (! (sidTmp.equalsIgnoreCase("null")))){
						dd_sid= sidTmp.trim();
					}else{
						dd_sid ="-";
					}	
                    
					if ((serialTmp != null) && (! (serialTmp.equalsIgnoreCase("null")))){
						dd_serial= serialTmp.trim();
					}else{
						dd_serial ="-";
					}

					if ((spidTmp != null) && (! (spidTmp.equalsIgnoreCase("null")))){
						dd_spid= spidTmp.trim();
					}else{
						dd_spid ="-";
					}
					
					if ((machineTmp != null) && (! (machineTmp.equalsIgnoreCase("null")))){
						dd_machine_name= machineTmp.trim();
					}else{
						dd_machine_name ="-";
					}

					if ((processTmp != null) && (! (processTmp.equalsIgnoreCase("null")))){
						dd_process_name= processTmp.trim();
					}else{
						dd_process_name ="-";
					}

					if ((moduleTmp != null) && (! (moduleTmp.equalsIgnoreCase("null")))){
						dd_module= moduleTmp.trim();
					}else{
						dd_module ="-";
					}

					if ((sql_idTmp != null) && (! (sql_idTmp.equalsIgnoreCase("null")))){
						dd_sql_id= sql_idTmp.trim();
					}else{
						dd_sql_id ="-";
					}

					if ((statusTmp != null) && (! (statusTmp.equalsIgnoreCase("null")))){
						dd_status= statusTmp.trim();
					}else{
						dd_status ="-";
					}

					if ((undoBlocksTmp != null) && (! (undoBlocksTmp.equalsIgnoreCase("null")))){
						dd_undo_blocks= undoBlocksTmp.trim();
					}else{
						dd_undo_blocks ="-";
					}

					if ((undoRecordsTmp != null) && (! (undoRecordsTmp.equalsIgnoreCase("null")))){
						dd_undo_records= undoRecordsTmp.trim();
					}else{
						dd_undo_records ="-";
					}

					if ((durationTmp != null) && (! (durationTmp.equalsIgnoreCase("null")))){
						dd_duration= durationTmp.trim();
					}else{
						dd_duration ="-";
					}


					
					// Twelve fields joined by eleven separators in query column order, from user
					// name through duration.
					String tempStr = dd_user_name+fieldSep+dd_sid+fieldSep+
									 dd_serial+fieldSep+dd_spid+fieldSep+
									 dd_machine_name+fieldSep+dd_process_name+fieldSep+
									 dd_module+fieldSep+dd_sql_id+fieldSep+
									 dd_status+fieldSep+dd_undo_blocks+fieldSep+
									 dd_undo_records+fieldSep+dd_duration; 
					
                    //Check if measure name present in Hash
            if (measureHash.containsKey(db))
	    {
		ArrayList tempArrList = new ArrayList();
                  //If present
		String tempInsVal = (String) measureHash.get(db);
                
                 if (tempInsVal.equalsIgnoreCase("-5#0")){
                    //Placeholder entry: replace it with the first real value
                    String tempValue= dd_duration+"#"+1;
                    measureHash.put(db,tempValue);
                    tempArrList.add(tempStr);
                    ddHash.put(db,tempArrList);
                 }else{
                    //If present, adding new measure value to existing value
                    //Hashtable contains #
                     int pos = tempInsVal.indexOf("#");
                     // measureHash values have the form sum#count: for 30#1, the text before # is
                     // the duration sum 30 and the text after it is the row count 1.
                     String tmpStr = tempInsVal.substring(0,pos);
                     pos = tempInsVal.indexOf("#");
                     String temCountStr = tempInsVal.substring(pos + 1);
                     int tmpTempCountInt = Integer.parseInt(temCountStr);
                    tmpTempCountInt = tmpTempCountInt + 1;
                	// Adding a row with duration 90 to 30#1 gives 120#2; dd_duration must be
                	// numeric here, since a dash makes parseInt throw and the catch below ends the
                	// run without measures.
                	int tempInt = (Integer.parseInt(tmpStr)+Integer.parseInt(dd_duration));
        			String tmpStr2 = Integer.toString(tempInt);
                	tmpStr2 = tmpStr2 +"#"+ Integer.toString(tmpTempCountInt);
                	measureHash.put(db,tmpStr2);
                	
                	// If present, Add the new record to ArrayList
                	tempArrList =(ArrayList)ddHash.get(db);
                	tempArrList.add(tempStr);
                	ddHash.put(db,tempArrList);
                 }//end of else

            }//end of if
            else    
            {
		// The first row for this instance starts a fresh list, replacing any list left in ddHash
		// from an earlier run.
		ArrayList tempArrList = new ArrayList();

            	//If NOT present, add new element to Hashtable
            	String tempValue= dd_duration+"#"+1;
            	measureHash.put(db,tempValue);
				tempArrList.add(tempStr);
            	//If not present, add the new ArrayList to Hashtable
            	
            	ddHash.put ( db, tempArrList );
            }//end of else

       }//end of while

       // Closing these again in finally has no effect, since JDBC close on an already-closed
       // object is a no-op.
       closeRS(rs);
       closeST(stmt);
       
       
	// With no transaction rows, every instance gets the placeholder -5#0 in measureHash, and no
	// measure is added for it in this run.
	if ( ( msCount == 0) || ( measureHash == null ) || (measureHash.size() <= 0))
	{
		stmt2 = dbCon.createStatement();
		rs2 = stmt2.executeQuery(str);
		while ( rs2.next()) 
        {
			String instName = rs2.getString(1).trim();
        	  tempWorkLoad = "-5#0";
        	measureHash.put(instName,tempWorkLoad);
	       }
    }
    else 
	   {	
		   Set s = measureHash.keySet();
		   Iterator iter = s.iterator();
        	 while (iter.hasNext())
        	{
        		db = (String) iter.next();
        		tempWorkLoad=(String) measureHash.get(db);
 
			// The average is integer division of sum by count, so 120#2 gives 60 and 7#2 gives 3;
			// both values are passed as doubles, average first and count second.
			String tmpStr = tempWorkLoad.substring(0,tempWorkLoad.indexOf("#"));
			String tmpCountStr = tempWorkLoad.substring(tempWorkLoad.indexOf("#")+1);
			int avgCount = Integer.parseInt(tmpStr)/Integer.parseInt(tmpCountStr);
			ArrayList tmpArrList = new ArrayList();
            		tmpArrList.add (new Double(avgCount));
            		tmpArrList.add (new Double(tmpCountStr));

                if(debug ) {
                System.out.println( myMethod +  "===>key===" + db);
                System.out.println( myMethod +  "===>avg===" + tmpStr);
                System.out.println( myMethod +  "===>count==" + tmpCountStr);
                System.out.println( myMethod +  "===>average==" + avgCount);
                System.out.println( myMethod +  "===>tempList==" + tmpArrList);
                }

                // Reported under the instance key, the same key under which ddHash holds the
                // detail lines.
                addNewMeasure(db,tmpArrList);
        	 }        	
           }
	closeRS(rs2);
	closeST(stmt2);
    } //end of try
        catch (Exception e) {
	        // Any failure, including one in the fallback query, drops the remaining measures for
	        // this run; the finally block still closes everything.
	        e.printStackTrace();
	        return;
        }
		finally 
		{
            try 
			{
				// Each helper swallows its own close errors, so one failing close does not skip
				// the ones after it.
				closeRS(rs);
		  		closeST(stmt);
				closeRS(rs2);
		    	closeST(stmt2);
			        closeConn(dbCon);
            } 
			catch (Exception ex) 
			{
                	ex.printStackTrace();
            }
        } //end of finally 

        return;

    }// end of computeMeasures   


	/**
	 * Replaces the detail table, dropping all lines kept from earlier runs.
	 */
	public void freeTest ()
	{
		ddHash = new Hashtable();
	}
		/**
		 * Closes a possibly null result set and ignores any close error; setting the parameter to
		 * null has no effect outside this method.
		 */
		void closeRS(ResultSet p_Rs)
	{
			
	  	 try 			 
	   	{
	   		if( p_Rs != null)
	   		{
	  			p_Rs.close();
	   		}
        p_Rs = null;
      } 
   	catch (Exception ex)
      {
         p_Rs = null;
      }
			
	 }

		/**
		 * Same pattern as closeRS, for a statement.
		 */
		void closeST(Statement p_St)
	{
	  	 try 
	   	{
			if(p_St != null)
	   	{
	   	   p_St.close();
        }  	 
        p_St = null;
		}
       catch (Exception ex)
      {
         p_St = null;
      }
	}

		/**
		 * Same pattern, for the connection.
		 */
		void closeConn(Connection p_Conn)
	{
	  	 try 
	   	{
			if(p_Conn != null)
	   	{
	   	   p_Conn.close();
        }  	 
        p_Conn = null;
		}
       catch (Exception ex)
      {
         p_Conn = null;
      }
	}

    //Runs the test once from the command line
    public static void main (String[] args) {
		// Runs one collection with an empty parameter table, which computeMeasures does not read.
		OraRacUnTbsTest tobj = new OraRacUnTbsTest(args);
		Hashtable ht = new Hashtable();
		tobj.computeMeasures(ht);
    }
}
