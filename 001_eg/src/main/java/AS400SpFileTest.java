/*
 * Polls an IBM i system for spooled files created since the previous poll and sorts each one into
 * a Clear, Warning or Critical bucket by its status. It then publishes the size of each bucket as
 * three measures. The first call only records the current shifted time and returns without a
 * measure. Each later call uses the stored time as the start of its creation-date window and the
 * new time as the end, then stores the new time. Every file is flattened into a "~!~"-joined line
 * and kept in ddHash under its bucket, where AS400SpFileTest_DD later reads it.
 */
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.list.SpooledFileListItem;
import com.ibm.as400.access.list.SpooledFileOpenList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

public class AS400SpFileTest extends GenericTest {

    /**
     * Connection settings, read from the ServerName, UserID and Password parameters in the
     * constructor and handed to AS400Helper on every run.
     */
    private String userID = null;
    private String password = null;
    private String system = null;

    private int num_Measures = 4;
    /**
     * Holds the end of the last polled window under the key reportingName + ":GMT"; the next run
     * reads it back as the start of its creation-date filter.
     */
    private Hashtable timeHash = new Hashtable();
    /**
     * Maps a bucket name (Clear, Warning, Critical) to an ArrayList of "~!~"-joined spooled file
     * lines; it is public because AS400SpFileTest_DD reads it after computeMeasures has filled it.
     */
    public Hashtable ddHash = new Hashtable();

    public static final long ONE_MINUTE_IN_MILLIS = 60000; // millisecs
    /**
     * True until the first computeMeasures call, which only seeds timeHash and produces no
     * measure.
     */
    boolean isFirst = true;

    public AS400SpFileTest(String[] args) {
        super(args);
        isNewDynamicInfoTest = true;

        system = this.getValueForParam("ServerName");
        userID = this.getValueForParam("UserID");
        password = this.getValueForParam("Password");

        setMeasureCount(measureCount);
    }


    /**
     * Runs one computeMeasures on a fresh instance; isFirst is still true, so that single call
     * only records the start time and publishes nothing.
     */
    public static void main(String args[]) {
        AS400SpFileTest spfTest = new AS400SpFileTest(args);
        Hashtable measureList = new Hashtable();
        spfTest.computeMeasures(measureList);
    }
    
    /**
     * Bucket names walked by the counting loop; their order here does not set the measure order,
     * which is fixed when the result list is built.
     */
    private static final String[] spoolFileInTypes = {
                                        "Warning",
                                        "Clear",
                                        "Critical"
                                       };

    /**
     * Drops the lines of the last run so the detail methods find no stale rows.
     */
    public void freeTest() {
        ddHash = new Hashtable();
    }

