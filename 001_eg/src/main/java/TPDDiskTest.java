/*
 * Measures disks under the /root/tpd namespace, reusing the parent disk test's measuring logic.
 * The constructor sets the namespace once the parent constructor has finished, and main calls
 * computeMeasures every five minutes without end.
 */
import java.util.Hashtable;

public class TPDDiskTest extends SANRAIDDiskTest
{
    public TPDDiskTest(String args[])
    {
        // The parent constructor gets the args unchanged; the namespace assigned next replaces
        // what it held afterwards.
        super(args);
        namespace = "/root/tpd";

    }

    public static void main(String[] args)
    {
        System.out
                .println("Usage :<Test_name> -host <SMIS_agent_IP> -user <SMIS_agent_CIM_Server_username> "
                        + "-password <SMIS_agent_CIM_Server_password> -ssl <ssl> -CIM_Server_Port <CIM_Server_Port> "
                        + "-isEmbedded <SMIS_agent_embeded> -serialNumber <Storage_System_SerialNumber> -nameSpace <Namespace>\n "
                        + "e.g :<Test_name> -host 192.168.8.55 -user admin -password admin -ssl false "
                        + "-CIM_Server_Port 5988 -isEmbedded no -serialNumber FCNMM094900059 -nameSpace /root/emc ");

        TPDDiskTest testObj = new TPDDiskTest(args);

        while(true)
        {
            try
            {
                testObj.computeMeasures(new Hashtable());
                // 5*60*1000L is 300000 ms; an exception from computeMeasures skips this sleep and
                // the next pass starts at once.
                Thread.sleep(5*60*1000L);
            }
            catch (Exception e)
            {
            }
        }
    }
}
