/*
 * Collects one row of three PGA measures from an Oracle server: current PGA in use in MB, PGA
 * cache hit percentage and a PGA usage percentage. Until version details are found, each call
 * re-reads Data Guard availability and the version list. On every call it skips standby databases
 * that are mounted but not primary, and multitenant databases that are not containers. It then
 * opens a connection and queries v$pgastat. For version 11 or later it also reads memory_target
 * and sga_target from v$parameter and derives usage from them. The close helpers release the
 * result set, statement and connection, again in the finally block.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * PGA memory measures for an Oracle server: current PGA size (MB),
 * PGA cache hit percentage and PGA usage percentage.
 * From Oracle 11g onwards the usage is computed against
 * memory_target minus sga_target.
 */

class OraPgaTest extends GenericTest {

    private String oraSid = "";
    private String userName = "";
    private String passwd = "";
    /**
     * Defaults to 8, which makes computeMeasures log and return without a measure until a version
     * of 9 or more is read.
     */
    private int  oraVersion;     
    private boolean isFirstTime = true;
    private boolean errorOccured = false;
    private boolean isOracle12c=false;
		private boolean isCDB=false;
		/**
		 * Throttles the PDB skip message to the first skipped call and then every fourth one,
		 * counting as in a reset-to-zero-then-increment cycle.
		 */
		private int msgLogCounter=0;
		private boolean isMultitenantDb=false;
		private boolean  isDataguardEnabled = false;
		/**
		 * Stays true, so the Data Guard and version lookups repeat on each call, until a version
		 * list with at least three entries is found.
		 */
		private boolean isInitCheckNeeded=true;
    
    public OraPgaTest(String argv[]) {
	    super(argv);
	    setMeasureCount(3);	    	    
	    userName =getValueForParam("user");
	    passwd =getValueForParam("password");
	    // used for obtaining ORACLE SID
	    oraSid = getValueForParam("info");  
            // Null, or the literal "NULL" or "none" in any case, becomes an empty string before
            // being passed to the connection calls.
            if((userName == null)||(userName.equalsIgnoreCase("NULL"))||(userName.equalsIgnoreCase("none"))){
                    userName = "";
            }
            if((passwd == null)||(passwd.equalsIgnoreCase("NULL"))||(passwd.equalsIgnoreCase("none"))){
                    passwd = "";
            }
            if((oraSid == null)||(oraSid.equalsIgnoreCase("NULL"))||(oraSid.equalsIgnoreCase("none"))){
			oraSid = "";
		    }
	    setSid(oraSid);
	    oraVersion = 8; //default version.
	    isNewDynamicInfoTest = true;
	}


    /**
     * *
     * Take oracle pga values.
     * set the oracle PGA value for each of the metrics
     * 
     */
    public void computeMeasures(Hashtable hashtable) {

      if(isInitCheckNeeded){
        isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity, this.targetHost, this.portNo, this.oraSid, this.userName, this.passwd, this.debug,this.reportingName);
				ArrayList tempAL=new ArrayList();
				// Keyed by reportingName:sid; entry 0 is the major version as an Integer, and
				// entries 1 and 2 are "true"/"false" CDB and multitenant flags.
				tempAL=ConnectionManager.getOracleVersionDetail(this.reportingName+":"+this.oraSid);
				if(tempAL!=null && tempAL.size()>2){
						int tempVersion=(Integer)tempAL.get(0);
						if(((String)tempAL.get(1)).equalsIgnoreCase("true"))
								isCDB=true;
						if(tempVersion>=12){
								isOracle12c=true;
								if(((String)tempAL.get(2)).equalsIgnoreCase("true"))
										isMultitenantDb=true;
						}
						oraVersion=tempVersion;
                isInitCheckNeeded=false;
				}else{
						String errorMsg = "Failed to find the Oracle version detail for targetHost:"+this.targetHost+" reportingName :"+this.reportingName + " Port :" + portNo + " SID :" + oraSid;
						logToErrorFile("Error  :", entity, errorMsg);
				}
      }
			
