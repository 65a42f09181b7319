/*
 * Reports the local and remote listener settings as one measure row. A false result from the
 * inherited computeValues sets configError and stops the run; an empty datacoll adds no row.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraListeners_cf extends OraServerBase
{
	private int measureCount = 2;
	public static void main(String[] args) throws Exception
	{
		Hashtable test = new Hashtable();
		OraListeners_cf t = new OraListeners_cf(args);
		t.computeMeasures(test);
	}
	
	public OraListeners_cf(String args[]) {
		super(args);
		setMeasureCount(measureCount);
	    setConfigInfoTestFlag(false);
	    setSid(getValueForParam("info"));

	}

	public void computeMeasures(Hashtable params) {
		String measureValue = null;

		if (!computeValues())
		{
			configError = true;
			return;
		}
        if(!datacoll.isEmpty())
        {
            ArrayList MealList;
            MealList = new ArrayList();
            // The fixed order is local_listener then remote_listener, each passed through
            // checkNull with null.
            MealList.add(checkNull((String)datacoll.get("local_listener"), measureValue));
            MealList.add(checkNull((String)datacoll.get("remote_listener"), measureValue));
			addNewMeasure(MealList);
        }
}
}
