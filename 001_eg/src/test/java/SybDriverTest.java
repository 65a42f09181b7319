import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.Test;

/**
 * The jConnect stand-in (com.sybase.jdbc2.jdbc.SybDriver): loaded by the name the Sybase tests
 * use, it takes their "jdbc:sybase:Tds:host:port" URL and hands on to jTDS. No Sybase ASE runs
 * here, so the test takes a port nothing listens on and sees jTDS's refusal.
 */
public class SybDriverTest {

    @Test
    public void sybaseUrlGoesToJtds() throws Exception {
        Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Properties props = new Properties();
        props.put("user", "sa");
        props.put("password", "x");
        props.put("charset", "iso_1");
        props.put("IS_CLOSED_TEST", "INTERNAL");
        assertNotNull(DriverManager.getDriver("jdbc:sybase:Tds:127.0.0.1:" + port));
        try {
            DriverManager.getConnection("jdbc:sybase:Tds:127.0.0.1:" + port + "/master", props);
            fail("connected to a closed port");
        } catch (SQLException e) {
            // jTDS: "Network error IOException: Connection refused"
            assertEquals("08S01", e.getSQLState());
        }
    }
}
