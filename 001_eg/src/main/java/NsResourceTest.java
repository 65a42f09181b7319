/*
 * Reads five single values, each from its own SNMP walk, and records them as raw numbers with no
 * deltas or baselines kept between polls.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NsResourceTest extends EgSnmpGenericTest {
  private static String cpuUsage = ".1.3.6.1.4.1.5951.4.1.1.41.1"; //1
  private static String memoryUsage = ".1.3.6.1.4.1.5951.4.1.1.41.2"; //2
  private static String systemMemory = ".1.3.6.1.4.1.5951.4.1.1.41.4"; //4
  private static String numCpus = ".1.3.6.1.4.1.5951.4.1.1.41.3"; //3
  private static String numSslCards = ".1.3.6.1.4.1.5951.4.1.1.41.5"; //5
  private static int numMeasures = 5;

    public NsResourceTest(String [] inputs) {
	super(inputs);
	setMeasureCount(numMeasures);
    isDynamicInfoTest = true;
    }
  
  /**
   * Parses only the first rhs entry, since each walk here targets one leaf; returns -5.0 when lhs
   * is null or empty or when parsing fails.
   */
  private double getValue() {
    if (lhs == null || lhs.length == 0)
        return -5.0;
    double val;
    try {
      val = Double.parseDouble(rhs[0]);
    } catch (Exception e) {
      val = -5.0;
    }
    return val;
  }
  
 
  
  @Override
  public void computeMeasures(Hashtable params) {


    ArrayList<Double> newMeasure = new ArrayList<Double>();
    
    // Set when any of the five walks succeeds; a poll where all five fail adds no measure at all.
    boolean didSnmpCalls = false;
    
    
    // Slots follow call order, not OID suffix: numCpus, ending in 3, is fourth because
    // systemMemory, ending in 4, is polled before it; a failed walk fills its slot with -5.0.
    if (runSnmpCmdForOid(cpuUsage)) {
        double val = getValue();
	newMeasure.add(new Double(val));
        didSnmpCalls = true;
    }
    else {
        newMeasure.add(new Double(-5.0));
    }

    if (runSnmpCmdForOid(memoryUsage)) {
        double val = getValue();
	newMeasure.add(new Double(val));
        didSnmpCalls = true;
    }
    else {
        newMeasure.add(new Double(-5.0));
    }

    if (runSnmpCmdForOid(systemMemory)) {
        double val = getValue();
	newMeasure.add(new Double(val));
        didSnmpCalls = true;
    }
    else {
        newMeasure.add(new Double(-5.0));
    }

    if (runSnmpCmdForOid(numCpus)) {
        double val = getValue();
	newMeasure.add(new Double(val));
        didSnmpCalls = true;
    }
    else {
        newMeasure.add(new Double(-5.0));
    }

    if (runSnmpCmdForOid(numSslCards)) {
        double val = getValue();
	newMeasure.add(new Double(val));
        didSnmpCalls = true;
    }
    else {
        newMeasure.add(new Double(-5.0));
    }

    if (didSnmpCalls) 
        addNewMeasure(newMeasure);    
    }
}
