/*
 * Turns the per-interface rows held for this reporting name into string measures, one measure per
 * row key. The constructor registers the measure count and marks the test as a configuration-info
 * test. computeMeasures then calls collectMetrics, looks up networkInterfacesHash by reportingName
 * and walks the keys of the inner table. Each row is an ArrayList of at least 13 values, mixing
 * Strings and Longs. Every value is turned into text, with missing, empty or negative values shown
 * as "-", and the 13-entry list goes to addNewMeasure under the row's key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsNetworkIface_cf extends CtxNsConfigTestBase {

    /**
     * Forwards the command-line arguments to the base class. It then passes the inherited
     * measureCount field to setMeasureCount and turns on the configuration-info flag.
     */
    public CtxNsNetworkIface_cf(String []args ) {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }

    /**
     * The context argument is never read; all input comes from inherited state after
     * collectMetrics runs. Any exception ends the loop and sets configError, for example a
     * ClassCastException when a row holds a value of the wrong type. Rows already handed to
     * addNewMeasure stay, and later rows are skipped.
     */
    public void computeMeasures(Hashtable context) {
        try {
            collectMetrics();
            Hashtable networkIfaceHash = null;
            // The method returns with no measures added and configError unchanged in three cases:
            // the outer table is null, it has no entry for reportingName, or the inner table is
            // empty.
            if((networkInterfacesHash != null)&&(networkInterfacesHash.containsKey(reportingName)))
                networkIfaceHash = (Hashtable)networkInterfacesHash.get(reportingName);
            if((networkIfaceHash == null)||(networkIfaceHash.size() == 0))
                return;
            Enumeration enumeration = networkIfaceHash.keys();
            String key = null;
            String computeElement1 = null;
            String computeElement2 = null;
            String computeElement3 = null;
            Long computeElement4Int = null;
            // -5 stands for an absent number, and the checks below treat every negative value the
            // same way.
            long computeElement4 = -5;
            String computeElement5 = null;
            String computeElement6 = null;
            String computeElement7 = null;
            String computeElement8 = null;

            Long computeElement9Int = null, computeElement10Int = null, computeElement11Int = null;
            long computeElement9 = -5, computeElement10 = -5, computeElement11 = -5;
            String computeElement12 = null;
            Long computeElement13Int = null;
            long computeElement13 = -5;

            // Hashtable hands back keys in hash order, not insertion order, so measures are added
            // in no fixed sequence.
            while(enumeration.hasMoreElements())
            {
                key = (String)enumeration.nextElement();
                ArrayList networkIfaceData = (ArrayList)networkIfaceHash.get(key);
                // Rows that are null or shorter than 13 entries are skipped, which keeps get(0)
                // through get(12) in range. Entries past index 12 are ignored.
                if((networkIfaceData == null)||(networkIfaceData.size()<13))
                    continue;

                // Positions 3, 8, 9, 10 and 12 must hold Long and the others String. Any other
                // type throws and lands in the catch below.
                computeElement1 = (String)networkIfaceData.get(0);
                computeElement2 = (String)networkIfaceData.get(1);
                computeElement3 = (String)networkIfaceData.get(2);
                computeElement4Int = (Long)networkIfaceData.get(3);
                computeElement5 = (String)networkIfaceData.get(4);
                computeElement6 = (String)networkIfaceData.get(5);
                computeElement7 = (String)networkIfaceData.get(6);
                computeElement8 = (String)networkIfaceData.get(7);

                computeElement9Int = (Long)networkIfaceData.get(8);
                computeElement10Int = (Long)networkIfaceData.get(9);
                computeElement11Int = (Long)networkIfaceData.get(10);

                computeElement12 = (String)networkIfaceData.get(11);
                computeElement13Int = (Long)networkIfaceData.get(12);

                // Null and empty strings both become "-", so no output field is left blank.
                if((computeElement1 == null)||(computeElement1.length() <= 0))
                    computeElement1 = "-";
                if((computeElement2 == null)||(computeElement2.length() <= 0))
                    computeElement2 = "-";
                if((computeElement3 == null)||(computeElement3.length() <= 0))
                    computeElement3 = "-";

                // A null Long becomes -5, any negative value is forced to -5, and then the Long
                // itself is cleared. So 42 is reported as "42", while null or -3 ends as a null
                // Long and is reported as "-". The same three steps repeat for positions 8, 9, 10
                // and 12.
                computeElement4 = (computeElement4Int != null)?(computeElement4Int.longValue()):(-5l);
                if(computeElement4 < 0)
                    computeElement4 = -5;
                if(computeElement4 < 0)
                    computeElement4Int = null;


                if((computeElement5 == null)||(computeElement5.length()<=0))
                    computeElement5 = "-";
                if((computeElement6 == null)||(computeElement6.length()<=0))
                    computeElement6 = "-";
                if((computeElement7 == null)||(computeElement7.length()<=0))
                    computeElement7 = "-";
                if((computeElement8 == null)||(computeElement8.length()<=0))
                    computeElement8 = "-";


                computeElement9 = (computeElement9Int != null)?(computeElement9Int.longValue()):(-5l);
                if(computeElement9 < 0)
                    computeElement9 = -5;
                if(computeElement9 < 0)
                    computeElement9Int = null;

                computeElement10 = (computeElement10Int != null)?(computeElement10Int.longValue()):(-5l);
                if(computeElement10 < 0)
                    computeElement10 = -5;
                if(computeElement10 < 0)
                    computeElement10Int = null;

                computeElement11 = (computeElement11Int != null)?(computeElement11Int.longValue()):(-5l);
                if(computeElement11 < 0)
                    computeElement11 = -5;
                if(computeElement11 < 0)
                    computeElement11Int = null;

                if((computeElement12 == null)||(computeElement12.length()<=0))
                    computeElement12 = "-";

                computeElement13 = (computeElement13Int != null)?(computeElement13Int.longValue()):(-5l);
                if(computeElement13 < 0)
                    computeElement13 = -5;
                if(computeElement13 < 0)
                    computeElement13Int = null;


                // A new list is built for each row, so every key gets its own list; its 13 entries
                // keep the input positions 0 to 12.
                ArrayList collectedSubMeasures = new ArrayList();

                collectedSubMeasures.add((computeElement1 != null)?computeElement1:"-");
                collectedSubMeasures.add((computeElement2 != null)?computeElement2:"-");
                collectedSubMeasures.add((computeElement3 != null)?computeElement3:"-");
                // String concatenation turns the number into decimal text, and a Long cleared
                // above yields "-".
                collectedSubMeasures.add((computeElement4Int != null)?(computeElement4Int.longValue()+""):"-");

                collectedSubMeasures.add((computeElement5 != null)?computeElement5:"-");
                collectedSubMeasures.add((computeElement6 != null)?computeElement6:"-");
                collectedSubMeasures.add((computeElement7 != null)?computeElement7:"-");
                collectedSubMeasures.add((computeElement8 != null)?computeElement8:"-");

                collectedSubMeasures.add((computeElement9Int != null)?(computeElement9Int.longValue()+""):"-");
                collectedSubMeasures.add((computeElement10Int != null)?(computeElement10Int.longValue()+""):"-");
                collectedSubMeasures.add((computeElement11Int != null)?(computeElement11Int.longValue()+""):"-");

                collectedSubMeasures.add((computeElement12 != null)?computeElement12:"-");
                collectedSubMeasures.add((computeElement13Int != null)?(computeElement13Int.longValue()+""):"-");
                addNewMeasure(key,collectedSubMeasures);

            }
        }
        catch(Exception cex) {
            // The flag is the only trace of the failure, because the exception is neither printed
            // nor rethrown.
            configError = true;
        }

    }


    /**
     * Builds an instance from the command-line arguments and runs one pass with an empty context,
     * which computeMeasures ignores.
     */
    public static void main(String args[]) {
        CtxNsNetworkIface_cf ifaceInstance = new CtxNsNetworkIface_cf(args);
        ifaceInstance.computeMeasures(new Hashtable());
    }

}
