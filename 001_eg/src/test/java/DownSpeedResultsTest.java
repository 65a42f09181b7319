import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** DownSpeedTest's results for a URL fetched in its own thread (EgHttpThread). */
public class DownSpeedResultsTest {

    @Test
    public void aFetchRunInAThreadReportsTheDownSpeed() {
        String url = "http://127.0.0.1:1/";
        DownSpeedTest test = new DownSpeedTest(new String[] {"-url", "site:" + url, "-host", "127.0.0.1", "-port", "NULL"});
        // the fetch's lines: 1000 bytes (measure 7) in 2 seconds (measure 8)
        ArrayList lines = new ArrayList(Arrays.asList("HttpTest+" + url + "*7*1000", "HttpTest+" + url + "*8*2"));
        test.processHttpResults(lines, url, "site");
        assertEquals(1, test.results.size());
        String speed = ((EgResultSet) test.results.values().iterator().next()).values[9];
        assertNotNull("no down speed", speed);
        // 1000 bytes * 8 / 2 s
        assertEquals(4000.0, Double.parseDouble(speed), 0.001);
    }
}
