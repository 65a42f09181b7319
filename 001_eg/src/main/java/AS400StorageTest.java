/*
 * Takes one SystemStatus snapshot of an IBM i system and publishes storage, address and processor
 * figures as a list of measures. Seven storage and address values lead the list, and ten processor
 * and partition values follow only when measureCount exceeds 7. The connection comes from
 * AS400Helper. Caching is switched on for the reads and off afterwards, and the command service is
 * disconnected after success and after a failure.
 */
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SystemStatus;

import java.util.ArrayList;
import java.util.Hashtable;

public class AS400StorageTest extends GenericTest {

    private String userID = null;
    private String password = null;
    private String system = null;

    /**
     * Reads the ServerName, UserID and Password parameters used for every connection.
     */
    public AS400StorageTest(String[] args) {
        super(args);
        isNewDynamicInfoTest = true;

        system = this.getValueForParam("ServerName");
        userID = this.getValueForParam("UserID");
        password = this.getValueForParam("Password");

        setMeasureCount(measureCount);

    }

	/**
	 * Builds the test from the command-line arguments and runs one collection.
	 */
	public static void main(String args[]) {
        AS400StorageTest storageTestInstance = new AS400StorageTest(args);
        Hashtable measureList = new Hashtable();
        storageTestInstance.computeMeasures(measureList);
    }

    public void computeMeasures(Hashtable params) {
        AS400 as400 = null;
        double percentCPUTot = 0;
        float percentReceiveLineband = 0.0f;
        float percentSendLineband = 0.0f;
        float percentReceiveLinequality = 0.0f;
        float percentSendLinequality = 0.0f;

        long maximumTransmitRate = 0;
        long currentProcessingCapacity = 0;
        int percentCPUCapacityAvail = 0;
        int numberOfPartitions = 0;
        int systemSize = 0;
        int percentCurrentInteractivePerformance = 0;

        try {

            as400 = AS400Helper.getAS400Instance(system, userID, password, this);

            // Without a connection there is no measure and nothing to disconnect.
            if (as400 == null)
                return;

            SystemStatus status = new SystemStatus(as400);

            // With caching on, the getters below serve values from a cached retrieval instead of
            // each one querying the system.
            status.setCaching(true);
            // If caching did not take effect, no measure is added for this run.
            if (status.isCaching()) {

                // The division is done in the getter's integer type before widening to double, so
                // the remainder is dropped: 2,500,000 / 1024 gives 2441, not 2441.4.
                double totalAUX = status.getTotalAuxiliaryStorage() / 1024;

                double systemASP = status.getSystemASP() / 1024;
                double percentSystemASPUsed = status.getPercentSystemASPUsed();

                double currentUnProtectedUsed = status.getCurrentUnprotectedStorageUsed();
                double maximumUnProtectedUsed = status.getMaximumUnprotectedStorageUsed();
                double percentPermAddress = status.getPercentPermanentAddresses();
                double percentTempAddress = status.getPercentTemporaryAddresses();
                float percentProcUnit = status.getPercentProcessingUnitUsed();
                long mainStorageSize  = status.getMainStorageSize();

                int noOfProc = status.getNumberOfProcessors();
                int noOfPools = status.getPoolsNumber();
                int noOfPartition = status.getNumberOfPartitions();
                int threaded = status.getActiveThreadsInSystem();
                float currentProcessingCap = status.getCurrentProcessingCapacity();
                float currentInterprocessingCap = status.getPercentCurrentInteractivePerformance();
                float percentSharedPoolUsed = status.getPercentSharedProcessorPoolUsed();
                float percentUncappedCap = status.getPercentUncappedCPUCapacityUsed();

                // Negative readings of the two shared-pool figures are reported as 0; for example,
                // -1 becomes 0.
                if (percentSharedPoolUsed < 0) {
                    percentSharedPoolUsed = 0;
                }

                if (percentUncappedCap < 0) {
                    percentUncappedCap = 0;
                }
                // Order is fixed: total auxiliary storage, system ASP, percent ASP used, current
                // and maximum unprotected storage, percent permanent addresses, percent temporary
                // addresses.
                ArrayList al = new ArrayList();

                al.add(new Double(totalAUX));// first measure is the total auxiliary storage
                al.add(new Double(systemASP));
                al.add(new Double(percentSystemASPUsed));
                al.add(new Double(currentUnProtectedUsed));
                al.add(new Double(maximumUnProtectedUsed));
                al.add(new Double(percentPermAddress));
                al.add(new Double(percentTempAddress));

                // The extra ten bring the list to 17 entries; with measureCount 7 or less, only
                // the first seven are sent.
                if (measureCount > 7) {
                    al.add(new Double(percentProcUnit));
                    al.add(new Double(mainStorageSize));
                    al.add(new Double(noOfProc));
                    al.add(new Double(noOfPools));
                    al.add(new Double(noOfPartition));
                    al.add(new Double(threaded));
                    al.add(new Double(currentProcessingCap));
                    al.add(new Double(currentInterprocessingCap));
                    al.add(new Double(percentSharedPoolUsed));
                    al.add(new Double(percentUncappedCap));
                }

                addNewMeasure(al);

            }
            // Runs whether or not caching took effect, before the command service is released.
            status.setCaching(false);
            as400.disconnectService(AS400.COMMAND);
        } catch (Exception e) {

            // Failures are printed to standard error rather than logged; the command service is
            // still released when a connection exists.
            e.printStackTrace();
            if (as400 != null) {
                as400.disconnectService(AS400.COMMAND);
            }

        }
    }

}
