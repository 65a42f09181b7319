/*
 * Collects three class-loading counts from a JVM and reports them as one measure list. It gets
 * them either through a JvmHelperThread over JMX or by walking an SNMP table. In JMX mode
 * computeMeasures polls the helper until it finishes or the timeout passes; in SNMP mode it
 * matches the row suffixes of one table. If neither path marks success, the measures are set to
 * unknown.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class JvmClassInfoTest extends JVMInstrumentation {

    private static String jvmClassTableOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.1";
    /**
     * Three, the number of values added at the end of computeMeasures and the count passed to
     * setUnknownMeasure.
     */
    private int measureCount = 3;

    public JvmClassInfoTest(String[] data) {

        super(data);

        setMeasureCount(measureCount);

    }

    public void computeMeasures(Hashtable ht) {

        ArrayList measureList = new ArrayList();

        int counter = 0;
        long maxTime = 0L;
        long startTimeq = 0L;
        long currentTime = 0L;
        int loop = 5;
        boolean status = false;
        int newStatus = 0;

        // -5.0 stays in place for any value that the chosen path does not find.
        Double dblLoadedClasses = new Double(-5.0);
        Double dblTotalLoadedClasses = new Double(-5.0);
        Double dblUnloadedClasses = new Double(-5.0);
        Hashtable hashtable = null;

        if (!this.isSnmp) {
            JvmHelperThread runnable = new JvmHelperThread(this.entity, this, this.urlStr, this.userName, this.password);
            long sleepInterval = 250L;
            maxTime = timeout;
            startTimeq = System.currentTimeMillis();
            // Sleeps in steps, adding each step to an estimated elapsed time and re-reading the
            // clock on every fifth step. With a 1000 ms timeout and 250 ms steps, the fourth step
            // brings the estimate to 1000 and the connection is closed.
            while(true) {
                suspendForPeriod(sleepInterval);
                if (runnable.isDone()) {
                    newStatus = runnable.getStatusCode();
                    status = runnable.isStatus();
                    hashtable = runnable.getResult();
                    break;
                }
                ++counter;
                if (counter >= loop) {
                    counter = 0;
                    currentTime = System.currentTimeMillis() - startTimeq;
                } else {
                    currentTime += sleepInterval;
                }
                if (currentTime >= maxTime || sleepInterval <= 0L) {
                    runnable.closeJVMconnectionWhenInterrupt();
                    break;
                }
                // Shortens the final sleep so that it ends at the timeout instead of past it.
                long tempTime = maxTime - currentTime;
                if (tempTime < sleepInterval) {
                    sleepInterval = tempTime;
                }
            }
            // A failed or timed-out JMX read marks the measures unknown for this run.
            if (newStatus != 100 || !status) {
                setUnknownMeasure(this.measureCount);
                return;
            }
            try {
                if (hashtable != null && hashtable.size() > 0) {
                    dblLoadedClasses = (Double) hashtable.get("NumberOfClassesLoaded");
                    dblUnloadedClasses = (Double) hashtable.get("NumberOfClassesUnloaded");
                    dblTotalLoadedClasses = (Double) hashtable.get("TotalNumberOfClassesLoaded");
                    this.isJmxSuccess = true;
                }
            } catch (Exception ex) {
                System.out.println(ex.toString() + " in " + this.entity + " JMX mode...");
            }
        } else {
            try {
                if (runSnmpCmdForOid(jvmClassTableOID)) {
                    for (int j = 0; j < lhs.length; ++j) {
                        // Rows are matched by suffix prefix; the scan stops at the first 3.0 row,
                        // so later rows are not examined.
                        if (lhs[j].startsWith("1.0")) {
                            dblLoadedClasses = new Double(getRHS(j));
                        } else if (lhs[j].startsWith("2.0")) {
                            dblTotalLoadedClasses = new Double(getRHS(j));
                        } else if (lhs[j].startsWith("3.0")) {
                            dblUnloadedClasses = new Double(getRHS(j));
                            break;
                        }
                    }
                    // Set as soon as the walk returns, even if no row matched and the -5.0 values
                    // remain.
                    this.isSnmpSuccess = true;
                }
            } catch (Exception ex) {
                System.out.println(ex.toString() + " in " + this.entity + " SNMP mode...");
            }
        }

        if (!this.isJmxSuccess && !this.isSnmpSuccess) {
            setUnknownMeasure(this.measureCount);
        } else {
            // The order here is loaded, unloaded, total, which differs from the SNMP row order.
            measureList.add(dblLoadedClasses);
            measureList.add(dblUnloadedClasses);
            measureList.add(dblTotalLoadedClasses);
            addNewMeasure(measureList);
        }
    }

}
