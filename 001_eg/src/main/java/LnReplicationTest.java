import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This test collects DB replication stats from a Lotus Notes server.
 *
 */
public class LnReplicationTest extends EgSnmpGenericTest {
  // OID prefix of the Lotus Notes Replication Cluster Table
  private static String lnReplicaClusterOID = ".1.3.6.1.4.1.334.72.1.1.5.6";

  // number of measures
  private static int MEASURES_COUNT = 10;

  /* Each OID queried has the lnReplicaClusterOID prefix set above */

  // globals for the previous iteration stats
  double prevReplicationSuccessful = -5;
  /**
   * All previous values start at -5, so the first run reports -5 for every rate.
   */
  double prevReplicationFailed = -5;
  double prevDocsAdded = -5;
  double prevDocsDeleted = -5;
  double prevDocsUpdated = -5;
  double prevBytesRcvd = -5;
  double prevBytesSent = -5;

  // Constructor
  public LnReplicationTest(String [] args){
    super(args);
    // set number of total measures
    super.setMeasureCount(MEASURES_COUNT);

    this.isDynamicInfoTest = true;
  }

  /**
   * Function desc: Get a valid replication stats value
   *
   * @param index: rhs[index] - value of the OID at lhs[index]
   * @return double - value for the OID if valid data, invalid data otherwise
   */
  private double getValue(int index) {
    // invalid data and error return value
    double val = -5;

    try {
      // A missing or unparseable value gives -5. That -5 is stored as the previous value, which
      // makes the next run's rate -5 too.
      val = Double.parseDouble(rhs[index]);
    } catch (Exception e) {
      return val;
    }

    return val;
  }


  /**
   * Function desc: Calculates rate/sec for the OID measure
   *
   * @param val - current iteration stats for the OID
   * @param oldStats - prev iterations stats for the OID
   * @return double - rate of the OID (per second)
   */
  private double calculateRate(double val, double oldStats) {
    // NOT_INITIALIZED flag set to -5
    double ratePerSecond = -5;


    // AGENT is down or PREV = INVALID DATA
    if(oldStats < 0) return ratePerSecond;

    // A counter reset gives a negative difference, which is reported as -5 below. A
    // timeSinceLastTest of 0 or less also leaves the rate at -5.
    double rateCnt = val - oldStats;

    // compute the rate only if timeSinceLastTest is known
    if(timeSinceLastTest > 0)
      ratePerSecond = rateCnt/timeSinceLastTest;

    // Calculated rate < 0 is not valid
    if(ratePerSecond < 0) ratePerSecond = -5;

    return ratePerSecond;
  }

