/*
 * Reports four measures for the latest time window: the peak local and remote delivery
 * concurrency, and each peak as a percentage of its limit. computeMeasures checks through
 * QmailServiceTest that qmail-send is up, and otherwise reports -1.0 four times. When it is up,
 * getCurrentTime moves the window and getConcurrencies scans the window's log lines from
 * QmailLogReader for status lines. The window fields persist between calls, so each run covers the
 * time since the previous one.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class QmailSndConcurTest extends GenericTest{


    /**
     * Peaks and their percentages from the last getConcurrencies run.
     */
    double localconcurrency;
    double remoteconcurrency;
    double percentlocal;
    double percentremote;
    /**
     * Limit from the last local or remote pair parsed, whether or not that pair set a peak.
     */
    double maxlocal;
    double maxremote;

    /**
     * Window bounds in epoch seconds; temp2 keeps the previous end, and timer2 marks the first
     * call.
     */
    long startTime2;
    long endTime2;
    long temp2;
    boolean timer2 = true;

    QmailServiceTest qms;
    public QmailSndConcurTest(String args[]){
        super(args);
        setMeasureCount(4);
        qms = new QmailServiceTest(args);
    }

    /**
     * Emits peak local, peak remote, percent local and percent remote, in that order; values is
     * not read.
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
            getConcurrencies(getValueForParam("logdir"));
            deliveryValues.add(new Double(localconcurrency));
            deliveryValues.add(new Double(remoteconcurrency));
            deliveryValues.add(new Double(percentlocal));
            deliveryValues.add(new Double(percentremote));

            addNewMeasure(deliveryValues);
        }else
        {
            deliveryValues.add(new Double(-1.0));
            deliveryValues.add(new Double(-1.0));
            deliveryValues.add(new Double(-1.0));
            deliveryValues.add(new Double(-1.0));
            addNewMeasure(deliveryValues);
        }
    }

    /**
     * Scans every line containing status: for a local or remote token followed by count/limit. A
     * count above the current peak replaces it, and the percentage uses that same line's limit, so
     * local 3/10 then local 5/20 give a peak of 5 and 25 percent. Ties keep the earlier line, and
     * a count of 0 never sets a percentage.
     */
    public void getConcurrencies(String logdir)
    {

        double localthreshold = 0.0;
        double remotethreshold = 0.0;
        // Zeroed so the peaks cover only this window.
        localconcurrency = 0.0;
        remoteconcurrency = 0.0;
        percentlocal = 0.0;
        percentremote = 0.0;
        ArrayList filenames = new ArrayList();
        ArrayList lines = new ArrayList();
        QmailLogReader qsfs = new QmailLogReader();
        filenames = qsfs.getFiles(logdir, startTime2, endTime2);

        for(int i=0; i<filenames.size(); i++)
        {
            lines = (ArrayList) filenames.get(i);
            // An empty first file resets all four values. Peaks found in earlier files during
            // this run are kept when a later file is empty.
            if(lines.size() == 0 && i == 0)
            {
                localconcurrency = 0.0;
                remoteconcurrency = 0.0;
                percentlocal = 0.0;
                percentremote = 0.0;
            }
            for(int j=0; j<lines.size(); j++)
            {
                String line = (String) lines.get(j);
                if(line.indexOf("status:") != -1)
                {
                    StringTokenizer st_token = new StringTokenizer(line);
                    while(st_token.hasMoreTokens())
                    {
                        String loc = st_token.nextToken();
                        if(loc.equals("local"))
                        {
                            // The token after local or remote must contain a slash; without one,
                            // the second nextToken throws.
                            String localthresh = st_token.nextToken();
                            StringTokenizer st_loc = new StringTokenizer(localthresh, "/");
                            String max = st_loc.nextToken();
                            maxlocal = Double.valueOf(st_loc.nextToken()).doubleValue();
                            localthreshold = Double.valueOf(max).doubleValue();
                            if(localthreshold > localconcurrency)
                            {
                                localconcurrency = localthreshold;
                                percentlocal = ((localconcurrency / maxlocal) * 100);
                            }
                        }
                        if(loc.equals("remote"))
                        {
                            String remotethresh = st_token.nextToken();
                            StringTokenizer st_rem = new StringTokenizer(remotethresh, "/");
                            String max = st_rem.nextToken();
                            maxremote = Double.valueOf(st_rem.nextToken()).doubleValue();
                            remotethreshold = Double.valueOf(max).doubleValue();
                            if(remotethreshold > remoteconcurrency)
                            {
                                remoteconcurrency = remotethreshold;
                                percentremote = ((remoteconcurrency / maxremote) * 100);
                            }
                        }
                    }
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
        endTime2 = d.getTime() / 1000;

        if(timer2){
            startTime2 = endTime2 - 500;
            temp2 = endTime2;
            timer2 = false;
        }
        else
            if(endTime2 > temp2)
            {
                startTime2 = temp2;
                temp2 = endTime2;
            }
    }

    /**
     * Runs a single measurement; the empty table is never read.
     */
    public static void main(String[] args)
    {
        QmailSndConcurTest qmdt = new QmailSndConcurTest(args);
        Hashtable values = new Hashtable();
        qmdt.computeMeasures(values);
    }

}
