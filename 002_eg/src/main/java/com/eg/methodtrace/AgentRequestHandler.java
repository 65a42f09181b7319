package com.eg.methodtrace;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Handles a single request from an agent: validates the agent and exchanges
 * Business Transaction data for BusinessTransTest and KBusinessTransTest.
 */
class AgentRequestHandler implements Runnable {

    private Socket socket;
    private boolean designated = false;
    private static final String PROTOCOL_TAG = "BTM";
    /**
     * Shared by every handler instance. Stays null until a request that passes the tag check
     * registers an agent.
     */
    private static InetAddress registeredAgent = null;
    /**
     * Milliseconds of the last accepted contact from the registered agent. Zero together with a
     * null registeredAgent means no agent has been seen since startup.
     */
    private static long lastContactTime = 0;
    /**
     * Set on the first request after startup. Cleared once the agent either sends its method list
     * or receives initial config data for that test.
     */
    private static boolean rebootedBusinessTrans = false;
    private static boolean rebootedKBusinessTrans = false;

    /**
     * designated decides how registration picks the agent: from PatternRegistry's designated
     * agent, or from the address of the first caller.
     */
    AgentRequestHandler (boolean designated, Socket socket) {
        this.socket = socket;
        this.designated = designated;
    }

    public void run () {
        try {
            // On the first request after startup, mark both tests as rebooted
            // so that the agent is asked for initial config data
            if (lastContactTime == 0 && registeredAgent == null) {
                rebootedBusinessTrans = true;
                rebootedKBusinessTrans = true;
            }
            // Exceptions from the exchange are logged here and not rethrown, so the handler thread
            // simply ends.
            handleRequest();
        } catch (Exception ex) {
            BtmLog.logger.error("Exception while handling request from Agent (Test)", ex);
        }
    }

    /**
     * Protocol description for communication with any Agent. Also
     * receives Business Transaction Test Thresholds object and calls
     * upon PropsManager method to parse and populate Threshold values
     * * The agent sends an ArrayList followed by an optional Threshold object
     * 1. The ArrayList has tokens that are sent as a series of lines.
     * 2. 1st token is the protocol tag, checked before the agent is validated
     * 3. 2nd token names the test; the remaining tokens are the methods list
     * 4. A Hashtable read after the ArrayList holds the thresholds
     */

