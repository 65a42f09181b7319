/*
 * Runs DnsTest end to end: a UDP thread answers DNS queries on an ephemeral local port, a copy of
 * the built install folder is named as egurkhaInstallDir, and the results are checked by target
 * name. The two known names must be available with a response time, and the unknown one
 * unavailable.
 */
import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.stream.Stream;

import org.junit.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Section;

/**
 * DnsTest runs dnsjava's dig in a child JVM from the install folder the build lays out
 * (target/egurkha: jre/bin/java, lib/dnsjava.jar; here a copy, links kept), against a DNS
 * responder on 127.0.0.1 that knows www.eg.test and mail.eg.test.
 */
public class DnsInstallFolderTest {

    @Test
    public void twoNamesAnswerAndAnUnknownOneIsUnavailable() throws Exception {
        // Port 0 lets the system pick a free port, which is handed to DnsTest through -port.
        final DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread responder = new Thread(() -> {
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(new byte[512], 512);
                    socket.receive(p);
                    Message q = new Message(Arrays.copyOf(p.getData(), p.getLength()));
                    // The reply reuses the query's ID and question and sets QR, so it reads as the
                    // response to that query.
                    Message r = new Message(q.getHeader().getID());
                    r.getHeader().setFlag(Flags.QR);
                    r.addRecord(q.getQuestion(), Section.QUESTION);
                    String name = q.getQuestion().getName().toString();
                    // Names arrive fully qualified with a trailing dot; any other name gets
                    // NXDOMAIN and no answer record.
                    if (name.equals("www.eg.test.") || name.equals("mail.eg.test."))
                        r.addRecord(new ARecord(q.getQuestion().getName(), DClass.IN, 60,
                                InetAddress.getByName("127.0.0.10")), Section.ANSWER);
                    else
                        r.getHeader().setRcode(Rcode.NXDOMAIN);
                    byte[] out = r.toWire();
                    socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
            } catch (Exception e) {
                // socket closed
            }
        });
        // Daemon, so the loop, which only ends when receive fails on the closed socket, cannot
        // keep the JVM running.
        responder.setDaemon(true);
        responder.start();

        Path from = Paths.get("target/egurkha");
        Path inst = Files.createTempDirectory(Paths.get("target"), "dns-egurkha");
        // Files.walk lists a folder before its contents, so each directory exists before files are
        // copied into it; the root maps to inst itself, which already exists, hence
        // REPLACE_EXISTING.
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator)
                Files.copy(p, inst.resolve(from.relativize(p).toString()), LinkOption.NOFOLLOW_LINKS,
                        StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("egurkhaInstallDir", inst.toString());
        DnsTest test = new DnsTest(new String[] {"-host", "127.0.0.1", "-port", "" + socket.getLocalPort(),
                "-targets", "www.eg.test|mail.eg.test|nosuch.eg.test"});
        test.executeTest();
        // Closing the socket makes receive throw, which ends the responder thread.
        socket.close();

        Hashtable byName = new Hashtable();
        for (Object o : test.results.values()) {
            EgResultSet rs = (EgResultSet) o;
            // Result indexes carry a prefix up to the first '+'; the rest is the target name used
            // as the key.
            byName.put(rs.index.substring(rs.index.indexOf('+') + 1), rs.values);
        }
        for (String name : new String[] {"www.eg.test", "mail.eg.test"}) {
            String[] v = (String[]) byName.get(name);
            assertNotNull(name + " in " + test.results.keySet(), v);
            assertEquals(name, "100", v[0]);
            assertTrue(name + " response time " + v[1], Double.parseDouble(v[1]) >= 0);
        }
        assertArrayEquals(new String[] {"0", "-1"}, (String[]) byName.get("nosuch.eg.test"));
    }
}
