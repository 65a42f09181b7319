import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.Test;
import org.omg.CORBA.COMM_FAILURE;

import com.borland.enterprise.management.api.ORBBootstrap;

/**
 * The client stand-ins of application servers that cannot run here (Borland Enterprise Server,
 * SilverStream) fail the way callers expect when no server answers.
 */
public class AppServerClientStandInTest {

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void besManagementDomainNotAnsweringIsACommFailure() throws Exception {
        try {
            ORBBootstrap.getORB(null, null, "" + freePort(), "admin", "pw".toCharArray(), "ServerRealm");
            fail("no COMM_FAILURE");
        } catch (COMM_FAILURE expected) {
        }
    }

    @Test
    public void silverStreamServerNotAnsweringIsReported() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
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
