/*
 * Reports seven workload configuration settings of the database, but only when the server version
 * is 10.5 or later. computeMeasures looks up the version once per instance, then calls
 * computeValues to fill datacoll. It then adds the seven values in a fixed order that must match
 * setMeasureCount(7). If computeValues fails, configError is set instead.
 */
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

public class Db2Workload_cf extends IBMDb2ConfigBase

{
    private double db2Version = 10.0;

    private boolean checkDB2Version = true;

    public Db2Workload_cf (String []args)

    {
	super(args);

	setMeasureCount(7);

    	setConfigInfoTestFlag(false);
    }

    public void computeMeasures(Hashtable params)

    {

	// The version query runs only on the first call; later calls reuse the cached value.
	if(checkDB2Version)
	    {
		db2Version = getDb2Version(db2DbHost,db2DbPort,db2UserName,db2Password,db2DbName,index);
		checkDB2Version = false;
	    }

	if(db2Version < 10.5)
	    {
		logToErrorFile("INFO",entity+" run from DB2 version 10.5 onwards",reportingName);
		return;
	    }

	Object obj = null;
	if(!computeValues())
	    {
		configError=true;
		
		return;
	    }
	
	if(!datacoll.isEmpty())
	    {
		ArrayList measureValues=new ArrayList();

		String commBandwidth = checkNull((String)datacoll.get("comm_bandwidth"),null);
		// A "-" value is passed through unchanged; any other is reformatted so that exponent
		// notation becomes plain digits.
		if(!commBandwidth.equalsIgnoreCase("-"))
		    commBandwidth = removeExpAndRound(commBandwidth);
		
		measureValues.add(commBandwidth);
		measureValues.add(checkNull((String)datacoll.get("spm_log_file_sz"),null));
		measureValues.add(checkNull((String)datacoll.get("util_impact_lim"),null));
		measureValues.add(checkNull((String)datacoll.get("wlm_dispatcher"),null));
		measureValues.add(checkNull((String)datacoll.get("wlm_disp_concur"),null));
		measureValues.add(checkNull((String)datacoll.get("wlm_disp_cpu_shares"),null));
		measureValues.add(checkNull((String)datacoll.get("wlm_disp_min_util"),null));
		
		addNewMeasure(measureValues);
	    }
    }

    /**
     * Parses with BigDecimal, which accepts exponent form, then formats with the default locale's
     * DecimalFormat pattern: in an English locale "1.23456E3" becomes "1,234.56". Input that
     * cannot be parsed yields "0.0".
     */
    private String removeExpAndRound(String value)

    {
	String measureValue = "0.0";
	try
	    {
		BigDecimal bd = new BigDecimal(value);
		double measure = bd.doubleValue();
		DecimalFormat df = new DecimalFormat();
		measureValue = df.format(measure).toString();
	    }
	catch (Exception ex)
	    {
		return measureValue;
	    }

	return measureValue;
    }

    public static void main(String [] args)

	throws Exception

    {
	Hashtable oracleTsProp = new Hashtable();
		
	Db2Workload_cf q = new Db2Workload_cf(args);
		
	q.computeMeasures(oracleTsProp);
    }
}