        // With Data Guard available, the status entry under reportingName:sid is read; a null or
        // empty table or entry returns without a measure.
        if(isDataguardEnabled){
					Hashtable ht=new Hashtable();
					ht = ConnectionManager.getDataGuardStatus(this.entity, this.targetHost, this.portNo, this.oraSid, this.userName, this.passwd, this.debug,this.reportingName);
					if(ht==null || ht.size()==0){
							return ;
					}
					ArrayList tempAL=new ArrayList();
					tempAL=(ArrayList)ht.get(this.reportingName+":"+this.oraSid);
					if(tempAL==null || tempAL.size()<=0){
							return;
					}
					// Index 2 holds the role and index 3 the open status; a database that is not
					// primary and only mounted is skipped for this call.
					String dbRole=(String)tempAL.get(2);
					String dbStatus=(String)tempAL.get(3);
					if(!dbRole.equalsIgnoreCase("PRIMARY") && dbStatus.equalsIgnoreCase("MOUNTED")){
						return;
					}
        }
			
	ResultSet pgaMemorySet = null;
        // The three self-joined v$pgastat rows give the target (a), the amount in use (b) and the
        // hit percentage (c); column 4 is in-use over target, e.g. 300 MB of 1200 MB gives 25.0.
        String queryString = 
           "select round(a.value/1024/1024,2) initial_pga_allocated_mb, round(b.value/1024/1024,2) current_pga_size_mb, c.value pga_hit_pct, round((b.value/a.value)*100,2) pga_usage_pct from v$pgastat a,v$pgastat b, v$pgastat c where a.name='aggregate PGA target parameter' and b.name='total PGA inuse' and c.name='cache hit percentage'";

        Connection conn;
        try {
						// Multitenant databases that are not containers are skipped before any
						// connection is opened.
						if(isMultitenantDb && !isCDB){
								if(msgLogCounter>3 || msgLogCounter==0){
					String errMsg = "OraPgaTest doesnot run for PDB : ";
					logToErrorFile("INFO", errMsg, "targetHost:"+this.targetHost+" reportingName :"+this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid);
										msgLogCounter=0;
								}
								msgLogCounter++;
								return;
						}
	    conn = ConnectionManager.getConnection(this.entity, this.targetHost, this.portNo, this.oraSid,this.userName, this.passwd,this.debug);             
        } catch (Exception ex) {
		ex.printStackTrace();
		logToErrorFile("[OraPgaTest] compute Measure()", "failed to connect database", ex.toString()); 
			return;
        }
        
	// A null connection is reported to stdout and the error file and ends the call; nothing has
	// been opened yet that needs closing.
	if(conn == null) {
		System.out.println("OraPgaTest Connection is null "+"targetHost:"+this.targetHost+" CurrentTime:"+new java.util.Date());
		String errMsg = "Connection is null "+"targetHost:"+this.targetHost+" reportingName :"+this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid;
		logToErrorFile( "Error  :", entity, errMsg);           
                return;
	}
	Statement stmt=null;
	try{
		stmt = conn.createStatement();
	}catch (Exception e){
		String errMsg = "OraPgaTest Failed to Create Statement "+"targetHost:"+this.targetHost+" reportingName :"+this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid;
		logToErrorFile("Error :", errMsg,e.toString());
		e.printStackTrace();
		closeConn(conn); 
		return;
	}	
		
