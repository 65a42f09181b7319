/*
 * Measures whether a Domino session can be opened to the target host on the configured port with
 * the configured credentials, and how long that took. getAvailability returns two values:
 * availability (100 or 0) and response time in seconds (-1 when unavailable). computeMeasures
 * reports them as one row.
 */
import java.util.ArrayList;
import java.util.Hashtable;

import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

public class NrpcTest extends GenericTest {

    String host;
    String port;
    String username;
    String password;

    public NrpcTest(String[] sysArgs) {
        super(sysArgs);
        setMeasureCount(2);

        this.port = getValueForParam("httpport");
        this.username = getValueForParam("username");
        this.password = getValueForParam("password");
    }

    public static void main(String[] args) {
        new NrpcTest(args).computeMeasures(new Hashtable());
    }

    public void computeMeasures(Hashtable measureParams) {
        ArrayList list = new ArrayList();

        double[] values = getAvailability();

        if (values != null) {
            for (int i = 0; i < values.length; i++)
                list.add(new Double(values[i]));
        }

        addNewMeasure(list);
    }

    public double[] getAvailability() {
        Session session = null;
        // Defaults report unavailable; they are replaced only when the session exists and
        // isOnServer returns true.
        double[] measureNumbers = new double[2];
        measureNumbers[0] = 0;
        measureNumbers[1] = -1;

        try {
            String target = this.targetHost + ":" + this.port;
            long startTime = System.currentTimeMillis();
            session = NotesFactory.createSession(target, this.username, this.password);
            boolean available = false;
            if ((session != null) && session.isOnServer()) {
                available = true;
            }
            long endTime = System.currentTimeMillis();
            // Example: 1250 ms elapsed gives 1.25 seconds; the time covers session creation and
            // the isOnServer check.
            double responseTime = (double)(endTime - startTime) / (double)1000;

            if (available) {
                measureNumbers[0] = 100;
                measureNumbers[1] = responseTime;
            }
        } catch (NotesException e) {
            System.err.println("Problem: " + e.text + " - " + e.id);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // The session is recycled on every path, including after errors, and failures while
            // recycling are ignored.
            if (session != null) {
                try {
                    session.recycle();
                } catch (Exception e2) {
                }
            }
        }
        return measureNumbers;
    }

}
