import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

/**
 * JDBCConnPoolTest (SAP Web AS JDBC pools) on the measures its monitor keys would give: the
 * stand-alone pool keys give none here, the Portal keys a row per connection factory descriptor.
 */
public class JDBCConnPoolPortalTest {

    @Test
    public void timedOutRequestsAreCountedPerDescriptor() {
        final int[] timedOut = new int[2];
        JDBCConnPoolTest test = new JDBCConnPoolTest(new String[] {"-host", "127.0.0.1", "-port", "50000",
                "-username", "admin", "-password", "pw", "-instancename", "J2E", "-connectorport", "50004",
                "-DispatcherID", "1", "-ServerIDs", "2"}) {
            // Overridden to do nothing, leaving the computed rows in descMeasures to be read
            // below.
            protected void storeMeasures() {
            }

            protected Hashtable getMeasures(ArrayList keys, int reqdType) {
                Hashtable rows = new Hashtable();
                // Only the six-key request answers with rows; any other key list gets an empty
                // table and so adds no row.
                if (keys.size() == 6) {
                    // used, free, max, waiting, usage rate, timed out requests
                    rows.put("PoolA", new ArrayList(Arrays.asList("1", "9", "10", "0", "10", "" + timedOut[0])));
                    rows.put("PoolB", new ArrayList(Arrays.asList("2", "8", "10", "0", "20", "" + timedOut[1])));
                }
                return rows;
            }
        };
        test.descMeasures = new Hashtable();
        timedOut[0] = 10;
        timedOut[1] = 100;
        // The first poll sees timed-out counts 10 and 100, the second 12 and 103: the rows must
        // hold 2 and 3.
        test.computeMeasures(new Hashtable());
        timedOut[0] = 12;
        timedOut[1] = 103;
        test.computeMeasures(new Hashtable());
        // Row keys are the pool name with "-Application_portal" appended; index 6 holds the
        // timed-out requests.
        assertEquals("PoolA", new Double(2), ((List) test.descMeasures.get("PoolA-Application_portal")).get(6));
        assertEquals("PoolB", new Double(3), ((List) test.descMeasures.get("PoolB-Application_portal")).get(6));
    }
}
