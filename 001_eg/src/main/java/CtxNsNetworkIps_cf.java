/*
 * Turns the per-entry rows held for this reporting name in networkIpsHash into 26-field string
 * measures, one per row key. After the constructor sets the measure count and the
 * configuration-info flag, computeMeasures calls collectMetrics, selects the inner table by
 * reportingName and walks its keys. Each row's values are read by fixed position. The String array
 * at position 1 is joined with commas, the Long and Integer values become decimal text or "-", and
 * empty strings become "-". The finished list goes to addNewMeasure keyed by the row key, and any
 * exception sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsNetworkIps_cf extends CtxNsConfigTestBase {

    /**
     * Forwards the arguments to the base class. It then passes the inherited measureCount to
     * setMeasureCount and sets the configuration-info flag to true.
     */
    public CtxNsNetworkIps_cf(String []args) {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }

    /**
     * The context parameter is not used; the data comes from inherited tables after collectMetrics
     * returns. A failure on any row, such as a wrong element type, stops the whole loop at that
     * row. Rows already given to addNewMeasure remain, and the remaining keys are not processed.
     */
    public void computeMeasures(Hashtable context) {
        try {

            collectMetrics();

            Hashtable networkIPS = null;
            // When networkIpsHash is null, has no entry for reportingName, or maps it to an empty
            // table, the method returns silently with nothing added.
            if((networkIpsHash != null)&&(networkIpsHash.containsKey(reportingName)))
                networkIPS = (Hashtable)networkIpsHash.get(reportingName);
            if((networkIPS == null)||(networkIPS.size() == 0))
                return;

            Enumeration enumeration = networkIPS.keys();
            String key = null;
            String computeElement1 = null;
            // Holds a whole String array taken from one row position, not a single value, so it
            // needs its own joining step below.
            String [] computeElement2 = null;
            Long computeElement3Long = null;
            long computeElement3 = -5;
            String computeElement4 = null;
            String computeElement5 = null;
            Long computeElement6Long = null;
            long computeElement6 = -5;
            String computeElement7 = null;
            String computeElement8 = null;
            String computeElement9 = null;
            String computeElement10 = null;
            String computeElement11 = null;
            String computeElement12 = null;
            String computeElement13 = null;
            Integer computeElement14Integer = null;
            int computeElement14 = -5;
            String computeElement15 = null;
            String computeElement16 = null;
            String computeElement17 = null;
            String computeElement18 = null;
            String computeElement19 = null;
            String computeElement20 = null;
            String computeElement21 = null;
            String computeElement22 = null;
            String computeElement23 = null;
            String computeElement24 = null;
            String computeElement25 = null;
            String computeElement26 = null;
            // Keys come back in the Hashtable's hash order, so the order in which measures are
            // added is not fixed.
            while(enumeration.hasMoreElements())
            {
                key = (String)enumeration.nextElement();
                ArrayList ipsData = (ArrayList)networkIPS.get(key);
                // Rows that are null or have fewer than 26 entries are skipped, which keeps get(0)
                // to get(25) in range; extra entries are ignored.
                if((ipsData == null)||(ipsData.size()<26))
                    continue;
                // The casts fix the row layout: position 1 is String[], positions 2 and 5 are
                // Long, position 13 is Integer and every other position is String. A mismatch
                // throws ClassCastException into the catch.
                computeElement1 = (String)ipsData.get(0);
                computeElement2 = (String [])ipsData.get(1);
                computeElement3Long = (Long)ipsData.get(2);
                computeElement4 = (String)ipsData.get(3);
                computeElement5 = (String)ipsData.get(4);
                computeElement6Long = (Long)ipsData.get(5);
                computeElement7 = (String)ipsData.get(6);
                computeElement8 = (String)ipsData.get(7);
                computeElement9 = (String)ipsData.get(8);
                computeElement10 = (String)ipsData.get(9);
                computeElement11 = (String)ipsData.get(10);
                computeElement12 = (String)ipsData.get(11);
                computeElement13 = (String)ipsData.get(12);
                computeElement14Integer = (Integer)ipsData.get(13);
                computeElement15 = (String)ipsData.get(14);
                computeElement16 = (String)ipsData.get(15);
                computeElement17 = (String)ipsData.get(16);
                computeElement18 = (String)ipsData.get(17);
                computeElement19 = (String)ipsData.get(18);
                computeElement20 = (String)ipsData.get(19);
                computeElement21 = (String)ipsData.get(20);
                computeElement22 = (String)ipsData.get(21);
                computeElement23 = (String)ipsData.get(22);
                computeElement24 = (String)ipsData.get(23);
                computeElement25 = (String)ipsData.get(24);
                computeElement26 = (String)ipsData.get(25);

                if((computeElement1==null)||computeElement1.length()<=0)
                    computeElement1 = "-";

                // join the array entries with commas; "-" when absent or empty
                String computeElement2String = "-";
                if(computeElement2!=null)
                {
                    // For the array {"a","b","c"}, element 0 starts the string and each later
                    // element adds ",b" and then ",c", giving "a,b,c". A zero-length array never
                    // enters the loop and leaves "-".
                    for(int b=0;b<computeElement2.length;b++)
                    {
                        if(b==0)
                            computeElement2String = computeElement2[b];
                        else
                            computeElement2String += ","+computeElement2[b];
                    }
                }

                // A null Long is treated as -5, and any negative value is set to -5 and then
                // clears the Long. So 7 is reported as "7", while null or -1 is reported as "-".
                // Position 5 follows the same steps below.
                computeElement3 = (computeElement3Long != null)?(computeElement3Long.longValue()):(-5l);
                if(computeElement3 < 0)
                    computeElement3 = -5;
                if(computeElement3 < 0)
                    computeElement3Long = null;

                if((computeElement4==null)||computeElement4.length()<=0)
                    computeElement4 = "-";
                if((computeElement5==null)||computeElement5.length()<=0)
                    computeElement5 = "-";

                computeElement6 = (computeElement6Long != null)?(computeElement6Long.longValue()):(-5l);
                if(computeElement6 < 0)
                    computeElement6 = -5;
                if(computeElement6 < 0)
                    computeElement6Long = null;

                if((computeElement7==null)||computeElement7.length()<=0)
                    computeElement7 = "-";
                if((computeElement8==null)||computeElement8.length()<=0)
                    computeElement8 = "-";
                if((computeElement9==null)||computeElement9.length()<=0)
                    computeElement9 = "-";
                if((computeElement10==null)||computeElement10.length()<=0)
                    computeElement10 = "-";
                if((computeElement11==null)||computeElement11.length()<=0)
                    computeElement11 = "-";
                if((computeElement12==null)||computeElement12.length()<=0)
                    computeElement12 = "-";
                if((computeElement13==null)||computeElement13.length()<=0)
                    computeElement13 = "-";

                // The Integer at position 13 follows the same rule with int arithmetic: 3 stays
                // and prints "3", while null or a negative value clears the Integer and prints
                // "-".
                computeElement14 = (computeElement14Integer!=null)?(computeElement14Integer.intValue()):(-5);
                if(computeElement14 < 0)
                    computeElement14 = -5;
                if(computeElement14 < 0)
                    computeElement14Integer = null;

                // Each remaining string field is mapped from null or empty to "-", so every output
                // field carries text.
                if((computeElement15==null)||computeElement15.length()<=0)
                    computeElement15 = "-";
                if((computeElement16==null)||computeElement16.length()<=0)
                    computeElement16 = "-";
                if((computeElement17==null)||computeElement17.length()<=0)
                    computeElement17 = "-";
                if((computeElement18==null)||computeElement18.length()<=0)
                    computeElement18 = "-";
                if((computeElement19==null)||computeElement19.length()<=0)
                    computeElement19 = "-";
                if((computeElement20==null)||computeElement20.length()<=0)
                    computeElement20 = "-";
                if((computeElement21==null)||computeElement21.length()<=0)
                    computeElement21 = "-";
                if((computeElement22==null)||computeElement22.length()<=0)
                    computeElement22 = "-";
                if((computeElement23==null)||computeElement23.length()<=0)
                    computeElement23 = "-";
                if((computeElement24==null)||computeElement24.length()<=0)
                    computeElement24 = "-";
                if((computeElement25==null)||computeElement25.length()<=0)
                    computeElement25 = "-";
                if((computeElement26==null)||computeElement26.length()<=0)
                    computeElement26 = "-";

                // A new list for each row, filled in input order so output slot i matches row
                // position i for all 26 slots.
                ArrayList collectedSubMeasures = new ArrayList();

                collectedSubMeasures.add((computeElement1!=null)?computeElement1:"-");
                // The joined array text goes here, either the comma-separated values or "-".
                collectedSubMeasures.add(computeElement2String);
                // Only a Long that survived the negative check above reaches the concatenation, so
                // this slot is either a non-negative number or "-".
                collectedSubMeasures.add((computeElement3Long!=null)?computeElement3Long.longValue()+"":"-");
                collectedSubMeasures.add((computeElement4!=null)?computeElement4:"-");
                collectedSubMeasures.add((computeElement5!=null)?computeElement5:"-");
                collectedSubMeasures.add((computeElement6Long!=null)?computeElement6Long.longValue()+"":"-");
                collectedSubMeasures.add((computeElement7!=null)?computeElement7:"-");
                collectedSubMeasures.add((computeElement8!=null)?computeElement8:"-");
                collectedSubMeasures.add((computeElement9!=null)?computeElement9:"-");
                collectedSubMeasures.add((computeElement10!=null)?computeElement10:"-");
                collectedSubMeasures.add((computeElement11!=null)?computeElement11:"-");
                collectedSubMeasures.add((computeElement12!=null)?computeElement12:"-");
                collectedSubMeasures.add((computeElement13!=null)?computeElement13:"-");
                // The Integer is printed with intValue, so the value reported is the one kept
                // after the negative check.
                collectedSubMeasures.add((computeElement14Integer!=null)?computeElement14Integer.intValue()+"":"-");
                collectedSubMeasures.add((computeElement15!=null)?computeElement15:"-");
                collectedSubMeasures.add((computeElement16!=null)?computeElement16:"-");
                collectedSubMeasures.add((computeElement17!=null)?computeElement17:"-");
                collectedSubMeasures.add((computeElement18!=null)?computeElement18:"-");
                collectedSubMeasures.add((computeElement19!=null)?computeElement19:"-");
                collectedSubMeasures.add((computeElement20!=null)?computeElement20:"-");
                collectedSubMeasures.add((computeElement21!=null)?computeElement21:"-");
                collectedSubMeasures.add((computeElement22!=null)?computeElement22:"-");
                collectedSubMeasures.add((computeElement23!=null)?computeElement23:"-");
                collectedSubMeasures.add((computeElement24!=null)?computeElement24:"-");
                collectedSubMeasures.add((computeElement25!=null)?computeElement25:"-");
                collectedSubMeasures.add((computeElement26!=null)?computeElement26:"-");

                // One measure is added per valid row, named by the row's key.
                addNewMeasure(key,collectedSubMeasures);

            }

        }
        catch(Exception cex) {
            // Every exception in the pass is absorbed here. Only configError records it, and
            // nothing is printed.
            configError = true;
        }
    }

    /**
     * Runs one measurement pass from the command line with an empty context, which computeMeasures
     * does not read.
     */
    public static void main(String args[]) {
        CtxNsNetworkIps_cf ipsInstance = new CtxNsNetworkIps_cf(args);
        ipsInstance.computeMeasures(new Hashtable());
    }

}
