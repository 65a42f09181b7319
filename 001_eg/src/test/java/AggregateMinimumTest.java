/*
 * Checks that EgAggregateTest.min folds two members' values for the same descriptor into one
 * minimum, where one member holds only -1. A temporary install folder is set as egurkhaInstallDir
 * once, before any test runs.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** EgAggregateTest, the test of an aggregate component, folding its members' measures. */
public class AggregateMinimumTest {

    @BeforeClass
    public static void installFolder() throws Exception {
        File inst = Files.createTempDirectory("aggregate-eg").toFile();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        new File(inst, "agent/config/eg_tests.ini").createNewFile();
        System.setProperty("egurkhaInstallDir", inst.getPath());
    }

    @Test
    public void aMemberWithoutSamplesDoesNotSetTheMinimum() {
        // built without the aggregateDescriptor parameter
        EgAggregateTest test = new EgAggregateTest(new String[] {"-host", "127.0.0.1", "-port", "NULL"});
        test.testName = "DiskSpaceTest_ag";
        test.zeroMeasures = new Hashtable();
        Hashtable instValue = new Hashtable();
        // host1's only value is -1; if it were counted, the minimum would be -1 rather than 25.
        instValue.put("host1:+disk", new ArrayList(Arrays.asList(new Double(-1))));
        instValue.put("host2:+disk", new ArrayList(Arrays.asList(new Double(40), new Double(25))));
        Hashtable min = test.min("min", false, instValue, "1", "Free space", "%");
        // The result is keyed first by the name passed to min, then by the descriptor without its
        // host prefix ("host1:+disk" and "host2:+disk" both become "+disk").
        ArrayList disk = (ArrayList) ((Hashtable) min.get("min")).get("+disk");
        // Of host2's 40 and 25 the lower wins, so 25 is expected.
        assertEquals(new Double(25), disk.get(0));
    }
}
