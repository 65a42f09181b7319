/*
 * Reports the JNDI/BoundObjs and JNDI/ByteCacheSize values for each descriptor the server returns,
 * and runs only as a dynamic-info test. computeMeasures and displayMeasures both reload data with
 * storeMeasures, fetch both keys through getMeasures, run procList and scale the second value.
 * Only computeMeasures records the result with addNewMeasure. main chooses between the two with
 * the debug parameter.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

// NOTE: This test is DYNAMIC only
//
public class WasJndiRegistryTest extends SapWasGenericTest {

  ArrayList keysList ;

  private static final String BOUND_OBJECTS = "JNDI/BoundObjs";
  private static final String CACHE_SIZE = "JNDI/ByteCacheSize";

  public WasJndiRegistryTest (String args[]) {
    super(args);
    
    setMeasureCount(2);
    isDynamicInfoTest = true;

    if (keysList == null ) {
      keysList = new ArrayList();
      keysList.add(BOUND_OBJECTS);
      keysList.add(CACHE_SIZE);
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void computeMeasures(Hashtable hash) {

    // reread measures from the server
    storeMeasures();

    // The result maps each descriptor to its value list. Because it is a Hashtable, descriptors
    // are visited in no fixed order.
    Hashtable retValuesHsh = getMeasures( keysList, 2 );

    Enumeration localEnum = retValuesHsh.keys();

    while (localEnum.hasMoreElements()) {

      String key = (String) localEnum.nextElement();

      ArrayList measures = (ArrayList) retValuesHsh.get(key);

      procList(measures, false);

      double cSize = ((Double) measures.get(1)).doubleValue();

      // cache size is reported in KB
      if ( cSize > 0) {
        // For example, 2048 becomes 2.0. Zero or negative values are left unchanged.
        measures.set(1, new Double(cSize / 1024.0));
      }

      addNewMeasure(key, measures);
      printOut("Added new measure for descriptor " + key + " measures : " + measures);
    }
  }

  public void displayMeasures() {

    // reread measures from the server
    storeMeasures();

    Hashtable retValuesHsh = getMeasures( keysList, 2 );

    Enumeration localEnum = retValuesHsh.keys();

    while (localEnum.hasMoreElements()) {

      String key = (String) localEnum.nextElement();

      ArrayList measures = (ArrayList) retValuesHsh.get(key);

      procList(measures, false);

      double cSize = ((Double) measures.get(1)).doubleValue();

      if ( cSize > 0) {
        measures.set(1, new Double(cSize / 1024.0));
      }

      printOut("Got new measure for descriptor " + key + " measures : " + measures);
    }
  }

	public static void main (String[] args) {
    
    WasJndiRegistryTest test = new WasJndiRegistryTest(args);

    test.decryptPassword();

    int args_len = 0;

    String debugVal = "false";
    
    // A missing debug parameter, or any value other than "true", gives false, so computeMeasures
    // runs. "true" only prints the values without recording them.
    boolean debug = (Boolean.valueOf(test.getValueForParam("debug"))).booleanValue();
    
    test.printOut("debug value is " + debug);
    
    if (debug) {
      test.displayMeasures();
      test.printOut("Keys : " + test.keysList );
    } else 
      test.computeMeasures(new Hashtable());
    
	} 	
}
