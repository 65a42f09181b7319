/*
 * Reports disk measures for each row of one SNMP walk. runSnmpCmdForOid fills the inherited lhs
 * and rhs arrays, and each lhs entry is a column prefix followed by a row suffix. computeMeasures
 * sorts the values into one hashtable per column, keyed by that suffix. A final pass over the rows
 * that have a name builds a five-value list for each and passes it with the name to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NetSnmpDiskTest extends EgSnmpGenericTest
{
    private static String oid = ".1.3.6.1.4.1.2021.9.1";
    private static int numMeasures = 5;
    /**
     * Makes the notice about negative values in column 10 get logged only once per instance.
     */
    private boolean isFirst = true;

    public NetSnmpDiskTest(String []Args)
    {
	super (Args);
	setMeasureCount (numMeasures);
        isNewDynamicInfoTest=true;
    }

    /**
     * Parses rhs at the index; an unparsable value is logged and becomes -1.
     */
    private double getValue(int index){
        double val = -1;
        try{
           val = Double.parseDouble(rhs[index]);
        }
        catch (Exception e){
           e.printStackTrace();
        }
        return val;
    }

    public void   computeMeasures(Hashtable ignore){

        double diskTotal = 0, diskAvail=0, diskUsed=0, diskUsedPercent=0, diskInodesUsed=0;

        if (runSnmpCmdForOid(oid) == false){
             return;
        }

        if (lhs == null || lhs.length == 0){
           return;
        }

        Hashtable names = new Hashtable();
        Hashtable timeStamps = new Hashtable();
        Hashtable diskTotalHT = new Hashtable();
        Hashtable diskAvailHT = new Hashtable();
        Hashtable diskUsedPercentHT = new Hashtable();
        Hashtable inodesUsedHT = new Hashtable();

        // Keys drop the column prefix: "6.3" gives "3" through substring(2), and "10.3" gives "3"
        // through substring(3), so every table uses the same row key.
        for (int i =0 ; i<lhs.length; i++){
            if (lhs[i].startsWith("2.")) {
               names.put(lhs[i].substring(2), rhs[i]);
            }
            else if (lhs[i].startsWith("6.")) {
               double val = getValue(i);
               // Positive values are divided by 1024, so 2048 becomes 2.0; zero and the -1 parse
               // failure pass through unchanged.
               if (val > 0)
                  val = val/1024;
               diskTotalHT.put(lhs[i].substring(2), new Double(val));
            }
            else if (lhs[i].startsWith("7.")) {
               // These columns are divided by 1024 once when positive, like the total.
               double val = getValue(i);
               if (val > 0) {
                   val = val/1024;
               }
	           diskAvailHT.put(lhs[i].substring(2), new Double(val));
            }
            else if (lhs[i].startsWith("8.")) {
                double val = getValue(i);
                 if (val > 0) {
                    val = val/1024;
                 }
	            diskUsedPercentHT.put(lhs[i].substring(2), new Double(val));
            }
            else if (lhs[i].startsWith("9.")) {
                // Column 9 is stored as parsed, with no division.
                double val = getValue(i);
                inodesUsedHT.put(lhs[i].substring(2), new Double(val));
            } else if (lhs[i].startsWith("10.")) {
                double val = getValue(i);
                // Negative values in column 10, including the -1 from a failed parse, are stored
                // as -5.
                if (val < 0) {
                    if (isFirst) {
                        logToErrorFile("Info : ", entity + " for targetHost " + targetHost, " returns invalid value for Inodes used measure, it might be negative.");
                        isFirst = false;
                    }
                    val = -5;
                }
                timeStamps.put(lhs[i].substring(3), new Double(val));
             }
       }

       ArrayList values = null;
       // Rows without a name from column 2 are skipped; a named row that lacks another column gets
       // null in that position of its list.
       for (Enumeration _enum = names.keys(); _enum.hasMoreElements();) {
	      String key = (String) _enum.nextElement();
	      String name = (String) names.get(key);
	      values = new ArrayList();
	      // The list order is columns 6, 7, 8, 9 and 10, five entries to match numMeasures.
	      values.add(diskTotalHT.get(key));
	      values.add(diskAvailHT.get(key));
	      values.add(diskUsedPercentHT.get(key));
	      values.add(inodesUsedHT.get(key));
	      values.add(timeStamps.get(key));
	      addNewMeasure(name,values);
       }
  }

  public static void main (String args[]){
     NetSnmpDiskTest snmptest = new NetSnmpDiskTest(args);
     Hashtable ht = new Hashtable();
     snmptest.computeMeasures(ht);
  }
}
