/*
 * Reports, for each of the 'redo allocation' and 'redo copy' latches in v$latch, the percentage of
 * misses and the percentage of immediate misses over the interval since the previous run. Each
 * computeMeasures call reads cumulative counters and subtracts the values kept in the four prev*
 * tables from the previous call. It adds one two-value measure row per latch, then stores the new
 * counters. The first call only seeds the tables, so every percentage it reports is defValue. A
 * one-time version check, a Dataguard role check and a pluggable-database check can each end a run
 * before any query, and any exception empties the tables so that the next run starts a fresh
 * baseline.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraLatchTest extends GenericTest
{
        private   String oraSid = null;
        private   String userName;
        private   String userPasswd;
     	/**
     	 * The five columns are read by position as name, gets, misses, immediate gets and
     	 * immediate misses, so the select list order must match getString(1) through getDouble(5).
     	 */
     	private static  String queryStmt = "SELECT name,gets,misses,immediate_gets,immediate_misses " +
                                                        " FROM v$latch WHERE name IN ('redo allocation','redo copy')";
        /**
         * Each of the four tables maps a latch name to the cumulative counter from the last
         * successful read, as a Double; all four are written together for each row and replaced
         * together on an exception.
         */
        private   Hashtable prevGets = new Hashtable();
        private   Hashtable prevMisses = new Hashtable();
        private   Hashtable prevImmGets = new Hashtable();
        private   Hashtable prevImmMisses = new Hashtable();
        /**
         * Reported for a percentage whenever a valid delta is missing, for example on the first
         * run or after a counter drops.
         */
        private double defValue = -5 ; 
        private boolean isOracle12c = false;
        private boolean isCDB = false;
	    /**
	     * Limits the PDB skip message: it is logged when the counter is 0 or above 3, then reset
	     * and incremented, so skips 1, 5, 9 and so on are logged and the three skips between them
	     * are not.
	     */
	    private int msgLogCounter = 0;
        private boolean isMultitenantDb = false;
        private boolean isDataguardEnabled = false;

        /**
         * Stays true until the version detail is read successfully, so a failed lookup is retried,
         * along with the Dataguard check, on the next call.
         */
        private boolean isInitCheckNeeded = true;
        /*
         * Public static void main() method: called for testing the test.
         */
        public static void main(String[] args)
        {
                // Runs one collection cycle with empty params, which only seeds the counter
                // tables.
                OraLatchTest c = new OraLatchTest(args);
                Hashtable test = new Hashtable();
                c.computeMeasures(test);
        }

        /*
         * Constructor: called for initialization of the test.
         */
        public OraLatchTest(String args[]) {
                super(args);
                setMeasureCount(measureCount);
                this.userName = getValueForParam("username");
                // "user" is read only when "username" is absent.
                if(this.userName == null) this.userName = getValueForParam("user");
                this.userPasswd = getValueForParam("password");
                this.oraSid = getValueForParam("info");

                // null, "NULL" and "none" all become the empty string, so the connection calls
                // below never receive null credentials or SID.
                if(this.userName == null || this.userName.equalsIgnoreCase("NULL") || this.userName.equalsIgnoreCase("none"))
           	     this.userName = "";
                if(this.userPasswd == null || this.userPasswd.equalsIgnoreCase("NULL") ||
                this.userPasswd.equalsIgnoreCase("none"))
                     this.userPasswd = "";
                if(this.oraSid == null || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none"))
                   this.oraSid = "";
	            this.setSid(oraSid);
				isNewDynamicInfoTest = true;
                if (isPassive)
                	defValue = -5.0;
        }

	    public void computeMeasures(Hashtable params)
	    {
			if(isInitCheckNeeded){
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
                ArrayList oracleVersionDetail = new ArrayList();
                // The list is read by position: index 0 is the version Integer, 1 the CDB flag and
                // 2 the multitenant flag as strings; with fewer than three entries an error is
                // logged and the check repeats next call.
                oracleVersionDetail =  ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
                if(oracleVersionDetail != null && oracleVersionDetail.size() > 2 )
                {
                    int dbVersion = 0;
                    dbVersion = (Integer) oracleVersionDetail.get(0);

                    if(((String)oracleVersionDetail.get(1)).equalsIgnoreCase("true"))
                            isCDB = true;

                    // The multitenant flag is taken into account only for version 12 or later.
                    if(dbVersion >=12)
                    {
                        isOracle12c = true;
                        if(((String)oracleVersionDetail.get(2)).equalsIgnoreCase("true"))
                             isMultitenantDb = true;
                        
                    }
                    isInitCheckNeeded =false;
                }
                else{
                    logToErrorFile("Error  :",entity,
                       new StringBuffer().append("Failed to find the Oracle version detail for targetHost:")
                            .append(targetHost).append(" reportingName :").append(reportingName)
                               .append(" Port :").append(portNo).append(" SID :").append(oraSid).toString());
                }
             
            }
           // When Dataguard is present, the run ends if no status is returned, or if the role is
           // not PRIMARY and the open mode is MOUNTED.
           if(isDataguardEnabled)
           {
               Hashtable dataguardStatusHash = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
               if(dataguardStatusHash==null || dataguardStatusHash.size()==0)
               {
                   return;
               }
               ArrayList dataGuardStatus = (ArrayList) dataguardStatusHash.get(reportingName+":"+oraSid);
               if(dataGuardStatus ==null || dataGuardStatus.size() <=0)
               {
                   return;
               }
               // The status list holds the role at index 2 and the open mode at index 3.
               String roleName = (String) dataGuardStatus.get(2);
               String openMode = (String) dataGuardStatus.get(3);   
               if(!roleName.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED"))
                    return;
               
           }

        	Connection con = null;
        	Statement stmt = null;
        	ResultSet rs = null;
			// A multitenant database whose CDB flag is false is not measured; the method returns
			// before any connection is opened.
			if(isMultitenantDb && !isCDB){
				
				if(msgLogCounter >3  || msgLogCounter == 0){
                    logToErrorFile("INFO","OraLatchTest doesnot run for PDB : "
                    ,new StringBuffer().append("targetHost:").append(targetHost).append(" reportingName :").append(reportingName)
                    .append(" Port :").append(portNo).append(" SID :").append(oraSid).toString());

					msgLogCounter = 0;
				}
				msgLogCounter++;
				return;
			}
        	try
        	{
				con = ConnectionManager.getConnection(entity,targetHost, portNo, oraSid,userName,userPasswd,debug);
                if(con ==null){
                     logToErrorFile("Error  :",entity,
                        new StringBuffer().append("Connection is null targetHost:").append(targetHost).append(" reportingName :")
                        .append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).toString());
                     return;
                }
                try
                {
                         // If this fails, the connection is closed here and the method returns;
                         // finally then attempts close again with its exception ignored.
                         stmt = con.createStatement();
                }
                catch(Exception e)
                {
                        logToErrorFile("Error :",new StringBuffer().append("OraLatchTest Failed to Create Statement targetHost:").append(targetHost)
                                .append(" reportingName :").append(reportingName).append(" Port :").append(portNo)
                                .append(" SID :").append(oraSid).toString(),e.toString());
                        e.printStackTrace();
                        try{
                                if(con!=null) con.close();
                        }
                        catch (Exception closeConException){}
                        return ;
                }

                rs = stmt.executeQuery(queryStmt);

                // One row comes back for each listed latch the view contains; a latch with no row
                // gets no measure.
                while (rs.next())
                {
                        String lName = rs.getString(1);
                        double cGets = rs.getDouble(2);
                        double cMisses = rs.getDouble(3);
                        double cImmGets = rs.getDouble(4);
                        double cImmMisses = rs.getDouble(5);

                        // -5 marks a delta as unavailable; it stays -5 for a latch seen for the
                        // first time, because no previous counter exists.
                        double dGets = -5;
                        double dMisses =-5;
                        double dImmGets =-5;
                        double dImmMisses =-5;
						double percentMisses = defValue;
						double percentImmMisses = defValue;

                        // Delta = current cumulative count minus the stored one, for example 15000
                        // - 13000 = 2000 gets.
                        if(prevGets.containsKey(lName))
                        {
                                double pGets = ((Double) prevGets.get(lName)).doubleValue();
                                dGets = cGets - pGets;
                                //A negative delta is reported as unavailable
                                if(dGets <  0) dGets = -5 ;
                        }

                        if(prevMisses.containsKey(lName))
                        {
                                double pMisses = ((Double) prevMisses.get(lName)).doubleValue();
                                dMisses = cMisses - pMisses;
                                //A negative delta is reported as unavailable
                                if(dMisses  < 0) dMisses = -5 ;
                        }

                        if(prevImmGets.containsKey(lName))
                        {
                                double pImmGets = ((Double) prevImmGets.get(lName)).doubleValue();
                                dImmGets = cImmGets - pImmGets;
                                if(dImmGets <  0) dImmGets = -5 ;
                        }

                        if(prevImmMisses.containsKey(lName))
                        {
                                double pImmMisses = ((Double) prevImmMisses.get(lName)).doubleValue();
                                dImmMisses = cImmMisses - pImmMisses;
                                if(dImmMisses < 0) dImmMisses = -5 ;
                        }

                        // Willing-to-wait miss percentage is misses/gets*100: 10 misses over 2000
                        // gets gives 0.5; zero gets with valid deltas gives 0 instead of dividing
                        // by zero.
                        if(dGets >= 0 && dMisses >= 0)
                        {
								if(dGets > 0)
                                	percentMisses = (dMisses*100)/dGets;
								else
									percentMisses = 0;
                        }

                        // The denominator is immediate gets plus immediate misses: 90 gets and 10
                        // misses give 10*100/100 = 10.
                        if(dImmGets >= 0 && dImmMisses >= 0)
                        {
                                double cur_val_ImmGets =  dImmGets + dImmMisses;
                               	if(cur_val_ImmGets > 0)
									percentImmMisses = (dImmMisses*100)/cur_val_ImmGets;
								else
									percentImmMisses = 0;
                        }

                        // Value order is percentMisses then percentImmMisses, the two values added
                        // for each latch name.
                        ArrayList Val = new ArrayList();

                        //Creating a Double Object for the Measured Value.
                        Double M1 = new Double(percentMisses);

                        //Add the Object to Measure List.
                        Val.add(M1);

                        //Creating a Double Object for the Measured Value.
                        Double M2 = new Double(percentImmMisses);

                        //Add the Object to Measure List.
                        Val.add(M2);

                        //Add the Measure List for this latch.
                        addNewMeasure(lName,Val);

                        //Remember the current counters for the next run
                        prevGets.put(lName,new Double(cGets));
                        prevMisses.put(lName,new Double(cMisses));
                        prevImmGets.put(lName,new Double(cImmGets));
                        prevImmMisses.put(lName,new Double(cImmMisses));

                }

                // finally closes these again, and any exception it raises is ignored.
                rs.close();
                stmt.close();
                con.close();

        	}
        catch (Exception e)
        {
		e.printStackTrace();
		logToErrorFile("Error  :", entity, 
                                new StringBuffer().append("ComputeMeasures() exception while uploading targetHost:").append(targetHost)
                                .append(" reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).toString());
        	if(rs !=null)  
                {
                        try {
                                rs.close();
                        } catch (Exception e2){}
                }
        	if(stmt!=null)  
                {
                        try {
                                stmt.close();
                        } catch (Exception e2){}
                }

                if(con!=null) 
                {
                         try {
                             con.close();
                         } catch (Exception e2) {}
                 }
				// Drops every baseline so that the next run reports defValue instead of deltas
				// spanning the failed interval.
				prevGets = new Hashtable();
        		prevMisses = new Hashtable();
        		prevImmGets = new Hashtable();
        		prevImmMisses = new Hashtable();
                errorMsg = new String ("Exception while executing  OraLatchTest for target: " + targetHost);
        }
        finally
        {
    	        // Also runs after the early returns inside try, closing whatever was opened.
    	        if(rs !=null)
                {
                        try {
                                rs.close();
                        } catch (Exception e2){}
                }
        	if(stmt!=null)
                {
                        try {
                                stmt.close();
                        } catch (Exception e2){}
                }

                if(con!=null)
                {
                         try {
                             con.close();
                         } catch (Exception e2) {}
                 }

        }
}
}
