/*
 * Runs the SANRAIDPortTest logic against the "/root/tpd" CIM namespace. main prints the usage text
 * once, then computes measures with an empty options table every 300000 ms (five minutes) in an
 * endless loop, ignoring exceptions so polling continues.
 */
import java.util.Hashtable;

public class TPDPortTest extends SANRAIDPortTest {

    public TPDPortTest(String[] argArr) {
        super(argArr);
        // This is assigned after the parent constructor has run, so it is the namespace in effect
        // afterwards.
        this.namespace = "/root/tpd";
    }

    public static void main(String[] args) {
        System.out.println("Usage :<Test_name> -host <SMIS_agent_IP> -user <SMIS_agent_CIM_Server_username> -password <SMIS_agent_CIM_Server_password> -ssl <ssl> -CIM_Server_Port <CIM_Server_Port> -isEmbedded <SMIS_agent_embeded> -serialNumber <Storage_System_SerialNumber> -nameSpace <Namespace>\n e.g :<Test_name> -host 192.168.8.55 -user admin -password admin -ssl false -CIM_Server_Port 5988 -isEmbedded no -serialNumber FCNMM094900059 -nameSpace /root/emc ");
        TPDPortTest emcSANRAIDPortTest = new TPDPortTest(args);

        while (true) {
            try {
                Hashtable options = new Hashtable();
                emcSANRAIDPortTest.computeMeasures(options);
                Thread.sleep(300000);
            } catch (Exception ex) {
            }
        }
    }
}
