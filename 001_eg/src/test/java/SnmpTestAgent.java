/*
 * Tests fill the OID table through put before polling. The constructor binds a UDP transport on
 * loopback and publishes the port it was given. processPdu builds every response from the sorted
 * table, and close ends the session. Values are returned as stored, so counters change only when a
 * test puts new ones.
 */
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.StateReference;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A small SNMP agent for the tests, on SNMP4J: answers GET, GETNEXT and GETBULK from a sorted
 * table of OIDs on 127.0.0.1 (a free UDP port), to SNMPv1/v2c with the right community. A wrong
 * community gets no answer.
 */
class SnmpTestAgent implements CommandResponder {

    /**
     * A TreeMap ordered by OID lets higherEntry return the next OID after a given one, which
     * GETNEXT and GETBULK walk through.
     */
    final TreeMap<OID, Variable> mib = new TreeMap<OID, Variable>();
    private final String community;
    private final Snmp snmp;
    final int port;

    SnmpTestAgent(String community) throws IOException {
        this.community = community;
        // Port 0 asks the system for a free port. The real port is read from the listen address
        // only after listen.
        DefaultUdpTransportMapping tm = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        snmp = new Snmp(dispatcher, tm);
        snmp.addCommandResponder(this);
        tm.listen();
        port = tm.getListenAddress().getPort();
    }

    void put(String oid, Variable value) {
        mib.put(new OID(oid), value);
    }

    void close() throws IOException {
        snmp.close();
    }

    public synchronized void processPdu(CommandResponderEvent event) {
        PDU pdu = event.getPDU();
        if (pdu == null) return;
        // The community is compared as the event's security name. On a mismatch the method returns
        // without sending anything, so the client times out.
        if (!new OctetString(event.getSecurityName()).toString().equals(community)) {
            return;
        }
        boolean v1 = event.getMessageProcessingModel() == MPv1.ID;
        // Cloning keeps the request's PDU class and header fields. Clearing then drops the copied
        // bindings before the answers are added.
        PDU response = (PDU) pdu.clone();
        response.clear();
        response.setRequestID(pdu.getRequestID());
        response.setType(PDU.RESPONSE);
        int type = pdu.getType();
        for (int i = 0; i < pdu.size(); i++) {
            OID oid = pdu.get(i).getOid();
            // In GETBULK, the first nonRepeaters bindings take one step and the rest take
            // maxRepetitions steps, with at least 1. For example, nonRepeaters 1, maxRepetitions 3
            // and two OIDs give 1 + 3 bindings.
            int repetitions = (type == PDU.GETBULK && i >= pdu.getNonRepeaters()) ? Math.max(1, pdu.getMaxRepetitions()) : 1;
            for (int r = 0; r < repetitions; r++) {
                // GET is an exact lookup that answers noSuchObject for a missing OID, and the
                // break skips any further repetitions.
                if (type == PDU.GET) {
                    Variable v = mib.get(oid);
                    response.add(new VariableBinding(oid, v != null ? v : Null.noSuchObject));
                    break;
                }
                Map.Entry<OID, Variable> next = mib.higherEntry(oid);
                if (next == null) {
                    // SNMPv1 has no exception values, so the end of the table becomes a noSuchName
                    // error with a 1-based index.
                    if (v1) {
                        response.setErrorStatus(PDU.noSuchName);
                        response.setErrorIndex(i + 1);
                    } else {
                        response.add(new VariableBinding(oid, Null.endOfMibView));
                    }
                    break;
                }
                response.add(new VariableBinding(next.getKey(), next.getValue()));
                // The next repetition continues from the OID just returned.
                oid = next.getKey();
            }
        }
        // A v1 error response carries the request's own bindings instead of the partial answers.
        if (v1 && response.getErrorStatus() != 0) {
            response.setVariableBindings(pdu.getVariableBindings());
        }
        StateReference ref = event.getStateReference();
        // Setting the transport mapping on the state reference makes the reply go out on the
        // transport that received the request.
        ref.setTransportMapping(event.getTransportMapping());
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                    event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(), ref,
                    new StatusInformation());
        } catch (Exception e) {
            e.printStackTrace();
        }
        event.setProcessed(true);
    }
}
