/*
 * Queries gv$instance over a cluster connection and turns each returned instance row into a detail
 * line and four numeric measures. The constructor reads and normalises the connection parameters
 * and loads the shared field separator once. computeMeasures then opens a connection through
 * ConnectionManager, reads each row into ddList and instanceList, derives the counts from them and
 * hands the four values to addNewMeasure. OraRacClstrStTest_DD later reads the public ddList to
 * upload the detail lines, and freeTest replaces it with an empty list.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;

/**
 *This is the main class which process the OraRACClstrSt Monitor
 */

public class OraRacClstrStTest extends GenericTest
{

    private String oraSid = "";
    private String username = "";
    private String password = "";
    /**
     * Shared by every instance of this class and empty until the first constructor loads it; it
     * separates the five fields of each ddLine.
     */
    private static String fieldSep = new String("");
    /**
     * Lock object used only to guard the one-time load of fieldSep.
     */
    private static String sync0 = new String("x");
    private String ddLine = "";
    private boolean service = true;
    private String serviceName = "";
    /**
     * True until the first pass that reaches the measure step; that pass reports -5 for all four
     * measures instead of the computed values.
     */
    private boolean isFirstTime = true;
    /**
     * Detail lines, one per gv$instance row read; computeMeasures only appends, so lines build up
     * across passes until freeTest replaces the list.
     */
    public ArrayList ddList = new ArrayList();
    /**
     * Distinct instance ids seen. Because it is a set, a repeated id is counted once, and nothing
     * in this class clears it.
     */
    private HashSet instanceList = new HashSet();

