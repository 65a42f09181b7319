/*
 * Turns cumulative DB2 statement counters, read per database from a Properties snapshot held in
 * perfdataHash under this test's port, into seven outputs per database: dynamic, select, failed
 * and update/insert/delete statement rates, and failed, DDL and update/insert/delete percentages.
 * executeTest first polls getLatestMeasures until the snapshot's modification time moves past
 * lastPropReadTime. For each listed database it then compares the new counters with the ones kept
 * from the previous run in parallel lists. Tracked databases that are not reported in this
 * snapshot are invalidated and dropped. Because of this, a database only gets real values from its
 * second processed snapshot onward.
 */
import java.util.ArrayList;
import java.util.Properties;

public class Db2SQLActivityTest extends EgDb2Test {
   
   /**
    * Modification time of the last snapshot processed; a snapshot whose time equals this one
    * counts as already seen.
    */
   private long lastPropReadTime = 0;
   /**
    * Databases tracked across runs; element i of each arr list below holds the counter last read
    * for element i here, so all seven lists must be added to, set and removed together.
    */
   private ArrayList<String> databases = new ArrayList<String>();
   private ArrayList<Double> arrDdlSql = new ArrayList<Double>();
   private ArrayList<Double> arrStaticSql = new ArrayList<Double>();
   private ArrayList<Double> arrDynamicSql = new ArrayList<Double>();
   private ArrayList<Double> arrFailedSql = new ArrayList<Double>();
   private ArrayList<Double> arrSelectSql = new ArrayList<Double>();   
   private ArrayList<Double> arrUidSql = new ArrayList<Double>();
   /**
    * Positions 0 to 6 of the seven values in each database result, matching numOutputFields.
    */
   private int dynamicSqlRateIndex = 0;
   private int selectSqlRateIndex = 1;
   private int failedSqlRateIndex = 2;
   private int uidSqlRateIndex = 3;
   private int pctFailedSqlIndex = 4;
   private int pctDdlSqlIndex = 5;
   private int pctUidSqlIndex = 6;
   private String instanceName;
   private String index;
   /**
    * Scratch copies of the stored counters for the database being processed; they are reloaded
    * from the arr lists before each use.
    */
   private double prevDynamicSql = 0; 
   private double prevStaticSql = 0; 
   private double prevSelectSql = 0; 
   private double prevUidSql = 0; 
   private double prevDdlSql = 0; 
   private double prevFailedSql = 0;
   
  
   /**
    * Runs the test ten times, ten seconds apart, so rates can appear from the second run on when
    * the snapshot changes between runs.
    */
   public static void main(String args[]) {
      System.out.println("Starting test ........");
      Db2SQLActivityTest test = new Db2SQLActivityTest(args);
      for ( int i =0; i < 10; i++) {
         test.executeTest();
         
         try { Thread.sleep(10000); } catch(Exception e) { }
      }
   }
   
