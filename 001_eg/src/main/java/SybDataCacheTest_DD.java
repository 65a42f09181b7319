import com.eg.EgDbInfo;
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

//////////////////////////////////////////////////////////////
//Retrieves the per-pool details of a data cache from the server
//and uploads them, one line per pool size.
//
public class SybDataCacheTest_DD extends EgTest_DD {
    boolean uploadStatus = false;
    private String driver = "com.sybase.jdbc2.jdbc.SybDriver";

    // the test class that produces the raw data
    SybDataCacheTest dataCacheTest = null;

    public SybDataCacheTest_DD(String testName) {
        super(testName);
    }

    //uploads the first detail field (buffers grabbed) of each pool
    public void Buffers_grabbed_dd(String methodName, String measureName,
        String targetHost, String reportingName, String portNo,
        String siteName, String info, String msmtHost,
        String msmtTime, String state, EgTest myTest) {
            uploadSybDD(methodName, measureName,
            reportingName, portNo, siteName, info,
            msmtHost, msmtTime, state, myTest, 0);
    }

    //uploads the second detail field (buffers grabbed dirty) of each pool
    public void Buffers_grabbed_dirty_dd(String methodName, String measureName,
        String targetHost, String reportingName, String portNo,
        String siteName, String info, String msmtHost,
        String msmtTime, String state, EgTest myTest) {
        uploadSybDD(methodName, measureName,
        reportingName, portNo, siteName, info,
        msmtHost, msmtTime, state, myTest, 1);
    }

    //used by the 2 public methods above
    private void uploadSybDD(String uploadWebTestName, String uploadHost,
        String targetHost, String targetUser,
        String targetSect, String reportName, String measurePeriod,
        String dbPassword, String tempDir, EgTest myTest, int fieldIdx) {

            // Any failure here, including the cast of myTest, is printed and swallowed, so the
            // caller sees no error.
            try {

                //set the test class
                this.dataCacheTest = (SybDataCacheTest)myTest;

                //exit if unable to compute measures
                if (dataCacheTest.timeSinceLastTest < 0)
                    return;

                //the cache name, without its leading character
                String cacheName = reportName.substring(1);

                //update the cache data
                updateCacheDetails(cacheName);
                // Taken after the refresh; it is the divisor that turns each pool's count into a
                // rate.
                long chartPeriod = dataCacheTest.getProcRunPeriod(dataCacheTest.measurePeriod);

                Hashtable ht = (Hashtable)dataCacheTest.
                    ht_caches.get(cacheName);   //the cache details retrieved from the server
                if (ht == null)
                    return;

                //create the sorted key array
                ArrayList ar_keys = new ArrayList(ht.keySet());
                // Keys are Integer pool sizes, so the sort is numeric and lines go out smallest
                // pool first, e.g. 2 KB before 16 KB.
                Collections.sort(ar_keys);
                if (ar_keys == null)
                    return;

                //iterate through all the data fields
                int kb = 0;
                String cData = "";
                double lastFigure = 0;
                int keySize = ar_keys.size();

                if (keySize == 0)
                    return;

                for (int i=0; i<keySize; i++) {
                    kb = ((Integer)ar_keys.get(i)).intValue();
                    // Each pool list holds the two values after the key, so fieldIdx must be 0 or
                    // 1; the entries are the raw strings kept by updateCacheDetails.
                    cData = (String)((ArrayList)ht.get((Integer)ar_keys.get(i))).get(fieldIdx);

                    lastFigure = 0;

                    //format the field value as a rate over the run period
                    try {
                        // On a parse failure the raw string is uploaded unchanged; with
                        // chartPeriod 0 the unscaled figure is kept, e.g. 600 over a period of 60
                        // gives 10.
                        lastFigure = Double.parseDouble(cData);
                        if (chartPeriod != 0)   //guard
                            cData = EgDbInfo.formatValue("" + lastFigure/chartPeriod);
                    } catch (Exception e2) {}

                    //store the value
                    this.addLine(kb + " KB" + this.fieldSep + cData);
                }
                // Upload runs only when at least one pool line was added; an empty or absent cache
                // returns earlier with nothing sent.
                uploadStatus = uploadResults(uploadWebTestName, uploadHost,
                    targetHost, targetUser, targetSect,
                    reportName, measurePeriod, dbPassword, tempDir);
                if (uploadStatus) {
                    return;
                }
            }
        catch (Exception e) {
            e.printStackTrace();
        }
    }//uploadSybDD

