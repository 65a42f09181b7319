/*
 * Runs the SANRAIDSysStTest logic against the "/root/tpd" namespace. main recomputes measures
 * every five minutes forever and ignores exceptions.
 */
import java.util.Hashtable;

public class TPDSysStTest extends SANRAIDSysStTest {

    public TPDSysStTest(String[] testArgs) {

        super(testArgs);
        this.namespace = "/root/tpd";
    }

    public static void main(String[] testArgs) {
        TPDSysStTest emcSANRAIDSysStTest = new TPDSysStTest(testArgs);
        while (true) {
            try {
                Hashtable options = new Hashtable();
                emcSANRAIDSysStTest.computeMeasures(options);
                Thread.sleep(300000);
            } catch (Exception ex) {
            }
        }
    }
}
