import java.util.Hashtable;

/**
 * Runs the inherited system state measurements against the /root/compellent namespace every 300000
 * ms forever, swallowing any exception and printing no usage line.
 */
public class DelCmplSysStTest extends SANRAIDSysStTest {
    public DelCmplSysStTest(String[] args) {
        super(args);
        namespace = "/root/compellent";
    }

    public static void main(String[] args) {
        DelCmplSysStTest t = new DelCmplSysStTest(args);

        while (true) {
            try {
                t.computeMeasures(new Hashtable());
                Thread.sleep(300000);
            } catch (Exception ex) {
            }
        }
    }
}
