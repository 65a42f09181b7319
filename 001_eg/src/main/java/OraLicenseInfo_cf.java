/*
 * Reports three license settings as one measure row. computeMeasures first calls the inherited
 * computeValues; a false result sets configError and nothing is reported, and an empty datacoll
 * reports nothing.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraLicenseInfo_cf extends OraServerBase
{
	private int measureCount = 3;
	public static void main(String[] args) throws Exception
	{
		Hashtable test = new Hashtable();
		OraLicenseInfo_cf t = new OraLicenseInfo_cf(args);
		t.computeMeasures(test);
	}
	
	public OraLicenseInfo_cf(String args[]) {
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
            // The fixed order is max sessions, max users, then sessions warning; each raw value
            // passes through checkNull with null as its second argument.
            MealList.add(checkNull((String)datacoll.get("license_max_sessions"), measureValue));
            MealList.add(checkNull((String)datacoll.get("license_max_users"), measureValue));
            MealList.add(checkNull((String)datacoll.get("license_sessions_warning"), measureValue));
			addNewMeasure(MealList);
        }
       
}
}
