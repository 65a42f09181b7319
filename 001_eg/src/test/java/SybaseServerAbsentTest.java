import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;

/**
 * A Sybase ASE test (SybDBStatsTest) with no server to reach: its charset lookup
 * (SybDbStats.getCharSetName) connects by the jConnect driver name to a port of 127.0.0.1 that
 * nothing listens on, fails, and the test reports nothing (it asks again on its next run).
 * The detailed-diagnosis classes need no server: they format the rows a test object holds, run here
 * as the agent runs them, with "++" as descriptor so the lines stay in their output instead of
 * going to the manager.
 */
public class SybaseServerAbsentTest {

    @Test
    public void closedPortGivesNoMeasures() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        SybDBStatsTest test = new SybDBStatsTest(new String[] {"-host", "127.0.0.1", "-port", "" + port,
                "-rptName", "ase", "-user", "sa", "-password", "x"});
        test.descMeasures = new Hashtable();
        PrintStream oldOut = System.out, oldErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(out, true));
        try {
            test.computeMeasures(new Hashtable());
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        assertTrue(test.descMeasures.isEmpty());
        assertTrue(out.toString(), out.toString().contains("Connection failed for targetHost :127.0.0.1"));
        // the driver tried the port (not "No suitable driver")
        assertTrue(out.toString(), out.toString().contains("Connection refused"));
    }

    private static String[] args() {
        return new String[] {"-host", "127.0.0.1", "-port", "5000", "-rptName", "ase", "-user", "sa", "-password", "x"};
    }

    @Test
    public void deadlockWithABlankUserNameIsListed() {
        SybDeadLockTest test = new SybDeadLockTest(args());
        // the holder's user name is empty
        test.ddList.add("41~!~3301~!~2024-01-02 03:04:05~!~5~!~orders~!~7~!~21~!~3302~!~~!~UPDATE~!~Ex_row~!~22~!~3303~!~bob");
        SybDeadLockTest_DD dd = new SybDeadLockTest_DD("SybDeadLockTest");
        dd.No_of_deadlocks_dd("t", "h", "a", "c", "m", "p", "++", "u", "f", "d", test);
        assertEquals(1, dd.output.size());
        String line = (String) dd.output.get(0);
        assertTrue(line, line.startsWith("41") && line.indexOf("UPDATE") > 0 && line.indexOf("bob") > 0);
    }

    @Test
    public void errorLogEntriesAfterAShortOneAreListed() {
        SybErrorLogTest test = new SybErrorLogTest(args());
        // the first entry has an empty message
        test.ddSeverity19To26List.add("21~!~3301~!~0~!~1105~!~20~!~1~!~2024-01-02 03:04:05~!~");
        test.ddSeverity19To26List.add("22~!~3302~!~0~!~605~!~21~!~1~!~2024-01-02 03:04:06~!~An attempt was made to fetch logical page");
        SybErrorLogTest_DD dd = new SybErrorLogTest_DD("SybErrorLogTest");
        dd.ErrorCountSeverity19_26_dd("h", "e", "i", "g", "n", "s", "++", "v", "w", "t", test);
        assertEquals(2, dd.output.size());
        assertTrue((String) dd.output.get(0), ((String) dd.output.get(0)).startsWith("21"));
        assertTrue((String) dd.output.get(1), ((String) dd.output.get(1)).indexOf("fetch logical page") > 0);
    }

    @Test
    public void longQueryWithAnExclamationMarkIsListed() {
        SybLongRunQueryTest test = new SybLongRunQueryTest(args());
        ArrayList rows = new ArrayList();
        rows.add("51~!~3301~!~4~!~pubs~!~bob~!~isql~!~ws1~!~10.0.0.5~!~4242~!~7~!~0~!~2024-01-02 03:04:05~!~12~!~select 'done!' from titles");
        test.ddHash.put("pubs", rows);
        SybLongRunQueryTest_DD dd = new SybLongRunQueryTest_DD("SybLongRunQueryTest");
        dd.Num_of_queries_dd("g", "p", "t", "n", "f", "+pubs", "++", "v6", "v7", "v8", test);
        assertEquals(1, dd.output.size());
        // addLine writes the quotes as &acute;
        assertTrue((String) dd.output.get(0), ((String) dd.output.get(0)).indexOf("select &acute;done!&acute; from titles") > 0);
    }

    @Test
    public void infectedProcessesAfterOneWithoutProgramAndHostAreListed() {
        SybUserProcsTest test = new SybUserProcsTest(args());
        // login~!~count~!~status~!~program~!~host; the first has no program and no host. The key is
        // the descriptor without its "+", so "++" looks up "+" and keeps the lines here.
        ArrayList rows = new ArrayList();
        rows.add("sa~!~1~!~infected~!~~!~");
        rows.add("sa~!~2~!~infected~!~isql~!~ws1");
        test.infectedDDHash.put("+", rows);
        SybUserProcsTest_DD dd = new SybUserProcsTest_DD("SybUserProcsTest");
        dd.Infected_processes_dd("t", "l", "h", "d", "f", "hd", "++", "lg", "dbg", "eol", test);
        assertEquals(2, dd.output.size());
        assertTrue((String) dd.output.get(0), ((String) dd.output.get(0)).startsWith("sa"));
    }

    @Test
    public void backgroundProcessWithoutHostAndProgramIsListed() {
        SybSysProcessTest test = new SybSysProcessTest(args());
        // spid;status;blocked;suid;loginame;DB_NAME;hostname;program_name;time_blocked;cpu;physical_io;memusage;cmd
        test.al_backgroundProcs = new ArrayList();
        test.al_backgroundProcs.add("2;background;0;0;sa;master;;;0;0;0;0;NETWORK HANDLER");
        test.fullCmdTable = new Hashtable();
        SybSysProcessTest_DD dd = new SybSysProcessTest_DD("SybSysProcessTest");
        dd.Background_processes_dd("t", "l", "h", "d", "f", "hd", "++", "lg", "dbg", "eol", test);
        assertEquals(1, dd.output.size());
        assertTrue((String) dd.output.get(0), ((String) dd.output.get(0)).startsWith("2"));
    }
}
