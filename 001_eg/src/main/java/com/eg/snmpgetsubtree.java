/*
 * Walks an SNMP subtree by repeated requests and collects one text line per object. The
 * constructor only parses the arguments into fields. getSubTree then builds the transport, a
 * dispatcher and either a community target or a USM user target. It loops GETNEXT (SNMPv1) or
 * GETBULK (v2c, v3) requests, each starting from the last OID accepted, until a binding leaves the
 * subtree, stops advancing, or the exchange fails. format renders each value, and the Snmp session
 * is closed whatever the outcome.
 */
package com.eg;

import java.util.ArrayList;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthHMAC128SHA224;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC256SHA384;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Walks the SNMP subtree under an OID and returns one line "OID=value" per object found, in
 * order, e.g. ".1.3.6.1.2.1.2.2.1.2.1=\"lo\"" or ".1.3.6.1.2.1.2.2.1.5.1=10000000". The OIDs are
 * written with a leading dot when the OID asked for has one. Values: numbers as digits, strings
 * in double quotes (non-printable ones in hex "00:1a:2b" without quotes), time ticks as
 * days:hours:minutes:seconds.hundredths, IP addresses and OIDs dotted. A walk that fails (no
 * answer within the timeout, an error status, a wrong community or user) gives the lines read up
 * to then, so nothing at all when the first request fails; the reason goes to stderr.
 *
 * Arguments, options in any order around the positional ones:
 * [-p port] [-c community] [-o] [-v 1|2|3] [-w retries] [-u user] [-a md5|sha|sha224|sha256|
 * sha384|sha512|none] [-A authpass] [-x des|3des|aes|aes128|aes192|aes256] [-X privpass]
 * [-n context] host oid [udp|tcp]
 * The SNMPv3 security level follows the settings: no auth password ("none" or absent) or auth
 * protocol "none" gives noAuthNoPriv, -x with a privacy password gives authPriv, else authNoPriv
 * (md5 when -a is absent). -o (numeric
 * OIDs) is the only output form.
 */
public class snmpgetsubtree {

    /**
     * With non-repeaters 0, each GETBULK asks for up to 20 successors of its single OID; a larger
     * value means fewer round trips but bigger responses.
     */
    private static final int MAX_REPETITIONS = 20;

    private String host = null;
    private String oid = null;
    private String transport = "udp";
    private int port = 161;
    private String community = "public";
    private String version = "1";
    private int retries = 0;
    private String user = null;
    private String authProtocol = null;
    private String authPassword = null;
    private String privProtocol = null;
    private String privPassword = null;
    private String context = "";
    /**
     * Seconds per request attempt; turned into milliseconds for the target.
     */
    private int timeout;

    /**
     * @param args the walk's arguments (see the class comment)
     * @param timeout seconds to wait for each answer
     */
    public snmpgetsubtree(String[] args, int timeout) {
        this.timeout = timeout;
        ArrayList positional = new ArrayList();
        for (int i = 0; args != null && i < args.length; i++) {
            String a = args[i];
            if (a == null) {
                continue;
            }
            // -o takes no value and numeric output is the only form, so it is dropped.
            if (a.equals("-o")) {
                continue;
            }
            // These letters always consume the next argument, even one that looks like an option:
            // "-c -v 2" sets the community to "-v" and leaves "2" positional. As the last
            // argument, v is null.
            if (a.length() == 2 && a.charAt(0) == '-' && "pcvwuaAxXn".indexOf(a.charAt(1)) >= 0) {
                String v = (i + 1 < args.length) ? args[++i] : null;
                switch (a.charAt(1)) {
                    case 'p':
                        try {
                            // A missing value throws on trim, and a non-numeric one fails to
                            // parse; both fall back to 161, so "-p abc" walks port 161.
                            port = Integer.parseInt(v.trim());
                        } catch (Exception e) {
                            port = 161;
                        }
                        break;
                    // A null community is tolerated here and becomes "" when the target is built.
                    case 'c': community = v; break;
                    // Without a value the version stays "1".
                    case 'v': if (v != null) version = v.trim(); break;
                    case 'w':
                        try {
                            retries = Integer.parseInt(v.trim());
                        } catch (Exception e) {
                            retries = 0;
                        }
                        break;
                    case 'u': user = v; break;
                    case 'a': authProtocol = v; break;
                    case 'A': authPassword = v; break;
                    case 'x': privProtocol = v; break;
                    case 'X': privPassword = v; break;
                    case 'n': context = (v == null) ? "" : v; break;
                }
                continue;
            }
            // Everything else, including unknown options such as "-z", counts as positional.
            positional.add(a);
        }
        // Positional order is host, OID, transport; extra arguments are ignored.
        if (positional.size() > 0) host = (String) positional.get(0);
        if (positional.size() > 1) oid = ((String) positional.get(1)).trim();
        if (positional.size() > 2) transport = ((String) positional.get(2)).trim().toLowerCase();
    }

