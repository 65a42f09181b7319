import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.NetAppFiler;

/**
 * A cluster-mode test (NetCluAggrSpceTest), through the ONTAPI client (netapp.manage), against the filer
 * stand-in (standin.NetAppFiler) started by the test on 127.0.0.1 with the shipped cluster data.
 */
public class NetAppOntapiTest {

    private NetAppFiler filer;
    private int port;

    @Before
    public void startFiler() throws Exception {
        // The resource stream is closed by try-with-resources as soon as the constructor returns.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("standin/netapp-cluster.xml")) {
            filer = new NetAppFiler(in);
        }
        port = filer.start(0);
    }

    @After
    public void stopFiler() {
        filer.stop();
    }

    private NetCluAggrSpceTest aggrTest(String password) {
        // The port for the connection goes in -API_Port, not -port. With records_per_call 2, the
        // three aggregates need two pages.
        NetCluAggrSpceTest test = new NetCluAggrSpceTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-rptName", "cluster1",
                "-Authentication_Mechanism", "LOGIN_PASSWORD", "-user", "admin", "-password", password,
                "-Use_SSL", "false", "-API_Port", "" + port, "-timeout(secs)", "10",
                "-exclude_aggregates", "none", "-records_per_call", "2"});
        // The results are read from descMeasures, so it must exist before computeMeasures runs.
        test.descMeasures = new Hashtable();
        return test;
    }

    @Test
    public void aggregateSpaceMeasuresComeFromTheFiler() {
        NetCluAggrSpceTest test = aggrTest("netapp1!");
        test.computeMeasures(new Hashtable());
        // three aggregates over two pages of aggr-get-iter (records_per_call 2)
        assertEquals(3, test.descMeasures.size());
        ArrayList data1 = (ArrayList) test.descMeasures.get("node1/aggr_data1");
        // total, available, used (GiB) and percent used
        assertEquals(10.0, ((Double) data1.get(0)).doubleValue(), 1e-9);
        assertEquals(6.0, ((Double) data1.get(1)).doubleValue(), 1e-9);
        assertEquals(4.0, ((Double) data1.get(2)).doubleValue(), 1e-9);
        // Percent used is used over total: 4 of 10 GiB gives 40.
        assertEquals(40.0, ((Double) data1.get(3)).doubleValue(), 1e-9);
        assertNotNull(test.descMeasures.get("node2/aggr0_node2"));
    }

    @Test
    public void wrongPasswordGivesNoMeasures() throws Exception {
        NetCluAggrSpceTest test = aggrTest("wrong");
        test.computeMeasures(new Hashtable());
        // A refused login must leave descMeasures empty rather than fill it with default rows.
        assertEquals(0, test.descMeasures.size());
    }
}
