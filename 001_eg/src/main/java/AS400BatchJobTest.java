import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SystemStatus;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Monitors number of System Batch Jobs
 */


public class AS400BatchJobTest
        extends GenericTest {
    private String userID = null;
    private String password = null;
    private String system = null;

    public AS400BatchJobTest(String[] args) {
        super(args);
        isNewDynamicInfoTest = true;

        system = getValueForParam("ServerName");
        userID = getValueForParam("UserID");
        password = getValueForParam("Password");
        setMeasureCount(measureCount);


    }


    public static void main(String[] args) {
        AS400BatchJobTest Test = new AS400BatchJobTest(args);
        Test.computeMeasures(new Hashtable());
    }


    /**
     * Disconnects the COMMAND service on both the normal path and the exception path.
     */
    public void computeMeasures(Hashtable Hash) {


        com.ibm.as400.access.AS400 s = null;

        try {

            s = AS400Helper.getAS400Instance(system, userID, password, this);
            // getAS400Instance returns null on missing credentials or on connect failure, and that
            // case produces no measures at all.
            if (s == null) {
                return;
            }
            SystemStatus ss = new SystemStatus(s);
            // Caching is enabled so that the getters below read from one snapshot rather than
            // querying separately for each call.
            ss.setCaching(true);


            if (ss.isCaching()) {


                double totJobRunning = ss.getBatchJobsRunning();
                double totJobPrintWait = ss.getBatchJobsEndedWithPrinterOutputWaitingToPrint();
                double totJobEnd = ss.getBatchJobsEnding();
                double totJobHPO = ss.getBatchJobsHeldOnJobQueue();
                double totJobHWR = ss.getBatchJobsHeldWhileRunning();
                double totJobUJQ = ss.getBatchJobsOnUnassignedJobQueue();
                double totJobWFM = ss.getBatchJobsWaitingForMessage();
                double totJobWTR = ss.getBatchJobsWaitingToRunOrAlreadyScheduled();

                // jobTotal is the sum of the batch job counts above and is sent as the first measure.
                double jobTotal = totJobRunning + totJobPrintWait + totJobEnd + totJobHPO + totJobHWR + totJobUJQ + totJobWFM + totJobWTR;
                double totJobAHJ = ss.getBatchJobsOnAHeldJobQueue();


//              prepare the measure list to be uploaded
                ArrayList ml = new ArrayList();

                // The first two measures are the total and the running batch job counts.
                ml.add(new Double(jobTotal));                        //Total Number of Batch Jobs

                ml.add(new Double(totJobRunning));                   //Number of Running Batch Jobs

                ml.add(new Double(totJobPrintWait));                  //Number of Batch Jobs Waiting to Print

                ml.add(new Double(totJobEnd));                        //Number of Batch Jobs Ending

                ml.add(new Double(totJobHPO));                        //Number of Batch Jobs Held on Job Queues

                ml.add(new Double(totJobHWR));                        //Number of Batch Jobs Held While Running

                ml.add(new Double(totJobUJQ));                        //Number of Batch Jobs on Unassigned Job Queues

                ml.add(new Double(totJobWFM));                  //Number of Batch Jobs Waiting for a Message

                ml.add(new Double(totJobWTR));                        //Number of Batch Jobs Waiting to Run or are Scheduled to Run

                // The tenth measure is added only when more than nine measures are configured, so
                // the list length matches measureCount.
                if (measureCount > 9) {

                    ml.add(new Double(totJobAHJ));                  //Number of Batch Jobs on Held Job Queues

                }

                // Caching is switched off after the reads so that a later use of ss sees live
                // values.
                ss.setCaching(false);

                if (debug) {
                    System.out.println("[" + entity + "] MeasureList -->" + ml);
                }
                this.addNewMeasure(ml);
            }
            s.disconnectService(AS400.COMMAND);
        } catch (Exception e) {
            e.printStackTrace();
            if (s != null)
                s.disconnectService(AS400.COMMAND);

        }
    }

}
