/*
 * Reports RAM cache figures gathered by the inherited collectMetrics. After collection, it looks
 * up the totalHash entry for this test's reportingName and passes that entry's Hit list to
 * addNewMeasure as one measure row. It reports nothing when the entry is missing or empty.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
* This Class Will Shows The RamCacache  Informations like Hit Count,Miss Count ,Page in Memory..
*/

class LtmRamCacheTest extends LtmSysPerformanceBase {

    Hashtable ddHash = new Hashtable();
    public LtmRamCacheTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest=true;
    }

    public void computeMeasures(Hashtable params) {

        try {
            collectMetrics();
            Hashtable metricHash = (Hashtable) totalHash.get(reportingName);
            System.err.println(" [LtmRamCacheTest]reporting name:"+reportingName+" targetHost:::"+targetHost+"Current Time::"+new Date().toString()+" metricHash::"+metricHash);
            // No entry for this reporting name, or an empty one, ends the poll without adding
            // measures.
            if (metricHash == null || metricHash.size() == 0) {
                return;
            }

               // The whole Hit list becomes the row, so its order must match the measure order.
               ArrayList measureList = (ArrayList) metricHash.get("Hit");
                System.out.println("LtmRamCacheTest:: measureList"+measureList);
                addNewMeasure(measureList);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void main(String args1[]) {

        String[] args = {"-host", "192.168.10.247", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public",};

        // Runs one poll using the command-line arguments.
        LtmRamCacheTest influent = new LtmRamCacheTest(args1);
        try {

        
                Hashtable measure = new Hashtable();
                influent.computeMeasures(measure);
                

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
