/*
 * Reads ejbTransactionStatistics after getTheMeasures and, for each bean of this host and port,
 * reports begin, commit and rollback figures. The first reading of a bean yields -1 for all three.
 * Later readings yield the rise since the last reading divided by 1000, or -1 for a value that
 * went down. Earlier readings persist in the static lastMeasures; populateLastMeasures loads them
 * into the *_last fields before a bean is processed, and saveLastMeasures stores the new values
 * after.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reports, per bean of the monitored host and port, the change in the
 * transaction begin, commit and rollback statistics since the last reading.
 */

class TransactionTest extends BaseClass4BESTests {

    /**
     * Static, so it is shared by every instance. It is keyed "host-port-bean" and holds
     * "begin,commit,rollback" strings.
     */
    private static Hashtable lastMeasures = new Hashtable();

    /**
     * These are per-bean scratch values that populateLastMeasures reloads for each bean; -1 means
     * no earlier reading.
     */
    private double begin_last = -1.0;
    private double commit_last = -1.0;
    private double rollback_last = -1.0;

    public TransactionTest(String[] args) {
        super(args);
        setMeasureCount(3);
    }

    public void computeMeasures(Hashtable params) {
    	getTheMeasures();

        String portNo = this.portNo;

        String hostPort = targetHost+"-"+portNo;
        Vector v = new Vector();
        for (Enumeration e = ejbTransactionStatistics.keys(); e.hasMoreElements();) {
            String st = (String) e.nextElement();
            // Statistics keys have the form host-port-bean. Keys of another host and port, or
            // whose bean name contains "-", are ignored.
            if (!st.startsWith(hostPort + "-"))
                continue;
            StringTokenizer t = new StringTokenizer(st.substring(hostPort.length() + 1), "-");
            if (t.countTokens() == 1) {
            	// The value's string form must hold three comma-separated numbers, so the entry
            	// has four tokens; for example bean BeanA with "10,8,2" gives "BeanA,10,8,2".
            	v.add(t.nextToken() + "," + ejbTransactionStatistics.get(st));
            }
        }
        
        for (Enumeration en = v.elements(); en.hasMoreElements();) {
            ArrayList measures = new ArrayList();
            String beanMethod = (String) en.nextElement();
            StringTokenizer t = new StringTokenizer(beanMethod, ",");
            Double d = null;
            /* Set previous Measures for the    *
			 * Bean-Method Combination passed   */
            if (t.countTokens() == 4) {
                String beanName = t.nextToken();
                populateLastMeasures(hostPort + "-" + beanName);
                double result1 = 0;
                double result2 = 0;
                double result3 = 0;
                try{
					 result1 = Double.parseDouble(t.nextToken());
					 result2 = Double.parseDouble(t.nextToken());	                    	
					 result3 = Double.parseDouble(t.nextToken());
				}catch (NumberFormatException ne)
                {
					// A non-numeric figure skips the bean: no measure is added and its stored
					// reading stays as before.
					continue;				
				}
                // Only begin_last is checked, because populateLastMeasures always sets all three
                // fields together.
                if (begin_last == -1) {
                    measures.add(new Double(-1));
                    measures.add(new Double(-1));
                    measures.add(new Double(-1));
                } 
                else {
                    /*
					 * Report the difference to the previous reading divided
					 * by 1000, or -1 if the value went down
					 */
                    measures.add(new Double(result1 < begin_last ? -1 : (result1 - begin_last) / 1000));
                    // For example, a previous commit of 5000 and a current one of 7000 give
                    // (7000-5000)/1000 = 2.0, while a current 4000 gives -1.
                    measures.add(new Double(result2 < commit_last ? -1 : (result2 - commit_last) / 1000));
                    measures.add(new Double(result3 < rollback_last ? -1 : (result3 - rollback_last) / 1000));
                }
                addNewMeasure(beanName, measures);
				/* Set previous Measures to current values */
                begin_last = result1;
                commit_last = result2;
                rollback_last = result3;
                saveLastMeasures(hostPort + "-" + beanName);
            }
        }
    }

    /**
     * This parsing expects the two-comma format that saveLastMeasures writes.
     */
    private void populateLastMeasures(String value) {
        if (!lastMeasures.isEmpty() && lastMeasures.containsKey(value)) {
            String v = (String) lastMeasures.get(value);
            int ind = v.indexOf(",");
            begin_last = Double.parseDouble(v.substring(0, ind));
            v = v.substring(ind + 1);
            ind = v.indexOf(",");
            commit_last = Double.parseDouble(v.substring(0, ind));
            rollback_last = Double.parseDouble(v.substring(ind + 1));
        } else {
            begin_last = -1;
            commit_last = -1;
            rollback_last = -1;
        }
    }

    /**
     * The doubles are concatenated as text, so this stores, for example, "1000.0,800.0,20.0".
     */
    private void saveLastMeasures(String value) {
        lastMeasures.put(value, "" + begin_last + "," + commit_last + ","
                + rollback_last);
    }
}
