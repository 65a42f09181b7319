import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reports nine optimizer and query rewrite parameters.
 */
public class OraOptimizerInfo_cf extends OraServerBase
{

     /** Constructor of the test.
     *  <br>Calls the parent constructor and sets up the measureCount.
     *  <br>Sets the SID from the "info" parameter.
     *  @param samplingArgs The arguments for the test as a String array.
     */

    public OraOptimizerInfo_cf(String[] samplingArgs)
    {
        super(samplingArgs);
        // Must equal the number of values added in computeMeasures.
        setMeasureCount(9);
        setConfigInfoTestFlag(false);
        setSid(getValueForParam("info"));
    }


    /**
     * The datacoll argument is ignored. Values come from the datacoll field that computeValues()
     * fills.
     */
    public void computeMeasures(Hashtable params)
    {
        ArrayList finalData = null;
        if(!computeValues()) {
            this.configError = true;
            return;
        }

        else {
            if(!this.datacoll.isEmpty()) {
                /* Measures computation will be carried out here */
                finalData = new ArrayList();
                // The nine values are added in a fixed order that must match the measure order.
                // Each one passes through checkNull with a null default.
                finalData.add(this.checkNull((String)this.datacoll.get("optimizer_dynamic_sampling"),null));
                finalData.add(this.checkNull((String)this.datacoll.get("optimizer_features_enable"),null));
                finalData.add(this.checkNull((String)this.datacoll.get("optimizer_index_caching"),null));
                finalData.add(this.checkNull((String)this.datacoll.get("optimizer_index_cost_adj"),null));
                finalData.add(this.checkNull((String)this.datacoll.get("optimizer_mode"),null));
                finalData.add(this.checkNull((String)this.datacoll.get("optimizer_use_sql_plan_baselines"),null));
                finalData.add(this.checkNull((String)this.datacoll.get("query_rewrite_enabled"),null));
                finalData.add(this.checkNull((String)this.datacoll.get("query_rewrite_integrity"),null));
                finalData.add(this.checkNull((String)this.datacoll.get("star_transformation_enabled"),null));
                addNewMeasure(finalData);
         }
     }
}

    /**
     * Main function to test the OraOptimizerInfo_cf class.
     */
    public static void main(String argv[])
        throws Exception
    {
        Hashtable data = new Hashtable();
        OraOptimizerInfo_cf orablkrr = new OraOptimizerInfo_cf(argv);
        orablkrr.computeMeasures(data);
    }
}