        try {             

		// Versions 8 and below, including the default when no version was read, produce no
		// measure.
		if (oraVersion <= 8) {
				    if(errorOccured == false){
					String errorMsg = "Support from oracle version 9 and above";
					String errorDetail = "the oracle server "+ this.reportingName +" is " + oraVersion + " ";
					logToErrorFile("OraPgaTest:",errorMsg, errorDetail);
				    }


	    closeStmt(stmt);
						closeConn(conn); 
	    return;
		}

		String maxPgaAllocated="";
		String targetPgaAllocated="";
		double memTargetSize=0;
		double sgaTargetSize=0;

		// Both targets are read in MB on the same statement, and each result set is closed before
		// the next query; a missing row leaves the value at 0.
		if(oraVersion >= 11){
			String memorySGAsizeQuery = "select round(VALUE/1024/1024,2) memory_target_SIZE_MB from v$parameter where name='memory_target'";

			String sgaSizeQuery="select round(VALUE/1024/1024,2) SGA_target_SIZE_MB from v$parameter where name='sga_target'";

										pgaMemorySet = stmt.executeQuery(memorySGAsizeQuery);
										while (pgaMemorySet.next()) {
												memTargetSize=pgaMemorySet.getDouble(1); 
										}
										closeRs(pgaMemorySet);
										pgaMemorySet=null;
										pgaMemorySet = stmt.executeQuery(sgaSizeQuery);
										while (pgaMemorySet.next()) {
												sgaTargetSize=pgaMemorySet.getDouble(1);
										}
										closeRs(pgaMemorySet);
										pgaMemorySet=null;

		}	
		
		pgaMemorySet = stmt.executeQuery(queryString);

		// -5 marks usage as unknown; on version 11 or later it stays -5 unless memory_target
		// exceeds sga_target.
		double PgaUsage = -5;
		while (pgaMemorySet.next()) {
		    ArrayList pgaResult = new ArrayList();
		    // Column 2 of the query is the current PGA size in MB and column 3 the cache hit
		    // percentage.
		    double currentPgaMb = pgaMemorySet.getDouble(2);
		    double cacheHitPct = pgaMemorySet.getDouble(3); 
		    if(oraVersion >= 11){
			// Usage is in-use over memory_target minus sga_target, e.g. 200 MB in use with targets
			// of 2000 and 1200 gives 200/800*100 = 25.0.
			double memsgadiff=memTargetSize - sgaTargetSize;
			if(memsgadiff > 0){
							PgaUsage = currentPgaMb/(memsgadiff)*100;
			}
		     }else{
				// Before version 11 the query's own column 4, in-use over the aggregate target, is
				// used.
				PgaUsage = pgaMemorySet.getDouble(4); 
		     }
		    
					// Three values per row, in the order size, hit percentage, usage, matching
					// setMeasureCount(3).
					pgaResult.add(new Double(currentPgaMb));
					pgaResult.add(new Double(cacheHitPct));
		    pgaResult.add(new Double(PgaUsage));

		    addNewMeasure(pgaResult);
        	}

				closeRs(pgaMemorySet);
				closeStmt(stmt);
				closeConn(conn);
                
        } catch (Exception e) {
            e.printStackTrace();
		String errMsg = entity+" ComputeMeasures() exception while uploading "+"targetHost:"+this.targetHost+" reportingName :"+this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid;
		logToErrorFile("Error  :", errMsg, e.toString());          
            System.out.println("Exception Occured in OraPgaTest.computeMeasures():" + e.toString());	   
        }finally{
				try {
						closeRs(pgaMemorySet);
						closeStmt(stmt);
						closeConn(conn);
				}catch(Exception e){
						e.printStackTrace();
				}
		}
    }

    
    /**
     * Parses a string into a double.
     *
     *   @param  in_tsSize the string to parse
     *
     *   @return the parsed value, or -5 if the string is not a number
     */     
    public double  stringToDouble(String in_tsSize ){            
        // Null input also yields -5, because parseDouble throws NullPointerException and the same
        // handler catches it.
        double retValue = -5;
        try{
	    retValue=	Double.parseDouble(in_tsSize);
	}  catch (Exception e){
	    retValue=-5;
	}	
      return (retValue);
    }


    /**
     * Discards close errors silently, while the statement and connection helpers print the stack
     * trace.
     */
    private void closeRs(ResultSet rs){
				try{
						if(rs !=null ){
								rs.close();
								rs=null;
						}
				} catch(Exception e){
				}
		}
		private void closeStmt(Statement st){
				try{
						if(st !=null ){
								st.close();
								st=null;
						}
				} catch(Exception e){
						e.printStackTrace();
				}catch(Throwable e){
						e.printStackTrace();
				}
		}
		private void closeConn(Connection conn){
				try{
						if(conn !=null ){
								conn.close();
								conn=null;
						}
				} catch(Exception e){
						e.printStackTrace();
				}catch(Throwable e){
						e.printStackTrace();
				}
		}

    /**
     * Runs one collection pass with an empty parameter table, taking its configuration from the
     * command-line arguments.
     */
    public static void main(String[] args) {
        Hashtable ht = new Hashtable();
 	new  OraPgaTest(args).computeMeasures(ht);
    }
}