    /**
     * Walks the subtree; never null.
     */
    public ArrayList getSubTree() {
        ArrayList lines = new ArrayList();
        if (host == null || oid == null || oid.length() == 0) {
            System.err.println("snmpgetsubtree: host and OID are needed");
            return lines;
        }
        // The leading dot is stripped before parsing and remembered here, so output OIDs match the
        // form the caller used.
        String prefix = oid.startsWith(".") ? "." : "";
        OID root;
        try {
            root = new OID(oid.startsWith(".") ? oid.substring(1) : oid);
        } catch (Exception e) {
            System.err.println("snmpgetsubtree: bad OID " + oid);
            return lines;
        }
        Snmp snmp = null;
        try {
            // Any transport other than "tcp" means UDP.
            boolean tcp = transport.equals("tcp");
            TransportMapping tm = tcp ? (TransportMapping) new DefaultTcpTransportMapping()
                    : (TransportMapping) new DefaultUdpTransportMapping();
            Address address = GenericAddress.parse((tcp ? "tcp:" : "udp:") + host + "/" + port);
            if (address == null) {
                System.err.println("snmpgetsubtree: bad address " + host + "/" + port);
                return lines;
            }
            // "3" or "v3" selects v3, anything starting with "2" or "v2" (such as "2c") selects
            // v2c, and any other value, even an unknown one, falls back to v1.
            boolean v3 = version.equals("3") || version.equalsIgnoreCase("v3");
            boolean v1 = !v3 && !(version.startsWith("2") || version.toLowerCase().startsWith("v2"));
            // Both community models are registered whatever the version; MPv3 is added only for
            // v3.
            MessageDispatcher dispatcher = new MessageDispatcherImpl();
            dispatcher.addMessageProcessingModel(new MPv1());
            dispatcher.addMessageProcessingModel(new MPv2c());
            USM usm = null;
            if (v3) {
                // MD5, DES and 3DES are added explicitly on top of the maxCompatibility set. The
                // local engine ID is fresh for each walk, with 0 engine boots.
                SecurityProtocols protocols = new SecurityProtocols(SecurityProtocols.SecurityProtocolSet.maxCompatibility);
                protocols.addAuthenticationProtocol(new AuthMD5());
                protocols.addPrivacyProtocol(new PrivDES());
                protocols.addPrivacyProtocol(new Priv3DES());
                usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
                dispatcher.addMessageProcessingModel(new MPv3(usm));
            }
            snmp = new Snmp(dispatcher, tm);
            Target target;
            if (v3) {
                OID auth = null;
                OID priv = null;
                // Privacy is only considered once authentication is on. For example, "-A secret -x
                // aes" without -X gives authNoPriv, and "-a none -A secret" gives noAuthNoPriv.
                if (isSet(authPassword) && !"none".equalsIgnoreCase(authProtocol)) {
                    auth = authProtocolID(authProtocol);
                    if (isSet(privProtocol) && isSet(privPassword)) {
                        priv = privProtocolID(privProtocol);
                    }
                }
                // The user is registered under its own name, which the target also uses as its
                // security name; passwords are passed only for protocols actually chosen.
                usm.addUser(new OctetString(user), new UsmUser(new OctetString(user), auth,
                        auth == null ? null : new OctetString(authPassword), priv,
                        priv == null ? null : new OctetString(privPassword)));
                UserTarget ut = new UserTarget();
                ut.setSecurityModel(SecurityModel.SECURITY_MODEL_USM);
                ut.setSecurityName(new OctetString(user));
                ut.setSecurityLevel(auth == null ? SecurityLevel.NOAUTH_NOPRIV
                        : (priv == null ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.AUTH_PRIV));
                ut.setVersion(SnmpConstants.version3);
                target = ut;
            } else {
                CommunityTarget ct = new CommunityTarget();
                ct.setCommunity(new OctetString(community == null ? "" : community));
                ct.setVersion(v1 ? SnmpConstants.version1 : SnmpConstants.version2c);
                target = ct;
            }
            target.setAddress(address);
            target.setTimeout(timeout * 1000L);
            target.setRetries(retries);
            // The transport must listen before the first send, or responses could not be received.
            tm.listen();

            // next is the cursor of the walk; each request asks for what follows it.
            OID next = root;
            boolean done = false;
            while (!done) {
                PDU pdu = v3 ? new ScopedPDU() : new PDU();
                // The context name applies only to v3 scoped PDUs; the default "" is the default
                // context.
                if (v3) {
                    ((ScopedPDU) pdu).setContextName(new OctetString(context));
                }
                pdu.add(new VariableBinding(next));
                if (v1) {
                    pdu.setType(PDU.GETNEXT);
                } else {
                    pdu.setType(PDU.GETBULK);
                    pdu.setMaxRepetitions(MAX_REPETITIONS);
                    pdu.setNonRepeaters(0);
                }
                // The send is synchronous and blocks for up to timeout seconds per attempt,
                // repeated retries times.
                ResponseEvent event = snmp.send(pdu, target);
                PDU response = (event == null) ? null : event.getResponse();
                // A null response means no answer arrived in time; lines read so far are kept.
                if (response == null) {
                    System.err.println("snmpgetsubtree: no answer from " + host + "/" + port + " for " + next
                            + " within " + timeout + " s"
                            + (event != null && event.getError() != null ? " (" + event.getError() + ")" : ""));
                    break;
                }
                // A REPORT PDU carries an agent's USM report (such as an unknown user or wrong
                // digest) instead of values.
                if (response.getType() == PDU.REPORT) {
                    System.err.println("snmpgetsubtree: " + host + "/" + port + " refused the request: "
                            + response.getVariableBindings());
                    break;
                }
                if (response.getErrorStatus() != PDU.noError) {
                    // noSuchName to an SNMPv1 GETNEXT marks the end of the MIB view
                    if (!(v1 && response.getErrorStatus() == PDU.noSuchName)) {
                        System.err.println("snmpgetsubtree: " + host + "/" + port + " answered "
                                + response.getErrorStatusText() + " for " + next);
                    }
                    break;
                }
                // An empty response gives no OID to continue from, so the walk stops.
                if (response.size() == 0) {
                    break;
                }
                for (int i = 0; i < response.size(); i++) {
                    VariableBinding vb = response.get(i);
                    OID o = vb.getOid();
                    // The walk ends on an exception value such as endOfMibView, or an OID outside
                    // the subtree. It also ends on the root OID itself or an OID not greater than
                    // the last one, which stops an agent that repeats itself. For example, with
                    // root 1.3.6.1.2.1.2.2.1.2, a binding 1.3.6.1.2.1.2.2.1.3.1 fails startsWith
                    // and ends the walk; later bindings of that response are discarded.
                    if (vb.isException() || o == null || !o.startsWith(root) || o.size() <= root.size()
                            || o.compareTo(next) <= 0) {
                        done = true;
                        break;
                    }
                    lines.add(prefix + o.toDottedString() + "=" + format(vb.getVariable(), prefix));
                    // The next request resumes after the last accepted OID, so a GETBULK batch of
                    // 20 advances the cursor by up to 20.
                    next = o;
                }
            }
        } catch (Exception e) {
            // Exceptions thrown mid-walk keep the lines collected before them.
            System.err.println("snmpgetsubtree: walk of " + oid + " on " + host + "/" + port + " failed: " + e);
        } finally {
            if (snmp != null) {
                try {
                    // Closing the session also releases the transport opened for this walk.
                    snmp.close();
                } catch (Exception e) {
                    // closing only
                }
            }
        }
        return lines;
    }

