import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Configuration Info Test to show the pagefile configuration
 */
public class PageFile_cf extends GenericTest {

  /**
   * Constructor
   *
   * @param args the arguments to the Test
   */
  public PageFile_cf(String[] args) {
    super(args);
    // Set the measurecount to number of measures sent by this test
    setMeasureCount(3);
    // Specify that this is configinfo test
    setConfigInfoTestFlag(true);
  }

  /**
   * Implementation for computeMeasures()
   * @param  input as hashtable
   */
  public void computeMeasures(Hashtable input) { // hashtable not used here

    // Only agent-based runs report a value; agentless runs add no measure at all.
    if (!meAgentless) {
      // The info name and two values, all "##NA##", make up the three measures declared in the
      // constructor.
      ArrayList measures = new ArrayList();
      for (int j=1; j<=2; j++)
        measures.add("##NA##");

      // Send the measures
      addNewMeasure("##NA##", measures);
    }
  }

  public static void main(String[] args) {
    System.out.println("Hello World!");
  }
}