   /** 
   	Constructor 
   	@param params The test parameters
    */
   public Db2SQLActivityTest(String[] params) {
      super(params);
      // One value per index constant declared above.
      numOutputFields = 7;
   }
   /**
   	Method to execute the test
    */
   public boolean executeTest() {
      // One flag per database already tracked, all false at first; a flag turns true when that
      // database appears in this snapshot, and databases whose flag stays false are removed at the
      // end.
      ArrayList<Boolean> dbFlag = new ArrayList<Boolean>();
      for ( int i = 0; i < databases.size(); i++) {
         dbFlag.add(new Boolean(false));
      }
      initTest();
      double dDdlSql = -1;
      double dStaticSql = -1;
      double dDynamicSql = -1;
      double dSelectSql = -1;
      double dFailedSql = -1;
      double uidSql = -1;
      double dRate = -1;
      double pctDdlSql = 0;
      double pctStaticSql = 0;
      double pctDynamicSql = 0;
      double pctSelectSql = 0;
      double pctFailedSql = 0;
      double pctUidSql = 0;
      Properties perfdata = new Properties();
      long lastModifiedTime = 0;
      long timeSinceLastMeasurement = 0;
      // Starts from the stored modification time and interval for this port; the interval is not
      // read again after the polling below.
      if (lastModifiedTimeHash.get(portNo) != null) {
         lastModifiedTime = ((Long)lastModifiedTimeHash.get(portNo)).longValue();
      }
      if (timeSinceLastReadHash.get(portNo) != null) {
         timeSinceLastMeasurement = ((Long)timeSinceLastReadHash.get(portNo)).longValue();
      }
      // Polls up to five times, one second apart. A stored time older than the last one processed
      // ends the run with the current results, and a newer one means fresh data and leaves the
      // loop.
      for (int i = 0 ; i < 5; i++) {
         getLatestMeasures(targetHost, portNo);
         if (lastModifiedTimeHash.get(portNo) != null) {
            lastModifiedTime = ((Long)lastModifiedTimeHash.get(portNo)).longValue();
         }
         if (lastPropReadTime > lastModifiedTime) {
            updateAllResultSets();
            return true;
         } else if (lastPropReadTime < lastModifiedTime) {
            break;
         }
         suspendForPeriod(1000);
      }
      // Five polls without a change mean no new snapshot, so the existing results are published
      // unchanged.
      if (lastPropReadTime == lastModifiedTime) {
         updateAllResultSets();
         return true;
      }
      // Marks this snapshot as processed so that the next call waits for a later one.
      lastPropReadTime = lastModifiedTime;
      
      // Prefix of every database result key; each key is this prefix, the instance name, a colon
      // and the database name.
      index = new StringBuffer().append(siteName).append(siteAndInfoSeparator).append(infoFieldSeparator).toString();
      String dbIndex = "";
      if(perfdataHash != null)
	      perfdata = (Properties)perfdataHash.get(portNo);

      // A snapshot with 15 or fewer properties is treated as incomplete and only republishes the
      // current results.
      if (perfdata != null && perfdata.size() > 15) {
         String numDbStr = perfdata.getProperty("numdb");
         int numDb = 0;
         // Without a database count nothing can be read, and returning false makes the tester log
         // an error.
         if (numDbStr == null || numDbStr.equals("")) {
            return false;
         } else {
            numDb = Integer.parseInt(numDbStr);
         }
         instanceName = perfdata.getProperty("instanceName");
         if ( instanceName == null || instanceName.equals("")) {
            instanceName = "NULL";
         }
         
         // Database i is named by the property "<i>dbName", and its counters by properties named
         // after the database followed by a counter label. A missing name or any missing counter
         // skips the database and leaves its flag false, so a tracked database is dropped below.
         for ( int i = 0; i < numDb; i++) {
            try {
               String databaseName = perfdata.getProperty(new StringBuffer().append(i).append("dbName").toString()); 
               if ( databaseName == null || databaseName.equals("")) {
                  continue;
               }
               dbIndex = new StringBuffer().append(index).append(instanceName).append(":").append(databaseName).toString();
               String l_dDdlSql = perfdata.getProperty(new StringBuffer().append(databaseName).append("DDLstatementsexecuted").toString());
               if ( l_dDdlSql == null || l_dDdlSql.equals("")) {
                 continue;
               }
               dDdlSql = Double.parseDouble(l_dDdlSql);
         		String l_dStaticSql = perfdata.getProperty(new StringBuffer().append(databaseName).append("Staticstatementsattempted").toString());
               if ( l_dStaticSql == null || l_dStaticSql.equals("")) {
                  continue;
               }
               dStaticSql = Double.parseDouble(l_dStaticSql);
               String l_dDynamicSql = perfdata.getProperty(new StringBuffer().append(databaseName).append("Dynamicstatementsattempted").toString());
               if ( l_dDynamicSql == null || l_dDynamicSql.equals("")) {
                  continue;
               }
               dDynamicSql = Double.parseDouble(l_dDynamicSql);
               String l_dFailedSql = perfdata.getProperty(new StringBuffer().append(databaseName).append("Failedstatementoperations").toString());
               if ( l_dFailedSql == null || l_dFailedSql.equals("")) {
                  continue;
               }
               dFailedSql = Double.parseDouble(l_dFailedSql);
               String l_dSelectSql = perfdata.getProperty(new StringBuffer().append(databaseName).append("SelectSQLstatementsexecuted").toString());
               if ( l_dSelectSql == null || l_dSelectSql.equals("")) {
                  continue;
               }
               dSelectSql = Double.parseDouble(l_dSelectSql);
               
               String l_uidSql = perfdata.getProperty(new StringBuffer().append(databaseName).append("Update/Insert/Deletestatementsexecuted").toString());
               if ( l_uidSql == null || l_uidSql.equals("")) {
                  continue;
               }
               
               uidSql = Double.parseDouble(l_uidSql);
               int dbListIndex = 0;
               // indexOf returns -1 for a database that is not tracked yet.
               if ((dbListIndex = databases.indexOf(databaseName)) == -1) {
                  /* This is a new database */
                  databases.add(databaseName);
                  // Appending keeps dbFlag aligned with databases, since the new database goes to
                  // the end of both.
                  dbFlag.add(new Boolean(true));
                  arrDdlSql.add(new Double(dDdlSql));
                  arrStaticSql.add(new Double(dStaticSql));
                  arrDynamicSql.add(new Double(dDynamicSql));
                  arrFailedSql.add(new Double(dFailedSql));
                  arrSelectSql.add(new Double(dSelectSql));
                  arrUidSql.add(new Double(uidSql));
                  
                  
                  // A first sighting has no previous counters, so all seven outputs are -1 and the
                  // counters become the baseline.
                  addValueToResultSet(dbIndex, dynamicSqlRateIndex,  -1);
                  addValueToResultSet(dbIndex, selectSqlRateIndex,  -1);
                  addValueToResultSet(dbIndex, failedSqlRateIndex,  -1);
                  addValueToResultSet(dbIndex, uidSqlRateIndex,  -1);
                  addValueToResultSet(dbIndex, pctFailedSqlIndex,  -1);
                  addValueToResultSet(dbIndex, pctDdlSqlIndex,  -1);
                  addValueToResultSet(dbIndex, pctUidSqlIndex,  -1);
                  
               } else {
                  dbFlag.set(dbListIndex, new Boolean(true));
                  // A negative timeSinceLastTest resets the baseline the same way as a new
                  // database instead of computing differences.
                  if (timeSinceLastTest < 0) {
                     arrDdlSql.set(dbListIndex, new Double(dDdlSql));
                     arrStaticSql.set(dbListIndex, new Double(dStaticSql));
                     arrDynamicSql.set(dbListIndex, new Double(dDynamicSql));
                     arrFailedSql.set(dbListIndex, new Double(dFailedSql));
                     arrSelectSql.set(dbListIndex, new Double(dSelectSql));
                     arrUidSql.set(dbListIndex, new Double(uidSql));
                     
                     addValueToResultSet(dbIndex, dynamicSqlRateIndex,  -1);
                     addValueToResultSet(dbIndex, selectSqlRateIndex,  -1);
                     addValueToResultSet(dbIndex, failedSqlRateIndex,  -1);
                     addValueToResultSet(dbIndex, uidSqlRateIndex,  -1);
                     addValueToResultSet(dbIndex, pctFailedSqlIndex,  -1);
                     addValueToResultSet(dbIndex, pctDdlSqlIndex,  -1);
                     addValueToResultSet(dbIndex, pctUidSqlIndex,  -1);
                  } else {
                     
                     prevDynamicSql = arrDynamicSql.get(dbListIndex).doubleValue();
                     prevSelectSql = arrSelectSql.get(dbListIndex).doubleValue();
                     prevDdlSql = arrDdlSql.get(dbListIndex).doubleValue();
                     prevStaticSql = arrStaticSql.get(dbListIndex).doubleValue();
                     prevFailedSql = arrFailedSql.get(dbListIndex).doubleValue();
                     prevUidSql = arrUidSql.get(dbListIndex).doubleValue();
                     
                     // The counters are cumulative, so each difference is the activity since the
                     // previous processed snapshot.
                     double dynamicSqlDiff =  dDynamicSql - prevDynamicSql;
                     double selectSqlDiff =  dSelectSql - prevSelectSql;
                     double staticSqlDiff =  dStaticSql - prevStaticSql;
                     double failedSqlDiff = dFailedSql - prevFailedSql;
                     double uidSqlDiff = uidSql - prevUidSql;
                     double ddlSqlDiff = dDdlSql - prevDdlSql;
                     
                     // Each rate is the counter difference divided by the interval read before
                     // polling. For example, 1000 to 1600 dynamic statements over an interval of
                     // 300 gives 2. A zero interval, or a negative difference such as after a
                     // counter drop, yields -1.
                     double l_dynamicRate = (timeSinceLastMeasurement > 0) ? dynamicSqlDiff / timeSinceLastMeasurement : -1;
	        				double dynamicSqlRate = l_dynamicRate < 0 ? -1 : l_dynamicRate;
	        				
                     double l_selectRate = (timeSinceLastMeasurement > 0) ? selectSqlDiff / timeSinceLastMeasurement : -1;
	        				double selectSqlRate = l_selectRate < 0 ? -1 : l_selectRate;

                     double l_uidRate = (timeSinceLastMeasurement > 0) ? uidSqlDiff / timeSinceLastMeasurement : -1;
	        				double uidSqlRate = l_uidRate < 0 ? -1 : l_uidRate;
	        				
                     double l_failedRate = (timeSinceLastMeasurement > 0) ? failedSqlDiff / timeSinceLastMeasurement : -1;
	        				double failedSqlRate = l_failedRate < 0 ? -1 : l_failedRate;
	        				
	        				pctFailedSql = 0;
	        				// Percentages are taken against static plus dynamic statements
	        				// attempted. With 50 static and 150 dynamic, 10 failed gives 100 * 10
	        				// / 200 = 5. When no statements were attempted, all three stay 0.
	        				double sqlDiff = staticSqlDiff + dynamicSqlDiff;
	        				if (sqlDiff > 0) {
	        				 	pctFailedSql = 100 * (failedSqlDiff / sqlDiff);
	        				}
	        				
	        				pctDdlSql = 0;
	        				if (sqlDiff > 0) {
	        				 	pctDdlSql = 100 * (ddlSqlDiff / sqlDiff);
	        				}

	        				pctUidSql = 0;
	        				if (sqlDiff > 0) {
	        				 	pctUidSql = 100 * (uidSqlDiff / sqlDiff);
	        				}

                     addValueToResultSet(dbIndex, dynamicSqlRateIndex,  dynamicSqlRate);
                     addValueToResultSet(dbIndex, selectSqlRateIndex,  selectSqlRate);
                     addValueToResultSet(dbIndex, failedSqlRateIndex,  failedSqlRate);
                     addValueToResultSet(dbIndex, uidSqlRateIndex,  uidSqlRate);
                     addValueToResultSet(dbIndex, pctFailedSqlIndex,  pctFailedSql);
                     addValueToResultSet(dbIndex, pctDdlSqlIndex,  pctDdlSql);
                     addValueToResultSet(dbIndex, pctUidSqlIndex,  pctUidSql);
                     
                     // Stores the current counters as the baseline for the next run, only after
                     // the outputs have been computed from the old ones.
                     arrDdlSql.set(dbListIndex, new Double(dDdlSql));
                     arrStaticSql.set(dbListIndex, new Double(dStaticSql));
                     arrDynamicSql.set(dbListIndex, new Double(dDynamicSql));
                     arrFailedSql.set(dbListIndex, new Double(dFailedSql));
                     arrSelectSql.set(dbListIndex, new Double(dSelectSql));
                     arrUidSql.set(dbListIndex, new Double(uidSql));

                  }
               }
            
            } catch(Exception e) {
               // A counter that fails to parse sets an error message and reports -1 for this
               // database. Parsing happens before the flag is set, so a tracked database that
               // fails to parse is dropped below.
               System.out.println(e);
               this.errorMsg = new String("Performance output file corrupted");
					addValueToResultSet(dbIndex, dynamicSqlRateIndex,  -1);
					addValueToResultSet(dbIndex, selectSqlRateIndex,  -1);
					addValueToResultSet(dbIndex, failedSqlRateIndex,  -1);
					addValueToResultSet(dbIndex, uidSqlRateIndex,  -1);
					addValueToResultSet(dbIndex, pctFailedSqlIndex,  -1);
					addValueToResultSet(dbIndex, pctDdlSqlIndex,  -1);
					addValueToResultSet(dbIndex, pctUidSqlIndex,  -1);
               updateAllResultSets();
            }
         }
         
         // Publishes the results, then drops every tracked database not flagged in this snapshot.
         updateAllResultSets();
         for ( int i = 0 ; i < dbFlag.size(); i++) {
            if ( dbFlag.get(i).booleanValue() == false ) {
               String dbName = databases.get(i);
               // The result key is rebuilt from the current prefix and instance name, then the
               // database is removed from all parallel lists.
               invalidateIndex(new StringBuffer().append(index).append(instanceName).append(":").append(dbName).toString());
               databases.remove(i);
               dbFlag.remove(i);
               arrDdlSql.remove(i);
      		   arrStaticSql.remove(i);
      		   arrDynamicSql.remove(i);
      		   arrFailedSql.remove(i);
      		   arrSelectSql.remove(i);
      		   arrUidSql.remove(i);
      		   // Steps back because the removal shifts the next element into position i.
      		   i--;
               
            }
         }
         return true;
      }
      else {
         updateAllResultSets();
         return true;
      }
      
   }     
}
