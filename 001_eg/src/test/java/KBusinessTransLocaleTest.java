import static org.junit.Assert.*;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * KBusinessTransTest against a BTM port answered here the way the tracing agent answers: the
 * pattern data of one URL group and an empty info table.
 */
public class KBusinessTransLocaleTest {

    /** Answers one query: 3 requests in the group, 1 of them in Java methods. */
    private static void answer(ServerSocket server) {
        answer(server, null);
    }

    /** The same answer, the group's table also holding extra when it is not null. */
    private static void answer(ServerSocket server, Object extra) {
        try (Socket s = server.accept()) {
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            in.readObject();
            in.readObject();
            ArrayList data = new ArrayList();
            for (int i = 0; i < 18; i++)
                data.add(new Double(i == 0 ? 3 : i == 1 ? 300 : i == 2 ? 1 : i == 3 ? 50 : 0));
            Hashtable group = new Hashtable();
            group.put("patternData", data);
            if (extra != null)
                group.put("extra", extra);
            Hashtable source = new Hashtable();
            source.put("cart", group);
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(source);
            out.writeObject(new Hashtable());
            out.flush();
            s.shutdownOutput();
            while (s.getInputStream().read() >= 0)
                ;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // With a default locale that writes decimals with a comma, the group's time shares are
    // reported: 2 of 3 requests' time outside Java methods is 66.67 %.
    @Test
    public void groupSharesInACommaDecimalLocale() throws Exception {
        Locale before = Locale.getDefault();
        try (final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread btm = new Thread(() -> answer(server));
            btm.setDaemon(true);
            btm.start();
            Locale.setDefault(Locale.GERMANY);
            KBusinessTransTest test = new KBusinessTransTest(("-host 127.0.0.1 -port 8080 -rptName shop:8080 -BTM_Port "
                    + server.getLocalPort() + " -timeout 5000 -egMeasPeriod 300 -mCount 28 -URL_Patterns cart:/shop/cart/*").split(" "));
            test.descMeasures = new Hashtable();
            test.computeMeasures(new Hashtable());
            List cart = (List) test.descMeasures.get("cart");
            assertNotNull("no row for the group: " + test.descMeasures, cart);
            assertEquals(66.67, (Double) cart.get(19), 0);
        } finally {
            Locale.setDefault(before);
        }
    }

    // An answer holding an object of a class the tracing agent never sends (here a java.io.File)
    // is refused as a whole; the next, plain answer is read and reported.
    @Test
    public void answerWithAClassOutsideTheAgentsDataIsRefused() throws Exception {
        try (final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread btm = new Thread(() -> {
                answer(server, new File("/shop/cart"));
                answer(server);
            });
            btm.setDaemon(true);
            btm.start();
            KBusinessTransTest test = new KBusinessTransTest(("-host 127.0.0.1 -port 8080 -rptName shop:8080 -BTM_Port "
                    + server.getLocalPort() + " -timeout 5000 -egMeasPeriod 300 -mCount 28 -URL_Patterns cart:/shop/cart/*").split(" "));
            test.descMeasures = new Hashtable();
            test.computeMeasures(new Hashtable());
            assertNull("the answer with a File was read: " + test.descMeasures, test.descMeasures.get("cart"));
            test.computeMeasures(new Hashtable());
            List cart = (List) test.descMeasures.get("cart");
            assertNotNull("no row for the group: " + test.descMeasures, cart);
            assertEquals(66.67, (Double) cart.get(19), 0);
        }
    }
}
