/*
 * Collects undo statistics from every instance of an Oracle cluster by querying gv$undostat, and
 * reports each returned row as one set of five measures. The constructor reads the connection
 * parameters, turns "NULL", "none" and empty values into empty strings, and switches off
 * service-name connection when no service name is given. computeMeasures opens a cluster
 * connection through ConnectionManager, keeps up to four of the newest rows whose longest query
 * length is positive, and passes each row's numbers to addNewMeasure. main builds the test from
 * command-line arguments and runs one computation.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacUnsqIdTest extends GenericTest
{
    private String oraSid = "";
    private String userName = "";
    private String userPasswd = "";
    private boolean service = true;
    private String serviceName = "";
    /**
     * Connection, statement and result set are fields so the finally block in computeMeasures can
     * close whatever was opened before a failure.
     */
    Connection conn = null;
    Statement stmt=null;
    ResultSet rset=null;
    ArrayList measureList = null;


    public OraRacUnsqIdTest(String[] args)
    {
        super(args);
        // Five measures per row, matching the five values added to measureList in computeMeasures.
        setMeasureCount(5);
        isDynamicInfoTest = true;
        oraSid = getValueForParam("orasid");
        userName = getValueForParam("username");
        // "user" is accepted as a fallback parameter name when "username" is absent.
        if(userName == null)
        {
            userName = getValueForParam("user");
        }
        userPasswd = getValueForParam("password");
        serviceName = getValueForParam("servicename");
        String dbg = getValueForParam("debug");

        // debug is forced off only when the parameter is absent; any other value except "true" or
        // "yes" leaves the inherited setting unchanged.
        if(dbg == null)
        {
            debug = false;
        }

        if(dbg != null && (dbg.equalsIgnoreCase("true") || dbg.equalsIgnoreCase("yes")) )
         debug = true;

        if(oraSid == null)
        {
            oraSid = getValueForParam("sid");
        }

        // Absent values and the words "NULL" or "none", in any case, all become an empty string.
        if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") || (userName.length() == 0))
        {
            userName="";
        }
        if(oraSid == null || oraSid.equalsIgnoreCase("NULL")|| oraSid.equalsIgnoreCase("none") || (oraSid.length() == 0))
        {
            oraSid="";
        }
        if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none") || (userPasswd.length() == 0))
        {
            userPasswd="";
        }
        // serviceName keeps its raw value; only the service flag records that it is unusable.
        if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || (serviceName.length() == 0))
        {
            service = false;
        }
    }

    public void computeMeasures(Hashtable ht)
    {
        // Recent undo statistics per cluster instance from gv$undostat
        double dMaxQryLen = 0;
        double dActBlks = 0;
        double dUnExpBlks = 0;
        double dExpBlks = 0;
        double dTunedUndo = 0;

        // The inner query keeps rows with a positive longest-query length, newest interval first,
        // then by instance; rownum < 5 keeps at most four of them, and the outer ORDER BY sorts
        // those by the DB0-prefixed instance label, so instance 1 becomes DB01.
        String curRec = "select * from (select to_char(BEGIN_TIME,'YYMMDD:HH24MISS') TIME, 'DB0'||INST_ID DB, MAXQUERYID, MAXQUERYLEN, " +
                        "ACTIVEBLKS,UNEXPIREDBLKS, EXPIREDBLKS, TUNED_UNDORETENTION from "+
                        "gv$undostat where maxquerylen > 0 order by BEGIN_TIME desc, INST_ID) where rownum < 5 order by DB";
        if(debug)
        {
            System.out.println("OraRacUnsqIdTest.............." +curRec);
        }

        try
        {
            conn = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,userName, userPasswd,debug);

            // With no connection only a message is printed and no measures are reported for this
            // run.
            if(conn == null)
            {
                  System.out.println("Connection is null ");
            }
            else
            {
                stmt = conn.createStatement();
                rset = stmt.executeQuery(curRec);
                while(rset.next())
                {
                    // A fresh list for each row, so each addNewMeasure call gets its own list.
                    measureList =  new ArrayList();

                    // Column 1 is the formatted BEGIN_TIME and column 2 is the instance label;
                    // the key is built from those two.
                    String timeBio = (rset.getString(1)).trim();
                    String dbName = (rset.getString(2)).trim();
                    String info = timeBio.toUpperCase()+":"+dbName.toUpperCase();
                    String maxQryLen = rset.getString(4);
                    String actBlks = rset.getString(5);
                    String unExpBlks = rset.getString(6);
                    String expBlks = rset.getString(7);
                    String tunedUndo = rset.getString(8);

                    // A NULL column makes parseDouble throw; the catch below then ends the loop,
                    // and rows already reported stay reported.
                    dMaxQryLen = Double.parseDouble(maxQryLen);
                    dActBlks = Double.parseDouble(actBlks);
                    dUnExpBlks = Double.parseDouble(unExpBlks);
                    dExpBlks = Double.parseDouble(expBlks);
                    dTunedUndo = Double.parseDouble(tunedUndo);

                    // The order here, longest query, active, unexpired, expired blocks and tuned
                    // retention, must match the measure order.
                    measureList.add(new Double(dMaxQryLen)) ;
                    measureList.add(new Double(dActBlks)) ;
                    measureList.add(new Double(dUnExpBlks)) ;
                    measureList.add(new Double(dExpBlks)) ;
                    measureList.add(new Double(dTunedUndo)) ;

                    if(debug)
                    {
                    System.out.println("[OraRacUnsqIdTest]:====>info:==" + timeBio+"_"+dbName);
                    System.out.println("[OraRacUnsqIdTest]:====>maxQryLen:=="+ maxQryLen);
                    System.out.println("[OraRacUnsqIdTest]:====>actBlks:=="+ actBlks);
                    System.out.println("[OraRacUnsqIdTest]:====>unExpBlks:=="+ unExpBlks);
                    System.out.println("[OraRacUnsqIdTest]:====>expBlks:=="+ expBlks);
                    System.out.println("[OraRacUnsqIdTest]:====>tunedUndo:=="+ tunedUndo);
                    System.out.println("[OraRacUnsqIdTest]:====>measureList:=="+measureList);
                    }
                    // The key joins the formatted begin time and the instance label with an
                    // underscore, so each instance in each interval gets a separate key.
                    addNewMeasure(timeBio+"_"+dbName, measureList);
                }
                // Closing here on the normal path is repeated in finally; closing an already
                // closed JDBC object has no effect.
                if(rset !=null) rset.close();
                if(stmt !=null) stmt.close();
                if(conn !=null) conn.close();
            }
        }
        catch(Exception exp)
        {
            // Any failure, including number parsing, is only printed, so the caller sees a run
            // with fewer or no measures.
            exp.printStackTrace();
        }
        finally
        {
            try
            {
                if(rset !=null) rset.close();
                if(stmt !=null) stmt.close();
                if(conn !=null) conn.close();
            }
            catch(SQLException exp)
            {
                System.out.println("Could not connect to the database(2): "+exp.getMessage());
            }
    }
  }
  
  public static void main(String args[])
  {
    OraRacUnsqIdTest  obj = new OraRacUnsqIdTest(args);
    Hashtable ht = new Hashtable();
    // The table is passed only to satisfy the signature; computeMeasures does not read it.
    obj.computeMeasures(ht);
  }
}
