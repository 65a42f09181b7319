import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reports the printer as available when the cover OID returns values.
 */
public class PrinterTest extends EgSnmpGenericTest {
  private String coverOID = ".1.3.6.1.2.1.43.5.1.1";
  private double availability = 0;
  private String comString = null;

  public PrinterTest(String[] args) {
    super(args);//Parsing the arguments
    setMeasureCount(1);
  }

  /**
   * Compute measures.
   */
  public void computeMeasures(Hashtable params) {
    runSnmpCmdForOid(coverOID);

    // Any row under the cover OID means the printer answered; no rows means it is reported
    // unavailable.
    if (lhs != null && lhs.length > 0) {
      availability = 1;
    } else {
      availability = 0;
    }
    ArrayList measureList = new ArrayList();

    measureList.add(new Double(availability));
    addNewMeasure(measureList);

  } 
}