    public void computeMeasures(Hashtable params) {

        SpooledFileListItem item = null;


        double DDCount = 0;
        // Reset on every call, including the first, so the buckets only ever hold files from the
        // current window.
        ddHash = new Hashtable();
        ArrayList DDList = null;
        String s = "";
        AS400 as400 = null;
        String statusKey = "";

        try {

            as400 = AS400Helper.getAS400Instance(system, userID, password, this);

            SpooledFileOpenList spfl = new SpooledFileOpenList(as400);
            Calendar cal = Calendar.getInstance();
            // Both ends of the filter window use the shifted time from getGMTFormatTime, so they
            // match the times stored in timeHash.
            Date currtime = getGMTFormatTime(cal.getTime());

            if (isFirst) {

                if (debug) {
                    System.out.println("[AS400SpFileTest] current_GMT--> " + currtime);
                }

                timeHash.put(reportingName + ":GMT", currtime);
                isFirst = false;
                return;
            }

            Date prevtime = (Date) timeHash.get(reportingName + ":GMT");

            if (debug) {
                System.out.println("[AS400SpFileTest] previous_GMT--> " + prevtime);
                System.out.println("[AS400SpFileTest] current_GMT--> " + currtime);
            }

            // Fallback when no start time is stored: the window opens 5 × 60000 = 300000 ms before
            // the current time.
            if (prevtime == null) {
                long curTimeMillis = currtime.getTime();
                prevtime = new Date(curTimeMillis - ONE_MINUTE_IN_MILLIS * 5);
            }

            // Stored before the list is opened, so the next window starts here even if the listing
            // below throws.
            timeHash.put(reportingName + ":GMT", currtime);

            spfl.setFilterUsers(new String[]{"*ALL"});

            spfl.setFilterCreationDate(prevtime, currtime);
            spfl.addSortField(2, false);


            // open must come after the filters are set and before getItems; close follows once all
            // items have been read.
            spfl.open();



            DDList = null;
            Enumeration e = spfl.getItems();

            while (e.hasMoreElements()) {

                s = "";
                statusKey = "";

                item = (SpooledFileListItem) e.nextElement();
                if (item == null) {
                    continue;
                }

                String spfName = item.getName();
                int spfNumber = item.getNumber();
                String sbsName = item.getJobName();
                String sbsNumber = item.getJobNumber();
                String userName = item.getJobUser();
                String status = item.getStatus();
                String printerName = item.getPrinterName();
                int pageCount = item.getTotalPages();

                // Example: a file named REPORT, number 1, job JOBA 123456, user USER1, status
                // *READY, printer PRT01, 3 pages gives
                // REPORT~!~1~!~JOBA~!~123456~!~USER1~!~*READY~!~PRT01~!~3.
                s = spfName + "~!~" + spfNumber + "~!~" + sbsName + "~!~" + sbsNumber + "~!~" + userName + "~!~" + status + "~!~" + printerName + "~!~" + pageCount;

                if (debug) {
                    System.err.println("[AS400SpFileTest] line--> " + s);
                }

                // A blank status skips the file after its line was built, so it is neither stored
                // nor counted.
                if (status == null || status.trim().length() == 0)
                    continue;



                // Seven statuses map to Clear, *WRITING maps to Warning and *HELD maps to
                // Critical, all case-insensitively; any other status keeps the empty key set at
                // the top of the loop.
                if (status.equalsIgnoreCase("*READY") || status.equalsIgnoreCase("*OPEN") || status.equalsIgnoreCase("*CLOSED") || status.equalsIgnoreCase("*SAVED") || status.equalsIgnoreCase("*MESSAGE") || status.equalsIgnoreCase("*PENDING") || status.equalsIgnoreCase("*PRINTER")) {

                    statusKey = "Clear";

                } else if (status.equalsIgnoreCase("*WRITING")) {

                    statusKey = "Warning";

                } else if (status.equalsIgnoreCase("*HELD")) {

                    statusKey = "Critical";
                }


                // Appends to the bucket's list, or creates a list when the key is absent or its
                // list is null or empty; the put stores a new list or puts the same list back.
                if (ddHash != null && ddHash.containsKey(statusKey)) {
                    DDList = (ArrayList) ddHash.get(statusKey);

                    if (DDList == null || DDList.size() == 0) {
                        DDList = new ArrayList();
                    }

                    DDList.add(s);
                    ddHash.put(statusKey, DDList);

                } else {
                    DDList = new ArrayList();
                    DDList.add(s);
                    ddHash.put(statusKey, DDList);
                }
            }

            spfl.close();


            double warningCount = 0;
            double criticalCount = 0;
            double clearCount = 0;

            int length = spoolFileInTypes.length;
            // Each bucket's count is the size of its list, and a bucket with no entry stays 0.
            // Example: one *WRITING and three *HELD files give Warning 1, Critical 3 and Clear 0.
            // The empty key is never read here.
            for(int i=0; i< length ; i++) {
                statusKey = spoolFileInTypes[i];
                if(statusKey != null && statusKey.length() != 0 && ddHash != null && ddHash.containsKey(statusKey)){
                    DDList = (ArrayList) ddHash.get(statusKey);

                    if (DDList != null && DDList.size() != 0) {
                        int size = DDList.size();
                        if (statusKey.equalsIgnoreCase("Warning")) {
                            warningCount = size;

                        } else if (statusKey.equalsIgnoreCase("Clear")) {

                            clearCount = size;

                        } else if (statusKey.equalsIgnoreCase("Critical")) {

                            criticalCount = size;
                        }
                    }
                }
            }
       
            // Measure order is Clear, Warning, Critical.
            ArrayList al = new ArrayList();
            al.add(new Double(clearCount));
            al.add(new Double(warningCount));
            al.add(new Double(criticalCount));

            if (debug) {
                System.out.println("[AS400SpFileTest] ddHash--> " + ddHash);
                System.out.println("MeasureList for AS400SpFileTest == " + al);
            }

            addNewMeasure(al);
            as400.disconnectService(AS400.COMMAND);

        } catch (Exception e) {
            String error = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", error);
            if (as400 != null) {
                as400.disconnectService(AS400.COMMAND);
            }

        }
    }


    /**
     * Moves a Date back by the default zone's raw offset. It also moves it back by the DST savings
     * when both the shifted time and the further DST-shifted time fall in daylight time. Returns
     * null if an exception is caught.
     */
    private Date getGMTFormatTime(Date dt) {

        Date GMTFormat_dt = null;

        try {
            TimeZone tz = TimeZone.getDefault();
            // Subtract the raw offset of the local time zone; if the result falls
            // in daylight saving time, the DST savings are subtracted as well.

            GMTFormat_dt = new Date(dt.getTime() - tz.getRawOffset());

            // Example: raw offset +1 h, DST savings 1 h, input 14:00. The first step gives 13:00;
            // if both 13:00 and 12:00 are in daylight time the result is 12:00, otherwise it stays
            // 13:00.
            if (tz.inDaylightTime(GMTFormat_dt)) {

                Date dateFormat = new java.util.Date(GMTFormat_dt.getTime() - tz.getDSTSavings());

                // if the timezone is in daylight saving time,
                // date on boundary (hour) will get same time stamp, to avoid this do the following.
                if (tz.inDaylightTime(dateFormat)) {

                    GMTFormat_dt = dateFormat;
                }
            }

        } catch (Exception e) {
            String error = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", error);

        }
        return GMTFormat_dt;
    }

}