    /**
     * "none" counts as unset, so it disables the password or protocol it is given for.
     */
    private static boolean isSet(String s) {
        return s != null && s.length() > 0 && !s.equalsIgnoreCase("none");
    }

    /**
     * Null, or any unrecognised name such as "sha-256", selects MD5.
     */
    private static OID authProtocolID(String name) {
        String n = (name == null) ? "md5" : name.trim().toLowerCase();
        if (n.equals("sha") || n.equals("sha1")) return AuthSHA.ID;
        if (n.equals("sha224")) return AuthHMAC128SHA224.ID;
        if (n.equals("sha256")) return AuthHMAC192SHA256.ID;
        if (n.equals("sha384")) return AuthHMAC256SHA384.ID;
        if (n.equals("sha512")) return AuthHMAC384SHA512.ID;
        return AuthMD5.ID;
    }

    /**
     * Name is non-null here, as the caller checks isSet first; unrecognised names select DES.
     */
    private static OID privProtocolID(String name) {
        String n = name.trim().toLowerCase();
        if (n.equals("3des")) return Priv3DES.ID;
        if (n.equals("aes") || n.equals("aes128")) return PrivAES128.ID;
        if (n.equals("aes192")) return PrivAES192.ID;
        if (n.equals("aes256")) return PrivAES256.ID;
        return PrivDES.ID;
    }

