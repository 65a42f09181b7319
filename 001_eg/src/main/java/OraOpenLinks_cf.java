import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reports the open database link settings read by computeValues().
 */
public class OraOpenLinks_cf extends OraServerBase
{
     /** Constructor of the test.
     *  <br>Calls the parent constructor and sets up the measureCount.
     *  <br>Sets the SID from the "info" parameter.
     *  @param samplingArgs The arguments for the test as a String array.
     */
    public OraOpenLinks_cf(String[] samplingArgs)
    {
        super(samplingArgs);
        setMeasureCount(2);
        setConfigInfoTestFlag(false);
	setSid(getValueForParam("info"));
    }
    /** <br>In this version of the test datacoll hashtable received as the input parameter  is not used.
     *  <br>Adds the measures read from the datacoll collected by computeValues() as a new measure.
     *  @param params Not used.
     */
    public void computeMeasures(Hashtable params)
    {
        ArrayList finalData = null;
        // When computeValues() fails, the run is flagged as a config error and nothing is
        // reported.
        if(!computeValues()) {
            this.configError = true;
            return;
        }
        else {
            // An empty datacoll after a successful run adds no measure at all.
            if(!this.datacoll.isEmpty()) {
                /* User-defined measures begin here */
                finalData = new ArrayList();
                // Measure order must stay open_links, then open_links_per_instance, to match the
                // two declared measures. Missing keys are added as null.
                finalData.add((String)this.datacoll.get("open_links"));
                finalData.add((String)this.datacoll.get("open_links_per_instance"));
                addNewMeasure(finalData);
                /* User-defined measures end here */
            }
        }
    }
    /**
     * Main function to test the OraOpenLinks_cf class.
     */
    public static void main(String argv[])
        throws Exception
    {
        Hashtable data = new Hashtable();
        OraOpenLinks_cf oralinks = new OraOpenLinks_cf(argv);
        oralinks.computeMeasures(data);
    }
}
