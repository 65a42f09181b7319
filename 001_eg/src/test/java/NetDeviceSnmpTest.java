/*
 * Each test loads OID values into the agent inherited from SnmpAgentCase, builds a device test
 * from args(), runs computeMeasures and compares the measures or detail tables. The NBAR and
 * NetScaler tests poll twice, so the second poll can report differences. The CPU test instead
 * changes the counters from a second thread while a single computeMeasures call takes its two
 * samples.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** Network device tests (NBAR, UCD-SNMP, NetScreen, PIX, NetScaler) computing their measures from a small SNMP4J agent (SnmpTestAgent). */
public class NetDeviceSnmpTest extends SnmpAgentCase {

    private static final String UCD = "1.3.6.1.4.1.2021.";
    /**
     * This is the NetScreen table prefix. Fan, power supply and temperature tables sit under it at
     * 2.1, 1.1 and 4.1.
     */
    private static final String NSC = "1.3.6.1.4.1.3224.21.";

    @Test
    public void nbarProtocolRowTakesTheSpeedOfItsOwnInterface() {
        // interfaces 1 (10 Mbit/s) and 12 (1 Gbit/s); http runs on interface 12 (row 12.5)
        agent.put("1.3.6.1.2.1.2.2.1.2.1", new OctetString("Fa1"));
        agent.put("1.3.6.1.2.1.2.2.1.2.12", new OctetString("Gi12"));
        agent.put("1.3.6.1.2.1.2.2.1.5.1", new Integer32(10000000));
        agent.put("1.3.6.1.2.1.2.2.1.5.12", new Integer32(1000000000));
        String nbar = "1.3.6.1.4.1.9.9.244.1.2.1.1.";
        agent.put(nbar + "2.12.5", new OctetString("http"));
        // Columns 3 to 6 of row 12.5 each get a Counter32 of 1000.
        for (int col = 3; col <= 6; col++)
            agent.put(nbar + col + ".12.5", new Counter32(1000));
        NBarTest test = new NBarTest(args());
        test.descMeasures = new Hashtable();
        // The first poll only gives the counters a starting point. timeSinceLastTest is set to 10
        // before the second poll.
        test.computeMeasures(new Hashtable());
        test.timeSinceLastTest = 10;
        test.computeMeasures(new Hashtable());
        // The row key joins the interface description and the protocol name.
        ArrayList row = (ArrayList) test.descMeasures.get("Gi12:http");
        assertNotNull("no row for Gi12:http in " + test.descMeasures.keySet(), row);
        assertEquals(1000.0, ((Double) row.get(4)).doubleValue(), 0.001);
    }

