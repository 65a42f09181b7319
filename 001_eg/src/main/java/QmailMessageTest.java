/*
 * Reports qmail message volume and bounce counts for the latest time window as five measures.
 * computeMeasures checks through QmailServiceTest that qmail-send is up, and otherwise reports
 * -1.0 five times. When it is up, getCurrentTime moves the window, getMessageStatus reads the
 * window's log lines through QmailLogReader into the count fields, and computeMeasures derives an
 * average from the byte total. The window fields persist between calls, so each run covers the
 * time since the previous one.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class QmailMessageTest extends GenericTest{

    /**
     * Fields filled by getMessageStatus; totalbytes is held in kilobytes.
     */
    double messages;
    double totalbytes;
    double bounce;
    double tbounce;
    double avgbytespersec;
    /**
     * Window bounds in epoch seconds; temp1 keeps the previous end, and timer1 marks the first
     * call.
     */
    long startTime1;
    long endTime1;
    long temp1;
    boolean timer1 = true;

    QmailServiceTest qms;
    public QmailMessageTest(String args[]){
        super(args);
        setMeasureCount(5);
        qms = new QmailServiceTest(args);
    }

    /**
     * Emits messages, kilobytes, bounces, triple bounces and the average, in that order; the
     * values argument is not read.
     */
    public void computeMeasures(Hashtable values)
    {

        double serverRunning = 0.0;
        ArrayList servstatLines = new ArrayList();
        ArrayList messValues = new ArrayList();
        servstatLines = qms.getLine();
        int size = servstatLines.size();
        String status = null;
        String service[] = null;

        // Any qmail-send line with state up sets the flag; 1.01 matters only as non-zero.
        for(int k=0; k<size; k++)
        {
            status = qms.findState((String)servstatLines.get(k));
            service = new String[size];
            service[k] = qms.getServiceName((String)servstatLines.get(k));
            if(service[k].equalsIgnoreCase("qmail-send") && status.equalsIgnoreCase("up"))
            {
                    serverRunning = 1.01;
            }
        }

        if(serverRunning != 0.0)
        {
            getCurrentTime();
            getMessageStatus(getValueForParam("logdir"));
            // totalbytes is already divided by 1024, so this gives kilobytes per second: 2048
            // bytes logged over the first 500-second window give 2.0 / 500 = 0.004.
            avgbytespersec = totalbytes / (endTime1 - startTime1);
            messValues.add(new Double(messages));
            messValues.add(new Double(totalbytes));
            messValues.add(new Double(bounce));
            messValues.add(new Double(tbounce));
            messValues.add(new Double(avgbytespersec));
            addNewMeasure(messValues);
        }else
        {
            messValues.add(new Double(-1.0));
            messValues.add(new Double(-1.0));
            messValues.add(new Double(-1.0));
            messValues.add(new Double(-1.0));
            messValues.add(new Double(-1.0));
            addNewMeasure(messValues);
        }
    }

    /**
     * Counts lines in the window. Lines whose second token is "info" count as messages and add their byte size;
     * lines whose second token is "bounce" count as bounces; other lines containing "triple" count
     * as triple bounces.
     */
    public void getMessageStatus(String logdir)
    {

        double messagesveri = 0.0;
        double totaldeliveries = 0.0;
        double bouncequery = 0.0;
        double triplebounce = 0.0;
        double messagerateour = 0.0;
        // Zeroed so that an earlier run's totals do not leak into this window.
        messages = 0.0;
        totalbytes = 0.0;
        bounce = 0.0;
        tbounce = 0.0;
        ArrayList filenames = new ArrayList();
        ArrayList lines = new ArrayList();
        QmailLogReader qsfs = new QmailLogReader();
        filenames = qsfs.getFiles(logdir,startTime1,endTime1);
        for(int a=0; a<filenames.size(); a++)
        {
            lines = (ArrayList) filenames.get(a);
            // An empty file copies the running totals into the fields, with totalbytes kept in
            // kilobytes as for non-empty files.
            if(lines.size() == 0)
            {
                messages = messagesveri;
                totalbytes = totaldeliveries / 1024;
                bounce = bouncequery;
                tbounce = triplebounce;
                avgbytespersec = messagerateour;
            }
            for(int b=0; b<lines.size(); b++)
            {
                String line = (String) lines.get(b);
                StringTokenizer st = new StringTokenizer(line);
                st.nextToken();
                String action = st.nextToken();
                if(action.equals("info"))
                {
                    messagesveri++;
                    messages = messagesveri;

                    // Every bytes token on an info line adds the number that follows it, so a line
                    // carrying two such pairs adds both.
                    StringTokenizer sttoke = new StringTokenizer(line);
                    while(sttoke.hasMoreTokens())
                    {
                        if((sttoke.nextToken()).equals("bytes"))
                        {
                            totaldeliveries += Double.valueOf(sttoke.nextToken()).doubleValue();
                            totalbytes = totaldeliveries / 1024;
                        }
                    }
                }else
                    if(action.equals("bounce"))
                    {
                        if(line.indexOf("bounce") != -1)
                        {
                            bouncequery++;
                            bounce = bouncequery;
                        }
                    }else
                        if(line.indexOf("triple") != -1)
                        {
                            triplebounce++;
                            tbounce = triplebounce;
                        }

            }
        }
    }

    /**
     * The first call covers the 500 seconds before now, and later calls run from the previous end
     * to now. If the clock has not moved past that end, the start is left unchanged.
     */
    public void getCurrentTime()
    {
        Date d;
        d = new Date();
        endTime1 = d.getTime() / 1000;
        if(timer1)
        {
            startTime1 = endTime1 - 500;
            temp1 = endTime1;
            timer1 = false;
        }
        else
            if(endTime1 > temp1)
            {
                startTime1 = temp1;
                temp1 = endTime1;
            }
    }


    /**
     * Runs a single measurement; the empty table is never read.
     */
    public static void main(String[] args)
    {
        QmailMessageTest qmt = new QmailMessageTest(args);
        Hashtable values = new Hashtable();
        qmt.computeMeasures(values);
    }
}
