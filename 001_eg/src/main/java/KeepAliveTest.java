/*
 * Reads six keep-alive counters from the inherited perfline table after computeValues runs, and
 * reports them as one measure list in the Vector's order.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/*Reports the six keep-alive measures of the iPlanet server.KeepAliveTest
 * is a subclass of the class IPlanetBaseTest.
 * 
 */

public class KeepAliveTest extends IPlanetBaseTest {
  /**
   * Every counter starts at -5; later runs with an empty perfline leave the last read values in
   * place.
   */
  int keepAcount, totalAcount, keepAHits, keepAFlushes, keepATOuts, keepATimeout;
  private int measureCount = 6;

  public KeepAliveTest(String[] args) {
    super(args);
    isDynamicInfoTest = true;
    keepAcount = -5;
    totalAcount = -5;
    keepAHits = -5;
    keepAFlushes = -5;
    keepATOuts = -5;
    keepATimeout = -5;

    setMeasureCount(measureCount);
  }

  public void computeMeasures(Hashtable params) {
    ArrayList list = new ArrayList();
    computeValues();
    Vector keepAliveInfo = null;

    // An empty perfline adds no measure for this run; otherwise the "KeepAliveInfo" Vector must
    // hold Integers at positions 0 to 5, reported in that order.
    if (!perfline.isEmpty()) {
      keepAliveInfo = (Vector) perfline.get("KeepAliveInfo");
      keepAcount = (Integer) keepAliveInfo.get(0);
      totalAcount = (Integer) keepAliveInfo.get(1);
      keepAHits = (Integer) keepAliveInfo.get(2);
      keepAFlushes = (Integer) keepAliveInfo.get(3);
      keepATOuts = (Integer) keepAliveInfo.get(4);
      keepATimeout = (Integer) keepAliveInfo.get(5);
      list.add(new Double(keepAcount));
      list.add(new Double(totalAcount));
      list.add(new Double(keepAHits));
      list.add(new Double(keepAFlushes));
      list.add(new Double(keepATOuts));
      list.add(new Double(keepATimeout));
      addNewMeasure(list);
    }
  }
}
