/*
 * Turns cumulative commit and rollback counters from a database snapshot into per-interval rates
 * for each database row the snapshot returns. getTransactionStats runs the query, keeps the
 * previous counters per database in lastValues and derives three rates; computeMeasures then
 * reports each database's list through addNewMeasure. Because lastValues lives in the instance,
 * rates appear only from the second call on the same object; a database's first sample yields -5
 * for all three.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IBMDb2TransTest extends GenericTest
{

    /**
     * Three rates per database: committed, rolled back, and SQL-statement transactions.
     */
    private static final int MEASURES_COUNT = 3;
    private String user,password;
    private String dbName;
    /**
     * Maps each database name to its five previous raw counters in query column order,
     * COMMIT_SQL_STMTS through INT_DEADLOCK_ROLLBACKS; each list is updated in place every call.
     */
    private Hashtable lastValues;
    private ArrayList activeDatabases;
    private String db2Version = "8.1";

    public IBMDb2TransTest(String[] args)
    {
        super(args);
        setMeasureCount(MEASURES_COUNT);
        user = getValueForParam("user");
        password = getValueForParam("password");
        // Names the database to connect to; the loop keys each result row by its own DB_NAME, so
        // other names in the result are reported under those names.
        dbName = getValueForParam("database");

        lastValues = new Hashtable();
    }

    /**
     * Runs a single pass, so standalone every database reports -5 for all rates.
     */
    public static void main(String[] args)
    {
            IBMDb2TransTest dbtest = new IBMDb2TransTest(args);

            dbtest.computeMeasures(new Hashtable());
    }

    public void computeMeasures(Hashtable params)
    {
        // Null means no connection; an empty table means the query failed before any row or
        // returned none; either way nothing is reported.
        Hashtable rateTable = getTransactionStats();
        if(rateTable == null || rateTable.size() == 0)
        {
                    return;
        }
        Enumeration e = rateTable.keys();
        while (e.hasMoreElements())
        {
                // This local shadows the dbName field, which holds the database connected to.
                String dbName = (String) e.nextElement();
                ArrayList dbTransStats = (ArrayList) rateTable.get(dbName);

                if(activeDatabases.contains(dbName))
                {
                            addNewMeasure(dbName,dbTransStats);
                }
                else
                {
                            addNewMeasure(dbName,getNotAvailableMeasures());
                }

        }
    }

    public Hashtable getTransactionStats()
    {
        double committedTransactionRate = -5;
        double rollbackTransactionRate = -5;
        double sqlTransactionRate = -5;

        String query = null;

        Connection con = null;
        Statement st = null;
        ResultSet dbRs = null;
        Hashtable rates = new Hashtable();

        // A new connection on each call; it is closed after the finally block, once the statement
        // and result set are closed.
        DB2JdbcHelper helper = new DB2JdbcHelper(targetHost,portNo,user,password,dbName);
        con = helper.getConnection();
        if (con == null)
        {
                System.out.println("Error in getting database connection");
                return null;
        }
        String snapshotTable = helper.getDbSnapshotFunction(con);
        System.out.println("snapshotTable for "+entity+" = "+snapshotTable);

        query = "SELECT \tDB_NAME, COMMIT_SQL_STMTS, INT_COMMITS," +
            "ROLLBACK_SQL_STMTS,INT_ROLLBACKS,INT_DEADLOCK_ROLLBACKS FROM TABLE("+
            snapshotTable+") AS T";
        try
        {
            st = con.createStatement();
            dbRs = st.executeQuery(query);
            // Reset each call, so it lists only the databases in this snapshot.
            activeDatabases = new ArrayList();
            String database = null;
            while(dbRs.next())
            {
                double cmmitSqlStmts = 0;
                double intCommits = 0;
                double rolbackSqlStmts = 0;
                double intRolbacks = 0;
                double intDeadliRolbacks = 0;
                database = dbRs.getString("DB_NAME");
                cmmitSqlStmts = dbRs.getDouble("COMMIT_SQL_STMTS");
                intCommits = dbRs.getDouble("INT_COMMITS");
                rolbackSqlStmts = dbRs.getDouble("ROLLBACK_SQL_STMTS");
                intRolbacks = dbRs.getDouble("INT_ROLLBACKS");
                intDeadliRolbacks = dbRs.getDouble("INT_DEADLOCK_ROLLBACKS");

                activeDatabases.add(database);

                ArrayList l = (ArrayList)lastValues.get(database);

                // A first sample becomes the baseline and reports -5, as there is no earlier value
                // to subtract.
                if(l == null)
                {
                    // no previous sample for this database, so no rates yet
                    committedTransactionRate = -5;
                    rollbackTransactionRate = -5;
                    sqlTransactionRate = -5;
                    l = new ArrayList(5);
                    l.add(new Double(cmmitSqlStmts));
                    l.add(new Double(intCommits));
                    l.add(new Double(rolbackSqlStmts));
                    l.add(new Double(intRolbacks));
                    l.add(new Double(intDeadliRolbacks));
                }
                else
                {
                    double oldCmmitSqlStmts = 0;
                    double oldIntCommits = 0;
                    double oldRolbackSqlStamtes = 0;
                    double oldIntRolbacks = 0;
                    double oldIntDeadliRolbacks = 0;
                    oldCmmitSqlStmts = ((Double)l.get(0)).doubleValue();
                    oldIntCommits = ((Double)l.get(1)).doubleValue();
                    oldRolbackSqlStamtes = ((Double)l.get(2)).doubleValue();
                    oldIntRolbacks = ((Double)l.get(3)).doubleValue();
                    oldIntDeadliRolbacks = ((Double)l.get(4)).doubleValue();

                    if(timeSinceLastTest > 0)
                    {
                        // Explicit plus internal commits since the last sample, over
                        // timeSinceLastTest: 1000 to 1300 and 10 to 30 over 60 give (300 + 20) /
                        // 60 ≈ 5.33. A negative result, as when counters start again from zero,
                        // becomes -5.
                        committedTransactionRate = ((cmmitSqlStmts - oldCmmitSqlStmts)+(intCommits-oldIntCommits)) / timeSinceLastTest;
                    }
                    else
                    {
                        committedTransactionRate = -5;
                    }
                    if(committedTransactionRate < 0)
                    {
                        committedTransactionRate = -5;
                    }
                    if(timeSinceLastTest > 0)
                    {
                        // Adds explicit, internal and deadlock rollbacks since the last sample.
                        rollbackTransactionRate = ((rolbackSqlStmts - oldRolbackSqlStamtes)+(intRolbacks - oldIntRolbacks)+(intDeadliRolbacks
                        - oldIntDeadliRolbacks)) / timeSinceLastTest;
                    }
                    else
                    {
                        rollbackTransactionRate = -5;
                    }
                    if(rollbackTransactionRate < 0)
                    {
                        rollbackTransactionRate = -5;
                    }
                    if(timeSinceLastTest > 0)
                    {
                        // Counts only explicit commit and rollback statements, leaving out
                        // internal ones.
                        sqlTransactionRate = ((cmmitSqlStmts - oldCmmitSqlStmts)+(rolbackSqlStmts - oldRolbackSqlStamtes)) / timeSinceLastTest;
                    }
                    else
                    {
                        sqlTransactionRate = -5;
                    }
                    if(sqlTransactionRate < 0)
                    {
                        sqlTransactionRate = -5;
                    }
                    // The baseline advances even when a rate came out -5, so the next interval
                    // starts from this sample.
                    l.set(0,new Double(cmmitSqlStmts));
                    l.set(1,new Double(intCommits));
                    l.set(2,new Double(rolbackSqlStmts));
                    l.set(3,new Double(intRolbacks));
                    l.set(4,new Double(intDeadliRolbacks));
                }

                // Stores a new database's baseline; for a known one it puts back the same list.
                lastValues.put(database,l);

                ArrayList transactionStats = new ArrayList(3);

                transactionStats.add(new Double(committedTransactionRate));
                transactionStats.add(new Double(rollbackTransactionRate));
                transactionStats.add(new Double(sqlTransactionRate));

                rates.put(database,transactionStats);
            }
        }
        catch(Exception e)
        {
                System.out.println("Exception occured in IBMDb2TransTest "+e);
        }
        finally
        {
                // The statement is closed before its result set.
                helper.closeStatement(st);
                helper.closeResultSet(dbRs);
        }
        helper.closeConnection(con);

        return rates;
}
    /**
     * One -5 per measure, in the three-value shape of a rates list.
     */
    private ArrayList getNotAvailableMeasures()
    {
            ArrayList notAval = new ArrayList(MEASURES_COUNT);
            for(int i=0;i<MEASURES_COUNT;i++)
            {
                            notAval.add(new Double(-5));
            }
            return notAval;
    }
}
