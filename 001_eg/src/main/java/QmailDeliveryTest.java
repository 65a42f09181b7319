/*
 * Reports qmail delivery counts and rates for the latest time window as eight measures.
 * computeMeasures first asks a QmailServiceTest for the service status lines and goes on only when
 * the qmail-send line reads up; otherwise it reports -1.0 for all eight. When it is up,
 * getCurrentTime moves the window, getSuccessMessages reads that window's log lines through
 * QmailLogReader and fills the count fields, and computeMeasures turns two of those counts into
 * per-second rates. The window fields carry over between calls, so each run covers the time since
 * the previous one.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class QmailDeliveryTest extends GenericTest{

    /**
     * Counts from the last getSuccessMessages run, each zeroed at the start of that run.
     */
    double success;
    double failure;
    double totaldelattempts;
    double deferral;
    double remotesuccess;
    double localsuccess;
    /**
     * Per-second rates over the window, set by computeMeasures after the counts are filled.
     */
    double successrate;
    double deliverrate;

    /**
     * Window bounds in epoch seconds; temp holds the end of the previous window, and timer marks
     * that no window has been set yet.
     */
    long startTime;
    long endTime;
    long temp;
    boolean timer = true;

    QmailServiceTest qms;

    public QmailDeliveryTest(String args[]){

	    super(args);
        setMeasureCount(8);
	    qms = new QmailServiceTest(args);
    }

    /**
     * Sets the window to end now. The first call looks back 500 seconds, and later calls start at
     * the previous end, so calls at t=1000 and then t=1300 give windows 500–1000 and 1000–1300. If
     * the clock has not moved past the previous end, startTime is left as it was and only endTime
     * is refreshed.
     */
    public void getCurrentTime()
    {
        Date d;
        d = new Date();
        endTime = d.getTime() / 1000;

        if(timer)
        {
            startTime = endTime - 500;
            temp = endTime;
            timer = false;
        }else
            if(endTime > temp)
            {
                startTime = temp;
                temp = endTime;
            }
    }


    /**
     * Emits the eight values in a fixed order: attempts, successes, failures, deferrals, remote
     * successes, local successes, attempt rate, success rate. The values argument is not read.
     */
    public void computeMeasures(Hashtable values)
    {
        double serverrunning = 0.0;
        ArrayList servstatlines = new ArrayList();
        ArrayList deliveryValues = new ArrayList();
        servstatlines = qms.getLine();
        int size = servstatlines.size();
        String status = null;
        String[] service = null;

        // Any line naming qmail-send with state up sets the flag; the value 1.01 matters only as
        // non-zero.
        for(int c=0; c<size; c++)
        {
            status = qms.findState((String)servstatlines.get(c));
            service = new String[size];
            service[c] = qms.getServiceName((String)servstatlines.get(c));
            if(service[c].equalsIgnoreCase("qmail-send") && status.equalsIgnoreCase("up"))
            {
                    serverrunning = 1.01;
            }
        }

        if(serverrunning != 0.0)
        {
            getCurrentTime();
            getSuccessMessages(getValueForParam("logdir"));
            // Rates divide by the window length, so 50 successes over the first 500-second window
            // give 0.1 per second.
            successrate = success / (endTime - startTime);
            deliverrate = totaldelattempts / (endTime - startTime);

            deliveryValues.add(new Double(totaldelattempts));
            deliveryValues.add(new Double(success));
            deliveryValues.add(new Double(failure));
            deliveryValues.add(new Double(deferral));
            deliveryValues.add(new Double(remotesuccess));
            deliveryValues.add(new Double(localsuccess));
            deliveryValues.add(new Double(deliverrate));
            deliveryValues.add(new Double(successrate));

            addNewMeasure(deliveryValues);
        }else
        {
            deliveryValues.add(new Double(-1.0));
            deliveryValues.add(new Double(-1.0));
            deliveryValues.add(new Double(-1.0));
            deliveryValues.add(new Double(-1.0));
            deliveryValues.add(new Double(-1.0));
            deliveryValues.add(new Double(-1.0));
            deliveryValues.add(new Double(-1.0));
            deliveryValues.add(new Double(-1.0));
            addNewMeasure(deliveryValues);
        }

    }

    /**
     * Counts log lines in the window from every file QmailLogReader returns. A second token of
     * delivery counts an attempt. Separately, a line containing success counts as a success,
     * otherwise failure counts as a failure, otherwise deferral or report counts as a deferral, so
     * one line can count both as an attempt and as an outcome. Each line needs at least two
     * tokens, or nextToken throws.
     */
    public void getSuccessMessages(String logdir)
    {
//	    ########## calculation of message requests, success, failure, deferral -- starts here #############

        double sentsuccess = 0.0;
        double failureremoves = 0.0;
        double totatteliveries = 0.0;
        double deferrals = 0.0;
        double successfulremote = 0.0;
        double successfullocal = 0.0;
        double successrateot = 0.0;
        double deliveratequery = 0.0;

        // Reset here so that counts from the previous run do not carry into this window.
        success = 0.0;
        failure = 0.0;
        totaldelattempts = 0.0;
        deferral = 0.0;
        remotesuccess = 0.0;
        localsuccess = 0.0;

        ArrayList filenames = new ArrayList();
	    ArrayList lines = new ArrayList();
	    QmailLogReader qsfs = new QmailLogReader();
	    filenames = qsfs.getFiles(logdir,startTime,endTime);

        for(int i=0; i<filenames.size(); i++)
        {
            lines = (ArrayList) filenames.get(i);
            if(lines.size() == 0)
            {
                // The fields are reset at the start of each run and assigned when a matching line
                // is seen, so a count with no matches in this run stays at zero.
                success = sentsuccess;
                failure = failureremoves;
                totaldelattempts = totatteliveries;
                deferral = deferrals;
                remotesuccess = successfulremote;
                localsuccess = successfullocal;
                successrate = successrateot;
                deliverrate = deliveratequery;
            }

            for(int j=0; j<lines.size(); j++)
            {
                String line = (String) lines.get(j);
                StringTokenizer st = new StringTokenizer(line);
                st.nextToken();
                String action = st.nextToken();
                if(action.equals("delivery"))
                {
                    totatteliveries++;
                    totaldelattempts = totatteliveries;
                }
                // A success is then split by the token after success:, where one starting with did
                // counts as local and anything else as remote; with no token after it, the line
                // counts only as a success.
                if(line.indexOf("success") != -1)
                {
                    sentsuccess++;
                    success = sentsuccess;
                    StringTokenizer st_token = new StringTokenizer(line);
                    while (st_token.hasMoreTokens()) {
                        String successmsgs = st_token.nextToken();
                        if (successmsgs.equals("success:")) {
                            // Prints the line, whether a token follows, and that token to standard
                            // output.
                            System.out.println(line);
                            System.out.println(st_token.hasMoreTokens());
                            if (st_token.hasMoreTokens()) {
                                String vmalocal = st_token.nextToken();
                                System.out.println(vmalocal);
                                if (vmalocal.startsWith("did")) {
                                    successfullocal++;
                                    localsuccess = successfullocal;
                                } else {
                                    successfulremote++;
                                    remotesuccess = successfulremote;
                                }
                            }
                        }
                    }
                }else
                    if(line.indexOf("failure") != -1)
                    {
                        failureremoves++;
                        failure = failureremoves;
                    }else
                        if(line.indexOf("deferral") != -1 || line.indexOf("report") != -1)
                        {
                            deferrals++;
                            deferral = deferrals;
                        }
            }
        }
//	    ########## calculation of message requests, success, failure, deferral -- ends here #############
    }

    /**
     * Runs a single measurement with the given arguments; the empty table is passed but never
     * read.
     */
    public static void main(String[] args)
    {
        QmailDeliveryTest qmdt = new QmailDeliveryTest(args);
        Hashtable values = new Hashtable();
        qmdt.computeMeasures(values);
    }

}
