import static org.junit.Assert.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.constants.MQConstants;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;

/**
 * EgMq reading a queue manager's PCF answers with the served MQ client (com.ibm.mq.pcf): the answers
 * are built in the test, written to an MQ message in PCF format and decoded from it again, as the
 * client does with a reply from the command server; no queue manager runs here.
 */
public class MqPcfAnswersTest {

    /** PCF agent that answers each request with replies decoded from MQ message bytes. */
    static class ReplyingAgent extends PCFMessageAgent {
        final List<PCFMessage> requests = new ArrayList<PCFMessage>();
        final List<PCFMessage> replies = new ArrayList<PCFMessage>();

        /**
         * Records every request and returns all queued replies. Each reply is written to an
         * MQMessage and parsed back, so it arrives in PCF wire format.
         */
        @Override
        public synchronized PCFMessage[] send(PCFMessage request) throws PCFException, MQException, IOException {
            requests.add(request);
            PCFMessage[] out = new PCFMessage[replies.size()];
            for (int i = 0; i < out.length; i++) {
                MQMessage wire = new MQMessage();
                replies.get(i).write(wire);
                // Rewinds so the parse starts at the first byte that was written.
                wire.seek(0);
                out[i] = new PCFMessage(wire);
            }
            return out;
        }
    }

    private static PCFMessage reply(int command) {
        // A response to the given command with sequence number 1, marked as the last message of
        // its set.
        return new PCFMessage(MQConstants.MQCFT_RESPONSE, command, 1, true);
    }

    @Test
    public void queueManagerNameAndChannelNamesComeFromPcfReplies() throws Exception {
        EgMq mq = new EgMq();
        ReplyingAgent agent = new ReplyingAgent();
        mq.pcfmessageagent = agent;

        PCFMessage qmgr = reply(MQConstants.MQCMD_INQUIRE_Q_MGR);
        // The name is blank-padded as a queue manager returns it. discoverQmgr has to trim it to
        // "QM1".
        qmgr.addParameter(MQConstants.MQCA_Q_MGR_NAME, "QM1                                             ");
        qmgr.addParameter(MQConstants.MQIA_PLATFORM, MQConstants.MQPL_UNIX);
        agent.replies.add(qmgr);
        assertTrue(mq.discoverQmgr());
        assertEquals("QM1", mq.qmgr);
        assertEquals(MQConstants.MQCMD_INQUIRE_Q_MGR, agent.requests.get(0).getCommand());

        // Only the channel names reply may answer the next request.
        agent.replies.clear();
        PCFMessage names = reply(MQConstants.MQCMD_INQUIRE_CHANNEL_NAMES);
        names.addParameter(MQConstants.MQCACH_CHANNEL_NAMES, new String[] {"APP.SVRCONN", "TO.QM2"});
        agent.replies.add(names);
        String[] channels = mq.getChannelnames();
        // a PCF string list holds strings of one length: the shorter names come back blank-padded
        assertEquals(2, channels.length);
        assertEquals("APP.SVRCONN", channels[0]);
        assertEquals("TO.QM2     ", channels[1]);
        // The second request recorded is the channel names inquiry.
        assertEquals(MQConstants.MQCMD_INQUIRE_CHANNEL_NAMES, agent.requests.get(1).getCommand());
    }
}
