/*
 * Turns the rows held for this reporting name in networkPbrHash into 23-field string measures,
 * each keyed by its row key. The constructor registers the measure count and the
 * configuration-info flag, and computeMeasures first calls collectMetrics, then takes the inner
 * table for reportingName. Every row position is copied into the same output slot. Strings pass
 * through with null or empty replaced by "-", and Longs are formatted by getLongAsString. Empty
 * input and exceptions are printed to standard output with the entity tag, and exceptions also set
 * configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsNetworkPbr_cf extends CtxNsConfigTestBase {

    /**
     * Passes the arguments to the base class. It then hands the inherited measureCount to
     * setMeasureCount and enables the configuration-info flag.
     */
    public CtxNsNetworkPbr_cf(String []args) {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }

    /**
     * The context argument is unused. A failure on any row stops the loop there, so rows after it
     * are not reported and earlier ones are already added.
     */
    public void computeMeasures(Hashtable context) {
        try {
           collectMetrics();

            Hashtable pbrHash = null;
            // Return early, after printing a notice, when the outer table is null, lacks
            // reportingName, or holds an empty table for it.
            if((networkPbrHash != null)&&(networkPbrHash.containsKey(reportingName)))
                pbrHash = (Hashtable)networkPbrHash.get(reportingName);
            if((pbrHash == null)||(pbrHash.size() == 0))
            {
                System.out.println("["+entity+"] pbrHash is null or pbrHash Size is zero, So return!" );
                return;
            }

            Enumeration enumeration = pbrHash.keys();
            // Names do not follow row positions: computeElement6Long is read from position 2 and
            // computeElement6 from position 6.
            String key = null, computeElement1 = null, computeElement2 = null,computeElement3 = null,computeElement4 = null,computeElement5 = null;
            Long computeElement6Long=null;
            Long computeElement6=null;

            String computeElement7 = null, computeElement8 = null, computeElement9 = null;
            String computeElement10 = null, computeElement11 = null, computeElement12 = null, computeElement13 = null, computeElement14 = null;
            Long computeElement15Long=null,computeElement16Long=null;
            String computeElement17=null;
            Long computeElement18Long=null;
            String computeElement19=null,computeElement20=null,computeElement21=null,computeElement22=null;

            // Hashtable key order depends on hashing, so measures arrive in no fixed order.
            while(enumeration.hasMoreElements())
            {
                key = (String)enumeration.nextElement();
                ArrayList pbrData = (ArrayList)pbrHash.get(key);
                // Rows that are null or shorter than 23 entries are skipped, which protects the
                // get calls for indexes 0 through 22.
                if((pbrData == null)||(pbrData.size()<23))
                    continue;

                // Long is expected at positions 2, 6, 15, 16 and 18 and String elsewhere. A wrong
                // type throws into the catch and ends the pass.
                computeElement1 = (String)pbrData.get(0);
                computeElement2 = (String)pbrData.get(1);
                computeElement6Long = (Long)pbrData.get(2);
                computeElement3 = (String)pbrData.get(3);
                computeElement4 = (String)pbrData.get(4);
                computeElement5 = (String)pbrData.get(5);

                computeElement6 = (Long)pbrData.get(6);
                computeElement7 = (String)pbrData.get(7);
                computeElement8 = (String)pbrData.get(8);
                computeElement9 = (String)pbrData.get(9);
                computeElement10 = (String)pbrData.get(10);
                computeElement11 = (String)pbrData.get(11);
                computeElement12 = (String)pbrData.get(12);
                computeElement13 = (String)pbrData.get(13);
                computeElement14 = (String)pbrData.get(14);

                computeElement15Long = (Long)pbrData.get(15);
                computeElement16Long = (Long)pbrData.get(16);
                computeElement17 = (String)pbrData.get(17);
                computeElement18Long = (Long)pbrData.get(18);
                computeElement19 = (String)pbrData.get(19);
                computeElement20 = (String)pbrData.get(20);
                computeElement21 = (String)pbrData.get(21);
                computeElement22 = (String)pbrData.get(22);

                // Each row gets a new list, and slot i ends up holding row position i for all 23
                // slots.
                ArrayList collectedSubMeasures = new ArrayList();

                // Null and empty strings are both shown as "-" so that no slot is blank.
                collectedSubMeasures.add((computeElement1 != null && computeElement1.length()>0) ? computeElement1 : "-");
                collectedSubMeasures.add((computeElement2 != null && computeElement2.length()>0) ? computeElement2 : "-");
                // The null test here gives the same "-" that getLongAsString would give for null.
                collectedSubMeasures.add((computeElement6Long != null) ? getLongAsString(computeElement6Long) : "-");
                collectedSubMeasures.add((computeElement3 != null && computeElement3.length()>0) ? computeElement3 : "-");
                collectedSubMeasures.add((computeElement4 != null && computeElement4.length()>0) ? computeElement4 : "-");
                collectedSubMeasures.add((computeElement5 != null && computeElement5.length()>0) ? computeElement5 : "-");

                // getLongAsString handles null and negative values itself, so the Long is passed
                // in directly.
                collectedSubMeasures.add(getLongAsString(computeElement6));
                collectedSubMeasures.add((computeElement7 != null && computeElement7.length()>0) ? computeElement7 : "-");
                collectedSubMeasures.add((computeElement8 != null && computeElement8.length()>0) ? computeElement8 : "-");
                collectedSubMeasures.add((computeElement9 != null && computeElement9.length()>0) ? computeElement9 : "-");
                collectedSubMeasures.add((computeElement10 != null && computeElement10.length()>0) ? computeElement10 : "-");
                collectedSubMeasures.add((computeElement11 != null && computeElement11.length()>0) ? computeElement11 : "-");
                collectedSubMeasures.add((computeElement12 != null && computeElement12.length()>0) ? computeElement12 : "-");
                collectedSubMeasures.add((computeElement13 != null && computeElement13.length()>0) ? computeElement13 : "-");
                collectedSubMeasures.add((computeElement14 != null && computeElement14.length()>0) ? computeElement14 : "-");

                collectedSubMeasures.add(getLongAsString(computeElement15Long));

                collectedSubMeasures.add(getLongAsString(computeElement16Long));

                collectedSubMeasures.add((computeElement17 != null && computeElement17.length()>0) ? computeElement17 : "-");

                collectedSubMeasures.add(getLongAsString(computeElement18Long));

                collectedSubMeasures.add((computeElement19 != null && computeElement19.length()>0) ? computeElement19 : "-");
                collectedSubMeasures.add((computeElement20 != null && computeElement20.length()>0) ? computeElement20 : "-");
                collectedSubMeasures.add((computeElement21 != null && computeElement21.length()>0) ? computeElement21 : "-");
                collectedSubMeasures.add((computeElement22 != null && computeElement22.length()>0) ? computeElement22 : "-");
                // One measure is added for each row that passed the size check, named by its key.
                addNewMeasure(key,collectedSubMeasures);
            }
        }
        catch(Exception cex) {
            // The exception is printed with the entity tag and recorded in configError; the method
            // then returns normally.
            System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time "+ cex );
            configError = true;
        }

    }

    /**
     * Formats a Long as decimal text when it is zero or more; null, negative values and any
     * exception all give "-".
     */
    private String getLongAsString(Long longObject) {
        String longAsString="-";
        try{
            // Null is mapped to -5 so that it fails the check below. For example 9 gives "9",
            // while -1 or null gives "-".
            long longVal = (longObject != null)?(longObject.longValue()):-5l;
            if(longVal>=0)
                longAsString=longVal+"";
        }catch(Exception ex){
            System.out.println("["+entity+"] Exception occur will running getLongAsString() method. \n"+ex);
        }
        return longAsString;
    }
    /**
     * Builds an instance from the arguments and runs one pass with an empty context, which is not
     * read.
     */
    public static void main(String args[]) {
        CtxNsNetworkPbr_cf pbrInstance = new CtxNsNetworkPbr_cf(args);
        pbrInstance.computeMeasures(new Hashtable());
    }

}