    private static String format(Variable v, String prefix) {
        switch (v.getSyntax()) {
            case SMIConstants.SYNTAX_OCTET_STRING:
                OctetString s = (OctetString) v;
                // Non-printable octets are shown as colon-separated hex without quotes, so they
                // cannot be confused with quoted text.
                return s.isPrintable() ? "\"" + s.toString() + "\"" : s.toHexString();
            case SMIConstants.SYNTAX_TIMETICKS:
                long t = ((TimeTicks) v).getValue();
                // Ticks are hundredths of a second: t = 9000000 gives 1 day (8640000), then 25 %
                // 24 = 1 hour, and 0 minutes, seconds and hundredths, so the result is
                // "1:01:00:00.00".
                return String.format("%d:%02d:%02d:%02d.%02d", t / 8640000L, (t / 360000L) % 24,
                        (t / 6000L) % 60, (t / 100L) % 60, t % 100L);
            case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
                // OID values get the same leading dot as the listed OIDs.
                return prefix + ((OID) v).toDottedString();
            default:
                // Integers, counters, gauges and IP addresses use their snmp4j toString forms.
                return v.toString();
        }
    }

    /**
     * Prints the walk's lines, e.g. java com.eg.snmpgetsubtree -p 16161 -c public -o -v 2
     * 127.0.0.1 .1.3.6.1.2.1.2.2.1.2 udp
     */
    public static void main(String[] args) {
        // Each request waits up to 10 seconds when run from the command line.
        ArrayList lines = new snmpgetsubtree(args, 10).getSubTree();
        for (int i = 0; i < lines.size(); i++) {
            System.out.println(lines.get(i));
        }
    }
}
