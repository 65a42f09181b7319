import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Reports the partition statistics of this host and port, sizes in MBs.
 */
class PartitionStatTest extends BaseClass4BESTests {

  public PartitionStatTest(String[] args) {
    super(args);
    setMeasureCount(5);
  }

  public void computeMeasures(Hashtable input) {
    // This fills partitionStatistics before the keys are filtered.
    getTheMeasures();
    String portNo = this.portNo;
    String s = targetHost + "-" + portNo;
    Enumeration e = partitionStatistics.keys();
    Vector selectedKeys = new Vector();
    // Keys look like host-port-partition; keep those of this host and port
    while (e.hasMoreElements()) {
      String k = (String)e.nextElement();
      // Keys must start with this host and port, and a partition name that contains a dash
      // causes the key to be skipped.
      if (!k.startsWith(s + "-"))
          continue;
      StringTokenizer strToken = new StringTokenizer(k.substring(s.length() + 1), "-");
      if (strToken.countTokens() != 1)
          continue;
      // Each record is the partition name followed by the stored comma-separated values.
      selectedKeys.add(strToken.nextToken() + "," + partitionStatistics.get(k));
    }
    e = selectedKeys.elements();
    while (e.hasMoreElements()) {
      ArrayList measuresList = new ArrayList();
      String record = (String)e.nextElement();
      StringTokenizer strToken = new StringTokenizer(record, ",");
      String infoElementsName = null;
      // Only records with the name plus five values are reported: the first three are sizes
      // converted to MB, and the last two are plain numbers.
      if (strToken.countTokens() == 6) {        
        infoElementsName = strToken.nextToken();
        measuresList.add(new Double(convertToMBs(strToken.nextToken())));
        measuresList.add(new Double(convertToMBs(strToken.nextToken())));
        measuresList.add(new Double(convertToMBs(strToken.nextToken())));
        measuresList.add(new Double(convertToDouble(strToken.nextToken())));
        measuresList.add(new Double(convertToDouble(strToken.nextToken())));       
        addNewMeasure(infoElementsName, measuresList);
      }        
    }
  }

}