  /**
   * Function desc: Collects required replication stats and populate
   * required results in ArrayList.
   *
   * @return void
   */
  public void computeMeasures(Hashtable arg) {
    // INVALID DATA or POSSIBLE AGENT down =  -5
    double replicationSuccessful_f = -5;
    double replicationFailed_f = -5;
    double docsAdded_f = -5;
    double docsDeleted_f = -5;
    double docsUpdated_f = -5;
    double repQ_f = -5;
    double ndbReplicaDbs_f = -5;
    double repSuccPcnt_f = -5;
    double dbBytesRcvd_f = -5;
    double dbBytesSent_f = -5;

    // get the stats for replication related OIDs only
    if(runSnmpCmdForOid(lnReplicaClusterOID)) {
      // check for OID returned
      for(int i = 0; i < lhs.length; i++) {
        // Each value is matched by its exact OID suffix under the table prefix. The suffixes
        // returned by the walk are assumed to be relative to that prefix, and suffixes that are
        // not listed are ignored.
        if(lhs[i].equals("15.0")) {
          // rate ops: replicationSuccessful
          // add current stats to database measure at index = 0
          double replicationSuccessful_c = getValue(i);
          replicationSuccessful_f = calculateRate(replicationSuccessful_c, prevReplicationSuccessful);

          // update stats in prev buffer replicationSuccessful
          prevReplicationSuccessful = replicationSuccessful_c;
        }
        else if(lhs[i].equals("4.0")) {
          // rate ops: replicationFailed
          // add current stats to database measure
          double replicationFailed_c = getValue(i);
          replicationFailed_f = calculateRate(replicationFailed_c, prevReplicationFailed);

          // update stats in prev buffer prevReplicationFailed
          prevReplicationFailed = replicationFailed_c;
        }
        else if(lhs[i].equals("1.0")) {
          // rate ops: docsAdded
          double docsAdded_c = getValue(i);
          docsAdded_f = calculateRate(docsAdded_c, prevDocsAdded);

          // update stats in prev buffer prevDocsAdded
          prevDocsAdded = docsAdded_c;
        }
        else if(lhs[i].equals("2.0")) {
          // rate ops: docsDeleted
          double docsDeleted_c = getValue(i);
          docsDeleted_f = calculateRate(docsDeleted_c, prevDocsDeleted);

          // update stats in prev buffer prevDocsDeleted
          prevDocsDeleted = docsDeleted_c;
        }
        else if(lhs[i].equals("3.0")) {
          // rate ops: docsUpdated
          double docsUpdated_c = getValue(i);
          docsUpdated_f = calculateRate(docsUpdated_c, prevDocsUpdated);

          // update stats in prev buffer prevDocsUpdated
          prevDocsUpdated = docsUpdated_c;
        }
        else if(lhs[i].equals("17.0")) {
          // simple measures: repQ (replication queue)
          // add current stats to database measure
          repQ_f = getValue(i);
        }
        else if(lhs[i].equals("16.0")) {
          // simple measures: ndbReplicaDbs (replication databses)
          // add current stats to database measure
          ndbReplicaDbs_f = getValue(i);
        }
        else if(lhs[i].equals("10.0")) {
          // simple measures: repSuccPcnt (success percentage)
          // add current stats to database measure
          repSuccPcnt_f = getValue(i);
        }
        else if(lhs[i].equals("13.0")) {
          // rate ops: dbBytesRcvd_f (bytes received)
          double dbBytesRcvd_c = getValue(i);
          dbBytesRcvd_f = calculateRate(dbBytesRcvd_c, prevBytesRcvd);
          // Dividing by 1000 turns bytes per second into thousands of bytes per second; the -5
          // marker is skipped so it stays -5.
          if (dbBytesRcvd_f >= 0)
            dbBytesRcvd_f = dbBytesRcvd_f/1000;       //converting to kbps

          // update stats in prev buffer prevBytesRcvd
          prevBytesRcvd = dbBytesRcvd_c;
        }
        else if(lhs[i].equals("14.0")) {
          // rate ops: dbBytesSent_f (bytes sent)
          double dbBytesSent_c = getValue(i);
          dbBytesSent_f = calculateRate(dbBytesSent_c, prevBytesSent);
          if (dbBytesSent_f >= 0)
            dbBytesSent_f = dbBytesSent_f/1000;  //converting to kbps

          // update stats in prev buffer prevBytesSent
          prevBytesSent = dbBytesSent_c;
        }
      }
    }
    // Get ready the Measures ArrayList
    ArrayList temps = new ArrayList(MEASURES_COUNT);
    // The order must match MEASURES_COUNT and the registered measure order. A failed walk still
    // adds one row, with every value at -5.
    temps.add(new Double(replicationSuccessful_f));
    temps.add(new Double(replicationFailed_f));
    temps.add(new Double(docsAdded_f));
    temps.add(new Double(docsDeleted_f));
    temps.add(new Double(docsUpdated_f));
    temps.add(new Double(repQ_f));
    temps.add(new Double(ndbReplicaDbs_f));
    temps.add(new Double(repSuccPcnt_f));
    temps.add(new Double(dbBytesRcvd_f));
    temps.add(new Double(dbBytesSent_f));

    // add measures to the test's result
    addNewMeasure(temps);
  }

}
