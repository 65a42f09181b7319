/*
 * Runs the inherited LUN measurements against the /root/compellent namespace every 300000 ms
 * without end, ignoring any exception; this main prints no usage line.
 */
import java.util.Hashtable;

public class DelCmplLUNTest extends SANRAIDLUNTest {
    public DelCmplLUNTest(String[] args) {
        super(args);
        namespace = "/root/compellent";
    }

    public static void main(String[] args) {
        DelCmplLUNTest t = new DelCmplLUNTest(args);

        while (true) {
            try {
                t.computeMeasures(new Hashtable());
                Thread.sleep(300000);
            } catch (Exception ex) {
            }
        }
    }
}
