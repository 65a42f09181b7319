/*
 * Polls the inherited array measurements against the /root/compellent namespace forever. main
 * prints a usage line, builds the test from the command-line arguments, and repeats
 * computeMeasures with a fresh empty environment table.
 */
import java.util.Hashtable;

public class DelCmplArrayTest extends SANRAIDArrayTest {
    public DelCmplArrayTest(String[] args) {
        // The namespace is set after super(args) returns, so it replaces whatever value the
        // superclass constructor left in it.
        super(args);
        namespace = "/root/compellent";
    }

    public static void main(String[] args) {
        System.out
                .println("Usage :<Test_name> -host <SMIS_agent_IP> -user <SMIS_agent_CIM_Server_username> -password <SMIS_agent_CIM_Server_password> "
                        + "-ssl <ssl> -CIM_Server_Port <CIM_Server_Port> -isEmbedded <SMIS_agent_embeded> "
                        + "-serialNumber <Storage_System_SerialNumber> -nameSpace <Namespace>\n "
                        + "e.g :<Test_name> -host 192.168.8.55 -user admin -password admin "
                        + "-ssl false -CIM_Server_Port 5988 -isEmbedded no -serialNumber FCNMM094900059 -nameSpace /root/emc ");
        DelCmplArrayTest t = new DelCmplArrayTest(args);

        // Each pass waits 300000 ms (five minutes); an exception from either call is swallowed and
        // skips that pass's wait.
        while (true) {
            try {
                t.computeMeasures(new Hashtable());
                Thread.sleep(300000);
            } catch (Exception ex) {
            }
        }
    }
}
