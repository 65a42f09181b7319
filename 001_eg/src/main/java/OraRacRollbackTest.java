/*
 * Reports, for each Oracle cluster instance, undo-segment wait activity relative to logical reads
 * since the previous call, as two percentages: system undo waits and undo waits. computeMeasures
 * reads cumulative wait counts for four undo classes from gv$waitstat, and the summed db block
 * gets and consistent gets from gV$SYSSTAT, both keyed by a DB0-prefixed instance number. It then
 * diffs them against the five prev* tables kept from the last call and afterwards replaces those
 * tables with the current ones, so the object must be reused across calls to produce values. An
 * instance that lacks any counter, or has any counter lower than before, reports -1 for both
 * measures.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class OraRacRollbackTest extends GenericTest {
    //Variables Declaration
    
    private String oraSid                       =   "";
    private String userName                     =   "";
    private String userPasswd                   =   "";
   
    private boolean service                     =   true;
    private String serviceName                  =   "";

    /**
     * Cumulative counters from the previous call, one table per counter, each mapping an instance
     * label to a one-element list; all five are replaced together after each call's loop.
     */
    private Hashtable prevSysUndoHeader        =   new Hashtable();
    private Hashtable prevSysUndoBlock         =   new Hashtable();
    private Hashtable prevUndoHeader           =   new Hashtable();
    private Hashtable prevUndoBlock            =   new Hashtable();
    private Hashtable prevSumHash                      =   new Hashtable();

    //Constructor
    public OraRacRollbackTest(String[] args){
        super(args);
        // Two values per instance, added in this order: the system undo percentage, then the undo
        // percentage.
        setMeasureCount(2);
        isDynamicInfoTest = true;
        this.oraSid = this.getValueForParam("orasid");
        this.userName = this.getValueForParam("username");
        if(this.userName == null){
            this.userName= this.getValueForParam("user");
        }
        this.userPasswd = this.getValueForParam("password");
        this.serviceName = this.getValueForParam("servicename");
        String debug1 =this.getValueForParam("debug");
        if( debug1 == null){
            this.debug = false ;
        }
        // Only true or yes, in any case, turns debugging on; any other non-null value leaves debug
        // as it was.
        if( (debug1 != null) && ( (debug1.equalsIgnoreCase("true")) || (debug1.equalsIgnoreCase("yes")) ) ){
            this.debug = true ;
        }

        if(this.oraSid == null){
            this.oraSid = this.getValueForParam("sid");
        }
        // A value of null, NULL, none or empty means no user name and is stored as the empty
        // string; the SID and password get the same treatment.
        if( (this.userName == null) || (this.userName.equalsIgnoreCase("NULL") ) ||     (this.userName.equalsIgnoreCase("none")) || (this.userName.length() == 0) ){
            this.userName = "";
        }
        if( (this.oraSid == null) || (this.oraSid.equalsIgnoreCase("NULL")) || (this.oraSid.equalsIgnoreCase("none")) || (this.oraSid.length() == 0) ){
            this.oraSid = "";
        }
        if( (this.userPasswd == null) || (this.userPasswd.equalsIgnoreCase("NULL")) || (this.userPasswd.equalsIgnoreCase("none")) || (this.userPasswd.length() == 0) ){
            this.userPasswd = "";
        }
        // A blank service name sets service to false for the getOraClstrConn call.
        if( (this.serviceName == null) || (this.serviceName.equalsIgnoreCase("NULL")) || (this.serviceName.equalsIgnoreCase("none")) || (this.serviceName.length() == 0) ){
            this.service = false;
        }
    }
        
    //compute Measures
    public void computeMeasures(Hashtable params) {
        // These locals are shared across instances in the loop below. An instance missing a
        // current or previous value is reported with -1 for both percentages.
        double systemUndoHeader 		= 0;
        double systemUndoBlock = 0;
        double undoHeader = 0;
        double undoBlock = 0;
        double sumStart = 0;
        double preSysUndoHeader 	= 0;
       	double preSysUndoBlock = 0;
	    double preUndoHeader = 0;
        double preUndoBlock = 0;
        double preSumStart = 0;

        double systemUndo = 0;
        double undo = 0;            
        double predictedRollbackPct = 0;
        double actualRollbackPct = 0;
        double systemUndoDiffBlocks = 0;
        double undoDiffBlocks = 0;
        double sumDiff = 0;
        
        // Instance labels come only from the wait-class query, so an instance that appears only in
        // the reads query gets no measure.
        HashSet allInstances = new HashSet();
	    Hashtable sysUndoHeaderHash        =   new Hashtable();
        Hashtable sysUndoBlockHash     =   new Hashtable();
        Hashtable undoHeaderHash    =   new Hashtable();
        Hashtable undoBlockHash    =   new Hashtable();
        Hashtable sumHash = new Hashtable();
        // Labels are DB0 followed by inst_id, such as DB01, so both queries yield the same key for
        // one instance.
        String query = "select class, count,'DB0'||inst_id from gv$waitstat where class in ('system undo header', 'system undo block', 'undo header', 'undo block')";
        // Sums db block gets and consistent gets per instance; this total is the denominator of
        // both percentages.
        String query2 = "SELECT sum(value),'DB0'||inst_id FROM gV$SYSSTAT WHERE name in ('db block gets', 'consistent gets')group by inst_id";
        Connection  dbConnection = null;
        Statement   stmt = null;
        ResultSet   rs = null;

        
        try {
        	System.out.println("OraRacRollbackTest before getting connection targetHost:"+this.targetHost+" CurrentTime:"+ new java.util.Date());
            dbConnection = ConnectionManager.getOraClstrConn(this.entity, this.targetHost, this.portNo,this.oraSid, this.service, this.serviceName, this.userName,this.userPasswd,this.debug);
            if(dbConnection == null){
	            System.out.println("Connection is null OraRacRollbackTest targetHost:"+this.targetHost+ " CurrentTime:"+ new java.util.Date());
                // Returning here skips the loop, so the prev* tables keep their older values for
                // the next call.
                return;
            }
            System.out.println("OraRacRollbackTest connection is established targetHost:"+this.targetHost+ " CurrentTime:"+ new java.util.Date());
            stmt = dbConnection.createStatement();
            System.out.println("OraRacRollbackTest statement is created targetHost:"+this.targetHost+" CurrentTime:"+ new java.util.Date());
            System.out.println("OraRacRollbackTest before executing query1 targetHost:"+this.targetHost+" CurrentTime:"+ new java.util.Date());

            rs = stmt.executeQuery(query);
            
            System.out.println("OraRacRollbackTest after executing query1 targetHost:"+this.targetHost+ " CurrentTime:"+ new java.util.Date());
            while( rs.next() ){
                String className  =   rs.getString(1);
                String instance  =   rs.getString(3);
                
                allInstances.add(instance);
                // Case-insensitive matching sends each row's count to the table for its class; the
                // query asks only for these four classes.
                if(className.equalsIgnoreCase("system undo header")){
                    systemUndoHeader = rs.getDouble(2);
                    ArrayList tempList = new ArrayList();
                    tempList.add(new Double(systemUndoHeader));
                    sysUndoHeaderHash.put(instance,tempList);
                }
                else if(className.equalsIgnoreCase("system undo block")){
                    systemUndoBlock	= rs.getDouble(2);
                    ArrayList tempList = new ArrayList();
                    tempList.add(new Double(systemUndoBlock));
                    sysUndoBlockHash.put(instance,tempList);

                }
                else if(className.equalsIgnoreCase("undo header")){
                    undoHeader = rs.getDouble(2);
                    ArrayList tempList = new ArrayList();
                    tempList.add(new Double(undoHeader));
                    undoHeaderHash.put(instance,tempList);
                }
                else if(className.equalsIgnoreCase("undo block")){
                    undoBlock = rs.getDouble(2);
                    ArrayList tempList = new ArrayList();
                    tempList.add(new Double(undoBlock));
                    undoBlockHash.put(instance,tempList);
                }
            }

            // The first result set and statement are closed before the same connection runs the
            // second query; setting them to null means a failure before they are reassigned leaves
            // nothing from the first query for the finally block.
            closeRS(rs);closeST(stmt);
            rs = null;stmt = null;
            // A failure in the second query is caught here, so the wait counts still reach the
            // loop; sumHash then lacks those instances and they report -1.
            try {
                if (dbConnection == null){ return; }
                stmt = dbConnection.createStatement();
                System.out.println("OraRacRollbackTest before executing query2 targetHost:"+this.targetHost+ " CurrentTime:"+ new java.util.Date());
                rs = stmt.executeQuery(query2);
                System.out.println("OraRacRollbackTest before executing query2 targetHost:"+this.targetHost+ " CurrentTime:"+ new java.util.Date());
                while( rs.next() ){
                    sumStart = rs.getDouble(1);
                    String instance  =   rs.getString(2);
                    ArrayList tempList = new ArrayList();
                    tempList.add(new Double(sumStart));
                    sumHash.put(instance,tempList);
                }
                // The connection can close before the computation because the loop below uses only
                // the collected tables.
                closeRS(rs);closeST(stmt);closeConn(dbConnection);
            }catch(Exception e){e.printStackTrace();}
            
        }
        catch(Exception e) 
        {
            e.printStackTrace();
        }

        try {
            Iterator iterator1 =(allInstances.iterator());
            while (iterator1.hasNext()) {
                String str = (String)iterator1.next();
                ArrayList tempList = new ArrayList();
                // Each instance reads its current and previous values from the ten tables; a null
                // means that counter was not collected in that call.
                ArrayList temp1 = (ArrayList)sysUndoHeaderHash.get(str);
				ArrayList temp2 = (ArrayList)sysUndoBlockHash.get(str);
                ArrayList temp3 = (ArrayList)undoHeaderHash.get(str);
                ArrayList temp4 = (ArrayList)undoBlockHash.get(str);
                ArrayList temp5 = (ArrayList)sumHash.get(str);
                ArrayList temp6 = (ArrayList)prevSysUndoHeader.get(str);
                ArrayList temp7 = (ArrayList)prevSysUndoBlock.get(str);
                ArrayList temp8 = (ArrayList)prevUndoHeader.get(str);
                ArrayList temp9 = (ArrayList)prevUndoBlock.get(str);
                ArrayList temp10 = (ArrayList)prevSumHash.get(str);
                
                // The locals are overwritten only when both the current and the previous value
                // exist; otherwise missing forces -1 below, so stale values left from another
                // instance never reach the result.
                if(temp1 != null && temp6 != null){
                    systemUndoHeader = ((Double)temp1.get(0)).doubleValue();
                    preSysUndoHeader = ((Double)temp6.get(0)).doubleValue();
                }
                if(temp2 != null && temp7 != null){
                    systemUndoBlock = ((Double)temp2.get(0)).doubleValue();
                    preSysUndoBlock = ((Double)temp7.get(0)).doubleValue();
                }
                if(temp3 != null && temp8 != null){
                    undoHeader = ((Double)temp3.get(0)).doubleValue();
                    preUndoHeader = ((Double)temp8.get(0)).doubleValue();
                }
                if(temp4 != null && temp9 != null){
                    undoBlock = ((Double)temp4.get(0)).doubleValue();
                    preUndoBlock = ((Double)temp9.get(0)).doubleValue();
                }
                if(temp5 != null && temp10 != null){
                    sumStart = ((Double)temp5.get(0)).doubleValue();
                    preSumStart = ((Double)temp10.get(0)).doubleValue();
                }

                double systemUndoPct;
                double undoPct;
                boolean missing = temp1 == null || temp6 == null || temp2 == null || temp7 == null || temp3 == null || temp8 == null || temp4 == null || temp9 == null || temp5 == null || temp10 == null;
                // If any counter is missing or went backwards since the previous run, both
                // percentages are reported as -1.
                if( missing || preSysUndoHeader > systemUndoHeader || preSysUndoBlock > systemUndoBlock || preUndoHeader > undoHeader || preUndoBlock > undoBlock || preSumStart > sumStart){
                    systemUndoPct = -1;
                    undoPct = -1;
                }
                else{
                    // Worked example: system undo header rises by 3 and block by 2, undo header by
                    // 10 and block by 0, while gets rise by 1,000; systemUndoDiffBlocks is 5 and
                    // undoDiffBlocks is 10, giving 0.5 and 1.0 percent.
                    systemUndoDiffBlocks = systemUndoHeader - preSysUndoHeader + systemUndoBlock - preSysUndoBlock;
                    undoDiffBlocks = undoHeader - preUndoHeader + undoBlock - preUndoBlock;
                    sumDiff = sumStart - preSumStart;
                    // With no new reads, both percentages are 0, which also avoids dividing by
                    // zero. On the first run no previous values exist, so -1 is reported above.
                    if(sumDiff == 0) {
                        systemUndoPct = 0;
                        undoPct = 0;
                    }
                    else {
                        // The wait count is multiplied by 100 before dividing, so the result is a
                        // percentage of the logical reads in the interval.
                        systemUndoPct = (systemUndoDiffBlocks*100)/sumDiff;
                        undoPct = (undoDiffBlocks*100)/sumDiff;
                    }
                }
               
                tempList.add(new Double(systemUndoPct));
                tempList.add(new Double(undoPct));

                // Keyed by the instance label, such as DB01, in the same order as
                // setMeasureCount's two values.
                addNewMeasure(str,tempList);
            }
            // Copies of the current tables become the next call's baseline; this also runs after a
            // failed query, so whatever was collected becomes the baseline.
            prevSysUndoHeader = (Hashtable)sysUndoHeaderHash.clone();
            prevSysUndoBlock = (Hashtable)sysUndoBlockHash.clone();
            prevUndoHeader	 = (Hashtable)undoHeaderHash.clone();
            prevUndoBlock	 = (Hashtable)undoBlockHash.clone();
            prevSumHash          = (Hashtable)sumHash.clone();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            // On the normal path these objects were already closed; under JDBC, closing them again
            // has no effect.
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
                if (dbConnection != null){
                    dbConnection.close();
                }

            }catch (SQLException sqle) {
                System.out.println("Could not connect to the database(2) in OraRacRollbackTest: "+sqle.getMessage());
            }
        }

    } //end of the method

    //close resultset
    void closeRS(ResultSet _rs_) {
        // Closes the result set and ignores any exception, so the cleanup that follows still runs.
        try {
            if (_rs_ != null) { _rs_.close(); }
        }
        catch (Exception e) {}
        finally {
            _rs_ = null;
        }
    }

    // close Statement
    void closeST(Statement _st_) {
        // Closes the statement and ignores any exception, so the cleanup that follows still runs.
        try {
            if (_st_ != null) { _st_.close(); }
        }
        catch (Exception e) {}
        finally {
            _st_ = null;
        }
    }
    // close Connection
    void closeConn(Connection _conn_) {
        // Closes the connection and ignores any exception, so the computation that follows still
        // runs.
        try {
            if (_conn_ != null) { _conn_.close(); }
        }
        catch (Exception e) {}
        finally {
            _conn_ = null;
        }
    }

    //Main Function
    public static void main(String[] args) {
        // A fresh object has empty prev* tables, so this single call reports -1 for every
        // instance.
        OraRacRollbackTest obj = new OraRacRollbackTest(args);
        obj.computeMeasures(new Hashtable());
    }

}
