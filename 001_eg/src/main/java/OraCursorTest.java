/*
 * Reports open-cursor usage for an Oracle database: the open cursor count and a ratio built from
 * the open_cursors limit and the user session count. Until it succeeds, each pass checks Data
 * Guard availability and reads the cached version detail to set the CDB and multitenant flags.
 * When Data Guard is enabled, a non-primary database in MOUNTED mode is skipped. A multitenant CDB
 * is skipped with a throttled log, a multitenant non-CDB uses a service connection, and any other
 * target uses a plain connection. Three queries then run on one statement and produce a two-value
 * measure list.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraCursorTest extends GenericTest
{

    private String oraSid, userName, userPasswd;

    /**
     * Column one is the "opened cursors current" statistic and column two is the open_cursors
     * parameter converted to a number.
     */
    private static String queryStmt  = " SELECT a.value,to_number(b.value)  "
                + "FROM v$sysstat a, v$parameter b  "
                + "WHERE a.name='opened cursors current' "
                + "and b.name='open_cursors'";

    /**
     * This count replaces the cursor value read by the first query.
     */
    private static String queryStmt3 = "SELECT count(*) from v$open_cursor";

    /**
     * Column three is the sum of active and inactive sessions that have a username, so sessions
     * with a null USERNAME are excluded.
     */
    private static String queryStmt2 = "SELECT x.user_active \"USER ACTIVE\", y.user_inactive \"USER INACTIVE\", x.user_active + y.user_inactive \"TOTAL SESSION\" FROM "
                + "( SELECT COUNT(*) AS USER_ACTIVE from v$session where status='ACTIVE' AND USERNAME IS NOT NULL) X, "
                + "(SELECT COUNT (*) AS USER_INACTIVE from v$session where status='INACTIVE' AND USERNAME IS NOT NULL) Y";

    /**
     * Reported when a value is unavailable; the constructor changes it to -5 for passive tests.
     */
    long        defValue = -1;
    private boolean isOracle12c     = false;
	private boolean isCDB 		    = false;
    /**
     * Counts consecutive CDB skips so the info message is not logged on every pass.
     */
    private int		msgLogCounter	= 0 ;

	private boolean isMultitenantDb	= false;
    private boolean isDataguardEnabled  = false;
    /**
     * Stays true until the version detail is found, so both the Data Guard check and the version
     * lookup repeat on every pass until then.
     */
    private boolean isInitCheckNeeded   = true;



    public static void main(String[] args)
    {
        new OraCursorTest(args).computeMeasures(new Hashtable());
    }

    public OraCursorTest(String[] args)
    {
        super(args);
        setMeasureCount(measureCount);

        userName = getValueForParam("username");
        if(userName == null)
            userName = getValueForParam("user");
        userPasswd = getValueForParam("password");
        // The SID comes from the "info" parameter, and unlike the other test an empty value is
        // kept as is.
        oraSid = getValueForParam("info");

        if(userName == null || userName.equalsIgnoreCase("NULL") ||
           userName.equalsIgnoreCase("none"))
            userName = "";
        if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL") ||
           userPasswd.equalsIgnoreCase("none"))
            userPasswd = "";
        if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
            oraSid = "";

		setSid(oraSid);

        isNewDynamicInfoTest = true;
        if(isPassive)
        {
            defValue = -5;     
        }
    }

    public void computeMeasures(Hashtable h)
    {

           if (isInitCheckNeeded)
           {
               isDataguardEnabled  = ConnectionManager.checkDataguardAvailability( this.entity,
                                                                                    targetHost,
                                                                                    portNo,
                                                                                    oraSid,
                                                                                    userName,
                                                                                    userPasswd,
                                                                                    debug,
                                                                                    reportingName
                                                                                  );

                ArrayList oracleVersionDetail = new ArrayList();
                // The detail is cached under reportingName:sid; index 0 holds the version as an
                // Integer, index 1 the CDB flag and index 2 the multitenant flag, both as strings.
                oracleVersionDetail = ConnectionManager.getOracleVersionDetail ( this.reportingName+":"+oraSid);

                if (oracleVersionDetail != null && oracleVersionDetail.size()>2)
                {
                    int versionNum = ( (Integer) oracleVersionDetail.get(0)).intValue();

					 if((((String) oracleVersionDetail.get(1)).equalsIgnoreCase("true")))
					 {
						 isCDB	= true;
					}

                    // The multitenant flag is read only for version 12 or later.
                    if (versionNum>=12)
                    {
                        isOracle12c   = true;
                        if((((String) oracleVersionDetail.get(2)).equalsIgnoreCase("true")))
                        {
                            isMultitenantDb =true;
                        }
                    }
                    isInitCheckNeeded   = false;
                }
                else
                {
                    // The init flag stays set, so the lookup is retried on the next pass.
                    logToErrorFile("Error  :", this.entity, "Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                }
           }                                       // end of isInitCheckNeeded

           // Should we collect the metrics for this instance
            if (isDataguardEnabled)
            {
                Hashtable dataGuardStatus = ConnectionManager.getDataGuardStatus(   this.entity,
                                                                                    targetHost,
                                                                                    portNo,
                                                                                    oraSid,
                                                                                    userName,
                                                                                    userPasswd,
                                                                                    debug,
                                                                                    reportingName
                                                                                );

                // Without a Data Guard status, no measure is reported this pass.
                if (dataGuardStatus ==null || dataGuardStatus.size() ==0)
                {
                    return;
                }

                ArrayList stateRel                  = (ArrayList) dataGuardStatus.get(this.reportingName+":"+oraSid);
                if(stateRel==null||stateRel.size()<=0)
                {
                    return;
                }

                // Index 2 of the status list holds the database role and index 3 the open mode.
                String databaseRole             =   (String)stateRel.get(2);
                String openMode                 =   (String)stateRel.get(3);
                // a mounted standby database is not queried
                if (!databaseRole.equalsIgnoreCase("PRIMARY")&&openMode.equalsIgnoreCase("MOUNTED"))
                {
                    return;
                }
            }                              // end of isDataguardEnabled


            ResultSet    rset    = null;
            Connection    conn    = null;
            Statement     st    = null;
            ArrayList        mval = new ArrayList();




        try
        {
				if(isMultitenantDb)
				{
					if(isCDB)
					{
						// Logs on the first skip and then on every fourth: counter 0 logs and
						// becomes 1, counts 1 to 3 stay silent, and 4 logs again after a reset.
						if(msgLogCounter>3|| msgLogCounter==0)
						{
							logToErrorFile( "INFO", "[OraCursorTest] doesnot run for CDB : ", "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
							msgLogCounter	= 0 ;
						}
						msgLogCounter++;
						return;
					}
					// A multitenant database that is not a CDB is reached through a service
					// connection.
					conn = ConnectionManager.getOraServiceConn(this.entity, targetHost,portNo, oraSid, userName, userPasswd,debug);
				}
				else
				{
					// Get the connection
					conn = ConnectionManager.getConnection(this.entity, targetHost,portNo, oraSid, userName, userPasswd,debug);
				}


            if(conn == null) 	
            {
                logToErrorFile("Error  :", this.entity, "Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                return;
            }

            //Get the statement
			try
			{
				st = conn.createStatement();
			}
            catch(Exception e)
            {
                // If the statement cannot be created, the connection is closed and no measure is
                // added.
                logToErrorFile("Error :", "OraCumLogonTest Failed to Create Statement reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());

				e.printStackTrace();
				try
				{
					if(conn!=null)
					{
						conn.close();						// Closing Connection Object
					}
				}
				catch(Exception ex)
				{}
				return;
			}

            // Execute for result
            rset = st.executeQuery(queryStmt);

            // The defaults remain if a query returns no rows, and when several rows come back the
            // last one wins.
            double curse = defValue, maxCurse = defValue;

            // sess stays 0 when the session query returns no row, which makes the ratio 0.
            double sess = 0;
            while(rset.next())
            {
                curse = rset.getDouble(1); 
                maxCurse = rset.getDouble(2); 
            }	rset.close(); 	

			rset = st.executeQuery(queryStmt2);
			while(rset.next())
			{
				sess = rset.getDouble(3);
			}
            rset.close();
			// the open cursor count is taken from v$open_cursor
			rset = st.executeQuery(queryStmt3);

            while(rset.next())
            {
                curse = rset.getDouble(1);
            }	rset.close();

			// Closing here happens before the arithmetic; finally closes the objects again and
			// ignores errors.
			st.close();
                conn.close();

            // The first value is the cursor count, or defValue when the count is negative.
            if(curse < 0)	
              mval.add(new Double(defValue));
            else
              mval.add(new Double(curse));

            // A negative count or limit reports defValue and a zero limit reports 0; otherwise
            // curse*100/(maxCurse*sess), so 300 cursors with a limit of 300 and 50 sessions gives
            // 2.0.
            if(maxCurse < 0 || curse < 0)
            {
                mval.add(new Double(defValue));
            }
            else if(maxCurse == 0)
            {
                mval.add(new Double(0));	
            }
            else
            {
                double modVal = 0;
                if(sess > 0)
                {
                    modVal = (curse * 100) / (maxCurse*sess);
                }
                mval.add(new Double(modVal));
            }

            // report measures
            addNewMeasure(mval);	
        }
        catch(Exception exe)
        {
            // Any failure is logged, resources are closed and errorMsg is set, and no measure is
            // added.
            logToErrorFile("Error :", "OraCumLogonTest computeMeasure() targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, exe.toString());
				
			exe.printStackTrace();
            if(rset != null)
            {
                try{rset.close();}catch(Exception ex){}
            }
            if(st != null)
            {
                try{st.close();}catch(Exception ex){}
            }
            if(conn != null)
            {
                try{conn.close();}catch(Exception ex){}
            }
            errorMsg = new String("Exception while executing  OraCursorTest for target: " + targetHost);
        }
        finally
        {
            // Closing the connection
            if(rset != null)
            {
                try{rset.close();}catch(Exception ex){}
            }
            if(st != null)
            {
                try{st.close();}catch(Exception ex){}
            }
            if(conn != null)
            {
                try{conn.close();}catch(Exception ex){}
            }
        }	
    }
}
