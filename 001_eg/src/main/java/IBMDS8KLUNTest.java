import java.util.Hashtable;

/**
 *  Collect various states for IBM DS8k LUNs
 */

public class IBMDS8KLUNTest extends SANRAIDLUNTest {

  public IBMDS8KLUNTest(String args[]) {
    super(args);
  }

  public static void main(String[] args) {

    // Standalone runner: collects every 300 seconds until the process is killed.
    IBMDS8KLUNTest p = new IBMDS8KLUNTest(args);

    // Loop forever


    while(true) {
       try {
         p.computeMeasures(new Hashtable());
         Thread.sleep(300 * 1000); // sleep for 5 minutes
        }
      catch (Exception e) {}
    }
  }
}