    @Test
    public void netSnmpDiskSizesAreAllInMegabytes() {
        // UCD-SNMP dskTable sizes are in kilobytes: 2 GB total, 1 GB free, 1 GB used
        agent.put(UCD + "9.1.2.1", new OctetString("/"));
        // The sizes are in kilobytes and the expected values are in megabytes: 2097152 / 1024 =
        // 2048 and 1048576 / 1024 = 1024. The percent columns, 50 and 10, pass through unchanged.
        agent.put(UCD + "9.1.6.1", new Integer32(2097152));
        agent.put(UCD + "9.1.7.1", new Integer32(1048576));
        agent.put(UCD + "9.1.8.1", new Integer32(1048576));
        agent.put(UCD + "9.1.9.1", new Integer32(50));
        agent.put(UCD + "9.1.10.1", new Integer32(10));
        NetSnmpDiskTest test = new NetSnmpDiskTest(args());
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList(new Double(2048), new Double(1024), new Double(1024), new Double(50), new Double(10)),
                test.descMeasures.get("/"));
    }

    @Test
    public void netSnmpCpuIoComesFromTheWaitCounter() throws Exception {
        // ssCpuRawUser 50, Nice 51, System 52, Idle 53, Wait 54
        final int[] start = {0, 0, 0, 0, 0};
        // The deltas are 100, 300, 100, 100 and 100. The expected results hold if the nice delta
        // of 300 is left out of the total: each of the other four is 100 of 400, or 25, and busy
        // is 75.
        final int[] later = {100, 300, 100, 100, 100};
        for (int i = 0; i < 5; i++)
            agent.put(UCD + "11." + (50 + i) + ".0", new Counter32(start[i]));
        // the test samples twice, four seconds apart: the counters move in between
        Thread mover = new Thread() {
            public void run() {
                try {
                    // After two seconds the new values land between the two samples, which are
                    // four seconds apart.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    return;
                }
                // All five puts happen under the agent's monitor, so code that locks agent sees
                // either all old or all new counters.
                synchronized (agent) {
                    for (int i = 0; i < 5; i++)
                        agent.put(UCD + "11." + (50 + i) + ".0", new Counter32(later[i]));
                }
            }
        };
        mover.start();
        NetSnmpCpuTest test = new NetSnmpCpuTest(args());
        test.computeMeasures(new Hashtable());
        // Joining makes sure the mover has finished before the assertions run.
        mover.join();
        // busy, user, system, io, idle
        assertEquals(Arrays.asList(new Double(75), new Double(25), new Double(25), new Double(25), new Double(25)),
                test.measures);
    }

    @Test
    public void componentWithoutARowInALaterTableDoesNotCostTheOthersTheirMeasures() {
        // NetScreen fan, power supply and temperature tables: index, status, name; row 2 has no status
        String[] tables = {"2.1.", "1.1.", "4.1."};
        // The temperature table keeps its status in column 3 and its name in column 4. The other
        // two tables use columns 2 and 3.
        String[] statusCol = {"2", "2", "3"};
        String[] nameCol = {"3", "3", "4"};
        for (int t = 0; t < tables.length; t++) {
            for (int row = 1; row <= 2; row++) {
                agent.put(NSC + tables[t] + "1." + row, new Integer32(row));
                agent.put(NSC + tables[t] + nameCol[t] + "." + row, new OctetString("unit" + row));
            }
            // Only row 1 gets a status, so unit2 lacks a row in each status column.
            agent.put(NSC + tables[t] + statusCol[t] + ".1", new Integer32(1));
        }
        EgSnmpGenericTest[] tests = {new NscFanTest(args()), new NscPowerTest(args()), new NscTempTest(args())};
        for (int t = 0; t < tests.length; t++) {
            tests[t].descMeasures = new Hashtable();
            tests[t].computeMeasures(new Hashtable());
            // The expected status of unit1 is 100 for fan and power and 1 for temperature. It must
            // hold for every table, even though unit2 fails in each.
            assertEquals(tests[t].getClass().getName(), Arrays.asList(new Double(t == 2 ? 1 : 100)),
                    tests[t].descMeasures.get("unit1"));
        }

        // PIX/ASA hardware table: description, status, detail; component 2 has no detail
        String pix = "1.3.6.1.4.1.9.9.147.1.2.1.1.1.";
        agent.put(pix + "2.1", new OctetString("Primary unit"));
        agent.put(pix + "2.2", new OctetString("Secondary unit"));
        agent.put(pix + "3.1", new Integer32(9));
        // The assertions below show status 9 read as "active" and 10 as "standby".
        agent.put(pix + "3.2", new Integer32(10));
        agent.put(pix + "4.1", new OctetString("Failover On"));
        PixHwStatusTest pixTest = new PixHwStatusTest(args());
        pixTest.descMeasures = new Hashtable();
        pixTest.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList("active", "Failover On"), pixTest.ddHash.get("Primary unit"));
        // A component with no detail value gets an empty string in its place.
        assertEquals(Arrays.asList("standby", ""), pixTest.ddHash.get("Secondary unit"));
    }

    @Test
    public void netScalerFullPercentNeedsANewClientConnection() {
        String totals = "1.3.6.1.4.1.5951.1.2.1.";
        agent.put(totals + "1.0", new Counter32(100));
        // Column 3.0 starts at 50 while column 1.0 stays at 100 in both polls.
        agent.put(totals + "3.0", new Counter32(50));
        NsUsageTest test = new NsUsageTest(args());
        test.computeMeasures(new Hashtable());
        // no new client connection, ten new server connections
        agent.put(totals + "3.0", new Counter32(60));
        test.computeMeasures(new Hashtable());
        // Between the polls the 1.0 counter moves by 0 and the 3.0 counter by 10. The third
        // measure is -5.
        assertEquals(Arrays.asList(new Double(0), new Double(10), new Double(-5)), test.measures.subList(0, 3));
    }
}
