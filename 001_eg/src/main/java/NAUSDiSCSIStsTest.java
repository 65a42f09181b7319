/*
 * Samples iSCSI statistics from a storage system through the iscsi-stats-list-info API and reports
 * the change in eleven counters between consecutive samples. computeMeasures reads the nested CDB,
 * error, received and transmitted sections into currMeasList. The first successful sample only
 * becomes the baseline in prevMeasList; each later one is differenced against it with getDiffList
 * and added as a measure. connOk records whether the last call had a connection, so a lost
 * connection resets the baseline to NADbl entries once. The iscsi flag limits the license message
 * to one log entry, and main repeats the cycle about once a second.
 */
import java.util.ArrayList;
import java.util.Hashtable;

import netapp.manage.NaAPIFailedException;
import netapp.manage.NaElement;
import netapp.manage.NaServer;

/**
 * Collects iSCSI statistics from the storage system.
 *
 **/
public class NAUSDiSCSIStsTest extends NAUSDBase {
    ArrayList prevMeasList;
    ArrayList currMeasList;
    /**
     * Must match the eleven values appended to currMeasList and the NADbl entries added by
     * initializePrevMeasList.
     */
    private final static int measCount = 11;
    /**
     * True after a call that got a connection, so a failure is handled as a transition rather than
     * on every failed call.
     */
    private boolean connOk = false;
    /**
     * Cleared after the first 13008 error, so the license message is logged only once.
     */
    private boolean iscsi = true;
    public NAUSDiSCSIStsTest(String[] argv){
       super(argv);
       setMeasureCount(measCount);
       isDynamicInfoTest = true;
    }
/**
      * Initialize the prevMeasList with NADbl after a failed connection.
      *
      *  ArrayList[NADbl, NADbl, ...]
      *
      */
    void initializePrevMeasList() {
        prevMeasList = new ArrayList();
        for (int i = 0; i < measCount; i++)
            prevMeasList.add(NADbl);
    }


    /**
     * Reads the iSCSI statistics and adds their difference to the previous sample as a measure.
     * @param  hashtable not used
     */
    public void computeMeasures(Hashtable hashtable) {
        Object obj=null;
        NaServer server = null;
        if((server = getConnection()) == null)
        {
            // Only the first failure after a connected call that had a baseline resets it; later
            // failures leave the NADbl list as it is.
            if (connOk && prevMeasList != null)
                // connection failed
                initializePrevMeasList();
            connOk = false;
            return ;
        }
        connOk = true;

        NaElement resultElem = null;
        // execONTAPIlog returns either an Exception or the NaElement result, so the type is
        // checked before casting.
        obj = execONTAPIlog(server,new NaElement("iscsi-stats-list-info"));
        if( obj instanceof Exception){
    	    if(obj instanceof NaAPIFailedException)
    	    {
                NaAPIFailedException e = (NaAPIFailedException)obj;
    	        if(13008 == e.getErrno())
    	        {
    	            if(iscsi)
    	            {
                    	logToErrorFile("INFO","NAUSDiSCSIstsTest","NaAPIFailedException " +
                    		            "This test cannot be monitored without ISCSI License");
    	                iscsi = false;
    	            }
    	        }
    		    else
                logToErrorFile("INFO","NAUSDiSCSIstsTest","NaAPIFailedException " +
                                   "API is not Executing"+e.toString());
    	    }
    	    else
                logToErrorFile("INFO","NAUSDiSCSIstsTest","Exception" + obj.toString());
    	}
    	else
        {
            resultElem = (NaElement)obj;
            NaElement resultiSCSIElem = resultElem.getChildByName("iscsi-stats-info");
            NaElement iSCSICDBStats = resultiSCSIElem.getChildByName("iscsi-cdb-stats");
                      iSCSICDBStats = iSCSICDBStats.getChildByName("iscsi-cdb-stats-info");

            NaElement iSCSIErrorStats = resultiSCSIElem.getChildByName("iscsi-error-stats");
                      iSCSIErrorStats = iSCSIErrorStats.getChildByName("iscsi-error-stats-info");

            NaElement iSCSIRecvStats = resultiSCSIElem.getChildByName("iscsi-received-stats");
                      iSCSIRecvStats = iSCSIRecvStats.getChildByName("iscsi-received-stats-info");

            NaElement iSCSITransmitStats = resultiSCSIElem.getChildByName("iscsi-transmitted-stats");
                      // Only the transmitted section is guarded; if it is absent, null is passed
                      // to getChildDbl for the reject counter.
                      iSCSITransmitStats = iSCSITransmitStats == null ? null
                              : iSCSITransmitStats.getChildByName("iscsi-transmitted-stats-info");

            // build a current measList
            currMeasList = new ArrayList();
            // add elements to your array
            currMeasList.add( getChildDbl(iSCSICDBStats,  "total"));
            // Each add fixes a position in the list, and the previous and current samples are
            // built in this same order before getDiffList compares them.
            currMeasList.add( getChildDbl(iSCSICDBStats,  "success-status"));
            currMeasList.add( getChildDbl(iSCSICDBStats,  "error-status"));
            currMeasList.add( getChildDbl(iSCSIErrorStats,"total"));
            currMeasList.add( getChildDbl(iSCSIErrorStats,"failed-logins"));
            currMeasList.add( getChildDbl(iSCSIErrorStats,"failed-logouts"));
            currMeasList.add( getChildDbl(iSCSIErrorStats,"failed-task-mgt"));
            currMeasList.add( getChildDbl(iSCSIErrorStats,"protocol"));
            currMeasList.add( getChildDbl(iSCSIRecvStats, "login-req"));
            currMeasList.add( getChildDbl(iSCSIRecvStats, "logout-req"));
            currMeasList.add( getChildDbl(iSCSITransmitStats, "reject"));

            //:: Debug log
            printOut("DEBUG", "CurrMeasList is "+ currMeasList);

            // With no baseline yet, this sample is stored and the call returns without a measure.
            // After a reconnection prevMeasList holds NADbl entries, so this branch is skipped.
            if (prevMeasList == null) {
                prevMeasList = currMeasList;
                printOut("INFO","Returning after setting prevMeasList to "+prevMeasList);
                closeConnection(server);
                return;
            }

            // The current sample is passed first and the previous sample second.
            ArrayList diffList = getDiffList(currMeasList, prevMeasList);
            System.out.println("[NAUSDiSCSIStatsTest_ex] ===>  diffList  \t"+ diffList);
            addNewMeasure(diffList);
            // The current sample becomes the baseline, so each measure covers one call interval.
            prevMeasList = currMeasList;
            printOut("INFO","Added diff List measure ");

    	}
        // Also reached from the exception branches, so the connection is closed whether or not a
        // sample was taken.
        closeConnection(server);
    }

    /**
     * Creates the test from the command line arguments and computes the measures once per second.
     * @param  args command line options
     */

    public static void main(String[] args)
    {
        NAUSDiSCSIStsTest client = new NAUSDiSCSIStsTest(args);
        // Exceptions from computeMeasures and from sleeping are ignored, so an exception does not
        // stop polling.
        while (true){
            try                {
                client.computeMeasures(new Hashtable());
            }
            catch (Exception ex){
            }
            try                {
		        Thread.sleep(1000);
            }
            catch (Exception ex){
            }
        }
    }
}
