/*
 * Computes nine measures from the Endeca admin stats page. The first is the parsed throughput. The
 * other eight are average values per sample: the change in each running total divided by the
 * change in its sample count between two successive calls. The previous totals and counts are kept
 * in two arrays, where -5.0 means no baseline yet. -5.0 is also reported whenever a value can't be
 * computed, including every rate on the first call.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Test which gets the statistics from the ENDECA perf admin and computes
 * values for a few measures based on this.
 */

public class EndecaPerfTest extends GenericTest {

    private double prevPerfSummaryStatsTotal[]; 
    private double prevPerfSummarySamplesCount[];
    private String perfStatURL = "";
    
    public EndecaPerfTest(String [] args) {
        super(args);
        this.setMeasureCount(9);
        perfStatURL = getValueForParam("perfStatURL");
     
        prevPerfSummaryStatsTotal = new double[8];
        prevPerfSummarySamplesCount = new double[8];
        for(int i=0; i < 8; i++) {
            // Any negative value marks "no baseline", which the check in computeMeasures relies
            // on.
            prevPerfSummaryStatsTotal[i] = -5.0;
            prevPerfSummarySamplesCount[i] = -5.0;
        }
        
        // Appended after reading the parameter, so the configured value is only the base URL.
        perfStatURL += "/admin?op=stats";
    }

    public static void main(String[] args) {
        EndecaPerfTest obj = new EndecaPerfTest(args);
        obj.computeMeasures(null);
    }

    public void computeMeasures(Hashtable h)
    {
        EndecaStatsParser stats = new EndecaStatsParser();
        stats.parse(perfStatURL);
        double [] perfSummaryStatsTotal = stats.getPerfSummaryStatsTotal();
        double [] perfSummarySamplesCount = stats.getPerfSummarySamplesCount();
        ArrayList measures = new ArrayList(9);
        measures.add(new Double(stats.getThroughputValue()));
        for(int i=0; i < 8; i++) {
            double rate = -5.0;
            // A delta is computed only when both the previous total and the previous count are
            // non-negative.
            if ( (prevPerfSummaryStatsTotal[i] < 0 || prevPerfSummarySamplesCount[i] < 0) == false ) 
            {
                double total = perfSummaryStatsTotal[i] - prevPerfSummaryStatsTotal[i];
                double count = perfSummarySamplesCount[i] - prevPerfSummarySamplesCount[i];
                // No new samples since the last call gives a rate of 0, not a division by zero.
                if(count == 0) {
                    rate = 0;
                    measures.add(new Double(rate));
                } else if( count > 0 ) {
                    // Example: a total going from 1500 to 4500 and a count from 10 to 20 gives
                    // 3000/10 = 300; at index 4 that becomes 0.3.
                    rate = total/count;
                    // convert msecs to secs for 0 based indexes 3 through 6
                    if (i >= 3 && i <= 6) {
                        rate /= 1000;
                    }
                    
                    if ( rate >= 0)
                        measures.add(new Double(rate));
                    else
                        measures.add(new Double(-5.0));
                } else {
                    // A falling sample count reports -5.0, yet the baseline still moves to the new
                    // values below.
                    measures.add(new Double(-5.0));
                }
                prevPerfSummaryStatsTotal[i] = perfSummaryStatsTotal[i];
                prevPerfSummarySamplesCount[i] = perfSummarySamplesCount[i];
            }
            else    // first sample: store current values only
            {
                prevPerfSummaryStatsTotal[i] = perfSummaryStatsTotal[i];
                prevPerfSummarySamplesCount[i] = perfSummarySamplesCount[i];
                measures.add(new Double(-5.0));
            }
        }  
        // The list always holds nine values in fixed order: throughput, then the eight rates by
        // index.
        addMeasures(measures);   
    }
}
