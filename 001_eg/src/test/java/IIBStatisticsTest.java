/*
 * Tests the IIB statistics classes without a broker. Most of them override setData with an empty
 * body, write the table the base class would hold into its static ht_ht_monValues under
 * "<rptName>_4414", and then poll. poll resets descMeasures, sets timeSinceLastTest and returns
 * the EG1/res row. Tests that check rates poll twice and change the stored values in between, so
 * the second poll divides their changes by 60. The SOAP test instead hands one XML message to
 * onMessage and reads the table that results.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.jms.TextMessage;

import org.junit.Test;

/**
 * IIB statistics tests fed from the tables their bases store after a collection (no broker): setData is
 * left out, the stored table is put in place, and computeMeasures reads it as it would after a poll.
 */
public class IIBStatisticsTest {

    /**
     * The port 4414 matches the "_4414" suffix of the keys put into ht_ht_monValues.
     */
    private static String[] args(String rpt) {
        return new String[] {"-host", "127.0.0.1", "-port", "4414", "-rptName", rpt};
    }

    private static ArrayList list(double... v) {
        ArrayList l = new ArrayList();
        for (double d : v)
            l.add(new Double(d));
        return l;
    }

    /**
     * Takes key and value pairs in turn, and an odd count throws ArrayIndexOutOfBoundsException at
     * the last key.
     */
    private static Hashtable table(Object... keyValue) {
        Hashtable t = new Hashtable();
        for (int i = 0; i < keyValue.length; i += 2)
            t.put(keyValue[i], keyValue[i + 1]);
        return t;
    }

    /** Resource statistics of the category, one key with the given values, as the base stores them. */
    private static void resource(String rpt, String category, ArrayList values) {
        // Replaces the whole entry with rptName_4414, then the category, then EG1/res, then the
        // values.
        IIBResourceStatisticsBase.ht_ht_monValues.put(rpt + "_4414", table(category, table("EG1/res", values)));
    }

    /** Runs the test and returns the values it reported for EG1/res. */
    private static ArrayList poll(GenericTest test, double timeSinceLastTest) {
        // A fresh table on each poll keeps the rows of an earlier poll from remaining.
        test.descMeasures = new Hashtable();
        test.timeSinceLastTest = timeSinceLastTest;
        test.computeMeasures(new Hashtable());
        return (ArrayList) test.descMeasures.get("EG1/res");
    }

    @Test
    public void cicsReportsConnectionAttemptFailuresOfTheirOwn() {
        // computeMeasures calls super.setData(): a first run with no JNDI provider marks the poll as
        // done for the measure period, so the second run reads the stored table.
        IIBCICSStatTest test = new IIBCICSStatTest(args("cics"));
        // One hour in milliseconds, so the poll marked as done stays done for the second poll.
        test.measurePeriod = 3600000;
        // This CICS test keeps its setData, and the first poll returns before any table is stored.
        poll(test, 60);
        resource("cics", "CICS", list(5, 1, 2, 3));
        assertEquals(list(5, 1, 2, 3), poll(test, 60));
    }

    @Test
    public void jdbcRatesComeFromTheCountsOfTheInterval() {
        IIBJDBCStatTest test = new IIBJDBCStatTest(args("jdbc")) { protected void setData() { } };
        // Second poll: the third and fourth values rise by 60 and by 6.
        resource("jdbc", "JDBCConnectionPools", list(15, 20, 100, 10, 1, 50));
        poll(test, 60);
        resource("jdbc", "JDBCConnectionPools", list(15, 20, 160, 16, 1, 50));
        // 60 over 60 s gives 1.0 and 6 over 60 s gives 0.1, while the unchanged fifth value gives
        // 0.0.
        assertEquals(Arrays.asList(1.0, 0.1, 0.0), poll(test, 60).subList(3, 6));
    }

    @Test
    public void parserReadsThatGrewGiveAPositiveRate() {
        IIBParserStTest test = new IIBParserStTest(args("parser")) { protected void setData() { } };
        // The fifth value rises from 100 to 160 and the seventh from 40 to 70 between the polls.
        resource("parser", "Parsers", list(2, 0, 0, 0, 100, 0, 40, 0));
        poll(test, 60);
        resource("parser", "Parsers", list(2, 0, 0, 0, 160, 0, 70, 0));
        ArrayList m = poll(test, 60);
        assertEquals(1.0, ((Double) m.get(4)).doubleValue(), 0);
        // 60 over 60 s is 1.0, and 30 over 60 s is 0.5.
        assertEquals(0.5, ((Double) m.get(6)).doubleValue(), 0);
    }

