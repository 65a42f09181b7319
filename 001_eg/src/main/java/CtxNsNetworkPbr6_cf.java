/*
 * Turns the rows held for this reporting name in networkPbr6Hash into 23-field string measures,
 * one per row key. The constructor sets the measure count and the configuration-info flag, and
 * computeMeasures calls collectMetrics before reading the table. String fields go straight into
 * the output list, with null or empty shown as "-". Long fields go through getLongAsString, which
 * prints non-negative values and "-" otherwise. Early exits and exceptions are printed to standard
 * output tagged with the entity, and exceptions also set configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsNetworkPbr6_cf extends CtxNsConfigTestBase {

    /**
     * Forwards the arguments to the base class. It then registers the inherited measureCount and
     * turns on the configuration-info flag.
     */
    public CtxNsNetworkPbr6_cf(String []args) {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }

    /**
     * context is not read. The inner table is selected by reportingName after collectMetrics runs,
     * and an exception on any row ends the pass at that row, leaving earlier measures in place.
     */
    public void computeMeasures(Hashtable context) {
        try {
            collectMetrics();

            Hashtable pbr6Hash = null;
            // A null outer table, a missing reportingName entry or an empty inner table all lead
            // to the log line below and a return with nothing added.
            if((networkPbr6Hash != null)&&(networkPbr6Hash.containsKey(reportingName)))
                pbr6Hash = (Hashtable)networkPbr6Hash.get(reportingName);
            if((pbr6Hash == null)||(pbr6Hash.size() == 0))
            {
                System.out.println("["+entity+"] pbr6Hash is null or pbr6Hash Size is zero, So return!" );
                return;
            }

            Enumeration enumeration = pbr6Hash.keys();
            // Variable numbers do not match row positions: computeElement3 to computeElement5 hold
            // positions 3 to 5, computeElement6Long holds position 2 and computeElement6 holds
            // position 6.
            String key = null, computeElement1 = null, computeElement2 = null,computeElement3 = null,computeElement4 = null,computeElement5 = null;
            Long computeElement6Long=null;
            Long computeElement6=null;

            String computeElement7 = null, computeElement8 = null, computeElement9 = null, computeElement10 = null, computeElement11 = null, computeElement12 = null, computeElement13 = null, computeElement14 = null;
            Long computeElement15Long=null,computeElement16Long=null;
            String computeElement17=null;
            Long computeElement18Long=null;
            String computeElement19=null,computeElement20=null,computeElement21=null,computeElement22=null;

            // Keys are visited in Hashtable hash order, so the sequence of added measures is not
            // fixed.
            while(enumeration.hasMoreElements())
            {
                key = (String)enumeration.nextElement();
                ArrayList pbr6Data = (ArrayList)pbr6Hash.get(key);
                // Rows that are null or shorter than 23 entries are skipped, keeping indexes 0 to
                // 22 in range.
                if((pbr6Data == null)||(pbr6Data.size()<23))
                    continue;

                // Positions 2, 6, 15, 16 and 18 must be Long and all the others String. Any other
                // type raises ClassCastException into the catch.
                computeElement1 = (String)pbr6Data.get(0);
                computeElement2 = (String)pbr6Data.get(1);
                computeElement6Long = (Long)pbr6Data.get(2);
                computeElement3 = (String)pbr6Data.get(3);
                computeElement4 = (String)pbr6Data.get(4);
                computeElement5 = (String)pbr6Data.get(5);

                computeElement6 = (Long)pbr6Data.get(6);
                computeElement7 = (String)pbr6Data.get(7);
                computeElement8 = (String)pbr6Data.get(8);
                computeElement9 = (String)pbr6Data.get(9);
                computeElement10 = (String)pbr6Data.get(10);
                computeElement11 = (String)pbr6Data.get(11);
                computeElement12 = (String)pbr6Data.get(12);
                computeElement13 = (String)pbr6Data.get(13);
                computeElement14 = (String)pbr6Data.get(14);

                computeElement15Long = (Long)pbr6Data.get(15);
                computeElement16Long = (Long)pbr6Data.get(16);
                computeElement17 = (String)pbr6Data.get(17);
                computeElement18Long = (Long)pbr6Data.get(18);
                computeElement19 = (String)pbr6Data.get(19);
                computeElement20 = (String)pbr6Data.get(20);
                computeElement21 = (String)pbr6Data.get(21);
                computeElement22 = (String)pbr6Data.get(22);

                // Output slot i receives row position i for every slot from 0 to 22, even though
                // the variable numbers differ.
                ArrayList collectedSubMeasures = new ArrayList();

                // Strings are checked inline, with no separate normalization pass: null or empty
                // becomes "-".
                collectedSubMeasures.add((computeElement1 != null && computeElement1.length()>0) ? computeElement1 : "-");
                collectedSubMeasures.add((computeElement2 != null && computeElement2.length()>0) ? computeElement2 : "-");
                // The outer null test and getLongAsString both give "-" for null, so the result is
                // the same either way.
                collectedSubMeasures.add((computeElement6Long != null) ? getLongAsString(computeElement6Long) : "-");
                collectedSubMeasures.add((computeElement3 != null && computeElement3.length()>0) ? computeElement3 : "-");
                collectedSubMeasures.add((computeElement4 != null && computeElement4.length()>0) ? computeElement4 : "-");
                collectedSubMeasures.add((computeElement5 != null && computeElement5.length()>0) ? computeElement5 : "-");

                // No null check is needed here because getLongAsString maps null and negative
                // values to "-".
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
                // One measure per valid row, named by the row's key.
                addNewMeasure(key,collectedSubMeasures);
            }
        }
        catch(Exception cex) {
            // The exception is printed with the entity tag and then recorded in configError; it is
            // not rethrown.
            System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time "+ cex );
            configError = true;
        }

    }

    /**
     * Gives the decimal text of a non-negative Long and "-" for null or any negative value; any
     * exception inside is printed and also gives "-".
     */
    private String getLongAsString(Long longObject) {
        String longAsString="-";
        try{
            // A null Long becomes -5, which fails the check below. So 0 gives "0", 15 gives "15",
            // and null or -2 gives "-".
            long longVal = (longObject != null)?(longObject.longValue()):-5l;
            if(longVal>=0)
                longAsString=longVal+"";
        }catch(Exception ex){
            System.out.println("["+entity+"] Exception occur will running getLongAsString() method. \n"+ex);
        }
        return longAsString;
    }
    /**
     * Runs one pass from the command line with an empty context table, which computeMeasures
     * ignores.
     */
    public static void main(String args[]) {
        CtxNsNetworkPbr6_cf pbr6Instance = new CtxNsNetworkPbr6_cf(args);
        pbr6Instance.computeMeasures(new Hashtable());
    }

}