    public OraRacClstrStTest(String p_args[])
    {
        super(p_args);
        // Four measures, added in this order: instances, nodes, not available, percent available.
        setMeasureCount(4);

        username = getValueForParam("username");
        password = getValueForParam("password");
        oraSid = getValueForParam("orasid");
        serviceName = getValueForParam("servicename");

        // A null value, or "NULL" or "none" in any case, means no value; username, password and
        // oraSid each become empty strings before the connection call.
        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
            username = "";
        }
        if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
            password = "";
        }

        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }

        // An absent or empty service name sets the service flag to false, and that flag is passed
        // to getOraClstrConn.
        if (serviceName==null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()==0) {
            service = false;
        }

        isNewDynamicInfoTest=true;

        // Double-checked load. The outer test skips the lock once the separator is set, and the
        // inner test stops a thread that waited on sync0 from loading it a second time.
        if(fieldSep.length() == 0 )
        {
            synchronized(sync0)
            {
                if(fieldSep.length() == 0)
                {
                    EgTesterInfo tInfo=new EgTesterInfo("agent");
                    fieldSep = tInfo.getDDSeparator1();
                }
            }
        }
        needAgentlessDD=true;
    }

    public void computeMeasures(Hashtable params)
    {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        double availableNode=-5;
        double availableInstance=-5;
        double notAvailableNode=-5;
        double avaliablePercent=-5;
        
        String instanceId = "";
        String instanceName = "";
        String hostName = "";
        String status = "";
        String startupTime = "";
        /**
         * Select 'DB0'|| inst_id,INSTANCE_NAME,host_name,status,startup_time
         */

        //add the measure
        ArrayList measureList = new ArrayList();

        // Each row's first column is 'DB0' joined to inst_id, so inst_id 2 yields the id DB02.
        String SQLQuery = "select 'DB0'||inst_id,INSTANCE_NAME,host_name,status,startup_time from gv$instance";

        try
        {
            System.out.println("OraRacClstrStTest before getting connection targetHost:"+targetHost+" CurrentTime:"+new Date());
            // A failure to connect ends the pass with no measures added.
            conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service,serviceName, username, password, debug);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return;
        }

        if(conn==null)
        {
            System.out.println("Connection is null OraRacClstrStTest targetHost:"+targetHost+" CurrentTime:"+new Date());
            return;
        }
        
        System.out.println("OraRacClstrStTest connection is established targetHost:"+targetHost+" CurrentTime:"+new Date());
        
        
        try
        {
        	stmt = conn.createStatement();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return;
        }
        
        System.out.println("OraRacClstrStTest statement is created targetHost:"+targetHost+" CurrentTime:"+new Date());
        
        try
        {
        	System.out.println("OraRacClstrStTest before executing query targetHost:"+targetHost+" CurrentTime:"+new Date());
            rs = stmt.executeQuery(SQLQuery);
            System.out.println("OraRacClstrStTest after executing query targetHost:"+targetHost+" CurrentTime:"+new Date());
            while(rs.next())
            {
            	instanceId = rs.getString(1);
            	instanceName = rs.getString(2);
            	hostName = rs.getString(3);
            	status = rs.getString(4);
            	startupTime = rs.getString(5);
            	
            	instanceList.add(instanceId);
            	// Fields are joined in query order: id, instance name, host, status, startup time.
            	ddLine = instanceId+fieldSep+instanceName+fieldSep+hostName+fieldSep+status+fieldSep+startupTime;
            	ddList.add(ddLine);
             }
            
            // With an empty ddList and instanceList and three rows that carry three distinct ids,
            // availableNode and availableInstance are both 3, notAvailableNode is 0 and the
            // percentage is 100. With no rows, both counts are 0 and the percentage is NaN,
            // because 0.0/0.0 in double arithmetic does not throw.
            availableNode = (double)ddList.size();
            availableInstance = (double)instanceList.size();
            notAvailableNode = availableInstance - availableNode;
            avaliablePercent = (availableNode/availableInstance)*100;
            
           // The first pass still adds a full set of four values, so the measure count stays at
           // four.
           if(isFirstTime==true)
           {
        	    measureList.add(new Double(-5));
        	    measureList.add(new Double(-5));
        	   	measureList.add(new Double(-5));
        	   	measureList.add(new Double(-5));
        	  isFirstTime = false;
           }
           else
           {
        	   measureList.add(new Double(availableInstance));
        	   measureList.add(new Double(availableNode));
        	   measureList.add(new Double(notAvailableNode));
        	   measureList.add(new Double(avaliablePercent));
           }
            
            addNewMeasure(measureList);

            // The finally block closes these again. JDBC close on an already closed object has no
            // effect.
            closeRs(rs);
            closeStmt(stmt);
            closeConn(conn);
        }
        catch(Exception e)
        {
            // Any failure while reading rows skips addNewMeasure, but the finally block still
            // closes all three resources.
            System.out.println("Exception Occured in OraRacClstrStTest.computeMeasures():"+e.toString());
            e.printStackTrace();
            return;
        }
        finally
        {
            closeRs(rs);
            closeStmt(stmt);
            closeConn(conn);
        }
    }

    /**
     * Close errors are swallowed. Setting rs to null clears only this method's parameter, not the
     * caller's variable.
     */
    private void  closeRs(ResultSet rs)
    {
        if(rs != null)
        {
            try{rs.close();rs = null;}catch(Exception ignore){}
        }
    }

    /**
     * Exceptions and other Throwables from close are printed and not rethrown, so cleanup never
     * ends computeMeasures with an error.
     */
    private void closeStmt(Statement stmt)
    {
        if(stmt != null)
        {
            try
            {
                stmt.close();stmt = null;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            catch(Throwable e) {e.printStackTrace();}
        }
    }

    private void closeConn(Connection conn)
    {
        if(conn != null)
        {
            try
            {
                conn.close();
                conn = null;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            catch(Throwable e) {e.printStackTrace();}

        }
    }
    /**
     * Replacing ddList drops the detail lines of earlier passes; instanceList and isFirstTime keep
     * their values.
     */
    public void freeTest()
    {
       ddList = new ArrayList();
    }


    /**
     * Runs a single pass. The empty Hashtable is passed as params, which computeMeasures does not
     * read.
     */
    public static void main(String arg[]){
        Hashtable measures = new Hashtable();

        OraRacClstrStTest test = new OraRacClstrStTest(arg);
        
        test.computeMeasures(measures);
    }
            }
