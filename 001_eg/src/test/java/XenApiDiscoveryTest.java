/*
 * Runs XenServerDiscovery against a local XenApiServer loaded with the shipped xenserver.xml pool
 * data, and checks how the found hosts are split between the virtual-server and desktop-server
 * tables. Before each test, startServer starts the server on a free port and empties both static
 * XenServerDiscovery tables, so no pool from an earlier test is seen. discover then registers one
 * pool and waits for the discovery thread. Results are nested tables: category, then pool address,
 * then host name to host IP.
 */
import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.eg.XenServerDiscovery;

import standin.XenApiServer;

/**
 * The XenServer discovery (com.eg.XenServerDiscovery, through the served XenAPI client) against the
 * XenAPI stand-in (standin.XenApiServer) started by the test on 127.0.0.1 with the shipped pool data.
 */
public class XenApiDiscoveryTest {

    private XenApiServer server;
    private int port;

    @Before
    public void startServer() throws Exception {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("standin/xenapi/xenserver.xml")) {
            server = new XenApiServer(in);
        }
        // Port 0 lets the server pick a free port; the returned port is passed to the pool entry
        // as a string.
        port = server.start(0);
        XenServerDiscovery.xenDiscoveryInfoHash.clear();
        XenServerDiscovery.allServersHash.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Hashtable discover(String password) throws Exception {
        // The pool entry holds, in this order: address, port, user, password and a FALSE flag.
        ArrayList pool = new ArrayList();
        pool.add("127.0.0.1");
        pool.add("" + port);
        pool.add("root");
        pool.add(password);
        pool.add(Boolean.FALSE);
        XenServerDiscovery.xenDiscoveryInfoHash.put("pool1", pool);
        XenServerDiscovery discovery = new XenServerDiscovery();
        // Waits at most 60 seconds for the discovery thread before reading its results.
        discovery.join(60000);
        return discovery.getAllServersDetails();
    }

    @Test
    public void hostsAreSortedByTheirGuests() throws Exception {
        Hashtable all = discover("xen-secret");
        // xen01 runs a Linux and a Windows Server guest beside one desktop; xen02 only desktops
        Hashtable servers = (Hashtable) ((Hashtable) all.get("Xen_virtual_server")).get("127.0.0.1");
        Hashtable desktops = (Hashtable) ((Hashtable) all.get("Xen_desktop_server")).get("127.0.0.1");
        assertEquals("192.0.2.21", servers.get("xen01"));
        // A size of 1 shows that xen01's one desktop guest does not also put it in the desktop
        // table.
        assertEquals(1, servers.size());
        assertEquals("192.0.2.22", desktops.get("xen02"));
        assertEquals(1, desktops.size());
    }

    @Test
    public void wrongPasswordDiscoversNothing() throws Exception {
        Hashtable all = discover("wrong");
        // With a rejected login, both category tables still exist but are empty; a missing table
        // would make these casts throw.
        assertEquals(0, ((Hashtable) all.get("Xen_virtual_server")).size());
        assertEquals(0, ((Hashtable) all.get("Xen_desktop_server")).size());
    }
}
