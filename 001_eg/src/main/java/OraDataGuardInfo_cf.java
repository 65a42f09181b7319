import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This is a system config test run against an Oracle database. 
 * This test reports the current values of the DataGuard initialization
 * parameters
 */

public class OraDataGuardInfo_cf extends OraServerBase 
{

	/** Initializations at time of construction
	 * @param args
	 */
	public OraDataGuardInfo_cf(String[] args)
	{
	  super(args);
      // The three measures are the two broker config file parameters and the broker start flag, in
      // the order added below.
      setMeasureCount(3);
      setConfigInfoTestFlag(false);				
	  setSid(getValueForParam("info"));	
	}

	/* Computes all the values that are constant for a test run in this method
	 * 
	 * @param params
	 */
	
	public void computeMeasures(Hashtable params)
	{
		Hashtable valueList;
		
		// A failed collection flags a configuration error. A successful collection with no values
		// adds no measure at all.
		if (!computeValues()) {
			configError = true;
			return;
		}
				
		//No measures if no values were collected
		if (!datacoll.isEmpty()) 
		{
			ArrayList tmplist=new ArrayList();
			tmplist.add(checkNull((String)datacoll.get("dg_broker_config_file1"),null));
			tmplist.add(checkNull((String)datacoll.get("dg_broker_config_file2"),null));
			tmplist.add(checkNull((String)datacoll.get("dg_broker_start"),null));
			addNewMeasure(tmplist);
		}
	}

	public static void main(String[] args) throws Exception
	{
	    Hashtable hseParamValues = new Hashtable();
		OraDataGuardInfo_cf Obj = new OraDataGuardInfo_cf(args);
	    Obj.computeMeasures(hseParamValues);
	}// end of main
}