    final void handleRequest () throws IOException {

        ArrayList agentDataList = null;
        Hashtable threshold = null;
        String testName = null;

        // Disables Nagle's algorithm so small object writes and replies go out without waiting to
        // be batched.
        socket.setTcpNoDelay(true);
        ObjectOutputStream stream = null;
        ObjectInputStream objIp = null;
        Object object = null;
        try {
            InetAddress inetAddr;
            try {
                // The output stream is built first because the ObjectInputStream constructor
                // blocks until the peer's stream header arrives. Writing our header first keeps
                // both sides from waiting on each other.
                stream = new ObjectOutputStream(socket.getOutputStream());
                objIp = new ObjectInputStream(socket.getInputStream());
                object = objIp.readObject();
                inetAddr = socket.getInetAddress();

                // A null object also fails this test, so it gets the invalid request reply.
                if (!(object instanceof ArrayList)) {
                    BtmLog.logger.warn(" Invalid Request !!!! " + inetAddr + " ==> "
                            + agentDataList
                            + " Registered Agent is :" + registeredAgent);
                    stream.writeObject(new String("Invalid Request !!!!" + inetAddr
                            + " ==> " + agentDataList));
                    stream.flush();
                    return;
                }

                agentDataList = (ArrayList) object;

                BtmLog.logger.info("agentDataList :" + agentDataList);

                if (agentDataList != null && agentDataList.size() > 0) {
                    // first token is a tag
                    String tag = (String) agentDataList.remove(0);
                    // The cast above throws ClassCastException for a non-String tag; the outer
                    // catch then drops the request without a reply.
                    if (!PROTOCOL_TAG.equals(tag)) {
                        BtmLog.logger.warn(" Invalid Agent !!! " + inetAddr + " ==> "
                                + agentDataList
                                + " Registered Agent is :" + registeredAgent);
                        stream.writeObject(new String("Invalid Agent !!!!"));
                        stream.flush();
                        return;
                    }

                    // Now check if the agent that is making this request is the
                    // expected designated agent
                    if (registeredAgent == null) {
                        // The first tagged request after startup registers an agent and is then
                        // served.
                        this.registerAgent(inetAddr);
                    } else if (this.checkAgent(inetAddr)) {
                        BtmLog.logger.warn(" Invalid Agent !! " + inetAddr + " ==> "
                                + agentDataList
                                + " Registered Agent is :" + registeredAgent);
                        stream.writeObject(new String("Invalid Agent !!!!"));
                        stream.flush();
                        return;
                    }
                }

                try {
                    // The thresholds object always follows the list. Anything other than a
                    // Hashtable leaves threshold null, and a failed read is only logged, so the
                    // data exchange still goes ahead.
                    Object objectFromAgent = objIp.readObject();
                    if (objectFromAgent instanceof Hashtable) {
                        //Received Threshold Information from the agent
                        threshold = (Hashtable) objectFromAgent;
                        BtmLog.logger.info("Threshold information from Acme Agent :" + threshold);
                    } else //Other objects are ignored
                    {
                        threshold = null;
                    }
                } catch (Exception ex) {
                    BtmLog.logger.error("Exception Occured while reading thresholdObject", ex);
                }

            } catch (Exception e) {
                // Any failure reading or validating the list ends the request with no reply; the
                // finally block still closes the socket.
                BtmLog.logger.error("Error reading AgentData ArrayList from Test", e);
                return;
            }

            // From here, reads on this socket, including those inside
            // PatternRegistry.sendDataToAgent, give up after 1000 ms with a
            // SocketTimeoutException.
            socket.setSoTimeout(1000);

            if ((agentDataList.size()) > 0) {
                // With the tag removed, the next token is the test name and what remains is the
                // methods list.
                testName = (String) agentDataList.remove(0);
            }

            BtmLog.logger.info("Received request for data from agent :" + inetAddr + " & Registered Agent is "
                    + registeredAgent + " Entity : " + testName);
            // Taken before the list is handed to PropsManager, so it is the number of method
            // entries the agent sent.
            int count = agentDataList.size();
            if (testName != null && testName.length() > 0) {
                if (testName.equals("BusinessTransTest")) {
                    // Only the registered agent's method list updates PropsManager, and receiving
                    // one also counts as the post-reboot sync.
                    if (agentDataList.size() > 0)
                        if (registeredAgent.equals(inetAddr)) {
                            //Update the patternMap & patternnames with data from the agent
                            PropsManager.updateFromAgent(agentDataList, testName);
                            //Set the flag for rebooted BusinessTrans back to false
                            rebootedBusinessTrans = false;
                        }

                    // A caller that is not the registered agent gets no data back; the connection
                    // is just closed.
                    if (registeredAgent.equals(inetAddr)) {
                        // Full initial config (true) is sent only after a reboot and when the
                        // agent sent no methods. For example, count 0 with the flag set gives
                        // true, while count 3 gives false.
                        if (rebootedBusinessTrans && count == 0) {
                            BtmLog.logger.warn("Web/Application server has rebooted, so it requires initial " +
                                    "config data from Acme Agent for the test " + testName);
                            PatternRegistry.sendDataToAgent(stream, objIp, true, testName);
                            //Set the flag for rebooted back to false
                            rebootedBusinessTrans = false;
                        } else {
                            PatternRegistry.sendDataToAgent(stream, objIp, false, testName);
                        }
                    }
                } else if (testName.equals("KBusinessTransTest")) {
                    if (agentDataList.size() > 0)
                        if (registeredAgent.equals(inetAddr)) {
                            PropsManager.updateFromAgent(agentDataList, testName);
                            rebootedKBusinessTrans = false;
                        }
                    if (registeredAgent.equals(inetAddr)) {
                        if (rebootedKBusinessTrans && count == 0) {
                            BtmLog.logger.warn("Web/Application server has rebooted, so it requires initial " +
                                    "config data from Acme Agent for the test " + testName);
                            PatternRegistry.sendDataToAgent(stream, objIp, true, testName);
                            //Set the flag for rebooted back to false;
                            rebootedKBusinessTrans = false;
                        } else {
                            PatternRegistry.sendDataToAgent(stream, objIp, false, testName);
                        }
                    }
                }
            }
        } finally {
		/* Close the socket and other associated IO objects */
            try {
                // Runs on every path, including the early returns above.
                if (agentDataList != null) {
                    agentDataList.clear();
                    agentDataList = null;
                }
                if (objIp != null) {
                    objIp.close();
                    objIp = null;
                }
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (Exception ex) {
            }
        }

		/* Parse the Threshold object into PropsManager's auto or key threshold maps */
        if (threshold != null && threshold.size() > 0 && testName != null) {
            // Thresholds are applied only after the socket is closed and only when the try block
            // finished without an early return. Test names other than these two are ignored.
            if (testName.equals("BusinessTransTest"))
                PropsManager.parseAutoThresholds(threshold);
            else if (testName.equals("KBusinessTransTest")) {
                PropsManager.parseKeyThresholds(threshold);
            }
        }
    }

    /**
     * Check whether the IP performing the current request is equal to the one
     * used by the designated agent (if specified). Otherwise it should be equal
     * to the previously registered agent IP (if any). If it is not equal to the
     * currently registered agent, then check how long the registration has been.
     * If the registration has exceeded the measure period, then the
     * previously registered agent is declared to no longer be valid.
     * This enables automatic switch over to the currently active agent.
     *
     * @param inetAddr IP Address of the Agent
     * @return true if request has to be rejected
     */
    private final boolean checkAgent (InetAddress inetAddr) {
        try {
            boolean result = false;
            if (!registeredAgent.equals(inetAddr)) {
                // With PropsManager.isEnabled() true, any address other than the registered one is
                // rejected outright, with no switch-over.
                if (!PropsManager.isEnabled()){

				/* Designated agent was not specified. Check to see if the registered
				 * agent has exceeded the measure period */
                    long timeLapsed = System.currentTimeMillis() - lastContactTime;
                    BtmLog.logger.info("Milliseconds since registered agent has contacted " + timeLapsed);
                    // getMeasurePeriod() is compared against milliseconds. For example, with
                    // 300000 and a last contact 301000 ms ago, the caller replaces the registered
                    // agent.
                    if (timeLapsed > PatternRegistry.getMeasurePeriod()) {
                        //Register the ip of client agent
                        registeredAgent = inetAddr;
                        lastContactTime = System.currentTimeMillis();
                        BtmLog.logger.info("Since no designated agent was specified and registered " +
                                "agent switched over cutoff has exceeded, registered agent " +
                                "is now the currently active agent at " + registeredAgent);
                        result = false;	// uses this agent
                    } else {
                        BtmLog.logger.warn("Rejecting request from unregistered agent at " + inetAddr.toString()
                                + "  Registered IP is :" + registeredAgent);
                        result = true;	// reject this agent
                    }
                } else {
                    BtmLog.logger.warn("Rejecting Request from Invalid Client !!! " + inetAddr.toString()
                            + "  Registered IP is :" + registeredAgent);
                    result = true;	// reject this agent
                }
            } else {
                // Agent is current designated agent
                result = false;		// continue processing using this agent
                // Only the registered agent refreshes the timestamp, so another agent can take
                // over only after it has been silent longer than the measure period.
                lastContactTime = System.currentTimeMillis();
            }
            return result;
        } catch (HandlerException ignored) {
            // A HandlerException is treated as acceptance of the request.
            return false;
        }
    }

    /**
     * Called only while no agent is registered.
     */
    private final void registerAgent (InetAddress inetAddr) {
        if (designated) {
            // In designated mode the registered address comes from PatternRegistry, not from the
            // caller, and lastContactTime is left unchanged.
            if (registeredAgent == null || PatternRegistry.isAgentPending()) {
                registeredAgent = PatternRegistry.getDesignatedAgent();
                BtmLog.logger.info("Registered the designated agent " + registeredAgent.toString());
                // Clear the pending agent flag
                PatternRegistry.clearAgentPending();
            }
        } else {
		/* No designated agent specified. Register only if no other agent has
		 * contacted us
		 */
            if (registeredAgent == null) {
                // Without a designated agent, the first caller to pass the tag check becomes the
                // registered agent.
                registeredAgent = inetAddr;
                lastContactTime = System.currentTimeMillis();
                BtmLog.logger.info("Registering agent " + registeredAgent.toString());
            }
        }
    }

}
