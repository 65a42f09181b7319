/*
 * Turns the rows held for this reporting name in networkRoutesHash into 11-field string measures,
 * one per row key. The constructor sets the measure count and the configuration-info flag, and
 * computeMeasures calls collectMetrics and then walks the inner table for reportingName. Row
 * positions 2 to 5 hold Longs, which are normalized and formatted by getLongAsString. Positions 0,
 * 1 and 10 are strings shown as "-" when null or empty, and positions 6 to 9 are copied as they
 * stand. Empty input and exceptions are printed with the entity tag, and exceptions also set
 * configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsNetworkRoutes_cf extends CtxNsConfigTestBase {

    /**
     * Forwards the arguments to the base class. It then registers the inherited measureCount and
     * turns on the configuration-info flag.
     */
    public CtxNsNetworkRoutes_cf(String []args) {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }

    /**
     * context is not read. An exception on any row ends the loop at that row, so later keys are
     * not reported.
     */
    public void computeMeasures(Hashtable context) {
        try {
            collectMetrics();

            Hashtable routesHash = null;
            if((networkRoutesHash != null)&&(networkRoutesHash.containsKey(reportingName)))
                routesHash = (Hashtable)networkRoutesHash.get(reportingName);
            // A null outer table, a missing reportingName entry or an empty inner table each print
            // a notice and return with nothing added.
            if((routesHash == null)||(routesHash.size() == 0))
            {
                System.out.println("["+entity+"] routesHash is null or routesHash Size is zero, So return!" );
                return;
            }
                Enumeration enumeration = routesHash.keys();
                String key = null, computeElement1 = null, computeElement2 = null,computeElement7 = null,computeElement8 = null,computeElement9 = null;
                String computeElement10 = null, computeElement11 = null;
                Long computeElement3Long=null,computeElement4Long=null,computeElement5Long=null, computeElement6Long=null;
                long computeElement3=-5,computeElement4=-5,computeElement5=-5,computeElement6=-5;

                // Keys are visited in Hashtable hash order, so measures are added in no fixed
                // sequence.
                while(enumeration.hasMoreElements())
                {
                    key = (String)enumeration.nextElement();
                    ArrayList routesData = (ArrayList)routesHash.get(key);
                    // Rows that are null or shorter than 11 entries are skipped, which keeps
                    // indexes 0 to 10 in range.
                    if((routesData == null)||(routesData.size()<11))
                        continue;

                    // Positions 2 to 5 must be Long and the others String. Any other type throws
                    // ClassCastException into the catch.
                    computeElement1 = (String)routesData.get(0);
                    computeElement2 = (String)routesData.get(1);
                    computeElement3Long = (Long)routesData.get(2);
                    computeElement4Long = (Long)routesData.get(3);
                    computeElement5Long = (Long)routesData.get(4);
                    computeElement6Long =(Long)routesData.get(5);
                    computeElement7 = (String)routesData.get(6);
                    computeElement8 = (String)routesData.get(7);
                    computeElement9 = (String)routesData.get(8);
                    computeElement10 = (String)routesData.get(9);
                    computeElement11 = (String)routesData.get(10);

                // A null Long becomes -5, and any negative value is forced to -5 and then clears
                // the Long. So 100 is reported as "100", while null or -4 is reported as "-".
                // Positions 3 to 5 follow the same steps.
                computeElement3 = (computeElement3Long != null) ?computeElement3Long .longValue(): -5;
                if(computeElement3 < 0)
                    computeElement3 = -5;
                if(computeElement3 < 0)
                    computeElement3Long = null;


                computeElement4 = (computeElement4Long != null) ?computeElement4Long .longValue(): -5;
                if(computeElement4 < 0)
                    computeElement4 = -5;
                if(computeElement4 < 0)
                    computeElement4Long = null;

                computeElement5 = (computeElement5Long != null) ?computeElement5Long .longValue(): -5;
                if(computeElement5 < 0)
                    computeElement5 = -5;
                if(computeElement5 < 0)
                    computeElement5Long = null;

                computeElement6 = (computeElement6Long != null) ?computeElement6Long .longValue(): -5;
                if(computeElement6 < 0)
                    computeElement6 = -5;
                if(computeElement6 < 0)
                    computeElement6Long = null;

                ArrayList collectedSubMeasures = new ArrayList();
                collectedSubMeasures.add((computeElement1 != null && computeElement1.length()>0) ? computeElement1 : "-");
                collectedSubMeasures.add((computeElement2 != null && computeElement2.length()>0) ? computeElement2 : "-");
                // After the step above, only a non-negative Long or null reaches this point, and
                // both paths give "-" for null.
                collectedSubMeasures.add((computeElement3Long != null) ? getLongAsString(computeElement3Long)  : "-");
                collectedSubMeasures.add((computeElement4Long != null) ? getLongAsString(computeElement4Long)  : "-");
                collectedSubMeasures.add((computeElement5Long != null) ? getLongAsString(computeElement5Long)  : "-");
                collectedSubMeasures.add((computeElement6Long != null) ? getLongAsString(computeElement6Long)  : "-");
                // these four values are reported unchanged
                collectedSubMeasures.add(computeElement7);
                collectedSubMeasures.add(computeElement8);
                collectedSubMeasures.add(computeElement9);
                collectedSubMeasures.add(computeElement10);
                // Position 10 goes to the last slot, with null or empty shown as "-".
                collectedSubMeasures.add((computeElement11 != null && computeElement11.length()>0) ? computeElement11 : "-");
                addNewMeasure(key,collectedSubMeasures);
            }
        }
        catch(Exception cex) {
            // The exception is printed with the entity tag and recorded in configError, and it is
            // not rethrown.
            System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time "+ cex );
            configError = true;
        }

    }

    /**
     * Decimal text for a Long that is zero or more; null, negative values and any exception give
     * "-".
     */
    private String getLongAsString(Long longObject) {
        String longAsString="-";
        try{
            // Null maps to -5, which fails the check below, so null and every negative value give
            // "-".
            long longVal = (longObject != null)?(longObject.longValue()):-5l;
            if(longVal>=0)
                longAsString=longVal+"";
        }catch(Exception ex){
            System.out.println("["+entity+"] Exception occur will running getLongAsString() method. \n"+ex);
        }
        return longAsString;
    }
    /**
     * Runs one pass from the command line with an empty context, which computeMeasures never
     * reads.
     */
    public static void main(String args[]) {
        CtxNsNetworkRoutes_cf routesInstance = new CtxNsNetworkRoutes_cf(args);
        routesInstance.computeMeasures(new Hashtable());
    }
}
