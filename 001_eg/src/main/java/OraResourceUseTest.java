/*
 * Reads the session and process limits from the v$resource_limit view and reports one five-value
 * measure per resource: initial allocation, current use, peak use, limit and percent of the limit
 * in use. Before querying, computeMeasures learns whether data guard is available and, from
 * ConnectionManager's version list, whether the target is a container database and whether it is
 * multitenant. These flags pick the connection type and the query. A data-guard database whose
 * status list has a non-PRIMARY entry 2 and a MOUNTED entry 3 is skipped without measures.
 * addDefaultMeasure reports -5.0 values for both resources when no row comes back.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraResourceUseTest extends GenericTest{

    public String oraSid    = "";
    public String username  = "";
    public String password  = "";
    private boolean isOracle12c = false;
    private boolean checkOracleVersion = true;
    private boolean isCDB = false;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled  = false;
	private static final int i_measureCount = 5;
	/**
	 * Stays true until the version lookup returns at least three entries, so the data-guard check
	 * and the version lookup repeat on every call until then. isDataguardEnabled is set only
	 * inside that block, so it keeps its last value once this flag is cleared.
	 */
	private boolean isInitCheckNeeded = true;

    public OraResourceUseTest(String inputParams[])
	{
        super(inputParams);
        setMeasureCount(i_measureCount);
         // When no "username" parameter is given, the "user" parameter is used instead.
         username = getValueForParam("username");
		if(username == null)
		{
			username = getValueForParam("user");
		}
		password = getValueForParam("password");
		oraSid = getValueForParam("info");

        // A missing value, or "NULL" or "none" in any case, becomes an empty string, so later code
        // never receives null credentials or SID.
        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) 
			username = "";
		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) 
			password = "";
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) 
			oraSid = "";

        setSid(oraSid);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params)
	{
        /*1.Check the Dataguard is Availability
          2.If not Availability
                Get the connection from ConnectionManager
          3.If yes then Check the Dataguardstatus
                Get Dataguardstatus
                If
                    not the primary database and mounted -- exit
                else
                    proceed
                endif
        */

        if(isInitCheckNeeded) {
            isDataguardEnabled  = ConnectionManager.checkDataguardAvailability(entity,
					targetHost, portNo, oraSid, username, password, debug, reportingName);
                ArrayList oracleVersionDetailList    = new ArrayList();
                // The cached entry is keyed by reportingName + ":" + oraSid. Entry 0 is the
                // Integer version, entry 1 the CDB flag and entry 2 the multitenant flag, which is
                // why at least three entries are required.
                oracleVersionDetailList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);

                if(oracleVersionDetailList != null && oracleVersionDetailList.size() >2){
                    int             version         = (Integer)oracleVersionDetailList.get(0);
                    String          cdbVal          = (String)oracleVersionDetailList.get(1);

                    if(cdbVal.equalsIgnoreCase("true")){
                        isCDB = true;
                    }

                    // The multitenant flag is read only for version 12 and above; with version 11,
                    // isMultitenantDb stays false even if entry 2 is "true".
                    if(version >= 12){
                        isOracle12c = true;
                        String          multiTntVal     = (String)oracleVersionDetailList.get(2);
                        if(multiTntVal.equalsIgnoreCase("true")){
                            isMultitenantDb = true;
                        }
                    }

                    // Cleared only on success; a failed lookup is logged and the whole check runs
                    // again on the next call.
                    isInitCheckNeeded = false;
                } else {
                    logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                }
        }

        if(isDataguardEnabled) {
            Hashtable        dgArrTable     = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            // A missing or empty data-guard table, or a missing row for this database, ends the
            // call with no measures and no defaults.
            if(dgArrTable == null || dgArrTable.size() == 0) {
                return;
            }

            //Get Dataguardstatus
            ArrayList   list            = (ArrayList)dgArrTable.get(reportingName+":"+oraSid);



            if(list == null || list.size() <=0) {
                return;
            }

            String b_DGConfigEnabled      = (String)list.get(2);

            String b_DGDatabaseName      = (String)list.get(3);

            // With entry 2 "STANDBY" and entry 3 "MOUNTED" the call returns early; if entry 2 is
            // "PRIMARY", or entry 3 is anything else, the query runs.
            if(!b_DGConfigEnabled.equalsIgnoreCase("PRIMARY") && b_DGDatabaseName.equalsIgnoreCase("MOUNTED")) {
                return;
            }
        }

		String sqlStmt = "select resource_name,initial_allocation,current_utilization,max_utilization,limit_value from v$resource_limit where resource_name"+
						 " in ('sessions','processes') ";

		Connection  conn  = null;
		Statement   stmt  = null;
		ResultSet   rs    = null;
		try {
                    // A multitenant target that is not the container gets a service connection and
                    // a query narrowed to the 'sessions' row only.
                    if(isMultitenantDb && !isCDB){
                        conn= ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug);
                        sqlStmt = "select resource_name,initial_allocation,current_utilization,max_utilization,limit_value from v$resource_limit where resource_name"+
                                 " in ('sessions') ";
                    }else{
			conn= ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password,
												  debug);
                    }
			// With no connection the error is logged and nothing is reported, not even the
			// defaults.
			if(conn == null){
				logToErrorFile("Error  :", entity, "Connection is null targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				return;
			}

			// If statement creation fails, the connection is closed and the method returns; the
			// finally block still runs.
			try{
				stmt = conn.createStatement();
			} catch(Exception e) {
				logToErrorFile("Error :", "OraResourceUseTest Failed to Create Statement targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
				e.printStackTrace();
				try{
					if(conn != null)
						conn.close();
					return;
				} catch(Exception err) {
					return;
				}

			}
			rs = stmt.executeQuery(sqlStmt);

			String 			resourceName        = ""; 
			double 			initialAllocation   = -5.0; 
			double 			currentUtilization  = -5.0;
			double 			maxUtilization      = -5.0;
			double 			limitValue          = -5.0;
			double 			resourceUsePCT      = -5.0;

			ArrayList ar_list  = new ArrayList();
			
			// Each column is read as a string and parsed. The percent is current / limit * 100;
			// for example, 150 current against a limit of 600 gives 25.0. The list order is
			// initial, current, max, limit, percent.
			while(rs.next())
			{
				// A fresh list per row means each addNewMeasure call keeps its own values.
				ar_list  = new ArrayList();
				resourceName  = rs.getString(1);
				initialAllocation  = Double.parseDouble(rs.getString(2));
				currentUtilization = Double.parseDouble(rs.getString(3));
				maxUtilization     = Double.parseDouble(rs.getString(4));
				limitValue         = Double.parseDouble(rs.getString(5));
				resourceUsePCT     = (currentUtilization/limitValue)*100;

				ar_list.add(new Double(initialAllocation));
				ar_list.add(new Double(currentUtilization));
				ar_list.add(new Double(maxUtilization));
				ar_list.add(new Double(limitValue));
				ar_list.add(new Double(resourceUsePCT));
				addNewMeasure(resourceName,ar_list);
			}
			// ar_list is the last row's list, so it is empty only when the query returned no rows;
			// only then are the defaults reported.
			if(ar_list == null || ar_list.size()==0){
				addDefaultMeasure();
			}
		} catch(Exception e) {
				logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());

			System.out.println("Exception Occured in [" + getClass().getName() + "].computeMeasures():" + e.toString());
			e.printStackTrace();
			// After an exception the defaults are added only for a passive test. Rows reported
			// before the failure stay as they are.
			if (isPassive) {
				addDefaultMeasure();
			}
		}
		finally{
			// Resources are closed in the reverse of the order they were opened.
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
				if(conn != null) conn.close();
			} catch (Exception e) {
				System.out.println("Exception Occured in [" + getClass().getName() + "].computeMeasures() - finally block :" + e.toString());
			}
		}

	}
	
	/**
	 * One shared list of five -5.0 values is reported under both "sessions" and "processes".
	 */
	public void addDefaultMeasure() {
		ArrayList list = new ArrayList();
	    String resourceName         = "sessions";
        list.add(new Double(-5.0));
        list.add(new Double(-5.0));
        list.add(new Double(-5.0));
        list.add(new Double(-5.0));
        list.add(new Double(-5.0));

    	addNewMeasure(resourceName, list);

        String resourceName1         = "processes";

    	addNewMeasure(resourceName1, list);
	}

  
    /**
     * Runs a single measurement, using the command-line arguments as parameters.
     */
    public static void main(String[] args) {
        OraResourceUseTest oraResUseObj = new OraResourceUseTest(args);
        oraResUseObj.computeMeasures(new Hashtable());

    }

}