    @Test
    public void securityUnsuccessfulOperationsAreTotalLessSuccessful() {
        IIBSecurityTest test = new IIBSecurityTest(args("security")) { protected void setData() { } };
        resource("security", "Security", list(4, 100, 30, 10));
        poll(test, 60);
        resource("security", "Security", list(4, 150, 30, 10));
        // The second place holds the 50 added since the first poll, and the extra fifth value is
        // the 150 total less the 30 successful, which gives 120.
        assertEquals(list(4, 50, 30, 10, 120), poll(test, 60));
    }

    @Test
    public void odbcWithoutFailuresStillGivesRates() {
        IIBODBCTest test = new IIBODBCTest(args("odbc")) { protected void setData() { } };
        resource("odbc", "ODBC", list(500, 0, 2, 1, 0));
        poll(test, 60);
        resource("odbc", "ODBC", list(560, 0, 2, 1, 0));
        // The first value's 60 over 60 s gives the leading 1. The failure count stays at 0, and
        // the row still has six measures.
        assertEquals(list(1, 0, 1, 2, 1, 0), poll(test, 60));
    }

    @Test
    public void soapInputKeepsSuccessfulRepliesInTheFifthPlace() {
        IIBSOAPStTest test = new IIBSOAPStTest(args("soap"));
        // Each attribute of the identifier becomes one value, so the order of the list comes from
        // the parser, not from this string.
        final String xml = "<ResourceStatistics executionGroupName=\"EG1\"><ResourceType name=\"SOAPInput\">"
            + "<resourceIdentifier name=\"ep\" InboundMessagesTotal=\"10\" RepliesSentTotal=\"9\" InboundMessagesMadeFlow=\"8\""
            + " InboundMessagesFaultedBeforeFlow=\"1\" SuccessfulRepliesSent=\"7\" FaultRepliesSent=\"2\"/>"
            + "</ResourceType></ResourceStatistics>";
        // a message from the broker's resource statistics topic, as the subscriber hands it on
        test.onMessage((TextMessage) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {TextMessage.class},
            (p, m, a) -> m.getName().equals("getText") ? xml : null));
        // Rows are keyed executionGroupName/identifier, here "EG1/ep".
        Hashtable soap = (Hashtable) test.getFinalAllHashtable().get("SOAPInput");
        // SuccessfulRepliesSent (7) stands fifth and FaultRepliesSent (2) sixth.
        assertEquals(list(10, 9, 8, 1, 7, 2), soap.get("EG1/ep"));
    }

    @Test
    public void nodeMaximumTimesAreNotDividedByTheInvocations() {
        IIBNodeStTest test = new IIBNodeStTest(args("node")) { protected void setData() { } };
        // Four invocations, with times in millionths of a second, and a 60 s interval stored for
        // EG1/flow.
        IIBStatisticsAccountingBase.ht_ht_monValues.put("node_4414", table(
            "NODE_STATS", table("EG1/res", list(2000000, 800000, 1000000, 400000, 4)),
            "INTERVAL_VALUE", table("EG1/flow", list(60))));
        // The averages are divided by the 4 invocations (2000000 gives 0.5 and 1000000 gives
        // 0.25), and the maxima only by a million (0.8 and 0.4).
        assertEquals(list(0.5, 0.8, 0.25, 0.4), poll(test, 60).subList(0, 4));
    }

    @Test
    public void threadWithoutItsIntervalUsesTheTimeSinceTheLastTest() {
        IIBThreadStTest test = new IIBThreadStTest(args("thread")) { protected void setData() { } };
        // The only stored interval belongs to EG2, so EG1 has none.
        IIBStatisticsAccountingBase.ht_ht_monValues.put("thread_4414", table(
            "THREAD_STATS", table("EG1/res", list(2000000, 1000000, 4, 1200)),
            "INTERVAL_VALUE", table("EG2/flow", list(30))));
        // 2000000 and 1000000 over 4 give 0.5 and 0.25. With timeSinceLastTest at 40, 4 gives 0.1
        // and 1200 gives 30.
        assertEquals(list(0.5, 0.25, 0.1, 30), poll(test, 40));
    }
}
