/*
 * Runs the SANRAIDLUNTest logic against the "/root/tpd" namespace. main passes its command-line
 * arguments straight to the constructor, then recomputes measures every five minutes forever and
 * ignores exceptions.
 */
import java.util.Hashtable;

public class TPDLUNTest extends SANRAIDLUNTest {

    public TPDLUNTest(String[] args) {
        super(args);
        this.namespace = "/root/tpd";
    }

    public static void main(String[] test) {
        String[] argArr3 = {"-host", "192.168.8.243", "-user", "admin", "-password", "admin", "-ssl", "false", "-serialNumber", "FCNMM094900059", "-nameSpace", "/root/emc"};
        TPDLUNTest emcSANRAIDLUNTest = new TPDLUNTest(test);
        while (true) {
            try {
                Hashtable options = new Hashtable();
                emcSANRAIDLUNTest.computeMeasures(options);
                Thread.sleep(300000);

            } catch (Exception ex) {
            }
        }
    }
}
