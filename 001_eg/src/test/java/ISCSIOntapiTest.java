import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

/** ISCSIConnStatsTest reading the iSCSI lists a filer gives through ONTAPI. */
public class ISCSIOntapiTest {

    @Test
    public void aFilerWithoutConnectionsOrSessionsReportsZero() throws Exception {
        // getConnection returns this object, so the test makes no connection of its own.
        final NaServer filer = new NaServer("127.0.0.1", 1, 3);
        ISCSIConnStatsTest test = new ISCSIConnStatsTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-rptName", "filer1", "-user", "root", "-password", "netapp1"}) {
            protected NaServer getConnection() {
                return filer;
            }
            protected Object execONTAPIlog(NaServer s, NaElement in) {
                // an answer with no entries element: nothing in the list
                return new NaElement("results");
            }
            // Empty so that closing the connection does nothing.
            protected void closeConnection(NaServer s) {
            }
        };
        // Every ONTAPI call gets a results element without entries, so each count comes out 0.
        test.computeMeasures(new Hashtable());
        // initiators (not read: -5), connections, connections without a session, normal and other sessions
        assertEquals(Arrays.asList(new Double(-5), new Double(0), new Double(0), new Double(0), new Double(0)),
                test.measures);
    }
}
