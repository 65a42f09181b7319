import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reports, per configured trap, how many matching entries were found in the trap log.
 */
public class HitachiTrapsTest extends EgLogSnmpTrapd {
  public HitachiTrapsTest(String[] args) {
    super(args);
    setMeasureCount(1);
  }

  public void computeMeasures(Hashtable conf) {
    ArrayList results[] = new ArrayList[oValue.length];

    // Declared outside the loop, so a trap with no stored output reports the count of the previous
    // trap, or 0 for the first.
    double fillerVal = 0;

    // Call to function to store the count of each trap matched in log files
    storeOutputFromFile();

    for (int i = 0; i < oValue.length; i++) {
      results[i] = new ArrayList();
      if (al_StoreOutput != null && al_StoreOutput[i] != null)
        fillerVal = al_StoreOutput[i].size();
      results[i].add(new Double(fillerVal));
      addNewMeasure(callName[i], results[i]);

    }
  }
}