    //update the data cache details from the ASE
    private void updateCacheDetails(String cacheName) {
        long lastExecTime = 0;

        //determine if the cache details need refreshing
        Long n = (Long)dataCacheTest.ht_lastExecTime.get(cacheName);
        // A first sighting records time 0, so the difference below exceeds the period and the
        // cache is queried at once.
        if (n == null)
            dataCacheTest.ht_lastExecTime.put(cacheName, new Long(0));
        else
            lastExecTime = n.longValue();
        //return if interval not reached
        if (System.currentTimeMillis()-lastExecTime < dataCacheTest.measurePeriod)
            return;

        //update the cache details
        Hashtable ht_cache = new Hashtable();   //temporary store for values

        // create the SybConnection object
        SybConnection conn = getConnection(dataCacheTest.targetHost, dataCacheTest.portNo,
            dataCacheTest.user, dataCacheTest.pwd);
        // With no connection the stored details and time stay as they were, so the next call tries
        // again.
        if (conn == null) {
            System.out.println("Sybase connection is null");
            return;
        }
        ResultSet rs = null;
        SybStatement stmt = null;
        String sql = "";
        try {
            stmt = (SybStatement)conn.createStatement();
            //get the server max page size
            int maxPgSize = 0;
            ResultSet rsPg = null;
            try {
                // The page size is optional: if the query fails or returns no row it stays 0 and
                // the procedure is called without it.
                rsPg = stmt.executeQuery("select @@maxpagesize");
                if (rsPg != null && rsPg.next())
                    maxPgSize = rsPg.getInt(1);
                closeRs(rsPg);
            } catch (Exception e3) {
                closeRs(rsPg);
            }

            // query the dd
            String sqlCacheName = cacheName.replace("'", "''");
            if (maxPgSize > 0)
                sql = "sp_egmonitor_dd 2,'" + sqlCacheName + "'," + maxPgSize;
            else
                sql = "sp_egmonitor_dd 2,'" + sqlCacheName + "'";
            rs = stmt.executeQuery(sql);

            // parse the server results
            if (rs.next()) {
                // Only the first column of the first row is read; it packs every pool as
                // "|"-separated rows.
                String data = rs.getString(1);
                if (data != null && data.trim().length() > 0) {
                    String datarow = "";    //a row of data to be parsed
                    StringTokenizer st2 = new StringTokenizer(data, "|");
                    // iterate each row returned
                    while (st2.hasMoreTokens()) {
                        //<key>,<value>,<value>
                        datarow = st2.nextToken();
                        if (datarow != null && datarow.trim().length() > 0) {
                            //parse chunks for ea row
                            StringTokenizer st3 = new StringTokenizer(datarow, ",");
                            // Rows without exactly three comma-separated parts are skipped, so
                            // each stored list has exactly two values.
                            if (st3.countTokens() == 3) {
                                //the first chunk (key value)
                                ArrayList ar_fields = new ArrayList(2);    //store the values
                                String d = "";
                                int key=0; //the key value
                                try {
                                    d = st3.nextToken();
                                    // An unparsable key stays 0 and the row is discarded below, as
                                    // is a real key of 0.
                                    key = Integer.parseInt(d);
                                } catch (Exception e3) {}

                                // the remaining tokens
                                while (st3.hasMoreTokens()) {
                                    d = st3.nextToken();
                                    if (d == null)
                                        d = "";
                                    ar_fields.add(d);
                                }

                                //store the values
                                if (key != 0) {
                                    // A repeated key replaces the earlier row for that pool size.
                                    ht_cache.put(new Integer(key), ar_fields);
                                }
                            }//if
                        }//if
                    }//while
                }//if
            }//if
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeRs(rs);
            closeStmt(stmt);
            closeConn(conn);
        }

        //store the details
        dataCacheTest.ht_caches.put(cacheName, ht_cache);
        //store the last check time
        long now = System.currentTimeMillis();

        // Set only after a connection was obtained, starting the wait before the next refresh.
        dataCacheTest.ht_lastExecTime.put(cacheName, new Long(now));

    }//updateCacheDetails

    //connect to the ASE
    //if fail then return null; else return the connection
    private SybConnection getConnection(String host, String port,
        String user, String pwd) {
        try {
            Class.forName(driver);
            String ConnStr = "jdbc:sybase:Tds:" + host + ":" + port;
            Properties connProps = new Properties();
            connProps.put("user", user);
            connProps.put("password", pwd);
            // Fixes the character set used for the session and the strings it returns.
            connProps.put("charset", "iso_1");
            connProps.put("IS_CLOSED_TEST", "INTERNAL");
            return (SybConnection)DriverManager.getConnection(ConnStr, connProps);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }//getConnection

    //close a rs obj if not null
    private void closeRs(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
                // Clearing the local parameter has no effect on the caller's reference.
                rs = null;
            } catch (Exception e) {}
        }
    }//closeRs

    //close a stmt obj if not null
    private void closeStmt(SybStatement stmt) {
        if (stmt != null) {
            try {stmt.close();stmt=null;}
            catch (Exception e) {e.printStackTrace();}
            catch (Throwable e) {e.printStackTrace();}
        }
    }//closeStmt

    //close a connection obj if not null
    private void closeConn(SybConnection conn) {
        if (conn != null) {
            try {conn.close();conn=null;}
            catch (Exception e) {e.printStackTrace();}
            catch (Throwable e) {e.printStackTrace();}
        }
    }//closeConn
}//SybDataCacheTest_DD
