import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

/**
 * An IBM i test (AS400PoolTest) with no host to reach on 127.0.0.1: the served jt400 makes its real
 * connection attempt, and the test takes its own error path.
 */
public class IbmHostsAbsentTest {

    @Test
    public void ibmISignonFailureGivesNoMeasures() {
        String[] args = {"-host", "127.0.0.1", "-rptName", "ibmi", "-ServerName", "127.0.0.1", "-UserID", "QSECOFR",
                "-Password", "secret"};
        AS400PoolTest test = new AS400PoolTest(args);
        assertNull(AS400Helper.getAS400Instance("127.0.0.1", "QSECOFR", "secret", test));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // A failed sign-on reports no descriptors at all.
        assertTrue(test.descMeasures.isEmpty());
    }
}
