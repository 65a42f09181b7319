/*
 * Calls EgSilverStream's private takeMeasures by reflection with an admin port on which nothing
 * listens, and captures System.out to check the failure message that is printed.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * A SilverStream test (EgSilverStream) with no server to reach: its client stand-in fails to
 * connect and the test reports the failure.
 */
public class AppServerClientStandInTest {

    /**
     * Binding port 0 lets the system pick a free port; closing the socket right away leaves that
     * port with no listener, so a connection to it fails.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void silverStreamServerNotAnsweringIsReported() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is sent to a buffer because the failure is seen only as printed text; the finally
        // block puts the old stream back even when invoke throws.
        System.setOut(new PrintStream(out, true));
        try {
            java.lang.reflect.Method take = EgSilverStream.class.getDeclaredMethod("takeMeasures");
            take.setAccessible(true);
            take.invoke(new EgSilverStream(new String[] {"-host", "127.0.0.1", "-port", "80", "-rootPath", "x",
                    "-isAuthenticated", "N", "-user", "u", "-password", "p", "-adminPort", "" + freePort()}));
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString(), out.toString().contains("ErrorMsg=Failed to connect to SilverStream Server"));
    }
}
