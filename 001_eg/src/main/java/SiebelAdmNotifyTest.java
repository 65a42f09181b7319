/*
 * Polls the AdminNotify component's state values over JMX once per call and reports four per-poll
 * deltas: failed handler invocations, messages processed, messages received and successful handler
 * invocations, in that order. Each call connects, fetches the values through getNotify, closes the
 * connection and then works only on the fetched table. The four last* fields carry the previous
 * poll's cumulative counts between calls, so deltas appear from the second successful poll on.
 * main drives it without end.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class SiebelAdmNotifyTest extends SiebelBase {
    //measurement count
    private static final int measureCount = 4;
    /**
     * Cumulative counts from the previous poll; -1 means no poll has stored a value yet, while -5
     * means the counter was unavailable then.
     */
    private double lastnotify = -1;
    private double lastprocessed = -1;
    private double lastreceived = -1;
    private double lasthandler = -1;

    public SiebelAdmNotifyTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);
        isDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable h) {
        String info = "";
        String notifyfld = "";
        String processedfld = "";
        String receivedfld = "";
        String handlerfld = "";

        double notify = -5;
        double processed = -5;
        double received = -5;
        double handler = -5;

        double lastrunnotify = -5;
        double lastrunprocessed = -5;
        double lastrunreceived = -5;
        double lastrunhandler = -5;


        


        // A failed connection ends the poll with no measures added and the stored counts
        // unchanged, and an empty table does the same.
        if (!connectToJVM()) {
            closeJVMConn();
            return;
        }

        Hashtable notifyhash = getNotify();
        if (debug) System.out.println("[SiebelAdminNotifyTest]Notify========>" + notifyhash);

        if (notifyhash == null || notifyhash.size() == 0) {
            closeJVMConn();
            return;
        }
        closeJVMConn();

        ArrayList measurelist = new ArrayList();

        // The field named notify holds the failed handler invocation count; any missing or
        // non-numeric value becomes -5 through stringtoDouble.
        notifyfld = (String)notifyhash.get("Number of failed notification handler invocations");
        processedfld = (String)notifyhash.get("Number of notification messages processed");
        receivedfld = (String)notifyhash.get("Number of notification messages received");
        handlerfld = (String)notifyhash.get("Number of successful notification handler invocations");

        notify = stringtoDouble(notifyfld);
        processed = stringtoDouble(processedfld);
        received = stringtoDouble(receivedfld);
        handler = stringtoDouble(handlerfld);      

        // Deltas are taken only when every counter was stored before and both the current and the
        // previous value are non-negative; otherwise that delta stays -5. For example, failed
        // invocations 10 then 12 give 2.
        if (lastnotify != -1 && lastprocessed != -1 && lastreceived != -1 && lasthandler != -1) {
            if (notify >= 0 && lastnotify >= 0)
                lastrunnotify = notify - lastnotify;
            if (processed >= 0 && lastprocessed >= 0)
                lastrunprocessed = processed - lastprocessed;
            if (received >= 0 && lastreceived >= 0)
                lastrunreceived = received - lastreceived;
            if (handler >= 0 && lasthandler >= 0)
                lastrunhandler = handler - lasthandler;
        }

        // These are stored every poll, whatever their value, so the next poll diffs against them;
        // a not-available (-5) previous value leaves that counter's delta at -5.
        lastnotify = notify;
        lastprocessed = processed;
        lastreceived = received;
        lasthandler = handler;
        
        measurelist.add(new Double(lastrunnotify));
        measurelist.add(new Double(lastrunprocessed));
        measurelist.add(new Double(lastrunreceived));
        measurelist.add(new Double(lastrunhandler));
        if (debug) System.out.println("[siebelAdminNotify]measurelist======>" + measurelist);
        addNewMeasure(measurelist);
        
        
    }

    public static void main(String[] args) {
        // Thread.sleep takes milliseconds, so polls run about one second apart.
        int wait = 1000;
        Hashtable h = new Hashtable();
        SiebelAdmNotifyTest obj = new SiebelAdmNotifyTest(args);
        // keep polling even if a cycle fails
        for (;;) {
            try {
                for (;;) {
                    obj.computeMeasures(h);
                    Thread.sleep(wait);
                }
            } catch (Exception e) {}
        }
    }
}
